/*
 * Request command that hands undo straight to the command context.
 */
package com.aldetec.bie.bpm.bpml.editor;

import javax.servlet.http.HttpServletRequest;

public class UndoCommand extends AbstractCommand {
    
    public void execute(CommandContext ctx, HttpServletRequest params) throws Exception {
        ctx.undo();
        
    }
    
    /**
     * Both checks return false, so this command reports that it cannot itself be undone or redone.
     */
    public boolean canUndo() {
        return false;
    }
    
    public boolean canRedo() {
        return false;
    }
}
