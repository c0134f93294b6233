package com.aldetec.xbotts.Mapping.compiler;

import com.aldetec.xbotts.Utility.XMLTools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Compiles the links of a map into the map's own stylesheet (Map/Translation/TranslationTemplate/
 * xsl:stylesheet) by walking the target tree; location steps are made relative to the source tree.
 */
public class MapCompilerImpl implements MapCompiler {

	public void link(Link l, Linkable source, Linkable target) {
		source.addHardLinkTarget(target);
		target.addHardLinkSource(source);
	}

	/**
	 * @param data   the map document
	 * @param start  the "/" root of the source tree
	 * @param end    the "/" root of the target tree
	 * @return a document holding a copy of the compiled stylesheet
	 */
	public Document compile(Document data, Linkable start, Linkable end) throws Exception {
		Element stylesheet = (Element)data.getElementsByTagName("xsl:stylesheet").item(0);
		// a new compile replaces what the last one wrote
		while (stylesheet.hasChildNodes()) {
			stylesheet.removeChild(stylesheet.getFirstChild());
		}
		// function calls are prefixed with the function's class name, bound to it as a Xalan
		// Java extension
		NodeList functions = data.getElementsByTagName("Function");
		for (int i = 0; i < functions.getLength(); i++) {
			String className = ((Element)functions.item(i)).getAttribute("extensionClass");
			stylesheet.setAttribute("xmlns:" + className, "xalan://" + className);
		}

		CompilerContext context = new CompilerContext();
		context.stylesheet = stylesheet;
		context.getContextStack().push(start);
		context.handle(stylesheet, end);

		Document xsl = XMLTools.getEmptyDocument();
		xsl.appendChild(xsl.importNode(stylesheet, true));
		return xsl;
	}
}
