/*
 * Updates an Assign activity's xpath, source property, target property, formatter and value from
 * the request. execute saves the current values in the old* fields before writing the new ones.
 * undo puts back the saved values and redo writes the request values again without reading the
 * request.
 */
package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.lang.activity.Assign;

import javax.servlet.http.HttpServletRequest;

public class UpdateAssignCommand extends AbstractCommand {
    
    /**
     * Set by execute; undo and redo act on this same Assign.
     */
    Assign assign;
    String oldXpath;
    String oldSourceProperty;
    String oldProperty;
    String oldFormatter;
    String oldValue;
    
    String xpath;
    String sourceProperty;
    String property;
    String formatter;
    String value;

    public void execute(CommandContext ctx, HttpServletRequest req)
            throws Exception {

        String activityId = getParameter("sys_activityId", req);

        xpath = getParameter("sys_xpath", req);
        sourceProperty = getParameter("sys_source_property", req);
        // Every '$' and ';' is stripped from the target property name; for example "$order;"
        // becomes "order".
        property = getParameter("sys_property", req).replaceAll("\\$|\\;", "");
        formatter = getParameter("sys_formatter", req);
        value = getParameter("sys_value", req);

        ActivityMeta am = ctx.getActivityMeta(activityId);
        this.assign = (Assign)am.getActivity();
        
        // Old values must be read before the setters below run, or undo would restore the new
        // values.
        oldXpath = assign.getXpath();
        oldSourceProperty = assign.getSource().getProperty();
        oldProperty = assign.getProperty();
        oldFormatter = assign.getFormatter();
        oldValue = assign.getValue();

        assign.setXpath(xpath);
        assign.getSource().setProperty(sourceProperty);
        assign.setProperty(property);
        assign.setFormatter(formatter);
        assign.setValue(value);
    }
    
    public void undo() throws Exception {
        assign.setXpath(oldXpath);
        assign.getSource().setProperty(oldSourceProperty);
        assign.setProperty(oldProperty);
        assign.setFormatter(oldFormatter);
        assign.setValue(oldValue);
    }

    /**
     * Reapplies the values read during execute; the request is not consulted again.
     */
    public void redo() throws Exception {
        assign.setXpath(xpath);
        assign.getSource().setProperty(sourceProperty);
        assign.setProperty(property);
        assign.setFormatter(formatter);
        assign.setValue(value);
    }
}
