/*
 * Upgrade step to 5.1.0. It reads every row of the DataSource table in OID order and copies each
 * row's input and output columns onto the resource with that OID. Each such resource also gets a
 * cleared exceptionRoute and a disabled status, and is handed to SystemSynch.addResource. The step
 * then records version 5.1.0 and commits through the shared Controller. A failure on one row is
 * logged and skipped, but a failure of the query, the version record or the commit makes execute
 * return false. getFileUpdateList names the files to refresh, backup does nothing and reports
 * success, and no files are listed for removal.
 */
package com.aldetec.bie.installer.upgrades;

import com.aldetec.bie.installer.Upgrade;
import com.aldetec.bie.persistent.Controller;
import com.aldetec.bie.persistent.DataSourceFactory;
import com.aldetec.bie.persistent.Version;
import com.aldetec.bie.persistent.privileges.Resource;
import com.aldetec.bie.persistent.privileges.ResourceFactory;
import com.aldetec.bie.persistent.privileges.SystemSynch;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Upgrades to 5.1.0
 *
 */

public class Upgrade5_1_0 implements Upgrade {

	/**
	 * @see com.aldetec.bie.installer.Upgrade#execute(PrintWriter, Map)
	 */
	public boolean execute(PrintWriter pw, Map configuration) {
		// Cast from the configuration map's "temp" entry, so a non-String value there throws
		// ClassCastException before any output is written.
		String tmp = (String) configuration.get("temp");
		// The regex "\\\\" matches a single backslash. Pattern.matcher throws NullPointerException
		// if the xbotts.home system property is unset, so that case aborts before the database
		// work.
		Matcher matcher = Pattern.compile("\\\\").matcher(System.getProperty("xbotts.home"));
        // Each backslash becomes two, because in a replacement string a backslash escapes the next
        // character; for example C:\bie becomes C:\\bie.
        String xbottsHome = matcher.replaceAll("\\\\\\\\");

		pw.println("Executing configuration upgrade");

		//update db for chain engine
		pw.println("Updating database for Chain Engine.");
		// Declared outside the try so the finally block can close whichever of the three were
		// actually opened.
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		try {
			conn = DataSourceFactory.getConnection();
			st = conn.createStatement();
			// Ordering by OID makes the rows, and the stack traces printed for failing rows, come
			// out in a stable order.
			rs = st.executeQuery("select * from DataSource order by OID");
			while (rs.next()) {
				// The inner try scopes any exception to one row, so the loop carries on with the
				// next row instead of aborting the whole upgrade.
				try {
					// The row's OID column selects the resource; its input and output columns are
					// copied onto it below.
					Resource resource = ResourceFactory.findByOID(rs.getInt("OID"));
					resource.setProperty("inputDataSource", rs.getString("input"));
					resource.setProperty("outputDataSource", rs.getString("output"));
					resource.setProperty("exceptionRoute", null);
					// Every migrated resource is left disabled, whatever state it had before.
					resource.setProperty("status", "disabled");
					SystemSynch.addResource(resource);
				} catch (Exception re) {
					re.printStackTrace(pw);
				}
			}
		} catch (Exception e) {
			// Reached when getting the connection, creating the statement, running the query or
			// moving the cursor fails; the version is then not recorded and nothing is committed.
			pw.println("ERROR: Updating database for Chine Engine.");
			e.printStackTrace(pw);
			return false;
		} finally {
			// Each close sits in its own try, so a failure closing the result set still lets the
			// statement and connection be closed, in reverse order of opening.
			try { if (rs != null) rs.close(); } catch (Exception ignore) {}
			try { if (st != null) st.close(); } catch (Exception ignore) {}
			try { if (conn != null) conn.close(); } catch (Exception ignore) {}
		}

		//update version
		pw.println("Updateing version information");
		try { 
			// Runs only after the DataSource pass has finished. A failure returns false before the
			// commit block, so neither commit nor release runs on that path.
			Version.create(5, 1, 0, "upgrade");
		} catch (Exception e) {
			pw.println("ERROR: version update failed");
			e.printStackTrace(pw);
			return false;
		}
		
		try {
			// Runs only after every step above succeeded. A commit error returns false; errors
			// from release are swallowed.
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
		
		// True means the rows were processed, the version was recorded and the commit succeeded.
		return true;
	}

	/**
	 * @see com.aldetec.bie.installer.Upgrade#getFileUpdateList()
	 */
	public List getFileUpdateList() {
		// A fresh mutable list is built on each call. Every entry starts with a slash, and entries
		// are kept in the order they are added.
		ArrayList al = new ArrayList();
		
		//bie.jar
		al.add("/lib/bie.jar");
		// chains
		al.add("/chains/JonesPubPO.bpml");
		// datasources
		al.add("/datasources/JonesPO_CSV.xml");
		// Listed among the library jars alongside the main jar.
		al.add("/lib/bcprov-jdk14-118.jar");
		
		//BIE webapp files
		al.add("/services/webserver/context/dashboard/BIE/view/SavePOP.jsp");
		// Dashboard activity views follow; the same directory appears again further down with
		// other views.
		al.add("/services/webserver/context/dashboard/BIE/view/activity/inboxGetView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/inboxPutView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/runCommandView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/inbox.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/inboxDetail.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/poplistener.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/sbieUpdates.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/sbieUsers.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/sbieUsersConf.jsp");

		// translation files
		al.add("/translation/data/JonesPubPO.CSV");
		// Schemas and maps for the example translation that pairs with the example chain and data
		// source listed above.
		al.add("/translation/data/formats/Jones_PO.xsd");
		al.add("/translation/data/formats/SmithPrintingSalesOrder.xsd");
		al.add("/translation/data/maps/Jones2Smith.jar");
		al.add("/translation/data/maps/Jones2Smith.xml");

		//util files		
		al.add("/util/create.sql");
		// Both SQL scripts are refreshed together.
		al.add("/util/drop.sql");

		al.add("/services/webserver/conf/web.xml");
		
		al.add("/docs/bie_license.txt");
		al.add("/docs/legal.txt");
		al.add("/services/webserver/context/dashboard/BIE/WEB-INF/server-config.wsdd");
		al.add("/services/webserver/context/dashboard/BIE/WEB-INF/web.xml");
		al.add("/services/webserver/context/dashboard/BIE/css/bie.css");
		al.add("/services/webserver/context/dashboard/BIE/images/button2.jpg");
		al.add("/services/webserver/context/dashboard/BIE/images/button3.jpg");
		// Thumbs.db entries are listed like any other file, so they are copied when present in the
		// package.
		al.add("/services/webserver/context/dashboard/BIE/images/chaining/Thumbs.db");
		al.add("/services/webserver/context/dashboard/BIE/images/chaining/capsule.htm");
		al.add("/services/webserver/context/dashboard/BIE/images/chaining/capsule2.htm");
		al.add("/services/webserver/context/dashboard/BIE/images/chainingicon/Thumbs.db");
		al.add("/services/webserver/context/dashboard/BIE/images/dash/Thumbs.db");
		al.add("/services/webserver/context/dashboard/BIE/index.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/addAction.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/bieWSView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/chains.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/commonDataForm.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/editChain.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/editReturn.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/fileReadView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/fileWriteView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/ftpPutView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/identityTransformView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/requestDataForm.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/sendMailView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/sqlReadView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/sqlWriteView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/transactionLoggerView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/translationView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/agreement.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/chainbounce.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/dashboardTop.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/datasource.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/editUser.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/home.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/new.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/showSchema.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/statistics.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/termsofuse.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/users.jsp");
		// These two are listed with a .renametojar extension, not as .jar.
		al.add("/services/webserver/server/lib/servlets-cgi.renametojar");
		al.add("/services/webserver/server/lib/servlets-ssi.renametojar");

		// No check for duplicates is made; each path appears once in this list.
		return al;
	}

	/**
	 * @see com.aldetec.bie.installer.Upgrade#backup(PrintWriter, Map)
	 */
	public boolean backup(PrintWriter pw, Map configuration) {
		// Always succeeds and takes no action, so nothing is saved before execute runs.
		return true;
	}

	/**
	 * @see com.aldetec.bie.installer.Upgrade#getRemovedFileList()
	 */
	public List getRemovedFileList() {
		// An empty list: this upgrade removes no files.
		ArrayList al = new ArrayList();

		return al;
	}

}
