/*
 * Upgrades an installation to version 6.0.1 through the Upgrade interface. execute runs five
 * upgrade tasks in a fixed order, and each one gets the caller's writer and configuration map. It
 * then records version 6.0.1 and commits it through the Controller singleton. getFileUpdateList
 * and getRemovedFileList return paths, each starting with a slash, to be replaced or removed.
 * getRemovedFileList also rewrites $BIE_HOME$ and $BIE_JAVA_HOME$ placeholders in wrapper.conf and
 * the launch scripts, using the writer and configuration that execute stores in fields, so execute
 * has to run first on the same instance.
 */
package com.aldetec.bie.installer.upgrades;

import com.aldetec.bie.installer.Upgrade;
import com.aldetec.bie.installer.UpgradeTask;
import com.aldetec.bie.installer.upgrades.ext6_0_1.BPMLTask;
import com.aldetec.bie.installer.upgrades.ext6_0_1.ConnectionManagerUpgradeTask;
import com.aldetec.bie.installer.upgrades.ext6_0_1.IdentityUpgradeTask;
import com.aldetec.bie.installer.upgrades.ext6_0_1.OdbcBridgeTask;
import com.aldetec.bie.installer.upgrades.ext6_0_1.SystemVariableProcessor;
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
 * Its only state is the writer and configuration captured by the last execute call, and both are
 * null on a fresh instance.
 */
