/*
 * Supplies macOS-style Swing parts for the mapping tool: link panels, schema trees and extension
 * components. getJTreeComponent remembers the latest source and target trees, and once both exist
 * it ties them together with one shared mouse listener, so pointer events on either tree reach a
 * single handler.
 */
package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

public class OSXComponentFactory
    extends ComponentFactory {
    
    protected OSXComponentFactory() {};

    JTree sourceTree;
    JTree targetTree;
    private SharedTreeMouseInputListener sharedListener;

    public LinkPanel newLinkPanel()
	throws Exception {
	return new OSXLinkPanel();
    }

    /**
     * Each call replaces the remembered tree for its side. The old shared listener is removed from
     * the current pair before a new one is built, so those trees never hold two shared listeners
     * at once.
     */
    public JTree getJTreeComponent( TreeModel TM, boolean isSource ) {
        JTree tree = new OSXSchemaJTree( TM, isSource );
        if (isSource) {
            sourceTree = tree;
        } else {
            targetTree = tree;
        }
        
        if (sourceTree != null && targetTree != null) {
            if (sharedListener != null) {
                sourceTree.removeMouseListener(sharedListener);
                sourceTree.removeMouseMotionListener(sharedListener);
                targetTree.removeMouseListener(sharedListener);
                targetTree.removeMouseMotionListener(sharedListener);
            }
            SharedTreeMouseInputListener l =
                SharedTreeMouseInputListener.newInstance( sourceTree, targetTree);
            sharedListener = l;
            
            sourceTree.addMouseListener(l);
            sourceTree.addMouseMotionListener(l);
            targetTree.addMouseListener(l);
            targetTree.addMouseMotionListener(l);
        }
        
        return tree;
    }

    public JPanel getExtensionComponent( ExtensionFunction function ) {
        return new OSXExtensionComponent( function );
    }
    
}
