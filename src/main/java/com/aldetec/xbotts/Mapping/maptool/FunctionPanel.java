/*
 * Shows a macro function's name as a small label in a white horizontal row, and holds the function
 * and the macro box it belongs to.
 */
package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.macro.Function;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One output row of a macro box: the function's name.
 */
public class FunctionPanel extends JPanel {

	Function function;
	MacroComponent owner;

	public FunctionPanel(Function function, MacroComponent owner) {
		this.function = function;
		this.owner = owner;
		JLabel label = new JLabel(function.getName());
		label.setFont(new Font("Dialog", Font.PLAIN, 9));
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBackground(Color.white);
		add(label);
	}
}
