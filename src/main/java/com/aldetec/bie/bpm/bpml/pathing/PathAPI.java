/*
 * Static entry points that resolve paths with one shared Path, returning either the node the walk
 * ends on or the wildcard match list. The Package overloads try the package's processes in turn
 * and return the first result found.
 */
package com.aldetec.bie.bpm.bpml.pathing;

import com.aldetec.bie.bpm.bpml.lang.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PathAPI {

    public PathAPI() {
    }

    /**
     * Shared across calls; Path keeps no fields, so each find starts from a new context.
     */
    static Path p = new Path();

    public static Activity selectActivity(Activity context, String path) throws PathException {
        ExpressionContext ec = p.find(context, path);
        // After a trailing "*" the current node is still the last named step, not a match; an
        // empty path returns context itself.
        return (Activity)ec.currentNode();
    }

    public static Activity selectActivity(com.aldetec.bie.bpm.bpml.lang.Package owner, String path) throws Exception {
        // A PathException from any process propagates out of the loop instead of moving on to the
        // next process.
        for (Iterator i = owner.getProcesses().iterator(); i.hasNext();) {
            com.aldetec.bie.bpm.bpml.lang.activity.Process process = (com.aldetec.bie.bpm.bpml.lang.activity.Process) i.next();
            ExpressionContext ec = p.find(process, path);

            // find pushes the process before walking, so this is null only for a null entry in the
            // process list; otherwise the first process that resolves wins.
            if (ec.currentNode() != null) {
                return (Activity)ec.currentNode();
            }
        }

        return null;
    }


    public static List selectActivityList(Activity context, String path) throws Exception {
        ExpressionContext ec = p.find(context, path);
        return ec.getMatches();
    }

    public static List selectActivityList(com.aldetec.bie.bpm.bpml.lang.Package owner, String path) throws Exception {
        for (Iterator i = owner.getProcesses().iterator(); i.hasNext();) {
            com.aldetec.bie.bpm.bpml.lang.activity.Process process = (com.aldetec.bie.bpm.bpml.lang.activity.Process) i.next();
            ExpressionContext ec = p.find(process, path);
            List matches = ec.getMatches();

            // An empty list moves on to the next process; for example, a path with no "*", or a
            // "*" under a node that is not an ActivityList.
            if (matches.size() > 0) {
                return matches;
            }
        }

        // No process produced matches, so the caller gets an empty list rather than null.
        return new ArrayList();
    }
}
