/*
 * Lists stored packages and lets a user upload, delete or export one, then forwards a data model
 * to a view. Every request must be multipart. handle parses the form fields into a Properties
 * object, keeps the first file part, and builds an SBIEUpdateManagerData that reads the package
 * list. It then runs the activity named by the "act" field. handleUpload, handleDelete and
 * handleExport throw their SQL or IO errors back to handle, which records them as page errors.
 * Export writes the package straight to the response and skips the forward; every other path
 * stores the model under "_model" and forwards to destination.
 */
package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.SBIEPackage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;

/** Manages SBIE upgrade packages. */
public class SBIEUpdateManager extends HttpServlet {
    
    /**
     * Request attribute under which handle stores the model for the forwarded view.
     */
    public static final String ATTR_MODEL="_model";
    /**
     * Parameter names here are looked up in the parsed multipart fields, not through
     * req.getParameter.
     */
    public static final String PARAM_ACTIVITY="act";

    public static final String PARAM_UPFILE="upfile";
    public static final String PARAM_PKGOID="pkg";
    
    /**
     * Used when "act" is absent. It matches no branch, so the request only lists packages and, if
     * "pkg" is given, indexes that package.
     */
    public static final String ACTIVITY_NONE="__DUMMY__";
    public static final String ACTIVITY_UP="upload";
    public static final String ACTIVITY_LIST="list";
    public static final String ACTIVITY_DELETE="del";
    public static final String ACTIVITY_EXPORT="exp";

    /**
     * Both GET and POST go to handle, so a request without multipart content fails there.
     */
    public void doGet(
        HttpServletRequest req, 
        HttpServletResponse resp)
    throws ServletException, IOException {
        handle(req,resp);
    }
    
    public void doPost(
        HttpServletRequest req, 
        HttpServletResponse resp)
    throws ServletException, IOException {
        handle(req,resp);
    }
    
    /** Handle a request. */
    public void handle(
        HttpServletRequest req, 
        HttpServletResponse resp)
    throws ServletException, IOException {
        // start by parsing the parameters
        DiskFileUpload upload=null;
        // All parameters come from the multipart body, so a request of any other kind is rejected
        // before the model is built.
        boolean isMultipart=FileUpload.isMultipartContent(req);
        if (isMultipart) {
            upload=new DiskFileUpload();
        } else {
            throw new ServletException("Failed to handle upload: not an upload");
        }
        FileItem uploadedFile=null;
        Properties parameters=new Properties();
        try {
            // Form fields go into parameters, and a repeated name keeps its last value. Only the
            // first file part is kept; later file parts are ignored.
            Iterator params=upload.parseRequest(req).iterator();
            while (params.hasNext()) {
                FileItem item=(FileItem)params.next();
                if (item.isFormField()) {
                    String name=item.getFieldName();
                    if (name!=null) parameters.setProperty(name,item.getString());
                } else {
                    if (uploadedFile==null) uploadedFile=item;
                }
            }
        } catch (FileUploadException e) {
            throw new ServletException(e);
        }
        
        // create the empty data model
        SBIEUpdateManagerData data=new SBIEUpdateManagerData();
        // The package list is read now, so the view has it even when no activity runs.
        data.initialize();
        
        // based on values from the request, populate the data & eventually select
        // an activity.
		SM.debug("SBIEUpdateManager: entering handle...");

        String activity=parameters.getProperty(PARAM_ACTIVITY);
        if (activity==null) {
            activity=ACTIVITY_NONE;
        }
        
        // perform requested activity
        if (activity.equals(ACTIVITY_UP)) {
            SM.debug("SBIEUpdateManager: Uploading file...");
            // A file part with an empty name means the form was sent with no file chosen.
            if (uploadedFile.getName()==null || uploadedFile.getName().equals("")) {
                data.setError("No file attached.");
            } else {
                try {
                    // The new package becomes the selection, so the index step below lists its
                    // entries. The list is reread so the new row appears.
                    data.selectedOID=handleUpload(uploadedFile);
                    // reread package list
                    data.readPackageList();
                } catch (Exception e) {
                    data.setError("Could not upload file: "+e.getMessage());
                    SM.debug("Failed to upload file: "+e);
                    SM.warning(e);
                }
            }
        }

        // "pkg" overrides a selection made by an upload. A non-numeric value is ignored and keeps
        // the earlier selection, or -1 if there was none.
        String listingOID=parameters.getProperty(PARAM_PKGOID);
        if (listingOID!=null) {
			SM.debug("SBIEUpdateManager: selectedOID="+listingOID);
            try {
                int pkgoid=Integer.parseInt(listingOID);
                data.selectedOID=pkgoid;
            } catch (NumberFormatException x) {
                // noop
            }
        }
        
        // Delete and export need a selection; without one they are skipped with no error.
        if (data.selectedOID!=-1) {
            if (activity.equals(ACTIVITY_DELETE)) {
                try {
                    handleDelete(data);
                    // reread package list
                    data.readPackageList();
                } catch (Exception e) {
                    data.setError("Could not delete package: "+e.getMessage());
                    SM.debug("Failed to delete package: "+e);
                    SM.warning(e);
                }
            } else if (activity.equals(ACTIVITY_EXPORT)) {
                try {
                    handleExport(data,resp);
                    // The response body has already been written, so the forward below must not
                    // run. On failure, control falls through and the page shows the error.
                    return;
                } catch (Exception e) {
                    data.setError("Could not export package: "+e.getMessage());
                    SM.debug("Failed to handle export for package: "+e);
                    SM.warning(e);
                }
            }
            
            // Checked again because handleDelete resets selectedOID to -1, so a deleted package is
            // not indexed.
            if (data.selectedOID!=-1) {
				SM.debug("SBIEUpdateManager: scanning packagelist for oid "+data.selectedOID+"...");
                data.createPackageIndex();
            }
        }
        
		SM.debug("SBIEUpdateManager: Setting model...");
        // set the model and forward to the dashboard.
        req.setAttribute(ATTR_MODEL,data);

        RequestDispatcher dispatcher=getServletContext().getRequestDispatcher(destination);
        dispatcher.forward(req,resp);
    }

