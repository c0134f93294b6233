/*
 * A no-op update for Empty activities, which have no editable fields, so execute changes nothing.
 */
package com.aldetec.bie.bpm.bpml.editor;

import javax.servlet.http.HttpServletRequest;

public class UpdateEmptyCommand extends AbstractCommand {
    
    /**
     * @see com.aldetec.bie.bpm.bpml.editor.Command#execute(com.aldetec.bie.bpm.bpml.editor.CommandContext, javax.servlet.http.HttpServletRequest)
     */
    public void execute(CommandContext ctx, HttpServletRequest req) throws Exception {}

}
