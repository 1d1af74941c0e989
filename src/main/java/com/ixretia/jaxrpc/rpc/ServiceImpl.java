package com.ixretia.jaxrpc.rpc;

import com.ixretia.jaxrpc.rpc.handler.HandlerRegistryImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;

import org.idoox.util.RuntimeWrappedException;
import org.ixretia.wasp.Version;
import org.ixretia.wasp.webservice.LookupException;
import org.ixretia.wasp.webservice.ServiceClient;

/**
 * Service implementation. Can create port (proxies), ports list, proxies (calls).
 */

public class ServiceImpl implements Service {

    /**
     *  URL of wsdl describing service
     */
    private String wsdlURL;

    /**
     *  Service name
     */
    private QName serviceName;

    /**
     *  HandlerRegistry for this service. Used to configure clients handlers.
     */
    private HandlerRegistry handlerRegistry;

    /**
     *  Map from WSDLport name to client.
     */
    private Map portNameToServiceClient = new HashMap(1);

    /**
     *  Flag that indicates whether wsdl was already parsed.
     */
    private boolean wsdlParsed = false;

    /**
     *  Default port name to use when creating stubs or handing out clients
     */
    private QName defaultPortName;

    /**
     *  Map from portName to possible operation names
     */
    private Map portNameToOperations = new HashMap(11, 0.75f);

    /**
     *  TNS used if port names have an empty namespace.
     */
    private String defaultTNS;

    /**
     *  Create servce instance.
     */
    ServiceImpl(String wsdlURL, QName serviceName) {
        // A null WSDL URL marks the service as already parsed, so no port map or default port is
        // ever built and callers must name ports explicitly.
        this.wsdlURL = wsdlURL;
        this.serviceName = serviceName;
        if (wsdlURL == null)
            wsdlParsed = true;
    }

    /**
     *  Get ports supported by this service. Iterator over qualified port names is
     *  returned.
     *
     * @return    Iterator with port names
     */
    public Iterator getPorts() {
        // Parsing is lazy; a parse failure surfaces here as an unchecked exception because the
        // interface method declares none.
        if (!wsdlParsed) {
            try {
                parseWSDL();
            } catch (ServiceException e) {
                throw new RuntimeWrappedException
                (
                    "Exception while parsing parsing wsdl:" + e
                );
            }
        }
        // Keys are port QNames qualified with the WSDL service namespace; the set is empty when no
        // WSDL was given.
        return portNameToServiceClient.keySet().iterator();
    }

    /**
     *  Get port for the default WSDL port.
     *
     * @param  serviceEndpointInterface              Service endpoint to create port for.
     * @return                                       Port proxy.
     * @exception  ServiceException                  If service instantace can't be created.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        return getPort(null, serviceEndpointInterface);
    }

    /**
     *  Get port with specified name and port name.
     *
     * @param  portName                              WSDL port name.
     * @param  serviceEndpointInterface              Service endpoint to create port for.
     * @return                                       Port proxy.
     * @exception  ServiceException                  If service instantace can't be created.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        if (!wsdlParsed)
            parseWSDL();
        // A port name that is not in the map fails here, unlike createCall, which falls back
        // to a basic client.
        ServiceClient baseServiceClient;
        if (portName != null)
            baseServiceClient = getServiceClient(portName);
        else {
          // The default port is only set when the WSDL service has exactly one port.
          if (defaultPortName != null)
            baseServiceClient = getServiceClient(defaultPortName);
          else
            throw new ServiceException(
               "Service can't be generated. Either not wsdl was supplied" +
               " or portname was not specified.");
        }
        if (baseServiceClient == null)
            throw new ServiceException("Exception while creating service proxy - no such port " + portName + " exist in " + wsdlURL);
        try {
            return (Remote) baseServiceClient.createProxy(serviceEndpointInterface);
        } catch (LookupException e) {
            throw new ServiceException("Exception while creating service proxy." + e.getMessage());
        }
    }

    /**
     *  Create call for specified port name
     *
     * @param  portName                   WSDL port to create proxy for
     * @return                            JAX-RPC level call.
     * @exception  ServiceException       If service instance couldn't be created.
     */
    public Call createCall(QName portName) throws ServiceException {
        return createCall(portName, (QName) null);
    }

