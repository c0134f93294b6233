/*
 * Edits the property list of an activity set's context. execute finds the set by
 * sys_activityListId and takes a copy of the current properties. It removes those named in
 * sys_deleted by their original positions, then appends a new Property for each submitted name
 * beyond the remaining count. For example, 3 properties, sys_deleted = ["1"] and 4 names leave 2
 * properties, then add names[2] and names[3]. Only names are used when adding.
 */
package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.lang.ActivitySet;
import com.aldetec.bie.bpm.bpml.lang.Context;
import com.aldetec.bie.bpm.bpml.lang.Property;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class UpdateContextCommand extends AbstractCommand {
    
    String id;
    String[] propertyNames;
    String[] propertyValues;
    String[] deleted;
    Context context;
    List oldProps;
    
    /**
     * @see com.aldetec.bie.bpm.bpml.editor.Command#execute(com.aldetec.bie.bpm.bpml.editor.CommandContext, javax.servlet.http.HttpServletRequest)
     */
    public void execute(CommandContext ctx, HttpServletRequest req) throws Exception {
        
        id = getParameter("sys_activityListId", req);

        ActivitySet activitySet = (ActivitySet)ctx
                .getActivityListMeta(id).getActivityList();
        context = activitySet.getContext();
        
        propertyNames = this.getIndexedParameterValues("sys_propertyName", req);
        propertyValues = this.getIndexedParameterValues("sys_propertyValue", req);
        deleted = req.getParameterValues("sys_deleted");

        // delete
        List props = context.getProperties();
        // Copy of the list before deletion, so that the indexes in sys_deleted refer to the
        // original order.
        oldProps = new ArrayList(props);
        
        if(deleted != null) {
            for(int i = 0; i < deleted.length; i++) {
                // Each value is parsed as a zero-based index into the list as it was before
                // any removal. Non-numeric text throws NumberFormatException.
                int index = Integer.parseInt(deleted[i]);
                // Removal is by object taken from the snapshot, so earlier removals do not shift
                // later indexes: ["0","1"] removes the first two original properties. An index
                // outside the original size throws IndexOutOfBoundsException.
                props.remove(oldProps.get(index));
            }
        }

        for(Iterator iter = props.iterator(); iter.hasNext();) {
            Property prop = (Property)iter.next();
        }

        // add properties beyond the existing ones
        if(propertyNames.length > props.size()) {
            
            // The loop starts at the post-deletion count. Names at lower positions are not applied
            // to existing properties.
            for(int i = props.size(); i < propertyNames.length; i++) {
                Property prop = new Property();
                prop.setName(propertyNames[i]);
                context.getProperties().add(prop);
            }
        }

    }
    
    /**
     * @see com.aldetec.bie.bpm.bpml.editor.Command#undo()
     */
    public void undo() throws Exception {
    }
    
    /**
     * @see com.aldetec.bie.bpm.bpml.editor.Command#redo()
     */
    public void redo() throws Exception {
    }

}
