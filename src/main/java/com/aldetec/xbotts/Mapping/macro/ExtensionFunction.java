package com.aldetec.xbotts.Mapping.macro;

import java.awt.Component;

import javax.swing.Icon;

/**
 * A Java method a map calls from its stylesheet, as a Xalan extension function: a map stores it as
 * a Function element naming its class (extensionClass), made again with the no-argument
 * constructor. Its Parameters take source fields or other functions; its MutableParameters are
 * constants the map keeps, passed after them.
 */
public interface ExtensionFunction {

	public int getId();
	public void setId(int id);
	/** The name of the method the stylesheet calls, e.g. "concat". */
	public String getName();
	public int getX();
	public int getY();
	public void setX(int x);
	public void setY(int y);
	public Component getUI();
	/** The function's box on the link panel, which makes it. */
	public void setUI(Component ui);
	public Icon getIcon();
	public String getLanguage();
	public Parameter[] getParameters();
	public Parameter getParameter(String name);
	public MutableParameter[] getMutableParameters();
	/** Static methods are called on the class; others on an instance made in the stylesheet. */
	public boolean isStatic() throws Exception;
}
