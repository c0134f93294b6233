/*
 * Takes a multipart form carrying a route id, a forward path and either typed text or an uploaded
 * file, and sends that payload to the route as a ServerRequest signed in with the SneakyUser
 * credentials. doGet hands off to doPost, so both methods behave the same. The reply text or the
 * failure message reaches the forwarded view as the request attribute "messageResponse" or
 * "error". A destination that fails DeleteConnection.isSafeForward gets a 400 response instead of
 * a forward.
 */
package com.aldetec.bie.dashboard.chaining;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.dashboard.DeleteConnection;
import com.aldetec.bie.persistent.privileges.SneakyUser;
import com.aldetec.xbotts.client.api.server.ServerRequest;
import com.aldetec.xbotts.client.api.server.ServerResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.Iterator;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;

public class TestRoute extends HttpServlet {

	private ServletConfig config;

	// Create the servlet config to re-use
	public void init(ServletConfig config) throws ServletException {
		// super.init must run so that getServletContext, used at the end of doPost, has a config
		// to read.
		super.init(config);
		this.config = config;
	}

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		String error = "";
		RequestDispatcher dispatcher = null;

		String textAreaMessage = "";
		String username = "";
		String routeId = "";

		StringBuffer messageData = new StringBuffer();
		byte[] message = null;

		String destination = null;

		boolean hasFileAttached = false;

		InputStream inputStream = null;

		// The caller's Subject is read only for debug logging; the route request below signs in
		// with the SneakyUser credentials, not with this subject.
		AccessControlContext ctx = AccessController.getContext();
		Subject subj = Subject.getSubject(ctx);
		SM.debug("AccessControlContext=" + ctx);
		SM.debug("Current Subject=" + subj);

		try {
			// DiskFileUpload can parse only multipart bodies; any other request drops to the
			// catch, which stores the message as "error".
			if (!FileUpload.isMultipartContent(request)) {
				throw new Exception(
						"Malformed request.  Not multipart type");
			}

			DiskFileUpload upload = new DiskFileUpload();

			Iterator iter = upload.parseRequest(request).iterator();

			// An empty multipart body, with no fields and no files, is rejected here.
			if (!iter.hasNext()) {
				throw new Exception("No file was selected to upload and"
						+ " no text was entered in the text area.");
			}

			while (iter.hasNext()) {
				FileItem item = (FileItem) iter.next();
				if (item.isFormField()) {
					String name = item.getFieldName();

					// Field names match without regard to case, unknown fields are ignored, and a
					// repeated field keeps its last value.
					if (name.equalsIgnoreCase("routeId")) {
						routeId = item.getString();
					} else if (name.equalsIgnoreCase("username")) {
						username = item.getString();
					} else if (name.equalsIgnoreCase("textAreaMessage")) {
						message = item.getString().getBytes();
					} else if (name.equalsIgnoreCase("sys_successForward")) {
						destination = item.getString();
					}
				} else {
					// Empty file parts are skipped; when several non-empty files arrive, the
					// earlier stream is closed and only the last one is kept.
					if (item.getSize() != 0) {
						if (inputStream != null) {
							inputStream.close();
						}
						inputStream = item.getInputStream();

						hasFileAttached = true;
					}

				}
			} // while iter.hasNext()

			// routeId starts as "", so this catches a form that left out the field or sent it
			// blank. The check runs after the loop because fields may come in any order.
			if (routeId.equals("")) {
				throw new Exception("failed to get parameter value for 'route'");
			}

			// An attached file replaces any text-area message: text "abc" plus a 10-byte file
			// sends the 10 file bytes.
			if (hasFileAttached) {
				int intbyte;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				while ((intbyte = inputStream.read()) != -1) {
					baos.write(intbyte);
				}
				message = baos.toByteArray();
			}

			ServerRequest sr = new ServerRequest(message, routeId);

			SneakyUser internal = SneakyUser.instance();

			sr.setUsername(internal.getUsername());
			sr.setPassword(internal.getPassword());

			ServerResponse sre = sr.send();

			request.setAttribute("messageResponse", new String(
					sre.getMessage()));

		} catch (Exception e) {
			SM.warning(e);
			request.setAttribute("error", e.getMessage());
		} finally {
			// Closes the last kept stream on success and on failure; an error while closing is
			// only logged.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ioe) {
					SM.warning(ioe);
				}
			}
		}

		// The forward comes after the try, so success and error both reach the same destination.
		if (!DeleteConnection.isSafeForward(destination)) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST,
					(String) request.getAttribute("error"));
			return;
		}

		dispatcher = getServletContext().getRequestDispatcher(destination);
		dispatcher.forward(request, response);
	}

}
