/*
 * Drives HandlerChainImpl directly with handler classes that log each phase into a shared list.
 * The tests check that requests run in chain order and responses in reverse. They also check that
 * a stop or an exception in the request pass decides where the response or fault pass starts, and
 * when mustUnderstand headers fail for a client chain (type 1) and a server chain (type 2). Header
 * processors are wrapped in HPAdaptor, and a chain's handlers of the same class share one
 * instance.
 */
package com.ixretia.jaxrpc.rpc.handler;

import com.idoox.soap.MustUnderstandException;
import com.ixretia.jaxrpc.rpc.handler.soap.WaspSOAPMessageContextFactoryImpl;
import com.ixretia.wasp.rpc.handler.HPAdaptor;
import com.ixretia.wasp.rpc.handler.WaspHandlerInfoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

import junit.framework.TestCase;

import org.idoox.xmlrpc.header.HeaderProcessor;
import org.ixretia.wasp.handler.HandlerRepository;

public class HandlerChainImplTest extends TestCase {

    private static final QName HEADER = new QName("urn:test", "Important");

    /**
     * Static because the chain instantiates the handlers itself; setUp clears it before each test.
     */
    private static List events = new ArrayList();

    protected void setUp() {
        events.clear();
    }

    /**
     * Each class gets its own handler info, all carrying the same headers, plus a name "handler0",
     * "handler1" and so on, and an empty position. A new map per chain keeps pooled instances from
     * carrying over between chains.
     */
    private static HandlerChainImpl chain(int processingType, Class[] classes, QName[] headers) {
        List infos = new ArrayList();
        List names = new ArrayList();
        HandlerRepository.DirectionPositionEntry[] positions = new HandlerRepository.DirectionPositionEntry[classes.length];
        for (int i = 0; i < classes.length; i++) {
            infos.add(new WaspHandlerInfoImpl(classes[i], new HashMap(), headers));
            names.add("handler" + i);
            positions[i] = new HandlerRepository.DirectionPositionEntry();
        }
        return new HandlerChainImpl(infos, names, new HashMap(), processingType, positions);
    }

    /**
     * A context whose message has a mustUnderstand header, or none.
     */
    private static SOAPMessageContext context(boolean mustUnderstand) throws Exception {
        SOAPMessage message = MessageFactory.newInstance().createMessage();
        if (mustUnderstand) {
            SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
            // Adds an Important header in urn:test, prefixed t, with mustUnderstand set to true.
            envelope.getHeader().addHeaderElement(envelope.createName(HEADER.getLocalPart(), "t", HEADER.getNamespaceURI()))
                    .setMustUnderstand(true);
        }
        SOAPMessageContext context = new WaspSOAPMessageContextFactoryImpl().newSOAPMessageContext();
        context.setMessage(message);
        context.setProperty("MessageSourceImpl.headerPresent", Boolean.TRUE);
        return context;
    }

    /**
     * Clearing after the check lets a test compare several phases one after another.
     */
    private static void assertEvents(String[] expected) {
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    public void testRequestsInOrderResponsesInReverse() throws Exception {
        HandlerChainImpl chain = chain(1, new Class[] {First.class, Second.class}, null);
        SOAPMessageContext context = context(false);
        assertTrue(chain.handleRequest(context));
        assertTrue(chain.handleResponse(context));
        assertEvents(new String[] {"First request", "Second request", "Second response", "First response"});
    }

    public void testStoppedRequestSetsResponseStart() throws Exception {
        SOAPMessageContext context = context(false);
        HandlerChainImpl chain = chain(1, new Class[] {First.class, Stopper.class, Second.class}, null);
        // Stopper returns false, so Second never runs. The response pass then starts at Stopper
        // and walks back to First.
        assertFalse(chain.handleRequest(context));
        assertTrue(chain.handleResponse(context));
        assertEvents(new String[] {"First request", "Stopper request", "Stopper response", "First response"});

        context = context(false);
        chain = chain(1, new Class[] {First.class, Thrower.class, Second.class}, null);
        try {
            // Thrower's exception passes straight out of handleRequest. handleFault then starts at
            // Thrower and walks back, just like a stopped request.
            chain.handleRequest(context);
            fail("the handler's exception ends the request pass");
        } catch (IllegalStateException expected) {
        }
        assertTrue(chain.handleFault(context));
        assertEvents(new String[] {"First request", "Thrower request", "Thrower fault", "First fault"});
    }

    public void testMustUnderstand() throws Exception {
        HandlerChainImpl client = chain(1, new Class[] {First.class}, null);
        // A client chain doesn't check mustUnderstand on its request, but on the response First
        // declares no headers, so Important goes unclaimed.
        assertTrue(client.handleRequest(context(true)));
        try {
            client.handleResponse(context(true));
            fail("a client checks the response");
        } catch (MustUnderstandException expected) {
        }
        try {
            // A server chain (type 2) checks the incoming request.
            chain(2, new Class[] {First.class}, null).handleRequest(context(true));
            fail("a server checks the request");
        } catch (MustUnderstandException expected) {
        }
        // Processor is wrapped in an HPAdaptor, which reports this info's headers, so Important is
        // understood both ways.
        HandlerChainImpl declaring = chain(1, new Class[] {Processor.class}, new QName[] {HEADER});
        assertTrue(declaring.handleRequest(context(true)));
        assertTrue(declaring.handleResponse(context(true)));
    }

    public void testProcessorsWrappedHandlersPooled() throws Exception {
        HandlerChainImpl chain = chain(1, new Class[] {Processor.class, Processor.class, First.class, First.class}, null);
        // Handlers are created during the request pass, so get() is checked only after it.
        assertTrue(chain.handleRequest(context(false)));
        assertTrue(chain.get(0) instanceof HPAdaptor);
        // Each processor entry gets its own adaptor, while the two First entries share one pooled
        // instance.
        assertNotSame(chain.get(0), chain.get(1));
        assertSame(chain.get(2), chain.get(3));
    }

    public static class First extends GenericHandler {

        /**
         * Uses the runtime class's simple name, so each subclass logs under its own name; it
         * returns true to let the chain go on.
         */
        boolean record(String phase) {
            events.add(getClass().getSimpleName() + " " + phase);
            return true;
        }

        public boolean handleRequest(MessageContext context) {
            return record("request");
        }

        public boolean handleResponse(MessageContext context) {
            return record("response");
        }

        public boolean handleFault(MessageContext context) {
            return record("fault");
        }

        public QName[] getHeaders() {
            return null;
        }
    }

    /**
     * Same behaviour as First, logged under its own name.
     */
    public static class Second extends First {
    }

    public static class Stopper extends First {

        public boolean handleRequest(MessageContext context) {
            // Logs and then returns false, which stops the request pass.
            return !record("request");
        }
    }

    public static class Thrower extends First {

        public boolean handleRequest(MessageContext context) {
            record("request");
            // Logs first, so the event shows before the exception ends the pass.
            throw new IllegalStateException();
        }
    }

    /**
     * Not a Handler; the chain has to wrap it to run it.
     */
    public static class Processor implements HeaderProcessor {

        public boolean process(MessageContext context) {
            return true;
        }
    }
}
