/*
 * Tests a Service that ServiceFactoryImpl builds from two-ports.wsdl, checking its name, WSDL
 * location and both ports. An unknown service name isn't rejected by createService itself; it
 * fails only once ports are asked for. A port with no operations gives an empty array of calls.
 */
package com.ixretia.jaxrpc.rpc;

import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;

import junit.framework.TestCase;

/**
 * A Service from a WSDL file of two ports.
 */
public class ServiceImplTest extends TestCase {

    private URL wsdl = getClass().getResource("/two-ports.wsdl");

    public void testServiceFromWSDL() throws Exception {
        QName serviceName = new QName("urn:two-ports", "TwoPorts");
        Service service = new ServiceFactoryImpl().createService(wsdl, serviceName);
        assertEquals(serviceName, service.getServiceName());
        assertEquals(wsdl, service.getWSDLDocumentLocation());
        Set ports = new HashSet();
        // Ports are gathered into a set so their order doesn't matter.
        for (Iterator it = service.getPorts(); it.hasNext();)
            ports.add(it.next());
        assertEquals(2, ports.size());
        assertTrue(ports.contains(new QName("urn:two-ports", "One")));
        assertTrue(ports.contains(new QName("urn:two-ports", "Two")));
    }

    public void testUnknownServiceFails() throws Exception {
        // createService accepts the unknown name; the failure comes later, at getPorts.
        Service service = new ServiceFactoryImpl().createService(wsdl, new QName("Missing"));
        try {
            service.getPorts();
            fail("a service that the WSDL lacks has no ports");
        } catch (RuntimeException expected) {
        }
    }

    public void testPortWithoutOperationsHasNoCalls() throws Exception {
        Service service = new ServiceFactoryImpl().createService(wsdl, new QName("NoOperations"));
        // A port without operations gives a zero-length array, not null.
        assertEquals(0, service.getCalls(new QName("Idle")).length);
    }
}
