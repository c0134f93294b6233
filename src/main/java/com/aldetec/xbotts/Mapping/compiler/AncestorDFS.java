/*
 * Searches the branches beside a node's ancestry for a target. Starting at the owner's owner and
 * climbing, it checks each ancestor's child records directly and through the inherited
 * elementFound search.
 */
package com.aldetec.xbotts.Mapping.compiler;

import java.util.ArrayList;

public class AncestorDFS extends LinkableTreeSearch
{
	
	public boolean nodeFound(Linkable searchTree, Linkable toFind)
	{
		depth = 0;
		Linkable owner = searchTree.getOwner();
		while((owner = owner.getOwner()) != null )
		{
			ArrayList children = ((Record) owner).getChildRecords();
			for (int i = 0; i < children.size(); i ++)
			{

				axisNode = (Linkable) children.get(i);
				if (axisNode.equals(toFind)) return true;
				if (elementFound(axisNode, toFind)) return true;
			}
		}
		return false;
	}

}
