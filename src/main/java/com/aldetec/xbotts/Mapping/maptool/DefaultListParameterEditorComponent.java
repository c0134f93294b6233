package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.macro.SelectableParameter;

/**
 * The editor of a constant picked from a list; the list gives no choices of its own, so the value
 * is edited as text.
 */
public class DefaultListParameterEditorComponent extends DefaultParameterEditorComponent {

	public DefaultListParameterEditorComponent(SelectableParameter parameter) {
		super(parameter);
	}
}