public class Upgrade6_0_1 implements Upgrade
	{		
	/**
	 * Names the JDK folder assumed to sit directly under the install home when the configuration
	 * has no javahome entry.
	 */
	public static final String JDK_VER = "j2sdk1.4.2_04";
	
	/**
	 * Set by execute and used by updateBinaryPaths for all its progress and error output.
	 */
	PrintWriter pw;
	/**
	 * Set by execute; updateBinaryPaths reads its javahome entry from here.
	 */
	Map configuration;
	
	public boolean execute(PrintWriter pw, Map configuration)
		{
		this.pw = pw;
		this.configuration = configuration;
		pw.println("Starting 6.0.1 upgrade...");
		                  
		String tmp = (String) configuration.get("temp");

		
		Matcher matcher  = Pattern.compile("\\\\").matcher(System.getProperty("xbotts.home"));
        String home = matcher.replaceAll("\\\\\\\\"); // escape backslashes
		
		
		//Set the system variable
		UpgradeTask ut = new SystemVariableProcessor();
		// The tasks run one after another with the same writer and map. Nothing they return is
		// checked, so a failing task does not stop the later tasks or the version update.
		ut.execute(pw, configuration);
		
		//Set up the odbc bridge driver in the database
		UpgradeTask addOdbcDriver = new OdbcBridgeTask();
		addOdbcDriver.execute(pw, configuration);
		
		//Update the connections for the bridge driver
		UpgradeTask updateConnections = new ConnectionManagerUpgradeTask();
		updateConnections.execute(pw, configuration);
		
		//Generate the tempKey
		UpgradeTask generateTempKey = new IdentityUpgradeTask();
		generateTempKey.execute(pw, configuration);
		
		//Load the new/update BPML activities into the database.
		UpgradeTask bpmlTask = new BPMLTask();
		bpmlTask.execute(pw, configuration);
		
		
		
		
		// Create a new version entry
		pw.println("Updating version information");
		// The version entry is created only after every task has run. If creation throws, execute
		// returns false before any commit is tried.
		try
			{
			com.aldetec.bie.persistent.Version.create(6,0,1, "upgrade");
			}
		catch (Exception e)
			{
			pw.println("ERROR: version update failed");
			e.printStackTrace(pw);
			return false;
			}
		
		// Commit the version update.
		try
			{
			// A failed commit makes execute return false; an exception from release alone is dropped.
			Controller.getInstance().commit();
			}
		catch (Exception e)
			{
			pw.println("ERROR: version commit failed");
			e.printStackTrace(pw);
			return false;
			}
		try
			{
			// Only reached after a successful commit, because a failed commit returns above.
			Controller.getInstance().release();
			} 
			catch (Exception ignore) {};
		
		return true;
		
		} 
	
	// There is no back up step for this version of upgrade.
	public boolean backup(PrintWriter pw, Map configuration)
		{
			return true;
		}
	
	/**
	 * Builds a new list on each call, so a caller may change it without affecting later calls.
	 * Every entry is a distinct String path beginning with a slash.
	 */
	public List getFileUpdateList()
		{
		ArrayList al = new ArrayList();
		al.add("/bin/stop.bat");
		al.add("/deploy/jboss/bie.sar/dashboard.war/images/redpixel.gif");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/activityList.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/activityMetaKey.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/currentRuntime.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/expressionSyntax.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/messageFormats.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/processMonitor.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/runtimeHistory.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/statistics.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/key.jsp");
		al.add("/deploy/jboss/bie.sar/META-INF/BIE_DB-ds.xml");
		al.add("/images/bieIconStart32x32.ico");
		al.add("/images/bieIconStop32x32.ico");
		al.add("/images/dashboard.ico");
		al.add("/images/gobtn.ico");
		al.add("/images/mapbuilder3.ico");
		al.add("/images/MBLaunch.ico");
		al.add("/images/sbie32x32.ico");
		al.add("/images/stopsign.ico");
		al.add("/util/Upgrade6_0_1.sql");
		al.add("/bin/runMap.bat");
		al.add("/bin/start.sh");
		al.add("/conf/extensions.xml");
		al.add("/conf/internal-user.properties");
		al.add("/conf/jms-management-config.xml");
		al.add("/deploy/jboss/bie.sar/bie.jar");
		al.add("/deploy/jboss/bie.sar/dashboard.war/css/bie.css");
		al.add("/deploy/jboss/bie.sar/dashboard.war/jsFolder/workflowEditor/BpmNode.js");
		al.add("/deploy/jboss/bie.sar/dashboard.war/jsFolder/workflowEditor/Display.js");
		al.add("/deploy/jboss/bie.sar/dashboard.war/login.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/activity/activityFormHeader.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/activity/eventActionView.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/addConnection.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/dashboardBottom.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/dashboardTop.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/datasource.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editConnection.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/activityFooter.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/activityHeader.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/activityTreeUI.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/bpm.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/packageDetails.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/showPackages.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/testPackageResult.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/updateAssign.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/updateDelay.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/updateForEach.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/updateSwitch.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/updateUntil.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/updateWhile.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editor/validationErrorWindow.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/editUser.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/groups.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/home.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/listener/httpListener.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/listener/listeners.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/listener/scheduler.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/manageMaps.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/manageUsers.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/notification.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/plugins.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/sbieUpdates.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/sbieUsers2.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/shutdown.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/statistics.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/system.jsp");
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/users.jsp");
		al.add("/deploy/jboss/bie.sar/jxl.jar");
		al.add("/deploy/jboss/bie.sar/META-INF/jboss-service.xml");
		al.add("/deploy/plugins/AssignActions.biear");
		al.add("/deploy/plugins/DynamicWebServiceActions.biear");
		al.add("/deploy/plugins/FileActions.biear");
		al.add("/deploy/plugins/FTPActions.biear");
		al.add("/deploy/plugins/HttpActions.biear");
		al.add("/deploy/plugins/InjectAction.biear");
		al.add("/deploy/plugins/JMSActions.biear");
		al.add("/deploy/plugins/LDAPAction.biear");
		al.add("/deploy/plugins/LoggingActions.biear");
		al.add("/deploy/plugins/MailActions.biear");
		al.add("/deploy/plugins/RunCommandAction.biear");
		al.add("/deploy/plugins/RunRoute.biear");
		al.add("/deploy/plugins/SQLActions.biear");
		al.add("/deploy/plugins/StylesheetAction.biear");
		al.add("/deploy/plugins/TranslationActions.biear");
		al.add("/deploy/plugins/UserQueueActions.biear");
		al.add("/deploy/plugins/WebServiceActions.biear");
		al.add("/docs/CHANGES");
		al.add("/docs/GOTCHA");
		al.add("/docs/README");
		al.add("/images/field.gif");
		al.add("/images/group.gif");
		al.add("/images/optfield.gif");
		al.add("/images/optgrp.gif");
		al.add("/images/optrfld.gif");
		al.add("/images/optrgrp.gif");
		al.add("/images/rootNode.gif");
		al.add("/images/rptfld.gif");
		al.add("/images/rptgrp.gif");
		al.add("/services/jboss/server/default/conf/jbossmq-state.xml");
		al.add("/services/jboss/server/default/conf/jboss-service.xml");
		al.add("/services/jboss/server/default/conf/log4j.xml");
		al.add("/services/jboss/server/default/conf/web.xml");
		al.add("/services/jboss/server/default/deploy/jbossweb-tomcat41.sar/bie-tomcat-ext.jar");
		al.add("/services/jboss/server/default/deploy/jbossweb-tomcat41.sar/web.xml");
		al.add("/services/jboss/server/default/deploy/jms/jbossmq-destinations-service.xml");
		al.add("/services/jboss/server/default/deploy/jms/jbossmq-service.xml");
		al.add("/util/create.sql");
		al.add("/util/drop.sql");
		return al;
		}
	
	/**
	 * Returns six slash-prefixed paths, in a new list on each call.
	 */
	public List getRemovedFileList()
		{
		// Placeholder replacement runs here as a side effect and its true/false result is dropped,
		// so the removal list comes back even when rewriting failed. pw and configuration must
		// already be set by execute.
		updateBinaryPaths();
		ArrayList al = new ArrayList();
		al.add("/deploy/jboss/bie.sar/dashboard.war/view/sbieUsers.jsp");
		al.add("/logs/BIE_v5_install.log");
		al.add("/services/jboss/server/default/deploy/jms/oil2-service.xml");
		al.add("/services/jboss/server/default/deploy/jms/oil-service.xml");
		al.add("/services/jboss/server/default/deploy/jms/rmi-il-service.xml");
		al.add("/services/jboss/server/default/deploy/jmx-console.war");
		return al;
		}
		
		// This replaces the BIE_HOME and BIE_JAVA_HOME variables in the batch files (or unix scripts)
		// with the BIE home and Java home paths
	public boolean updateBinaryPaths()
		{
		// Needs the xbotts.home system property: a null input here throws outside the try below,
		// so that failure leaves the method as an exception rather than a false result.
		Matcher matcher  = Pattern.compile("\\\\").matcher(System.getProperty("xbotts.home"));
        // Doubles every backslash, because the pattern matches one backslash and the replacement
        // writes two. For example, C:\bie becomes C:\\bie, and that doubled form is what
        // fileReplace receives as replacement text.
        String home = matcher.replaceAll("\\\\\\\\"); // escape backslashes
		String javaHome = "";
		
		try
			{
			// A javahome entry takes priority and gets the same backslash doubling. A non-String
			// value fails the cast, and the outer catch turns that into a false result.
			if(configuration.get("javahome") != null)
				{
				javaHome = (String)configuration.get("javahome");
				matcher  = Pattern.compile("\\\\").matcher(javaHome);
        		javaHome = matcher.replaceAll("\\\\\\\\"); // escape backslashes
				}
			else
				{
				String sep = File.separator;
				// Falls back to the JDK folder under home. With a backslash separator each join
				// yields two backslashes, which matches the doubled home: C:\\bie becomes
				// C:\\bie\\j2sdk1.4.2_04\\bin.
				javaHome = home + "\\" + sep + JDK_VER + "\\" + sep + "bin";
				}
			try
			{
			pw.println("-- INFO: Preparing to variable in wrapper.conf. --");
			// Each dollar sign is escaped so the regex matches the literal token $BIE_JAVA_HOME$
			// instead of reading $ as an end anchor. wrapper.conf shares this try with the .bat
			// files, so a failure here skips every .bat rewrite and prints the .bat notice.
			RegExTools.fileReplace(home+"/conf/wrapper.conf", "\\$BIE_JAVA_HOME\\$", javaHome);
			pw.println("Successfully replaced Java Home variable in wrapper.conf");
			RegExTools.fileReplace(home+"/conf/wrapper.conf", "\\$BIE_HOME\\$", home);
			pw.println("Successfully replaced BIE Home variable in wrapper.conf");
			pw.println("-- Beginning variable replacement on binary files --");
			// The calls run in order, and the first exception ends this block, leaving the
			// remaining .bat files unprocessed.
			RegExTools.fileReplace(home+"/bin/stop.bat", "\\$BIE_JAVA_HOME\\$", javaHome);
			pw.println("Successfully replaced Java Home variable in stop.bat");
			RegExTools.fileReplace(home+"/bin/key.bat", "\\$BIE_JAVA_HOME\\$", javaHome);
			pw.println("Successfully replaced Java Home variable in key.bat");
			RegExTools.fileReplace(home+"/bin/runMap.bat", "\\$BIE_JAVA_HOME\\$", javaHome);
			pw.println("Successfully replaced Java Home variable in runMap.bat");
			RegExTools.fileReplace(home+"/bin/key.bat", "\\$BIE_HOME\\$", home);
			pw.println("Successfully replaced BIE Home variable in key.bat");
			RegExTools.fileReplace(home+"/bin/stop.bat", "\\$BIE_HOME\\$", home);
			pw.println("Successfully replaced BIE Home variable in stop.bat");
			RegExTools.fileReplace(home+"/bin/runMap.bat", "\\$BIE_HOME\\$", home);
			pw.println("Successfully replaced BIE Home variable in runMap.bat");
			}
			catch(Exception sh)
			{
			// The failure is swallowed so the .sh block below still runs, and the message itself
			// covers systems that have only .sh files.
			pw.println("-- INFO: Unable to replace .bat files.  This message may not apply if your system uses .sh files. --");
			}
			try
			{
			// Runs whether or not the .bat block succeeded, and like that block it stops at its
			// first failure.
			RegExTools.fileReplace(home+"/bin/stop.sh", "\\$BIE_JAVA_HOME\\$", javaHome);
			pw.println("Successfully replaced Java Home variable in stop.sh");
			RegExTools.fileReplace(home+"/bin/start.sh", "\\$BIE_JAVA_HOME\\$", javaHome);
			pw.println("Successfully replaced Java Home variable in start.sh");
			RegExTools.fileReplace(home+"/bin/key.sh", "\\$BIE_JAVA_HOME\\$", javaHome);
			pw.println("Successfully replaced Java Home variable in key.sh");
			RegExTools.fileReplace(home+"/bin/cleandb.sh", "\\$BIE_JAVA_HOME\\$", javaHome);
			pw.println("Successfully replaced Java Home variable in cleandb.sh");
			RegExTools.fileReplace(home+"/bin/map.sh", "\\$BIE_JAVA_HOME\\$", javaHome);
			pw.println("Successfully replaced Java Home variable in map.sh");
			RegExTools.fileReplace(home+"/bin/cleandb.sh", "\\$BIE_HOME\\$", home);
			pw.println("Successfully replaced BIE Home variable in cleandb.sh");
			RegExTools.fileReplace(home+"/bin/key.sh", "\\$BIE_HOME\\$", home);
			pw.println("Successfully replaced BIE Home variable in key.sh");
			RegExTools.fileReplace(home+"/bin/start.sh", "\\$BIE_HOME\\$", home);
			pw.println("Successfully replaced BIE Home variable in start.sh");
			RegExTools.fileReplace(home+"/bin/stop.sh", "\\$BIE_HOME\\$", home);
			pw.println("Successfully replaced BIE Home variable in stop.sh");
			RegExTools.fileReplace(home+"/bin/map.sh", "\\$BIE_HOME\\$", home);
			pw.println("Successfully replaced BIE Home variable in map.sh");
			}
			catch (Exception sh)
			{
			// This failure is swallowed too, so file rewrites that fail in either block still let
			// the method return true. Only errors outside the two inner blocks reach the outer
			// catch.
			pw.println("-- INFO: Unable to replace .sh files.  This message may not apply if your system uses .bat files. --");
			}
			}
		catch (Exception e)
			{
			// Reached by exceptions while choosing javaHome, such as a null configuration map or a
			// non-String javahome value.
			pw.println("ERROR: file replace failed");
			e.printStackTrace(pw);
			return false;
			}
			return true;
	}
	}
