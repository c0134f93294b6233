/*
 * Handles the form post that creates or updates a JDBC data source. doPost first writes a
 * deployment descriptor under xbotts.home/deploy/jboss from the dbconf_ parameters. It then loads
 * the stored resource by name or creates it, copies in each parameter whose name starts with
 * paramPrefix with the prefix stripped, and commits. Success forwards to successForward with a
 * status attribute, and any exception forwards to errorForward with an error attribute. GET
 * requests go back to the driver registration page.
 */
package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.DataSourceWriter;
import com.aldetec.bie.persistent.privileges.Resource;
import com.aldetec.bie.persistent.privileges.ResourceDescriptor;
import com.aldetec.bie.persistent.privileges.ResourceFactory;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditConnection extends HttpServlet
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
  * Updates the JDBC data source named by the connectionName parameter from the
  * request parameters starting with paramPrefix, writes its deployment file and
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
	  String prefix = request.getParameter("paramPrefix");
	  String connectionName = request.getParameter("connectionName");

	  // A missing or non-numeric pool size or idle time makes Integer.parseInt throw before
	  // serialize runs, so nothing is written and the catch below takes over.
	  try {
	    java.util.Map requestParams = request.getParameterMap();


	    // Write out data to deployment directory first: it checks the name before anything is stored
	    DataSourceWriter.serialize(
	    		System.getProperty("xbotts.home")+"/deploy/jboss",
	    		connectionName,
	    		request.getParameter("dbconf_jdbc.url"),
	    		request.getParameter("dbconf_jdbc.driver"),
	    		request.getParameter("dbconf_user"),
	    		request.getParameter("dbconf_password"),
	    		Integer.parseInt(request.getParameter("dbconf_minPoolSize")),
	    		Integer.parseInt(request.getParameter("dbconf_maxPoolSize")),
	    		Integer.parseInt(request.getParameter("dbconf_maxIdleTime"))
	    );

	    // a name not yet stored is a new connection
	    Resource resource;
	    // Any SQLException from the lookup is treated as a missing resource and a new one is
	    // created under the same name; other exceptions go to the error page.
	    try {
	      resource = ResourceFactory.findByName(connectionName, ResourceDescriptor.JDBC_DATA_SOURCE);
	    } catch (SQLException notFound) {
	      resource = ResourceFactory.createResource(connectionName, ResourceDescriptor.JDBC_DATA_SOURCE);
	    }

	    Iterator iter = requestParams.entrySet().iterator();
	    while(iter.hasNext()) {
	      Map.Entry entry = (Map.Entry) iter.next();
	      String paramName = (String) entry.getKey();

	      // prefix must be non-null here, otherwise startsWith throws and the request takes the
	      // error path.
	      if(!paramName.startsWith(prefix))
	        continue;

	      String values[] = (String[])entry.getValue();
	      if(values.length>0) {
	        // Only the first value of a repeated parameter is stored, keyed by the name after the
	        // prefix, e.g. prefix "dbconf_" turns "dbconf_user" into "user".
	        resource.setProperty(paramName.substring(prefix.length(), paramName.length()), values[0]);
	      }
	    }

	    resource.commitObject();

	    
	    
	    
	    // The target is checked only after commitObject, so a rejected successForward still leaves
	    // the data source saved and the deployment file written before the error is reported.
	    if (!DeleteConnection.isSafeForward(successForward)) throw new ServletException("Invalid forward target");
	    dispatcher = this.getServletContext().getRequestDispatcher( successForward );
	    request.setAttribute("status","Updated '"+connectionName+"'");
	  }
	  catch( Exception e ) {
		SM.warning(e);
		request.setAttribute( "error", e.getMessage() );
		// Here a rejected errorForward raises ServletException to the container instead of sending
		// a 400.
		if (!DeleteConnection.isSafeForward(errorForward)) throw new ServletException("Invalid forward target");
		dispatcher = this.getServletContext().getRequestDispatcher( errorForward );
	  }

	  SM.debug("successForward: " + successForward);
	  dispatcher.forward( request, response );

    
  } 
  
}
