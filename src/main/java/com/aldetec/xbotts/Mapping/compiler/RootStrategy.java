package com.aldetec.xbotts.Mapping.compiler;

import org.w3c.dom.Element;

/**
 * The "/" root of the target: the stylesheet's first template, matching the document, holds the
 * target's document element. The last template, for text(), keeps the text of source nodes that
 * xsl:apply-templates reaches but no template matches out of the result.
 */
public class RootStrategy extends DefaultCompilerStrategy
{
	public void handle(CompilerContext context, Element xsl, Linkable node) throws Exception
	{
		super.handle(context, xsl, node);
		Element template = map.createElement("xsl:template");
		template.setAttribute("match", "/");
		xsl.appendChild(template);
		processChildren(context, template, node);

		Element text = map.createElement("xsl:template");
		text.setAttribute("match", "text()");
		xsl.appendChild(text);
	}
}
