/* Stand-in for the SOAP runtime that these JAX-RPC classes plug into. */
package com.idoox.wsdl.factory;

/**
 * Hands the WSDL reading on to WSDL4J.
 */
public class WSDLFactoryImpl extends com.ibm.wsdl.factory.WSDLFactoryImpl {
}
