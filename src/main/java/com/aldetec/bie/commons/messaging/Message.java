package com.aldetec.bie.commons.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * A message passed through the messaging facade: the payload bytes, the queue or route name,
 * String properties, and the responder that answers it.
 */
public class Message {

    private byte[] bytes;
    private String name;
    private Map properties = new HashMap();
    private Responder responder;

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map getProperties() {
        return properties;
    }

    public Responder getResponder() {
        return responder;
    }

    public void setResponder(Responder responder) {
        this.responder = responder;
    }
}
