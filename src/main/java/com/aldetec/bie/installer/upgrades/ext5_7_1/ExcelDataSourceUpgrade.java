/*
 * Upgrades MS-Excel data sources during installation by passing a node path, a data source class
 * name and a type label to UpgradeUtilities.upgradeDataSources, and reports progress and failures
 * to the supplied writer. execute performs the step. testExecute runs it with an empty property
 * map and writes to a log file in the logs folder under xbotts.home.
 */
package com.aldetec.bie.installer.upgrades.ext5_7_1;

import com.aldetec.bie.installer.UpgradeTask;
import com.aldetec.bie.installer.UpgradeUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class ExcelDataSourceUpgrade extends UpgradeTask 
{
    public ExcelDataSourceUpgrade()
    {
       super("Excel Data Source Upgrade");
    }

    /**
     * Returns true once the utility call completes. Any exception is written with its stack trace
     * to out and makes the result false. The properties map is not read.
     */
    public boolean execute(PrintWriter out, Map properties) 
    {

    	out.println("Upgrading Datasource");
    	out.flush();
        try
        {
        	out.println("Upgrading MS-Excel datasource");
            out.flush();
        	UpgradeUtilities.upgradeDataSources
          		("//datasources", 
          		"com.aldetec.xbotts.Mapping.datasource.ExcelDataSource",
          		"MS-Excel");  
        }
        catch(Exception e)
        {
            out.println("ERROR: datasource upgrade failed");
            e.printStackTrace(out);
            return false;
        }
        
        return true;
    }

    public void testExecute()
    {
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
            
            execute(pw, hm);
            pw.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

}
