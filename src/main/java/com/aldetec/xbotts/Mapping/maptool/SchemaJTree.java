package com.aldetec.xbotts.Mapping.maptool;

import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeModel;

/**
 * A schema tree of the Map Builder. The "/" root is hidden: row 0 is the schema's root element.
 * Expanding or collapsing repaints the link overlay beside it.
 */
public class SchemaJTree extends JTree {

	ExpansionStateCache expansionStateCache;

	public SchemaJTree(TreeModel model, boolean isSource) {
		super(model);
		setRootVisible(false);
		setShowsRootHandles(true);
		addTreeExpansionListener(new TreeExpansionListener() {
			public void treeExpanded(TreeExpansionEvent e) {
				repaintOverlay();
			}

			public void treeCollapsed(TreeExpansionEvent e) {
				repaintOverlay();
			}
		});
	}

	void repaintOverlay() {
		if (getParent() != null) getParent().repaint();
	}

	/**
	 * Expands the rows the cache lists, then keeps it told of expansions.
	 */
	public void setExpansionStateCache(ExpansionStateCache cache) {
		expansionStateCache = cache;
		List paths = cache.getExpandedPaths();
		for (int i = 0; i < getRowCount(); i++) {
			if (paths.contains(getPathForRow(i).toString())) expandRow(i);
		}
		addTreeExpansionListener(cache);
	}

	public ExpansionStateCache getExpansionStateCache() {
		return expansionStateCache;
	}
}
