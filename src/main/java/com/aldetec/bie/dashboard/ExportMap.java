/*
 * Sends a map archive from Translator.MAP_REPOSITORY as a download: the mapName parameter plus
 * ".jar" names the file, which is streamed through ExportHandler when it exists and resolves
 * inside the repository. Otherwise the map management page is shown with an error attribute. GET
 * behaves like POST.
 */
package com.aldetec.bie.dashboard;

import com.aldetec.xbotts.Mapping.translation.Translator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportMap
  extends HttpServlet
{
  static final String destination = "/view/manageMaps.bie";

  protected void doGet (HttpServletRequest request,
                        HttpServletResponse response)
  throws ServletException, java.io.IOException
  {
    doPost(request, response);
  }

  protected void doPost (HttpServletRequest request,
                         HttpServletResponse response)
  throws ServletException, java.io.IOException
  {
	String error = "";
	RequestDispatcher dispatcher = null;
	String mapFileName = request.getParameter("mapName")+".jar";

	File jarFile = new File(Translator.MAP_REPOSITORY + File.separator + mapFileName);

	// A name such as "../x" yields "../x.jar", which resolves outside the repository and gets the
	// error page like a missing file.
	if ( jarFile.exists() && isInRepository(jarFile) ) {
      FileInputStream fi = new FileInputStream(jarFile);
      try {
        ExportHandler.exportStream(response, mapFileName, fi, "application/java-archive");
      } finally {
        fi.close();
      }
	} else {
	  error = "Can not find "+mapFileName;
	  request.setAttribute( "error", error );
	  dispatcher = this.getServletContext().getRequestDispatcher( destination );
	  dispatcher.forward( request, response );
	}
  }

  private static boolean isInRepository(File file) throws IOException
  {
    String base = new File(Translator.MAP_REPOSITORY + File.separator).getCanonicalPath();
    String path = file.getCanonicalPath();
    // The trailing separator keeps a sibling directory such as "maps2" from matching base "maps".
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return path.startsWith(prefix);
  }
}
