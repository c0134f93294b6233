/*
 * Pulls the definitions of an imported schema into the context. The file is resolved against the
 * current schema's directory, and its definitions are registered under the prefix the importing
 * document binds to the import's namespace. Imports without a schemaLocation are ignored.
 */
package com.aldetec.xbotts.Mapping.schema;

import com.aldetec.xbotts.Mapping.compiler.Linkable;

import java.io.File;

import org.w3c.dom.Element;

public class ImportHandler implements NodeStrategy {
	SchemaContext context;
	
	public void handleNode(Linkable linkable, Element element) throws Exception {
		String locationPath = context.getLocationPath();
		String schemaLoc = element.getAttribute("schemaLocation");
		String namespace = element.getAttribute("namespace");
		if (schemaLoc != null && schemaLoc.length() > 0) {
			System.out.println("Import handler: location ["+schemaLoc+"] namespace ["+namespace+"]");
			// resolve the imported schema relative to the current schema's directory
			String basePath = locationPath.substring(0, locationPath.lastIndexOf(File.separatorChar));
			File resourceFile = new File(basePath+File.separatorChar+schemaLoc);
			String prefix = context.getNamespacePrefix(element.getOwnerDocument(), namespace);
			System.out.println("Import handler, adding references for ns prefix:"+prefix);
			context.addAllReferences(prefix, resourceFile);
		}
	}
	
	public void handleNode(SchemaNode node, Element element) throws Exception {
		
	}
	
	public void setContext(SchemaContext ctx) {
		this.context = ctx;
	}
}
