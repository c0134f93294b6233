/*
 * Builds a panel holding a horizontal split pane whose left and right halves are vertical boxes,
 * exposed as public fields for callers to fill. The split pane is wrapped in jPanel1, which is
 * this panel's only child.
 */
package com.aldetec.xbotts.Mapping.maptool;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class PropertyEditorView extends JPanel {
    public JPanel jPanel1;
    public JSplitPane jSplitPane1;
    public JPanel leftPanel;
    public JPanel rightPanel;

    public PropertyEditorView() {
        initComponents();
    }

    private void initComponents() {
        this.jPanel1 = new JPanel();
        this.jSplitPane1 = new JSplitPane();
        this.leftPanel = new JPanel();
        this.rightPanel = new JPanel();

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        this.jPanel1.setLayout(new BoxLayout(this.jPanel1, BoxLayout.X_AXIS));

        // The left side starts 190 pixels wide, with a 2-pixel divider.
        this.jSplitPane1.setDividerLocation(190);
        this.jSplitPane1.setDividerSize(2);
        // Components added to either half later stack top to bottom.
        this.leftPanel.setLayout(new BoxLayout(this.leftPanel, BoxLayout.Y_AXIS));

        this.jSplitPane1.setLeftComponent(this.leftPanel);

        this.rightPanel.setLayout(new BoxLayout(this.rightPanel, BoxLayout.Y_AXIS));

        this.jSplitPane1.setRightComponent(this.rightPanel);

        this.jPanel1.add(this.jSplitPane1);


        add(this.jPanel1);

    }


}
