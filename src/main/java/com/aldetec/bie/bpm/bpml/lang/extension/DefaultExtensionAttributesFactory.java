/*
 * Builds extension attributes by passing the config string to
 * SerializedExtensionAttributes.getInstance and returning its result;
 * ExtensionAttributesFactory.newInstance never returns this factory.
 */
package com.aldetec.bie.bpm.bpml.lang.extension;

import com.aldetec.bie.bpm.bpml.binding.mapping.SerializedExtensionAttributes;

public class DefaultExtensionAttributesFactory extends ExtensionAttributesFactory {
    /**
     * Protected, so instances come only from this package or from subclasses.
     */
    protected DefaultExtensionAttributesFactory() {
    }

    public ExtensionAttributes newExtensionAttributes(String config) {
	return SerializedExtensionAttributes.getInstance(config);
    }
}
