/*
 * Upgrade step to 5.1.1. It creates an example chain resource, points it at a named input and
 * output data source and registers it through SystemSynch. It then replaces the $BIE_HOME$ token
 * in that chain's file under the temp directory with the escaped install home. Finally it records
 * version 5.1.1 and commits. Each step returns false on its first exception, so no later step runs
 * after a failure. getFileUpdateList names the files to refresh, including that chain file; backup
 * and removal are no-ops.
 */
package com.aldetec.bie.installer.upgrades;

import com.aldetec.bie.installer.Upgrade;
import com.aldetec.bie.persistent.Controller;
import com.aldetec.bie.persistent.Version;
import com.aldetec.bie.persistent.privileges.Resource;
import com.aldetec.bie.persistent.privileges.ResourceDescriptor;
import com.aldetec.bie.persistent.privileges.ResourceFactory;
import com.aldetec.bie.persistent.privileges.SystemSynch;
import com.aldetec.toolkit.RegExTools;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Upgrades to 5.1.1
 *
 */

public class Upgrade5_1_1 implements Upgrade {

	/**
	 * @see com.aldetec.bie.installer.Upgrade#execute(PrintWriter, Map)
	 */
	public boolean execute(PrintWriter pw, Map configuration) {
		// Used as a string prefix below, so the chain file is looked for at tmp followed by
		// /chains/JonesPubPO.bpml.
		String tmp = (String) configuration.get("temp");
		Matcher matcher = Pattern.compile("\\\\").matcher(System.getProperty("xbotts.home"));
        // Each backslash is doubled, for example C:\bie becomes C:\\bie, before being passed as
        // the replacement text for the token below.
        String xbottsHome = matcher.replaceAll("\\\\\\\\");

		pw.println("Executing configuration upgrade");

		//create example route
		pw.println("Creating example route: JonesPubPO");
		try {
				// Created as a CHAIN resource. A failure here returns false before the file
				// replace, the version record and the commit.
				Resource resource = ResourceFactory.createResource("JonesPubPO", ResourceDescriptor.CHAIN);
				// Names a data source whose definition file is listed in getFileUpdateList.
				resource.setProperty("inputDataSource", "JonesPO_CSV");
				resource.setProperty("outputDataSource", "StandardXML");
				resource.setProperty("exceptionRoute", null);
				SystemSynch.addResource(resource);
		} catch (Exception e) {
			pw.println("ERROR: Creation of JonesPubPO route failed");
			e.printStackTrace(pw);
			return false;
		}

		pw.println("Running file replace: "+tmp+"/chains/JonesPubPO.bpml");
		try {
			// In the pattern the dollar signs are escaped so the regex matches the literal text
			// $BIE_HOME$; each match is replaced by xbottsHome.
			RegExTools.fileReplace(tmp+"/chains/JonesPubPO.bpml", "\\$BIE_HOME\\$", xbottsHome);
		} catch (Exception e) {
			pw.println("ERROR: file replace failed");
			e.printStackTrace(pw);
			return false;
		}

		//update version
		pw.println("Updateing version information");
		try { 
			// Reached only after the resource was registered and the file replace succeeded.
			Version.create(5, 1, 1, "upgrade");
		} catch (Exception e) {
			pw.println("ERROR: version update failed");
			e.printStackTrace(pw);
			return false;
		}
		
		try {
			// Reached only when all steps above succeeded. A commit error returns false; release
			// errors are swallowed.
			Controller.getInstance().commit();
		} catch (Exception e) {
			pw.println("ERROR: commit failed");
			e.printStackTrace(pw);
			return false;
		} finally {
			try {
				Controller.getInstance().release();
			} catch (Exception ignore) {}
		}
		
		return true;
	}

	/**
	 * @see com.aldetec.bie.installer.Upgrade#getFileUpdateList()
	 */
	public List getFileUpdateList() {
		// A new list on each call; every path starts with a slash.
		ArrayList al = new ArrayList();

		al.add("/lib/bie.jar");
		al.add("/chains/JonesPubPO.bpml");
		// The chaining icon images are refreshed along with the server configuration and views.
		al.add("/services/webserver/context/dashboard/BIE/images/chainingicon/1blBucket.jpg");
		al.add("/services/webserver/context/dashboard/BIE/WEB-INF/server-config.wsdd");
		al.add("/services/webserver/context/dashboard/BIE/images/chainingicon/1grBucket.jpg");
		al.add("/services/webserver/context/dashboard/BIE/view/licensePolicy.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/dashboardTop.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/editUser.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/home.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/mail.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/new.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/overview.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/system.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/termsofuse.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/chains.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/inboxGetView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/inboxPutView.jsp");

		// The definition file for the input data source the example route refers to.
		al.add("/datasources/JonesPO_CSV.xml");

		al.add("/docs/CHANGES");
		al.add("/docs/README");
		al.add("/docs/legal.txt");

		al.add("/translation/data/JonesPubPO.CSV");
		al.add("/translation/data/formats/Jones_PO.xsd");
		al.add("/translation/data/formats/SmithPrintingSalesOrder.xsd");
		al.add("/translation/data/maps/Jones2Smith.jar");
		al.add("/translation/data/maps/Jones2Smith.xml");

		// The SQL scripts are refreshed again in this release.
		al.add("/util/create.sql");
		al.add("/util/drop.sql");

		return al;
	}

	/**
	 * @see com.aldetec.bie.installer.Upgrade#backup(PrintWriter, Map)
	 */
	public boolean backup(PrintWriter pw, Map configuration) {
		// Always reports success without doing anything.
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
