/*
 * Runs the installer step that moves an installation to version 5.5.0, reporting progress and
 * errors to the given PrintWriter. execute works in a fixed order: it rewrites the placeholder
 * tokens in the staged start scripts, ensures a deploy directory exists, deletes fifteen named
 * activity records, renames listener class names in the ListenerService table, records version
 * 5.5.0 and then commits through the Controller. Each stage that fails prints an ERROR line with
 * its stack trace and makes execute return false at once, so the later stages do not run. The two
 * list methods name the files the installer should copy in or delete.
 */
package com.aldetec.bie.installer.upgrades;

import com.aldetec.bie.installer.Upgrade;
import com.aldetec.bie.persistent.ActivityMetaData;
import com.aldetec.bie.persistent.Controller;
import com.aldetec.bie.persistent.DataSourceFactory;
import com.aldetec.bie.persistent.Version;
import com.aldetec.toolkit.RegExTools;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Upgrade5_5_0 implements Upgrade {

	public Upgrade5_5_0() {
        super();
    }

	/**
	 * Returns true only when every stage succeeds. The configuration map is read for "temp", the
	 * directory holding the staged files, and for an optional "javahome".
	 */
	public boolean execute(PrintWriter pw, Map configuration) {
				
        String tmp = (String)configuration.get("temp");                
		// Every backslash in the xbotts.home system property is doubled, so a home of C:\bie
		// becomes C:\\bie before it is written into the scripts.
		Matcher matcher = Pattern.compile("\\\\").matcher(System.getProperty("xbotts.home"));
		String home = matcher.replaceAll("\\\\\\\\");
		
		pw.println("Executing configuration upgrade");
		pw.println("Updating start files");
		String javaHome = null;
		
		// A supplied javahome gets the same backslash doubling as home.
		if(configuration.get("javahome") != null) {		    		
		    javaHome = (String)configuration.get("javahome");		    		            		
		    matcher =  Pattern.compile("\\\\").matcher(javaHome);		    
		    javaHome = matcher.replaceAll("\\\\\\\\");		    	    		
		} else {
		    // With no javahome, the path is built under home. On Windows, where the separator is a
		    // backslash, each joint becomes a doubled backslash matching the escaped home: C:\\bie
		    // gives C:\\bie\\jre\\bin.
		    String sep = File.separator;
		    javaHome = home + "\\" + sep + "jre\\" + sep + "bin";
		}							
		
		// These five scripts are edited in the temp directory, and all five also appear in
		// getFileUpdateList. Any IOException stops the upgrade before the directory or database
		// stages.
		try {						
			doReplacements(pw,tmp + "/bin/key.bat",home,javaHome);			
			doReplacements(pw,tmp + "/bin/key.sh",home,javaHome);
			doReplacements(pw,tmp + "/bin/map.sh",home,javaHome);
			doReplacements(pw,tmp + "/bin/start.sh",home,javaHome);                        
            doReplacements(pw,tmp + "/bin/stop.sh",home,javaHome);                            
		} catch (IOException e) {
			pw.println("ERROR: file replace failed");
			e.printStackTrace(pw);
			return false;
		}

        pw.println("Creating deployment directory for plugins");
        File deploymentDir = new File(home,"deploy");
        // mkdir returns false if the directory already exists or its parent is missing; an
        // existing directory is accepted, so running this upgrade a second time continues.
        if(!deploymentDir.mkdir() && !deploymentDir.isDirectory()) {
            pw.println("ERROR: could not create deployment directory");
            pw.println("dir: " + deploymentDir.getAbsolutePath());
            return false;
        }
        
		// Each named activity is looked up and deleted in turn. If findByName returns null, delete
		// throws a NullPointerException. That exception, or any other, reaches the catch below and
		// leaves the remaining names unprocessed.
		pw.println("Updating activity database");
		try {
            pw.println("Updating assign");
            ActivityMetaData amd = ActivityMetaData.findByName("assign");
	        amd.delete();

            pw.println("Updating transactionLogger");
            amd = ActivityMetaData.findByName("transactionLogger");
            amd.delete();

            pw.println("Updating bieWS");
            amd = ActivityMetaData.findByName("bieWS");
            amd.delete();

            pw.println("Updating ftpGet");
            amd = ActivityMetaData.findByName("ftpGet");
            amd.delete();
            
            pw.println("Updating ftpPut");
            amd = ActivityMetaData.findByName("ftpPut");
            amd.delete();

            pw.println("Updating identityTransform");
            amd = ActivityMetaData.findByName("identityTransform");
            amd.delete();

            pw.println("Updating sqlRead");
            amd = ActivityMetaData.findByName("sqlRead");
            amd.delete();

            pw.println("Updating fileRead");
            amd = ActivityMetaData.findByName("fileRead");
            amd.delete();

            pw.println("Updating inboxGet");
            amd = ActivityMetaData.findByName("inboxGet");
            amd.delete();

            pw.println("Updating runCommand");
            amd = ActivityMetaData.findByName("runCommand");
            amd.delete();

            pw.println("Updating sendMail");
            amd = ActivityMetaData.findByName("sendMail");
            amd.delete();
            
            pw.println("Updating translation");
            amd = ActivityMetaData.findByName("translation");
            amd.delete();

            pw.println("Updating fileWrite");
            amd = ActivityMetaData.findByName("fileWrite");
            amd.delete();

            pw.println("Updating sqlWrite");
            amd = ActivityMetaData.findByName("sqlWrite");
            amd.delete();

            pw.println("Updating inboxPut");
            amd = ActivityMetaData.findByName("inboxPut");
            amd.delete();
                                                            			
		} catch(Exception e) {
		    pw.println("ERROR: failed to clean db activity entries");
		    e.printStackTrace(pw);
		    return false;
		} 

        // The class names are rewritten through a separate connection from DataSourceFactory, not
        // through the Controller used for the activity deletes and the commit.
        try {
            updateListenerServiceClasses(pw);
        } catch (Exception e) {
            pw.println("ERROR: failed to update ListenerService table");
            e.printStackTrace(pw);
            return false;
        }
		
		pw.println("Updateing version information");
		try {
            // The version record is created only after the activity and listener stages have
            // succeeded, so it is never written when either of them fails.
            Version.create(5,5,0,"upgrade");            
        } catch (Exception e) {
            pw.println("ERROR: version update failed");
            e.printStackTrace(pw);
            return false;
        }

        // A failure to commit is reported and execute returns false; release errors are swallowed.
        try {
            Controller.getInstance().commit();
        } catch (Exception e) {
            pw.println("ERROR: failed to commit activity database changes");
            e.printStackTrace(pw);
            return false;
        } finally {
            try { Controller.getInstance().release(); } catch (Exception ignore) {}
        }
        
		return true;
	}

	/**
	 * Performs no backup and always reports success.
	 */
	public boolean backup(PrintWriter pw, Map configuration) {
		return true;
	}

	/**
	 * Builds the list of files to install or replace, as paths relative to the installation root,
	 * each starting with a slash. A new list is built on every call.
	 */
	public List getFileUpdateList() {
		ArrayList al = new ArrayList();				        	    
		al.add("/lib/ant-contrib-0.4.jar");
		al.add("/lib/ant-contrib-0.4.jar.txt");
		al.add("/lib/commons-el.jar");
		al.add("/lib/commons-fileupload-1.0.jar");		
		al.add("/lib/jsp-api.jar");			
		al.add("/lib/pg73jdbc2.jar");
        al.add("/services/webserver/context/dashboard/BIE/jsFolder/mailSettingsValidation.js"); 		
		al.add("/services/webserver/context/dashboard/BIE/view/plugins.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/saveSchema.jsp");
		// Upgrade5_5_0.sql is listed for copying only. Nothing in this class runs it.
		al.add("/util/Upgrade5_5_0.sql");
		
		// These archives go into the deploy directory that execute creates under home.
		al.add("/deploy/AssignActions.biear");
		al.add("/deploy/DatabaseActions.biear");
		al.add("/deploy/FileActions.biear");
		al.add("/deploy/FTPActions.biear");
		al.add("/deploy/HttpPostClientAction.biear");
		al.add("/deploy/InjectAction.biear");
		al.add("/deploy/LoggingActions.biear");
		al.add("/deploy/MailActions.biear");
		al.add("/deploy/RunCommandAction.biear");
		al.add("/deploy/TranslationActions.biear");
		al.add("/deploy/UserQueueActions.biear");
		al.add("/deploy/WebServiceActions.biear");
	
		// The key, map, start and stop scripts here include the five whose tokens execute rewrites
		// from the temp copy.
		al.add("/bin/key.bat");
		al.add("/bin/key.sh");
		al.add("/bin/map.sh");
		al.add("/bin/runBIE.bat");
        al.add("/bin/start.sh");                
		al.add("/bin/stop.bat");
        al.add("/bin/stop.sh");
		                
		al.add("/conf/datasources.xml");
		al.add("/conf/extensions.xml");
		
		al.add("/docs/CHANGES");
		al.add("/docs/GOTCHA");
		al.add("/docs/legal.txt");
		
		al.add("/lib/bie.jar");
		
		al.add("/services/webserver/conf/server.xml");
		
		al.add("/services/webserver/context/dashboard/BIE/jsFolder/validationLibrary.js");							
		al.add("/services/webserver/context/dashboard/BIE/login.jsp");		
		al.add("/services/webserver/context/dashboard/BIE/view/activity/error.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/dashboardTop.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/editDatasource.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/home.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/listener/clone.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/listener/directoryListener.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/listener/ftpListener.jsp");
        al.add("/services/webserver/context/dashboard/BIE/view/listener/httpListener.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/listener/listenerConfig.jsp");		
		al.add("/services/webserver/context/dashboard/BIE/view/listener/listenerFormHeader.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/listener/listeners.jsp");		
		al.add("/services/webserver/context/dashboard/BIE/view/listener/popListener.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/listener/scheduler.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/mail.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/showSchema.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/transactionDetail.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/transaction.jsp");
		al.add("/services/webserver/context/dashboard/BIE/WEB-INF/web.xml");
		
		al.add("/translation/data/JonesPubPO.CSV");
		al.add("/util/create.sql");
		
		return al;		
	}

	/**
	 * Builds the list of installed files to delete. Most are icons and activity views under the
	 * dashboard web context.
	 */
	public List getRemovedFileList() {
		ArrayList al = new ArrayList();		
		al.add("/lib/smartupload.jar");                
		al.add("/services/webserver/context/dashboard/BIE/images/chainingicon/1blBucket.jpg");
		al.add("/services/webserver/context/dashboard/BIE/images/chainingicon/1grBucket.jpg");
		al.add("/services/webserver/context/dashboard/BIE/images/chainingicon/5transactionlog.gif");
		al.add("/services/webserver/context/dashboard/BIE/images/chainingicon/assigntoMessage.gif");
		al.add("/services/webserver/context/dashboard/BIE/images/chainingicon/doctranslation.gif");
		al.add("/services/webserver/context/dashboard/BIE/images/chainingicon/ftpget.gif");
		al.add("/services/webserver/context/dashboard/BIE/images/chainingicon/ftpput.gif");
		al.add("/services/webserver/context/dashboard/BIE/images/chainingicon/identitytransform.gif");
		al.add("/services/webserver/context/dashboard/BIE/images/chainingicon/querydatabase.gif");
		al.add("/services/webserver/context/dashboard/BIE/images/chainingicon/readfile.gif");
		al.add("/services/webserver/context/dashboard/BIE/images/chainingicon/runCommandICON.gif");
		al.add("/services/webserver/context/dashboard/BIE/images/chainingicon/sendmail.gif");
		al.add("/services/webserver/context/dashboard/BIE/images/chainingicon/webservices.gif");
		al.add("/services/webserver/context/dashboard/BIE/images/chainingicon/writefile.gif");
		al.add("/services/webserver/context/dashboard/BIE/images/chainingicon/writetodatabase.gif");                		
		al.add("/services/webserver/context/dashboard/BIE/view/activity/assignView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/bieWSView.jsp");		
		al.add("/services/webserver/context/dashboard/BIE/view/activity/fileReadView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/fileWriteView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/ftpGetView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/ftpPutView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/identityTransformView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/inboxGetView.jsp");		
		al.add("/services/webserver/context/dashboard/BIE/view/activity/inboxPutView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/runCommandView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/sendMailView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/sqlReadView.jsp");		
		al.add("/services/webserver/context/dashboard/BIE/view/activity/sqlWriteView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/transactionLoggerView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/translationView.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/listener/error.jsp");
		al.add("/services/webserver/context/dashboard/BIE/view/activity/regexList.jsp");		                
		
		return al;
	}

	/**
	 * Both tokens are regular expressions, so each dollar sign is escaped to match a literal $
	 * rather than an end of line. The home token is replaced first. Because its pattern needs the
	 * exact text $BIE_HOME$, it cannot match inside $BIE_JAVA_HOME$, so the two replacements do
	 * not interfere. An IOException from either call reaches execute.
	 */
	private void doReplacements(PrintWriter pw,String fileName,String home,String javahome) throws IOException {
	    pw.println("Performing replacements in " + fileName + "...");
		RegExTools.fileReplace(fileName,"\\$BIE_HOME\\$",home);
		RegExTools.fileReplace(fileName,"\\$BIE_JAVA_HOME\\$",javahome);
	}
	
	/**
	 * Reads every ListenerService row and writes its className back by OID. Five old names in the
	 * com.aldetec.bie.persistent.listeners packages are mapped to their new packages. Any other
	 * name is written back unchanged, so every row receives an update.
	 */
	private void updateListenerServiceClasses(PrintWriter pw) throws Exception {
		Connection conn = null;
		Statement st = null;
		PreparedStatement st2 = null; 
		ResultSet rs = null;

		pw.println("Updating Listener Service classes");
		
		try {
			conn = DataSourceFactory.getConnection();
		    st = conn.createStatement();
			 
			rs = st.executeQuery("select * from ListenerService");
            // A single prepared update is reused for each row while the result set from the first
            // statement is still open on the same connection.
            st2 = conn.prepareStatement("update ListenerService set className=? where OID=?");  
			while (rs.next()) {			    
			    int oid = rs.getInt("OID");
			    String className = rs.getString("className");
			    // A row whose className is null throws a NullPointerException here, and the
			    // exception propagates to execute.
			    if(className.equals("com.aldetec.bie.persistent.listeners.HttpListener")) {
			        className = "com.aldetec.bie.listeners.HttpListener";
			    } else if(className.equals("com.aldetec.bie.persistent.listeners.FileSystemListener")) {
			        className = "com.aldetec.bie.listeners.directorywatcher.FileSystemListener";
			    } else if(className.equals("com.aldetec.bie.persistent.listeners.FTPListener")){
			        className = "com.aldetec.bie.listeners.ftp.FTPListener";
			    } else if(className.equals("com.aldetec.bie.persistent.listeners.scheduler.ScheduleListener")) {
			        className = "com.aldetec.bie.listeners.scheduler.ScheduleListener";
			    } else if(className.equals("com.aldetec.bie.persistent.listeners.POPListener")) {
			        className = "com.aldetec.bie.listeners.poplistener.POPListener";
			    }			   			    
			    // The new name is printed for each row, including rows whose name did not change.
			    pw.println("Updating class to " + className + " for OID " + oid);
			    st2.setString(1, className);
			    st2.setInt(2, oid);
			    st2.execute();
			}					
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (st != null) {
				st.close();
			}  
            if (st2 != null) {
                st2.close();
            }
			if (conn != null) {
				conn.close();
			}
		}
	}		
}
