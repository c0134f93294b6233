package com.aldetec.xbotts.Mapping.compiler;

import org.w3c.dom.Element;

/**
 * The target's document element. Its link to the source's document element is implied: the
 * stylesheet's second template matches that element, which is the context node while the target's
 * children are compiled into it.
 */
public class TemplateStrategy extends DefaultCompilerStrategy
{
	public void handle(CompilerContext context, Element xsl, Linkable target) throws Exception
	{
		super.handle(context, xsl, target);
		// the context node is the source's "/" root; its one child is the document element
		Linkable source = context.getContextNode().getChild(0);

		Element apply = map.createElement("xsl:apply-templates");
		apply.setAttribute("select", source.getName());
		xsl.appendChild(apply);

		Element template = map.createElement("xsl:template");
		template.setAttribute("match", source.getName());
		Element targetElement = createTargetElement(target);
		template.appendChild(targetElement);
		root.appendChild(template);
		context.template = template;

		context.getContextStack().push(source);
		context.pushTemplateCall(targetElement);
		processChildren(context, targetElement, target);
		context.popTemplateCall();
		context.getContextStack().pop();
	}
}
