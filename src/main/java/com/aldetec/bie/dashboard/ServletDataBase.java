package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;

/**
 * Base class for data objects that a servlet passes to a template. Subclasses
 * provide bean-style setters; initialize() fills them from the request
 * parameters.
 */

public abstract class ServletDataBase {

	/**
	 * Calls every public, non-static setter with a single String or String[]
	 * argument and a void return type. The value is taken from the request
	 * parameter named after the property, so <code>setFoo</code> reads
	 * <code>foo</code>. A missing parameter is passed as an empty string or an
	 * empty array.
	 */
	public void initialize(HttpServletRequest req) {
		SM.debug("Initializing fields for " +this);
		Method[] m = this.getClass().getMethods();
		for(int i = 0; i < m.length; ++i) {
			String mName = m[i].getName();
			Class[] mPType = m[i].getParameterTypes();
			int mMod = m[i].getModifiers();
			Class mReturn = m[i].getReturnType();
			SM.debug(
				"Method: " + mName + "(" + mPType.length + ") => "
				+ m[i].getReturnType()
			);
			if(mPType.length == 1) {
				SM.debug("  " + mPType[0].getName());
			}
			if (
				!Modifier.isStatic(mMod)
				&& mName.startsWith("set")
				&& mPType.length == 1
				&& mReturn.getName().equals("void")
			) {
				try {
					String pName = mName.substring(3, 4).toLowerCase() + mName.substring(4);
					String argType = mPType[0].getName();
					if(argType.equals("java.lang.String")) {
						SM.debug("Setting from " + pName);
						String pValue = req.getParameter(pName);
						if (pValue == null) {
							SM.debug("  (value is null)");
							pValue = "";
						}
						SM.debug("Calling " + mName + "('" + pValue + "')");
						m[i].invoke(this, pValue);
					}
					if(argType.equals("[Ljava.lang.String;")) {
						SM.debug("Setting multiple from " + pName);
						String[] pValue = req.getParameterValues(pName);
						if (pValue == null) {
							pValue = new String[0];
						}
						SM.debug("Calling " + mName + "('" + pValue + "')");
						m[i].invoke(this, new Object[]{pValue});
					}
				} catch(IllegalAccessException e) {
					SM.warning("Failed to call " + mName, e);
				} catch(InvocationTargetException e) {
					SM.warning("Failed to call " + mName, e);
				}
			}
		}
	}

}
