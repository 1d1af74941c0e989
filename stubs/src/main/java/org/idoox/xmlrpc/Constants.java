/* Stand-in for the SOAP runtime that these JAX-RPC classes plug into. */
package org.idoox.xmlrpc;

public class Constants {

    /**
     * SOAP 1.2 "next" role.
     */
    public static final String URI_SOAP12_ACTOR_NEXT = "http://www.w3.org/2003/05/soap-envelope/role/next";
}
