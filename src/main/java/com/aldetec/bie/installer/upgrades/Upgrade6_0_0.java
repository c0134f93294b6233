/*
 * Upgrades to 6.0.0 by first migrating the HSQL database, then pointing
 * UpgradeAwareDataSourceConfig at the conf directory under the temp path. It then runs the
 * system-variable, BPML and activity-meta tasks and writes and commits version 6.0.0. Only the
 * migration, the version write and the commit can make execute return false. The update list
 * brings in scripts, database properties, SQL files and the BIE_PROTECTED server files. The
 * removal list drops /lib, /services/webserver, /chains and the per-action deploy archives.
 */
package com.aldetec.bie.installer.upgrades;

import com.aldetec.bie.commons.datasource.UpgradeAwareDataSourceConfig;
import com.aldetec.bie.installer.Upgrade;
import com.aldetec.bie.installer.UpgradeTask;
import com.aldetec.bie.installer.upgrades.ext6_0_0.ActivityMetaUpdate;
import com.aldetec.bie.installer.upgrades.ext6_0_0.BPMLTask;
import com.aldetec.bie.installer.upgrades.ext6_0_0.HsqlMigration;
import com.aldetec.bie.installer.upgrades.ext6_0_0.SystemVariableProcessor;
import com.aldetec.bie.persistent.Controller;
import com.aldetec.bie.persistent.Version;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Upgrades to v6.0.0
 */
public class Upgrade6_0_0 implements Upgrade {
	PrintWriter pw;
	
	/**
	 * @see Upgrade
	 */
	public boolean execute(PrintWriter pw, Map configuration) {
		this.pw = pw;
		pw.println("Starting 6.0.0 upgrade...");
		// tmp comes from the "temp" entry; if it is absent, new File(null, "conf") below resolves
		// to a relative conf path.
		String tmp = (String) configuration.get("temp");
		Pattern pattern = Pattern.compile("\\\\");
		Matcher matcher = pattern.matcher(System.getProperty("xbotts.home"));
		matcher.replaceAll("\\\\\\\\");
		
		HsqlMigration hsqlMigration = new HsqlMigration();
		// The migration runs before the data source switch, so a false result stops the upgrade
		// before the config or any task is touched.
		if (!hsqlMigration.execute(pw, configuration)) {
			return false;
		}
		
		pw.println("Switching to new database.");
		UpgradeAwareDataSourceConfig dsconfig = UpgradeAwareDataSourceConfig.instance();
		// This is set after the migration and before the three tasks, which are built and run in
		// this fixed order.
		dsconfig.setPropertiesDir(new File(tmp, "conf"));
		
		UpgradeTask ut = new SystemVariableProcessor();
		ut.execute(pw, configuration);

		UpgradeTask bpmlUpgrade = new BPMLTask("");
		bpmlUpgrade.execute(pw, configuration);
		
		UpgradeTask activityMetaUpdate = new ActivityMetaUpdate();
		activityMetaUpdate.execute(pw, configuration);
		
		pw.println("Updating version information");
		try {
			// A failure here returns before the commit, leaving the controller unreleased and the
			// bie.upgrade.jdbc.url property still set.
			Version.create(6, 0, 0, "upgrade");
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
		// The file list copies the migrated database home: the later steps write to that copy.
		System.getProperties().remove("bie.upgrade.jdbc.url");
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
		// Builds a new list on each call, grouping the general files, the BIE_PROTECTED entries
		// and the two SQL scripts from the HSQLDB migration.
		ArrayList al = new ArrayList();

		al.add("/bin/start.sh");
		al.add("/bin/stop.sh");
		al.add("/conf/BIE_DB.properties");
		al.add("/conf/wrapper.conf");
		al.add("/docs/CHANGES");
		al.add("/docs/GOTCHA");
		al.add("/docs/legal.txt");
		al.add("/util/create.sql");
		al.add("/util/drop.sql");
		
		al.add("/docs/JBoss Group");
		al.add("/docs/Hypersonic SQL Group");
		al.add("/docs/eXist");

		// protectedDir additions
		al.add("/bin/classpath.sh"); // (IN) BIE_PROTECTED
		al.add("/bin/deployer.bat"); // BIE_PROTECTED
		al.add("/bin/deployer.sh"); // BIE_PROTECTED
		al.add("/bin/jboss_init_redhat.sh"); // BIE_PROTECTED
		al.add("/bin/run.bat"); // BIE_PROTECTED
		al.add("/bin/run.conf"); // BIE_PROTECTED
		al.add("/bin/run.sh"); // BIE_PROTECTED
		al.add("/bin/shutdown.bat"); // BIE_PROTECTED
		al.add("/bin/shutdown.sh"); // BIE_PROTECTED
		al.add("/bin/twiddle.bat"); // BIE_PROTECTED
		al.add("/bin/twiddle.sh"); // BIE_PROTECTED
		al.add("/conf/internal-user.properties"); // BIE_PROTECTED
		al.add("/conf/jms-management-config.xml"); // BIE_PROTECTED
		al.add("/conf/pluginManager.properties"); // BIE_PROTECTED
		al.add("/deploy/jboss"); // (IN) BIE_PROTECTED
		al.add("/deploy/plugins"); // (IN) BIE_PROTECTED
		al.add("/drivers/mysql-connector-java-2.0.14-bin.jar"); // BIE_PROTECTED
		al.add("/logs"); // (IN) BIE_PROTECTED
		al.add("/packages/deploy.properties"); // (IN) BIE_PROTECTED
		al.add("/services/eXist"); // BIE_PROTECTED
		al.add("/services/hypersonic"); // BIE_PROTECTED
		al.add("/services/jboss"); // BIE_PROTECTED

		// new additions (from HSQLDB migration)
		al.add("/util/create57x-hsqldb.sql");
		al.add("/util/Upgrade6_0_0.sql");

		return al;
	}

	/**
	 * @see Upgrade
	 */
	public List getRemovedFileList() {
		// Builds a new list on each call. Whole directories such as /lib and /services/webserver
		// appear beside single files, and none of these paths is also in getFileUpdateList.
		ArrayList al = new ArrayList();

		// general removal
		al.add("/chains");
		al.add("/conf/pluginListeners.properties");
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
		al.add("/lib");
		al.add("/packages/ExampleOrders/1070902361303.ser");
		al.add("/packages/ExampleOrders/1070902428801.ser");
		al.add("/packages/ExampleOrders/1070902460209.ser");
		al.add("/packages/ExampleOrders/1070902536476.ser");
		al.add("/services/webserver");

		return al;
	}
	
	public static void main(String[] args) throws Exception {
	}

}
