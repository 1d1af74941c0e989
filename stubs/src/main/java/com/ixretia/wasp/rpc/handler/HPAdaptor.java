/* Stand-in for the SOAP runtime that these JAX-RPC classes plug into. */
package com.ixretia.wasp.rpc.handler;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;

import org.idoox.xmlrpc.header.HeaderProcessor;

/**
 * A header processor as a JAX-RPC handler; it understands the headers of its handler info.
 */
public class HPAdaptor implements Handler {

    private HeaderProcessor processor;

    private HandlerInfo handlerInfo;

    public HPAdaptor(HeaderProcessor processor, HandlerInfo handlerInfo) {
        this.processor = processor;
        this.handlerInfo = handlerInfo;
    }

    public boolean handleRequest(MessageContext context) {
        return processor.process(context);
    }

    public boolean handleResponse(MessageContext context) {
        return processor.process(context);
    }

    public boolean handleFault(MessageContext context) {
        return processor.process(context);
    }

    public void init(HandlerInfo config) {
    }

    public void destroy() {
    }

    public QName[] getHeaders() {
        return handlerInfo.getHeaders();
    }
}
