/*
 * SchemaJTree with no added behaviour; construction passes straight to SchemaJTree.
 */
package com.aldetec.xbotts.Mapping.maptool;

import javax.swing.tree.TreeModel;

public class OSXSchemaJTree extends SchemaJTree {

	public OSXSchemaJTree(TreeModel model, boolean isSource) {
		super(model, isSource);
	}
}
