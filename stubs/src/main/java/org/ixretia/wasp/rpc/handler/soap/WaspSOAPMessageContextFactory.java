/* Stand-in for the SOAP runtime that these JAX-RPC classes plug into. */
package org.ixretia.wasp.rpc.handler.soap;

import javax.xml.rpc.handler.soap.SOAPMessageContext;

public interface WaspSOAPMessageContextFactory {

    SOAPMessageContext newSOAPMessageContext();
}
