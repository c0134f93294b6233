package com.aldetec.bie.bpm.bpml.lang;

import org.xmldb.api.modules.XMLResource;

/**
 * The run-time value of a property, kept as an XML:DB resource.
 */
public class Value {
    private XMLResource resource;

    public XMLResource getXMLResource() {
        return resource;
    }

    public void setXMLResource(XMLResource resource) {
        this.resource = resource;
    }
}
