/*
 * Tracks the activity instances that are running in memory, as a process-wide singleton. register
 * files each meta under namespace, then process id, and keeps ProcessInstance objects by process
 * id so killProcess can abort them. deRegister removes a process's entries on a background thread
 * and can hand each meta to ActivityInstanceMetaDAO for archiving. Shared state sits in
 * synchronized maps, with explicit locks around the check-then-insert steps.
 */
package com.aldetec.bie.bpm.engine.runtime;

import com.aldetec.bie.bpm.engine.activity.ActivityInstance;
import com.aldetec.bie.bpm.engine.activity.ProcessInstance;
import com.aldetec.bie.commons.logging.SM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EngineRuntime
{

	private EngineRuntime()
	{
	}
	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	static EngineRuntime instance = new EngineRuntime();

	public static EngineRuntime getInstance()
	{
		return instance;
	}
	/**
	 * Namespace mapped to a synchronized map of process id to a synchronized list of metas.
	 */
	Map meta = Collections.synchronizedMap( new HashMap() );
	ActivityInstanceMetaDAO dao = ActivityInstanceMetaDAO.newInstance();
	/**
	 * Process id mapped to its ProcessInstance. Only ProcessInstance objects are stored, never
	 * other activity instances.
	 */
	Map processInstances = Collections.synchronizedMap( new HashMap() );

	public void register( ActivityInstanceMeta aiMeta, ActivityInstance instance )
	{
		if( instance instanceof ProcessInstance )
		{
			synchronized( processInstances )
			{
				processInstances.put( aiMeta.getProcessId(), instance );
			}
		}
		Map processMap = null;
		List metaList = null;
		synchronized( meta )
		{
			// The get-or-create runs under the outer map's lock, so two registrations for a new
			// namespace share one inner map.
			processMap = (Map) meta.get( aiMeta.getTargetNamespace() );
			if( processMap == null )
			{
				processMap = Collections.synchronizedMap( new HashMap() );
				meta.put( aiMeta.getTargetNamespace(), processMap );
			}
		}
		synchronized( processMap )
		{
			metaList = (List) processMap.get( aiMeta.getProcessId() );
			if( metaList == null )
			{
				metaList = Collections.synchronizedList( new ArrayList() );
				processMap.put( aiMeta.getProcessId(), metaList );
			}
		}
		// The list is synchronized, so concurrent adds for one process need no further lock.
		metaList.add( aiMeta );
	}

	/**
	 * Returns at once; removal and optional storing happen on a new thread. A later register for
	 * the same process id can therefore start a new list before this thread removes the old one.
	 */
	public void deRegister( final String packageNS, final String processId, final boolean store )
	{
		Thread thread = new Thread( new Runnable()
		{

			public void run()
			{
				if( processInstances.containsKey( processId ) )
				{
					synchronized( processInstances )
					{
						processInstances.remove( processId );
					}
				}

				SM.debug( "De-Registering: " + processId );
				// A namespace with no registrations only produces debug output. An empty inner map
				// is left in place after its last process is removed.
				final Map processMap = (Map) meta.get( packageNS );
				if( processMap == null )
				{
					SM.debug( "Nothing found for :" + packageNS );
					SM.debug( "meta: " + meta );
					return;
				}

				List metaList = null;
				synchronized( processMap )
				{
					// Removing under the inner map's lock takes the whole list out, so later
					// registrations for this id start a new list.
					metaList = (List) processMap.remove( processId );
				}
				if( metaList != null )
				{
					for( Iterator metaListIter = metaList.iterator(); metaListIter.hasNext(); )
					{
						ActivityInstanceMeta aiMeta = (ActivityInstanceMeta) metaListIter.next();
						try
						{
							SM.debug( "de-register and store: " + aiMeta );
							// The meta is dropped from memory even when store is false. A failure
							// to store one meta is logged and does not stop the rest.
							if( store )
							{
								dao.storeMeta( aiMeta );
							}
						}
						catch( Exception ex )
						{
							SM.warning( ex );
						}
					}
				}
			}
		} );
		thread.start();
	}

	/**
	 * Only processes registered as a ProcessInstance and not yet deregistered can be aborted; any
	 * other id throws.
	 */
	public void killProcess( String processId ) throws Exception
	{
		if( this.processInstances.containsKey( processId ) )
		{
			SM.debug( "Killing process: " + processId );
			ProcessInstance pi = (ProcessInstance) this.processInstances.get( processId );
			pi.abortProcess();
		}
		else
		{
			throw new Exception( "Process " + processId + " is not active, can't be killed" );
		}
	}

	/**
	 * Returns the live inner map, or null if nothing was ever registered for the namespace.
	 */
	public Map getMetaForPackage( String packageNS )
	{
		return (Map) meta.get( packageNS );
	}
}
