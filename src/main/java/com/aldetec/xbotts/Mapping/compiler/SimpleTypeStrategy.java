package com.aldetec.xbotts.Mapping.compiler;

import org.w3c.dom.Element;

/**
 * A field or attribute of the target. Fed by source fields or functions it gets the value mapping
 * of the complex type strategy; unlinked it gives no output.
 */
public class SimpleTypeStrategy extends ComplexTypeStrategy_1_1
{
	public void handle(CompilerContext context, Element xsl, Linkable target) throws Exception
	{
		if (target.getHardLinkSources().length > 0 || target.getFunctionCallSources().size() > 0)
		{
			super.handle(context, xsl, target);
		}
	}
}
