package com.aldetec.bie.dashboard.chaining;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.toolkit.FileTools;
import com.aldetec.xbotts.Mapping.translation.Translator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.jar.JarFile;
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

public class UploadFile extends HttpServlet {

	private ServletConfig config;

	// Create the servlet config to re-use
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		this.config = config;
	}

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		response.sendRedirect("/view/activity/upload.bie");
	}

	protected void doPostOld(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// create the request dispatcher and pass it along the request
		// to the server
		RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(
				"/view/activity/upload.bie");
		dispatcher.forward(request, response);
	}

	/**
	 * This is the most basic sort of upload.
	 * @param request The request object
	 * @param response The response object
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		String error = "";
		RequestDispatcher dispatcher = null;

		try {
			if (!FileUpload.isMultipartContent(request)) {
				throw new Exception("This is not a file upload request");
			}

			FileTools.checkAndCreate(Translator.WORK_DIR);

			DiskFileUpload upload = new DiskFileUpload();

			Iterator iter = upload.parseRequest(request).iterator();

			while (iter.hasNext()) {
				FileItem item = (FileItem) iter.next();
				if (item.isFormField()) {
					continue;
				}
				String fileName = item.getName();
				
				if (!fileName.endsWith(".jar")) {
					throw new Exception(
							"File " + fileName +
							" does not appear to be a JAR file");
				}

				fileName = fileName.replaceFirst(".*[/\\\\]","");
				SM.debug("Uploaded map file: "+fileName);
				String localName = Translator.WORK_DIR+File.separator+fileName;
				File jarFile = new File(localName);
				item.write(jarFile);

				JarFile jar = new JarFile(localName);
				try {

				Enumeration enumeration = jar.entries();

				while (enumeration.hasMoreElements()) {

					ZipEntry ze = (ZipEntry) enumeration.nextElement();
					if (ze.getName().endsWith(".xml")) {
						decompressAndStore(jarFile, ze,
								Translator.MAP_REPOSITORY);
					} else if (ze.getName().endsWith(".xsd")) {
						decompressAndStore(jarFile, ze,
								Translator.SCHEMA_REPOSITORY);
					}
				}
				} finally {
					jar.close();
				}
				break; // Just get the first file!!!
			}

		} catch (Exception e) {
			request.setAttribute("error", e.getMessage());
		}
		// create the request dispatcher and pass it along the request
		// to the server
		dispatcher = getServletContext().getRequestDispatcher(
				"/view/activity/upload.bie");
		dispatcher.forward(request, response);
	}

	/**
	 * Unzip the entry and write it to the given directory.
	 * 
	 * @param archive
	 * @param ze
	 * @param dir
	 * @exception Exception if anything happens
	 */
	public void decompressAndStore(File archive, ZipEntry ze, String dir)
			throws Exception {
		// Create the file name from dir and entry name
		String newFileName = dir + File.separator + ze.getName();
		String basePath = new File(dir).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!new File(newFileName).getCanonicalPath().startsWith(basePath)) {
			throw new Exception("Entry " + ze.getName()
					+ " does not resolve to a location inside " + dir);
		}
		ZipInputStream in = new ZipInputStream(new FileInputStream(archive));
		try {
		/*
		 * Skip entries until the wanted one; give up if it is not found
		 */
		ZipEntry entry;
		while (true) {
			entry = in.getNextEntry();
			if (entry == null) {
				return;
			}
			if (entry.getName().equals(ze.getName())) {
				break;
			}
		} // end while loop

		// Creating OutputStream
		OutputStream out = new FileOutputStream(newFileName);
		try {
		// Read zipped bytes and write uncompressed bytes
		byte[] buf = new byte[1024];
		int read;
		while ((read = in.read(buf)) > 0) {
			out.write(buf, 0, read);
		}
		out.flush();
		} finally {
			out.close();
		}
		} finally {
			in.close();
		}
	}
}
