/*
 * Builds the fixed layout that GUIController fills: a vertical split whose top holds a horizontal
 * split of the left and right tree panels, and whose bottom holds a utility panel. The whole split
 * pane lies on the default layer of a JLayeredPane, which leaves the higher layers free for
 * overlays.
 */
package com.aldetec.bie.guimapper;

import javax.swing.BoxLayout;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * dummy class to hold splitpane stuff in the GUI Mapper tool.
 */
public class GUIMapper extends JPanel {

    /**
     * Protected so that GUIController, in the same package, can add trees to the panels and an
     * overlay to mainLayer.
     */
    protected javax.swing.JPanel utilityPanel;
    protected javax.swing.JPanel leftTreePanel;
    protected javax.swing.JSplitPane jSplitPane2;
    protected javax.swing.JSplitPane jSplitPane1;
    protected javax.swing.JPanel rightTreePanel;
    protected javax.swing.JLayeredPane mainLayer;

    public GUIMapper()
    {
        initComponents();
    }

    private void initComponents() {
        mainLayer = new javax.swing.JLayeredPane();
        jSplitPane1 = new javax.swing.JSplitPane();
        utilityPanel = new javax.swing.JPanel();
        jSplitPane2 = new javax.swing.JSplitPane();
        leftTreePanel = new javax.swing.JPanel();
        rightTreePanel = new javax.swing.JPanel();

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));


        jSplitPane1.setDividerLocation(400);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);

        utilityPanel.setLayout(new BoxLayout(utilityPanel, BoxLayout.X_AXIS));

        jSplitPane1.setRightComponent(utilityPanel);

        jSplitPane2.setDividerLocation(300);

        leftTreePanel.setLayout(new BoxLayout(leftTreePanel, BoxLayout.X_AXIS));

        jSplitPane2.setLeftComponent(leftTreePanel);

        rightTreePanel.setLayout(new BoxLayout(rightTreePanel, BoxLayout.X_AXIS));

        jSplitPane2.setRightComponent(rightTreePanel);

        jSplitPane1.setLeftComponent(jSplitPane2);

        // A JLayeredPane places children by their bounds, not by a layout manager, so the split
        // pane needs explicit bounds to show at all.
        jSplitPane1.setBounds(0, 0, 650, 530);

        mainLayer.add(jSplitPane1, javax.swing.JLayeredPane.DEFAULT_LAYER);

        add(mainLayer);

    }
}
