/*
 * Saves schema text posted from a form as an .xsd file in a fixed formats directory under the path
 * given by the system property xbotts.home. A bare name without a period gets ".xsd" appended,
 * while a name with a period must contain ".xsd", and a name with a directory part is rejected. If
 * the target exists, nothing is written until the request carries oKToOverWright=yes; without that
 * parameter the content and name are handed back so the view can ask. Every outcome, including
 * errors, is reported through request attributes on the same view.
 */
package com.aldetec.bie.dashboard;

import com.aldetec.bie.commons.logging.SM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveSchema extends HttpServlet {

   private ServletConfig config;
   static final String destination = "/view/saveSchema.bie";
	
  public void init(ServletConfig config) throws ServletException {
   super.init(config);
   this.config = config;
  }

  protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
	    
    // GET carries no schema, so it only sends the client to the view.
    response.sendRedirect(destination);
    return;
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    String error = "";
    RequestDispatcher dispatcher = null;
    String schemaString = request.getParameter("schemaContent");
    String fileName = request.getParameter("fileName");
    String oKToOverWright = request.getParameter("oKToOverWright");
    boolean overWiteFile = false;
    String fileExist = "No";
   
    try {

		if ((schemaString == null || schemaString.equals("")) || (fileName == null || fileName.equals("")))
			throw new Exception("No file name or no schema content. Can not save schema.");

		// assume if the file name has a period, it is a valid file name.
		// fix the file name if the file name does not have a period.
		if (fileName.indexOf(".") == -1)
			fileName = fileName + ".xsd";
		else if (fileName.indexOf(".xsd") == -1)
			throw new Exception("Invalid File Name. The file name has to be ended with .xsd.");

		File aFile = new File(fileName);

		// the file can not have parent directories
		if (aFile.getParent() != null)
			throw new Exception("Invalid File Name. The file name can not have paths.");

		// save schema string to the schema data directory.
		File schemaDirectoryFile = new File(System.getProperty("xbotts.home") + File.separator + "translation" + File.separator + "data" + File.separator + "formats" + File.separator + fileName);
		if (schemaDirectoryFile.exists()) {
			fileExist = "Yes";

			// ask if ok to over written the file
			if (oKToOverWright == null) {
				request.setAttribute("schemaContent", schemaString);
				request.setAttribute("fileName", fileName);
				request.setAttribute("fileExist", fileExist);
			} else if (oKToOverWright.equalsIgnoreCase("yes")) {
				overWiteFile = true;
			}
		} else {
			overWiteFile = true;
		}

		if(overWiteFile) {
			FileOutputStream fos = new FileOutputStream(schemaDirectoryFile);
			// Bytes use the platform default charset.
			byte[] schemaBytes = schemaString.getBytes();
			fos.write(schemaBytes);
			fos.close();
			request.setAttribute("saveStatus", "Schema was saved successfully.");
		}
		
    } catch (Exception e) {
	   SM.warning(e);
       // The exception message becomes the error text the view displays.
       request.setAttribute("error", e.getMessage());
  }
    dispatcher = getServletContext().getRequestDispatcher("/view/saveSchema.bie");
    dispatcher.forward(request, response);
    return;
  }

}
