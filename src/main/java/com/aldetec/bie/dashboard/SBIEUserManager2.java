/*
 * Builds the per-user configuration page: each request loads the user list and one user's stored
 * configuration XML, applies any submitted form values, optionally saves, and forwards to a view.
 * handle drives the whole sequence, gathering everything into a Data object that the inner
 * UserData and ExtraClassData types feed. A user with no stored record gets a generated default
 * configuration, which is only written to the database when a save is requested. Failures along
 * the way are recorded as an error string on Data rather than aborting, so the view is always
 * rendered.
 */
package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.SBIEConfigData;
import com.aldetec.bie.persistent.privileges.User;
import com.aldetec.bie.persistent.sbie.ConfigData;
import com.aldetec.bie.persistent.sbie.DefaultConfiguration;
import com.aldetec.bie.persistent.sbie.DigesterConfig;
import com.aldetec.bie.persistent.sbie.RequestParser;
import com.aldetec.bie.persistent.sbie.SnippetGenerator;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.SAXException;

public class SBIEUserManager2 extends HttpServlet {

	/**
	 * GET and POST go through the same handler, so form values and the save action are honoured
	 * either way.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {
		handle(req, resp);
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {
		handle(req, resp);
	}
	
	/**
	 * Request-scoped state handed to the view under the attribute "data"; the view reads it
	 * through the getters.
	 */
	public class Data {

		protected boolean isNew = true;

		protected boolean sentToClient = false;
		
		protected String error = null;

		protected ConfigData config = null;

		protected String user = null;

		protected Collection userlist = new ArrayList();

		protected String currentUserOID = null;

		protected Collection snippets = null;

		public static final String PARAM_USER = "uid";

		public static final String PARAM_ACTION = "act";

		public void setIsNew(boolean isNew) {
			this.isNew = isNew;
		}

		public boolean getIsNew() {
			return this.isNew;
		}

		public void setSentToClient(boolean stc) {
			this.sentToClient = stc;
		}

		public boolean getSentToClient() {
			return this.sentToClient;
		}

		/**
		 * A missing uid parameter selects OID "1", so the page always has some user to show.
		 */
		public void setCurrentUserOID(String current) {
			this.currentUserOID = current;
			if (currentUserOID == null)
				this.currentUserOID = "1"; // This is the default.
		}

		public String getPARAM_USER() {
			return PARAM_USER;
		}

		public String getPARAM_ACTION() {
			return PARAM_ACTION;
		}

		public String getCurrentUserOID() {
			return this.currentUserOID;
		}

		public void setUsername(String user) {
			this.user = user;
		}

		public String getUsername() {
			return user;
		}

		public void setConfig(ConfigData config) {
			this.config = config;
		}

		public ConfigData getConfig() {
			return config;
		}

		public void setError(String error) {
			this.error = error;
		}

		public String getError() {
			return error;
		}

		public Collection getUserlist() {
			return userlist;
		}

		/**
		 * Must run after setCurrentUserOID, because it compares each OID against currentUserOID to
		 * flag the current user and take its name; any previous list is discarded.
		 */
		public void setUserlist(Collection persistentUsers) {
			userlist = new ArrayList();
			Iterator it = persistentUsers.iterator();
			while(it.hasNext()) {
				User userObj = (User)it.next();
				UserData ud = new UserData(userObj);
				if (ud.getOid().equals(currentUserOID)) {
					ud.setCurrent(true);
					setUsername(ud.getName());
				}
				userlist.add(ud);
			}
		}

		/**
		 * Requires config to be set, since it dereferences it without a null check.
		 */
		public int getExtraCount() {
			return this.config.getExtraClasses().size();
		}

		public Collection getExtraClasses() {
			ArrayList l = new ArrayList();
			Iterator it = this.config.getExtraClasses().iterator();
			while(it.hasNext()) {
				// Indexes are 1-based in iteration order: with three extra class names they get 1,
				// 2 and 3.
				ExtraClassData e = new ExtraClassData(l.size() + 1, (String)it.next());
				l.add(e);
			}
			return l;
		}

		/**
		 * A null config (the XML failed to digest) yields an empty collection, so the view can
		 * iterate without a null check.
		 */
		public Collection getClientConf() {
			if (this.config != null)
				return this.config.getClients();
			return new ArrayList();
		}

		public int getClientCount() {
			if (this.config != null)
				return this.config.getClients().size();
			return 0;
		}

		public void setSnippets(Collection snippets) {
			this.snippets = snippets;
		}

		public Collection getSnippets() {
			return snippets;
		}
	}

	/**
	 * View-side copy of a User holding the OID as a string, so it can be compared with the uid
	 * request parameter.
	 */
	public class UserData {

