/*
 * Drives installation and upgrade of the product under the directory named by system property
 * xbotts.home. install runs util/create.sql and then the Install class from InstallFactory.
 * upgrade checks that both the home directory and the configuration's "temp" directory contain
 * conf/BIE_DB.properties, finds the current version, and walks the remaining versions in four
 * passes: SQL before 6.0.0, code through 6.0.0, SQL from 6.0.0 on, and code after 6.0.0. Each code
 * step copies its updated files from the temp tree over the home tree, then deletes its removed
 * files.
 */
package com.aldetec.bie.installer;

import com.aldetec.bie.persistent.SQLScriptRunner;
import com.aldetec.bie.persistent.Version;
import com.aldetec.toolkit.FileTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SoftwareManager controls installs and upgrades. For an upgrade it compares the current version against the
 * comma separated "version" list in util/versions.properties of the temp directory, and for every version listed
 * after the current one it runs the util/Upgrade{version}.sql script and the upgrade code for that version,
 * in the listed order.
 */


public class SoftwareManager {

	/**
	 * One script runner shared by install and by every SQL upgrade step.
	 */
	private static SQLScriptRunner sqlsr = new SQLScriptRunner();
	
	public static String UPGRADE_PACKAGE = "com.aldetec.bie.installer.upgrades";
	
	/**
	 * Read once when the class loads; upgrade uses this copy, while install and the file helpers
	 * read the property again on each call.
	 */
	public static String HOME = System.getProperty("xbotts.home");
	
    /**
     * Manual entry point that runs an upgrade from a fixed temp directory, logs to a dump file and
     * reports the result on the console.
     */
    public static void main(String args[]) throws Exception {
    	PrintWriter pw = new PrintWriter(new FileOutputStream(new File("/root/dumpFile.txt")));
 		HashMap hm = new HashMap();
 		hm.put("temp","/usr/local/bie/dist");
		if(!SoftwareManager.upgrade(pw,hm)) {
			System.out.println("Upgrade failed!");
		} else {
			System.out.println("Upgrade successful");
		}
		pw.close();
    }
	
