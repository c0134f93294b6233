/*
 * Upgrades an installation to 5.7.1: execute runs the Excel data source and JRE sub-upgrades,
 * makes sure the dashboard WEB-INF/lib path is a directory, fills the $BIE_HOME$ and
 * $BIE_JAVA_HOME$ placeholders in the start.sh under the temp directory, then writes and commits
 * version 5.7.1. A failing step returns false at once, so later steps never run. The WEB-INF/lib
 * entries of getFileUpdateList need that path to be a directory. getRemovedFileList names the one
 * archive this release drops.
 */
package com.aldetec.bie.installer.upgrades;

import com.aldetec.bie.installer.Upgrade;
import com.aldetec.bie.installer.upgrades.ext5_7_1.ExcelDataSourceUpgrade;
import com.aldetec.bie.installer.upgrades.ext5_7_1.JREUpgrade;
import com.aldetec.bie.persistent.Controller;
import com.aldetec.bie.persistent.Version;
import com.aldetec.toolkit.RegExTools;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Upgrades to v5.7.1
 */
public class Upgrade5_7_1 implements Upgrade {
	PrintWriter pw;
	
	/**
	 * @see Upgrade
	 */
	public boolean execute(PrintWriter pw, Map configuration) {
		this.pw = pw;
		pw.println("Starting 5.7.1 upgrade...");
		// "temp" must map to a String or the cast throws; when the key is absent, tmp is null and
		// the start.sh path below becomes "null/bin/start.sh".
		String tmp = (String) configuration.get("temp");
		pw.println("Temp Directory is still at: " + tmp);
		// The regex \\ matches one backslash and the replacement \\\\ writes two, so a home of
		// C:\bie becomes C:\\bie, as Matcher.quoteReplacement does for the javahome value in the
		// same fileReplace argument. The xbotts.home property must be set, because matcher throws
		// on null.
		Pattern pattern = Pattern.compile("\\\\");
		Matcher matcher = pattern.matcher(System.getProperty("xbotts.home"));
		String home = matcher.replaceAll("\\\\\\\\");

		pw.println("Executing excel upgrade upgrade");
		pw.flush();
		ExcelDataSourceUpgrade edsu = new ExcelDataSourceUpgrade();
		// The sub-upgrades run before this method touches any file, so a false from either ends
		// the upgrade with nothing else changed here.
		if (!edsu.execute(pw, configuration)) {
			return false;
		}

		JREUpgrade jreu = new JREUpgrade();
		if (!jreu.execute(pw, configuration)) {
			return false;
		}

		pw.println("Updating taglib libraries:");
		File webInfLib = new File(System.getProperty("xbotts.home") + "/services/webserver/context/dashboard/BIE/WEB-INF/lib");
		// An existing directory is kept with its contents; only a plain file at this path is
		// deleted and replaced by an empty directory.
		if (webInfLib.isDirectory()) {
			pw.println("Already a directory, leaving it alone.");
		} else {
			if (webInfLib.exists()) {
				if (!webInfLib.delete()) {
					pw.println("Could not delete " + webInfLib.getAbsolutePath() + "!");
					return false;
				}
				pw.println("Deleted (file) " + webInfLib.getAbsolutePath());
			}
			
			// mkdir creates only the last path element, so a missing BIE parent folder makes this
			// fail and stops the upgrade.
			if (!webInfLib.mkdir()) {
				pw.println("Could not create directory " + webInfLib.getAbsolutePath() + "!");
				return false;
			}
			pw.println("Successfully converted " + webInfLib.getPath());
		}

		pw.println("Running file replace: " + tmp + "/bin/start.sh");
		try {
			// The pattern \$BIE_HOME\$ matches the literal token $BIE_HOME$. Both replacements
			// edit the same file one after the other, and an exception from either ends the
			// upgrade.
			RegExTools.fileReplace(tmp + "/bin/start.sh", "\\$BIE_HOME\\$", home);
			String javahome = (String) configuration.get("javahome");
			// Without a configured javahome the script points at the bundled JRE: with a home of
			// C:\bie this gives C:\\bie/jre/bin.
			if (javahome != null) {
				RegExTools.fileReplace(tmp + "/bin/start.sh", "\\$BIE_JAVA_HOME\\$", Matcher.quoteReplacement(javahome));
			} else {
				RegExTools.fileReplace(tmp + "/bin/start.sh", "\\$BIE_JAVA_HOME\\$", home + "/jre/bin");
			}
		} catch (Exception e) {
			pw.println("ERROR: file replace failed for start.sh");
			e.printStackTrace(pw);
			return false;
		}

		pw.println("Updating version information");
		try {
			// If create throws, execute returns before the commit, so the release in the finally
			// below is not reached on this path.
			Version.create(5, 7, 1, "upgrade");
		} catch (Exception e) {
			pw.println("ERROR: version update failed");
			e.printStackTrace(pw);
			return false;
		}
		
		// A commit failure fails the upgrade; release failures are swallowed.
		try {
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
		// Builds a new list on each call. Entries start with "/" and are written like the
		// WEB-INF/lib path that execute builds under xbotts.home.
		ArrayList al = new ArrayList();
		
		al.add("/docs/OpenLDAP");
		al.add("/lib/jxl.jar");
		al.add("/deploy/AssignActions.biear");
		al.add("/deploy/DatabaseActions.biear");
		al.add("/deploy/DynamicWebServiceActions.biear");
		al.add("/deploy/FileActions.biear");
		al.add("/deploy/FTPActions.biear");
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
		al.add("/docs/CONTRIBUTORS");
		al.add("/docs/legal.txt");
		al.add("/lib/bie.jar");
		al.add("/services/webserver/context/dashboard/BIE/view/sbieUsers2.jsp");
		al.add("/services/webserver/context/dashboard/BIE/WEB-INF/web.xml");
		al.add("/services/webserver/context/dashboard/BIE/WEB-INF/lib/dom.jar");
		al.add("/services/webserver/context/dashboard/BIE/WEB-INF/lib/jaxen-full.jar");
		al.add("/services/webserver/context/dashboard/BIE/WEB-INF/lib/jaxp-api.jar");
		al.add("/services/webserver/context/dashboard/BIE/WEB-INF/lib/jdbc2_0-stdext.jar");
		al.add("/services/webserver/context/dashboard/BIE/WEB-INF/lib/jstl.jar");
		al.add("/services/webserver/context/dashboard/BIE/WEB-INF/lib/sax.jar");
		al.add("/services/webserver/context/dashboard/BIE/WEB-INF/lib/saxpath.jar");
		al.add("/services/webserver/context/dashboard/BIE/WEB-INF/lib/standard.jar");
		al.add("/services/webserver/context/dashboard/BIE/WEB-INF/lib/xalan.jar");
		al.add("/services/webserver/context/dashboard/BIE/WEB-INF/lib/xercesImpl.jar");

		return al;
	}

	/**
	 * @see Upgrade
	 */
	public List getRemovedFileList() {
		ArrayList al = new ArrayList();

		al.add("/deploy/HttpPostClientAction.biear");

		return al;
	}

	public static void main(String[] args) throws Exception {
	}

}
