/*
 * Runs an ordered chain of JAX-RPC handlers over a message context: requests go forward from a
 * start index, while responses and faults go backward. Handler instances are built on the first
 * handle call from the handler info list, reusing instances pooled per class, and the headers each
 * handler declares feed the mustUnderstand check, which the server applies to requests and the
 * client to responses. When a pass stops on a false return or an exception, the name at that index
 * of the position map is stored in the context, and later response or fault passes resume from it.
 * Before each request or response call, the matching positions entry is set on the context.
 */
package com.ixretia.jaxrpc.rpc.handler;

import com.idoox.soap.MustUnderstandException;
import com.ixretia.wasp.rpc.handler.HPAdaptor;
import com.ixretia.wasp.rpc.handler.HandlerRepositoryException;
import com.ixretia.wasp.rpc.handler.WaspHandlerInfoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.idoox.wasp.SoapFaultException;
import org.idoox.xmlrpc.Constants;
import org.idoox.xmlrpc.header.HeaderProcessor;
import org.ixretia.wasp.handler.HandlerRepository;
import org.ixretia.wasp.handler.WaspHandlerInfo;
import org.ixretia.wasp.rpc.handler.WaspHandlerChain;
import org.ixretia.wasp.rpc.handler.soap.WaspSOAPMessageContext;

/**
 * The list itself holds the handler instances in run order, and the handle methods use the same
 * index i for positions[i] and for the position map, so both must cover every loaded handler.
 */