    /**
     *  Create call for specified port name and operation.
     *
     * @param  portName                  WSDL port to create proxy for
     * @param  operationName             Operation to create
     * @return                           JAX-RPC C level call.
     * @exception  ServiceException      If service instance couldn't be created.
     */
    public Call createCall(QName portName, QName operationName) throws ServiceException {
        if (!wsdlParsed)
            parseWSDL();
        // Kept separately so the fallback client below can be named after the default port when
        // the caller passed null.
        QName usedPortName = portName;
        ServiceClient baseServiceClient;
        if (usedPortName != null)
            baseServiceClient = getServiceClient(usedPortName);
        else {
            if (defaultPortName != null) {
                usedPortName = defaultPortName;
                baseServiceClient = getServiceClient(usedPortName);
            } else
                throw new ServiceException("More than one port exist in wsdl (" + wsdlURL + "). Portname to be used must be specified.");
        }
        // Unknown ports still get a call: a bare client tied only to the service and port names,
        // with no WSDL location.
        if (baseServiceClient == null) {
            // unknown port: create a basic client without wsdl support
            baseServiceClient = ServiceClient.create();
            baseServiceClient.setWSDLServiceName(serviceName);
            baseServiceClient.setWSDLPortName(usedPortName.getLocalPart());
        }
        try {
            // Only the local part of the operation name reaches the client; its namespace is
            // dropped.
            if (operationName == null)
                return baseServiceClient.createCall();
            return baseServiceClient.createCall(operationName.getLocalPart());
        } catch (LookupException e) {
            throw new ServiceException
            (
                "Service client lookup problems during creating call."
                + e.getMessage(),
                e
            );
        }
    }

    /**
     *  Create call for specified port name and operation.
     *
     * @param  portName                   WSDL port to create proxy for with default
     *      service namespace.
     * @param  operationName              Operation to create
     * @return                            JAX-RPC C level call.
     * @exception  ServiceException       If service instantace can't be created.
     */
    public Call createCall(QName portName, String operationName) throws ServiceException {
        // The operation takes the port's namespace; portName must not be null here, unlike the
        // other overloads.
        return createCall(portName, new QName(portName.getNamespaceURI(), operationName));
    }

    /**
     *  Create call for default port.
     *
     * @return                              JAX-RPC C level call
     * @exception  ServiceException         If service instantace can't be created.
     */
    public Call createCall() throws ServiceException {
        return createCall((QName) null);
    }

    /**
     *  Get all calls for port with specified port name.
     *
     * @param  portName                  WSDL port to create proxy for
     * @return                           Array of JAX-RPC level calls.
     * @exception  ServiceException      If service instance could not be created.
     */
    public Call[] getCalls(QName portName) throws ServiceException {
        if (!wsdlParsed)
            parseWSDL();
        // This map is keyed by the port's local name only and is filled by parseWSDL.
        List opNames = (List) portNameToOperations.get(portName.getLocalPart());
        if (opNames == null)
            throw new ServiceException("Exception while creating calls - no such port" + portName + " exist in " + wsdlURL);
        Iterator it = opNames.iterator();
        List calls = new ArrayList();
        while (it.hasNext()) {
            String opName = (String) it.next();
            // Each call is created through the string overload, which gives the operation the
            // port's namespace.
            calls.add(createCall(portName, opName));
        }
        return (Call[]) calls.toArray(new Call[0]);
    }

    /**
     *  Get service name.
     *
     * @return    Qualified name of service
     */
    public QName getServiceName() {
        return serviceName;
    }

