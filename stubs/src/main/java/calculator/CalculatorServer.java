/*
 * Stand-in for a remote web service: serves CalculatorService over SOAP on a free port of this
 * machine, through Apache Axis's simple HTTP server.
 */
package calculator;

import java.net.ServerSocket;

import org.apache.axis.configuration.XMLStringProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

public class CalculatorServer {

    /**
     *  Name of the WSDL service; its one port is named Calculator.
     */
    public static final String SERVICE_NAME = "CalculatorService";

    private static final String WSDD =
        "<deployment xmlns='http://xml.apache.org/axis/wsdd/'"
        + " xmlns:java='http://xml.apache.org/axis/wsdd/providers/java'>"
        + "<transport name='http'><requestFlow>"
        + "<handler type='java:org.apache.axis.handlers.http.URLMapper'/>"
        + "</requestFlow></transport>"
        + "<service name='Calculator' provider='java:RPC'>"
        + "<parameter name='className' value='calculator.CalculatorService'/>"
        + "<parameter name='allowedMethods' value='add divide'/>"
        + "<parameter name='wsdlServiceElement' value='" + SERVICE_NAME + "'/>"
        + "</service></deployment>";

    private SimpleAxisServer server;

    /**
     * @return    URL of the service's WSDL
     */
    public String start() throws Exception {
        server = new SimpleAxisServer();
        server.setMyConfig(new XMLStringProvider(WSDD));
        server.setServerSocket(new ServerSocket(0));
        server.start(true);
        return "http://localhost:" + server.getServerSocket().getLocalPort() + "/axis/services/Calculator?wsdl";
    }

    public void stop() {
        server.stop();
    }
}