    public static boolean install(PrintWriter pw, Map configuration) {
        if(System.getProperty("xbotts.home") == null) {
            pw.println("xbotts.home is null");
            return false;
        }

      	// The home directory is accepted only if it contains conf/BIE_DB.properties.
      	File homeCheck = new File(new StringBuffer().append(System.getProperty("xbotts.home")).append("/conf/BIE_DB.properties").toString());
		if (!homeCheck.exists()) {
			pw.println("xbotts.home does not seem to be correct: " + System.getProperty("xbotts.home"));
			return false;
		}
		
		Matcher matcher = Pattern.compile("\\\\").matcher(System.getProperty("xbotts.home"));
		matcher.replaceAll("\\\\\\\\");
		
        File f = new File(System.getProperty("xbotts.home") + "/util/create.sql");
        if (!sqlsr.execute(f, true, pw)) {
            pw.println("an error occured in sql script on install");
			System.out.println("an error occured in sql script on install");
            return(false);
        }
		
        Upgrade upgrade = null;
        try {
            upgrade = InstallFactory.newInstall();
        } catch(Exception e) {
            pw.println("no class found for install");
			System.out.println("no class found for install");
            return false;
        }
        // Returns the Install's own execute result; a failure to create the class returns false,
        // with a message in both the log and the console.
        if(upgrade!=null) {
            return(upgrade.execute(pw, configuration));
        }
		return false;
    }
	
	
	public static boolean upgrade(PrintWriter pw, Map configuration) throws Exception {

		pw.println("Starting Upgrade in Software Manager...");
		// Assigned before any check, because getVersionProperties below resolves against this
		// static field.
		tmp = (String)configuration.get("temp");
		pw.println("Temp Directory retrieved is at: " + tmp);
		if(tmp == null) {
			pw.println("Temp Directory is null");
			return false;
		}
			
	 	
	 	// make sure the system properties are set
		if(HOME == null) {
            pw.println("xbotts.home is null");
            return false;
        }
      	File homeCheck = new File(new StringBuffer().append(HOME).append("/conf/BIE_DB.properties").toString());
	 	File tmpCheck = new File(new StringBuffer().append(tmp).append("/conf/BIE_DB.properties").toString());		
		
		if (!homeCheck.exists()) {
			pw.println("xbotts.home does not seem to be correct: " + HOME);
			return false;
		}
		
		if (!tmpCheck.exists()) {
			pw.println("tmp directory does not seem to be correct: " + tmp);
			return false;
		}


		// makes the temp directory available to the upgrade tasks
		System.setProperty("upgrade.tmp", tmp);
		
		pw.println("Temp Directory has been located at: " + tmp);
		pw.println("xbotts.home directory is at: " + HOME);
		
		
		int currentLocation = 0;
		String upgrades = "";
		try {
			// get the current version from the database
			String version = Version.getCurrent().toString();
			pw.println("Upgrading from version: " + version);
			// the presence of this image marks an installed 6.0.1
			File f = new File(new StringBuffer().append(
				HOME).append(File.separator)
				.append("deploy").append(File.separator)
				.append("jboss").append(File.separator)
				.append("bie.sar").append(File.separator)
				.append("dashboard.war").append(File.separator)
				.append("images").append(File.separator)
				.append("redpixel.gif").toString());
			if(f.exists() ) {
				version = "6.0.1";	
				pw.println("Version was incorrect, actual version is " + version);
			}
			 
			Properties ps = new Properties();
			FileInputStream fis = new FileInputStream(SoftwareManager.getVersionProperties());
			try {
				ps.load(fis);
			} finally {
				fis.close();
			}
			upgrades = ps.getProperty("version");
			pw.println("Known versions: " + upgrades);
			// This is the character index where the current version's text starts in the list, or
			// -1 when the version is not listed, which counts as up to date. With the list
			// "5.2.0,5.3.0,6.0.0,6.1.0" and version "5.3.0" the index is 6, so the substring below
			// is "5.3.0,6.0.0,6.1.0".
			currentLocation = upgrades.indexOf(version);
		} catch (Exception dbe) {
			pw.println("Database Connection error when getting and updating version number.");
			dbe.printStackTrace(pw);
			System.out.println("Database Connection error when getting and updating version number.");
			return false;
		}
	
		if(currentLocation == -1) {
			pw.println("The software is up to date. An upgrade is not required");
			return true;
		}
		
		// cut the version properties down to just be what is needed for upgrades
		upgrades = upgrades.substring(currentLocation);
			
		
		
		// get the SQL files in the util directory
		File f = new File(new StringBuffer().append(tmp).append("/util").toString());
		// Listed once; runSingleUpgradeSQL looks for each version's script in this array by exact
		// file name.
		File[] dirListing = f.listFiles();
		
		// SQL upgrades for the versions before 6.0.0
		StringTokenizer st = new StringTokenizer(upgrades, ",");
		String ver = "";
		st.nextToken(); // skip the current version
		while(st.hasMoreElements()) {
			ver = st.nextToken().replace('.','_');
			if(ver.equals("6_0_0")) {
				break;
			}
			if(!runSingleUpgradeSQL(pw,sqlsr,ver,dirListing))
				return false;
		}
		
		// code upgrades up to and including 6.0.0
		st = new StringTokenizer(upgrades, ",");
		st.nextToken(); // skip the current version
		while(st.hasMoreElements()) {
			ver = st.nextToken().replace('.','_');
			if(!runSingleUpgradeCode(pw,configuration,ver))
				return false;
			if(ver.equals("6_0_0")) {
				break;
			}
		}
		
		// SQL upgrades from 6.0.0 on
		st = new StringTokenizer(upgrades, ",");
		st.nextToken(); // skip the current version
		// seenSQL60 turns on at 6_0_0 itself, so the 6_0_0 script runs here and not in the first
		// pass. For remaining versions 5_3_0,6_0_0,6_1_0 the passes run: SQL 5_3_0; code 5_3_0 and
		// 6_0_0; SQL 6_0_0 and 6_1_0; code 6_1_0.
		boolean seenSQL60 = false;
		while(st.hasMoreElements()) {
			ver = st.nextToken().replace('.','_');
			if(ver.equals("6_0_0")) {
				seenSQL60 = true;
			}
			if(seenSQL60) {
				if(!runSingleUpgradeSQL(pw,sqlsr,ver,dirListing))
					return false;
			}
		}
		
		// code upgrades after 6.0.0
		st = new StringTokenizer(upgrades, ",");
		st.nextToken(); // skip the current version
		// The flag is set after the check, so the 6_0_0 code step, already run in the second pass,
		// is not repeated. If 6_0_0 is not among the remaining versions, the first two passes do
		// all the work and these last two run nothing.
		boolean seenCode60 = false;
		while(st.hasMoreElements()) {
			ver = st.nextToken().replace('.','_');
			if(seenCode60) {
				if(!runSingleUpgradeCode(pw,configuration,ver))
					return false;
			}
			if(ver.equals("6_0_0")) {
				seenCode60 = true;
			}
		}

		return true;
	}	
	
	
	/**
	 * Runs at most one script per version and stops scanning at the first file named
	 * Upgrade{ver}.sql. A version with no script is logged and counts as success; only a failing
	 * script returns false.
	 */
	public static boolean runSingleUpgradeSQL(PrintWriter pw, SQLScriptRunner sqlsr, String ver, File[] dirListing) {
		pw.println("Running SQL upgrade for version: " + ver);
		boolean found = false;
		for (int count = 0; !found && count < dirListing.length; count++) {
			if (dirListing[count].getName().equals("Upgrade" + ver + ".sql")) {
				pw.println("Executing script: " + dirListing[count].getAbsolutePath());
				if (!sqlsr.execute(dirListing[count], false, pw)) {
					return(false);
				}
				pw.flush();
				found = true;
			}
		}
		if(!found) {
			pw.println("SQL update is not needed for " + ver);
		}
		return(true);
	}
	
