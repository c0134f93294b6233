/*
 * Stand-in for org.jbrix.gui.swinglink.ConnectionTracker, from a Swing drag-to-connect library that
 * no registry serves; written from its one caller, bie.guimapper.GUIController.
 */
package org.jbrix.gui.swinglink;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Lets the mouse drag a line from a source component to a target component. While dragging, the
 * line follows the mouse and the target's highlight rectangle is outlined; a drop on an approved
 * target calls its connect and keeps the line. Lines are painted on a see-through layer in the
 * window's drag layer, so they lie over everything and take no mouse events.
 */
public class ConnectionTracker
{
	private List targets = new ArrayList();
	// each connection is { source, source point, target, target point }
	private List connections = new ArrayList();
	private Overlay overlay;

	private ConnectionSource dragSource;
	private Point dragStart;
	private Point dragNow;
	private ConnectionTarget overTarget;
	private Rectangle highlight;

	public ConnectionTracker()
	{
	}

	public void addConnectionSource(final ConnectionSource source)
	{
		MouseInputAdapter mouse = new MouseInputAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				Component c = source.getSourceComponent();
				if (c instanceof JTree && ((JTree) c).getRowForLocation(e.getX(), e.getY()) < 0)
					return;
				dragSource = source;
				dragStart = e.getPoint();
				dragNow = dragStart;
			}

			public void mouseDragged(MouseEvent e)
			{
				if (dragSource == null)
					return;
				dragNow = e.getPoint();
				Object[] hit = targetAt(dragNow);
				overTarget = hit == null ? null : (ConnectionTarget) hit[0];
				highlight = hit == null ? null
						: overTarget.getRectangleToHighlight(ConnectionTracker.this, (Point) hit[1]);
				repaint(source.getSourceComponent());
			}

			public void mouseReleased(MouseEvent e)
			{
				if (dragSource == null)
					return;
				Object[] hit = targetAt(e.getPoint());
				ConnectionSource src = dragSource;
				Point start = dragStart;
				dragSource = null;
				overTarget = null;
				highlight = null;
				if (hit != null)
				{
					connections.add(new Object[] { src, start, hit[0], hit[1] });
					((ConnectionTarget) hit[0]).connect(src, start, (Point) hit[1]);
				}
				repaint(source.getSourceComponent());
			}
		};
		source.getSourceComponent().addMouseListener(mouse);
		source.getSourceComponent().addMouseMotionListener(mouse);
	}

	public void addConnectionTarget(ConnectionTarget target)
	{
		targets.add(target);
	}

	/**
	 * The first approved target whose visible area holds p (in the drag source's coordinates),
	 * with p in that target's coordinates; null for none.
	 */
	private Object[] targetAt(Point p)
	{
		Component from = dragSource.getSourceComponent();
		for (int i = 0; i < targets.size(); i++)
		{
			ConnectionTarget target = (ConnectionTarget) targets.get(i);
			Component to = target.getTargetComponent();
			if (!to.isShowing())
				continue;
			Point tp = SwingUtilities.convertPoint(from, p, to);
			Rectangle visible = to instanceof JComponent ? ((JComponent) to).getVisibleRect()
					: new Rectangle(to.getSize());
			if (visible.contains(tp) && dragSource.connectToTargetApproved(target, tp)
					&& target.connectFromSourceApproved(dragSource))
				return new Object[] { target, tp };
		}
		return null;
	}

	private void repaint(Component source)
	{
		JLayeredPane layers = SwingUtilities.getRootPane(source).getLayeredPane();
		if (overlay == null)
		{
			overlay = new Overlay();
			layers.add(overlay, JLayeredPane.DRAG_LAYER);
		}
		overlay.setBounds(0, 0, layers.getWidth(), layers.getHeight());
		overlay.repaint();
	}

	private class Overlay extends JComponent
	{
		protected void paintComponent(Graphics g)
		{
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setStroke(new BasicStroke(2));
			g2.setColor(Color.BLUE);
			for (int i = 0; i < connections.size(); i++)
			{
				Object[] c = (Object[]) connections.get(i);
				line(g2, ((ConnectionSource) c[0]).getSourceComponent(), (Point) c[1],
						((ConnectionTarget) c[2]).getTargetComponent(), (Point) c[3]);
			}
			if (dragSource != null)
			{
				Component from = dragSource.getSourceComponent();
				g2.setColor(Color.RED);
				line(g2, from, dragStart, from, dragNow);
				if (highlight != null)
				{
					Rectangle r = SwingUtilities.convertRectangle(overTarget.getTargetComponent(),
							highlight, this);
					g2.drawRect(r.x, r.y, r.width, r.height);
				}
			}
		}

		private void line(Graphics2D g2, Component from, Point a, Component to, Point b)
		{
			Point p = SwingUtilities.convertPoint(from, a, this);
			Point q = SwingUtilities.convertPoint(to, b, this);
			g2.drawLine(p.x, p.y, q.x, q.y);
			g2.fillOval(p.x - 3, p.y - 3, 6, 6);
			g2.fillOval(q.x - 3, q.y - 3, 6, 6);
		}
	}
}
