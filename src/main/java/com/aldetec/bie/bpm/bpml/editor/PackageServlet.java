/*
 * Handles package management requests over GET and POST. It reads a package name and an operation
 * from request parameters and runs create, delete, build, deploy, redeploy, undeploy or kill, then
 * forwards to a success or error page named in the request. Build, redeploy and delete of a locked
 * package go through the package's edit session, which refuses users whose HTTP session does not
 * hold the lock. processRequest is synchronized, so one request at a time writes the shared
 * statusMsg field.
 */
package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.editor.validation.InvalidPackageException;
import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.dashboard.DeleteConnection;
import com.aldetec.toolkit.servlet.ParameterDisplay;

import java.io.File;
import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PackageServlet extends javax.servlet.http.HttpServlet {
		
	public void init(ServletConfig config) throws ServletException {
		super.init(config);		
	}

	public void destroy() {
	}


	protected synchronized void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	    response.setContentType("text/html");
	    RequestDispatcher dispatcher = null;
		// Cleared per request so a previous request's message is not reused; each successful
		// operation sets its own.
		statusMsg = "";
		
		// Missing parameters become empty strings, so the checks below compare with the empty
		// string instead of testing for null.
		String sys_successForward = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("sys_successForward"));
		String sys_errorForward = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("sys_errorForward"));
		String packageNS = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("sys_packageNS"));
		String operation = ParameterDisplay.replaceNullWithEmptyString(request.getParameter("sys_operation"));		

		try {
			// An empty name raises a UserWarning, which the general catch turns into an error
			// forward.
			if(packageNS.equals(""))
				throw new UserWarning("No package name specified.");
			if(operation.equals("create")) {
				// Names containing a dot, an underscore or a space are rejected; for example
				// order_flow fails.
				if(packageNS.indexOf(".") != -1 || packageNS.indexOf("_") != -1 || packageNS.indexOf(" ") != -1) {
					throw new Exception(". (dot) and _ (underscore) are not valid characters in a workflow name");
				}
				createPackage(packageNS);
			} else
			if(operation.equals("delete")) {
				// If a session holds the lock, getEditSession throws SessionLockedException unless
				// the session belongs to this HTTP session. Only the lock holder can delete, and
				// their session is ended first to release the lock.
				if(EditSession.editSessionExists(packageNS)) {
					EditSession es = EditSession.getEditSession(packageNS, request.getUserPrincipal(), request.getSession().getId());
					es.endSession();
				}
				deletePackage(packageNS);
			}  else 
			if(operation.equals("build")) {
				EditSession es = EditSession.getEditSession(packageNS, request.getUserPrincipal(), request.getSession().getId());
				// An InvalidPackageException from validation lands in the first catch, which
				// passes the error list on as validationError.
				es.validatePackage();
				es.savePackage();	
				statusMsg = "Build Successful";	
			} else			
			if(operation.equals("deploy")) {
				deployPackage(packageNS);
			} else
			if(operation.equals("redeploy")) {
				EditSession es = EditSession.getEditSession(packageNS, request.getUserPrincipal(), request.getSession().getId());
				// The package is saved before undeploying, so a package that fails validation
				// stays deployed.
				es.validatePackage();
				es.savePackage();
				// now undeploy, deploy
				if(com.aldetec.bie.bpm.bpml.editor.PackageUtility.isDeployed(packageNS)) {
					SM.debug("Package '"+packageNS+"' is deployed, undeploying");
					undeployPackage(packageNS);				
				}
				SM.debug("Re-deploying "+packageNS);
				deployPackage(packageNS);
				statusMsg = "Deployment Successful";
			} else
			if(operation.equals("undeploy")) {
				undeployPackage(packageNS);
			} else
			if(operation.equals("kill")) {
				// Read without the null-to-empty conversion, so a missing id reaches killProcess
				// as null.
				String processId = request.getParameter("sys_processId");
				killProcess(packageNS,processId);
			} else
			{
				throw new InternalError("Unknown operation in PackageServlet: "+operation);
			}
			request.setAttribute("status", statusMsg);
			// This ServletException is inside the try, so a rejected success target is caught
			// below and the request goes to the error page instead.
			if (!DeleteConnection.isSafeForward(sys_successForward)) throw new ServletException("Invalid forward target");
			dispatcher = getServletContext().getRequestDispatcher(sys_successForward);
		} catch(InvalidPackageException ipe) {
			request.setAttribute("error", ipe.getMessage());
			request.setAttribute("validationError", ipe);
			// Thrown from a catch block, this exception leaves processRequest unhandled.
			if (!DeleteConnection.isSafeForward(sys_errorForward)) throw new ServletException("Invalid forward target");
			dispatcher = getServletContext().getRequestDispatcher(sys_errorForward);
		} catch(Exception ex) {
			ex.printStackTrace();
			request.setAttribute("error", ex.getMessage());
			if (!DeleteConnection.isSafeForward(sys_errorForward)) throw new ServletException("Invalid forward target");
			dispatcher = getServletContext().getRequestDispatcher(sys_errorForward);
			SM.warning(ex);
		}		
		// Every path either sets dispatcher or throws, so it is non-null here.
		dispatcher.forward(request, response);
	}
	
	String statusMsg = "Update Successful";
	
	private void killProcess(String packageNS, String processId) throws Exception {
		com.aldetec.bie.bpm.engine.runtime.EngineRuntime.getInstance().killProcess(processId);
		statusMsg = "killed "+processId;
	}

	/**
	 * Creates a new package at the specified location and writes the
	 * main bpml file.
	 */
	private void createPackage(String packageNS) throws Exception {
		
		// The normalized name is used for the location and the status message from here on.
		packageNS = com.aldetec.bie.bpm.bpml.editor.PackageUtility.makeNameValid(packageNS);
		String location = PackageUtility.getLocation(packageNS);
		File f = new File(location);
		if(f.exists()) {
			throw new Exception("A package with this name already exists at "+location);
		}
		com.aldetec.bie.bpm.bpml.lang.Package p = PackageUtility.createPackage(packageNS);
		// Parent directories are created before serializing so the bpml file can be written into a
		// new package directory.
		f.getParentFile().mkdirs();
		com.aldetec.bie.bpm.bpml.binding.BPMLSerializerFactory.
			newInstance().newBPMLSerializer().serialize(p, f);
		statusMsg = "'"+packageNS+"' created in "+location;
	}

	private void deletePackage(String packageNS) throws Exception {
		String location = PackageUtility.getLocation(packageNS);
		// Paths with a .. segment are refused before any directory is touched.
		if(hasParentReference(new File(location))) {
			throw new InternalError("Attempted to delete a non package directory: "+new File(location).getAbsolutePath());
		}
		// The package directory is the parent of the bpml file, and it is deleted only if its
		// absolute path contains packages.
		File f = new File(location).getParentFile();
		if(f.exists()) {
			if(f.getAbsolutePath().indexOf("packages") != -1) {
				boolean delete = remove(f);
				if(!delete) throw new Exception("Could not delete directory, reason unknown: "+f.getCanonicalPath());
				statusMsg = "Deleted '"+packageNS+"'";
			} else {
				throw new InternalError("Attempted to delete a non package directory: "+f.getAbsolutePath());
			}
		} else {
			throw new Exception("Package location does not exist: "+location);
		}

	}
	
	// returns true if any segment of the path refers to a parent directory
	private static boolean hasParentReference(File f) {
		// For a/../b/p.bpml the walk sees p.bpml, b and then .., and returns true.
		for (File p = f; p != null; p = p.getParentFile()) {
			if (p.getName().equals("..")) {
				return true;
			}
		}
		return false;
	}

	// deletes the entries directly under dir, then dir itself.
	// Throws if an entry cannot be deleted; returns whether dir itself was deleted.
    private boolean remove(java.io.File f) throws Exception {
        // Only direct entries are deleted; a non-empty subdirectory fails to delete and aborts
        // with an exception, and entries already deleted stay deleted.
        File[] children = f.listFiles();
        for (int i=0; i<children.length; i++) {
			boolean delete = children[i].delete();
            if (!delete) {
                throw new Exception("Could not delete file: "+children[i].getAbsolutePath());
            }
        }
        // The directory is now empty so delete it
        return f.delete();
    }

	private void deployPackage(String packageNS) throws Exception {
		PackageUtility.deployPackage(packageNS);
		statusMsg = "Deployment successful: "+packageNS;
	}
	
	private void undeployPackage(String packageNS) throws Exception {
		PackageUtility.undeployPackage(packageNS);
		statusMsg = "Undeployment successful: "+packageNS;
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException {
		processRequest(request, response);	
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException {
		processRequest(request, response);
	}
	
	/** Returns a short description of the servlet.
	 */
	public String getServletInfo() {
		return "Package Management servlet";
	}

}
