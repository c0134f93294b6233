/*
 * Lets the user retype a function constant: valueChanged stores the text in the parameter, tells
 * the map data model, marks the map modified and reports any failure through the controller.
 */
package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.macro.MutableParameter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits a constant as text. Enter, or leaving the field, writes the value to the parameter and
 * to the map.
 */
public class DefaultParameterEditorComponent extends JPanel {

	MutableParameter parameter;
	JTextField field = new JTextField();

	public DefaultParameterEditorComponent(MutableParameter parameter) {
		this.parameter = parameter;
		setLayout(new BorderLayout());
		// A null value shows as an empty field.
		field.setText(parameter.getValue() == null ? "" : parameter.getValue().toString());
		add(field);
		field.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				valueChanged();
			}
		});
		field.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				valueChanged();
			}
		});
	}

	void valueChanged() {
		// Pressing Enter and then leaving the field calls this twice; after the first call the
		// value equals the text, so the second call returns here. A value that is not a String
		// never equals the text, so it is written back as a String.
		if (field.getText().equals(parameter.getValue())) return;
		MapToolController mtc = MapToolController.getInstance();
		try {
			parameter.setValue(field.getText());
			mtc.getMapDataModel().parameterChanged(parameter);
			mtc.modified = true;
		} catch (Exception ex) {
			mtc.postException(ex);
		}
	}
}
