/*
 * Handles GET and POST alike, opening, closing or recovering a package edit session named by
 * request parameters and then forwarding to a page. Open and recover store the EditSession in the
 * HTTP session under "editSession", and close saves the package, ends the session and removes that
 * attribute. On success the request gets a status attribute and is forwarded to
 * sys_successForward. Each failure type sets its own request attribute and goes to
 * sys_errorForward, except a locked session, which goes to a fixed lock page. Both forward targets
 * are checked with DeleteConnection.isSafeForward before dispatch.
 */
package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.editor.validation.InvalidPackageException;
import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.dashboard.DeleteConnection;
import com.aldetec.toolkit.servlet.ParameterDisplay;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SessionServlet extends HttpServlet {
   
    public SessionServlet() { }
   
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }
        
    public void destroy() { }
    
    protected void processRequest(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException {
        
        
        RequestDispatcher dispatcher = null;
	    String statusMsg = "Update Successful";
        
        // get parameters
        String sys_successForward = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("sys_successForward"));
        String sys_errorForward = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("sys_errorForward"));
        // Missing parameters become empty strings, so the comparisons below never meet null.
        String packageNS = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("sys_packageNS"));
        String operation = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("sys_operation"));
        String editSessionId = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("sys_editSessionId"));
        String packageVersion = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("sys_packageVersion"));
        
        // With no sys_packageVersion the version is "HEAD"; only the open branch uses it.
        if (packageVersion.equals("")) packageVersion = "HEAD";
        
        EditSession session;
        try {
            
            if (operation.equals("open")) {
                session = EditSession.getEditSession(packageNS, packageVersion, request.getUserPrincipal(), request.getSession().getId());
                request.getSession().setAttribute("editSession", session);
            } else if (operation.equals("close")) { 
                // Close looks the session up without a version and saves the package before ending
                // the session.
                session = EditSession.getEditSession(packageNS, request.getUserPrincipal(), request.getSession().getId());
                session.savePackage();
                session.endSession();
                request.getSession().removeAttribute("editSession");
            } else if (operation.equals("recover")) {
                // Recover passes the id of an earlier HTTP session together with the current one.
                String oldSessionId = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("sys_oldSessionId"));
                session = EditSession.recoverEditSession(packageNS,oldSessionId, request.getSession().getId());
                request.getSession().setAttribute("editSession", session);
            } else {
                // An unknown or empty operation is thrown as InternalError so that it reaches the
                // first catch and the error page.
                throw new InternalError("Unknown operation: '"+operation+"'");
            }
                
            
            
            // Forward this to next step in the work flow
            request.setAttribute("status",statusMsg);
                
			// The target comes from the request, so it is checked first; a rejected target ends in
			// ServletException instead of a forward.
			if (!DeleteConnection.isSafeForward(sys_successForward)) throw new ServletException("Invalid forward target");
			dispatcher = getServletContext().getRequestDispatcher(sys_successForward);
			dispatcher.forward(request, response);
		
		} catch (InternalError ie) {
			// InternalError is an Error, not an Exception, so without this catch it would escape
			// the final catch.
			request.setAttribute("internalError",ie.getMessage());
			if (!DeleteConnection.isSafeForward(sys_errorForward)) throw new ServletException("Invalid forward target");
			dispatcher = getServletContext().getRequestDispatcher(sys_errorForward);
			dispatcher.forward(request, response);
			// Logging comes after the forward, so a forward that throws skips it.
			SM.warning(ie);
		} catch (UserWarning uw) {
			request.setAttribute("userWarning",uw.getMessage());
			if (!DeleteConnection.isSafeForward(sys_errorForward)) throw new ServletException("Invalid forward target");
			dispatcher = getServletContext().getRequestDispatcher(sys_errorForward);
			dispatcher.forward(request, response);
			SM.warning(uw);
        } catch (InvalidPackageException ave) {
            // The whole exception object, not just its message, goes on the request, and this case
            // is not logged.
            request.setAttribute("validationError",ave);
            if (!DeleteConnection.isSafeForward(sys_errorForward)) throw new ServletException("Invalid forward target");
            dispatcher = getServletContext().getRequestDispatcher(sys_errorForward);
            dispatcher.forward(request, response);
        } catch (SessionLockedException sle) {
            // Lock failures skip sys_errorForward and send the lock holder and session id to a
            // fixed page.
            request.setAttribute("lockId", sle.getSessionId());
            request.setAttribute("lockedBy", sle.getLockedBy());
            request.setAttribute("error", sle.getMessage());
            dispatcher = getServletContext().getRequestDispatcher("/view/editor/sessionLocked.bie");
            dispatcher.forward(request, response);
		} catch (Exception ex) {
			// The narrower catches must come before this one, since Java rejects a catch made
			// unreachable by an earlier, broader one.
			request.setAttribute("error",ex.getMessage());
			if (!DeleteConnection.isSafeForward(sys_errorForward)) throw new ServletException("Invalid forward target");
			dispatcher = getServletContext().getRequestDispatcher(sys_errorForward);
			dispatcher.forward(request, response);
			SM.warning(ex);
		}
    }
    
    /**
     * Handles the HTTP GET method.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET and POST share one handler.
        processRequest(request, response);
    }
    /**
     * Handles the HTTP POST method.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }
    
    /**
     * Returns a short description of the servlet.
     */
    public String getServletInfo() {
        return "Session Servlet, creates new Edit sessions.";
    }
    
}
