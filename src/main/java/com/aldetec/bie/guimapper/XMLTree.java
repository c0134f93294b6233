package com.aldetec.bie.guimapper;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Shows an XML node and its child elements, by name, as a tree in a scroll pane added to the
 * holder. A null node gives an empty tree.
 */
public class XMLTree extends JTree
{
	public XMLTree(JPanel holder, Node root)
	{
		super(new DefaultTreeModel(root == null ? null : buildNode(root)));
		holder.add(new JScrollPane(this));
	}

	private static DefaultMutableTreeNode buildNode(Node node)
	{
		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node.getNodeName());
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
				treeNode.add(buildNode(children.item(i)));
		}
		return treeNode;
	}
}
