/*
 * Removes the most recently added exception handler from an activity set and unregisters its
 * activity list. It keeps the set, the exception and the context, so undo can reinsert the
 * exception and redo can remove it again.
 */
package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.lang.ActivityList;
import com.aldetec.bie.bpm.bpml.lang.ActivitySet;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class DeleteExceptionCommand extends AbstractCommand {
	public void execute(CommandContext ctx, HttpServletRequest params) throws Exception {
		String id = getParameter("sys_activityListId", params );
		this.ctx = ctx;
		ActivityListMeta meta = ctx.getActivityListMeta(id);
		ActivityList al = meta.getActivityList();
		if (al instanceof ActivitySet) {
			as = (ActivitySet)al;
			List l = as.getContext().getExceptions();
			if (l.size() > 0) {
				// Only the last exception is removed: for a list of three, the third goes, and
				// undo's add puts it back at that same end position.
				exception = ((com.aldetec.bie.bpm.bpml.lang.Exception)l.remove(l.size()-1));
				ctx.getActivityLists().remove(exception.getId());
				return;
			} else {
				throw new UserWarning("No Exceptions found at this level");
			}			
		} else {
			throw new InternalError("No Exceptions here to remove");
		}
	}
	ActivitySet as = null;
	com.aldetec.bie.bpm.bpml.lang.Exception exception = null;
	CommandContext ctx = null; 
	
	public void redo() throws Exception {
		as.getContext().getExceptions().remove(exception);
		ctx.getActivityLists().remove(exception.getId());
	}
	
	public void undo() throws Exception {
		as.getContext().getExceptions().add(exception);
		ctx.getActivityLists().put(exception.getId(), ActivityListMeta.newInstance(exception, as.getId()));
	}			
}
