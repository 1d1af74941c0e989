/* Stand-in for the SOAP runtime that these JAX-RPC classes plug into. */
package org.idoox.xmlrpc.header;

import javax.xml.rpc.handler.MessageContext;

/**
 * Processes the headers of a message; the handler chain runs it through an HPAdaptor.
 */
public interface HeaderProcessor {

    /**
     * @return    false to stop processing the message
     */
    boolean process(MessageContext context);
}
