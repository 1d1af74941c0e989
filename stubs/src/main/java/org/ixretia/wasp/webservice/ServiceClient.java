/* Stand-in for the SOAP runtime that these JAX-RPC classes plug into. */
package org.ixretia.wasp.webservice;

import com.ixretia.wasp.webservice.ServiceClientImpl;

import javax.xml.namespace.QName;

/**
 * Client of one WSDL port: hands out calls and proxies that do the SOAP work.
 */
public abstract class ServiceClient {

    public static ServiceClient create() {
        return new ServiceClientImpl();
    }

    public abstract void setWSDLServiceName(QName serviceName);

    public abstract void setWSDLPortName(String portName);

    public abstract void setWSDLLocation(String wsdlLocation);

    public abstract Object createProxy(Class serviceEndpointInterface) throws LookupException;

    public abstract javax.xml.rpc.Call createCall() throws LookupException;

    public abstract javax.xml.rpc.Call createCall(String operationName) throws LookupException;
}