	/**
	 * A null Upgrade from the factory means the version has no code step, and that counts as
	 * success. Otherwise execute, the file copies and the removals must each succeed, in that
	 * order, or false is returned; a factory exception is logged and also returns false.
	 */
	public static boolean runSingleUpgradeCode(PrintWriter pw, Map configuration, String ver) {
		pw.println("Running code upgrade for version: " + ver);
		Upgrade upgrade = null;
		try {
			upgrade = UpgradeFactory.getUpgrade(ver);
		} catch (Exception e) {
			e.printStackTrace(pw);
			return(false);
		}
		if(upgrade != null) {
			pw.println("Running configuration update for " + ver);
			if(!upgrade.execute(pw,configuration)) {
				return(false);
			}
			pw.println("Running file updates");
			if (!runCopy(upgrade.getFileUpdateList(), (String)configuration.get("temp"), pw)) {
				return(false);
			}
				
			pw.println("Running file removals");
			if (!runDelete(upgrade.getRemovedFileList(), pw)) {
				return(false);
			}
		} else {
			pw.println("Configuration update is not needed for " + ver);
		}
		pw.flush();
		return(true);
	}
	
	
	/**
	 * Each path is appended to both the temp root and xbotts.home, so an entry "/lib/a.jar" copies
	 * tmp/lib/a.jar to home/lib/a.jar, and directories are copied recursively. A failed copy only
	 * logs a warning and moves on to the next entry. False comes only from an exception outside
	 * the per-entry handler, such as a non-string entry.
	 */
	private static boolean runCopy(List list, String tmp, PrintWriter pw) {
        Iterator i = list.iterator();
        try {
            while(i.hasNext()) {
                String fileStr = (String)i.next();
                String tempLoc = tmp + fileStr;
				
				String toLoc = System.getProperty("xbotts.home") + fileStr;
				try {
					File tempFile = new File(tempLoc);
					if(tempFile.isDirectory()) {
						pw.println("Moving directory: " + toLoc);
						ArrayList   al = new ArrayList();
						FileTools.recursiveCopy(tempFile,new File(toLoc),true,al);
					} else {
						// this is a file, copy it
						pw.println("Updating file: " + toLoc);
						FileTools.copy(tempFile, new File(toLoc));
					}
				} catch (Exception fe) {
                    // print a warning and continue
                    pw.println("Update Warning: Could not copy " + tempLoc + " to " + toLoc + ". The file may no longer be needed");
                }
            }
        } catch (Exception e) {
            pw.println("File update Failed");
			e.printStackTrace(pw);
			return(false);
        }
		return(true);
	}
	
	/**
	 * A null list means nothing to remove. A file or directory that cannot be removed aborts the step.
	 */
	private static boolean runDelete(List victimFiles, PrintWriter pw) {

		if (victimFiles == null)
			return (true);

		Runtime.getRuntime().gc();

		// iterate over the list of files removing those that we have been directed to delete
		Iterator files = victimFiles.iterator();
		while (files.hasNext()) {
			String baseFilename = (String)files.next();
			String xbottsFilename = new StringBuffer().append(
				System.getProperty("xbotts.home")).append(baseFilename).toString();
			File target = new File(xbottsFilename);
			
			if (target.isDirectory()) {
				try {
					pw.println("Removing directory: " + target.getAbsolutePath());
					SoftwareManager.deleteDirectory(target);
				} catch (IOException e) {
					pw.println("FAILED: " + e.getMessage());
					return false;
				}
			} else if (target.exists()) {
				try {
					pw.println("Removing file: " + target.getAbsolutePath());
					if (!target.delete()) throw new IOException("Cannot delete " + target.getAbsolutePath());
				} catch (Exception e) {
					pw.println("Could not remove file! FAILED: " + e.getMessage());
					return false;
				}
				// Once a file is removed, its parent directory is deleted too if it is now empty,
				// checking one level up only; failure there is only logged.
				File parentDir = target.getParentFile();

				if (parentDir.isDirectory() && parentDir.list().length == 0) {
					pw.println("Deleting empty directory: " + parentDir.getAbsolutePath());
					if (!parentDir.delete()) {
						pw.println("Could not delete directory, will continue...");
					}
				}
			}
		}
		return(true);
	}
	
	// temp directory of the running upgrade
	private static String tmp = null;
	/**
	 * Returns the temp directory set by the latest upgrade call, or null before any upgrade has
	 * run.
	 */
	public static String getUpgradeCachePath() {
	  	return(tmp);
	}
	public static File getVersionProperties() {
		return(new File(getUpgradeCachePath() + File.separator + "util" + File.separator + "versions.properties"));
	}
    
    /**
     * Deletes depth-first, so each directory is empty before its own delete. The first undeletable
     * entry throws IOException and leaves the rest in place, and a null listing returns without
     * deleting anything.
     */
    protected static void deleteDirectory(File dir) throws IOException {
        File[] f = dir.listFiles();
        if (f==null) return;
        for (int i=0; i < f.length; i++) {
            if (f[i].isDirectory()) {
                deleteDirectory(f[i]);
            } else if (!f[i].delete()) {
                throw new IOException("Cannot delete " + f[i].getAbsolutePath());
            }
        }
        if (!dir.delete()) throw new IOException("Cannot delete " + dir.getAbsolutePath());
    }

    
}
