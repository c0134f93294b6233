/*
 * Attaches a new exception to the context of an activity set and registers list metadata for it
 * under its new id; any other kind of activity list is refused. execute stores the set, the
 * exception and the context in fields, so undo and redo work only after it has succeeded.
 */
package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.lang.ActivityList;
import com.aldetec.bie.bpm.bpml.lang.ActivitySet;

import javax.servlet.http.HttpServletRequest;

public class AddExceptionCommand extends AbstractCommand {

    public void execute(CommandContext ctx, HttpServletRequest params) throws Exception {
        String id = getParameter("sys_activityListId", params);
        this.ctx = ctx;
        ActivityListMeta meta = ctx.getActivityListMeta(id);
        ActivityList al = meta.getActivityList();
        if(al instanceof ActivitySet) {
            as  = (ActivitySet) al;
            exception = new com.aldetec.bie.bpm.bpml.lang.Exception();
            // The id is derived from the ids of existing activity lists, the same map that the
            // exception is then registered in.
            exception.setId( IdGenerator.createId(ctx.getActivityLists().keySet()) );
            as.getContext().getExceptions().add(exception);
            ActivityListMeta exMeta = ActivityListMeta.newInstance(exception, id);
            ctx.getActivityLists().put(exception.getId(), exMeta);
        } else {
            throw new Exception("Can't add Exception to Activity ["+id+"], it does not own a Context.");
        }
    }

    ActivitySet as = null;
    com.aldetec.bie.bpm.bpml.lang.Exception exception = null;
    CommandContext ctx = null;

    public void undo() throws Exception {
        as.getContext().getExceptions().remove(exception);
        ctx.getActivityLists().remove(exception.getId());
    }

    public void redo() throws Exception {
        as.getContext().getExceptions().add(exception);
        // A new metadata object is built here, owned by the set's own id rather than by the
        // request's id that execute used.
        ctx.getActivityLists().put(exception.getId(), ActivityListMeta.newInstance(exception, as.getId()));
    }
}
