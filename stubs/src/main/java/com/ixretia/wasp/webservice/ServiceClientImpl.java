/*
 * Stand-in for the SOAP runtime that these JAX-RPC classes plug into: the client of one port,
 * handing the SOAP work on to Apache Axis's client.
 */
package com.ixretia.wasp.webservice;

import com.ixretia.jaxrpc.rpc.handler.HandlerChainImpl;
import com.ixretia.jaxrpc.rpc.handler.soap.WaspSOAPMessageContextFactoryImpl;
import com.ixretia.wasp.rpc.handler.WaspHandlerInfoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.client.Service;
import org.apache.axis.handlers.BasicHandler;
import org.ixretia.wasp.handler.HandlerRepository;
import org.ixretia.wasp.webservice.LookupException;
import org.ixretia.wasp.webservice.ServiceClient;

public class ServiceClientImpl extends ServiceClient {

    private static String CHAIN = "jaxrpc.handler.chain";
    private static String CONTEXT = "jaxrpc.handler.context";

    private QName serviceName;

    private String portName;

    private String wsdlLocation;

    private HandlersImpl handlers = new HandlersImpl();

    /**
     *  Handler instances by class, kept from call to call.
     */
    private Map instancePool = new HashMap();

    /**
     *  Axis service, made when first needed.
     */
    private Service service;

    public void setWSDLServiceName(QName serviceName) {
        this.serviceName = serviceName;
    }

    public void setWSDLPortName(String portName) {
        this.portName = portName;
    }

    public void setWSDLLocation(String wsdlLocation) {
        this.wsdlLocation = wsdlLocation;
    }

    public HandlersImpl getHandlers() {
        return handlers;
    }

    public Object createProxy(Class serviceEndpointInterface) throws LookupException {
        try {
            return getService().getPort(getPortQName(), serviceEndpointInterface);
        } catch (ServiceException e) {
            throw new LookupException(e.getMessage(), e);
        }
    }

    public Call createCall() throws LookupException {
        try {
            return getService().createCall(getPortQName());
        } catch (ServiceException e) {
            throw new LookupException(e.getMessage(), e);
        }
    }

    /**
     * Without a WSDL location the call carries only the operation name; the caller sets its
     * endpoint and parameters.
     */
    public Call createCall(String operationName) throws LookupException {
        try {
            return getService().createCall(getPortQName(), operationName);
        } catch (ServiceException e) {
            throw new LookupException(e.getMessage(), e);
        }
    }

    private QName getPortQName() {
        return new QName(serviceName.getNamespaceURI(), portName);
    }

    private synchronized Service getService() throws ServiceException {
        if (service == null)
            service = (wsdlLocation == null) ? new ChainService() : new ChainService(wsdlLocation, serviceName);
        return service;
    }

    /**
     * Axis makes every call through createCall(), the ones behind port proxies too; each call
     * gets the port's handler chain around it.
     */
    private class ChainService extends Service {

        ChainService() {
        }

        ChainService(String wsdlLocation, QName serviceName) throws ServiceException {
            super(wsdlLocation, serviceName);
        }

        public Call createCall() throws ServiceException {
            org.apache.axis.client.Call call = (org.apache.axis.client.Call) super.createCall();
            call.setClientHandlers(new ChainHandler(true), new ChainHandler(false));
            return call;
        }
    }

    /**
     * Runs the port's handler chain on the request, or on the response or fault, of one call;
     * the chain and its context pass from request to response in Axis's message context.
     */
    private class ChainHandler extends BasicHandler {

        private boolean request;

        ChainHandler(boolean request) {
            this.request = request;
        }

        public void invoke(MessageContext axisContext) throws AxisFault {
            try {
                if (request) {
                    List infos = handlers.getHandlerChain();
                    if (infos == null || infos.isEmpty())
                        return;
                    HandlerChainImpl chain = newChain(infos);
                    SOAPMessageContext context = new WaspSOAPMessageContextFactoryImpl().newSOAPMessageContext();
                    context.setMessage(axisContext.getRequestMessage());
                    axisContext.setProperty(CHAIN, chain);
                    axisContext.setProperty(CONTEXT, context);
                    if (!chain.handleRequest(context))
                        throw new AxisFault("A handler of the chain stopped the request.");
                    return;
                }
                HandlerChainImpl chain = (HandlerChainImpl) axisContext.getProperty(CHAIN);
                if (chain == null)
                    return;
                SOAPMessageContext context = (SOAPMessageContext) axisContext.getProperty(CONTEXT);
                Message response = axisContext.getResponseMessage();
                context.setMessage(response);
                SOAPHeader header = response.getSOAPHeader();
                if (header != null && header.getChildElements().hasNext())
                    context.setProperty("MessageSourceImpl.headerPresent", Boolean.TRUE);
                if (response.getSOAPBody().hasFault())
                    chain.handleFault(context);
                else
                    chain.handleResponse(context);
            } catch (SOAPException e) {
                throw AxisFault.makeFault(e);
            }
        }
    }

    /**
     * A client chain (processing type 1) over the infos, with one position and one name per
     * handler.
     */
    private HandlerChainImpl newChain(List infos) {
        List chainInfos = new ArrayList();
        List names = new ArrayList();
        HandlerRepository.DirectionPositionEntry[] positions =
                new HandlerRepository.DirectionPositionEntry[infos.size()];
        for (int i = 0; i < infos.size(); i++) {
            HandlerInfo info = (HandlerInfo) infos.get(i);
            chainInfos.add(new WaspHandlerInfoImpl(info.getHandlerClass(), info.getHandlerConfig(), info.getHeaders()));
            names.add("handler" + i);
            positions[i] = new HandlerRepository.DirectionPositionEntry();
        }
        return new HandlerChainImpl(chainInfos, names, instancePool, 1, positions);
    }
}
