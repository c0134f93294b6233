/*
 * Upgrades to 5.7.3 the same way as the 5.7.2 step: execute writes version 5.7.3 and commits it.
 * If either step throws, it prints the stack trace to pw and returns false. getFileUpdateList
 * names seventeen deploy archives, the changes file, bie.jar and one dashboard JSP to replace, and
 * getRemovedFileList removes nothing.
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
 * Upgrades to v5.7.3
 */
public class Upgrade5_7_3 implements Upgrade {
	PrintWriter pw;
	/**
	 * @see Upgrade
	 */
	public boolean execute(PrintWriter pw, Map configuration) {
		this.pw = pw;
		pw.println("Starting 5.7.2 upgrade...");
		String tmp = (String) configuration.get("temp");
		pw.println("Temp Directory is still at: " + tmp);
		// Backslashes in xbotts.home are doubled, so C:\bie becomes C:\\bie. The property must be
		// set or matcher throws before the version is written.
		Pattern pattern = Pattern.compile("\\\\");
		Matcher matcher = pattern.matcher(System.getProperty("xbotts.home"));
		String home = matcher.replaceAll("\\\\\\\\");
		
		pw.println("Updating version information");
		try {
			Version.create(5, 7, 3, "upgrade");
		} catch (Exception e) {
			pw.println("ERROR: version update failed");
			e.printStackTrace(pw);
			return false;
		}
		
		// A commit failure fails the upgrade; release failures are swallowed.
		try {
			// The finally releases the controller whether commit succeeds or throws, including
			// after the return false in the catch.
			Controller.getInstance().commit();
		} catch (Exception e) {
			pw.println("ERROR: version commit failed");
			e.printStackTrace(pw);
			return false;
		} finally {
			try {
				Controller.getInstance().release();
			} catch (Exception ignore) { }
		}
		return true;
	}

	/**
	 * @see Upgrade
	 */
	public boolean backup(PrintWriter pw, Map configuration) {
		return true;
	}

	/**
	 * @see Upgrade
	 */
	public List getFileUpdateList() {
		// Builds a new list on each call, so a caller can change it without affecting later calls.
		ArrayList al = new ArrayList();

		al.add("/deploy/AssignActions.biear");
		al.add("/deploy/DatabaseActions.biear");
		al.add("/deploy/DynamicWebServiceActions.biear");
		al.add("/deploy/FTPActions.biear");
		al.add("/deploy/FileActions.biear");
		al.add("/deploy/HttpActions.biear");
		al.add("/deploy/InjectAction.biear");
		al.add("/deploy/LDAPAction.biear");
		al.add("/deploy/LoggingActions.biear");
		al.add("/deploy/MailActions.biear");
		al.add("/deploy/RunCommandAction.biear");
		al.add("/deploy/RunRoute.biear");
		al.add("/deploy/SQLActions.biear");
		al.add("/deploy/StylesheetAction.biear");
		al.add("/deploy/TranslationActions.biear");
		al.add("/deploy/UserQueueActions.biear");
		al.add("/deploy/WebServiceActions.biear");
		al.add("/docs/CHANGES");
		al.add("/lib/bie.jar");
		al.add("/services/webserver/context/dashboard/BIE/view/manageMaps.jsp");
		
		return al;
	}

	public List getRemovedFileList() {
		ArrayList al = new ArrayList();

		return al;
	}
	
	public static void main(String[] args) throws Exception {
	}

}
