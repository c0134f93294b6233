/*
 * Handles the form post that adds or updates a stored LDAP connection. doPost checks
 * successForward up front and validates the name, host and port. It then edits the connection when
 * its name is already listed and adds it otherwise. Success forwards with a status attribute, and
 * any exception switches the dispatcher to errorForward with an error attribute. GET requests
 * return to the LDAP connection manager page.
 */
package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;
import com.novell.ldap.LDAPConnection;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditLDAPConnection extends HttpServlet
{
  private ServletConfig config;

  public void init(ServletConfig config)
    throws ServletException
  {
    super.init(config);
    this.config = config;
  }
  
  
  
  /**
  * Responds to a HTTP GET request by redirecting to the LDAP connection manager page.
  */
  protected void doGet (HttpServletRequest request,
                        HttpServletResponse response)
  throws ServletException, java.io.IOException
  {
    response.sendRedirect("/view/activity/ldapConnectionManager.bie");
  }
  

  /**
  * Updates the LDAP connection named by the connectionName parameter and
  * forwards to successForward, or to errorForward if that fails.
  */
  protected void doPost (HttpServletRequest request,
                         HttpServletResponse response)
  throws ServletException, java.io.IOException
  {
	  String error = "";
	  RequestDispatcher dispatcher = null;
	  String successForward = request.getParameter( "successForward" );
	  String errorForward = request.getParameter( "errorForward" );
	  request.getParameter("paramPrefix");
	  String connectionName = request.getParameter("connectionName");
      String hostname = request.getParameter("ldapHostName");
      String port = request.getParameter("ldapPort");
      String loginDN = request.getParameter("ldapLoginDN");
      String password = request.getParameter("ldapPassword");
      
      // The success dispatcher is built before the try, so a rejected successForward ends the
      // request with ServletException before any validation, and the catch block only has to swap
      // in the error target.
      if (!DeleteConnection.isSafeForward(successForward)) throw new ServletException("Invalid forward target");
      dispatcher = this.getServletContext().getRequestDispatcher( successForward );

	  try {
	    if(connectionName==null || connectionName.equals("")) {
	        throw new Exception("You must specify the Connection Name for this connection.");
	    }
	      
	    if(hostname==null || hostname.equals("")) {
	        throw new Exception("You must specify a Host Name for this connection.");
	    }
	    
	    // A blank port falls back to the LDAP library's default port, and any other value must
	    // parse as an int, e.g. "636" gives 636 while "ldaps" fails with the message below.
	    int ldapport = LDAPConnection.DEFAULT_PORT;
	    if(port==null || port.equals("")) {
	    	SM.debug("Default port number 389 used for ldap server conenction.");
	    } else {
	    	try {
	    		ldapport = Integer.parseInt(port);
	    	} catch (Exception invalidPort) {
	    		throw new Exception("Invalid port number.  Please enter an integer.");
	    	}
	    }

	    LDAPConnectionManager.getInstance();
	      
	    // The test matches against the connName properties listed by getListConnName.
	    // editConnector and addConnector throw RuntimeException on store failure, and the catch
	    // below still handles it.
	    if (LDAPConnectionManager.getListConnName().contains(connectionName))
	        LDAPConnectionManager.editConnector(connectionName, hostname, loginDN, password, ldapport);
	    else
	        LDAPConnectionManager.addConnector(connectionName, hostname, loginDN, password, ldapport);
	    
	    SM.debug("successForward: " + successForward);
	    request.setAttribute("status","Updated LDAP Connection: '"+connectionName+"'");
	  }
	  catch( Exception e ) {
		SM.warning(e);
		request.setAttribute( "error", e.getMessage() );
		if (!DeleteConnection.isSafeForward(errorForward)) throw new ServletException("Invalid forward target");
		dispatcher = this.getServletContext().getRequestDispatcher( errorForward );
	  }

	  dispatcher.forward( request, response );

  } 
  
}
