/*
 * Factory that always returns a new, empty XMLExtensionAttributes and ignores the config string;
 * ExtensionAttributesFactory.newInstance hands out this class.
 */
package com.aldetec.bie.bpm.bpml.lang.extension;

public class XMLExtensionAttributesFactory extends ExtensionAttributesFactory {
    protected XMLExtensionAttributesFactory() {
    }

    public ExtensionAttributes newExtensionAttributes(String config) {
	return new XMLExtensionAttributes();
    }
}
