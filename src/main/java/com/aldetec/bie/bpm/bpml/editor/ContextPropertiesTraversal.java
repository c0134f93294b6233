/*
 * Collects the properties visible at a point in a process as PropertyMeta entries, kept both as
 * one flat list and grouped under display labels. For each activity it is given, operation adds
 * the message inputs of actions, the property an assign sets, the implicit loop variables of
 * ForEach, While and Until, and an error variable for activity sets that declare exceptions.
 * Activities equal to the inherited limit contribute only in the narrower cases noted below.
 * addEntry keeps each property in just one label group.
 */
package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.ActivityList;
import com.aldetec.bie.bpm.bpml.lang.ActivitySet;
import com.aldetec.bie.bpm.bpml.lang.MessageInput;
import com.aldetec.bie.bpm.bpml.lang.activity.Action;
import com.aldetec.bie.bpm.bpml.lang.activity.Assign;
import com.aldetec.bie.bpm.bpml.lang.activity.ForEach;
import com.aldetec.bie.bpm.bpml.lang.activity.Until;
import com.aldetec.bie.bpm.bpml.lang.activity.While;
import com.aldetec.bie.commons.logging.SM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Traversal that collects the Package and Context properties in scope,
 * including the implicit variables of ForEach, While and Until blocks.
 */
public class ContextPropertiesTraversal extends AbstractActivityTraversal {

    public ContextPropertiesTraversal(CommandContext ctx) {
        // The context is stored on the base traversal, and operation later reads the process from
        // it.
        super.context = ctx;
    }
    
    List available = new ArrayList();
    
    public List getContextProperties() {
        return available;
    }
    
    Map map = new HashMap();
    
    /**
     * PropertyMetas grouped under their formatter labels.
     * 
     * @return Map
     */
    public Map getPropertyFormatterMap() {
        return map;
    }
    
    /**
     * Both collections are replaced rather than emptied, so a list or map obtained earlier from
     * the getters keeps its old contents.
     */
    public void clear() {
        map = new HashMap();
        available = new ArrayList();
    }
    
    public void operation(ActivityList owner, Activity activity) {
        if (activity == null) {
            return;
        }
        // The limit itself adds nothing unless it is an activity list; for example, an Assign
        // passed as the limit does not offer its own property.
        if (activity.equals(limit) && !(activity instanceof ActivityList)) {
            return; 
        }
        
        
        if (activity instanceof Action) {
            Action action = (Action)activity;
            SM.debug("Traversal: Activity: " + activity);
            SM.debug("Traversal: Limit: " + limit);
            
            // if the event action is being asked for, add variable for the message
            com.aldetec.bie.bpm.bpml.lang.activity.Process proc =
                    (com.aldetec.bie.bpm.bpml.lang.activity.Process) super.getCommandContext().getProcess();
            // This event activity name is compared with the action's name in the check below.
            String event = proc.getEvent().getActivity();
            
            // Add the message variables *if* the event Action is in scope!
            if(!action.equals(limit) || (action.equals(limit) && action.getName().equals(event)) ) {
                SM.debug("Getting inputs for eventAction");
                MessageInput input;
                PropertyMeta meta;
                Iterator iter = action.getInputs().iterator();
                while(iter.hasNext()) {
                    input = (MessageInput)iter.next();
                    meta = new PropertyMeta();
                    meta.setName(input.getProperty());
                    meta.setType("complexType (schema unknown)");
                    meta.setGroup("Message");
                    meta.setFormatter(input.getFormatter());
                    // For example, the formatter "XML" groups the input under "Message (XML
                    // Format)".
                    addEntry("Message (" + input.getFormatter() +
                            " Format)", meta);
                }
            }
            
            
            
            
        } else if (activity instanceof Assign) {
            Assign assign = (Assign)activity;
            PropertyMeta meta;
            
            meta = new PropertyMeta();
            // An assign with no property adds nothing.
            if (assign.getProperty() != null) {
                meta.setName(assign.getProperty());
                meta.setType("xs:string");
                meta.setGroup("Dynamic");
                meta.setFormatter(assign.getFormatter());
                addEntry("Message (" + assign.getFormatter() + " Format)", meta);
            }
            
        } else if (activity instanceof ForEach && !activity.equals(limit)) {
            // This will pull in the implicit variables in for each..
            PropertyMeta current = new PropertyMeta();
            // Both current and iteration are offered only when this ForEach is not the limit.
            current.setName("current");
            current.setType("xs:string");
            current.setGroup("Implicit");
            current.setFormatter("");
            PropertyMeta iteration = new PropertyMeta();
            iteration.setName("iteration");
            iteration.setType("xs:string");
            iteration.setGroup("Implicit");
            iteration.setFormatter("");
            addEntry("Implicit Property", current);
            addEntry("Implicit Property", iteration);
            
        } else if (activity instanceof While || activity instanceof Until) {
            PropertyMeta current = new PropertyMeta();
            // While and Until offer only an integer iteration variable.
            current.setName("iteration");
            current.setType("xs:integer");
            current.setGroup("Implicit");
            current.setFormatter("");
            addEntry("Implicit Property", current);
            
        }
        
        // This check runs after the type branches, whichever of them matched, and adds error once
        // the set declares at least one exception.
        if (activity instanceof ActivitySet) {
            ActivitySet as = (ActivitySet)activity;
            if (as.getContext().getExceptions().size() > 0) {
                PropertyMeta error = new PropertyMeta();
                error.setName("error");
                error.setType("xs:string");
                error.setGroup("Implicit");
                error.setFormatter("");
                addEntry("Implicit Property", error); 
            }
        } 
    }
    
    private void addEntry(String formatter, PropertyMeta meta) {
        if (meta != null) {
            // Available meta
            if (available.contains(meta)) {
                available.set(available.indexOf(meta), meta);
            } else {
                available.add(meta);
            }
            // The meta is first removed from every group, so a property seen again under a
            // different label moves there, for example from "Implicit Property" to "Message (XML
            // Format)", instead of appearing twice.
            java.util.Iterator iter = map.values().iterator();
            List nextList;
            while(iter.hasNext()) {
                nextList = (List)iter.next();
                if (nextList.contains(meta)) {
                    nextList.remove(nextList.indexOf(meta));
                }
            }
        }
        if (formatter != null) {
            List l;
            if (map.containsKey(formatter)) {
                l = (List) map.get(formatter);
                // These contains checks keep each group free of duplicates.
                if (!l.contains(meta)) {
                    l.add(meta);
                }
            } else {
                l = new ArrayList();
                if (!l.contains(meta)) {
                    l.add(meta);
                }
                map.put(formatter, l);
            }
        }
    }
    
}
