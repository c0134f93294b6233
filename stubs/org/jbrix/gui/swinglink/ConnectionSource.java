/*
 * Stand-in for org.jbrix.gui.swinglink.ConnectionSource, from a Swing drag-to-connect library that
 * no registry serves; written from its one caller, bie.guimapper.GUIController.
 */
package org.jbrix.gui.swinglink;

import java.awt.Component;
import java.awt.Point;

/**
 * A component that connections are dragged from.
 */
public interface ConnectionSource
{
	public Component getSourceComponent();

	/**
	 * Whether a drag from this source may end on the target at p (in the target component's
	 * coordinates).
	 */
	public boolean connectToTargetApproved(ConnectionTarget target, Point p);
}
