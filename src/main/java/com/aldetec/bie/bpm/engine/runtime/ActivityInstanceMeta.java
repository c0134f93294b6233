/*
 * Records the history of states that one activity instance passes through, acting as a listener
 * for state-change events. Construction seeds the history with a "ready" state stamped with the
 * current time. Each event then closes the latest state by setting its end time and duration, and
 * appends a new state. The last entry in the list is always treated as the current state.
 */
package com.aldetec.bie.bpm.engine.runtime;

import com.aldetec.bie.bpm.engine.activity.event.StateChangedEvent;
import com.aldetec.bie.bpm.engine.activity.event.StateChangedListener;
import com.aldetec.bie.commons.logging.SM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
The object that tells how an activity instance performed
*/
public class ActivityInstanceMeta implements StateChangedListener
{
	private String processId;
	private String activityId;
	private String activityName;
	private String targetNamespace;
	/**
	 * State objects in time order, held in a synchronized list; the last element is the current
	 * state.
	 */
	private List states;

	private ActivityInstanceMeta()
	{
		// The list starts with one entry, so getCurrentState has something to return before any
		// event arrives.
		states = Collections.synchronizedList( new ArrayList() );
		State initial=new State();
		initial.setState( "ready" );
		initial.setStartTime( System.currentTimeMillis() );
		states.add( initial );
	}

	public static ActivityInstanceMeta newInstance( )
	{
		return new ActivityInstanceMeta();
	}

	public String getProcessId() { return processId; }
	public void setProcessId(String id) { this.processId = id; }
	public String getTargetNamespace() { return targetNamespace; }
	public void setTargetNamespace(String targetNamespace) { this.targetNamespace = targetNamespace; }
	/**
	 * Requires a non-empty list: the constructor provides one entry, but if an empty list is
	 * passed to setStates, this call throws.
	 */
	public State getCurrentState() { return (State) states.get( states.size()-1 ); }
	public List getStates() { return states; }
	/**
	 * Replaces the whole history, including the seeded ready state; the DAO uses this to install
	 * states loaded from the database.
	 */
	public void setStates(List states) { this.states=states; }
	public String getActivityName() { return activityName; }
	public String getActivityId() { return activityId; }
	public void setActivityName( String activityName ) { this.activityName = activityName; }
	public void setActivityId( String activityId ) { this.activityId = activityId; }

	public void stateChanged( StateChangedEvent evt )
	{
		State current=getCurrentState(), newState;
		long time=System.currentTimeMillis();
		// Closes out the current state, for example one started at 1000 ms with an event at 1500
		// ms gets endTime 1500 and duration 500, and the new state then starts at 1500.
		current.setEndTime( time );
		current.setDuration( time - current.getStartTime() );
		newState=new State();
		newState.setStartTime( time );
		newState.setState( evt.getState() );
		newState.setDetails( evt.getDetails() );
		// The wrapper already locks single add calls; the explicit block holds the same lock, so
		// iterators synchronized on this list see a consistent append.
		synchronized( states )
		{
			states.add( newState );
		}
		SM.debug( activityName + " State changed from (" + current + ") to (" + newState + ")" );
	}

	public String toString()
	{
		return "ActivityInstanceMeta: ["+this.activityName+"] ["+this.processId+"] ["+this.targetNamespace+"] current: " + getCurrentState();
	}

}
