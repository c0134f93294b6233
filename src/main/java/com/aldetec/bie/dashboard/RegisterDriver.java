package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.privileges.Resource;
import com.aldetec.bie.persistent.privileges.ResourceDescriptor;
import com.aldetec.bie.persistent.privileges.ResourceFactory;
import com.aldetec.toolkit.StringTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Driver;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;

/**
 * Registers a JDBC Driver with the system.
 * 
 * This servlet manages the registration of Java Drivers for external databases. It stores an
 * uploaded driver archive, registers the driver as a resource and waits for the driver class
 * to become loadable.
 */
public class RegisterDriver extends HttpServlet {
	
	private ServletConfig config;

	/**
	 * Initializes this servlet.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		this.config = config;
	}

	/** 
	 * Handles doGet requests
	 * 
	 * This servlet does not support URL GET requests for registration purposes; the GET method
	 * shows the main/registration form.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.sendRedirect("/view/registerDriver.bie");
	}
	
	// directory the uploaded driver archives are stored in.
	String driverDir = System.getProperty("xbotts.home") + "/deploy/jboss";
	
	/**
	 * Handles registration requests.
	 * 
	 * This servlet is invoked as a POST request (only) with multipart data.  This is an upload
	 * of the JDBC driver jar file, and the main driver class.
	 * @param request a HTTP request, POSTed
	 * @param response the HTTP response
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String error = "";
		RequestDispatcher dispatcher = null;
		InputStream inputStream = null;
		String driverName = null;
		String driverClass = null;
		String fileName = null;
		String errorForward = null;
		String successForward = null; 
		try {
			if (FileUpload.isMultipartContent(request)) {
				// create our multi-part file manager
				DiskFileUpload upload = new DiskFileUpload();
				
				// Parse the request
				Iterator iter = upload.parseRequest(request).iterator();
				if (iter.hasNext()) {
					while (iter.hasNext()) {
						FileItem item = (FileItem) iter.next();
						if (item.isFormField()) {
							// process a regular form field.
							// pull out the driver name, driver class and the forward targets.
					        String name = item.getFieldName(); 
							request.setAttribute(item.getFieldName(), item.getString());
					        if(name.equals("driverName")) {
					        	driverName = item.getString();
					        }
					        if(name.equals("driverClass")) {
					        	driverClass = item.getString();
					        }
					        if(name.equals("successForward")) {
					        	successForward = item.getString();
					        }
					        if(name.equals("errorForward")) {
					        	errorForward = item.getString();
					        }
						} else { // process a file upload
							if (item.getSize() != 0) {
								inputStream = item.getInputStream();
								// the name may contain a path; it is stripped below.
								fileName = item.getName();
							}
						} //if
					} // while
				} // if

				// sanity check:
				
				if(StringTools.isNullOrEmpty(driverName)) {
					throw new Exception("You must specify Name for the Driver.");
				}
				if(StringTools.isNullOrEmpty(driverClass)) {
					throw new Exception("You must specify a fully qualified Driver Class Name.");
				}
				if((inputStream != null)) {
					// since some browsers (IE) still send paths, we process out any arbitrary
					// path from the given file.
					String pathSep = null;
					if(fileName.lastIndexOf("/") > fileName.lastIndexOf("\\")) {
						pathSep = "/";
					} else if(fileName.lastIndexOf("\\") != -1) {
						pathSep = "\\";
					}
					if((pathSep != null) && (fileName.lastIndexOf(pathSep) < fileName.length())) {
						fileName = fileName.substring(fileName.lastIndexOf(pathSep) + 1, fileName.length());
					} 
					// now, determine where to place the file:
					File outFile = new File(driverDir + File.separator + fileName);
					if(outFile.exists()) {
						SM.warning("Overwriting local JDBC Driver Archive file: " + outFile.getAbsolutePath());
					}
					BufferedOutputStream bout = null;
					try {
						bout = new BufferedOutputStream(new FileOutputStream(outFile));
						BufferedInputStream bin = new BufferedInputStream(inputStream);
						int read = 0;
						while((read = bin.read()) != -1) {
							bout.write(read);
						} // while
					} finally {
						try {
							if(bout != null) {
								bout.close();
							}
						} finally {
							inputStream.close();
						}
					}
				}
				// ok, the driver's on disk.  Let's try and load it:

				// now register the Resource
				Resource resource = ResourceFactory.createResource(driverName, ResourceDescriptor.JDBC_DRIVER);
				resource.setDescription("JDBC Driver");
				resource.setProperty("className", driverClass);
				resource.commitObject();
				
				// wait loop for driver to "settle" on the classpath.
				int count = 0;
				Driver d;
				while(true) {
					try {
						d = (Driver)Class.forName(driverClass).newInstance();
						// if no exception is thrown here, we're good:
						break;
					} catch(Exception e) {
						if(count > 30) {
							// this is just too long to leave it resting in the database.
							// simply remove it from the reference table, and give the user
							// visual feedback.
							resource.remove();
							throw e;
						}
						count++;
						Thread.sleep(1000);
					}
				}
				
				// success - return to the referring page:
				if (!DeleteConnection.isSafeForward(successForward)) throw new ServletException("Invalid forward target");
				dispatcher = getServletContext().getRequestDispatcher(successForward);
							
			} else {
				throw new Exception("Malformed request.  Not multipart type");
			} // if
		} catch (Exception e) {
			SM.warning(e);
			request.setAttribute("error", e.getMessage());
			if(errorForward == null) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
				return;
			}
			if (!DeleteConnection.isSafeForward(errorForward)) throw new ServletException("Invalid forward target");
			dispatcher = getServletContext().getRequestDispatcher(errorForward);
		} 
		dispatcher.forward(request, response);
		
	} // doPost
	
} // RegisterDriver
