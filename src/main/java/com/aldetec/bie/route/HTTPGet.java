/*
 * Servlet that forwards an HTTP GET to a route. It reads the routeID and message request
 * parameters and checks the caller through the authorization header. It then sends the message as
 * a ServerRequest under the parsed user name and password, and writes the route's reply back as
 * the response body; POST requests are refused.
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
 * A generic route listener for promoting an HTTP GET
 */
public class HTTPGet extends HttpServlet
{
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
    }
    
        public void destroy() {

        }


	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException
	{
		String routeID = request.getParameter("routeID");
		String message = request.getParameter("message");

		// Get the user name and password from the authorization header
		HTTPAuthenticator httpa = new HTTPAuthenticator();
		String authHeader = request.getHeader("authorization");
		// The credentials are parsed before authentication so the user name can be logged if it
		// fails, and the same pair is reused to send the request.
		String username = httpa.parseUsername(authHeader);
		String password = httpa.parsePassword(authHeader);
		
		// Now authenticate the user name and password
		if (!httpa.authenticate(request, response)) {
		    SM.warning("Authentication failed in HTTP GET listener for user: "+username);
		    // When authentication fails, the message never reaches the route.
		    return;
		}
		
		try
		{
			PrintWriter out = response.getWriter();
			ServerRequest sr =  new ServerRequest(message,routeID);
			sr.setUsername(username);
			sr.setPassword(password);
			ServerResponse sre = sr.send();
			// The reply message, turned into a String, is the whole response body.
			out.print(new String(sre.getMessage()));
			out.flush();
		} catch (Exception e) {
			// Any failure in building, sending or writing is rethrown wrapped as a
			// ServletException.
			throw new ServletException(e);
		}
	}
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
	   SM.warning("An HTTP POST has been rejected in the http Get listener");
       // POST is refused by throwing, not by setting a response status.
       throw new ServletException("An HTTP Get is required to run access this listener");
	}
    
    public String getServletInfo() {
        return "HTTPGet Listener Service";
    }
}
