package com.aldetec.xbotts.Mapping.macro;

import java.awt.Component;

import javax.swing.Icon;

/**
 * A macro: a Xalan extension element whose attributes (its Arguments) set values that its
 * Functions, public no-argument methods of the same class, then return.
 */
public interface ExtensionElement {

	public int getId();
	public void setId(int id);
	public Component getUI();
	public void setUI(Component ui);
	public Argument[] getArguments();
	public Function[] getFunctions();
	public String getDescription();
	public Icon getIcon();
	public String getLanguage();
	public String getName();
	public String getSource();
}
