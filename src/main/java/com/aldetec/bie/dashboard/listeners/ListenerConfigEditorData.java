package com.aldetec.bie.dashboard.listeners;

import com.aldetec.bie.listeners.Listener;
import com.aldetec.bie.listeners.ListenerRegistry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Supplies the values shown on the listener configuration form, taken
 * from the listener or, after an error, from the submitted request.
 *
*/
public class ListenerConfigEditorData {
    public HttpServletRequest   request;
    public Listener             listener;
    public ListenerRegistry     registry = ListenerRegistry.getRegistry();
    public boolean              hasError = false;

    /**
     *  Wraps the specified listener for display in the configuration form.
     */
    public ListenerConfigEditorData(HttpServletRequest request, Listener listener) throws Exception {
        this.request = request;
        this.listener = listener;

        if(request.getAttribute("error") != null &&
           ! request.getAttribute("error").equals("")) {
            hasError = true;
        }
    }

    /**
     *  This class will generate an empty object for initial rendering
     */
    public ListenerConfigEditorData(HttpServletRequest request) throws Exception {
        this.request = request;
        this.listener = null;

        if(request.getAttribute("error") != null &&
           ! request.getAttribute("error").equals("")) {
            hasError = true;
        }
    }

    public boolean hasError() {
        return hasError;
    }

    private String getObjectParameter(String name, String storedValue) {
        String v = null;
        if (! hasError()) {
            v = storedValue;
        } else {
            v = request.getParameter(name);
        }
        if (v == null)
	    return "";
        return v;
    }

    public String id() throws Exception {
	if (listener == null)
	    return "";
	return getObjectParameter("id", registry.getRegistrationID(listener) + "");
    }

    public String name() {
	if (listener == null)
	    return "";
	return getObjectParameter("name", listener.getName());
    }

    public String description() {
	if (listener == null)
	    return "";
	return getObjectParameter("description", listener.getDescription());
    }

    public String classname() throws Exception {
	if (listener == null)
	    return "";
	return getObjectParameter("classname", listener.getClass().getName());
    }

    public String validator() throws Exception {
	if (listener == null)
	    return "";
	return getObjectParameter("validator", registry.getFormValidator(listener).getClass().getName());
    }

    public String editor() throws Exception {
	if (listener == null)
	    return "";
	return getObjectParameter("editor", registry.getEditor(listener));
    }

   /**
      Get a map of properties for the currently managed listener instance.

      @return A Map object which contains the properties for this listener.  Note that both the keys and
      values of the map are Strings.
    **/
    public Map getProperties() throws Exception {
        HashMap hm = new HashMap();

        if(listener == null) return hm;

        Iterator it = listener.getPropertyNames();
        while (it.hasNext()) {
            String name = (String)it.next();
            String value = listener.getProperty(name);

            hm.put(name, value);
        }

        return hm;
    }
}
