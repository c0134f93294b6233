/*
 * Prepares a fresh installation in three stages run by execute: it writes the home and Java home
 * paths over the $BIE_HOME$ and $BIE_JAVA_HOME$ tokens in scripts and configuration files, creates
 * a drivers directory, then calls LoadDefault to seed the database. LoadDefault first writes a
 * transaction counter row directly over JDBC. It then builds the admin user, three roles, a
 * default route, a version record, a system profile, six listeners, two JDBC driver resources and
 * nine built-in activity definitions, committing through the shared Controller at the end. A
 * failure in the file or database stages makes execute return false, while a failure creating the
 * license key afterwards is only logged.
 */
package com.aldetec.bie.installer.upgrades;

import com.aldetec.bie.installer.Upgrade;
import com.aldetec.bie.listeners.ListenerRegistry;
import com.aldetec.bie.persistent.ActivityMetaData;
import com.aldetec.bie.persistent.Controller;
import com.aldetec.bie.persistent.DataSourceFactory;
import com.aldetec.bie.persistent.SystemProfile;
import com.aldetec.bie.persistent.Version;
import com.aldetec.bie.persistent.privileges.Resource;
import com.aldetec.bie.persistent.privileges.ResourceDescriptor;
import com.aldetec.bie.persistent.privileges.ResourceFactory;
import com.aldetec.bie.persistent.privileges.Role;
import com.aldetec.bie.persistent.privileges.SystemSynch;
import com.aldetec.bie.persistent.privileges.User;
import com.aldetec.toolkit.FileTools;
import com.aldetec.toolkit.RegExTools;
import com.aldetec.xbotts.client.runtime.ClientRuntime;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads basic information into a fresh platform installation.
 */
public class Install implements Upgrade {
	/**
	 * Directory name of the bundled JDK, used to build the Java home path only when the
	 * configuration has no javahome entry.
	 */
	public static final String JDK_VER = "j2sdk1.4.2_04";

