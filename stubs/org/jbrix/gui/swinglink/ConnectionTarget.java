/*
 * Stand-in for org.jbrix.gui.swinglink.ConnectionTarget, from a Swing drag-to-connect library that
 * no registry serves; written from its one caller, bie.guimapper.GUIController.
 */
package org.jbrix.gui.swinglink;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A component that connections are dropped on. Points are in the target component's coordinates.
 */
public interface ConnectionTarget
{
	public Component getTargetComponent();

	public Object getUserObject();

	public boolean connectFromSourceApproved(ConnectionSource source);

	/**
	 * Called once a drag from the source ends on this target.
	 */
	public void connect(ConnectionSource source, Point srcHitPoint, Point tgtHitPoint);

	/**
	 * The area outlined while a drag is over p, or null for none.
	 */
	public Rectangle getRectangleToHighlight(ConnectionTracker tracker, Point p);
}
