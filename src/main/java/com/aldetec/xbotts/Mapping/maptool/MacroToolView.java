/*
 * A panel that sets a BorderLayout when built and adds no children.
 */
package com.aldetec.xbotts.Mapping.maptool;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class MacroToolView extends JPanel {
    public MacroToolView() {
	initComponents();
    }
    
    private void initComponents() {
	setLayout(new BorderLayout());
    }
}
