/* Stand-in for the SOAP runtime that these JAX-RPC classes plug into. */
package org.idoox.wasp;

public class SoapFaultException extends RuntimeException {
}
