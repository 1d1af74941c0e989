/*
 * Exposes a ServiceImpl's per-port handler chains through the JAX-RPC HandlerRegistry interface by
 * finding the port's service client and reading or replacing the chain held by its handlers
 * object. A port the service does not know gives null from getHandlerChain, and setHandlerChain
 * ignores it.
 */
package com.ixretia.jaxrpc.rpc.handler;

import com.ixretia.jaxrpc.rpc.ServiceImpl;
import com.ixretia.wasp.webservice.HandlersImpl;
import com.ixretia.wasp.webservice.ServiceClientImpl;

import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.HandlerRegistry;

public class HandlerRegistryImpl
  implements HandlerRegistry
{
  private ServiceImpl service;

  public HandlerRegistryImpl(ServiceImpl service) {
      this.service = service;
  }
  public List getHandlerChain(QName portName) {
      ServiceClientImpl sc =
              (ServiceClientImpl) service.getServiceClient(portName);
      if (sc == null)
          return null;
      return ((HandlersImpl) sc.getHandlers()).getHandlerChain();
  }

  public void setHandlerChain(QName portName, List chain) {
      // useful for client setting internal client handler chain
      ServiceClientImpl sc =
              (ServiceClientImpl) service.getServiceClient(portName);
      if (sc != null)
          ((HandlersImpl) sc.getHandlers()).setHandlerChain(chain);
  }

}
