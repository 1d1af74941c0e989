/* Stand-in for the SOAP runtime that these JAX-RPC classes plug into. */
package org.ixretia.wasp;

public class Version {

    /**
     * Version string shown by the "not supported" messages.
     */
    public static String getVersion() {
        return "JAX-RPC client 1.0";
    }
}
