/* Stand-in for the SOAP runtime that these JAX-RPC classes plug into. */
package com.ixretia.wasp.rpc.handler;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;

import org.ixretia.wasp.handler.WaspHandlerInfo;

/**
 * Handler info that holds the handler instance made for it.
 */
public class WaspHandlerInfoImpl extends HandlerInfo implements WaspHandlerInfo {

    private Handler handlerInstance;

    public WaspHandlerInfoImpl(Class handlerClass, Map config, QName[] headers) {
        super(handlerClass, config, headers);
    }

    public Handler getHandlerInstance() {
        return handlerInstance;
    }

    public void setHandlerInstance(Handler handlerInstance) {
        this.handlerInstance = handlerInstance;
    }

    /**
     * Initialises the held instance with this info; an info whose handler came from the instance
     * pool holds none.
     */
    public void initHandler() {
        if (handlerInstance != null)
            handlerInstance.init(this);
    }
}
