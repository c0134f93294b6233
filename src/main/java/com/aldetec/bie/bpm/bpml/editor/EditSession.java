package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.editor.validation.InvalidPackageException;

import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * This class represents a modify session or transaction of
 * a BIE workflow.  This is the base implementation, intended
 * to implement basic features common to all EditSessions.
 */
public abstract class EditSession {

	private static Map map = Collections.synchronizedMap(new HashMap());
	
    /** 
     * Returns true if an edit session already exists for this 
     * workflow.  While the session is opened by only one user,
     * other users requesting access will receive a SessionLockedException
     * that explains the current holder of the edit lock.
     */
	public static boolean editSessionExists(String targetNS) {		
		EditSession s = (EditSession)map.get(targetNS);
		if (s != null) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * For testing/administration purposes, you can see who is currently editing
     * the package. 
     * 
     * @param packageNS
     * @returns the Principal who is editing, or null if no one is
     */
    protected static Principal whoIsEditing(String packageNS) {
        if (map.containsKey(packageNS)) {
            EditSession s = (EditSession)map.get(packageNS);
            return s.getUserPrincipal();
        }
        return null;
    }
    
    
    /**
     * This method will recover an EditSession if one exists for the package
     * (per editSessionExists).  The session will be accquired and 'newId' will
     * be assigned to the session (so future calls on this session must use newId)
     */
    protected static EditSession recoverEditSession(String packageNS, String oldId, String newId) throws Exception {
        EditSession session = null;
        
        session = getSession(packageNS, oldId);
        if (session == null) {
            throw new InternalError("Edit session not found for id: '"+oldId+
                "', package: '"+packageNS+"'");
        }
        session.setId(newId);
        return session;
    }
	
	
	/**
	 * This method will initialize an EditSession if it doesn't exist, or return
	 * the existing one if it belongs to the given session id.
	 */
	public static synchronized EditSession getEditSession(String packageNS, String packageVersion, Principal principal, String sessionId) throws Exception {
		EditSession session;
		
		if(map.containsKey(packageNS)) {
			// check for if this session is this user
			session = (EditSession)map.get(packageNS);
			if(!session.getId().equals(sessionId)) {
				// if not, throw an error
				session = (EditSession)map.get(packageNS);
				SessionLockedException sle = 
                    new SessionLockedException("'"+packageNS+
                        "' is currently locked by '"+session.getUserPrincipal().getName()+"'.");
                sle.setLockedBy(session.getUserPrincipal().getName());
                sle.setSessionId(session.getId());
                throw sle;
			}			
		} else {
			session = new DefaultEditSession(packageNS, packageVersion);
			session.setUserPrincipal(principal);
			session.setId(sessionId);			
			map.put(packageNS, session);  
		}				
		return session;
	}
	
	public static EditSession getEditSession(String packageNS, Principal principal, String sessionId) throws Exception {
		return getEditSession(packageNS, "HEAD", principal, sessionId);
	}
	/**
	 * Returns the session for the specified pacakge.
	 */
	private static synchronized EditSession getSession(String packageNS, String id) {
		if(map.containsKey(packageNS)) {
			return (EditSession)map.get(packageNS);
        }
        
        return null;
	}
	
	public static EditSession newReadonlySession(String packageNS, Principal principal, String sessionId) throws Exception {
		EditSession session = new DefaultEditSession(packageNS);
		session.setUserPrincipal(principal);
		session.setId(sessionId);
		session.setReadonly(true);
		return session;
	}
    
	String sessionId;	
	public String getId() {
		return sessionId;
	}
	protected void setId(String id) {
	    sessionId = id;
	}
    
    Principal principal;
    protected void setUserPrincipal(Principal principal) {
        this.principal = principal;
    }
    public Principal getUserPrincipal() {
        return principal;
    }
    
	
	protected boolean readonly = false;
	public boolean isReadonly() {return readonly;}
	protected void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * Returns the FQ bpml file location on this machine 
	 */
	public abstract String getPackageLocation();

	/**
	 * Returns the package this session is editing
	 */
	public abstract com.aldetec.bie.bpm.bpml.lang.Package getPackage() throws Exception;
	
	/**
	 * Returns the TargetNamespace used for this workflow
	 */
	public abstract String getPackageNS();

	/**
	 * Returns the milliseconds until the session will be expired and the
	 * associated lock released.
	 */
	protected abstract long getExpireInterval(); 

	/**
	 * Sets the milliseconds until the session will be expired and the
	 * associated lock released.
	 */
	protected abstract void setExpireInterval(long interval); 
	
	/**
	 * Ends the edit session and releases the edit lock on the workflow.
	 */
	public void endSession() throws Exception {
		map.remove(getPackageNS());
	}
	
	/**
	 * Validates the workflow without saving it.  An InvalidPackageException
	 * will be thrown if the validation does not succeed (exception contains
	 * all validation errors).
	 */
	protected abstract void validatePackage() throws InvalidPackageException;
		
	/**
	 * Validates the workflow for integrity and writes it to
	 * disk.  An InvalidPackageException will be thrown if
	 * the validation does not succeed (exception contains all
	 * validation errors)
	 */
	protected abstract void savePackage() throws Exception;

	/**
	 * Stores the current state of the workflow without validating it.
	 */
	protected abstract void tempSave() throws Exception;
	
	/**
	 * Runs the spedified BIE webtier command against this
	 * workflow, using properties as context.
	 */
	protected abstract void runCommand(String command, HttpServletRequest properties) throws Exception;
	
	
	/**
	 * Returns the ActivityMeta instance associated with this
	 * workflow by Activity ID.
	 */
	public abstract ActivityMeta getActivityMeta(String activityId) throws Exception;

	/**
	 * Returns the ActivityListMeta instance associated with this
	 * workflow by ActivityList ID.
	 */
	public abstract ActivityListMeta getActivityListMeta(String activityListId) throws Exception;
	
	/**
	 * This method will return a List of context properties that have
	 * the specified activityListId in scope.  For example, passing
	 * in the process definitions' ActivityListId will return all
	 * properties declared in the process.
	 * Passing the ActivityListId of an Activity, or a scoped set
	 * if activity(s) will return the properties that these Activities
	 * have access to accoring to BPML scoping rules
	 */
	public abstract java.util.List getAvailableContextProperties(String activityListId) throws Exception;
		
	/**
	 * Returns all available context properties
	 */
	public abstract java.util.List getAllContextProperties() throws Exception;
	
	/**
	 * This method will return a Map of context properties that have
	 * the specified activityListId in scope.  For example, passing
	 * in the process definitions' ActivityListId will return all
	 * properties declared in the process.
	 * Passing the ActivityListId of an Activity, or a scoped set
	 * if activity(s) will return the properties that these Activities
	 * have access to accoring to BPML scoping rules
	 */
	public abstract Map getAvailableContextPropertiesMap(String activityListId) throws Exception;
	
	/**
	 * Returns all available context properties
	 */
	public abstract Map getAllContextPropertiesMap() throws Exception;
    
    /**
     * Returns the list of commands that have been issued
     * during this modification that can be undone.
     */
    public abstract LinkedList getCommandHistory();
    
    /**
     * Returns the list of commands that have been undone
     * during this modification that can be redone.
     */
    public abstract LinkedList getCommandFuture();
    
    /**
     * Returns true if the session has changed since the last 
     * build
     */
    public abstract boolean isDirty();
}
