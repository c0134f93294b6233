package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.maptool.commands.LinkCommandDelegator;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * The link gesture in progress: what is dragged (a source node or a function) and what it is over
 * (a function's parameter, set while the mouse is over it, or a row of the target tree). A drag
 * that ends over a target is linked by the LinkCommandDelegator.
 */
public class DragNDrop {

	static DragNDrop instance;
	Object dragSource;
	Object dropTarget;

	public static DragNDrop getInstance() {
		if (instance == null) instance = new DragNDrop();
		return instance;
	}

	public void setDragSource(Object source) {
		dragSource = source;
	}

	public void setDropTarget(Object target) {
		dropTarget = target;
	}

	/**
	 * Ends a drag released at the event's point: over a row of the target tree, that row's node is
	 * the target.
	 */
	public void dragEnded(MouseEvent e) {
		JTree tree = MapToolController.getInstance().getTargetTree();
		if (tree != null) {
			Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), tree);
			int row = tree.getClosestRowForLocation(p.x, p.y);
			Rectangle bounds = tree.getRowBounds(row);
			if (tree.contains(p) && bounds != null && p.y >= bounds.y && p.y < bounds.y + bounds.height) {
				dropTarget = tree.getPathForRow(row).getLastPathComponent();
			}
		}
		dragEnded();
	}

	public void dragEnded() {
		Object source = dragSource;
		Object target = dropTarget;
		dragSource = null;
		dropTarget = null;
		if (source != null && target != null) {
			new LinkCommandDelegator().link(source, target);
		}
	}
}
