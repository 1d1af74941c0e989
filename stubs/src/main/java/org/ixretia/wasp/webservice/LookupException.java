/* Stand-in for the SOAP runtime that these JAX-RPC classes plug into. */
package org.ixretia.wasp.webservice;

public class LookupException extends Exception {

    public LookupException(String message, Throwable cause) {
        super(message, cause);
    }
}
