/*
 * Supplies the values for a listener instance's editing form. Normally they come from the listener
 * and the registry. Once the request carries a non-empty error attribute, they come from the
 * submitted parameters instead, so the user's input reappears.
 */
package com.aldetec.bie.dashboard.listeners;

import com.aldetec.bie.listeners.Listener;
import com.aldetec.bie.listeners.ListenerRegistry;

import javax.servlet.http.HttpServletRequest;

public class ListenerEditorData {
    private HttpServletRequest request;
    private Listener listener;
    private ListenerRegistry lr = ListenerRegistry.getRegistry();
    private boolean hasError = false;
    
    public ListenerEditorData(HttpServletRequest request, Listener listener) throws Exception {
        this.request = request;
	this.listener = listener;
	
	if(request.getAttribute("error") != null &&
           ! request.getAttribute("error").equals("")) {
            hasError = true;
	}
	
	if (listener == null) {
	    throw new IllegalArgumentException("No listener provided");
	}
    }
    
    public boolean hasError() {
        return hasError;
    }
    
    /**
     * Property fields are read as prop_<name>, the same prefix ListenerUpdate strips when saving.
     * For example, after an error the property port is read back from the parameter prop_port.
     */
    public String getParameter(String name) {
        String v = null;
        if (! hasError()) {
            v = listener.getProperty(name);	    
        } else {
            v = request.getParameter("prop_" + name);
        }
        if (v == null)
	    return "";
        return v;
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
    
    public String description() {
	return getObjectParameter("description", listener.getDescription());
    }
    
    public String name() {
	return getObjectParameter("name", listener.getName());
    }

    /**
     * The stored flag becomes the text true or false. ListenerUpdate compares that text with true
     * to set the flag again.
     */
    public String enableOnBoot() throws Exception {
	if (lr.getEnableOnBoot(listener))
	    return getObjectParameter("enableOnBoot", "true");
	return getObjectParameter("enableOnBoot", "false");	
    }
}
