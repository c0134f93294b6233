/*
 * Rewrites the startup scripts copied to the "temp" folder. The doubled-backslash form of the
 * xbotts.home path goes where $BIE_HOME$ appears, and a Java home path goes where $BIE_JAVA_HOME$
 * appears. The Java home comes from the "javahome" entry or is derived from the home path. Each
 * script family, .bat and .sh, runs in its own try block, and the result reports whether either
 * family finished every replacement.
 */
package com.aldetec.bie.installer.upgrades.ext6_0_1;

import com.aldetec.bie.installer.UpgradeTask;
import com.aldetec.toolkit.RegExTools;

import java.io.File;
import java.io.PrintWriter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces the BIE home and Java home place holders in the startup scripts.
 */
public class SystemVariableProcessor extends UpgradeTask
{
	public SystemVariableProcessor(String name)
	{
		super(name);
	}

	public SystemVariableProcessor()
	{
		this("Runs a replacement on system variables");
	}

	public void testExecute()
	{
		// Throws on every call, so this task has no working test.
		throw new RuntimeException("Not implemented yet");
	}

	public boolean execute(PrintWriter pw,Map configuration)
	{
	    // A null "temp" entry is appended as the text "null", so every script path would then
	    // start with null/bin.
	    String tmp = (String) configuration.get("temp");
	    // Each single backslash becomes two, e.g. D:\Apps\BIE becomes D:\\Apps\\BIE. A missing
	    // xbotts.home property makes matcher() throw before any try block is entered.
	    Matcher matcher = Pattern.compile("\\\\").matcher(System.getProperty("xbotts.home"));
	    String home =	matcher.replaceAll("\\\\\\\\");
	    String javaHome = "";
	    if (configuration.get("javahome") != null)
	    {
	        // The configured value gets the same doubling as the home path, so both replacements
	        // carry backslashes in one form.
	        javaHome = (String) configuration.get("javahome");
	        matcher = Pattern.compile("\\\\").matcher(javaHome);
	        javaHome =	matcher.replaceAll("\\\\\\\\");

	    }
	    else
	    {
	        String sep = java.io.File.separator;
	        // On Windows the backslash literal plus the backslash separator make a doubled
	        // separator, so D:\\BIE becomes D:\\BIE\\jre\\bin.
	        javaHome = new StringBuffer().append(home).append("\\").append(sep).append("jre\\").append(sep).append("bin").toString();
	    }
 		boolean batDone = false;
 		boolean shDone = false;
 		try
 		{
 		    pw.println("-- Beginning variable replacement on binary files --");
 		    // In the Java literal, \\$ becomes \$ in the regex, which matches a literal dollar
 		    // sign instead of an end-of-line anchor.
 		    RegExTools.fileReplace(new StringBuffer().append(tmp).append("/bin/stop.bat").toString(),"\\$BIE_JAVA_HOME\\$", javaHome);
 		    pw.println("Successfully replaced Java Home variable in stop.bat");
 		    RegExTools.fileReplace(new StringBuffer().append(tmp).append("/bin/runBIE.bat").toString(),"\\$BIE_JAVA_HOME\\$", javaHome);
 		    pw.println("Successfully replaced Java Home variable in runBIE.bat");
 		    RegExTools.fileReplace(new StringBuffer().append(tmp).append("/bin/runMap.bat").toString(),"\\$BIE_JAVA_HOME\\$", javaHome);
 		    pw.println("Successfully replaced Java Home variable in runMap.bat");

 		    RegExTools.fileReplace(new StringBuffer().append(tmp).append("/bin/runBIE.bat").toString(),"\\$BIE_HOME\\$", home);
 		    pw.println("Successfully replaced BIE Home variable in runBIE.bat");
 		    RegExTools.fileReplace(new StringBuffer().append(tmp).append("/bin/stop.bat").toString(),"\\$BIE_HOME\\$", home);
 		    pw.println("Successfully replaced BIE Home variable in stop.bat");
 		    RegExTools.fileReplace(new StringBuffer().append(tmp).append("/bin/runMap.bat").toString(),"\\$BIE_HOME\\$", home);
 		    pw.println("Successfully replaced BIE Home variable in runMap.bat");
 		    // Set only after all six .bat replacements ran without an exception.
 		    batDone = true;
 		}
 		catch (Exception e)
 		{
 		    // Any exception above lands here. Earlier rewrites stay on disk, later ones are not
 		    // attempted, and execution continues with the .sh scripts.
 		    pw.println("-- INFO: Unable to replace .bat files.  This message may not apply if your system uses .sh files. --");
 		}

 		try
 		{
 		    // Attempted even when the .bat block failed, so either family alone can make the task
 		    // succeed.
 		    RegExTools.fileReplace(new StringBuffer().append(tmp).append("/bin/stop.sh").toString(),"\\$BIE_JAVA_HOME\\$", javaHome);
 		    pw.println("Successfully replaced Java Home variable in stop.sh");
 		    RegExTools.fileReplace(new StringBuffer().append(tmp).append("/bin/start.sh").toString(),"\\$BIE_JAVA_HOME\\$", javaHome);
 		    pw.println("Successfully replaced Java Home variable in start.sh");
 		    RegExTools.fileReplace(new StringBuffer().append(tmp).append("/bin/map.sh").toString(),"\\$BIE_JAVA_HOME\\$", javaHome);
 		    pw.println("Successfully replaced Java Home variable in map.sh");

 		    RegExTools.fileReplace(new StringBuffer().append(tmp).append("/bin/start.sh").toString(),"\\$BIE_HOME\\$", home);
 		    pw.println("Successfully replaced BIE Home variable in start.sh");
 		    RegExTools.fileReplace(new StringBuffer().append(tmp).append("/bin/stop.sh").toString(),"\\$BIE_HOME\\$", home);
 		    pw.println("Successfully replaced BIE Home variable in stop.sh");
 		    RegExTools.fileReplace(new StringBuffer().append(tmp).append("/bin/map.sh").toString(),"\\$BIE_HOME\\$", home);
 		    pw.println("Successfully replaced BIE Home variable in map.sh");
 		    shDone = true;
 		}
		catch (Exception e)
		{
		    pw.println("-- INFO: Unable to replace .sh files.  This message may not apply if your system uses .bat files. --");
		}

		// This is true only when at least one script family was fully replaced.
		return batDone || shDone;
	}


}
