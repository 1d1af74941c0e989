/*
 * Tests a JAX-RPC Service built from the calculator WSDL against a live server. It covers dynamic
 * calls with and without a port name, the calls a service lists, port proxies, and a handler chain
 * that must surround every call. The server is started on the first setUp and reused after that,
 * while each test gets a new Service and its single port.
 */
package com.ixretia.jaxrpc.rpc;

import calculator.Calculator;
import calculator.CalculatorServer;

import example.CalculatorClient;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.handler.HandlerInfo;

import junit.framework.TestCase;

/**
 * Calls, port proxies and handler chains of a Service from ServiceFactory.newInstance(), against
 * the calculator service.
 */
public class ServiceCallsTest extends TestCase {

    /**
     * Static so the server starts once; later setUps see the URL and skip starting it again.
     */
    private static String wsdlURL;

    private Service service;

    private QName port;

    protected void setUp() throws Exception {
        if (wsdlURL == null)
            wsdlURL = new CalculatorServer().start();
        service = ServiceFactory.newInstance().createService(new URL(wsdlURL), new QName(CalculatorServer.SERVICE_NAME));
        port = (QName) service.getPorts().next();
    }

    /**
     * Call.invoke takes objects, so the ints are boxed as Integer in operation order.
     */
    private static Object[] numbers(int a, int b) {
        return new Object[] {new Integer(a), new Integer(b)};
    }

    public void testCalls() throws Exception {
        assertEquals(new Integer(5), service.createCall(port, "add").invoke(numbers(2, 3)));

        // A Call without a port works here only because the service has one port; see
        // testCallWithoutPortNeedsOnePort.
        Call call = service.createCall();
        // The operation name is qualified with the port's namespace.
        call.setOperationName(new QName(port.getNamespaceURI(), "add"));
        assertEquals(new Integer(7), call.invoke(numbers(3, 4)));

        Service fresh = ServiceFactory.newInstance().createService(new URL(wsdlURL), new QName(CalculatorServer.SERVICE_NAME));
        Call[] calls = fresh.getCalls(port);
        assertEquals(2, calls.length);
        // The order of the two calls isn't relied on, so divide is picked by name and otherwise
        // the other call is taken.
        Call divide = calls[0].getOperationName().getLocalPart().equals("divide") ? calls[0] : calls[1];
        assertEquals(new Integer(4), divide.invoke(numbers(12, 3)));
    }

    public void testCallWithoutPortNeedsOnePort() throws Exception {
        Service twoPorts = ServiceFactory.newInstance().createService(getClass().getResource("/two-ports.wsdl"), new QName("TwoPorts"));
        try {
            // With two ports in the WSDL, a call with no port name is ambiguous and must throw
            // ServiceException.
            twoPorts.createCall();
            fail("two ports: the port must be named");
        } catch (ServiceException expected) {
        }
    }

    public void testProxies() throws Exception {
        assertEquals(9, ((Calculator) service.getPort(Calculator.class)).add(4, 5));
        assertEquals(3, ((Calculator) service.getPort(port, Calculator.class)).divide(9, 3));
        try {
            // A port name the WSDL lacks yields a ServiceException, not a null proxy.
            service.getPort(new QName("Missing"), Calculator.class);
            fail("a port that the WSDL lacks has no proxy");
        } catch (ServiceException expected) {
        }
    }

    public void testHandlerChainRunsAroundCalls() throws Exception {
        List chain = new ArrayList();
        chain.add(new HandlerInfo(RecordingHandler.class, null, null));
        service.getHandlerRegistry().setHandlerChain(port, chain);
        // The registry hands back the very list that was set, not a copy, and gives null for a
        // port with no chain.
        assertSame(chain, service.getHandlerRegistry().getHandlerChain(port));
        assertNull(service.getHandlerRegistry().getHandlerChain(new QName("Missing")));

        // The list is static and shared, so it is emptied right before the calls whose events are
        // checked.
        RecordingHandler.events.clear();
        service.createCall(port, "add").invoke(numbers(1, 2));
        Calculator calculator = (Calculator) service.getPort(Calculator.class);
        calculator.add(3, 4);
        try {
            calculator.divide(1, 0);
            fail("division by zero is a fault");
        } catch (RemoteException expected) {
        }
        // Each call, whether dynamic or through the proxy, logs a request and then a response. The
        // failed divide logs a fault whose body element is Fault.
        assertEquals(Arrays.asList(new String[] {"request: add", "response: addResponse",
                                                 "request: add", "response: addResponse",
                                                 "request: divide", "fault: Fault"}),
                     RecordingHandler.events);
    }

    /**
     * Records what the example's handler prints.
     */
    public static class RecordingHandler extends CalculatorClient.PrintingHandler {

        /**
         * Static because the chain creates its own handler instances from the class, so the test
         * can only reach what they record through shared state.
         */
        static List events = new ArrayList();

        protected void show(String line) {
            events.add(line);
        }
    }
}
