/*
 * Serves dashboard page requests. On the first request of a session it binds the
 * container-authenticated user to the session and caches an admin flag and the Production
 * profile's SBIE setting. It then rewrites the requested .bie or .biejsp path to a .jsp path and
 * includes that page. securityCheck decides which page is actually included, using two fixed
 * substring lists and isAdmin. Both read the session's userID, so it must be set before either
 * runs. Any failure goes to the page context's exception handling.
 */
package com.aldetec.bie.dashboard.security;

import com.aldetec.bie.persistent.SystemProfile;
import com.aldetec.bie.persistent.privileges.Role;
import com.aldetec.bie.persistent.privileges.User;
import com.aldetec.toolkit.StringTools;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspRuntimeLibrary;

public class Access extends HttpServlet {

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	public void destroy() {

	}

	protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		JspFactory _jspxFactory = null;
		PageContext pageContext = null;
		HttpSession session = null;
		ServletContext application = null;
		ServletConfig config = null;
		JspWriter out = null;
		Object page = this;
		JspWriter _jspx_out = null;
		try {
			_jspxFactory = JspFactory.getDefaultFactory();
			response.setContentType("text/html;charset=ISO-8859-1");
			// The page context buffers 8192 bytes of output, creates a session if needed, and
			// sends exceptions passed to handlePageException to /errorPage.jsp.
			pageContext = _jspxFactory.getPageContext(this, request, response,
					"/errorPage.jsp?", true, 8192, true);
			application = pageContext.getServletContext();
			config = pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;
			// establish the session user from the container-authenticated remote user
			if (session.getAttribute("userID") == null) {
				// Without a container login there is no name to look up, so the user returns to
				// the start page and nothing is stored in the session.
				if (request.getRemoteUser() == null) {
					response.sendRedirect("/index.jsp");
					return;
				}
				
				User user = User.findByName(request.getRemoteUser());
                // An inactive account gets no userID, so each later request repeats this lookup
                // and is redirected again.
                if (user.isActive()) {
				    session.setAttribute("userID", new Integer(user.getOID()));
                } else {
                    response.sendRedirect("/index.jsp");
                    return;
                }
				// isAdmin reads the userID stored just above, so this check must stay after it.
				if (isAdmin(session)) {
					session.setAttribute("isAdmin", new Boolean(true));
				} else
					session.setAttribute("isAdmin", new Boolean(false));
			}
			// Loaded once per session, so a later change to the Production profile is only seen in
			// a new session.
			if (session.getAttribute("SBIE.show") == null) {
				SystemProfile sp = SystemProfile.findByName("Production");

				session.setAttribute("SBIE.show", sp.getShowSBIE());
			}
			String path = request.getServletPath();
			// Example: /view/inbox.biejsp becomes /view/inbox.jsp and is included on its own,
			// while /view/inbox.bie becomes /view/inbox.jsp wrapped between dashboardTop and
			// dashboardBottom.
			if (path.indexOf(".biejsp") != -1) {
				path = request.getServletPath().replaceAll("\\.biejsp", ".jsp");
				// securityCheck may substitute the access-denied page, so the include must use its
				// result rather than the rewritten path.
				path = securityCheck(path, session, request);
				JspRuntimeLibrary.include(request, response, path, out, false);
			} else {
				path = request.getServletPath().replaceAll("\\.bie", ".jsp");
				path = securityCheck(path, session, request);
				JspRuntimeLibrary.include(request,response,"/view/dashboardTop.jsp",out,false);
				JspRuntimeLibrary.include(request, response, path, out, false);
				JspRuntimeLibrary.include(request,response,"/view/dashboardBottom.jsp",out,false);
			}
		} catch (Throwable t) {
			// Clearing the buffer stops a partly written page from appearing before the error
			// output.
			out = _jspx_out;
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null)
				pageContext.handlePageException(t);
		} finally {
			// Running in finally releases the page context even after an early redirect or a
			// failure.
			if (_jspxFactory != null)
				_jspxFactory.releasePageContext(pageContext);
		}
	}

	/**
	 * Returns either the given path or /view/accessDenied.jsp. Admin pages are checked first, so
	 * any path containing an admin entry needs the admin role. User pages without an id parameter
	 * are admin-only. With an id, a non-admin passes only for their own userID: userID 7 with id=7
	 * passes, id=8 is denied. Paths matching neither list are returned unchanged.
	 */
	private String securityCheck(String path, HttpSession session, HttpServletRequest request) throws ServletException, SQLException, IOException {
		Iterator it = getAdminPrivilegedPages().iterator();
		while (it.hasNext()) {
			String p = (String) it.next();
			if (path.indexOf(p) != -1) {
				if (isAdmin(session)) {
					return path;
				} else {
					return "/view/accessDenied.jsp";
				}
			}
		}
		it = getLoggedInUserPrivilegedPages().iterator();
		while (it.hasNext()) {
			String p = (String) it.next();
			if (path.indexOf(p) != -1) {
				if (StringTools.isNullOrEmpty(request.getParameter("id"))) {
					if (isAdmin(session)) {
						return path;
					} else
						return "/view/accessDenied.jsp";

				} else {
					String thisID = request.getParameter("id");
					if (thisID == null) {
						thisID = request.getParameter("uid");
					}
					Integer userID = (Integer) session.getAttribute("userID");
					// The comparison is between strings, so id=07 does not match userID 7 and is
					// treated as another user's account.
					boolean isMyAccount = userID.toString().equals(thisID);
					if (!isMyAccount) {
						Role adminRole = Role.findByOID(1);
						if (adminRole.isUserIncluded(userID)) {
							return path;
						} else {
							return "/view/accessDenied.jsp";
						}
					}
				}
			}
		}

		return path;
	}

	/**
	 * Unboxing fails if the session holds no userID, so this is only called after processRequest
	 * has stored one.
	 */
	private boolean isAdmin(HttpSession session) throws SQLException, IOException {
		Integer UID = (Integer) session.getAttribute("userID");
		int userID = UID.intValue();
		Role role = Role.findByOID(1); // role 1 is the administrators group
		if (role.isUserIncluded(userID)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * GET and POST are handled identically.
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	public String getServletInfo() {
		return "BIE Main";
	}

	/**
	 * Each entry is matched with indexOf against the rewritten .jsp path, so view/listener covers
	 * every path that contains that text.
	 */
	private List getAdminPrivilegedPages() {
		ArrayList al = new ArrayList();
		al.add("view/listener");
		al.add("view/mail.jsp");
		al.add("view/manageUsers.jsp");
		al.add("view/manageResources.jsp");
		al.add("view/groups.jsp");
		al.add("view/users.jsp");
		al.add("view/editGroup.jsp");
		al.add("view/sbieUpdates.jsp");
		al.add("view/commands.jsp");
		al.add("view/manageCommandResources.jsp");
		al.add("view/editCommand.jsp");
		al.add("view/system.jsp");
		al.add("view/plugins.jsp");
		al.add("view/jdbcManager.jsp");
		al.add("view/activity/ldapConnectionManager.jsp");

		return al;
	}

	/**
	 * These pages are open to a non-admin user only for their own account, as named by the id
	 * parameter.
	 */
	private List getLoggedInUserPrivilegedPages() {
		ArrayList al = new ArrayList();
		al.add("view/activity/regexList.jsp");
		al.add("view/editUser.jsp");
		al.add("view/inbox.jsp");
		return al;
	}

}
