package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.compiler.Linkable;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * The tree model of a schema tree: the Linkables are the tree's nodes, under the "/" root.
 */
public class SchemaTreeModel extends DefaultTreeModel {

	public SchemaTreeModel(Linkable root) {
		super((TreeNode)root);
	}
}