    /** Handles uploading a package. 
     * 
     * @return The OID of the newly uploaded package, or -1 if no file was given.
     * Will rethrow any exception generated by me (SQL or IO).
     */
    protected int handleUpload(FileItem uploadedFile) 
    throws SQLException, IOException {
        // A missing file part yields -1 and creates nothing.
        if (uploadedFile==null) return -1;
        SBIEPackage newpkg=SBIEPackage.create();
        String fileName=uploadedFile.getName();
		SM.debug("SBIEUpdateManager: fileName before:"+fileName);
        // The greedy match removes everything up to the last slash or backslash, so a full client
        // path such as "C:\pkgs\tool.jar" is stored as "tool.jar".
        fileName=fileName.replaceFirst(".*[/\\\\]","");
		SM.debug("SBIEUpdateManager: fileName after replace:"+fileName);
        newpkg.setFileName(fileName);
        // The whole file is stored as a byte array.
        newpkg.setJarContents(uploadedFile.get());
        newpkg.commit();
        return newpkg.getOID();
    }
    
    /** Handles deleting the selected package and clears the selection. 
     * 
     * Will rethrow any exception generated by me (SQL or IO).
     */
    protected void handleDelete(SBIEUpdateManagerData data)
    throws SQLException, IOException {
        SBIEPackage doomed=SBIEPackage.findByOID(data.selectedOID);
        doomed.delete();
        data.selectedOID=-1;
    }
    
    /** Handles exporting a package.
     * 
     * @param response is a response; the package contents will be exported back.
     * Will rethrow any exception generated by me (SQL or IO). 
     */
    protected void handleExport(
        SBIEUpdateManagerData data,    
        HttpServletResponse response)
    throws SQLException, IOException {
        // The package is fetched by OID from storage, not from the list in data. Its file name is
        // then put in the model so getSelectedPackageNameForURI can URL-encode it; for example,
        // "my tool.jar" becomes "my+tool.jar".
        SBIEPackage pkg=SBIEPackage.findByOID(data.getSelectedPackageOID());
        data.selectedPackageName=pkg.getFileName();
        String filename=data.getSelectedPackageNameForURI();
        BufferedInputStream in=new BufferedInputStream(
            pkg.getJarContentsAsStream()
        );
        // The encoded name and the buffered contents stream are passed on to write the download.
        ExportHandler.exportStream(response, filename, in);
    }

    // --- CONSTANTS --- //
    static final String destination="/view/sbieUpdates.bie";
}
