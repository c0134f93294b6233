/*
 * Holds one user's editing session over a workflow package. The constructor loads the package into
 * a command dispatcher's context and starts an inactivity timer. Each runCommand call restarts the
 * timer and forwards the request to the dispatcher. When the timer fires, timeExpired ends the
 * session, which drops its entry from the shared session map in EditSession and so frees the
 * package for others. tempSave caches unchecked work, while savePackage validates, caches and
 * promotes the version. Meta, context-property and undo/redo queries are all answered by the
 * dispatcher's command context.
 */
package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.editor.validation.InvalidPackageException;
import com.aldetec.bie.bpm.bpml.editor.validation.ValidationTraversal;
import com.aldetec.bie.commons.logging.SM;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class DefaultEditSession extends EditSession implements TimerListener {
	private String packageNS;
	private com.aldetec.bie.bpm.bpml.lang.Package pkg;
	private String location;
	
	private CommandDispatcher dispatcher = CommandDispatcher.newInstance();
	/**
	 * 3600000 ms is one hour; a changed value only applies to the next timer started.
	 */
	private long expireInterval = 3600000; // by default 1 hr
	private boolean expired = false;
	private String version;

	
	public DefaultEditSession(String packageNS) throws Exception {
		this(packageNS, "HEAD");
	}
	
	/**
	 * version and packageNS must be set before loadPackage reads them; field initializers such as
	 * pvm and dispatcher have already run by this point.
	 */
	public DefaultEditSession(String packageNS, String version) throws Exception {
		this.version = version;
		this.packageNS = packageNS;
		loadPackage();
		startTimer();
	}
	
	public String getPackageNS() {
		return packageNS;
	}
	
	public String getPackageLocation() {
		return PackageUtility.getLocation(packageNS);
	}
	
	public void setPackageNS(String packageNS) {
		this.packageNS = packageNS;
	}
	
	public com.aldetec.bie.bpm.bpml.lang.Package getPackage() throws Exception {
		if (pkg == null) {
			loadPackage();
		}
		return pkg;
	}

	
	PackageVersionManager pvm = PackageVersionManager.newInstance();
	private void loadPackage() throws Exception {
		java.io.File f = new File(PackageUtility.getLocation(packageNS));
		// HEAD opens the current package for editing; any other version string goes through
		// editVersion instead.
		if (version.equals("HEAD")) {
			pkg = pvm.editPackage(packageNS);			
		} else {			
			pkg = pvm.editVersion(packageNS);
		}			
		dispatcher.getCommandContext().setPackage(pkg);
	}
	boolean dirty = false;
	SessionTimer timer;
	
	protected void tempSave() throws Exception {
		pvm.commitToCache(pkg);
		dirty = true;
	}
	
	public boolean isDirty() {
		return dirty;
	}
	
	protected void savePackage() throws Exception {
		try {
			validatePackage();
			pvm.commitToCache(pkg);
		} catch (InvalidPackageException ipe) {
			// commit anyhow
			pvm.commitToCache(pkg);
			// Rethrowing skips promoteVersion and leaves dirty as it was, so invalid work is
			// cached but not promoted.
			throw ipe;
		}			
		pvm.promoteVersion(packageNS);
		dirty = false;
	}
	
	public long getExpireInterval() {
		return expireInterval;	
	}
	
	public void setExpireInterval(long interval) {
		expireInterval = interval;
	}
	
	public void endSession() throws Exception {
		// Sessions made read-only by newReadonlySession are not put in the shared map, so there is
		// no lock to release.
		if (readonly) return;
		if (timer != null) timer.stop();
		super.endSession();
		expired = true;
	}

	protected void runCommand(String command, HttpServletRequest properties) throws Exception {
		if (expired) {
			throw new SessionExpiredException(principal.getName());
		}
		// Restarting the timer on every command makes the timeout measure inactivity rather than
		// session age.
		startTimer();
		dispatcher.dispatchCommand(command, properties);
	}
	
	private void startTimer() {
		if (readonly) return;
		// Stopping the previous timer leaves only the newest countdown able to expire the session.
		if (timer != null) timer.stop();
		timer = new SessionTimer(expireInterval);
		timer.addTimerListener(this);
		new Thread(timer).start();
	}
	
	//----- TimerListener interface
	public void timeExpired() {
		try {
			// Set first so that runCommand rejects further commands even if endSession throws.
			expired = true;
			endSession();
		} catch (Exception ex) {
			SM.warning(ex);
		}
	}


	public ActivityMeta getActivityMeta(String id) throws Exception {
		return dispatcher.getCommandContext().getActivityMeta(id);
	}
	
	public ActivityListMeta getActivityListMeta(String id) throws Exception {
		return dispatcher.getCommandContext().getActivityListMeta(id);
	}
	
	public List getAvailableContextProperties(String activityId) throws Exception { 
		return dispatcher.getCommandContext().getAvailableContextProperties(activityId);
	}
	
	public java.util.List getAllContextProperties() throws Exception {
		return dispatcher.getCommandContext().getAllContextProperties();
	}
	
	public Map getAvailableContextPropertiesMap(String activityId) throws Exception { 
		return dispatcher.getCommandContext().getAvailableContextPropertiesMap(activityId);
	}
	
	public java.util.Map getAllContextPropertiesMap() throws Exception {
		return dispatcher.getCommandContext().getAllContextPropertiesMap();
	}
	
	protected void validatePackage() throws InvalidPackageException {
		ValidationTraversal t = new ValidationTraversal(dispatcher.getCommandContext());
		// Validation starts at the command context's process, so it sees every change that
		// commands have made.
		t.traverse(dispatcher.getCommandContext().getProcess());
		java.util.List errors = t.getErrors();
		if (errors.size() > 0) {
			SM.debug("Validation found "+errors.size()+" errors");
			throw new InvalidPackageException("Errors found in workflow", errors);
		}
	}
	
	public LinkedList getCommandHistory() {
		return dispatcher.getCommandContext().getPastCommands();
	}
	
	public LinkedList getCommandFuture() {
		return dispatcher.getCommandContext().getFutureCommands();
	}
}
