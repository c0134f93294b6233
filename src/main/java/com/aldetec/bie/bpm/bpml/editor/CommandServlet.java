/*
 * Entry point for editor commands over both GET and POST. It finds the edit session for the
 * package namespace, user and HTTP session, runs the named command, saves the session temporarily
 * and forwards to the success page. Any failure instead sets request attributes that describe the
 * error and forwards to the error page. Both targets must pass DeleteConnection.isSafeForward
 * before the forward happens.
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

public class CommandServlet extends HttpServlet {

    /** Initializes the servlet.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /** Destroys the servlet.
     */
    public void destroy() {

    }

    /** Processes requests for both HTTP <code>GET</code> and <code>POST</code> methods.
     * @param request servlet request
     * @param response servlet response
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {

        RequestDispatcher dispatcher = null;
        String statusMsg = "Update Successful";
        String sys_successForward = ParameterDisplay.replaceNullWithEmptyString(
            request.getParameter("sys_successForward")
        );

        // The error forward may be sent more than once, and the last value wins: "a.jsp" then
        // "b.jsp" gives "b.jsp", and no value gives "".
        String[] forwards = request.getParameterValues("sys_errorForward");
        String sys_errorForward = (forwards == null) ? "" : forwards[forwards.length-1];
        String cmd = ParameterDisplay.replaceNullWithEmptyString( request.getParameter("sys_cmd") );
        String packageNS = ParameterDisplay.replaceNullWithEmptyString( request.getParameter("sys_packageNS") );

        try {
            EditSession session = EditSession.getEditSession( packageNS, request.getUserPrincipal(), request.getSession().getId() );
            // A read-only session raises InternalError, which the InternalError branch below
            // catches, so the error page shows an "Internal Error:" message.
            if ( session.isReadonly())
                throw new InternalError("Session is Read-Only, command not allowed.");
            session.runCommand(cmd, request);
            request.setAttribute("status", statusMsg);
            // The session is saved only after the command has run without throwing, so a failed
            // command is not saved here.
            session.tempSave();
            // This ServletException is still inside the try, so the general Exception branch
            // catches it and reports "Invalid forward target" on the error page.
            if (!DeleteConnection.isSafeForward(sys_successForward)) throw new ServletException("Invalid forward target");
            dispatcher = getServletContext().getRequestDispatcher(sys_successForward);
            dispatcher.forward(request, response);

        } catch(InternalError ie) {
            request.setAttribute("error", "Internal Error: " + ie.getMessage());
            // This check sits outside the try, so an unsafe error target makes the
            // ServletException escape to the container.
            if (!DeleteConnection.isSafeForward(sys_errorForward)) throw new ServletException("Invalid forward target");
            dispatcher = getServletContext().getRequestDispatcher(sys_errorForward);
            dispatcher.forward(request, response);
            SM.warning(ie);

        } catch(UserWarning uw) {
            request.setAttribute("error", "User Warning: " + uw.getMessage());
            if (!DeleteConnection.isSafeForward(sys_errorForward)) throw new ServletException("Invalid forward target");
            dispatcher = getServletContext().getRequestDispatcher(sys_errorForward);
            dispatcher.forward(request, response);
            SM.warning(uw);

        } catch(InvalidPackageException ipe) {
            // Validation failures also pass the exception itself to the error page as
            // validationError, and unlike the other branches they are not logged.
            request.setAttribute("error", ipe.getMessage());
            request.setAttribute("validationError", ipe);
            if (!DeleteConnection.isSafeForward(sys_errorForward)) throw new ServletException("Invalid forward target");
            dispatcher = getServletContext().getRequestDispatcher(sys_errorForward);
            dispatcher.forward(request, response);

        } catch(Exception ex) {
            request.setAttribute("error", ex.getMessage());
            request.setAttribute("error_exception", ex);
            if (!DeleteConnection.isSafeForward(sys_errorForward)) throw new ServletException("Invalid forward target");
            dispatcher = getServletContext().getRequestDispatcher(sys_errorForward);
            dispatcher.forward(request, response);
            SM.warning(ex);
        }
    }

    /** Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        // GET and POST are handled the same way.
        processRequest(request, response);
    }

    /** Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        processRequest(request, response);
    }

    /** Returns a short description of the servlet.
     */
    public String getServletInfo() {
        return "Short description";
    }

}