	/**
	 * Replaces the installation variables in the scripts and configuration
	 * files, creates the drivers directory, loads the default data and
	 * creates a short term license key.
	 */
	public boolean execute(PrintWriter log, Map configuration) {
		// Doubles every backslash in the home path. The pattern is a regex matching one backslash,
		// and the replacement text stands for two literal backslashes, so C:\bie becomes C:\\bie;
		// this doubled form is what gets written into every file below.
		Pattern pattern = Pattern.compile("\\\\");
		Matcher matcher = pattern.matcher(System.getProperty("xbotts.home"));
		String home = matcher.replaceAll("\\\\\\\\");

		String javaHome = "";

		try {

			// A javahome entry from the configuration wins and gets the same backslash doubling as
			// home; otherwise a path to the bundled JDK's bin directory under home is built.
			if (configuration.get("javahome") != null) {
				javaHome = (String)configuration.get("javahome");
				pattern = Pattern.compile("\\\\");
				matcher = pattern.matcher(javaHome);

				javaHome = matcher.replaceAll("\\\\\\\\");



			} else {
				String sep = java.io.File.separator;
									// With the Windows separator each "\\" plus separator gives
									// two backslashes, matching the doubled home, e.g.
									// C:\\bie\\j2sdk1.4.2_04\\bin.
									javaHome = home + "\\"+ sep + JDK_VER + "\\" +
					 sep+ "bin";




			}

			// The Windows batch files are handled in their own try so that a missing .bat file
			// does not stop the shell scripts being processed. Because the block stops at its
			// first failure, any files after the failing one keep their tokens.
			try {
				log.println("-- Beginning variable replacement on binary files --");
				// The pattern text escapes both dollar signs, so it matches the literal token
				// $BIE_JAVA_HOME$ rather than treating $ as an end-of-line anchor.
				RegExTools.fileReplace(home+"/bin/stop.bat","\\$BIE_JAVA_HOME\\$", javaHome);
				log.println("Successfully replaced Java Home variable in stop.bat");
				RegExTools.fileReplace(home+"/bin/key.bat","\\$BIE_JAVA_HOME\\$", javaHome);
				log.println("Successfully replaced Java Home variable in key.bat");
				RegExTools.fileReplace(home+"/bin/runMap.bat","\\$BIE_JAVA_HOME\\$", javaHome);
				log.println("Successfully replaced Java Home variable in runMap.bat");
				RegExTools.fileReplace(home+"/bin/key.bat","\\$BIE_HOME\\$", home);
				log.println("Successfully replaced BIE Home variable in key.bat");
				RegExTools.fileReplace(home+"/bin/stop.bat","\\$BIE_HOME\\$", home);
				log.println("Successfully replaced BIE Home variable in stop.bat");
				RegExTools.fileReplace(home+"/bin/runMap.bat","\\$BIE_HOME\\$", home);
				log.println("Successfully replaced BIE Home variable in runMap.bat");
			} catch (Exception sh) {
				log.println("-- INFO: Unable to replace .bat files.  This message may not apply if your system uses .sh files. --");
			}

			// Same approach for the Unix shell scripts. Together with the block above, one of the
			// two script families is expected to be absent on a given system, so failures here are
			// logged as information only.
			try {
				RegExTools.fileReplace(home+"/bin/stop.sh","\\$BIE_JAVA_HOME\\$", javaHome);
				log.println("Successfully replaced Java Home variable in stop.sh");
				RegExTools.fileReplace(home+"/bin/start.sh","\\$BIE_JAVA_HOME\\$", javaHome);
				log.println("Successfully replaced Java Home variable in start.sh");
				RegExTools.fileReplace(home+"/bin/key.sh","\\$BIE_JAVA_HOME\\$", javaHome);
				log.println("Successfully replaced Java Home variable in key.sh");
				RegExTools.fileReplace(home+"/bin/cleandb.sh","\\$BIE_JAVA_HOME\\$", javaHome);
				log.println("Successfully replaced Java Home variable in cleandb.sh");
				RegExTools.fileReplace(home+"/bin/map.sh","\\$BIE_JAVA_HOME\\$", javaHome);
				log.println("Successfully replaced Java Home variable in map.sh");
				RegExTools.fileReplace(home+"/bin/cleandb.sh","\\$BIE_HOME\\$", home);
				log.println("Successfully replaced BIE Home variable in cleandb.sh");
				RegExTools.fileReplace(home+"/bin/key.sh","\\$BIE_HOME\\$", home);
				log.println("Successfully replaced BIE Home variable in key.sh");
				RegExTools.fileReplace(home+"/bin/start.sh","\\$BIE_HOME\\$", home);
				log.println("Successfully replaced BIE Home variable in start.sh");
				RegExTools.fileReplace(home+"/bin/stop.sh","\\$BIE_HOME\\$", home);
				log.println("Successfully replaced BIE Home variable in stop.sh");
				RegExTools.fileReplace(home+"/bin/map.sh","\\$BIE_HOME\\$", home);
				log.println("Successfully replaced BIE Home variable in map.sh");
			} catch (Exception sh) {
				log.println("-- INFO: Unable to replace .sh files.  This message may not apply if your system uses .bat files. --");
			}

			log.println("-- INFO: Preparing to variable in wrapper.conf. --");
			// Unlike the scripts, this file and wrapper.conf are outside the inner try blocks, so
			// any failure here reaches the outer catch and makes execute return false.
			RegExTools.fileReplace(home + "/packages/JonesPubPO/JonesPubPO.bpml", "\\$BIE_HOME\\$", home);
			log.println("Successfully replaced Java Home variable in wrapper.conf");

			log.println("-- INFO: Preparing to variable in wrapper.conf. --");
			RegExTools.fileReplace(home + "/conf/wrapper.conf", "\\$BIE_JAVA_HOME\\$", javaHome);
			log.println("Successfully replaced Java Home variable in wrapper.conf");

			RegExTools.fileReplace(home + "/conf/wrapper.conf", "\\$BIE_HOME\\$", home);
			log.println("Successfully replaced BIE Home variable in wrapper.conf");

		} catch (Exception e) {
			log.println("ERROR: file replace failed");
			e.printStackTrace(log);
			return false;
		}



		try {

			// Runs only after all token replacement succeeded. Failing to create home/drivers
			// aborts the install before any database work is done.
			FileTools.checkAndCreate(home + "/drivers");
		} catch (Exception e) {
			log.println("ERROR: could not create drivers directory");
			e.printStackTrace(log);
			return false;
		}


		// The database load decides execute's result. The license key step below runs only when
		// that load succeeds, and its own failure still leaves the result true.
		if (this.LoadDefault(log, configuration)) {
			log.println("\n\nConfiguration Loaded Successfully.\n\n");

			try {
				// The cast to long comes before the multiplication, so 1000*60*60*24*32 =
				// 2,764,800,000 ms (32 days) is computed without overflowing int, whose limit is
				// 2,147,483,647.
				long ONE_MONTH = (long)1000 * 60 * 60 * 24 * 32;
				java.util.Date nextMonth = new java.util.Date(System.currentTimeMillis() + ONE_MONTH);
				java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MM/dd/yyyy");

				// KeyEncoder is looked up by name at run time, so a build without that class only
				// throws ClassNotFoundException, which the catch below logs. new
				// String[0].getClass() supplies the String[] parameter type needed to find main.
				Class keyEncoder = Class.forName("com.aldetec.bie.KeyEncoder");
				java.lang.reflect.Method keMain = keyEncoder.getMethod("main", new String[0].getClass());
				// The String[] is wrapped in an Object[] so that invoke passes it as main's single
				// argument instead of spreading its elements. The four values are a holder name, a
				// host, the expiry date formatted MM/dd/yyyy and the output file
				// home/conf/key.txt.
				keMain.invoke(null, new Object[] { new String[] { "Reginald Q. Shortterm", "127.0.0.1", sdf.format(nextMonth), home + "/conf/key.txt" }});
			} catch(Exception e) {
				log.println("Failed to create short term license key (not a problem if this isn't a commercial release)");
				e.printStackTrace(log);
			}

			return true;
		} else {
			return false;
		}
	}











