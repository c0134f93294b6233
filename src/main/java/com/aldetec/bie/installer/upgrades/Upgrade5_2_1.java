/*
 * Upgrade step to 5.2.1. It performs no data migration; it only records version 5.2.1 and commits
 * through the shared Controller. getFileUpdateList names two docs, the main jar and one view;
 * backup and removal are no-ops.
 */
package com.aldetec.bie.installer.upgrades;

import com.aldetec.bie.installer.Upgrade;
import com.aldetec.bie.persistent.Controller;
import com.aldetec.bie.persistent.Version;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Upgrades to 5.2.1
 * 
 */

public class Upgrade5_2_1 implements Upgrade {

	/**
	 * @see com.aldetec.bie.installer.Upgrade#execute(PrintWriter,
	 *      Map)
	 */
	public boolean execute(PrintWriter pw, Map configuration) {
		String tmp = (String) configuration.get("temp");
		Matcher matcher = Pattern.compile("\\\\").matcher(
				System.getProperty("xbotts.home"));
		// Each backslash is doubled, for example C:\bie becomes C:\\bie; a missing xbotts.home
		// property throws before the version step.
		String xbottsHome = matcher.replaceAll("\\\\\\\\");

		pw.println("Executing configuration upgrade");


		// update version
		pw.println("Updateing version information");
		try {
			// Recording 5.2.1 is this upgrade's only database step. A failure returns false before
			// commit.
			Version.create(5, 2, 1, "upgrade");
		} catch (Exception e) {
			pw.println("ERROR: version update failed");
			e.printStackTrace(pw);
			// No finally covers this try, so release is called here before returning false; its
			// own errors are ignored.
			try {
				Controller.getInstance().release();
			} catch (Exception ignore) {
			}
			return false;
		}

		try {
			// A failure returns false, and release still runs in the finally block below.
			Controller.getInstance().commit();
		} catch (Exception e) {
			pw.println("ERROR: version commit failed");
			e.printStackTrace(pw);
			return false;
		} finally {
			// Release errors are swallowed.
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
		// Four paths, each starting with a slash.
		ArrayList al = new ArrayList();

		al.add("/docs/CHANGES");
		al.add("/docs/README");
		al.add("/lib/bie.jar");
		al.add("/services/webserver/context/dashboard/BIE/view/manageResources.jsp");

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
