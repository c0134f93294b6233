package com.aldetec.xbotts.Mapping.maptool.wizard;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * A list whose entries are changed through its model (getContents).
 */
class MutableList extends JList {

	MutableList() {
		super(new DefaultListModel());
	}

	DefaultListModel getContents() {
		return (DefaultListModel)getModel();
	}
}
