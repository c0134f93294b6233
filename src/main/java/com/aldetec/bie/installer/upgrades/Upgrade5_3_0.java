/*
 * Upgrades an installation to version 5.3.0 through the Upgrade interface. execute creates two
 * directories, then runs four steps in a fixed order: it fills path placeholders in startup
 * scripts under the temp directory, rebuilds the listener registrations, adds activity metadata
 * records, and rewrites editor attributes in chain definition files. Only after all four succeed
 * does it record version 5.3.0 and commit through the Controller; the first exception stops the
 * sequence and makes execute return false. The fields are set at the start of execute from the
 * configuration map and the xbotts.home system property. runFileReplaces and runChainUpgrade read
 * those sources again themselves rather than using the fields.
 */
package com.aldetec.bie.installer.upgrades;

import com.aldetec.bie.dashboard.chaining.formvalidator.FTPListenerFormValidator;
import com.aldetec.bie.dashboard.chaining.formvalidator.FileSystemListenerFormValidator;
import com.aldetec.bie.dashboard.chaining.formvalidator.HttpListenerFormValidator;
import com.aldetec.bie.installer.Upgrade;
import com.aldetec.bie.listeners.HttpListener;
import com.aldetec.bie.listeners.ListenerRegistry;
import com.aldetec.bie.listeners.directorywatcher.FileSystemListener;
import com.aldetec.bie.listeners.ftp.FTPListener;
import com.aldetec.bie.persistent.ActivityMetaData;
import com.aldetec.bie.persistent.Controller;
import com.aldetec.bie.persistent.DataSourceFactory;
import com.aldetec.bie.persistent.Version;
import com.aldetec.toolkit.FileTools;
import com.aldetec.toolkit.RegExTools;
import com.aldetec.xbotts.Utility.XMLTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Upgrades BIE to v5.3.0
 */
public class Upgrade5_3_0 implements Upgrade {

	//Private variables
	private String tmp;
	/**
	 * Set by execute to xbotts.home with every backslash doubled, and used for the two directories
	 * it creates; runFileReplaces derives its own local copy the same way, and runChainUpgrade
	 * reads the raw property instead.
	 */
	private String home;
	
	/**
	 * Runs only the chain step against fixed paths, logging to a file. execute's other steps, the
	 * version record and the commit do not run from here.
	 */
	public static void main(String[] args) throws Exception {
		
		// runChainUpgrade locates the chains directory from this property, so it must be set
		// before that call.
		System.setProperty("xbotts.home", "/root/bie/dist");
		Map configuration = new HashMap();
		configuration.put("temp", "/data/dist");
		
		PrintWriter pw = new PrintWriter(new FileOutputStream(new File("/root/bie/dist/logs/test.log")));
		
		try {
			Upgrade5_3_0 up = new Upgrade5_3_0();
			System.out.println("running chain upgrade");
			up.runChainUpgrade(pw, configuration);
		} finally {
			pw.close();
		}
	}
	
