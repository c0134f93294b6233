/*
 * Takes a multipart upload of a map archive and writes each non-empty file part into the map
 * repository under its bare file name. It then extracts the archive's .xsd entries into the schema
 * repository and its .xml entries into the map repository. Every outcome ends in a forward to the
 * map management view, and on failure the exception message is set as the request attribute error
 * and the exception is logged. GET is handled exactly like POST.
 */
package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.xbotts.Mapping.jar.Extractor;
import com.aldetec.xbotts.Mapping.jar.ExtractorFactory;
import com.aldetec.xbotts.Mapping.translation.Translator;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;

public class MapManagerServlet extends HttpServlet {
  
  private ServletConfig config;
  final static String destination = "/view/manageMaps.bie";

  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    this.config = config;
  }
  
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // A GET cannot carry multipart content, so it always ends in the wrong-content-type error.
    doPost(request,response);
  } // doGet
  
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    String error = "";
    RequestDispatcher dispatcher = null;
    
    Map parameters = new HashMap();
    File jarFile = null;
    try {
      
      if (FileUpload.isMultipartContent(request)) {

        DiskFileUpload upload = new DiskFileUpload();
        
        // Parse the request
        Iterator iter = upload.parseRequest(request).iterator();
        while (iter.hasNext()) {
          FileItem item = (FileItem) iter.next();
    
          // Zero-size items are stored with the form fields, so an empty file input never sets
          // jarFile.
          if (item.isFormField() || item.getSize() == 0) {
            // Process a regular form field
            parameters.put(item.getFieldName(),item.getString());
          } else {
            // Process a file upload
            String fileName = item.getName();
            // The greedy pattern removes everything up to the last slash or backslash, e.g.
            // C:\maps\route.jar becomes route.jar.
            fileName = fileName.replaceFirst(".*[/\\\\]",""); // ensure no paths
            
            // When several file parts arrive, each one is written, but jarFile keeps only the
            // last, so only that archive is extracted.
            jarFile = new File(Translator.MAP_REPOSITORY + File.separator + fileName);
            item.write(jarFile);
          }
        }
        if (jarFile == null) {
          throw new Exception("No file found in request");
        } // if 
        
        // Extract the schema
        ExtractorFactory factory = ExtractorFactory.newExtractorFactory();
        
        Extractor extractor = factory.newExtractor();
        extractor.addFilter(new FileFilter() {
          public boolean accept(File f) {
            if (f.getName().endsWith(".xsd")) {
              return true;
            } else {
              return false;
            }
          } // accept
        }); // addFilter
        extractor.extract(jarFile, new File(Translator.SCHEMA_REPOSITORY));
        
        // Extract the files
        extractor = factory.newExtractor();
        extractor.addFilter(new FileFilter() {
          public boolean accept(File f) {
            if (f.getName().endsWith(".xml")) {
              return true;
            } else {
              return false;
            }
          } // accept
        }); // addFilter
        extractor.extract(jarFile, new File(Translator.MAP_REPOSITORY));
        
      } else {
        throw new Exception("Wrong content type in request: " + request.getContentType());
      } // if
    } catch (Exception e) {
      request.setAttribute("error", e.getMessage());
      dispatcher = getServletContext().getRequestDispatcher("/view/manageMaps.bie");
      dispatcher.forward(request, response);
      SM.warning(e);
      // The forward has already been made, so returning keeps control away from the success
      // forward below.
      return;
    }
    // Reached only on success, so the view is shown without an error attribute.
    dispatcher = getServletContext().getRequestDispatcher("/view/manageMaps.bie");
    dispatcher.forward(request, response);
    
  } // doPost
  
  public void addRevision(File jar, String message) throws Exception {
  } // addRevision
  
  /**
   * Scans the archive from the start for the first entry whose name equals ze's, copies its bytes
   * to dir plus that name, and stops. If no entry matches, nothing is written. An entry inside a
   * folder needs that folder to exist under dir, or FileOutputStream fails.
   */
  public void decompressAndStore(File archive, ZipEntry ze, String dir) throws Exception {
    ZipInputStream in = new ZipInputStream(new FileInputStream(archive));
    try {
    ZipEntry entry = null;
    while (true) {
      entry = in.getNextEntry();
      if (entry == null) {
        break;
      } // if
      if (entry.getName().equals(ze.getName())) {
        String newFileName = dir + File.separator + ze.getName();
        OutputStream out = new FileOutputStream(newFileName);
        try {
         int br;
        byte buf[] = new byte[1024];
        // read returns -1 at the end of the current entry, so the copy stops there and not at the
        // end of the archive.
        while ((br = in.read(buf))>0) {
          out.write(buf, 0, br);
        } // while (read)
        out.flush();
        } finally {
          out.close();
        }
        break;
      } // if
    } // eternal while
    } finally {
      // Closes the archive stream whether a match was found, not found, or the copy failed.
      in.close();
    }
  } // decompress and store
} // MapManagerServlet
