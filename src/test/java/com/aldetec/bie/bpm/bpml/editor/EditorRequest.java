package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.dashboard.validation.BIEHttpServletRequest;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * The parameters of an editor form, one value each; BIEHttpServletRequest with the parameter
 * names and values the commands also read.
 */
class EditorRequest extends BIEHttpServletRequest {

    EditorRequest(String[] namesAndValues) {
        super(new HashMap());
        for (int i = 0; i < namesAndValues.length; i += 2) {
            getParameterMap().put(namesAndValues[i], namesAndValues[i + 1]);
        }
    }

    public Enumeration getParameterNames() {
        return Collections.enumeration(getParameterMap().keySet());
    }

    public String[] getParameterValues(String name) {
        String value = getParameter(name);
        return value == null ? null : new String[] { value };
    }
}
