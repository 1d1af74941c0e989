/*
 * Creates JAX-RPC Service objects, but only the overload taking a WSDL location and a service name
 * does so, by handing the URL's external string form and the name to ServiceImpl, which reads the
 * WSDL on first use. Every other creation or loading overload throws UnsupportedOperationException
 * carrying the product version text.
 */
package com.ixretia.jaxrpc.rpc;

import java.net.URL;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;

import org.ixretia.wasp.Version;

public class ServiceFactoryImpl extends ServiceFactory {
    /**
     * A null URL fails here with a NullPointerException, so the null-WSDL branch of ServiceImpl's
     * constructor is never reached through this method.
     */
    public Service createService(URL wsdlDocumentLocation, QName serviceName) throws ServiceException {
        return new ServiceImpl(wsdlDocumentLocation.toExternalForm(), serviceName);
    }

    public Service createService(QName serviceName) throws ServiceException {
        throw new UnsupportedOperationException("Not supported in " + Version.getVersion());
    }

    public Service loadService(Class serviceInterface) throws ServiceException {
        throw new UnsupportedOperationException("Not supported in " + Version.getVersion());
    }

    public Service loadService(URL wsdlDocumentLocation, Class serviceInterface, Properties properties) throws ServiceException {
        throw new UnsupportedOperationException("Not supported in " + Version.getVersion());
    }

    public Service loadService(URL wsdlDocumentLocation, QName serviceName, Properties properties) throws ServiceException {
        throw new UnsupportedOperationException("Not supported in " + Version.getVersion());
    }

}
