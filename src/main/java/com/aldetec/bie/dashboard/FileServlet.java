/*
 * Serves files under the directory named by the FileRoot init parameter: the request's path info
 * is appended to that root and checked to resolve inside it. The file is copied to the response in
 * 4096-byte chunks with a MIME type the servlet context picks by file name. Missing files and
 * paths outside the root get a 404.
 */
package com.aldetec.bie.dashboard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileServlet extends HttpServlet {
	private String fileRoot;

	public void init(ServletConfig config)
	  throws ServletException
	{
		super.init(config);
		this.fileRoot = config.getInitParameter("FileRoot");
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		ServletOutputStream sos = null;
		FileInputStream fis = null;
		try {
			// Plain concatenation, so path info such as "/a/b.txt" supplies its own leading
			// separator.
			File file = new File(fileRoot+req.getPathInfo());
			if (!isWithinRoot(file)) {
				res.sendError(HttpServletResponse.SC_NOT_FOUND, "File Not Found");
				return;
			}
			sos = res.getOutputStream();
			res.setContentType(getServletContext().getMimeType(file.getName()));
			fis = new FileInputStream(file);

			byte buf[]=new byte[4096];
			int read;
			while((read=fis.read(buf))!=-1){
				sos.write(buf,0,read);
			}
		}
		catch (FileNotFoundException e) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND, "File Not Found");
		}
		catch (Exception e){
			throw new ServletException(e);
		}
		finally {
			if (sos != null) { sos.close(); }
			if (fis != null) { fis.close(); }
		}
	}

	private boolean isWithinRoot(File file) throws IOException
	{
		String base = new File(fileRoot + File.separator).getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		// The root itself passes, but opening a directory as a file throws FileNotFoundException
		// and ends in the 404 branch.
		return path.equals(base) || path.startsWith(prefix);
	}
}