	/**
	 * returns list of file paths that this update wants replaced.  For example,
	 * a new distribution of the installer, or updated icons or a stylesheet.
	 * The return list should consist of String objects, the file path of
	 * resources to replace.  These paths should be relative to the
	 * installation home directory of the engine.
	 */
	public List getFileUpdateList() {
		// Returns null rather than an empty list, so a caller must check for null before
		// iterating.
		return null;
	}

	/**
	 * returns a list of obsolete files to be removed.  The return list should
	 * consist of String objects, the file path of a resource to remove.  These
	 * paths should be relative to the installation home directory of the engine.
	 */
	public List getRemovedFileList() {
		// A fresh install removes nothing, so the list is empty.
		return new ArrayList();
	}

	/**
	 * Loads the basic default information this version of the engine needs.
	 * For example, resource descriptors, basic users/groups, system profile
	 * information, etc.
	 */

	public static boolean LoadDefault(PrintWriter log, Map configuration) {
		try {
			log.println("-- Installer getting ready to load defaults into database. --");


			String property = "xbotts.home";
			Connection c = null; Statement s = null;
			try {
			// The counter row is written over a plain JDBC connection rather than through
			// Controller. It is committed here whenever auto-commit is off, and the finally block
			// closes the statement and then the connection even when the insert throws.
			c = DataSourceFactory.getConnection();
		s = c.createStatement();

			// Seeds the Transaction counter with a next value of 1000.
			s.execute("insert into Incrementer (incrementerId,nextValue) Values ('Transaction',1000)");

			if (!(c.getAutoCommit())) {
				c.commit();
			}
			} finally {
				if (s != null) { s.close(); }
				if (c != null) { c.close(); }
			}

			log.println("Creating user admin.");
			String admin_user = "admin";
			String admin_pass = null;
			// The configuration key admin_user overrides the built-in user name. There is no built-in
			// password: without the admin_pass key the install fails.
			if (configuration.get("admin_user") != null) {
				admin_user = (String)configuration.get("admin_user");
			}
			if (configuration.get("admin_pass") != null) {
				admin_pass = (String)configuration.get("admin_pass");
			}
			if (admin_pass == null) throw new Exception("No admin_pass is given for the administrative user.");

			// The user is activated and committed before its inbox is built, and before it is
			// added to the Administrators role below.
			User admin = User.create(admin_user, admin_pass);
			admin.setName("Administrative account");
			admin.activate();
			admin.commitObject();
			log.println("Successfully created administrative user " + admin_user + ".");
			com.aldetec.bie.persistent.queue.InboxBuilder.getInbox(admin);

			Role role;


			log.println("Creating administrators group.");
			// Only the admin user joins a role here. The other two groups start empty. Each role
			// is committed before being handed to SystemSynch.addRole.
			role = Role.create("Administrators");
			role.addUser(admin);
			role.setDescription("Anyone who belongs to this group has privileges to do anything and everything.");
			role.commitObject();
			SystemSynch.addRole(role);
			log.println("Successfully created administrators group.");

			log.println("Creating route managers group.");
			role = Role.create("Route Managers");
			role.setDescription("Members of this group can edit route configurations, but cannot change server settings.");
			role.commitObject();
			SystemSynch.addRole(role);
			log.println("Successfully created route managers group.");

			log.println("Creating registered group.");
			role = Role.create("Registered Users");
			role.setDescription("Resources bound to this group will be accessible by anyone with a username and password");

			role.commitObject();
			SystemSynch.addRole(role);
			log.println("Successfully created registered group.");

			log.println("Creating default route.");
			// The default route reads through the CSV input data source and writes through the XML
			// output data source. An empty exceptionRoute gives it no exception route. It is
			// registered through SystemSynch.addResource rather than by calling commitObject on
			// it.
			Resource resource = ResourceFactory.createResource("JonesPubPO", ResourceDescriptor.CHAIN);
			resource.setProperty("inputDataSource", "JonesPO_CSV");
			resource.setProperty("outputDataSource", "StandardXML");
			resource.setProperty("exceptionRoute", "");
			SystemSynch.addResource(resource);
			log.println("Successfully created default route.");

			// Records the client runtime's major, minor and incremental version, tagged install,
			// as the installed version.
			Version.create(
					ClientRuntime.getMajorVersion(),
					ClientRuntime.getMinorVersion(),
					ClientRuntime.getIncrementalVersion(),
					"install");

			log.println("Creating system profile.");

			SystemProfile sp = SystemProfile.create("Production");
			// Uses the raw xbotts.home property, not the backslash-doubled home, so the log
			// directory path keeps single backslashes.
			sp.setLogDirectory(System.getProperty(property) + "/logs");
			String defLevel = System.getProperty("bie.log.defaultLevel");
			// The system property bie.log.defaultLevel overrides the log level; when it is not set
			// the level is INFO.
			if (defLevel != null) { sp.setLogLevel(defLevel); } else { sp.setLogLevel("INFO"); }
			sp.setMaxThreads(25);
			sp.setShutdownThreadWait(5);
			// 1024*1024*5 = 5,242,880 bytes (5 MiB) for messages; the next line caps notification
			// mail at 1024*50 = 51,200 bytes.
			sp.setMaxMessageSize(1024 * 1024 * 5);
			sp.setMaxNotificationMailMessageSize(1024 * 50);
			log.println("Successfully created system profile.");

			ListenerRegistry lr = ListenerRegistry.getRegistry();
			com.aldetec.bie.listeners.HttpListener http;
			com.aldetec.bie.listeners.directorywatcher.FileSystemListener fsl;
			com.aldetec.bie.listeners.ftp.FTPListener ftpl;
			com.aldetec.bie.listeners.scheduler.ScheduleListener scheduler;
			com.aldetec.bie.listeners.poplistener.POPListener popListener;

			com.aldetec.bie.listeners.ftpwatch.FTPWatcherListener ftpwl;

			// Each listener follows the same order: construct, register, set the boot flag, attach
			// a form validator and an editor view path, then commit. Of the six listeners, only
			// HTTP/HTTPS and the scheduler are enabled on boot.
			log.println("Creating HTTP/HTTPS Listener.");
			http = new com.aldetec.bie.listeners.HttpListener();
			log.println("Successfully created HTTP/HTTPS Listener.");

			log.println("Registering HTTP/HTTPS Listener.");
			lr.register(http);
			lr.setEnableOnBoot(http, true);
			lr.setFormValidator(http, new com.aldetec.bie.dashboard.chaining.formvalidator.HttpListenerFormValidator());
			lr.setEditor(http, "/view/listener/httpListener.bie");
			lr.commit(http);
			log.println("Successfully registered HTTP/HTTPS Listener.");

			log.println("Creating watched directory listener.");
			fsl = new com.aldetec.bie.listeners.directorywatcher.FileSystemListener();
			log.println("Successfully created wathced directory Listener.");

			log.println("Registering watched directory listener.");
			lr.register(fsl);
			lr.setEnableOnBoot(fsl, false);
			lr.setFormValidator(fsl, new com.aldetec.bie.dashboard.chaining.formvalidator.FileSystemListenerFormValidator());
			lr.setEditor(fsl, "/view/listener/directoryListener.bie");
			lr.commit(fsl);
			log.println("Successfully registered filesystem Listener.");

			log.println("Creating FTP Listener.");
			ftpl = new com.aldetec.bie.listeners.ftp.FTPListener();
			log.println("Successfully created FTP Listener.");

			log.println("Registering FTP Listener.");
			lr.register(ftpl);
			lr.setEnableOnBoot(ftpl, false);
			lr.setFormValidator(ftpl, new com.aldetec.bie.dashboard.chaining.formvalidator.FTPListenerFormValidator());
			lr.setEditor(ftpl, "/view/listener/ftpListener.bie");
			lr.commit(ftpl);
			log.println("Successfully registered FTP Listener.");

			log.println("Creating Scheduler");
			scheduler = new com.aldetec.bie.listeners.scheduler.ScheduleListener();
			log.println("Successfully created Scheduler");

			log.println("Registering Scheduler");
			lr.register(scheduler);
			lr.setEnableOnBoot(scheduler, true);
			lr.setFormValidator(scheduler, new com.aldetec.bie.dashboard.chaining.formvalidator.ScheduleListenerFormValidator());
			lr.setEditor(scheduler, "/view/listener/scheduler.bie");
			lr.commit(scheduler);
			log.println("Successfully registered Scheduler");

			log.println("Creating Pop Listener");
			popListener = new com.aldetec.bie.listeners.poplistener.POPListener();
			log.println("Successfully created Scheduler");

			log.println("Registering Pop Listener");
			lr.register(popListener);
			lr.setEnableOnBoot(popListener, false);
			lr.setFormValidator(popListener, new com.aldetec.bie.dashboard.chaining.formvalidator.POPListenerFormValidator());
			lr.setEditor(popListener, "/view/listener/popListener.bie");
			lr.commit(popListener);
			log.println("Successfully registered Pop Listener");

			log.println("Creating FTP Watcher Listener");
			ftpwl = new com.aldetec.bie.listeners.ftpwatch.FTPWatcherListener();
			log.println("Registering FTP Watcher Listener");
			lr.register(ftpwl);
			lr.setEnableOnBoot(ftpwl, false);
			lr.setFormValidator(ftpwl, new com.aldetec.bie.listeners.ftpwatch.FTPWatcherListenerFormValidator());
			lr.setEditor(ftpwl, "/view/listener/ftpWatcherListener.bie");
			lr.commit(ftpwl);
			log.println("Successfully registered FTP Watcher Listener");

			// Two JDBC driver resources are created. The className property of each names the
			// driver class, and each is committed directly with commitObject.
			Resource driverResource = ResourceFactory.createResource("MySQL", ResourceDescriptor.JDBC_DRIVER);
			driverResource.setDescription("JDBC Driver");
			driverResource.setProperty("className","com.mysql.jdbc.Driver");
			driverResource.commitObject();

			Resource odbcBridge = ResourceFactory.createResource("JDBC-ODBC Bridge", ResourceDescriptor.JDBC_DRIVER);
			odbcBridge.setDescription("JDBC Driver");
			odbcBridge.setProperty("className","sun.jdbc.odbc.JdbcOdbcDriver");
			odbcBridge.commitObject();

			ActivityMetaData amd = null;
			// Each of the nine activity definitions below is built-in and enabled, has no client
			// service ("n/a"), and is committed before amd is reused for the next one. Seven of
			// them are in the Flow Control group, Assign is in message construction and the event
			// action is in Events.
			amd = ActivityMetaData.create();
			amd.setBuiltin(true);
			amd.setClientServiceName("n/a");
			amd.setDescription("For Each Loop");
			amd.setEnabled(true);
			amd.setIcon("forEach.gif");
			amd.setName("com.aldetec.bie.bpm.bpml.lang.activity.ForEach");
			amd.setValidatorName("com.aldetec.bie.dashboard.validation.EmptyFormValidator");
			amd.setViewName("For Each");
			amd.setType("foreach");
			amd.setGroup("Flow Control");
			amd.commit();

			amd = ActivityMetaData.create();
			amd.setBuiltin(true);
			amd.setClientServiceName("n/a");
			amd.setDescription("ALL Process Construct");
			amd.setEnabled(true);
			amd.setIcon("all.gif");
			amd.setName("com.aldetec.bie.bpm.bpml.lang.activity.All");
			amd.setValidatorName("com.aldetec.bie.dashboard.validation.EmptyFormValidator");
			amd.setViewName("All");
			amd.setType("all");
			amd.setGroup("Flow Control");
			amd.commit();

			amd = ActivityMetaData.create();
			amd.setBuiltin(true);
			amd.setClientServiceName("n/a");
			amd.setDescription("Assign Statement");
			amd.setEnabled(true);
			amd.setIcon("assign.gif");
			amd.setName("com.aldetec.bie.bpm.bpml.lang.activity.Assign");
			// This validator name uses the chaining.formvalidator package, while the other
			// activities use the one in dashboard.validation.
			amd.setValidatorName("com.aldetec.bie.dashboard.chaining.formvalidator.EmptyFormValidator");
			amd.setViewName("Assign");
			amd.setType("assign");
			amd.setGroup("message construction");
			amd.commit();

			amd = ActivityMetaData.create();
			amd.setBuiltin(true);
			amd.setClientServiceName("n/a");
			amd.setDescription("Until Loop");
			amd.setEnabled(true);
			amd.setIcon("until.gif");
			amd.setName("com.aldetec.bie.bpm.bpml.lang.activity.Until");
			amd.setValidatorName("com.aldetec.bie.dashboard.validation.EmptyFormValidator");
			amd.setViewName("Until");
			amd.setType("until");
			amd.setGroup("Flow Control");
			amd.commit();

			amd = ActivityMetaData.create();
			amd.setBuiltin(true);
			amd.setClientServiceName("n/a");
			amd.setDescription("While Loop");
			amd.setEnabled(true);
			amd.setIcon("while.gif");
			amd.setName("com.aldetec.bie.bpm.bpml.lang.activity.While");
			amd.setValidatorName("com.aldetec.bie.dashboard.validation.EmptyFormValidator");
			amd.setViewName("While");
			amd.setType("while");
			amd.setGroup("Flow Control");
			amd.commit();

			amd = ActivityMetaData.create();
			amd.setBuiltin(true);
			amd.setClientServiceName("n/a");
			amd.setDescription("Sequence Process Construct");
			amd.setEnabled(true);
			amd.setIcon("seq.gif");
			amd.setName("com.aldetec.bie.bpm.bpml.lang.activity.Sequence");
			amd.setValidatorName("com.aldetec.bie.dashboard.validation.EmptyFormValidator");
			amd.setViewName("Sequence");
			amd.setType("sequence");
			amd.setGroup("Flow Control");
			amd.commit();

			amd = ActivityMetaData.create();
			amd.setBuiltin(true);
			amd.setClientServiceName("n/a");
			amd.setDescription("Switch Statement");
			amd.setEnabled(true);
			amd.setIcon("switch.gif");
			amd.setName("com.aldetec.bie.bpm.bpml.lang.activity.Switch");
			amd.setValidatorName("com.aldetec.bie.dashboard.validation.EmptyFormValidator");
			amd.setViewName("Switch");
			amd.setType("switch");
			amd.setGroup("Flow Control");
			amd.commit();

			amd = ActivityMetaData.create();
			amd.setBuiltin(true);
			amd.setClientServiceName("n/a");
			amd.setDescription("Cause Delay");
			amd.setEnabled(true);
			amd.setIcon("delay.gif");
			amd.setName("com.aldetec.bie.bpm.bpml.lang.activity.Delay");
			amd.setValidatorName("com.aldetec.bie.dashboard.validation.EmptyFormValidator");
			amd.setViewName("Delay");
			amd.setType("delay");
			amd.setGroup("Flow Control");
			amd.commit();

			amd = ActivityMetaData.create();
			amd.setBuiltin(true);
			amd.setClientServiceName("n/a");
			amd.setDescription("Event Action");
			amd.setEnabled(true);
			amd.setIcon("start.gif");
			// Unlike the other activities, this one is named by a plain key instead of an activity
			// class name.
			amd.setName("eventAction");
			amd.setValidatorName("com.aldetec.bie.dashboard.validation.EmptyFormValidator");
			amd.setViewName("Event Action");
			amd.setType("action");
			amd.setGroup("Events");
			amd.commit();


			// Commits everything queued through Controller and then releases it. Any earlier
			// exception skips this and goes to the rollback instead.
			Controller.getInstance().commit();
			Controller.getInstance().release();
			return true;
		} catch (Exception e) {
			// Errors from the rollback or release are ignored, so the original exception is the
			// one logged. The log is flushed before the console message points the user to it.
			try {
				Controller.getInstance().rollback();
				Controller.getInstance().release();
			} catch (Exception e2) { }
			log.println("\n\nERROR: Configuration load failed\n\n");
			e.printStackTrace(log);

			log.println("Error Loading Tables");
			log.flush();

			System.out.println("Database Error - please check /log/install.log");
			return false;
		}
	}

	/**
	 * causes the upgrade to perform any backup tasks necessary to preserve its
	 * ability to roll itself back if necessary.  This task may involve creating
	 * a database dump, copying existing files to a backup location, etc.
	 */
	public boolean backup(PrintWriter log, Map configuration) {
		// No backup work is done and this always reports success.
		return true;
	}
}
