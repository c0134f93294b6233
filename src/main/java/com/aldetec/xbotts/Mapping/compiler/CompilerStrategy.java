/*
 * One compile step: emits XSL for a node under the given element.
 */
package com.aldetec.xbotts.Mapping.compiler;

import org.w3c.dom.Element;

public interface CompilerStrategy
{
	void handle(CompilerContext c, Element xsl, Linkable node) throws Exception;
}
