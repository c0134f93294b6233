/*
 * Builds boxes for the open map's functions when it is made, then follows the model as a
 * MapModelListener, adding or removing boxes and repainting. The panel stores no links: each paint
 * reads the model's links, turns each into a LinkLine between a tree row and a box part, and draws
 * it. A right click uses the same geometry to find the link to unlink through
 * LinkCommandDelegator.
 */
package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.compiler.LinkedPair;
import com.aldetec.xbotts.Mapping.macro.Argument;
import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.macro.Function;
import com.aldetec.xbotts.Mapping.macro.Parameter;
import com.aldetec.xbotts.Mapping.maptool.commands.LinkCommandDelegator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The overlay between the source and the target tree: it holds the boxes of the map's extension
 * functions and draws the map's links, from source rows and function results to target rows and
 * function parameters. A right click on a link offers to unlink it.
 */
public class LinkPanel extends JPanel implements MapModelListener {

	MapToolDataModel model;
	Color linkColor = Color.blue;
	Color contextColor = Color.orange;

	/**
	 * Shows the functions the open map already has.
	 */
	public LinkPanel() throws Exception {
		// No layout manager is used, so each box stays at the location taken from its function's X
		// and Y.
		setLayout(null);
		// With no map open, the model is null, so no boxes are added and getLinks returns an empty
		// list.
		model = MapToolController.getInstance().dataModel;
		if (model != null) {
			Iterator functions = model.getExtensionFunctions().iterator();
			while (functions.hasNext()) {
				addFunction((ExtensionFunction)functions.next());
			}
		}
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// isPopupTrigger is true on press on some platforms and on release on others; also
				// checking the right button opens the menu on press everywhere.
				if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) showUnlinkMenu(e);
			}
		});
	}

	void addFunction(ExtensionFunction function) {
		Component box = function.getUI();
		// A function that already has a box keeps it in its current place; only a new function
		// gets a box from the factory, placed at its stored X and Y.
		if (box == null) {
			box = MapToolController.getInstance().getComponentFactory().getExtensionComponent(function);
			box.setLocation(function.getX(), function.getY());
			function.setUI(box);
		}
		add(box);
		revalidate();
		repaint();
	}

	public void extensionFunctionAdded(MapChangedEvent e) {
		addFunction((ExtensionFunction)e.getSource());
	}

	public void extensionFunctionRemoved(MapChangedEvent e) {
		remove(((ExtensionFunction)e.getSource()).getUI());
		repaint();
	}

	public void linkAdded(MapChangedEvent e) {
		repaint();
	}

	public void linkRemoved(MapChangedEvent e) {
		repaint();
	}

	public void contextMappingAdded(MapChangedEvent e) {
		repaint();
	}

	public void contextMappingRemoved(MapChangedEvent e) {
		repaint();
	}

	/**
	 * The model's links: hard links, context mappings and the links of its functions.
	 */
	ArrayList getLinks() {
		ArrayList links = new ArrayList();
		if (model == null) return links;
		for (Iterator i = model.getLinkedPairs(); i.hasNext();) {
			links.add(i.next());
		}
		// Context mappings are pairs held as map values; function links are held as lists, one per
		// map value, and flattened below.
		links.addAll(model.getContextMappings().values());
		for (Iterator i = model.getFunctionLinks().values().iterator(); i.hasNext();) {
			links.addAll((ArrayList)i.next());
		}
		return links;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Iterator links = getLinks().iterator();
		while (links.hasNext()) {
			LinkedPair pair = (LinkedPair)links.next();
			LinkLine line = getLinkLine(pair.getSource(), pair.getTarget());
			if (line != null) {
				// A pair that is one of the context mappings is drawn orange; any other link is
				// drawn blue.
				paintLink((Graphics2D)g, model.getContextMappings().containsValue(pair) ? contextColor : linkColor, line);
			}
		}
	}

	protected void paintLink(Graphics2D g, Color c, LinkLine l) {
		g.setColor(c);
		// The line runs between the two end squares: it starts at the source square's right edge
		// (x1+6) and ends where the target square begins (x2-7), each square being 6 pixels across
		// and centred on y.
		g.drawLine(l.x1 + 6, l.y1, l.x2 - 7, l.y2);
		if (l.srcVisible) g.fillRect(l.x1, l.y1 - 3, 6, 6);
		if (l.tgtVisible) g.fillRect(l.x2 - 7, l.y2 - 3, 6, 6);
	}

	/**
	 * The line of a link, or null when an end is not on the panel. An end in a collapsed part of a
	 * tree is drawn to the nearest row shown above it, an end in a collapsed box to the box.
	 */
	LinkLine getLinkLine(Object source, Object target) {
		MapToolController mtc = MapToolController.getInstance();
		LinkLine line = new LinkLine();
		Point from = null;
		Point to = null;
		if (source instanceof Linkable) {
			// Source rows anchor at x 0, the panel's left edge, and target rows at its width, the
			// right edge; function results leave a box's right side, and parameters enter its left
			// side.
			from = rowPoint(mtc.getSourceTree(), (Linkable)source, 0);
			line.srcVisible = rowShown(mtc.getSourceTree(), (Linkable)source);
		} else if (source instanceof ExtensionFunction) {
			ExtensionComponent box = (ExtensionComponent)((ExtensionFunction)source).getUI();
			from = boxPoint(box, box.getResultComponent(), true);
			line.srcVisible = box.isExpanded();
		}
		if (target instanceof Linkable) {
			to = rowPoint(mtc.getTargetTree(), (Linkable)target, getWidth());
			line.tgtVisible = rowShown(mtc.getTargetTree(), (Linkable)target);
		} else if (target instanceof Parameter) {
			ExtensionComponent box = (ExtensionComponent)((Parameter)target).getExtensionFunction().getUI();
			to = boxPoint(box, box.getParameterComponent((Parameter)target), false);
			line.tgtVisible = box.isExpanded();
		}
		// A link with an end of another type, or with an end that is not on the panel, is not
		// drawn.
		if (from == null || to == null) return null;
		line.x1 = from.x;
		line.y1 = from.y;
		line.x2 = to.x;
		line.y2 = to.y;
		return line;
	}

	boolean rowShown(JTree tree, Linkable node) {
		// getRowForPath gives -1 when a collapsed ancestor hides the row, so that end's square is
		// left off.
		return tree.getRowForPath(new TreePath(((DefaultMutableTreeNode)node).getPath())) != -1;
	}

	Point rowPoint(JTree tree, Linkable node, int x) {
		TreePath path = new TreePath(((DefaultMutableTreeNode)node).getPath());
		// Walks up to the nearest ancestor with a shown row; for example, a hidden field under a
		// collapsed record at tree y 48 with height 16 is drawn at y 56, converted into this
		// panel.
		while (tree.getRowForPath(path) == -1 && path.getParentPath() != null) {
			path = path.getParentPath();
		}
		Rectangle r = tree.getPathBounds(path);
		if (r == null) return null;
		r = SwingUtilities.convertRectangle(tree, r, this);
		return new Point(x, r.y + r.height / 2);
	}

	/**
	 * The middle of the part's right or left edge, or of the box's when the part is hidden.
	 */
	Point boxPoint(Component box, Component part, boolean right) {
		if (box == null || !SwingUtilities.isDescendingFrom(box, this)) return null;
		Component c = part != null && SwingUtilities.isDescendingFrom(part, this) ? part : box;
		// Bounds are in the parent's coordinates, so they are converted from the parent, not from
		// c.
		Rectangle r = SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), this);
		return new Point(right ? r.x + r.width : r.x, r.y + r.height / 2);
	}

	LinkedPair getLinkAt(int x, int y) {
		Iterator links = getLinks().iterator();
		while (links.hasNext()) {
			LinkedPair pair = (LinkedPair)links.next();
			LinkLine l = getLinkLine(pair.getSource(), pair.getTarget());
			// Tests the full segment between the anchors, not the shortened drawn one; where lines
			// cross, the first link within 4 pixels wins.
			if (l != null && Line2D.ptSegDist(l.x1, l.y1, l.x2, l.y2, x, y) < 4) return pair;
		}
		return null;
	}

	void showUnlinkMenu(MouseEvent e) {
		final LinkedPair pair = getLinkAt(e.getX(), e.getY());
		// A right click away from every line shows no menu.
		if (pair == null) return;
		JPopupMenu menu = new JPopupMenu();
		menu.add(new AbstractAction("Unlink") {
			public void actionPerformed(ActionEvent ae) {
				new LinkCommandDelegator().unlink(pair.getSource(), pair.getTarget());
			}
		});
		menu.show(this, e.getX(), e.getY());
	}

	public void addMacro(MacroComponent macro) {
		add(macro);
		revalidate();
		repaint();
	}

	public void addMacro(MacroComponent macro, Rectangle bounds) {
		// Bounds are set before the box is added, because the null layout never sizes it.
		macro.setBounds(bounds);
		addMacro(macro);
	}

	public void removeMacro(MacroComponent macro) {
		remove(macro);
		repaint();
	}

	public void addFunctionToTargetLink(MacroComponent macro, Function function, Linkable target) {
		macro.addFunctionLink(function, target);
		repaint();
	}

	public void addSourceToArgumentLink(Linkable source, MacroComponent macro, Argument argument) {
		macro.addArgLink(source, argument);
		repaint();
	}

	public void addLink(Linkable source, Linkable target) {
		// Lines are read from the model at paint time, so a repaint is all a link change needs
		// here.
		repaint();
	}

	public void removeLink(Linkable source, Linkable target) {
		repaint();
	}
}
