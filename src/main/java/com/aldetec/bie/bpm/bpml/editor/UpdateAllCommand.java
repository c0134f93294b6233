/*
 * A no-op update for All activities: execute, undo and redo change nothing, so the dispatcher has
 * a command for this activity type.
 */
package com.aldetec.bie.bpm.bpml.editor;

import javax.servlet.http.HttpServletRequest;

public class UpdateAllCommand extends AbstractCommand {
    
    /**
     * @see com.aldetec.bie.bpm.bpml.editor.Command#execute(com.aldetec.bie.bpm.bpml.editor.CommandContext, javax.servlet.http.HttpServletRequest)
     */
    public void execute(CommandContext ctx, HttpServletRequest req) throws Exception {}
    
    /**
     * @see com.aldetec.bie.bpm.bpml.editor.Command#undo()
     */
    public void undo() throws Exception {}
    
    public void redo() throws Exception {}
}
