/*
 * Factory whose every call returns a new SOAPMessageContextImpl with no message, no roles and an
 * empty property map.
 */
package com.ixretia.jaxrpc.rpc.handler.soap;

import javax.xml.rpc.handler.soap.SOAPMessageContext;

import org.ixretia.wasp.rpc.handler.soap.WaspSOAPMessageContextFactory;

public class WaspSOAPMessageContextFactoryImpl implements WaspSOAPMessageContextFactory {

    public SOAPMessageContext newSOAPMessageContext() {
        return new SOAPMessageContextImpl();
    }

}
