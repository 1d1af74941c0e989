/* Stand-in for the SOAP runtime that these JAX-RPC classes plug into. */
package com.ixretia.wasp.rpc.handler;

public class HandlerRepositoryException extends Exception {

    public HandlerRepositoryException(String message) {
        super(message);
    }
}
