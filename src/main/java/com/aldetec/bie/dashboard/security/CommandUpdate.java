/*
 * Handles the command editing form for SUDO resources. A POST names an action, a resource id, and
 * comma-separated include and exclude lists of regular expressions; the servlet creates, removes
 * or updates the resource and its regex properties accordingly. Results are shown by a server-side
 * forward: to the pages named in sys_successForward and sys_errorForward when they look like
 * dashboard paths, otherwise to fixed defaults. The check helpers throw exceptions whose messages
 * become the error shown to the user. GET requests are redirected to the command list.
 */
package com.aldetec.bie.dashboard.security;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.dashboard.DataValidator;
import com.aldetec.bie.dashboard.DeleteConnection;
import com.aldetec.bie.persistent.privileges.Privileges;
import com.aldetec.bie.persistent.privileges.Resource;
import com.aldetec.bie.persistent.privileges.ResourceDescriptor;
import com.aldetec.bie.persistent.privileges.ResourceFactory;
import com.aldetec.bie.persistent.privileges.SystemSynch;
import com.aldetec.toolkit.servlet.ParameterDisplay;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommandUpdate extends HttpServlet {

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * Returns the parsed id only when DataValidator accepts it as a positive integer; otherwise
	 * the exception message is shown on the error page.
	 */
	private int checkID(String id) throws Exception {
		if (DataValidator.isPositiveInteger(id))
			return Integer.parseInt(id);
		else
			throw new Exception("The ID was not an positive integer. Action failed");
	}

	private String checkResourceName(String name) throws Exception {
		if (DataValidator.isNullOrEmpty(name))
			throw new Exception("A command name is required.");
		return name;
	}
	
	/**
	 * Strips any query string, then accepts only absolute paths ending in .bie or .biejsp. For
	 * example, /view/x.bie?id=3 passes, while view/x.bie and /view/x.jsp fail.
	 */
	private static boolean isDashboardPath(String path) {
		int q = path.indexOf('?');
		String p = (q == -1) ? path : path.substring(0, q);
		return p.startsWith("/") && (p.endsWith(".bie") || p.endsWith(".biejsp"));
	}

	private String checkRegex(String regexVal) throws Exception {
		if (DataValidator.isNullOrEmpty(regexVal))
			throw new Exception("A regular expression is required.");
		return regexVal;
	}

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		response.sendRedirect("/view/commands.bie");
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		response.setContentType("text/html");

		String id = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("id"));
		String action = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("action"));

		String resourceName = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("resourceName"));
		String resourceDescription = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("resourceDescription"));

		String includeList = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("includeList"));
		String excludeList = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("excludeList"));

		String sys_successForward = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("sys_successForward"));
		String sys_errorForward = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("sys_errorForward"));

		// A missing target, or one that is not a dashboard path, falls back to the command list.
		if (sys_successForward.equals("") || !isDashboardPath(sys_successForward))
			sys_successForward = "/view/commands.bie";

		if (sys_errorForward.equals("") || !isDashboardPath(sys_errorForward))
			sys_errorForward = "/view/editCommand.bie";

		Resource resource = null;

		String error = "";

		RequestDispatcher dispatcher = null;

		try {
			// A new SUDO resource is created, added through SystemSynch and committed with its
			// description before any regex property is set from includeList. excludeList plays no
			// part when adding.
			if (action.equals("addResource")) {
				String resName = checkResourceName(resourceName);

				Resource sudo = ResourceFactory.createResource(resName,ResourceDescriptor.SUDO);
				
				SystemSynch.addResource(sudo);

				sudo.setDescription(resourceDescription);
				sudo.commitObject();

				String regexName = null;
				// Each token is a regex stored as a property key with a single-space value, and
				// tokens already present are skipped. StringTokenizer drops empty tokens, so
				// a,,b,a yields a and b once each, and an empty list adds nothing.
				StringTokenizer st = new StringTokenizer(includeList, ",");
				while (st.hasMoreElements()) {
					regexName = st.nextToken();
					if (!sudo.hasProperty(regexName)) {
						sudo.setProperty(checkRegex(regexName)," ");
					}
				}
			} else {
				// Every action other than addResource needs an existing resource, so an invalid id
				// fails here before anything changes.
				resource = ResourceFactory.findByOID(checkID(id));
			}
			// Removal forwards straight to the command list. It ignores sys_successForward, sets
			// no status and does not clear the privileges cache.
			if (action.equals("removeResource")) {
				resource.remove();
				dispatcher = getServletContext().getRequestDispatcher("/view/commands.bie");
				dispatcher.forward(request, response);
				return;
			}
			if (action.equals("updateResource")) {
				resource.setName(checkResourceName(resourceName));
				resource.setDescription(resourceDescription);
				String regexName = null;
				// Exclusions run before inclusions, so a regex named in both lists ends up
				// present.
				StringTokenizer st = new StringTokenizer(excludeList, ",");
				while (st.hasMoreElements()) {
					regexName = st.nextToken();
					if (resource.hasProperty(regexName)) {
						resource.removeProperty(checkID(id),checkRegex(regexName));
					}
				}
				st = new StringTokenizer(includeList, ",");
				while (st.hasMoreElements()) {
					regexName = st.nextToken();
					if (!resource.hasProperty(regexName)) {
						resource.setProperty(checkRegex(regexName)," ");
					}
				}
				resource.commitObject();
			}
			// An unrecognised action with a valid id changes nothing but still reaches this point
			// and reports success.
			Privileges.cleanCache();
			request.setAttribute("status", "Update Successful");
			// The ServletException thrown here is inside the try, so the catch below sends it to
			// the error page.
			if (!DeleteConnection.isSafeForward(sys_successForward)) throw new ServletException("Invalid forward target");
			dispatcher = getServletContext().getRequestDispatcher(sys_successForward);
			dispatcher.forward(request, response);
			return;
		} catch (Exception e) {
			Privileges.cleanCache();
			// An exception without a message is logged and replaced with generic text, so the
			// error page never receives null.
			if (e.getMessage() == null) {
				SM.info("Caught non-error-message exception handling update?");
				SM.warning(e);
				request.setAttribute("error", "An internal error occurred.");
			} else {
				request.setAttribute("error", e.getMessage());
			}
			// Thrown from inside the catch, this exception leaves the servlet instead of being
			// forwarded.
			if (!DeleteConnection.isSafeForward(sys_errorForward)) throw new ServletException("Invalid forward target");
			dispatcher = getServletContext().getRequestDispatcher(sys_errorForward);
			dispatcher.forward(request, response);
			return;
		}
	}
}
