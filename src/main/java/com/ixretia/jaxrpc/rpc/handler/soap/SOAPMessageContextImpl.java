/*
 * Bundles one SOAP message with a map of named properties and an array of role strings; the
 * property methods delegate straight to that map, and the message can be replaced in place.
 */
package com.ixretia.jaxrpc.rpc.handler.soap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.soap.SOAPMessage;

import org.ixretia.wasp.handler.HandlerRepository;
import org.ixretia.wasp.rpc.handler.soap.WaspSOAPMessageContext;

public class SOAPMessageContextImpl implements WaspSOAPMessageContext {

    private SOAPMessage message;
    private Map properties;
    private String[] roles;
    private HandlerRepository.DirectionPositionEntry position;

    public SOAPMessageContextImpl() {
        this(null, null, null);
    }

    public SOAPMessageContextImpl(SOAPMessage message) {
        this(message, null, null);
    }

    /**
     * Null roles become an empty array and null properties a new HashMap, so getRoles and the
     * property methods never meet null; a supplied array or map is stored as given, so the caller
     * shares it with this context.
     */
    public SOAPMessageContextImpl(SOAPMessage message, String[] roles, Map properties) {
        this.message = message;
        this.roles = (roles == null) ? new String[0] : roles;
        this.properties = (properties == null) ? new HashMap(11, 0.75f) : properties;
    }

    public SOAPMessage getMessage() {
        return message;
    }

    public void setMessage(SOAPMessage message) {
        this.message = message;
    }

    public void setPosition(HandlerRepository.DirectionPositionEntry position) {
        this.position = position;
    }

    public String[] getRoles() {
        return roles;
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void removeProperty(String key) {
        properties.remove(key);
    }

    public boolean containsProperty(String key) {
        return properties.containsKey(key);
    }

    /**
     * The iterator walks the map's live key set view, so adding or removing properties during
     * iteration affects it.
     */
    public Iterator getPropertyNames() {
        return properties.keySet().iterator();
    }
}
