/*
 * Replaces the JRE under the xbotts.home directory with the copy staged in the installer's
 * temporary directory. execute deletes the installed jre folder, copies the staged jre into its
 * place and then tries to set Unix permissions on it, and it does this only when both folders
 * exist. testExecute points xbotts.home and the "temp" entry at local paths and logs to a file.
 * main runs the class through the JUnit text runner.
 */
package com.aldetec.bie.installer.upgrades.ext5_7_1;

import com.aldetec.bie.installer.UpgradeTask;
import com.aldetec.toolkit.FileTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import junit.textui.TestRunner;

public class JREUpgrade extends UpgradeTask
{
    public JREUpgrade(String name)
    {
        super(name);
    }

    public JREUpgrade()
    {
        super("JRE Upgrade");
    }

    public boolean execute(PrintWriter out, Map properties)
    {
        out.println("upgrading JRE");
        // The staging directory comes from the "temp" property. If that entry is absent, tmp is
        // null and the staged path becomes the literal "null/jre".
        String tmp = (String) properties.get("temp");
        try
        {

            File f =
                new File(
                    System.getProperty("xbotts.home") + "/jre");
            File tmpJRE = new File(tmp + "/jre");
            // Both checks guard the delete: the installed JRE is removed only when a replacement
            // is actually staged, so a missing staged copy leaves the old JRE untouched.
            if (f.isDirectory() && tmpJRE.isDirectory())
            {
                out.println(
                    "Attemping to Delete JRE lib directory recursing its children.");
                out.flush();
                // A partial delete only produces a warning, and the copy still runs over whatever
                // remains.
                if (!FileTools.deleteDir(f))
                {
                    out.println("WARNING: Something not deleted in JRE.");
                }

                out.println("Copying new JVM");
                FileTools.copyFiles(
                    new File(tmp + "/jre"),
                    new File(System.getProperty("xbotts.home") + "/jre/"));
                // chmod exists only on Unix-like systems. Where exec cannot start it, the
                // exception is caught here so the copy still counts as done.
                try
                {
                    //set privileges of new JVM
                    Runtime.getRuntime().exec(
                        "chmod -R 750 "
                            + System.getProperty("xbotts.home")
                            + "/jre/");
                }
                catch (Exception echmod)
                {
                    out.println("chmod failed. - ignore this for windows");
                }
            }
            else
            {
                out.println("No JRE to upgrade.");
            }

        }
        catch (Exception e)
        {
            out.println(e.getMessage());

        }
        out.println("Ended section on JRE upgrade");
        // Always returns true. Errors are written to out but never fail the step.
        return true;
    }

    public void testExecute()
    {
        System.setProperty("xbotts.home", "/home/exampleuser/test2");

        try
        {
            String sep = java.io.File.separator;
            PrintWriter pw =
                new PrintWriter(
                    new FileOutputStream(
                        new File(
                            System.getProperty("xbotts.home")
                                + sep
                                + "logs"
                                + sep
                                + "exceltest.log")));

            HashMap hm = new HashMap();
            hm.put("temp", "/home/exampleuser/test1");

            execute(pw, hm);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public static void main(String[] args) throws Exception
    {

        TestRunner.run(JREUpgrade.class);
    }

}
