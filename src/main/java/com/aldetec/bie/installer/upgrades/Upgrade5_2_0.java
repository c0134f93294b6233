/*
 * Upgrade step to 5.2.0. It walks all chain resources and, on any whose exceptionRoute property
 * holds the text "null", replaces it with an empty string. It then records version 5.2.0 and
 * commits through the shared Controller. Any exception in the walk or the version record returns
 * false before the commit. getFileUpdateList names the files to refresh; backup and removal are
 * no-ops.
 */
package com.aldetec.bie.installer.upgrades;

import com.aldetec.bie.installer.Upgrade;
import com.aldetec.bie.persistent.Controller;
import com.aldetec.bie.persistent.Version;
import com.aldetec.bie.persistent.privileges.Resource;
import com.aldetec.bie.persistent.privileges.ResourceDescriptor;
import com.aldetec.bie.persistent.privileges.ResourceFactory;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Upgrades to 5.2.0
 * 
 */

public class Upgrade5_2_0 implements Upgrade {

	/**
	 * @see com.aldetec.bie.installer.Upgrade#execute(PrintWriter,
	 *      Map)
	 */
	public boolean execute(PrintWriter pw, Map configuration) {
		// Read from the configuration map like the other upgrade steps; the home property below
		// must be set or Pattern.matcher throws.
		String tmp = (String) configuration.get("temp");
		Matcher matcher = Pattern.compile("\\\\").matcher(
				System.getProperty("xbotts.home"));
		String xbottsHome = matcher.replaceAll("\\\\\\\\");

		pw.println("Executing configuration upgrade");

		// update db for "null" exception routes
		pw.println("Fixing null exception routes in database");
		try {
			// Covers only resources of type CHAIN; other resource types are not examined.
			Iterator it = ResourceFactory.findAll(ResourceDescriptor.CHAIN).iterator();
			while(it.hasNext()) {
				Resource r = (Resource)it.next();
				String exceptionRoute = r.getProperty("exceptionRoute");
				// Matches the four-character text "null", not a Java null. A missing property is
				// skipped by the first check; for example "null" becomes "", while "" or a real
				// route name is left unchanged.
				if ( exceptionRoute != null && exceptionRoute.equals("null")) {
					pw.println("Fixing " + r.getName());
					// Each fix is logged by resource name before the property is changed; the
					// changes are committed together below.
					r.setProperty("exceptionRoute", "");
				}
			}
		} catch (Exception e) {
			pw.println("ERROR: fix to route failed");
			e.printStackTrace(pw);
			return false;
		}

		// update version
		pw.println("Updateing version information");
		try {
			// Recorded only after every chain has been examined.
			Version.create(5, 2, 0, "upgrade");
		} catch (Exception e) {
			pw.println("ERROR: version update failed");
			e.printStackTrace(pw);
			return false;
		}

		try {
			// Reached only when the fix and the version record succeeded. Release
			// errors are swallowed.
			Controller.getInstance().commit();
		} catch (Exception e) {
			pw.println("ERROR: commit failed");
			e.printStackTrace(pw);
			return false;
		} finally {
			try {
				Controller.getInstance().release();
			} catch (Exception ignore) {
			}
		}

		return true;
	}

	/**
	 * @see com.aldetec.bie.installer.Upgrade#getFileUpdateList()
	 */
	public List getFileUpdateList() {
		// A fresh list on each call, in the order of the adds.
		ArrayList al = new ArrayList();

		// The extensions configuration is refreshed along with the main jar and views.
		al.add("/conf/extensions.xml");
		al.add("/docs/CHANGES");
		al.add("/lib/bie.jar");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/addAction.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/editReturn.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/fileWriteView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/ftpPutView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/identityTransformView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/inboxPutView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/requestDataForm.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/runCommandView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/sendMailView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/sqlWriteView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/transactionLoggerView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/translationView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/overview.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/agreement.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/licensePolicy.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/termsofuse.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/poplistener.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/showSchema.jsp");
		al.add("/services/webserver/context/dashboard/BIE/WEB-INF/web.xml");
		al.add("/services/webserver/conf/web.xml");

		return al;
	}

	/**
	 * @see com.aldetec.bie.installer.Upgrade#backup(PrintWriter,
	 *      Map)
	 */
	public boolean backup(PrintWriter pw, Map configuration) {
		// Always succeeds without action.
		return true;
	}

	/**
	 * @see com.aldetec.bie.installer.Upgrade#getRemovedFileList()
	 */
	public List getRemovedFileList() {
		// An empty list: nothing is removed.
		ArrayList al = new ArrayList();

		return al;
	}

}
