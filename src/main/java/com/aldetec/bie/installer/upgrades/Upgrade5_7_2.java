/*
 * Upgrades to 5.7.2 by writing and committing the version record, with no other work in execute.
 * The file update list holds two entries and the removal list is empty. execute needs the
 * xbotts.home property set, because the matcher throws on null before any version work is done.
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
 * Upgrades to v5.7.2
 */
public class Upgrade5_7_2 implements Upgrade {
	PrintWriter pw;
	/**
	 * @see Upgrade
	 */
	public boolean execute(PrintWriter pw, Map configuration) {
		this.pw = pw;
		pw.println("Starting 5.7.2 upgrade...");
		String tmp = (String) configuration.get("temp");
		pw.println("Temp Directory is still at: " + tmp);
		Pattern pattern = Pattern.compile("\\\\");
		Matcher matcher = pattern.matcher(System.getProperty("xbotts.home"));
		String home = matcher.replaceAll("\\\\\\\\");
		
		pw.println("Updating version information");
		try {
			// If create throws, execute returns false before the commit, so release is never
			// called on that path.
			Version.create(5, 7, 2, "upgrade");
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
		// Builds a new list on each call with the two paths this release replaces;
		// getRemovedFileList likewise returns a new empty list.
		ArrayList al = new ArrayList();

		al.add("/docs/CHANGES");
		al.add("/lib/bie.jar");

		return al;
	}

	public List getRemovedFileList() {
		ArrayList al = new ArrayList();

		return al;
	}
	
	public static void main(String[] args) throws Exception {
	}

}
