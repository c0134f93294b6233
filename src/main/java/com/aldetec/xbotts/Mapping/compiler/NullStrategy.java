package com.aldetec.xbotts.Mapping.compiler;

import org.w3c.dom.Element;

/**
 * For nodes without a structure: they give no output.
 */
public class NullStrategy implements CompilerStrategy
{
	public void handle(CompilerContext c, Element xsl, Linkable node) throws Exception
	{
	}
}
