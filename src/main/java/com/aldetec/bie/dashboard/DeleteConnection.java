/*
 * Handles the form post that removes a stored JDBC data source: doPost looks it up by the
 * connectionName parameter, removes it and forwards to successForward with a status attribute,
 * while any exception forwards to errorForward with an error attribute instead. GET requests go
 * back to the driver registration page. isSafeForward is the path check that the other connection
 * servlets in this package also call before building a dispatcher from a client-supplied path.
 */
package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.privileges.Resource;
import com.aldetec.bie.persistent.privileges.ResourceDescriptor;
import com.aldetec.bie.persistent.privileges.ResourceFactory;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteConnection extends HttpServlet
{
  private ServletConfig config;

  public void init(ServletConfig config)
    throws ServletException
  {
    super.init(config);
    this.config = config;
  }
  
  
  
  /**
  * Responds to a HTTP GET request by redirecting to the driver registration page.
  */
  protected void doGet (HttpServletRequest request,
                        HttpServletResponse response)
  throws ServletException, java.io.IOException
  {
    response.sendRedirect("/view/registerDriver.bie");
  }
  
  
  String driverDir = System.getProperty("xbotts.home")+File.separator+"drivers";
  
  /**
  * Deletes the JDBC data source named by the connectionName parameter and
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
	  String connectionName = request.getParameter("connectionName");

	  try {
	    request.getParameterMap();

	    Resource resource = ResourceFactory.findByName(connectionName, ResourceDescriptor.JDBC_DATA_SOURCE);
	    // Removal happens only after successForward passes this check, so a rejected target leaves
	    // the data source in place and takes the error path.
	    if( !isSafeForward( successForward ) )
	      throw new ServletException( "Invalid forward target" );
	    resource.remove();
	    dispatcher = this.getServletContext().getRequestDispatcher( successForward );
	    request.setAttribute("status","Deleted '"+connectionName+"'");
     
	  }
	  catch( Exception e ) {
		SM.warning(e);
		request.setAttribute( "error", e.getMessage() );
		// Without an accepted errorForward there is no page to show the error on, so the client
		// gets a bare 400 and nothing is forwarded.
		if( !isSafeForward( errorForward ) ) {
		  response.sendError( HttpServletResponse.SC_BAD_REQUEST );
		  return;
		}
		dispatcher = this.getServletContext().getRequestDispatcher( errorForward );
	  }

	  SM.debug("successForward: " + successForward);
	  dispatcher.forward( request, response );

    
  } 

  public static boolean isSafeForward( String path )
  {
    // Only context-relative paths beginning with a slash pass, and null fails here, so callers
    // need no separate null check.
    if( path == null || !path.startsWith( "/" ) )
      return false;
    // Backslashes become slashes and the root-locale upper-casing makes the searches below
    // case-blind, e.g. "/view/web-inf\x.jsp" becomes "/VIEW/WEB-INF/X.JSP" and is rejected.
    String p = path.replace( '\\', '/' ).toUpperCase( Locale.ROOT );
    return p.indexOf( ".." ) < 0 && p.indexOf( "WEB-INF" ) < 0 && p.indexOf( "META-INF" ) < 0;
  }
  
}
