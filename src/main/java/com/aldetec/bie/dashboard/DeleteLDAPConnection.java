/*
 * Handles the form post that deletes a stored LDAP connection by name, using
 * DeleteConnection.isSafeForward for both forward targets; GET requests go back to the LDAP
 * connection manager page. On success the request carries a status attribute to successForward,
 * and on any exception an error attribute to errorForward, or the client gets a 400 response if
 * that target is rejected.
 */
package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteLDAPConnection extends HttpServlet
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
  * Deletes the LDAP connection named by the connectionName parameter and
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

	  try {
	    // A missing or empty name is rejected before the store is touched, and this message
	    // reaches the error page unchanged.
	    if(connectionName==null || connectionName.equals("")) {
	        throw new Exception("You must specify the Connection Name for this connection.");
	    }

	    // The target is checked before deleteConnector runs, so a rejected successForward leaves
	    // the connection stored.
	    if( !DeleteConnection.isSafeForward( successForward ) )
	      throw new ServletException( "Invalid forward target" );
	    LDAPConnectionManager.getInstance();
	      
	    // deleteConnector replaces any lookup or removal failure with its own message naming the
	    // connection, which is what the error page shows.
	    LDAPConnectionManager.deleteConnector(connectionName);
	    
	    
	    SM.debug("successForward: " + successForward);
	    request.setAttribute("status","Deleted LDAP Connection: '"+connectionName+"'");
	    dispatcher = this.getServletContext().getRequestDispatcher( successForward );
	  }
	  catch( Exception e ) {
		SM.warning(e);
		request.setAttribute( "error", e.getMessage() );
		if( !DeleteConnection.isSafeForward( errorForward ) ) {
		  response.sendError( HttpServletResponse.SC_BAD_REQUEST );
		  return;
		}
		dispatcher = this.getServletContext().getRequestDispatcher( errorForward );
	  }

	  dispatcher.forward( request, response );

  } 
  
}
