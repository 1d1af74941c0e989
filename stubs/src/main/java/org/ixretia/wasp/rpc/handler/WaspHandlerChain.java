/* Stand-in for the SOAP runtime that these JAX-RPC classes plug into. */
package org.ixretia.wasp.rpc.handler;

import javax.xml.rpc.handler.HandlerChain;

public interface WaspHandlerChain extends HandlerChain {
}
