/*
 * Gives extension functions their shared state: an id, a position and a view box set by the map
 * tool, plus Parameter and Constant objects built once from the names the subclass passes. The
 * method the stylesheet calls is found by reflection, so getName and isStatic both follow
 * whichever public method the subclass declares.
 */
package com.aldetec.xbotts.Mapping.macro;

import com.aldetec.xbotts.Mapping.compiler.Linkable;

import java.awt.Component;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.swing.Icon;

/**
 * Base of the extension functions. A subclass names its parameters and its constants (with their
 * first values) and declares one public method, the one the stylesheet calls: it takes the
 * parameters, then the constants, in that order.
 */
public abstract class AbstractExtensionFunction implements ExtensionFunction {

	int id;
	int x;
	int y;
	Component ui;
	Parameter[] parameters;
	MutableParameter[] constants;

	/**
	 * constantValues is read at the same index as constantNames, so it needs at least as many
	 * entries; each array gets one object per name.
	 */
	protected AbstractExtensionFunction(String[] parameterNames, String[] constantNames, Object[] constantValues) {
		parameters = new Parameter[parameterNames.length];
		for (int i = 0; i < parameters.length; i++) {
			parameters[i] = new FunctionParameter(parameterNames[i]);
		}
		constants = new MutableParameter[constantNames.length];
		for (int i = 0; i < constants.length; i++) {
			constants[i] = new Constant(constantNames[i], constantValues[i]);
		}
	}

	/**
	 * The method the stylesheet calls: the public method the function's class declares.
	 */
	public static String getExtensionMethodName(ExtensionFunction f) throws Exception {
		return getExtensionMethod(f).getName();
	}

	static Method getExtensionMethod(ExtensionFunction f) throws Exception {
		// Only methods declared by the concrete class count, so inherited public methods are never
		// picked, and the first public one found wins; for example, Concat yields "concat".
		Method[] methods = f.getClass().getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			if (Modifier.isPublic(methods[i].getModifiers())) return methods[i];
		}
		throw new Exception("No extension method in " + f.getClass().getName());
	}

	public String getName() {
		// A class with no public method has no name, so this returns null instead of throwing.
		try {
			return getExtensionMethodName(this);
		} catch (Exception ex) {
			return null;
		}
	}

	public boolean isStatic() throws Exception {
		// Concat.concat and Arithmetic.calculate are both static, so both answer true.
		return Modifier.isStatic(getExtensionMethod(this).getModifiers());
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getX() { return x; }
	public int getY() { return y; }
	public void setX(int x) { this.x = x; }
	public void setY(int y) { this.y = y; }
	public Component getUI() { return ui; }
	public void setUI(Component ui) { this.ui = ui; }
	public Icon getIcon() { return null; }
	public String getLanguage() { return "javaclass"; }
	public Parameter[] getParameters() { return parameters; }
	public MutableParameter[] getMutableParameters() { return constants; }

	/** The parameter of that name, or null. */
	public Parameter getParameter(String name) {
		for (int i = 0; i < parameters.length; i++) {
			// Names are compared exactly; if two parameters share a name, the first one is
			// returned.
			if (parameters[i].getName().equals(name)) return parameters[i];
		}
		return null;
	}

	/**
	 * An input keeps its source field and its source function in separate fields, and setting one
	 * leaves the other as it was.
	 */
	class FunctionParameter implements Parameter {
		String name;
		Linkable linkSource;
		ExtensionFunction extensionSource;

		FunctionParameter(String name) { this.name = name; }

		public String getName() { return name; }
		public ExtensionFunction getExtensionFunction() { return AbstractExtensionFunction.this; }
		public Linkable getLinkSource() { return linkSource; }
		public void setLinkSource(Linkable source) { linkSource = source; }
		public ExtensionFunction getExtensionSource() { return extensionSource; }
		public void setExtensionSource(ExtensionFunction source) { extensionSource = source; }
	}

	class Constant implements MutableParameter {
		String name;
		Object value;

		Constant(String name, Object value) {
			this.name = name;
			this.value = value;
		}

		public String getName() { return name; }
		/**
		 * The type is the class of the current value, so it changes when setValue stores a value
		 * of another class, such as the String a text editor writes.
		 */
		public Class getType() { return value.getClass(); }
		public Object getValue() { return value; }
		public void setValue(Object value) { this.value = value; }
		public ExtensionFunction getExtensionFunction() { return AbstractExtensionFunction.this; }
	}
}