		protected boolean current;

		protected String oid;

		protected String name;
		
		public UserData(User user) {
			// OID 7 becomes "7", which matches uid=7 but not uid=07.
			this.oid = String.valueOf(user.getOID());
			this.name = user.getUserName();
			this.current = false;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return this.name;
		}

		public void setOid(String oid) {
			this.oid = oid;
		}

		public void setOid(int oid) {
			this.oid = String.valueOf(oid);
		}

		public String getOid() {
			return this.oid;
		}

		public void setCurrent(boolean current) {
			this.current = current;
		}

		public boolean isCurrent() {
			return current;
		}
	}

	public class ExtraClassData {

		public int index;

		public String value;

		public ExtraClassData(int index, String value) {
			this.index = index;
			this.value = value;
		}

		public int getIndex() {
			return index;
		}

		public String getValue() {
			return value;
		}
	}

	public void handle(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {

		Data data = new Data();
		
		// Set first, because setUserlist on the next step relies on it.
		data.setCurrentUserOID(req.getParameter("uid"));

		try {
			// Any failure leaves the list empty and the error set, and processing continues.
			data.setUserlist(User.findAll());
		} catch(Exception e) {
			data.setError("Could not get user list");
		}

		String confXML = null;

		int userOID = -1;
		
		try {
			// A non-numeric uid only logs a warning and leaves userOID at -1, which is then used
			// for the lookup.
			userOID = Integer.parseInt(data.getCurrentUserOID());
		} catch(NumberFormatException e) {
			SM.warning("Unparseable OID '" + data.getCurrentUserOID() + "'");
			SM.warning(e.getMessage());
		}

		SBIEConfigData confDataObj = null;

		try {
			// A missing record surfaces as SQLException, which switches to the default
			// configuration below.
			confDataObj = SBIEConfigData.findByUserOID(userOID);
			confXML = confDataObj.getConfig();
			data.setIsNew(false);
		} catch(SQLException e) {
			SM.debug("No config data for oid=" + userOID);
			SM.debug(e.getMessage());
			// If no configuration is found, set this and continue with the default
			data.setIsNew(true);
			String hostname = "(unknown)";
			String hostport = "5804";
			DefaultConfiguration def = DefaultConfiguration.newInstance();
			confXML = def.getConfiguration(hostname, hostport);
			// The new record lives only in memory here; it is committed only if the save branch
			// below runs.
			confDataObj = SBIEConfigData.create();
			confDataObj.setConfig(confXML);
			confDataObj.setUserOID(userOID);
			confDataObj.setEnabled(true);
		}
		try {
			DigesterConfig dc = new DigesterConfig();
			// Malformed XML leaves config null, which later disables parsing, saving and snippet
			// generation.
			data.setConfig(dc.digest(confXML));
			data.setSentToClient(confDataObj.getSentToClient());
			//Debug
			SM.debug("User config: ");
			SM.debug(data.getConfig().toString());
		} catch(SAXException e) {
			SM.warning("Error in default configuration XML:");
			SM.warning(e);
			data.setError("Error in default configuration");
		}

		// If there are changes in the request, read in the form values.
		// Othewise, defaults will be used.
		boolean parsed = false;
		try {
			if (data.getConfig() != null) {
				// Form values overwrite the digested configuration in place; parsed stays false
				// when there is no config or parsing fails.
				RequestParser.parseRequest(req, data.getConfig());
				parsed = true;
			}
		} catch(RequestParser.ParseException e) {
			data.setError("Data not saved: " + e.getMessage());
			SM.debug("Error in parseRequest: " + e.getMessage());
			SM.debug(e);
		}

		// Save if requested
		String act = req.getParameter("act");
		// Saving needs both a successful parse and act=save, so a rejected form is never written.
		if (parsed && act != null && act.equals("save")) {
			try {
				confDataObj.setConfig(data.getConfig().toString());
				// Resetting sentToClient marks the saved configuration as not yet delivered to the
				// client.
				confDataObj.setSentToClient(false);
				SM.debug("Saving config changes");
				confDataObj.commit();
				data.setIsNew(false);
			} catch(SQLException e) {
				data.setError("Cannot save: database error");
				SM.debug("No config data for oid=" + userOID);
				SM.debug(e);
			}
		}
		// Snippets are derived from the final configuration, including any form changes just
		// applied.
		if (data.getConfig() != null)
			data.setSnippets(SnippetGenerator.generateSnippets(data.getConfig()));
		else
			data.setSnippets(new ArrayList());

		req.setAttribute("data", data);
		// The forward happens even on errors, so the view must render whatever Data holds.
		RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/view/sbieUsers2.bie");
		dispatcher.forward(req, resp);
		return;
	}

}