    /**
     *  Get wsdl location.
     *
     * @return                           URL that describes wsdl.
     */
    public URL getWSDLDocumentLocation() {
        try {
            // Parsed again on every call; a null or malformed location becomes an unchecked
            // exception.
            return new URL(wsdlURL);
        } catch (MalformedURLException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     *  Get type mapping registry.
     *
     * @return                        Type mapping registry of this service.
     */
    public TypeMappingRegistry getTypeMappingRegistry() {
        throw new UnsupportedOperationException("Not supported by " + Version.getVersion());
    }

    /**
     *  Get handler registry for configuration purposes.
     *
     * @return    HandlerRegistry level instance
     */
    public HandlerRegistry getHandlerRegistry() {
        // Parsed first so port lookups made through the registry see the client map.
        if (!wsdlParsed) {
            try {
                parseWSDL();
            } catch (ServiceException e) {
                throw new RuntimeWrappedException("Unable to parse service wsdl", e);
            }
        }
        // Created lazily once and reused, so handler chains set through it stay attached to this
        // service's clients.
        if (handlerRegistry == null)
            handlerRegistry = new HandlerRegistryImpl(this);
        return handlerRegistry;
    }

    /**
     *  Parse wsdl specified in constructor. After wsdl parse map is created from
     *  port name to ServiceClient instances. ServiceClient: wsdl location set;
     *  serviceName set; portName set. All other descriptions must be loaded.
     *
     * @exception  ServiceException   If wsdl document can't be parsed.
     */
    private void parseWSDL() throws ServiceException {
        try {
            // A specific WSDL factory implementation is requested by class name rather than the
            // default one.
            WSDLReader reader = WSDLFactory.newInstance("com.idoox.wsdl.factory.WSDLFactoryImpl").newWSDLReader();
            // disable verbose messages while parsing
            reader.setFeature("javax.wsdl.verbose", false);
            // Reads with no context URI, so the WSDL URL must be absolute.
            Definition def = reader.readWSDL(null, wsdlURL);
            defaultTNS = def.getTargetNamespace();
            QName wsdlServiceName = serviceName;
            // no needs to have ns same as service.
            if ("".equals(wsdlServiceName.getNamespaceURI())) {
                wsdlServiceName = new QName(defaultTNS, serviceName.getLocalPart());
            }
            javax.wsdl.Service service = def.getService(wsdlServiceName);
            if (service == null)
                throw new ServiceException("Exception during parsing wsdl on location " + wsdlURL + " - no such service present " + serviceName);
            Map portsMap = service.getPorts();
            Iterator ports = portsMap.keySet().iterator();
            int portCounter = 0;
            while (ports.hasNext()) {
                String portName = (String) ports.next();
                Port port = (Port) portsMap.get(portName);
                ServiceClient sc = ServiceClient.create();
                sc.setWSDLServiceName(wsdlServiceName);
                sc.setWSDLPortName(portName);
                sc.setWSDLLocation(wsdlURL);
                // Map keys use the namespace of the service found in the WSDL; getServiceClient
                // only fills in defaultTNS for empty namespaces, so a caller namespace differing
                // from the service's misses.
                QName portQName = new QName(service.getQName().getNamespaceURI(), portName);
                portNameToServiceClient.put(portQName, sc);
                //if exactly one port is supported - just use it
                if (portCounter++ == 0)
                    defaultPortName = new QName(wsdlServiceName.getNamespaceURI(), portName);
                else
                    defaultPortName = null;
                //add operation names as call creation paramters for this port.
                Iterator operations = port.getBinding().getBindingOperations().iterator();
                List opNames = new ArrayList();
                while (operations.hasNext()) {
                    BindingOperation opBinding = (BindingOperation) operations.next();
                    Operation op = opBinding.getOperation();
                    opNames.add(op.getName());
                }
                // Stored under the bare port name, also for a port with no operations.
                portNameToOperations.put(portName, opNames);
            }
            // Set only after every port is processed; on failure the next call parses again, into
            // maps that may already hold entries.
            wsdlParsed = true;
        } catch (WSDLException e) {
            throw new ServiceException("Exception while parsing wsdl on location " + wsdlURL + " ." + e.getMessage());
        }
    }

    /**
     *  Get service client for specified port.
     *
     * @param  portName          port under which service client is stored
     * @return                   ServiceClient instance, may be null.
     */
    public ServiceClient getServiceClient(QName portName) {
        QName corrPortName = portName;
        // Empty-namespace names are qualified with the WSDL target namespace so short names match
        // the parsed keys; before parsing defaultTNS is null.
        if ("".equals(portName.getNamespaceURI())) {
            corrPortName = new QName(defaultTNS, portName.getLocalPart());
        }
        return (ServiceClient) portNameToServiceClient.get(corrPortName);
    }

}
