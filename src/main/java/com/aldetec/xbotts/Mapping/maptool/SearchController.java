/*
 * Runs find-next over the source tree, the target tree and the macro list of the MapToolController
 * instance, driven by a lazily created SearchDlg. Pressing Find Next with a new string, or after
 * all results are used up, collects every match into three stacks. Each press then pops one
 * result, trying source first, then target, then macros, and selects or highlights it. Collection
 * walks the node tree recursively by substring or whole-name comparison, with case optionally
 * ignored. The stacks persist between presses, so results reflect the tree as it was when the
 * search started.
 */
package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.macro.AbstractExtensionFunction;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Stack;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Class to deal with all search functions
 */
public class SearchController {
    /**
     * Stays null until getSearchDlg first needs it.
     */
    private SearchDlg m_dlg = null;
    /**
     * The string the current stacks were built for; when the dialog text differs, the next press
     * rebuilds the stacks.
     */
    private String m_searchString = "";

    public void openFindDlg() {
        getSearchDlg().setVisible(true);
        getSearchDlg().cboSearchString.requestFocus();
    }

    /**
     * Listeners are attached only when the dialog is created, so each button gets exactly one
     * handler however often this is called.
     */
    private SearchDlg getSearchDlg() {
        if (null == m_dlg) {
            m_dlg = new SearchDlg(MapToolController.getInstance().view);

            initListeners();
        }

        return m_dlg;
    }