	public boolean execute(PrintWriter pw, Map configuration) {

		// Stores the staging directory in the field; runFileReplaces reads and escapes "temp"
		// again on its own rather than using this value.
		tmp = (String) configuration.get("temp");
		
		// Doubles every backslash: the regex matches one backslash and the replacement writes two
		// literal ones, so "C:\bie" becomes "C:\\bie", while "/opt/bie" is unchanged.
		Pattern p = Pattern.compile("\\\\");
		Matcher matcher = p.matcher(System.getProperty("xbotts.home"));
		home = matcher.replaceAll("\\\\\\\\");

		
		pw.println("Executing configuration upgrade");

		pw.println("creating directory " + home + "/services/webserver/context/dashboard/BIE/view/listener");
		// A failure to create either directory is only logged; the upgrade carries on to the steps
		// below.
		if (!FileTools.checkAndCreate(home + "/services/webserver/context/dashboard/BIE/view/listener")) {
			pw.println("ERROR: Could not create directory " + home + "/services/webserver/context/dashboard/BIE/view/listener");
		}
		
		pw.println("creating directory " + home + "/docs/Kunststoff");
		if (!FileTools.checkAndCreate(home + "/docs/Kunststoff")) pw.println("ERROR: Could not create directory " + home + "/docs/Kunststoff");

		// The steps run in this order. Any exception skips the remaining steps, the version record
		// and the commit, prints the stack trace to the log, and makes execute return false.
		try {
			runFileReplaces(pw, configuration);
			
			runListenerUpgrade(pw, configuration);
			
			runActionUpgrade(pw, configuration);

			runChainUpgrade(pw, configuration);
		} catch (Exception e) {
			e.printStackTrace(pw);
			return false;
		}
		
		pw.println("Updateing version information");
		
		try {
			// Reached only when all four steps above finished without an exception.
			Version.create(5, 3, 0, "upgrade");
		} catch (Exception e) {
			pw.println("ERROR: version update failed");
			e.printStackTrace(pw);
			return false;
		}

        // A commit failure is logged and the upgrade reports failure; release errors are swallowed.
        try { 
            Controller.getInstance().commit();
        } catch (Exception e) {
            pw.println("ERROR: commit failed");
            e.printStackTrace(pw);
            return false;
        } finally {
            try { Controller.getInstance().release(); } catch (Exception ignore) {}
        }
		
		return true;
	}

	/**
	 * Takes no backup and always reports success.
	 */
	public boolean backup(PrintWriter pw, Map configuration) {
		
		return true;
	}	
	

	/**
	 * Builds a new list on each call. Entries are slash-prefixed relative paths; the /bin scripts
	 * listed here are the same names that runFileReplaces edits under the temp directory.
	 */
	public List getFileUpdateList() {
		
		ArrayList fileUpdateList = new ArrayList();
		fileUpdateList.add("/bin/cleandb.sh");
		fileUpdateList.add("/bin/key.bat");
		fileUpdateList.add("/bin/key.sh");
		fileUpdateList.add("/bin/map.sh");
		fileUpdateList.add("/bin/runBIE.bat");
		fileUpdateList.add("/bin/runMap.bat");
		fileUpdateList.add("/bin/start.sh");
		fileUpdateList.add("/bin/stop.bat");
		fileUpdateList.add("/bin/stop.sh");
		fileUpdateList.add("/conf/datasources.xml");
		fileUpdateList.add("/lib/kunststoff.jar");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/activityFormFooter.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/activityFormHeader.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/regexList.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/commands.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/editCommand.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/editDatasource.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/listener/clone.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/listener/directoryListener.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/listener/error.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/listener/ftpListener.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/listener/httpListener.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/listener/listenerConfig.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/listener/listenerFormFooter.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/listener/listenerFormHeader.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/listener/listeners.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/listener/popListener.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/manageCommandResources.jsp");
		fileUpdateList.add("/util/Upgrade5_3_0.sql");
		fileUpdateList.add("/docs/GOTCHA");
		fileUpdateList.add("/docs/Kunststoff/LICENSE");
		fileUpdateList.add("/docs/CHANGES");
		fileUpdateList.add("/docs/legal.txt");

		fileUpdateList.add("/lib/bie.jar");
		fileUpdateList.add("/services/webserver/conf/server.xml");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/addAction.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/bieWSView.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/builder.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/confirm.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/fileReadView.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/fileWriteView.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/ftpGetView.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/ftpPutView.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/identityTransformView.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/inboxGetView.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/inboxPutView.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/requestDataForm.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/runCommandView.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/sendMailView.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/sqlReadView.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/sqlWriteView.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/transactionLoggerView.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/activity/translationView.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/dashboardTop.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/datasource.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/datasourceList.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/groups.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/home.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/notification.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/poplistener.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/sbieUsersConf.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/showSchema.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/view/system.jsp");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/WEB-INF/server-config.wsdd");
		fileUpdateList.add("/services/webserver/context/dashboard/BIE/WEB-INF/web.xml");
		fileUpdateList.add("/util/create.sql");
		fileUpdateList.add("/util/drop.sql");

