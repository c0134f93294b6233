/*
 * Servlet that forwards an HTTP POST to a route, mirroring the GET listener. doPost reads the
 * routeID and message parameters and parses credentials from the authorization header. It
 * authenticates, sends the message through a ServerRequest carrying those credentials, and prints
 * the route's reply to the response. GET requests are rejected with an exception.
 */
package com.aldetec.bie.route;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.dashboard.security.HTTPAuthenticator;
import com.aldetec.xbotts.client.api.server.ServerRequest;
import com.aldetec.xbotts.client.api.server.ServerResponse;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A generic HTTP POST Route listener 
 *
 * 
 */
public class HTTPPost extends HttpServlet {
    /**
     * Initialize the servlet
     * 
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void destroy() {
    }

    /**
     * generate the error response to a HTTP GET
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        SM.warning("An HTTP GET has been rejected in the HTTP POST listener");
        // GET is refused by throwing a ServletException after logging a warning.
        throw new ServletException("An HTTP POST is required to run access this listener");
    }

    /**
     * answer a routed request
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String routeID = request.getParameter("routeID");
        String message = request.getParameter("message");

        // Get the user name and password from the authorization header
        HTTPAuthenticator httpa = new HTTPAuthenticator();
        // The authorization header is read once per parse; both reads see the same value. Parsing
        // happens before authentication so a failed attempt can still be logged with its user
        // name.
        String username = httpa.parseUsername(request.getHeader("authorization"));
        String password = httpa.parsePassword(request.getHeader("authorization"));
        
        // Now authenticate the user name and password
        if (!httpa.authenticate(request, response)) {
            SM.warning("Authentication failed in HTTP POST listener for user: "+username);
            // No route is called when authentication fails.
            return;
        }
            
        try {
            PrintWriter out = response.getWriter();
            // getParameter yields null for a missing parameter, and that value is passed on
            // unchecked.
            ServerRequest sr = new ServerRequest(message, routeID);
            sr.setUsername (username);
            sr.setPassword (password);
            
            ServerResponse sre = sr.send();
            // The route's reply message is turned into a String and flushed as the response body.
            out.print(new String(sre.getMessage()));
            out.flush();
        } catch (Exception e) {
            // Errors from sending or writing surface to the container wrapped as a
            // ServletException.
            throw new ServletException(e);
        }
    }

    public String getServletInfo() {
        return "HTTPPost Listener Service";
    }
}
