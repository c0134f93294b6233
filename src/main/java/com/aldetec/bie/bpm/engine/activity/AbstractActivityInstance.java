/*
 * Runs one BPML activity at runtime: a static table maps each activity definition class to its
 * instance class, and newActivityInstance builds, registers and wires up an instance for a given
 * definition. run() wraps the subclass's active() in "active" and "completed" (or "aborted") state
 * events sent to the registered listeners. Composite activities call runSubActivities and
 * runActivities, which create each child instance in turn, call its run() directly and listen for
 * its exceptions. exceptionOccurred stores the failing child's event in a field, then passes the
 * exception upward or runs the context's exception handlers. runActivities reads that field after
 * each child to decide whether to rethrow or stop.
 */
package com.aldetec.bie.bpm.engine.activity;

import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.ActivityList;
import com.aldetec.bie.bpm.bpml.lang.ActivitySet;
import com.aldetec.bie.bpm.bpml.lang.activity.Action;
import com.aldetec.bie.bpm.bpml.lang.activity.All;
import com.aldetec.bie.bpm.bpml.lang.activity.Assign;
import com.aldetec.bie.bpm.bpml.lang.activity.Call;
import com.aldetec.bie.bpm.bpml.lang.activity.Choice;
import com.aldetec.bie.bpm.bpml.lang.activity.Compensate;
import com.aldetec.bie.bpm.bpml.lang.activity.Delay;
import com.aldetec.bie.bpm.bpml.lang.activity.Empty;
import com.aldetec.bie.bpm.bpml.lang.activity.Fault;
import com.aldetec.bie.bpm.bpml.lang.activity.ForEach;
import com.aldetec.bie.bpm.bpml.lang.activity.Process;
import com.aldetec.bie.bpm.bpml.lang.activity.Raise;
import com.aldetec.bie.bpm.bpml.lang.activity.Sequence;
import com.aldetec.bie.bpm.bpml.lang.activity.Spawn;
import com.aldetec.bie.bpm.bpml.lang.activity.Switch;
import com.aldetec.bie.bpm.bpml.lang.activity.Until;
import com.aldetec.bie.bpm.bpml.lang.activity.While;
import com.aldetec.bie.bpm.engine.activity.event.ExceptionEvent;
import com.aldetec.bie.bpm.engine.activity.event.ExceptionListener;
import com.aldetec.bie.bpm.engine.activity.event.StateChangedEvent;
import com.aldetec.bie.bpm.engine.activity.event.StateChangedListener;
import com.aldetec.bie.bpm.engine.runtime.ActivityInstanceMeta;
import com.aldetec.bie.bpm.engine.runtime.EngineRuntime;
import com.aldetec.bie.commons.logging.SM;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class AbstractActivityInstance implements ActivityInstance, ExceptionListener, StateChangedListener {

	protected Activity			activity;
	/**
	 * Set through setContextInstance and read without a null check by run, runActivities,
	 * exceptionOccurred and checkAbortFlag, so it must be assigned before any of them is called.
	 */
	ContextInstance			context;

	List						stateChangedListeners	= new ArrayList();
	List						exceptionListeners		= new ArrayList();

    /**
     * Written by exceptionOccurred when a child reports a failure, then read and cleared by
     * runActivities right after that child's run() returns.
     */
    private ExceptionEvent      currentExceptionEvent   = null;

	/**
	 * When an abort is requested, only an "aborted" event is sent and active() is never called.
	 * Any Exception from active() becomes an "aborted" event whose details hold the stack trace,
	 * followed by an exception event to listeners. The exception is not rethrown, so callers learn
	 * of failures only through listeners.
	 */
	public void run() {
        if (
             context.shouldAbort()            // check if we've been killed
        )
        {
        	fireStateChangedEvent( "aborted" );
        }
        else
        {
        	try 
        	{
                fireStateChangedEvent("active");
                active();	
                fireStateChangedEvent("completed");
        	}
        	catch (Exception ex) 
        	{			
                fireStateChangedEvent("aborted", getStackTrace( ex ));
                fireExceptionEvent(ex);
        	}
        }
	}

    /**
     * Prints the full trace into an in-memory writer and returns it as text, for event details and
     * the "inst:error" property.
     */
    public String getStackTrace( Exception ex )
    {
        StringWriter w = new StringWriter();
        ex.printStackTrace( new PrintWriter( w , true ));

        return w.toString();
    }

	/**
	 * Lookup uses the prototype's exact runtime class, so a subclass of a listed definition class
	 * finds no entry and is rejected by newActivityInstance.
	 */
	static Map types = new HashMap();
	static 
	{
		types.put(Action.class		, ActionInstance.class);		
		types.put(All.class			, AllInstance.class);			
		types.put(Assign.class		, AssignInstance.class);
		types.put(Call.class		, CallInstance.class);			
		types.put(Choice.class		, ChoiceInstance.class);		
		types.put(Compensate.class	, CompensateInstance.class);	
		types.put(Delay.class		, DelayInstance.class);		
		types.put(Empty.class		, EmptyInstance.class);		
		types.put(Fault.class		, FaultInstance.class);
		types.put(ForEach.class		, ForEachInstance.class);		
		types.put(Process.class		, ProcessInstance.class);
		types.put(Raise.class		, RaiseInstance.class);
		types.put(Sequence.class	, SequenceInstance.class);
		types.put(Spawn.class		, SpawnInstance.class);
		types.put(Switch.class		, SwitchInstance.class);
		types.put(Until.class		, UntilInstance.class);
		types.put(While.class		, WhileInstance.class);
	}

    /**
     * Each call makes a fresh instance, binds it to the prototype and records process id,
     * namespace, activity id and name in a new meta object. It registers the pair with the engine
     * runtime. A prototype class missing from the table makes it throw before anything is created
     * or registered.
     */
    public static ActivityInstance newActivityInstance( Activity prototype
                                                      , String packageNS
                                                      , String processId ) throws Exception
    {
		Class type = (Class) types.get(prototype.getClass());
		
        if ( type == null )
        {
        	throw new Exception("Unknown activity type for prototype: " + prototype);
        }
		SM.debug("Creating new ActivityInstance for: " + prototype);

        // Uses the instance class's no-argument constructor; a class without an accessible one
        // makes this call throw.
        ActivityInstance ai = (ActivityInstance) type.newInstance();		

        ai.setActivity(prototype);

        ActivityInstanceMeta aiMeta = ActivityInstanceMeta.newInstance();

        aiMeta.setProcessId( processId );
        aiMeta.setTargetNamespace( packageNS );
        aiMeta.setActivityId( prototype.getId() );
        aiMeta.setActivityName( prototype.getName() );

        // register the ActivityInstance and ActivityInstanceMeta in the EngineRuntime
		EngineRuntime.getInstance().register( aiMeta , ai );

        // From here the meta object receives every state event this instance fires, including
        // "active", "completed" and "aborted".
        ai.addStateChangedListener( aiMeta );

        return ai;
	}

	public void setActivity(Activity prototype) {
		activity = prototype;
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	public ContextInstance getContextInstance() {
		return context;
	}

	public void setContextInstance(ContextInstance ci) {
		context = ci;
	}

	// notification support
	
	/**
	 * Adds a StateChangedListener to be notified of state changed events.
	 * Use this for profiling and status reporting.
	 */
	public void addStateChangedListener(StateChangedListener listener) {
		// Adding a listener already present, by equals, has no effect, so no listener is notified
		// twice for one event.
		if ( !stateChangedListeners.contains(listener) )
			stateChangedListeners.add(listener);
	}

	protected void fireStateChangedEvent(String newState) {
		fireStateChangedEvent(newState, "");
	}

	/**
	 * Builds a separate event object for each listener. The one-argument overload passes "" as
	 * details.
	 */
	protected void fireStateChangedEvent(String newState, String details) {
		Iterator iter = stateChangedListeners.iterator();
		while ( iter.hasNext() ) {
			StateChangedListener scl = (StateChangedListener) iter.next();
			StateChangedEvent sce = new StateChangedEvent(this, newState);	
            sce.setDetails( details );
			scl.stateChanged( sce );
		}
	}

	public void addExceptionListener(ExceptionListener el) {
		if ( !exceptionListeners.contains(el) )
			exceptionListeners.add(el);
	}

	/**
	 * Wraps the exception in a new event whose source is this instance, so upstream listeners see
	 * this activity, not the one that first failed.
	 */
	protected void fireExceptionEvent(Exception ex) {
		SM.debug("firing exception event:" + ex);
		Iterator iter = exceptionListeners.iterator();
		while ( iter.hasNext() ) {
			ExceptionListener el 	= (ExceptionListener) iter.next();
			el.exceptionOccurred 	( new ExceptionEvent(this,ex) );
		}
	}

    private void fireExceptionEvent(ExceptionEvent event) {
       	SM.debug("firing exception event: " + event.getException() + " source: "+ event.getSource().getActivity().getName());
       	Iterator iter = exceptionListeners.iterator();
       	while ( iter.hasNext() ) {
       		ExceptionListener el 	= (ExceptionListener) iter.next();
       		el.exceptionOccurred 	( event );
       	}
    }

	/**
	 * Each child gets newContext when one is given, otherwise this instance's context. This
	 * instance listens to every child, so a child's failure reaches exceptionOccurred through the
	 * child's run() before run() returns here. Children run strictly one after another.
	 */
	protected void runActivities(List activities , ContextInstance newContext ) throws Exception {

		if ( context.shouldAbort() )
		{
            fireStateChangedEvent("aborted", "User killed process");
			return;
		}

		// An empty list returns without any event and without touching currentExceptionEvent.
		if ( activities.size() == 0 )
			return;

        List threads = new ArrayList();

        for ( Iterator iter = activities.iterator(); iter.hasNext(); ) {
			Activity a = (Activity)iter.next();

			ActivityInstance ai = newActivityInstance( a
                                                     , context.getPackageNS()
                                                     , context.getProcessId() );
				if ( newContext != null )
					ai.setContextInstance(newContext);
				else
					ai.setContextInstance( context );
			ai.addExceptionListener(this);
			SM.debug("Running sub-activity:" + ai);
			ai.run();
            // If the active context defines no handlers, the stored exception is rethrown.
            // Otherwise the event is cleared and the loop stops. For example, with children A, B,
            // C, where B fails and handlers exist, C never runs and no exception escapes.
            if ( currentExceptionEvent != null )
            {
                if ( newContext == null ) {
                    SM.debug("Activity did not have a new context: " + ai.getActivity().getName());
                    newContext = context;
                }
                // if activity throws exception and there are no exception handlers,
                // re-throw the exception
                if ( newContext.getContextDefinition().getExceptions().size() == 0 )
                {
                    SM.debug("No exception handlers found in this context, throwing.");
                    throw currentExceptionEvent.getException();
                }
                else currentExceptionEvent = null;
                break;
            }
        }
}


	protected void runSubActivities()
        throws Exception
    {
		// Activities that are not lists have no children, so nothing runs.
		if ( ! (activity instanceof ActivityList) )
			return;

		ContextInstance newContext = null;

		if ( activity instanceof ActivitySet ) {
			/* 
			    push new context BEFORE executing sub list. 
			    This is IMPORTANT so that two consecutive activity sets
			    with the same name don't get their variables jumbled!
			*/			
			newContext = new ContextInstance(((ActivitySet)activity).getContext());
			newContext.setParentContext(context);

		}
		
		ActivityList al = (ActivityList) activity;
		List activities = al.getActivities();

        runActivities(activities, newContext);
	}

	/**
	 * The event is stored first, so runActivities sees it whether the failure is handled here or
	 * passed upward. Handlers come only from an ActivitySet's context definition. Any other
	 * activity, or a context already running handlers, forwards the exception as a new event with
	 * this instance as its source.
	 */
	public void exceptionOccurred(ExceptionEvent event) {

        this.currentExceptionEvent = event;

        SM.debug("Exception occurred in activity " + this);

		List exceptions = null;

		if ( getActivity() instanceof ActivitySet )
		{
			exceptions = ((ActivitySet)getActivity()).getContext().getExceptions();
		}

		// The context's flag stops re-entry: a failure raised while handlers are running in the
		// same context is passed up rather than starting the handlers again.
		if ( exceptions == null || getContextInstance().exceptionOccurred()) {
			SM.debug("No exception handler found for " + this + ", firing up.");
			fireExceptionEvent(event.getException());
			return;
		}

		// ok, run the exceptions
		getContextInstance().setExceptionOccurred(true);
        try
        {
            // pass the error to the exception handler through a context property
            String stackTrace = getStackTrace( event.getException() );
            // A failure while storing the trace is only logged, so the handlers still run, just
            // without the "inst:error" value.
            getContextInstance().setProperty( "inst:error" , stackTrace );
        }
        catch ( Exception ex )
        {
            SM.warning( ex );
        }

		SM.debug("Running exception sequence");
		Iterator iter = exceptions.iterator();
		while ( iter.hasNext() ) {
			com.aldetec.bie.bpm.bpml.lang.Exception ex = (com.aldetec.bie.bpm.bpml.lang.Exception) iter.next();

			ActivityInstance ai;
            try
            {
                // An Empty instance serves only as a host for runActivities. The handler's
                // activities run in the failing child's context, so they see its variables and the
                // "inst:error" property.
                ai = newActivityInstance( new Empty()
                                        , context.getPackageNS()
                                        , context.getProcessId() );
                ai.addExceptionListener(this);

                ContextInstance ci = event.getSource().getContextInstance();
                ai.setContextInstance( ci );
                ((AbstractActivityInstance)ai).runActivities(ex.getActivities(), ci);

            } catch (Exception e)
            {
                // Errors inside a handler are logged and swallowed; the remaining handlers still
                // run and the flag below is still reset.
                SM.warning( e );
            }
		}
		getContextInstance().setExceptionOccurred(false);

	}

	public void stateChanged(StateChangedEvent evt) {
	}

	public abstract void active() throws Exception;
	
	
    /**
     * A null or empty expression returns the given node itself. Otherwise the first matching node
     * is deep-copied into a new document and that document's root element is returned, so later
     * edits leave the source tree unchanged. The parameter named context hides the field of the
     * same name.
     */
    protected Node evalXPath(Node context,String xpath) throws Exception {
		Node result    = null;

        if ( xpath != null && !xpath.equals("") ) {
        	DocumentBuilderFactory dbf    = DocumentBuilderFactory.newInstance();
        	DocumentBuilder        db     = dbf.newDocumentBuilder();
        	Document                doc    = db.newDocument();
        	        	
            Node n =  XPathAPI.selectSingleNode(context,xpath);
			doc.appendChild(doc.importNode(n, true));
			
			result = doc.getDocumentElement();
        } else {
        	result = context;
        }
        return result;
    }
	
	/**
	 * Lets a long-running active() stop on request; the exception thrown here is caught by run(),
	 * which reports the activity as "aborted".
	 */
	public void checkAbortFlag() throws Exception {
		if ( context.shouldAbort() )
		{
			throw new Exception("Caught abort signal");
		}

	}	
	/**
	 * Needs activity to be set, since it reads the activity's name.
	 */
	public String toString() {
		return getClass().getName()+" ["+activity.getName()+"]";
	}
}
