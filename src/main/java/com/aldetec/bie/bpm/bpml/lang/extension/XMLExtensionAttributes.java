/*
 * Keeps extension attributes as an ordered list of NameValuePair entries. Lookups go through list
 * equality (contains and indexOf), so they depend on NameValuePair.equals: a probe built with an
 * empty value finds a stored pair only if equality compares names alone. Both getAttribute and
 * getAttributeMap report a missing or null value as the empty string.
 */
package com.aldetec.bie.bpm.bpml.lang.extension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XMLExtensionAttributes implements ExtensionAttributes {
    public XMLExtensionAttributes() {
    }

    /* (non-Javadoc)
     * @see com.aldetec.bie.bpm.bpml.lang.extension.ExtensionAttributes#getAttribute(java.lang.String)
     */
    public String getAttribute(String name) {
        NameValuePair key = new NameValuePair(name, "");
        if(attributes.contains (key)) {
            NameValuePair nvp = (NameValuePair)attributes.get( attributes.indexOf (key));
            String value = nvp.getValue();
            // A stored null value and an absent name both read as "", so callers cannot tell them
            // apart.
            if (value==null) value = "";
	    return value;
        }
        return "";
    }

    /* (non-Javadoc)
     * @see com.aldetec.bie.bpm.bpml.lang.extension.ExtensionAttributes#getAttributeMap()
     */
    public Map getAttributeMap() {
        // A fresh HashMap is built on every call, so later setAttribute calls do not show up in a
        // map already returned, and list order is lost.
        Map map = new HashMap();
        for( Iterator iter= attributes.iterator(); iter.hasNext(); ) {
            NameValuePair next = (NameValuePair)iter.next();
            String value = next.getValue();
            if (value==null) value = "";
            map.put( next.getName(), value );
        }
        return map;
    }

    /* (non-Javadoc)
     * @see com.aldetec.bie.bpm.bpml.lang.extension.ExtensionAttributes#setAttribute(java.lang.String, java.lang.String)
     */
    public void setAttribute(String name, String value) {
        NameValuePair pair = new NameValuePair(name, value);
        // Replacing in place keeps the entry's original position; only names not yet present are
        // appended at the end.
        if(attributes.indexOf( pair) != -1) {
            attributes.set( attributes.indexOf(pair), pair);
        } else {
            attributes.add( pair);
        }
    }


    /**
     * Returns the live backing list, so entries added through it skip the replace-or-append step
     * of setAttribute.
     */
    public List getAttributes() {
        return attributes;
    }


    List attributes = new ArrayList();
}
