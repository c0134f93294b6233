/*
 * Builds a frame whose content stacks a split pane above a row of two buttons, and ends the whole
 * program when the window is closed. The constructor calls initComponents, which creates every
 * component, wires the close handler, adds the panels top to bottom and then packs the frame to
 * their preferred sizes. All components are public fields, so other code can fill jPanel1 and
 * jPanel2 or attach listeners to the buttons after construction.
 */
package com.aldetec.xbotts.Mapping.maptool;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class PreferencesEditorView extends JFrame {
    public JPanel jPanel4;
    public JPanel jPanel3;
    public JPanel jPanel2;
    public JPanel jPanel1;
    public JButton jButton2;
    public JButton jButton1;
    public JSplitPane jSplitPane1;

    public PreferencesEditorView() {
        initComponents();
    }

    private void initComponents() {
        this.jPanel3 = new JPanel();
        this.jSplitPane1 = new JSplitPane();
        this.jPanel1 = new JPanel();
        this.jPanel2 = new JPanel();
        this.jPanel4 = new JPanel();
        this.jButton1 = new JButton();
        this.jButton2 = new JButton();
        // jPanel3 (split pane) sits above jPanel4 (buttons) in the order they are added below.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));


        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                // Closing the window terminates the JVM through exitForm, not just this frame.
                exitForm(evt);
            }
        });
        // The split pane is laid out horizontally inside jPanel3.
        this.jPanel3.setLayout(new BoxLayout(this.jPanel3, BoxLayout.X_AXIS));

        // The divider starts 60 pixels from the left edge and is drawn 5 pixels wide.
        this.jSplitPane1.setDividerLocation(60);
        this.jSplitPane1.setDividerSize(5);

        this.jSplitPane1.setLeftComponent(this.jPanel1);
        this.jSplitPane1.setRightComponent(this.jPanel2);
        this.jPanel3.add(this.jSplitPane1);


        getContentPane().add(this.jPanel3);


        this.jPanel4.add(this.jButton1);

        this.jPanel4.add(this.jButton2);
        getContentPane().add(this.jPanel4);
        // pack must run after every add so that the frame sizes itself to the final set of
        // components.
        pack();

    }

    final void exitForm(WindowEvent evt) {
        System.exit(0);
    }

    public static void main(String[] args) {
        new PreferencesEditorView().show();
    }

}
