package com.aldetec.xbotts.Mapping.macro;

import java.awt.Component;

/**
 * Holds a macro's id and its box in the map view.
 */
public abstract class AbstractTransferableExtensionElement implements ExtensionElement {

	int id;
	Component ui;

	public AbstractTransferableExtensionElement() {
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public Component getUI() { return ui; }
	public void setUI(Component ui) { this.ui = ui; }
}
