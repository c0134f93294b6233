/*
 * Registers nine built-in activity types in the persisted activity metadata set: for-each, all,
 * assign, until, while, sequence, switch, delay and event action. execute creates one
 * ActivityMetaData record per activity. It fills in the record's name, view name, type, group,
 * icon, description and validator, marks it built-in and enabled, and commits it before creating
 * the next one. An exception at any record stops the sequence there, and the method reports false.
 * testExecute is not implemented and throws.
 */
package com.aldetec.bie.installer.upgrades.ext6_0_0;

import com.aldetec.bie.installer.UpgradeTask;
import com.aldetec.bie.persistent.ActivityMetaData;

import java.io.PrintWriter;
import java.util.Map;

public class ActivityMetaUpdate extends UpgradeTask {

	public ActivityMetaUpdate(String name) {
		super(name);
	}

	public ActivityMetaUpdate() {
		this("Adds new activities to activity set");
	}

	/* (non-Javadoc)
	 * @see com.aldetec.bie.installer.UpgradeTask#testExecute()
	 */
	public void testExecute() {
		throw new RuntimeException("Not implemented yet");
	}
	/* (non-Javadoc)
	 * @see com.aldetec.bie.installer.UpgradeTask#execute(java.io.PrintWriter, java.util.Map)
	 */
	public boolean execute(PrintWriter pw, Map conf) {
		try {
			pw.println("Adding FOREACH to activity set");
			
			
			// Every activity follows the same pattern: create a fresh record, set each field, then
			// commit. Only the variable amd is reused, because create() is called again for each
			// activity.
			ActivityMetaData amd = ActivityMetaData.create();
			// Every record gets the built-in and enabled flags and the client service name "n/a".
			amd.setBuiltin(true);
			amd.setClientServiceName("n/a");
			amd.setDescription("For Each Loop");
			amd.setEnabled(true);
			amd.setIcon("forEach.gif");
			// setName takes the fully qualified class name of the activity, setType takes a short
			// lowercase key, and setViewName takes a display label.
			amd.setName("com.aldetec.bie.bpm.bpml.lang.activity.ForEach");
			amd.setValidatorName("com.aldetec.bie.dashboard.validation.EmptyFormValidator");
			amd.setViewName("For Each");
			amd.setType("foreach");
			amd.setGroup("Flow Control");
			amd.commit();
			
			
			pw.println("Adding ALL to activity set");
			
			
			// This is a new object from create(), so nothing set on the for-each record carries
			// over.
			amd = ActivityMetaData.create();
			amd.setBuiltin(true);
			amd.setClientServiceName("n/a");
			amd.setDescription("ALL Process Construct");
			amd.setEnabled(true);
			amd.setIcon("all.gif");
			amd.setName("com.aldetec.bie.bpm.bpml.lang.activity.All");
			amd.setValidatorName("com.aldetec.bie.dashboard.validation.EmptyFormValidator");
			amd.setViewName("All");
			amd.setType("all");
			amd.setGroup("Flow Control");
			amd.commit();
			
			pw.println("Adding ASSIGN to activity set");
			amd = ActivityMetaData.create();
			amd.setBuiltin(true);
			amd.setClientServiceName("n/a");
			amd.setDescription("Assign Statement");
			amd.setEnabled(true);
			amd.setIcon("assign.gif");
			amd.setName("com.aldetec.bie.bpm.bpml.lang.activity.Assign");
			// Assign differs from the flow-control entries in two fields. Its validator comes from
			// the chaining.formvalidator package instead of dashboard.validation, and its group is
			// "message construction".
			amd.setValidatorName("com.aldetec.bie.dashboard.chaining.formvalidator.EmptyFormValidator");
			amd.setViewName("Assign");
			amd.setType("assign");
			amd.setGroup("message construction");
			amd.commit();
			pw.println("Adding foreach to activity set");
			amd = ActivityMetaData.create();
			amd.setBuiltin(true);
			amd.setClientServiceName("n/a");
			amd.setDescription("Until Loop");
			amd.setEnabled(true);
			amd.setIcon("until.gif");
			amd.setName("com.aldetec.bie.bpm.bpml.lang.activity.Until");
			amd.setValidatorName("com.aldetec.bie.dashboard.validation.EmptyFormValidator");
			amd.setViewName("Until");
			amd.setType("until");
			amd.setGroup("Flow Control");
			amd.commit();
			pw.println("Adding WHILE to activity set");
			amd = ActivityMetaData.create();
			amd.setBuiltin(true);
			amd.setClientServiceName("n/a");
			amd.setDescription("While Loop");
			amd.setEnabled(true);
			amd.setIcon("while.gif");
			amd.setName("com.aldetec.bie.bpm.bpml.lang.activity.While");
			amd.setValidatorName("com.aldetec.bie.dashboard.validation.EmptyFormValidator");
			amd.setViewName("While");
			amd.setType("while");
			amd.setGroup("Flow Control");
			amd.commit();
			pw.println("Adding SEQUENCE to activity set");
			amd = ActivityMetaData.create();
			amd.setBuiltin(true);
			amd.setClientServiceName("n/a");
			amd.setDescription("Sequence Process Construct");
			amd.setEnabled(true);
			amd.setIcon("seq.gif");
			amd.setName("com.aldetec.bie.bpm.bpml.lang.activity.Sequence");
			amd.setValidatorName("com.aldetec.bie.dashboard.validation.EmptyFormValidator");
			amd.setViewName("Sequence");
			amd.setType("sequence");
			amd.setGroup("Flow Control");
			amd.commit();
			pw.println("Adding SWITCH to activity set");
			amd = ActivityMetaData.create();
			amd.setBuiltin(true);
			amd.setClientServiceName("n/a");
			amd.setDescription("Switch Statement");
			amd.setEnabled(true);
			amd.setIcon("switch.gif");
			amd.setName("com.aldetec.bie.bpm.bpml.lang.activity.Switch");
			amd.setValidatorName("com.aldetec.bie.dashboard.validation.EmptyFormValidator");
			amd.setViewName("Switch");
			amd.setType("switch");
			amd.setGroup("Flow Control");
			amd.commit();
			pw.println("Adding DELAY to activity set");
			amd = ActivityMetaData.create();
			amd.setBuiltin(true);
			amd.setClientServiceName("n/a");
			amd.setDescription("Cause Delay");
			amd.setEnabled(true);
			amd.setIcon("delay.gif");
			amd.setName("com.aldetec.bie.bpm.bpml.lang.activity.Delay");
			amd.setValidatorName("com.aldetec.bie.dashboard.validation.EmptyFormValidator");
			amd.setViewName("Delay");
			amd.setType("delay");
			amd.setGroup("Flow Control");
			amd.commit();
			pw.println("Adding EVENT to activity set");
			amd = ActivityMetaData.create();
			amd.setBuiltin(true);
			amd.setClientServiceName("n/a");
			amd.setDescription("Event Action");
			amd.setEnabled(true);
			amd.setIcon("start.gif");
			// The event action is the one record whose name is a plain key rather than a class
			// name. It uses the start icon, type "action" and its own "Events" group.
			amd.setName("eventAction");
			amd.setValidatorName("com.aldetec.bie.dashboard.validation.EmptyFormValidator");
			amd.setViewName("Event Action");
			amd.setType("action");
			amd.setGroup("Events");
			amd.commit();
		} catch(Exception e) {
			pw.println("Activity Update failed");
			e.printStackTrace(pw);
			return false;
		}
		return true;
	}
	
	

}
