/*
 * Fills the $BIE_JAVA_HOME$ and $BIE_HOME$ placeholders in the startup scripts under the temp
 * folder's bin directory. The home path gets its backslashes doubled, and the Java home path is
 * either configured or derived from it. The Windows .bat scripts and the Unix .sh scripts are
 * handled in two separate try blocks, so a failure in one family neither stops the other nor fails
 * the task by itself. Progress and failures go to the supplied PrintWriter.
 */
package com.aldetec.bie.installer.upgrades.ext6_0_0;

import com.aldetec.bie.installer.UpgradeTask;
import com.aldetec.toolkit.RegExTools;

import java.io.File;
import java.io.PrintWriter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		// Always throws, so a test run of this task fails.
		throw new RuntimeException("Not implemented yet");
	}

	public boolean execute(PrintWriter pw,Map configuration)
	{
	    // Base folder for every script path. A missing "temp" entry is appended as the text
	    // "null", giving paths such as null/bin/stop.bat.
	    String tmp = (String) configuration.get("temp");
	    // Doubles every backslash, e.g. C:\BIE becomes C:\\BIE. An unset xbotts.home property
	    // throws here, outside both try blocks, so the exception leaves execute.
	    Matcher matcher = Pattern.compile("\\\\").matcher(System.getProperty("xbotts.home"));
	    String home =	matcher.replaceAll("\\\\\\\\");
	    String javaHome = "";
	    if (configuration.get("javahome") != null)
	    {
	        javaHome = (String) configuration.get("javahome");
	        matcher = Pattern.compile("\\\\").matcher(javaHome);
	        javaHome =	matcher.replaceAll("\\\\\\\\");

	    }
	    else
	    {
	        String sep = java.io.File.separator;
	        // Builds on the already doubled home. On Windows, where the separator is a backslash,
	        // home C:\\BIE yields C:\\BIE\\jre\\bin.
	        javaHome = new StringBuffer().append(home).append("\\").append(sep).append("jre\\").append(sep).append("bin").toString();
	    }
 		boolean batDone = false;
 		boolean shDone = false;
 		try
 		{
 		    pw.println("-- Beginning variable replacement on binary files --");
 		    // The pattern matches the literal text $BIE_JAVA_HOME$, with the dollar signs escaped
 		    // because they are regex anchors. Each script gets its Java home first and its home
 		    // second.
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
 		    batDone = true;
 		}
 		catch (Exception e)
 		{
 		    // Reached on the first failing call. Scripts rewritten before it keep their changes,
 		    // and the remaining .bat replacements are skipped.
 		    pw.println("-- INFO: Unable to replace .bat files.  This message may not apply if your system uses .sh files. --");
 		}

 		try
 		{
 		    // Runs whether or not the .bat block succeeded, with the same two placeholders.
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