    private void initListeners() {
        m_dlg.cmdCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });
        m_dlg.cmdFindNext.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onFindNext();
            }
        });

    }

    private void onCancel() {
        getSearchDlg().setVisible(false);
    }


    /**
     * Pending matches for source nodes, target nodes and macros. Because stacks are
     * last-in-first-out, results come out in reverse of the tree walk, so the last matching node
     * is shown first.
     */
    Stack leftSide = new Stack();
    Stack rightSide = new Stack();
    Stack macros = new Stack();

    private void onFindNext() {
        String frmSearchString = (String)getSearchDlg().cboSearchString.getEditor().getItem();

        // Rebuilds when every stack is drained or the typed text changed, and otherwise continues
        // with the remaining results. Example: 'id' with 3 source hits takes 3 presses, and the
        // 4th press rebuilds and starts over. With no matches at all, every press rebuilds and
        // finds nothing.
        if ((leftSide.isEmpty() && rightSide.isEmpty() && macros.isEmpty()) || !m_searchString.equals(frmSearchString)) {
            leftSide.clear();
            rightSide.clear();
            macros.clear();
            m_searchString = frmSearchString;
            // Removing the string before adding it moves it to the end of the history list without
            // a duplicate.
            getSearchDlg().cboSearchString.removeItem(m_searchString);
            getSearchDlg().cboSearchString.addItem(m_searchString);
            getSearchDlg().cboSearchString.setSelectedItem(m_searchString);

            initSearch();
        }
        findNext();
    }

    private void initSearch() {
        SearchDlg dlg = getSearchDlg();
        boolean matchCase = dlg.chkMatchCase.isSelected();

        if (dlg.chkAttributesAtSource.isSelected()) {
            // Only the root's children are passed, so the root node's own name is never compared.
            Linkable[] la = MapToolController.getInstance().getSourceRoot().getChildNodes();
            checkConfigAndStart(matchCase, la, leftSide);
        }

        if (dlg.chkAttributesAtTarget.isSelected()) {
            Linkable[] la = MapToolController.getInstance().getTargetRoot().getChildNodes();
            checkConfigAndStart(matchCase, la, rightSide);
        }

        if (dlg.chkMacros.isSelected()) {
            List list =  MapToolController.getInstance().getModel().getExtensionFunctions();
            for (int j=0; j < list.size(); j++) {
                AbstractExtensionFunction aef = (AbstractExtensionFunction) list.get(j);
                String className = aef.getClass().getName();
                // Macros are matched by simple class name (a.b.Foo gives Foo), and the whole-text
                // setting is not consulted for them.
                String displayName = className.substring(className.lastIndexOf(".") + 1, className.length());
                if (matchCase) {
                    if (displayName.indexOf(m_searchString) != -1) {
                        macros.push(aef);
                    }
                } else {
                    displayName = displayName.toLowerCase();
                    if (displayName.indexOf(m_searchString.toLowerCase()) != -1) {
                        macros.push(aef);
                    }
                }
            }
        }
    }

    private void checkConfigAndStart(boolean matchCase, Linkable[] la, Stack stack) {
        if (getSearchDlg().chkMatchWholeTextOnly.isSelected()) {
            findInLinkablesWholeTextOnly(matchCase, m_searchString, stack, la);
        } else {
            findInLinkables(matchCase, m_searchString, stack, la);
        }

    }

    /**
     * Shows at most one result per call and does nothing when all stacks are empty.
     */
    private void findNext() {
        MapToolController ctrl = MapToolController.getInstance();

        if (!leftSide.isEmpty()) {
            // The pushed Linkables are cast here, so source and target nodes must also be
            // DefaultMutableTreeNode instances for the cast to succeed.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) leftSide.pop();
            TreePath path = new TreePath(node.getPath());
            ctrl.getSourceTree().setSelectionPath(path);
            ctrl.getSourceTree().scrollPathToVisible(path);
        } else if (!rightSide.isEmpty()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) rightSide.pop();
            TreePath path = new TreePath(node.getPath());
            ctrl.getTargetTree().setSelectionPath(path);
            ctrl.getTargetTree().scrollPathToVisible(path);
        } else if( !macros.isEmpty()) {
            AbstractExtensionFunction aef = (AbstractExtensionFunction)macros.pop();
            // Marks the macro's component visible and highlighted, then scrolls a 60x60 area at
            // the macro's position into view in the link pane.
            ExtensionComponent ep = (ExtensionComponent) aef.getUI();
            ep.iAmVisible = true;
            ep.showHighlighted(true);

             Rectangle r = new Rectangle(aef.getX(), aef.getY(), 60, 60);
             ctrl.linkPane.scrollRectToVisible(r);

        }
    }

    private void findInLinkablesWholeTextOnly(boolean matchCase, String searchString, Stack stack, Linkable[] linkables) {
        for (int i = 0; i < linkables.length; i++) {
            String name = linkables[i].getName();
            if (null != name) {
                // Because && binds tighter than ||, this reads as (matchCase and equals) or (not
                // matchCase and equalsIgnoreCase).
                if (matchCase && name.equals(searchString) || (!matchCase && (name.equalsIgnoreCase(searchString)))) {
                    stack.push(linkables[i]);
                }
            }
            // Children are searched even when the node's own name is null, and a null child array
            // ends that branch.
            Linkable[] childs = linkables[i].getChildNodes();
            if (null != childs) {
                findInLinkablesWholeTextOnly(matchCase, searchString, stack, childs);
            }
        }
    }

    private void findInLinkables(boolean matchCase, String searchString, Stack stack, Linkable[] linkables) {
        // The search string is lowercased once here, while each name is lowercased per node.
        // Example: 'ID' with match case off finds 'userId', because 'userid' contains 'id'.
        if (!matchCase) {
            searchString = searchString.toLowerCase();
        }
        for (int i = 0; i < linkables.length; i++) {
            String name = linkables[i].getName();
            if (null != name) {
                if (matchCase) {
                    if (name.indexOf(searchString) != -1) {
                        stack.push(linkables[i]);
                    }
                } else {
                    name = name.toLowerCase();
                    if (name.indexOf(searchString) != -1) {
                        stack.push(linkables[i]);
                    }
                }
            }
            Linkable[] childs = linkables[i].getChildNodes();
            if (null != childs) {
                findInLinkables(matchCase, searchString, stack, childs);
            }
        }
    }

}
