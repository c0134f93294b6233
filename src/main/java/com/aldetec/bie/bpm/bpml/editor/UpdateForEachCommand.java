/*
 * Updates a ForEach activity's select XPath, source property, source XPath and formatter from the
 * request. execute reads the four sys_ parameters and saves the activity's current values. It then
 * writes the new ones, so undo can put the old values back and redo can write the request values
 * again. undo and redo act on the forEach field and therefore need execute to have run.
 */
package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.lang.activity.ForEach;

import javax.servlet.http.HttpServletRequest;

public class UpdateForEachCommand extends AbstractCommand {
    
    /**
     * The ForEach that execute found by id; undo and redo act on this same instance.
     */
    ForEach forEach;
    
    String activityId;
    String selectXPath;
    String sourceProperty;
    String sourcePropertyXPath;
    String formatter;

    /**
     * The values held before execute wrote the request values, filled in before any setter runs.
     */
    String oldSelectXPath;
    String oldSourceProperty;
    String oldSourcePropertyXPath;
    String oldFormatter;
    
    /**
     * @see com.aldetec.bie.bpm.bpml.editor.Command#execute(com.aldetec.bie.bpm.bpml.editor.CommandContext, javax.servlet.http.HttpServletRequest)
     */
    public void execute(CommandContext ctx, HttpServletRequest req) throws Exception {

        activityId = getParameter("sys_activityId", req);

        selectXPath = getParameter("sys_selectXPath", req);
        sourceProperty = getParameter("sys_source_property", req);
        sourcePropertyXPath = getParameter("sys_source_property_xpath", req);
        formatter = getParameter("sys_formatter", req);

        ActivityMeta am = ctx.getActivityMeta(activityId);
        forEach = (ForEach)am.getActivity();
        
        // The source property and source XPath both come from the same source object, so both are
        // saved before either setter below changes it.
        oldSelectXPath = forEach.getSelect();
        oldSourceProperty = forEach.getSource().getProperty();
        oldSourcePropertyXPath = forEach.getSource().getXpath();
        oldFormatter = forEach.getFormatter();
        
        forEach.setSelect(selectXPath);
        forEach.getSource().setProperty(sourceProperty);
        forEach.getSource().setXpath(sourcePropertyXPath);
        forEach.setFormatter(formatter);
    }
    
    /**
     * @see com.aldetec.bie.bpm.bpml.editor.Command#undo()
     */
    public void undo() throws Exception {
        // Restores all four values in the same order execute set them.
        forEach.setSelect(oldSelectXPath);
        forEach.getSource().setProperty(oldSourceProperty);
        forEach.getSource().setXpath(oldSourcePropertyXPath);
        forEach.setFormatter(oldFormatter);
    }
    
    /**
     * @see com.aldetec.bie.bpm.bpml.editor.Command#redo()
     */
    public void redo() throws Exception {
        // Reapplies the values read from the request during execute; the request is not read
        // again.
        forEach.setSelect(selectXPath);
        forEach.getSource().setProperty(sourceProperty);
        forEach.getSource().setXpath(sourcePropertyXPath);
        forEach.setFormatter(formatter);
    }
}
