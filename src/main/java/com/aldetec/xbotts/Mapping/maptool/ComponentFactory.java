package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * Makes the Map Builder's link panels, schema trees and extension boxes; on Mac OS the
 * OSXComponentFactory makes their OSX forms.
 */
public class ComponentFactory {

	JTree sourceTree;
	JTree targetTree;

	protected ComponentFactory() {
	}

	public static ComponentFactory newInstance() {
		if (System.getProperty("os.name").indexOf("Mac OS") != -1) {
			return new OSXComponentFactory();
		}
		return new ComponentFactory();
	}

	public LinkPanel newLinkPanel() throws Exception {
		return new LinkPanel();
	}

	/**
	 * Once a map's source and target trees are both made, one listener for the link gesture is
	 * attached to both.
	 */
	public JTree getJTreeComponent(TreeModel model, boolean isSource) {
		JTree tree = new SchemaJTree(model, isSource);
		if (isSource) {
			sourceTree = tree;
		} else {
			targetTree = tree;
		}
		if (sourceTree != null && targetTree != null) {
			SharedTreeMouseInputListener l = SharedTreeMouseInputListener.newInstance(sourceTree, targetTree);
			sourceTree.addMouseListener(l);
			sourceTree.addMouseMotionListener(l);
			targetTree.addMouseListener(l);
			targetTree.addMouseMotionListener(l);
			sourceTree = null;
			targetTree = null;
		}
		return tree;
	}

	public JPanel getExtensionComponent(ExtensionFunction function) {
		return new ExtensionComponent(function);
	}
}
