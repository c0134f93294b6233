package com.aldetec.bie.bpm.engine.activity;

import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.engine.activity.event.ExceptionListener;
import com.aldetec.bie.bpm.engine.activity.event.StateChangedListener;

import org.jcsp.lang.CSProcess;

/**
 * Any activity.
 *
 * A package deployable Activity
 *
 */
public interface ActivityInstance extends CSProcess {

	/*
	* Set which activity we are an instance of.
	*/
	public void setActivity(Activity activity);

	/*
	* Get which activity we are an instance of.
	*/
	public Activity getActivity();

	/*
	* Set the process we are running in.
	*/
	public void setContextInstance(ContextInstance contextInstance);

	/*
	* Get which process we are running in.
	*/
	public ContextInstance getContextInstance();

	/*
	* State codes include:
	* 	active
	* 	completed
	* 	aborted
	*/
	public void addStateChangedListener(StateChangedListener listener);


	public void addExceptionListener(ExceptionListener listener);

	/**
	 * Performs the activity's work; exceptions propagate to the caller.
	 */
	public void active() throws Exception;

}
