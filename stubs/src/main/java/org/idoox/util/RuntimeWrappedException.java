/* Stand-in for the SOAP runtime that these JAX-RPC classes plug into. */
package org.idoox.util;

public class RuntimeWrappedException extends RuntimeException {

    public RuntimeWrappedException(String message) {
        super(message);
    }

    public RuntimeWrappedException(Throwable cause) {
        super(cause);
    }

    public RuntimeWrappedException(String message, Throwable cause) {
        super(message, cause);
    }
}
