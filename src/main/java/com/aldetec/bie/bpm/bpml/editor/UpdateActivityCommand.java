/*
 * Dispatches an activity update to a command chosen by the activity's runtime class, then
 * validates the result. execute looks up the activity by sys_activityId and creates the matching
 * update command from the static class map. It runs that command and afterwards runs the activity
 * validator, throwing InvalidPackageException if any problems are reported. The chosen command is
 * kept in cmd so that undo and redo can delegate to it. For this reason execute must run first.
 */
package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.editor.validation.ActivityValidator;
import com.aldetec.bie.bpm.bpml.editor.validation.ActivityValidatorFactory;
import com.aldetec.bie.bpm.bpml.editor.validation.InvalidPackageException;
import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.activity.Action;
import com.aldetec.bie.bpm.bpml.lang.activity.All;
import com.aldetec.bie.bpm.bpml.lang.activity.Assign;
import com.aldetec.bie.bpm.bpml.lang.activity.Delay;
import com.aldetec.bie.bpm.bpml.lang.activity.Empty;
import com.aldetec.bie.bpm.bpml.lang.activity.ForEach;
import com.aldetec.bie.bpm.bpml.lang.activity.Switch;
import com.aldetec.bie.bpm.bpml.lang.activity.Until;
import com.aldetec.bie.bpm.bpml.lang.activity.While;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UpdateActivityCommand extends AbstractCommand {
    
    /**
     * Static and shared by all instances. It is filled once in the static block below and only
     * read afterwards.
     */
    static Map commands = new HashMap();

    Command cmd;

    // maps activity classes to the commands that update them
    static {
        commands.put(Action.class, UpdateActionCommand.class);
        commands.put(All.class, UpdateAllCommand.class);
        commands.put(Assign.class, UpdateAssignCommand.class);
        commands.put(Empty.class, UpdateEmptyCommand.class);
        commands.put(Delay.class, UpdateDelayCommand.class);
        commands.put(ForEach.class, UpdateForEachCommand.class);
        commands.put(Switch.class, UpdateSwitchCommand.class);
        commands.put(Until.class, UpdateUntilCommand.class);
        commands.put(While.class, UpdateWhileCommand.class);
    }
    
    /**
     * @see com.aldetec.bie.bpm.bpml.editor.Command#execute(com.aldetec.bie.bpm.bpml.editor.CommandContext, javax.servlet.http.HttpServletRequest)
     */
    public void execute(CommandContext ctx, HttpServletRequest req) throws Exception {
		
        String activityId = getParameter("sys_activityId", req);
        
        ActivityMeta am = ctx.getActivityMeta(activityId);
        Activity activity = am.getActivity();
        Class cls = activity.getClass();
        
        // get appropriate command
        cmd = this.getUpdateCommand(cls);
        
        // execute command
        cmd.execute(ctx, req);
        
        ActivityValidatorFactory.newInstance();
        ActivityValidator validator = ActivityValidatorFactory.newActivityValidator(activity);
        validator.validate(ctx, req);
        // Validation runs after cmd.execute, so when this exception is thrown the activity already
        // holds the new values. The validator's whole exception collection is added as a single
        // element of the list.
        if(validator.getExceptions().size() > 0) {
            List exceptions = new ArrayList();
            exceptions.add(validator.getExceptions());
            throw new InvalidPackageException("Invalid parameters", exceptions);
        }
    }
    
    private Command getUpdateCommand(Class activityClass) 
    		throws Exception {
        
        // The lookup uses the exact class as the key. A subclass of a mapped activity type finds
        // no entry and ends in the error below.
        Class cmdClass = (Class)commands.get(activityClass);
        if(cmdClass == null) {
            // InternalError here is this package's checked Exception, not java.lang.InternalError.
            throw new InternalError("No update command found for class: "+activityClass);
        }
        // A new command is created for each execute, so its saved state belongs to this update
        // alone. newInstance needs an accessible no-argument constructor.
        return (Command)cmdClass.newInstance();
    }
    
    public void undo() throws Exception {
        cmd.undo();
    }
    
    public void redo() throws Exception {
        cmd.redo();
    }

}
