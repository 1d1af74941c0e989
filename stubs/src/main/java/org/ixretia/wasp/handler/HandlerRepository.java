/* Stand-in for the SOAP runtime that these JAX-RPC classes plug into. */
package org.ixretia.wasp.handler;

public class HandlerRepository {

    /**
     * Place of one handler in a chain, handed to the message context as that handler runs.
     */
    public static class DirectionPositionEntry {
    }
}
