/* Stand-in for the SOAP runtime that these JAX-RPC classes plug into. */
package org.ixretia.wasp.handler;

public interface WaspHandlerInfo {
}
