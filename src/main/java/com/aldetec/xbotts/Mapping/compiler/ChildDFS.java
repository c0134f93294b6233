/*
 * Searches a record's child records for a target, returning true at the first child equal to it or
 * whose subtree elementFound reports as containing it.
 */
package com.aldetec.xbotts.Mapping.compiler;

import java.util.ArrayList;

public class ChildDFS extends LinkableTreeSearch
{
	
	public boolean nodeFound(Linkable searchTree, Linkable toFind)
	{
		depth = 0;
		ArrayList children = ((Record) searchTree).getChildRecords();
		for (int i = 0; i < children.size(); i ++)
		{
			axisNode = (Linkable) children.get(i);
			if (axisNode.equals(toFind)) return true;
			if (elementFound(axisNode, toFind)) return true;
		}
		return false;
	}

}
