/*
 * Stand-in for org.jbrix.gui.swinglink.JTreeConnectionSource, from a Swing drag-to-connect library
 * that no registry serves; written from its one caller, bie.guimapper.GUIController.
 */
package org.jbrix.gui.swinglink;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JTree;

/**
 * A tree as connection source: drags start on one of its rows.
 */
public class JTreeConnectionSource implements ConnectionSource
{
	private JTree tree;

	public JTreeConnectionSource(JTree tree)
	{
		this.tree = tree;
	}

	public Component getSourceComponent()
	{
		return tree;
	}

	/**
	 * Approves every target; subclasses narrow it.
	 */
	public boolean connectToTargetApproved(ConnectionTarget target, Point p)
	{
		return true;
	}
}
