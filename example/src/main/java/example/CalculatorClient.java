/*
 * Starts a local calculator server, builds a JAX-RPC Service from the server's WSDL and installs
 * PrintingHandler as the handler chain of the service's port. It then calls add twice through a
 * dynamic Call and once through a Calculator proxy, and lists the port's operations. A divide by
 * zero shows a fault reaching the client, and the server is stopped at the end. PrintingHandler
 * prints, for each request, response and fault, the local name of the body's first element.
 */
package example;

import calculator.Calculator;
import calculator.CalculatorServer;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPElement;

/**
 * A JAX-RPC client of the calculator service, with a handler around its calls.
 */
public class CalculatorClient {

    public static void main(String[] args) throws Exception {
        CalculatorServer server = new CalculatorServer();
        String wsdlURL = server.start();
        try {
            Service service = ServiceFactory.newInstance().createService(new URL(wsdlURL), new QName(CalculatorServer.SERVICE_NAME));
            // After the loop, port holds the last port listed, or stays null if the WSDL has none;
            // the calculator WSDL has exactly one.
            QName port = null;
            for (Iterator ports = service.getPorts(); ports.hasNext();) {
                port = (QName) ports.next();
                System.out.println("Port: " + port);
            }
            List chain = new ArrayList();
            chain.add(new HandlerInfo(PrintingHandler.class, null, null));
            // The chain is set before any call is created, so each call below runs inside
            // PrintingHandler.
            service.getHandlerRegistry().setHandlerChain(port, chain);

            Call add = service.createCall(port, "add");
            // Arguments go in as Integer objects in operation order, and the result comes back as
            // an Object, printed here as 5.
            System.out.println("2 + 3 = " + add.invoke(new Object[] {new Integer(2), new Integer(3)}));
            System.out.println("40 + 2 = " + add.invoke(new Object[] {new Integer(40), new Integer(2)}));
            // The proxy is asked for by interface alone, with no port name, and resolves to the
            // service's single port.
            Calculator calculator = (Calculator) service.getPort(Calculator.class);
            System.out.println("7 + 8 = " + calculator.add(7, 8));
            // getCalls gives one Call per operation of the port, so this prints add and divide.
            Call[] calls = service.getCalls(port);
            for (int i = 0; i < calls.length; i++)
                System.out.println("Operation: " + calls[i].getOperationName());
            try {
                // The server's integer division throws, which comes back as a SOAP fault and
                // surfaces here as a RemoteException.
                calculator.divide(1, 0);
            } catch (RemoteException e) {
                System.out.println("1 / 0 fails: " + e.getMessage());
            }
        } finally {
            // Running in finally means the server stops even when a call throws.
            server.stop();
        }
    }

    /**
     * Prints the name of the body's first element of each request, response and fault.
     */
    public static class PrintingHandler extends GenericHandler {

        public boolean handleRequest(MessageContext context) {
            return print("request", context);
        }

        public boolean handleResponse(MessageContext context) {
            return print("response", context);
        }

        public boolean handleFault(MessageContext context) {
            return print("fault", context);
        }

        /**
         * The body's first child names the operation: "add" on a request, "addResponse" on a
         * response, "Fault" on a fault. Any failure, such as a context that isn't a
         * SOAPMessageContext or an empty body, is printed instead. Returning true in every case
         * lets the chain and the call go on.
         */
        private boolean print(String phase, MessageContext context) {
            try {
                SOAPElement first = (SOAPElement) ((SOAPMessageContext) context).getMessage().getSOAPBody().getChildElements().next();
                show(phase + ": " + first.getElementName().getLocalName());
            } catch (Exception e) {
                show(phase + ": " + e);
            }
            return true;
        }

        /**
         * Every line goes through here; tests override it to collect the lines rather than print
         * them.
         */
        protected void show(String line) {
            System.out.println("  [handler] " + line);
        }

        /**
         * Declares no headers, so this handler understands no mustUnderstand header.
         */
        public QName[] getHeaders() {
            return null;
        }
    }
}
