/*
 * Abstract factory for ExtensionAttributes whose newInstance always builds an
 * XMLExtensionAttributesFactory, so callers going through it get XMLExtensionAttributes whatever
 * config they pass.
 */
package com.aldetec.bie.bpm.bpml.lang.extension;

public abstract class ExtensionAttributesFactory {
    protected ExtensionAttributesFactory() {
	
    }
    
    public static ExtensionAttributesFactory newInstance() {
	return new XMLExtensionAttributesFactory();
    }
    
    /**
     * What config means is left to each subclass; the XML factory ignores it.
     */
    public abstract ExtensionAttributes newExtensionAttributes(String config);
}
