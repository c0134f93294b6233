/*
 * Handles the listener configuration form. doPost reads the action and form fields, then adds,
 * updates, deletes or clones a listener through the shared ListenerRegistry. For a new listener,
 * the class names from the form are loaded and instantiated as the listener and as its form
 * validator. Apart from a successful add, which redirects, every outcome is forwarded to a page
 * named in the request, with a status attribute on success or an error attribute on failure. GET
 * requests are redirected to the listener view.
 */
package com.aldetec.bie.dashboard.listeners;

import com.aldetec.bie.dashboard.DeleteConnection;
import com.aldetec.bie.dashboard.validation.FormValidator;
import com.aldetec.bie.listeners.Listener;
import com.aldetec.bie.listeners.ListenerRegistry;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * This servlet is responsible for correctly processing updates to listener
 * configurations.  This includes:
 *   - Add
 *   - Clone
 *   - Delete
 *   - Update configuration/description
 *
*/
public class ListenerConfigUpdate extends HttpServlet {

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

    	// GET never changes anything; it only sends the browser to the listener view page.
    	response.sendRedirect("/view/poplistener.bie");
    }

    /**
     * Handles POST requests from HTML forms.
     */
    protected void doPost(HttpServletRequest request,
    			  HttpServletResponse response)
    			throws ServletException, IOException {

        RequestDispatcher dispatcher = null;

	String successForward = request.getParameter("successForward");
	String errorForward = request.getParameter("errorForward");
	String action = request.getParameter("action");
	String id = request.getParameter("id");
	String description = request.getParameter("description");
	String name = request.getParameter("name");
	String classname = request.getParameter("classname");
	String validator = request.getParameter("validator");
	String editor = request.getParameter("editor");

	ListenerRegistry registry = ListenerRegistry.getRegistry();
        try {
	    // Dispatch on the requested action
	    if(action.equals("add")) {
		// The named class is loaded without running its static initializers. It must implement
		// Listener, otherwise ClassCastException, and is created through its no-argument
		// constructor. Any of these failures lands in the catch block and is shown as the error.
		Listener listener = Class.forName(classname, false, ListenerConfigUpdate.class.getClassLoader()).asSubclass(Listener.class).newInstance();

		listener.setName(name);
		listener.setDescription(description);

		// Registration comes first, then the validator and editor are attached to the registered
		// instance, and commit runs last, once all of them are set.
		registry.register(listener);
		registry.setFormValidator(listener, Class.forName(validator, false, ListenerConfigUpdate.class.getClassLoader()).asSubclass(FormValidator.class).newInstance());
		registry.setEditor(listener, editor);

		registry.commit(listener);

		// A successful add redirects instead of forwarding and appends the registration ID, e.g.
		// successForward edit.jsp with ID 7 gives edit.jsp?id=7. Returning skips the forward
		// below.
		response.sendRedirect(successForward + "?id=" + registry.getRegistrationID(listener));
		return;
	    }
	    else
	    if(action.equals("upd")) {
                // A missing or non-numeric id makes parseInt throw, and the catch turns that into
                // an error page.
                Listener listener = registry.findByRegistrationID(Integer.parseInt(id));

		listener.setName(name);
		listener.setDescription(description);

 		registry.setFormValidator(listener, Class.forName(validator, false, ListenerConfigUpdate.class.getClassLoader()).asSubclass(FormValidator.class).newInstance());
		registry.setEditor(listener, editor);

		registry.commit(listener);

		request.setAttribute("status", "Update Successful: You may need to restart BIE before your changes take effect.");
            }
            else
	    if(action.equals("del")) {
                Listener listener = registry.findByRegistrationID(Integer.parseInt(id));

                if (registry.isRunning(listener)) {
                    registry.stopListener(listener);
                }

		registry.unregister(listener);

		request.setAttribute("status", "Update Successful: You may need to restart BIE before your changes take effect.");
	    }
            else
	    if(action.equals("clone")) {
                Listener listener = registry.findByRegistrationID(Integer.parseInt(id));
		Listener clonedListener = null;
		try {
		    // Any clone failure is replaced by a message naming the source listener, so the error
		    // page shows that text rather than the original exception.
		    clonedListener = (Listener)listener.clone();
		}
		catch(Exception e) {
		    throw new Exception("Cloning is not supported for listener " + listener.getName());
		}

		registry.register(clonedListener);
		// The copy takes the source listener's validator and editor from the registry, not the
		// values sent by the form.
		registry.setFormValidator(clonedListener, registry.getFormValidator(listener));
		registry.setEditor(clonedListener, registry.getEditor(listener));

		registry.commit(clonedListener);

		request.setAttribute("status", "Clone Successful: Created listener - " + clonedListener.getName());
	    }
            else {
                throw new Exception("Action unrecognized");
            }
	    // A rejected success target throws inside the try, so the catch records "Invalid forward
	    // target" and forwards to the error page.
	    if (!DeleteConnection.isSafeForward(successForward)) throw new ServletException("Invalid forward target");
	    dispatcher = getServletContext().getRequestDispatcher(successForward);
	    dispatcher.forward(request, response);
	}
	catch(Exception e) {
	    // Exceptions with a null or empty message get a generic text. A non-empty error attribute
	    // is what makes ListenerConfigEditorData refill the form from the submitted request.
	    if (e.getMessage() != null && ! e.getMessage().equals("")) {
                request.setAttribute("error", e.getMessage() );
	    } else {
		request.setAttribute("error", "An unspecified error occured - please check the log files");
	    }

	    // This check sits in the catch block, so a rejected error target throws a ServletException
	    // out of doPost to the container.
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
