package com.aldetec.xbotts.Mapping.compiler;

import java.util.ArrayList;

/**
 * Searches the siblings of the context node, each with the records below it. The sibling it is
 * found under becomes the axis node; isFollowingSibling tells whether that sibling comes after the
 * context node.
 */
public class SiblingDFS extends LinkableTreeSearch
{
	public boolean isFollowingSibling;

	public boolean nodeFound(Linkable searchTree, Linkable toFind)
	{
		depth = 0;
		isFollowingSibling = false;
		ArrayList siblings = ((Record) searchTree.getOwner()).getChildRecords();
		for (int i = 0; i < siblings.size(); i++)
		{
			axisNode = (Linkable) siblings.get(i);
			if (axisNode.equals(searchTree)) isFollowingSibling = true;
			else if (elementFound(axisNode, toFind)) return true;
		}
		return false;
	}
}
