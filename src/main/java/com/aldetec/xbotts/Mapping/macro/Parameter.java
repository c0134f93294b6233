package com.aldetec.xbotts.Mapping.macro;

import com.aldetec.xbotts.Mapping.compiler.Linkable;

/**
 * An input of an extension function, fed either by a source field or by another function.
 */
public interface Parameter {

	public String getName();
	public ExtensionFunction getExtensionFunction();
	public Linkable getLinkSource();
	public void setLinkSource(Linkable source);
	public ExtensionFunction getExtensionSource();
	public void setExtensionSource(ExtensionFunction source);
}
