/*
 * Handles posts from a listener instance's page. doPost dispatches on the action to update
 * settings and properties, delete, clone, start or stop the listener in the shared
 * ListenerRegistry. On success it sets a status attribute and forwards to the request's
 * successForward page. Any exception becomes an error attribute and a forward to errorForward,
 * where ListenerEditorData refills the form from the submitted values. GET requests are redirected
 * to the listener view.
 */
package com.aldetec.bie.dashboard.listeners;

import com.aldetec.bie.dashboard.DeleteConnection;
import com.aldetec.bie.dashboard.validation.FormValidator;
import com.aldetec.bie.listeners.Listener;
import com.aldetec.bie.listeners.ListenerRegistry;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * This servlet is responsible for correctly processing updates to listener
 * instances.  This includes:
 *   - Stop/Start
 *   - Clone
 *   - Delete
 *   - Update configuration/description
 *
*/
public class ListenerUpdate extends HttpServlet {

    /**
     * Kept from init and passed to the listener's form validator during an update.
     */
    private ServletConfig config;

    /**
     * Initializes the servlet.
     */
    public void init(ServletConfig config)
    throws ServletException {
        super.init(config);
	this.config = config;
    }

    /**
     * Destroys the servlet.
     */
    public void destroy() {
    }

    protected void doGet( HttpServletRequest request,
             HttpServletResponse response)
    throws ServletException, java.io.IOException {

    	response.sendRedirect("/view/poplistener.bie");
    }

    /**
     * Handles POST requests from HTML forms.
     */
    protected void doPost(HttpServletRequest request,
    			  HttpServletResponse response)
    			throws ServletException, IOException {

        RequestDispatcher dispatcher = null;

	String successForward    = request.getParameter("successForward");
	String errorForward      = request.getParameter("errorForward");
	String action            = request.getParameter("action");
	String id                = request.getParameter("id");
	String enableOnBoot      = request.getParameter("enableOnBoot");
	String description       = request.getParameter("description");

        ListenerRegistry       lr = ListenerRegistry.getRegistry();
	Listener listener = null;
        try {
	    // Dispatch on the requested action; "add" needs no work here
	    if(action.equals("add")) {
	    }
	    else
	    if(action.equals("upd")) {
                listener = lr.findByRegistrationID(Integer.parseInt(id));
		FormValidator fv = lr.getFormValidator(listener);

		// Validation runs before any of the setters below. When it throws, none of them are
		// reached and its message becomes the error.
		fv.validate(config, request);

                // Anything but the exact text true turns boot-time start off, including an
                // unchecked box that sends no parameter.
                if("true".equals(enableOnBoot)) {
                    lr.setEnableOnBoot(listener, true);
                }
		else {
                    lr.setEnableOnBoot(listener, false);
		}

		listener.setDescription(description);

		// Only parameters named prop_<name> become properties. For example, prop_port with value "
		// 8080 " sets port to 8080 after trimming. Other fields, such as id or action, are
		// skipped, and properties absent from the request are not touched by this loop.
		Enumeration e = request.getParameterNames();
		while(e.hasMoreElements()) {
		    String paramName = (String)e.nextElement();

		    String paramValue = request.getParameter(paramName);
		    if(paramValue == null) paramValue = "";

		    paramName = paramName.trim();
		    paramValue = paramValue.trim();

		    if(paramValue == null)  paramValue = "";

		    if(paramName.startsWith("prop_")) {
			String newName = paramName.substring(5);

			listener.setProperty(newName, paramValue);
		    }
		}

                lr.commit(listener);

                request.setAttribute("status", "Update Successful: You may need to restart BIE before your changes take effect.");
            }
            else
	    if(action.equals("del")) {
                listener = lr.findByRegistrationID(Integer.parseInt(id));
                // A running listener is stopped before it is unregistered.
                if (lr.isRunning(listener)) {
                    lr.stopListener(listener);
                }

                lr.unregister(listener);

		request.setAttribute("status", "Delete Successful: Removed listener instance " + listener.getName());
	    }
            else
	    if(action.equals("clone")) {
                Listener myListener = lr.findByRegistrationID(Integer.parseInt(id));
		Listener clonedListener = null;
		try {
		    // Any clone failure is replaced by a message naming the source listener.
		    clonedListener = (Listener)myListener.clone();
		}
		catch(Exception e) {
		    throw new Exception("Cloning is not supported for listener " + myListener.getName());
		}

                lr.register(clonedListener);
		// The copy takes its validator and editor from the source listener's registry entries, not
		// from the form.
		lr.setFormValidator(clonedListener, lr.getFormValidator(myListener));
		lr.setEditor(clonedListener, lr.getEditor(myListener));

                lr.commit(clonedListener);

		request.setAttribute("status", "Clone Successful: Created listener instance " + clonedListener.getName());
	    }
            else
	    if(action.equals("start")) {
                listener = lr.findByRegistrationID(Integer.parseInt(id));
		// Start and stop check the running state first, so repeating either action only reports
		// the same status.
		if (!lr.isRunning(listener))
                    lr.startListener(listener);

		request.setAttribute("status", "Listener instance " + listener.getName() + " has been started");
            }
            else
	    if(action.equals("stop")) {
                listener = lr.findByRegistrationID(Integer.parseInt(id));
		if (lr.isRunning(listener))
                    lr.stopListener(listener);

		request.setAttribute("status", "Listener instance " + listener.getName() + " has been stopped");
            }
            else {
                throw new Exception("Action unrecognized");
            }

	    // A rejected success target throws inside the try and is caught below, ending on the error
	    // page with "Invalid forward target".
	    if (!DeleteConnection.isSafeForward(successForward)) throw new ServletException("Invalid forward target");
	    dispatcher = getServletContext().getRequestDispatcher(successForward);
	    dispatcher.forward(request, response);
	}
	catch(Exception e) {
	    // When the exception has no message, its toString (the class name) is used instead. The
	    // error attribute is therefore never null, and the edit form refills from the request.
	    request.setAttribute("error", e.getMessage() != null ? e.getMessage() : e.toString() );

	    // Here, in the catch block, a rejected error target throws out of doPost to the container.
	    if (!DeleteConnection.isSafeForward(errorForward)) throw new ServletException("Invalid forward target");
	    dispatcher = getServletContext().getRequestDispatcher(errorForward);
	    dispatcher.forward(request, response);
	}
    }

    /**
     *  Get servlet information
     *
     *@return    bie servlet info.
     */
     public String getServletInfo() {
    	return("Short description");
     }
}
