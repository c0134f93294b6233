/*
 * Handles the group editing form. Depending on the action parameter, it deletes a role, adds or
 * drops member users, adds or drops resources, or creates a role; the user and resource ids come
 * as comma-separated lists in includeList and excludeList. Every action except deletion then loads
 * or creates the role, sets the description if the form sent one, commits, and clears the
 * privileges cache before forwarding. Forward targets come from the form only when they look like
 * dashboard paths, and exception messages are shown on the error page.
 */
package com.aldetec.bie.dashboard.security;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.dashboard.DataValidator;
import com.aldetec.bie.dashboard.DeleteConnection;
import com.aldetec.bie.persistent.privileges.Privileges;
import com.aldetec.bie.persistent.privileges.ResourceFactory;
import com.aldetec.bie.persistent.privileges.Role;
import com.aldetec.bie.persistent.privileges.User;
import com.aldetec.toolkit.servlet.ParameterDisplay;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GroupUpdate extends HttpServlet {

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * Returns the parsed id only when DataValidator accepts it as a positive integer; otherwise
	 * the exception message becomes the error shown to the user.
	 */
	private int checkID(String id) throws Exception {
		if (DataValidator.isPositiveInteger(id))
			return Integer.parseInt(id);
		else
			throw new Exception("The ID was not an positive integer. Action failed");
	}

	/**
	 * Strips any query string, then accepts only absolute paths ending in .bie or .biejsp. For
	 * example, /view/groups.bie?x=1 passes and groups.bie fails.
	 */
	private static boolean isDashboardPath(String path) {
		int q = path.indexOf('?');
		String p = (q == -1) ? path : path.substring(0, q);
		return p.startsWith("/") && (p.endsWith(".bie") || p.endsWith(".biejsp"));
	}

	private String checkName(String name) throws Exception {
		if (DataValidator.isNullOrEmpty(name))
			throw new Exception("A group name is required.");
		return name;
	}

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		response.sendRedirect("/view/groups.bie");
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		response.setContentType("text/html");
		
		String id = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("id"));

		String action = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("action"));

		String name = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("name"));
		String description = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("description"));

		String includeList = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("includeList"));
		String excludeList = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("excludeList"));

		String sys_successForward = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("sys_successForward"));
		String sys_errorForward = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("sys_errorForward"));

		// A missing target, or one that is not a dashboard path, falls back to the group list.
		if (sys_successForward.equals("") || !isDashboardPath(sys_successForward))
			sys_successForward = "/view/groups.bie";

		if (sys_errorForward.equals("") || !isDashboardPath(sys_errorForward))
			sys_errorForward = "/view/editGroup.bie";

		Role role = null;

		String error = "";

		RequestDispatcher dispatcher = null;
		
		
		try {
			// Deletion clears the cache and returns at once, so it skips the commit below and
			// ignores sys_successForward.
			if (action.equals("del")) {
				role = Role.findByOID(checkID(id));
				role.remove();
				Privileges.cleanCache();
				dispatcher = getServletContext().getRequestDispatcher("/view/groups.bie");
				dispatcher.forward(request, response);
				return;
			}
			if (action.equals("updGroups")) {
				role = Role.findByOID(checkID(id));
				// Tokens are parsed with Integer.parseInt, so a non-numeric token such as x throws
				// NumberFormatException, and its message goes to the error page.
				StringTokenizer st = new StringTokenizer(includeList, ",");
				User u = null;
				while (st.hasMoreElements()) {
					int uid = Integer.parseInt(st.nextToken());
					if (!role.isUserIncluded(uid)) {
						role.addUser(User.findByOID(uid));
					}
				}
				st = new StringTokenizer(excludeList, ",");
				u = null;
				while (st.hasMoreElements()) {
					int uid = Integer.parseInt(st.nextToken());
					// User 1 is skipped on removal, matching the add branch, which puts user 1
					// into every new role.
					if (role.isUserIncluded(uid) && (uid != 1)) {
						role.removeUser(User.findByOID(uid));
					}
				}
			}

			if (action.equals("updResource")) {
				role = Role.findByOID(checkID(id));
				StringTokenizer st = new StringTokenizer(includeList, ",");
				User u = null;
				while (st.hasMoreElements()) {
					int uid = Integer.parseInt(st.nextToken());
					if (!role.isResourceIncluded(uid)) {
						role.addResource(ResourceFactory.findByOID(uid));
					}
				}
				st = new StringTokenizer(excludeList, ",");
				u = null;
				while (st.hasMoreElements()) {
					int uid = Integer.parseInt(st.nextToken());
					// Resource id 1 is likewise kept when resources are removed.
					if (role.isResourceIncluded(uid) && (uid != 1)) {
						role.removeResource(ResourceFactory.findByOID(uid));
					}
				}
			}
			// The add action creates the role from name and includes user 1. Every other action,
			// including updGroups and updResource, reloads the role by id here before the commit.
			if (action.equals("add")) {
				role = Role.create(checkName(name));
				role.addUser(User.findByOID(1)); // make sure to add the admin to the group.		
			} else {
				role = Role.findByOID(checkID(id));
			}
			// Tests the raw parameter, so an absent description keeps the stored one while an
			// empty field clears it.
			if (request.getParameter("description") != null)
				role.setDescription(description);
			role.commitObject();
			Privileges.cleanCache();
			if (!DeleteConnection.isSafeForward(sys_successForward)) throw new ServletException("Invalid forward target");
			dispatcher = getServletContext().getRequestDispatcher(sys_successForward);
			dispatcher.forward(request, response);
			return;
		} catch (Exception e) {
			Privileges.cleanCache();
			if (e.getMessage() == null) {
				SM.warning(e);
				request.setAttribute("error", "An internal error occurred.");
			} else {
				request.setAttribute("error", e.getMessage());
			}
			// Thrown from inside the catch, this exception leaves the servlet instead of being
			// forwarded.
			if (!DeleteConnection.isSafeForward(sys_errorForward)) throw new ServletException("Invalid forward target");
			dispatcher = getServletContext().getRequestDispatcher(sys_errorForward);;
			dispatcher.forward(request, response);
			return;
		}
	}
}
