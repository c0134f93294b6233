/*
 * Pulls the definitions of an included schema, resolved against the current schema's directory,
 * into the context.
 */
package com.aldetec.xbotts.Mapping.schema;

import com.aldetec.xbotts.Mapping.compiler.Linkable;

import java.io.File;

import org.w3c.dom.Element;

public class IncludeHandler implements NodeStrategy {
	SchemaContext context;
	
	public void handleNode(Linkable linkable, Element element) throws Exception {
		String locationPath = context.getLocationPath();
		String schemaLoc = element.getAttribute("schemaLocation");
		if (schemaLoc != null) {
			// resolve the included schema relative to the current schema's directory
			String basePath = locationPath.substring(0, locationPath.lastIndexOf(File.separatorChar));
			File resourceFile = new File(basePath+File.separatorChar+schemaLoc);
			// Included definitions are registered under the fixed key default, rather than under a
			// prefix looked up from a namespace as imports are.
			context.addAllReferences("default", resourceFile);
		}
	}
	
	public void handleNode(SchemaNode node, Element element) throws Exception {
		
	}
	
	public void setContext(SchemaContext ctx) {
		this.context = ctx;
	}
}
