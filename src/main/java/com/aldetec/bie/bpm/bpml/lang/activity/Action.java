package com.aldetec.bie.bpm.bpml.lang.activity;

import com.aldetec.bie.bpm.bpml.lang.ActivityList;
import com.aldetec.bie.bpm.bpml.lang.extension.ExtensionAttributes;
import com.aldetec.bie.bpm.bpml.lang.extension.ExtensionAttributesFactory;
import com.aldetec.bie.bpm.bpml.lang.extension.XMLExtensionAttributes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An action: an event action receives the routed message, any other calls the client service
 * named by its activityName attribute. It runs its children in its parent's context.
 */
public class Action extends ActivityList {
    private List inputs = new ArrayList();
    private List outputs = new ArrayList();
    private String extensionAttributes;
    private ExtensionAttributes attributes = ExtensionAttributesFactory.newInstance().newExtensionAttributes(null);

    /**
     * MessageInput objects.
     */
    public List getInputs() {
        return inputs;
    }

    /**
     * MessageOutput objects.
     */
    public List getOutputs() {
        return outputs;
    }

    public String getExtensionAttributes() {
        return extensionAttributes;
    }

    /**
     * Records where the attributes belong (namespace/action id). The attributes already set are
     * kept: the editor calls this again on every update.
     */
    public void setExtensionAttributes(String location) {
        this.extensionAttributes = location;
    }

    public String getAttribute(String name) {
        return attributes.getAttribute(name);
    }

    public void setAttribute(String name, String value) {
        attributes.setAttribute(name, value);
    }

    public Map getAttributeMap() {
        return attributes.getAttributeMap();
    }

    /**
     * The attribute set as the binding reads and writes it.
     */
    public XMLExtensionAttributes getAttributeSet() {
        return (XMLExtensionAttributes) attributes;
    }

    public void setAttributeSet(XMLExtensionAttributes attributes) {
        this.attributes = attributes;
    }
}
