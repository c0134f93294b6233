/*
 * Registers a JDBC driver resource for the JDBC-ODBC bridge with its driver class name.
 * testExecute reads back what execute committed, so it passes only after execute has run against
 * the same resource store; both checks compare exact strings.
 */
package com.aldetec.bie.installer.upgrades.ext6_0_1;

import com.aldetec.bie.installer.UpgradeTask;
import com.aldetec.bie.persistent.privileges.Resource;
import com.aldetec.bie.persistent.privileges.ResourceDescriptor;
import com.aldetec.bie.persistent.privileges.ResourceFactory;

import java.io.PrintWriter;
import java.util.Map;

import junit.framework.Assert;

public class OdbcBridgeTask  extends UpgradeTask {

	public OdbcBridgeTask(String name) {
		super(name);
	}


	public OdbcBridgeTask() {
        this("OdbcBridgeTask");
	}


	public void testExecute() {
	    try {
	        Resource odbcBridge = ResourceFactory.findByName("JDBC-ODBC Bridge",ResourceDescriptor.JDBC_DRIVER);
	        Assert.assertNotNull(odbcBridge);
	        Assert.assertEquals("JDBC-ODBC Bridge",odbcBridge.getName());
	        Assert.assertEquals("sun.jdbc.odbc.JdbcOdbcDriver",odbcBridge.getProperty("className"));
	    } catch (Exception e) {
	        // Lookup exceptions are wrapped as unchecked, since testExecute declares no checked
	        // exceptions.
	        throw new RuntimeException("lame",e);
	    }
	}


    public boolean execute(PrintWriter pw,Map conf) {
		try {
		    Resource odbcBridge = ResourceFactory.createResource("JDBC-ODBC Bridge",ResourceDescriptor.JDBC_DRIVER);
		    odbcBridge.setDescription("JDBC Driver");
		    odbcBridge.setProperty("className","sun.jdbc.odbc.JdbcOdbcDriver");
		    // Nothing is saved until commitObject. An exception from any step prints its trace to
		    // pw and returns false.
		    odbcBridge.commitObject();
    		return true;
		} catch (Exception e) {
			pw.println("Database driver update failed");
			e.printStackTrace(pw);
			return false;
		}
	}

}
