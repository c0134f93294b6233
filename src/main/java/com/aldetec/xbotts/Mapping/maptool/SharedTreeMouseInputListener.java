package com.aldetec.xbotts.Mapping.maptool;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.TreePath;

/**
 * Listens to both schema trees: a node pressed in the source tree and dragged is the source of a
 * link, dropped on a row of the target tree or on a function's parameter.
 */
public class SharedTreeMouseInputListener extends MouseInputAdapter {

	JTree source;
	Object pressed;

	SharedTreeMouseInputListener(JTree source) {
		this.source = source;
	}

	public static SharedTreeMouseInputListener newInstance(JTree source, JTree target) {
		return new SharedTreeMouseInputListener(source);
	}

	public void mousePressed(MouseEvent e) {
		TreePath path = e.getComponent() == source ? source.getPathForLocation(e.getX(), e.getY()) : null;
		pressed = path == null ? null : path.getLastPathComponent();
	}

	public void mouseDragged(MouseEvent e) {
		DragNDrop.getInstance().setDragSource(pressed);
	}

	public void mouseReleased(MouseEvent e) {
		if (pressed != null) {
			DragNDrop.getInstance().dragEnded(e);
		}
		pressed = null;
	}
}
