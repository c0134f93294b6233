/*
 * Holds the state of a user and snippet management page for a template: the full user list, the
 * managed user, that user's snippet configurations, a pending new snippet, and which snippets are
 * broken. The user list and snippet array are read by index, and accessors return a neutral value
 * (-1, "", false) for an index at or beyond the size. Broken snippets are tracked by OID, with -1
 * standing for the new, unsaved snippet, and their rejected XML replaces the stored text when
 * displayed. Errors accumulate into one message.
 */
package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.SBIEConfiguration;
import com.aldetec.bie.persistent.privileges.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SBIEUserManagerData {

	ArrayList userList; // Entire list of users to be managed	
	SBIEConfiguration[] snippets;

	String username; // User currently being managed
	int useroid;
	/**
	 * When true, the page is editing the not-yet-saved snippet rather than an existing one.
	 */
	boolean addingSnippet; // flag: are we managing the possible new snippet?
	String newSnippetName;
	String newSnippetXML;
	HashSet brokenSnippetSet; // contains oids of broken snippets
	HashMap brokenSnippetXML; // contains broken xml, keyed by snippet oid
	
	String errorMessage = null;

	public SBIEUserManagerData() {
		userList = new ArrayList();
		snippets = new SBIEConfiguration[0];		
		username = "";
		useroid = -1;
		errorMessage = null;

		brokenSnippetSet = new HashSet();
		brokenSnippetXML = new HashMap();
	}

	/**
	 * Clears and then loads the user list, so a freshly built default already has users or an
	 * error.
	 */
	public static SBIEUserManagerData getDefault() {
		SBIEUserManagerData def = new SBIEUserManagerData();
		def.initialize();
		def.readUserList();
		return def;
	}

	public void initialize() {
		userList.clear();
	}

	void readUserList() {
		userList.clear();
		try {
			// On failure the list stays empty after the clear above, and the error is added to the
			// message.
			userList = User.findAll();
		} catch(Exception e) {
			SM.debug("Failed to read user list for SBIEUserManagerData: " + e);
			SM.warning(e);
			setError("Failed to read user list.");
		}
	}

	public int getUserListCount() {
		return userList.size();
	}

	public int getUserListOID(int index) {
		if (index >= userList.size())
			return -1;
		User u = (User)userList.get(index);
		return u.getOID();
	}

	public String getUserListName(int index) {
		if (index >= userList.size())
			return "";
		User u = (User)userList.get(index);
		if (u.getUserName() == null)
			return "";
		return u.getUserName();
	}
	
	public boolean isUserListActive(int index) {
		if (index >= userList.size())
			return false;
		User u = (User)userList.get(index);
		return u.isActive();
	}

	public String getUserName() {
		if (username == null)
			return "";
		return username;
	}

	public int getUserOID() {
		return useroid;
	}

	public int getSnippetCount() {
		return snippets.length;
	}

	public int getSnippetOID(int index) {
		if (index >= snippets.length)
			return -1;
		return snippets[index].getOID();
	}

	public String getSnippetName(int index) {
		if (index >= snippets.length)
			return "";
		if (snippets[index].getName() == null)
			return "";
		// Names pass through SBIEUserManager.escapeAttr before reaching the page.
		return SBIEUserManager.escapeAttr(snippets[index].getName());
	}

	public String getSnippetXML(int index) {
		if (index >= snippets.length)
			return "";
		String xml = "";
		Integer oidkey = new Integer(snippets[index].getOID());
		// XML that failed to save is shown in preference to the stored snippet, so the user sees
		// what they typed.
		if (brokenSnippetXML.containsKey(oidkey))
			xml = (String)brokenSnippetXML.get(oidkey);
		else if (snippets[index].getSnippet() != null)
			xml = snippets[index].getSnippet();
		return SBIEUserManager.escapeAttr(xml);
	}

	public boolean isSnippetEnabled(int index) {
		if (index >= snippets.length)
			return false;
		return snippets[index].isEnabled();
	}

	public void setBrokenSnippet(int snippetoid) {
		brokenSnippetSet.add(new Integer(snippetoid));
	}

	public void setBrokenSnippet(int snippetoid, String brokenXML) {
		brokenSnippetSet.add(new Integer(snippetoid));
		brokenSnippetXML.put(new Integer(snippetoid), brokenXML);
	}

	public void setNewBrokenSnippet() {
		// -1 is the key reserved for the new snippet, matched by isNewSnippetBroken.
		brokenSnippetSet.add(new Integer(-1));
	}

	public boolean isSnippetBroken(int index) {
		// An index past the end counts as broken, unlike the other accessors, which return a
		// neutral value.
		if (index >= snippets.length)
			return true;
		return brokenSnippetSet.contains(new Integer(snippets[index].getOID()));
	}

	public boolean isNewSnippetBroken() {
		return brokenSnippetSet.contains(new Integer(-1));
	}

	public void setUserName(String name) {
		username = name;
	}

	public void setUserOID(int oid) {
		useroid = oid;
	}

	public void setSnippets(List input) {
		// Copies the list into a typed array; every element must be an SBIEConfiguration or the
		// copy fails.
		this.snippets = (SBIEConfiguration[])input.toArray(new SBIEConfiguration[0]);
	}

	public List getSnippets() {
		return Arrays.asList(snippets);
	}

	public boolean isAddingSnippet() {
		return addingSnippet;
	}

	public void setAddingSnippet(boolean perhaps) {
		addingSnippet = perhaps;
	}

	public String getNewSnippetName() {
		return SBIEUserManager.escapeAttr(newSnippetName);
	}

	public void setNewSnippetName(String name) {
		// A null name leaves any earlier value in place.
		if (name != null)
			newSnippetName = name;
	}

	public String getNewSnippetXML() {
		return SBIEUserManager.escapeAttr(newSnippetXML);
	}

	public void setNewSnippetXML(String xml) {
		if (xml != null)
			newSnippetXML = xml;
	}

	public boolean hasError() {
		return (errorMessage != null);
	}

	public String getError() {
		return (errorMessage == null) ? "" : errorMessage;
	}

	public void setError(String message) {
		// Messages are joined with " <BR> ": setting "A" then "B" gives "A <BR> B".
		if (errorMessage != null)
			errorMessage = errorMessage + " <BR> " + message;
		else
			errorMessage = message;
	}
	
}
