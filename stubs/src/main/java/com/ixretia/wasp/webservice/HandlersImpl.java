/* Stand-in for the SOAP runtime that these JAX-RPC classes plug into. */
package com.ixretia.wasp.webservice;

import java.util.ArrayList;
import java.util.List;

/**
 * The handler chain of one port: a List of javax.xml.rpc.handler.HandlerInfo.
 */
public class HandlersImpl {

    private List handlerChain = new ArrayList();

    public List getHandlerChain() {
        return handlerChain;
    }

    public void setHandlerChain(List handlerChain) {
        this.handlerChain = handlerChain;
    }
}
