package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.plugin.PluginException;
import com.aldetec.bie.plugin.PluginManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;

/**
 * Servlet to handle plugin/bundle management.
 * 
 * This servlet manages a simple page for the administration of plugins.  Bundles may be uploaded and 
 * deployed for use in the BIE system, and deployed bunles may be unloaded from the system.
 */
public class PluginServlet extends HttpServlet {
    
    public static final String ATTR_MODEL = "ps_data";

    /** 
     * Performs an HTTP GET request 
     * @see {@link #doPost(HttpServletRequest, HttpServletResponse)}  
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // delegate.
        handle(req, resp);
    }
    
    /** 
     * Performs an HTTP POST request 
     * @see {@link #doGet(HttpServletRequest, HttpServletResponse)}  
     */
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // delegate.
        handle(req, resp);
    }

    /** 
     * Responds to request from both GET and POST requests. 
     */
    public void handle(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // data model
        PluginServletData data = new PluginServletData();
        
        if(FileUpload.isMultipartContent(req)) {
            // if this is a file upload, deploy the plugin.
            doUpload(req, data);
        } else {
            // Not a file upload
            // read the "act" parameter to determine the action to take.
            String action = req.getParameter("act");
            if(action != null) {
                if(action.equals("upload")) {
                    // we asked for an upload, but it wasn't provided.  Set error.
                    data.setError("Malformed request");
                    SM.warning("Upload specified, but not multipart");
                } else if(action.equals("export")) {
                    if(doExport(req, resp, data)) {
                        // if export succeeds, return without further processing.
                        return;
                    }
                } else if(action.equals("undeploy")) {
                    doUndeploy(req, data);
                } else {
                    data.setError("Missing required parameter");
                    SM.warning("No recognized action parameter: " + action);
                }
            } else {
                SM.warning("No action parameter");
            }
        }
        
        // Configure returns with this data model; send the results to view for fail or success.
        SM.debug("Returning to view...");
        data.configure();
        
        // stash the data model.
        req.setAttribute(ATTR_MODEL, data);
        
        // And, go!
        RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/view/plugins.bie");
        dispatcher.forward(req, resp);
        
    } 
    
    /**
     * Deploy an uploaded bundle.  Used for HTTP POST requests with multi-part content.
     */
    public void doUpload(HttpServletRequest req, PluginServletData data) {
        // a file upload request (a BIEAR)
        PluginManager pm = PluginManager.getInstance();
        try {
            DiskFileUpload upload = new DiskFileUpload();
            Iterator it = upload.parseRequest(req).iterator();
            while(it.hasNext()) {
                FileItem item = (FileItem)it.next();
                if(!item.isFormField()) {
                    // skip any form fields
                    // the name of the file, as submitted to the server.
                    String fileName = item.getName();
                    if(fileName.toLowerCase().endsWith(".biear")) {
                        // remove any path elements sent along with the filename.
                        fileName = fileName.replaceFirst(".*[/\\\\]",""); // ensure no paths
                        fileName = fileName.replaceFirst("(?i)\\.biear$", ".biear"); // autoDeploy, export and undeploy look for .biear
                        SM.debug("New BIEAR uploaded, deploying...");
                        File newBiear = new File(pm.getDeploymentDirectory(),fileName);
                        SM.debug("...save as: " + newBiear.getAbsolutePath());
                        // go!
                        item.write(newBiear);
                        pm.deploy(newBiear);
                        // done.  update the servlet data
                        data.setStatus("BIE bundle " + fileName + " deployed."); 
                        return;
                    }
                }
            }
            
            // Not a request containing BIEARS, or doesn't contain a BIE bundle
        } catch(Exception e) {
            SM.debug("Could not deploy: " + e.getMessage());
            SM.debug(e);
            data.setError("Could not deploy: " + e.getMessage());
        }
        
    }
    
    /**
     * Undeploys a plugin.
     * @param req
     * @param data
     */
    public void doUndeploy(HttpServletRequest req, PluginServletData data) {
        String bundleName = req.getParameter("bundle");
        if(null == bundleName) {
            // this is a fatal problem - the calling code is broken in this case.
            data.setError("Missing required parameter"); 
            return;
        } 
            
        try {
            PluginManager pm = PluginManager.getInstance();
            pm.undeploy(bundleName);
            data.setStatus("Bundle " + bundleName + " removed from system");
        } catch(PluginException e) {
            SM.debug("Could not undeploy: " + e.getMessage());
            SM.debug(e);
            data.setError("Could not undeploy: " + e.getMessage());
        }        
        
    }
    
    /**
     * Exports a bundle to the client.
     * 
     * If the export is successful, this does not return to the JSP page to be rendered.  
     * If the export cannot continue (i.e., no such bundle exists), re-render back to the JSP.  
     * @param req
     * @param resp
     * @return true if only the request logic should happen (success); false if a JSP forward
     *         is still neeeded.
     */
    public boolean doExport(HttpServletRequest req, HttpServletResponse resp, PluginServletData data) {
        
        String bundleName = req.getParameter("bundle");
        if(null == bundleName) {
            // this is a fatal problem - the calling code is broken in this case.
            data.setError("Missing required parameter");
            return false;
        } 
        
        String bundleFileName = bundleName + ".biear";
        PluginManager pm = PluginManager.getInstance();
        File bundle = new File(pm.getDeploymentDirectory(), bundleFileName);
        if(!bundle.exists() || bundleName.indexOf('/') >= 0 || bundleName.indexOf('\\') >= 0) {
            data.setError("No such bundle file '" + bundleFileName + "'");
            return false;
        }
        
        try {
            FileInputStream contents = new FileInputStream(bundle);
            ExportHandler.exportStream(resp, bundleFileName, contents);
            // once we're here, no turning back.
            // returning successfully from this function implies that the
            // response was committed, and the page should not continue rendering at the JSP.
            return true;
        } catch(IOException e) {
            // provide the exception stack in case this is important.
            SM.warning("Failed to export " + bundle.getAbsolutePath(), e);
            SM.debug(e);
            data.setError("Server error: bundle cannot be exported");
            return false;
        }
    }
}
