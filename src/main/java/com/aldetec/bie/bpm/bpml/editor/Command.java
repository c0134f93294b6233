/*
 * Contract for editor commands: execute against a context and a request, then optionally undo and
 * redo.
 */
package com.aldetec.bie.bpm.bpml.editor;

import javax.servlet.http.HttpServletRequest;

public interface Command {
    void execute(CommandContext ctx, HttpServletRequest parameters) throws Exception;
    void undo() throws Exception;
    void redo() throws Exception;
    boolean canUndo();
    boolean canRedo();
}
