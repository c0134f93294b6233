package com.aldetec.xbotts.Mapping.maptool.wizard;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a listed file by its name, with its path as the tool tip.
 */
class FileCellRenderer extends DefaultListCellRenderer {

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
		super.getListCellRendererComponent(list, ((File)value).getName(), index, selected, focused);
		setToolTipText(((File)value).getAbsolutePath());
		return this;
	}
}
