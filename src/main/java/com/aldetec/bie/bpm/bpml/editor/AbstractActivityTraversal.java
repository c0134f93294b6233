package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.ActivityList;
import com.aldetec.bie.bpm.bpml.lang.ActivitySet;
import com.aldetec.bie.bpm.bpml.lang.activity.Switch;

import java.util.Iterator;

/**
 * Walks an activity tree depth first in document order, calling operation(owner, activity) for
 * each activity, the root with a null owner. The children of a list are visited with the list as
 * owner, then the exception handlers of its context; the cases and the default case of a switch
 * are walked as lists. A list with no children is visited once as operation(list, null).
 */
public abstract class AbstractActivityTraversal {
    protected CommandContext context;
    protected Activity limit;

    public CommandContext getCommandContext() {
        return context;
    }

    public abstract void operation(ActivityList owner, Activity activity);

    public void traverse(Activity a) {
        traverse(null, a);
    }

    public void traverse(ActivityList owner, Activity a) {
        limit = null;
        walk(owner, a);
    }

    /**
     * Walks from start as traverse does, up to and including limit, and visits nothing after it.
     */
    public void traverseUntil(ActivityList owner, Activity start, Activity limit) {
        this.limit = limit;
        walk(owner, start);
    }

    // returns true once the limit has been visited
    private boolean walk(ActivityList owner, Activity a) {
        operation(owner, a);
        if (a == limit) return true;
        if (a instanceof ActivityList && walkList((ActivityList)a)) return true;
        if (a instanceof Switch) {
            Iterator cases = ((Switch)a).getCases().iterator();
            while (cases.hasNext()) {
                if (walkList((ActivityList)cases.next())) return true;
            }
            return walkList(((Switch)a).getDefaultCase());
        }
        return false;
    }

    private boolean walkList(ActivityList list) {
        Iterator children = list.getActivities().iterator();
        if (!children.hasNext()) operation(list, null);
        while (children.hasNext()) {
            if (walk(list, (Activity)children.next())) return true;
        }
        if (list instanceof ActivitySet) {
            Iterator exceptions = ((ActivitySet)list).getContext().getExceptions().iterator();
            while (exceptions.hasNext()) {
                if (walkList((ActivityList)exceptions.next())) return true;
            }
        }
        return false;
    }
}
