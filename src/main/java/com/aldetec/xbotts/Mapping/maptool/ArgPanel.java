/*
 * Shows a macro argument's name as a small label in a white horizontal row, and holds the argument
 * and the macro box it belongs to.
 */
package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.macro.Argument;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One input row of a macro box: the argument's name.
 */
public class ArgPanel extends JPanel {

	Argument argument;
	MacroComponent owner;

	public ArgPanel(Argument argument, MacroComponent owner) {
		this.argument = argument;
		this.owner = owner;
		JLabel label = new JLabel(argument.getName());
		label.setFont(new Font("Dialog", Font.PLAIN, 9));
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBackground(Color.white);
		add(label);
	}
}