public class HandlerChainImpl
        extends ArrayList
        implements WaspHandlerChain {

    /**
     * WaspHandlerInfoImpl entries in chain order; loadHandlerInstances turns each into one list
     * element, and toString prints them.
     */
    private List handlerInfos;

    /**
     * Read and set only inside the synchronized block of init(), and only after a load that
     * succeeded.
     */
    private boolean initialized = false;

    /**
     * Actor URIs this chain answers for: the SOAP 1.1 and SOAP 1.2 "next" actors unless setRoles
     * replaces them.
     */
    private String[] roles = {"http://schemas.xmlsoap.org/soap/actor/next",
                              Constants.URI_SOAP12_ACTOR_NEXT};
    /**
     * QNames gathered from every loaded handler's getHeaders; a mustUnderstand header is accepted
     * only if its QName is in this list.
     */
    private List understoodHeaders = new ArrayList();

    /**
     * Context property that holds the position-map name of the handler where the last request or
     * response pass stopped.
     */
    private static String CURRENT_POSITION = "current.position.in.chain";
    private static String CURRENT_HANDLER_INFO = "current.handler.info";

    private PositionHelper positionHelper;

    /**
     * Pool shared with the caller, keyed by handler class; getHandler reads it and adds newly
     * created instances to it.
     */
    private Map clazzTohandlerInstance;

    /**
     * 2 makes handleRequest check mustUnderstand headers, and 1 makes handleResponse do so.
     */
    private int processingType;

    private HandlerRepository.DirectionPositionEntry[] positions;

    /**
     * Only stores the arguments; no handler is created until the first handle call runs init().
     */
    public
    HandlerChainImpl(List handlerInfos,
                     List currentToRealMap,
                     Map instancePool,
                     int processingType,
                     HandlerRepository.DirectionPositionEntry[] positions) {
        init(handlerInfos, currentToRealMap, instancePool, processingType, positions);
    }

    /**
     * Replaces the configuration fields but leaves the initialized flag and any handlers already
     * loaded unchanged.
     */
    public void
    init(List handlerInfos,
         List currentToRealMap,
         Map instancePool,
         int processingType,
         HandlerRepository.DirectionPositionEntry[] positions) {
        this.handlerInfos = handlerInfos;
        this.positionHelper = new PositionHelper(currentToRealMap);
        this.clazzTohandlerInstance = instancePool;
        this.processingType = processingType;
        this.positions = positions;
    }

    /**
     * Appends one handler per info in list order; init() clears the list first, so indexes start
     * at 0.
     */
    private void
    loadHandlerInstances()
            throws HandlerRepositoryException {
        for (int i = 0; i < handlerInfos.size(); i++) {
            WaspHandlerInfoImpl handlerInfo =
                    (WaspHandlerInfoImpl) handlerInfos.get(i);
            Handler handler = getHandler(handlerInfo);
            add(handler);
            addUnderstoodHeaders(handler.getHeaders());
        }
    }

    private int
    getResponseStartPosition(MessageContext ctx) {
        return positionHelper.getResponseStartPosition(ctx);
    }



    private void
    setResponseStartPosition(MessageContext ctx, int i) {
        positionHelper.setResponseStartPosition(ctx, i);
    }

    private void
    releaseStartPosition(MessageContext ctx) {
        positionHelper.releaseStartPosition(ctx);
    }


    /**
     * Walks backward from the stored stop position, or from the last index of the position map
     * when none is stored, down to 0. Example: three names in the map and no property set gives
     * start 2, so handlers 2, 1 and 0 run. The first false ends the pass.
     */
    public boolean
    handleFault(MessageContext msgctx) {
        init();
        // start from the last handler processed on response
        int startPosition = getResponseStartPosition(msgctx);
        // A stored name missing from the map gives -1, so no handler runs and true is returned.
        for (int i = startPosition; i >= 0; --i) {
            boolean goFurther = 
                ((Handler) get(i)).handleFault(msgctx);
            if (!goFurther) {
                return false;
            }
        }
        return true;
    }

    public boolean
    handleRequest(MessageContext msgctx) {
        return handleRequest(msgctx, 0);
    }


    /**
     * Calls handlers from position up to the end of the list; a false return or a runtime
     * exception records index i before leaving.
     */
    public boolean
    handleRequest(MessageContext msgctx, int position) {
        init();
        if (processingType == 2) {
            // server chain checks must understand headers
            // of the incoming request
            checkMustUnderstand(msgctx);
        }

        boolean goFurther = true;

        for (int i = position; i < size(); ++i) {
            try{
                ((WaspSOAPMessageContext)msgctx).setPosition(positions[i]);
                goFurther = 
                    ((Handler) get(i)).handleRequest(msgctx);
            } catch(RuntimeException e) {
                // since this exception leaves this call there is no guaranty that we will pass through the our handler,
                // so we have to keep the startPosition in the context for next response handling.
                setResponseStartPosition(msgctx, i);                    
                throw e;
            }
            if (!goFurther) {
                // Example: in a three-handler chain, handler 1 returns false, so the name at index
                // 1 is stored and a later handleResponse starts at 1, not 2.
                setResponseStartPosition(msgctx, i);
                return false;
            }
        }
        return true;
    }

    public boolean
    handleResponse(MessageContext msgctx) {
        return handleResponse(msgctx, -1, -1);
    }


    /**
     * -1 for fromPosition means the last handler, and -1 for toPosition means the first. Both
     * bounds are inclusive and the pass runs downward.
     */
    public boolean
    handleResponse(MessageContext msgctx,
                   int fromPosition,
                   int toPosition) {
        init();
        if (processingType == 1) {
            // only client has to check must understand headers
            // for response message
            checkMustUnderstand(msgctx);
        }
        //dispatch on the client may start at any handler
        if (fromPosition == -1) {
            fromPosition = size() - 1;
        }
        if (toPosition == -1) {
            toPosition = 0;
        }
        // start from the last handler processed on response
        int currentPosition = getResponseStartPosition(msgctx);
        // The start is the smaller of the stored position and fromPosition. Example: stored 4 with
        // fromPosition 2 gives 2, and stored 1 with fromPosition 2 gives 1.
        currentPosition = (currentPosition > fromPosition) ? fromPosition :
                          currentPosition;
        for (int i = currentPosition; i >= toPosition; --i) {
            boolean goFurther;
            try{
                ((WaspSOAPMessageContext)msgctx).setPosition(positions[i]);
                goFurther = 
                    ((Handler) get(i)).handleResponse(msgctx);
            } catch(RuntimeException e) {
                // since this exception leaves this call there is no guaranty that we will pass through the our handler,
                // so we have to keep the startPosition in the context for next response handling.
                setResponseStartPosition(msgctx, i);                    
                throw e;
            }                
            if (!goFurther) {
                // stores current position in the chain processing response
                // so we can process FaultMessages on proper handlers
                setResponseStartPosition(msgctx, i);
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same bounds and clamping as handleResponse, but it neither sets the context
     * position nor stores the stop index on false.
     */
    public boolean
    handleFault(MessageContext msgctx,
                int fromPosition,
                int toPosition) {
        init();
        // dispatch on the client may start at any handler
        if (fromPosition == -1) {
            fromPosition = size() - 1;
        }
        if (toPosition == -1) {
            toPosition = 0;
        }
        // start from the last handler processed on response
        int startPosition = getResponseStartPosition(msgctx);
        startPosition = (startPosition > fromPosition) ? fromPosition :
                        startPosition;
        for (int i = startPosition; i >= toPosition; --i) {
            boolean goFurther = 
                ((Handler) get(i)).handleFault(msgctx);
            if (!goFurther) {
                return false;
            }
        }
        return true;
    }

    private void
    init()
            throws JAXRPCException {
        try {
            // Guards the one-time load, so concurrent first calls do not add handlers twice; a
            // failed load leaves the flag false and is retried from an empty chain.
            synchronized (this) {
                if (!initialized) {
                    // Empties the list so a retry after a failed load does not keep the handlers
                    // added before the failure.
                    clear();
                    loadHandlerInstances();
                    initialized = true;
                }
            }
        } catch (HandlerRepositoryException e) {
            // Any handler that cannot be created surfaces to the handle call as a JAXRPCException.
            throw new JAXRPCException("Unable to initialize handler chain!", e);
        }
    }

    public void
    init(Map config) {
    }

    public void
    destroy() {
        // The initialized flag stays true, so later handle calls do not reload and run over an
        // empty list.
        clear();
    }

    public void
    setRoles(String[] soapActorNames) {
        // The array is used as given and applies to every later mustUnderstand check.
        this.roles = soapActorNames;
    }

    public String[]
    getRoles() {
        return roles;
    }

    private void addUnderstoodHeaders(QName[] understoodHeaders) {
        if (understoodHeaders != null) {
            this.understoodHeaders.addAll(Arrays.asList(understoodHeaders));
        }
    }


    /**
     * Runs only when the context carries the header-present property, and then requires a
     * SOAPMessageContext. A failure to read the envelope becomes a SoapFaultException, and a
     * message without a header passes.
     */
    private void
    checkMustUnderstand(MessageContext mc) {
        if (!mc.containsProperty("MessageSourceImpl.headerPresent")) {
            return;
        }
        SOAPMessage soapMessage =
                ((SOAPMessageContext) mc).getMessage();
        SOAPHeader header = null;
        try {
            header = soapMessage.getSOAPPart().
                     getEnvelope().getHeader();
        } catch (SOAPException e) {
            throw new SoapFaultException();
        }

        if (header == null) {
            return;
        }

        Iterator headers = header.getChildElements();
        while (headers.hasNext()) {
            Object o = headers.next();
            if (!(o instanceof SOAPHeaderElement)) {
                continue;
            }
            SOAPHeaderElement headerEl = (SOAPHeaderElement) o;
            // Only mustUnderstand headers for no actor or one of this chain's roles matter; the
            // first one no handler declared aborts processing.
            if (!headerEl.getMustUnderstand()) {
                continue;
            }
            String actor = headerEl.getActor();
            // A null or empty actor counts as addressed to this chain, as does any actor listed in
            // roles.
            if (actor != null && actor.length() > 0 && !Arrays.asList(roles).contains(actor)) {
                continue;
            }
            Name name = headerEl.getElementName();
            // Comparison uses only the namespace URI and local name, so the prefix does not
            // matter.
            QName qname = new QName(name.getURI(), name.getLocalName());
            if (!understoodHeaders.contains(qname)) {
                throw new MustUnderstandException(new QName[] { qname });
            }
        }
    }

    public String
    toString() {
        StringBuffer sb = new StringBuffer();
        Iterator it = handlerInfos.iterator();
        sb.append("Handler chain\n");
        sb.append(" Handler infos\n");
        while (it.hasNext()) {
            sb.append(it.next());
        }
        sb.append(" Handler classes\n");
        it = iterator();
        while (it.hasNext()) {
            sb.append(it.next());
        }
        return sb.toString();
    }

    /**
     * Looks for an instance in this order: the one held by the info, then the class pool (skipped
     * for HeaderProcessor classes), then a new one. A HeaderProcessor gets wrapped in an
     * HPAdaptor. A new instance is stored in the info and in the pool, and initHandler runs on
     * every call, reused instances included.
     */
    private Handler
    getHandler(WaspHandlerInfoImpl handlerInfo)
            throws HandlerRepositoryException {
        Class clazz = handlerInfo.getHandlerClass();
        Handler handlerInstance = handlerInfo.getHandlerInstance();
        // header processors are never shared through the instance pool
        if (null == handlerInstance &&
                !HeaderProcessor.class.isAssignableFrom(clazz)) {
            handlerInstance = (Handler) clazzTohandlerInstance.get(clazz);
        }
        if (handlerInstance == null) {
            try {
                // Needs an accessible no-argument constructor; both reflective failures become
                // HandlerRepositoryException with the class name.
                Object instance = clazz.newInstance();
                if(instance instanceof HeaderProcessor) {
                    handlerInstance = new HPAdaptor((HeaderProcessor) instance, handlerInfo);
                } else {
                    handlerInstance = (Handler) instance;
                }
                handlerInfo.setHandlerInstance(handlerInstance);
                clazzTohandlerInstance.put(clazz, handlerInstance);
            } catch (InstantiationException e) {
                throw
                        new HandlerRepositoryException("Unable to instantiate jax-rpc handler:" + clazz.getName());
            } catch (IllegalAccessException e) {
                throw
                        new HandlerRepositoryException("Unable to instantiate jax-rpc handler:" + clazz.getName());
            }
        }
        handlerInfo.initHandler();
        return handlerInstance;
    }

    /**
     * Converts between chain indexes and the names in the position map, so the context holds a
     * name rather than a raw index.
     */
    class PositionHelper {

        List  currentPositionToRealPosition=new ArrayList();
        final int maxPosition;

        public PositionHelper(List currentPositionToRealPosition) {
            this.currentPositionToRealPosition = currentPositionToRealPosition;
            // An empty map gives -1, so a backward pass with no stored name runs no handler.
            maxPosition = currentPositionToRealPosition.size()-1;
        }

        public int getResponseStartPosition(MessageContext msgCtx){
            String instanceName=(String)msgCtx.getProperty(CURRENT_POSITION);
            if (instanceName==null) return maxPosition;
            return realPositionToCurrentPosition(instanceName);
        }

        public void setResponseStartPosition(MessageContext msgCtx, int position){
            String instanceName=
                (String)currentPositionToRealPosition.get(position);
            msgCtx.setProperty(CURRENT_POSITION,instanceName);
        }

        private int realPositionToCurrentPosition(String instanceName){
            return currentPositionToRealPosition.indexOf(instanceName);
        }

        public void releaseStartPosition(MessageContext msgCtx){
            msgCtx.setProperty(CURRENT_POSITION,null);

        }

        public void setCurrentHandler(MessageContext msgCtx, WaspHandlerInfo info){
            msgCtx.setProperty(CURRENT_HANDLER_INFO, info);
        }
    }


}
