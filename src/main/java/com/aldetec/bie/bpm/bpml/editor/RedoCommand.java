/*
 * Request command that hands redo straight to the command context.
 */
package com.aldetec.bie.bpm.bpml.editor;

import javax.servlet.http.HttpServletRequest;

public class RedoCommand extends AbstractCommand {

    public void execute(CommandContext ctx, HttpServletRequest params) throws Exception {
        ctx.redo();
        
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
