package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.commons.servlet.ServletUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the editor commands. A command that overrides neither undo nor redo does nothing on
 * them, and is kept in the history unless it answers false to canUndo or canRedo.
 */
public abstract class AbstractCommand implements Command {

    /**
     * An absent parameter reads as "".
     */
    protected String getParameter(String name, HttpServletRequest request) {
        String value = request.getParameter(name);
        return value == null ? "" : value;
    }

    protected String[] getIndexedParameterValues(String prefix, HttpServletRequest request) {
        return ServletUtils.getIndexedParameterValues(prefix, request);
    }

    public void undo() throws Exception {
    }

    public void redo() throws Exception {
    }

    public boolean canUndo() {
        return true;
    }

    public boolean canRedo() {
        return true;
    }
}