		return fileUpdateList;
	}

	/**
	 * Returns a new empty list on each call, so this upgrade removes no files.
	 */
	public List getRemovedFileList() {
		
		ArrayList fileRemoveList = new ArrayList();
		
		return fileRemoveList;
	}
	
	//Privates
	private void runFileReplaces(PrintWriter pw, Map configuration) throws Exception {
		
		// Shadows the tmp field. The same backslash doubling is applied, and the result is used as
		// the path prefix for every script edited below.
		String tmp = (String) configuration.get("temp");
		Pattern p = Pattern.compile("\\\\");
		Matcher matcher = p.matcher(tmp);
		tmp = matcher.replaceAll("\\\\\\\\");

		p = Pattern.compile("\\\\");
		matcher = p.matcher(System.getProperty("xbotts.home"));
		// Recomputed from the property, giving the same value execute stores in the home field.
		String home = matcher.replaceAll("\\\\\\\\");
		
		String javaHome = "";
		// A configured "javahome" is used with its backslashes doubled, like the other paths.
		if (configuration.get("javahome") != null) {
			javaHome = (String) configuration.get("javahome");
			p = Pattern.compile("\\\\");
			matcher = p.matcher(javaHome);
			javaHome = matcher.replaceAll("\\\\\\\\");	
		} else {
			String sep = File.separator;
			// Fallback to a jre folder under home. The literal "\\" is one backslash, so on
			// Windows with home "C:\\bie" this yields "C:\\bie\\jre\\bin", matching the doubled
			// style of the escaped home.
			javaHome = home + "\\" + sep + "jre\\" + sep + "bin";
		}

		//Beginning variable replacement
		pw.println("-- Beginning variable replacement on binary files --");
		
		//Replace java_home in key.bat
		RegExTools.fileReplace(tmp + "/bin/key.bat", "\\$BIE_JAVA_HOME\\$", javaHome);
		// The call above passes the placeholder as a regex with escaped dollar signs. If it
		// throws, the remaining replacements and the whole upgrade are abandoned, so this log line
		// means the edit returned.
		pw.println("Successfully replaced Java Home variable in key.bat");
		
		//Replace java_home in runMap.bat
		RegExTools.fileReplace(tmp + "/bin/runMap.bat", "\\$BIE_JAVA_HOME\\$", javaHome);
		// key.bat and runMap.bat each receive both placeholders; of the .bat files in the update
		// list, runBIE.bat and stop.bat are not edited here.
		pw.println("Successfully replaced Java Home variable in runMap.bat");
		
		//Replace BIE_HOME in key.bat
		RegExTools.fileReplace(tmp + "/bin/key.bat", "\\$BIE_HOME\\$", home);
		pw.println("Successfully replaced BIE Home variable in key.bat");
		
		//Replace BIE_HOME in runMap.bat
		RegExTools.fileReplace(tmp + "/bin/runMap.bat", "\\$BIE_HOME\\$", home);
		pw.println("Successfully replaced BIE Home variable in runMap.bat");
		
		//Reaplce java_home in stop.sh
		RegExTools.fileReplace(tmp + "/bin/stop.sh", "\\$BIE_JAVA_HOME\\$", javaHome);
		// Each of the five .sh scripts (stop, start, key, cleandb, map) gets its Java Home
		// placeholder here and its BIE Home placeholder in the second run below.
		pw.println("Successfully replaced Java Home variable in stop.sh");
		
		//Reaplce java_home in start.sh
		RegExTools.fileReplace(tmp + "/bin/start.sh", "\\$BIE_JAVA_HOME\\$", javaHome);
		pw.println("Successfully replaced Java Home variable in start.sh");
		
		//Reaplce java_home in key.sh
		RegExTools.fileReplace(tmp + "/bin/key.sh", "\\$BIE_JAVA_HOME\\$", javaHome);
		pw.println("Successfully replaced Java Home variable in key.sh");
		
		//Reaplce java_home in cleandb.sh
		RegExTools.fileReplace(tmp + "/bin/cleandb.sh", "\\$BIE_JAVA_HOME\\$", javaHome);
		pw.println("Successfully replaced Java Home variable in cleandb.sh");
		
		//Reaplce java_home in map.sh
		RegExTools.fileReplace(tmp + "/bin/map.sh", "\\$BIE_JAVA_HOME\\$", javaHome);
		pw.println("Successfully replaced Java Home variable in map.sh");
		
		//Replace BIE_HOME in cleandb.sh
		RegExTools.fileReplace(tmp + "/bin/cleandb.sh", "\\$BIE_HOME\\$", home);
		pw.println("Successfully replaced BIE Home variable in cleandb.sh");
		
		//Replace BIE_HOME in key.sh
		RegExTools.fileReplace(tmp + "/bin/key.sh", "\\$BIE_HOME\\$", home);
		pw.println("Successfully replaced BIE Home variable in key.sh");
		
		//Replace BIE_HOME in start.sh
		RegExTools.fileReplace(tmp + "/bin/start.sh", "\\$BIE_HOME\\$", home);
		pw.println("Successfully replaced BIE Home variable in start.sh");
		
		//Replace BIE_HOME in stop.sh
		RegExTools.fileReplace(tmp + "/bin/stop.sh", "\\$BIE_HOME\\$", home);
		pw.println("Successfully replaced BIE Home variable in stop.sh");
		
		//Replace BIE_HOME in map.sh
		RegExTools.fileReplace(tmp + "/bin/map.sh", "\\$BIE_HOME\\$", home);
		// All edits target the copies under the temp directory, not the files under home.
		pw.println("Successfully replaced BIE Home variable in map.sh");
	}
	

	/**
	 * This method upgrades the listener services
	 * 
	 * @param pw PrintWriter
	 * @param configuration Map
	 * @throws Exception 
	 */
	private void runListenerUpgrade(PrintWriter pw, Map configuration) throws Exception {
		
		//Run some SQL to get rid of current listeners
		pw.println("Running Listener Upgrade");
		
		// Clears every listener row, every listener property row, and the two Incrementer rows
		// named after those tables before anything is registered. The statement and connection are
		// closed in finally even when a delete fails, and that exception still propagates to
		// execute.
		Connection conn = null;
		Statement st = null;
		try {
			conn = DataSourceFactory.getConnection();

			st = conn.createStatement();
			st.execute("delete from ListenerService");
			st.execute("delete from ListenerServiceProperty");
			st.execute("delete from Incrementer where incrementerId = 'ListenerServiceProperty'");
			st.execute("delete from Incrementer where incrementerId = 'ListenerService'");
		}
		finally {
			if (st != null) st.close();
			if (conn != null) conn.close();
		}
		
		// The registry is obtained only after the connection above is closed.
		ListenerRegistry lr = ListenerRegistry.getRegistry();

		//Create the default HTTP/HTTPS listener
		pw.println("Creating HTTP/HTTPS Listener.");
		HttpListener http = new HttpListener();
		pw.println("Successfully created HTTP/HTTPS Listener.");
		
		//Register it
		pw.println("Registering HTTP/HTTPS Listener.");
		// For each listener the sequence is register, then enable-on-boot flag, form validator and
		// editor path, with commit last.
		lr.register(http);
		// Only the HTTP/HTTPS listener is set to start at boot.
		lr.setEnableOnBoot(http, true);
		lr.setFormValidator(http, new HttpListenerFormValidator());
		lr.setEditor(http, "/view/listener/httpListener.bie");
		lr.commit(http);
		pw.println("Successfully registered HTTP/HTTPS Listener.");
		
		//Create the default watched directory listener
		pw.println("Creating watched directory listener.");
		FileSystemListener fsl = new FileSystemListener();
		pw.println("Successfully created wathced directory Listener.");
		
		//Register it
		pw.println("Registering watched directory listener.");
		lr.register(fsl);
		// The directory and FTP listeners are registered but stay disabled at boot.
		lr.setEnableOnBoot(fsl, false);
		lr.setFormValidator(fsl, new FileSystemListenerFormValidator());
		lr.setEditor(fsl, "/view/listener/directoryListener.bie");
		lr.commit(fsl);
		pw.println("Successfully registered filesystem Listener.");

		//Create the default FTP listener
		pw.println("Creating FTP Listener.");
		FTPListener ftpl = new FTPListener();
		pw.println("Successfully created FTP Listener."); 
		
		//Register it
		pw.println("Registering FTP Listener.");
		lr.register(ftpl);
		lr.setEnableOnBoot(ftpl, false);
		lr.setFormValidator(ftpl, new FTPListenerFormValidator());
		lr.setEditor(ftpl, "/view/listener/ftpListener.bie");
		lr.commit(ftpl);
		pw.println("Successfully registered FTP Listener.");
	}
	
	/**
	 * This method upgrades action metadata
	 * 
	 * @param pw PrintWriter
	 * @param configuration Map
	 * @throws Exception
	 */
	private void runActionUpgrade(PrintWriter pw, Map configuration) throws Exception {
		
		// Each of the fourteen records below is created, filled and committed on its own. An
		// exception from any create or commit ends the method, so no later records are created.
		ActivityMetaData amd = ActivityMetaData.create();
		amd.setName("transactionLogger");
		amd.setEnabled(true);
		// Client service and validator classes are stored as fully qualified name strings; nothing
		// here loads or checks them.
		amd.setClientServiceName("com.aldetec.xbotts.client.serviceproviders.TransactionLoggerClient");
		amd.setValidatorName("com.aldetec.bie.dashboard.chaining.formvalidator.TransactionLoggerFormValidator");
		amd.setIcon("5transactionlog.gif");
		amd.setDescription("Mark a message in the BIE transaction log");
		// View orders mostly step by ten. runCommand (80) and fileRead (83) fall between inboxGet
		// (70) and sendMail (85).
		amd.setViewOrder(10);
		amd.setViewName("BIE Transaction Logger");
		amd.commit();
		
		amd = ActivityMetaData.create();
		amd.setName("bieWS");
		amd.setEnabled(true);
		amd.setClientServiceName("com.aldetec.xbotts.client.serviceproviders.BIEWSClient");
		amd.setValidatorName("com.aldetec.bie.dashboard.chaining.formvalidator.BIEWSFormValidator");
		amd.setIcon("webservices.gif");
		amd.setDescription("Send a document over the BIE web service");
		amd.setViewOrder(20);
		amd.setViewName("BIE Web Service");
		amd.commit();
		
		amd = ActivityMetaData.create();
		amd.setName("ftpGet");
		amd.setEnabled(true);
		amd.setClientServiceName("com.aldetec.xbotts.client.serviceproviders.FTPGetClient");
		amd.setValidatorName("com.aldetec.bie.dashboard.chaining.formvalidator.FTPGetFormValidator");
		amd.setIcon("ftpget.gif");
		amd.setDescription("Get a document from an FTP server");
		amd.setViewOrder(30);
		amd.setViewName("FTP GET");
		amd.commit();
		
		amd = ActivityMetaData.create();
		amd.setName("ftpPut");
		amd.setEnabled(true);
		amd.setClientServiceName("com.aldetec.xbotts.client.serviceproviders.FTPPutClient");
		amd.setValidatorName("com.aldetec.bie.dashboard.chaining.formvalidator.FTPPutFormaValidator");
		amd.setIcon("ftpput.gif");
		amd.setDescription("Put a document on an FTP server");
		amd.setViewOrder(40);
		amd.setViewName("FTP PUT");
		amd.commit();
		
		amd = ActivityMetaData.create();
		amd.setName("identityTransform");
		amd.setEnabled(true);
		amd.setClientServiceName("com.aldetec.xbotts.client.serviceproviders.IdentityTransformService");
		amd.setValidatorName("com.aldetec.bie.dashboard.chaining.formvalidator.IdentityTransformFormValidator");
		amd.setIcon("identitytransform.gif");
		amd.setDescription("Transform a document into a different format");
		amd.setViewOrder(50);
		amd.setViewName("Identity Transform");
		amd.commit();
		
		amd = ActivityMetaData.create();
		amd.setName("sqlRead");
		amd.setEnabled(true);
		amd.setClientServiceName("com.aldetec.xbotts.client.serviceproviders.SQLReadClient");
		amd.setValidatorName("com.aldetec.bie.dashboard.chaining.formvalidator.SQLReadValidator");
		amd.setIcon("querydatabase.gif");
		amd.setDescription("Retrieve data from a database with an SQL query");
		amd.setViewOrder(60);
		amd.setViewName("Query Database");
		amd.commit();
		
		amd = ActivityMetaData.create();
		amd.setName("inboxGet");
		amd.setEnabled(true);
		amd.setClientServiceName("com.aldetec.xbotts.client.serviceproviders.InboxGetClient");
		amd.setValidatorName("com.aldetec.bie.dashboard.chaining.formvalidator.InboxGetFormValidator");
		amd.setIcon("1blBucket.jpg");
		amd.setDescription("Read from the logged-in user's Inbox");
		amd.setViewOrder(70);
		amd.setViewName("Read From a User's Inbox");
		amd.commit();
		
		amd = ActivityMetaData.create();
		amd.setName("sendMail");
		amd.setEnabled(true);
		amd.setClientServiceName("com.aldetec.xbotts.client.serviceproviders.SendMailClient");
		amd.setValidatorName("com.aldetec.bie.dashboard.chaining.formvalidator.SendMailFormValidator");
		amd.setIcon("sendmail.gif");
		amd.setDescription("Send an email message");
		amd.setViewOrder(85);
		amd.setViewName("Send Mail");
		amd.commit();
		
		amd = ActivityMetaData.create();
		amd.setName("translation");
		amd.setEnabled(true);
		amd.setClientServiceName("com.aldetec.xbotts.client.serviceproviders.TranslationClient");
		amd.setValidatorName("com.aldetec.bie.dashboard.chaining.formvalidator.TranslationFormValidator");
		amd.setIcon("doctranslation.gif");
		amd.setDescription("Translate a document using a mapping definition");
		amd.setViewOrder(90);
		amd.setViewName("Translate Document");
		amd.commit();
		
		amd = ActivityMetaData.create();
		amd.setName("fileWrite");
		amd.setEnabled(true);
		amd.setClientServiceName("com.aldetec.xbotts.client.serviceproviders.FileWriteClient");
		amd.setValidatorName("com.aldetec.bie.dashboard.chaining.formvalidator.FileWriteFormValidator");
		amd.setIcon("writefile.gif");
		amd.setDescription("Write a file to the file system");
		amd.setViewOrder(100);
		amd.setViewName("Write File");
		amd.commit();
		
		amd = ActivityMetaData.create();
		amd.setName("sqlWrite");
		amd.setEnabled(true);
		amd.setClientServiceName("com.aldetec.xbotts.client.serviceproviders.SQLWriteClient");
		amd.setValidatorName("com.aldetec.bie.dashboard.chaining.formvalidator.SQLWriteFormValidator");
		amd.setIcon("writetodatabase.gif");
		amd.setDescription("Write data to an SQL database");
		amd.setViewOrder(110);
		amd.setViewName("Write to Database");
		amd.commit();
		
		amd = ActivityMetaData.create();
		amd.setName("inboxPut");
		amd.setEnabled(true);
		amd.setClientServiceName("com.aldetec.xbotts.client.serviceproviders.InboxPutClient");
		amd.setValidatorName("com.aldetec.bie.dashboard.chaining.formvalidator.InboxPutFormValidator");
		amd.setIcon("1grBucket.jpg");
		amd.setDescription("Write to a user's Inbox");
		// inboxPut is given view order 10, the same value as transactionLogger.
		amd.setViewOrder(10);
		amd.setViewName("Write to User Inbox");
		amd.commit();

		amd = ActivityMetaData.create();
		amd.setName("runCommand");
		amd.setEnabled(true);
		amd.setClientServiceName("com.aldetec.xbotts.client.serviceproviders.RunCommandClient");
		amd.setValidatorName("com.aldetec.bie.dashboard.chaining.formvalidator.RunCommandFormValidator");
		amd.setIcon("runCommandICON.gif");
		amd.setDescription("Run a command on the local system");
		amd.setViewOrder(80);
		amd.setViewName("Run command");
		amd.commit();
		
		amd = ActivityMetaData.create();
		amd.setName("fileRead");
		amd.setEnabled(true);
		amd.setClientServiceName("com.aldetec.xbotts.client.serviceproviders.FileReadClient");
		amd.setValidatorName("com.aldetec.bie.dashboard.chaining.formvalidator.FileReadFormValidator");
		amd.setIcon("readfile.gif");
		amd.setDescription("Read a file from the local system");
		amd.setViewOrder(83);
		amd.setViewName("Read file");
		amd.commit();
		
		return;
	}
	
	/**
	 * Public so that main can run this step alone; execute calls it last, after the action
	 * upgrade.
	 */
	public void runChainUpgrade(final PrintWriter pw, Map configuration) throws Exception {
		// Uses the raw property value, not the backslash-doubled home field.
		File chainsDir = new File(System.getProperty("xbotts.home"), "chains");
		// Keeps only names ending in ".bpml". The match is case-sensitive, so "order.BPML" is
		// skipped.
		File[] chains = chainsDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".bpml");
			}
		});

		// listFiles returns null when the directory does not exist
		if (chains == null) {
			pw.println("There is no chains directory to upgrade: skipping.");
			return;
		}
		
		// Each file is parsed, edited and written back before the next one. An exception on one
		// file leaves earlier files already rewritten and later ones untouched.
		for (int i = 0; i < chains.length; i++) {
			File cfile = chains[i];
			pw.println("Updating chain " + cfile.getPath());
	
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Disables external general and parameter entities and turns off entity expansion.
			// setFeature throws ParserConfigurationException if the parser does not support a
			// feature, which would abort the upgrade.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			Document config = factory.newDocumentBuilder().parse(cfile);
	
			//bie:editor="bie:activityName=runCommandView" shortDescription
			String expression ="//*[@editor and @shortDescription]";
			// Selects every element, at any depth, that carries both an editor and a
			// shortDescription attribute.
			NodeIterator ni = XPathAPI.selectNodeIterator(config.getDocumentElement(), expression, config.getDocumentElement());
			Node node;
			Element e = null;
			
			while ((node = ni.nextNode()) != null) {
				e = (Element)node;
					
				// Reads the attribute by its literal prefixed name "bie:editor".
				String oldValue = e.getAttribute("bie:editor");
				String newValue = "";
	
				// The greedy first group runs to the last '=' that still leaves a trailing "View".
				// "bie:activityName=runCommandView" gives group 2 "runCommand", and "a=b=fooView"
				// gives "foo".
				Pattern pattern = Pattern.compile("(.*=)(.*)View$");
				Matcher matcher = pattern.matcher(oldValue);
	
				// On no match, newValue stays empty. The editor attribute is still removed and
				// bie:activityName becomes just "activityName=".
				if (!matcher.find()) {
					pw.println("Failed to match bie:editor in " + cfile.getPath());
				} else {
					newValue = matcher.group(2);
				}
	
				pw.println("removing attribute " + oldValue);
				e.removeAttribute("bie:editor");
				pw.println("setting attribute bie:activityName to " + newValue);
				// The prefix is added back, so "runCommand" is stored as
				// "activityName=runCommand".
				e.setAttribute("bie:activityName", "activityName="+ newValue);
			}

			// Opening the stream overwrites the file in place, even when no element matched. The
			// stream is closed in finally whether or not serialization succeeds.
			FileOutputStream out = new FileOutputStream(cfile);
			try {
				XMLTools.serialize(out, config);
			} finally {
				out.close();
			}
		}
	}
}
