/*
 * For every stored JDBC data source resource, overwrites the pool settings with fixed values and
 * writes a data source descriptor through DataSourceWriter into a deploy folder under xbotts.home.
 * It then commits the resource. An exception on any resource stops the loop, leaves earlier
 * resources updated, prints its trace to pw and returns false.
 */
package com.aldetec.bie.installer.upgrades.ext6_0_1;

import com.aldetec.bie.installer.UpgradeTask;
import com.aldetec.bie.persistent.DataSourceWriter;
import com.aldetec.bie.persistent.privileges.Resource;
import com.aldetec.bie.persistent.privileges.ResourceDescriptor;
import com.aldetec.bie.persistent.privileges.ResourceFactory;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * sets the pooling parameters for JDBC connections.
 */
public class ConnectionManagerUpgradeTask extends UpgradeTask {

	public ConnectionManagerUpgradeTask(String name) {
		super(name);
	}

	public ConnectionManagerUpgradeTask() {
		this("ConnectionManagerUpgradeTask");
	}

	/**
	 * Does nothing, so a test run of this task has nothing to fail on.
	 */
	public void testExecute()  {
	}

	public boolean execute(PrintWriter pw,Map conf) {
		try {
		    List list = ResourceFactory.findAllStored(ResourceDescriptor.JDBC_DATA_SOURCE);
		    Iterator it = list.iterator();
		    while ( it.hasNext() ){
		        Resource r = (Resource) it.next();
		        // set the new values
		        r.setProperty("maxPoolSize", "50");
		        r.setProperty("minPoolSize", "5");
		        r.setProperty("maxIdleTime", "50");
		        // to serialize and save...
		        pw.println("updating JDBC connection : "+r.getName());
		        // The pool sizes are read back from the values just set, so the writer gets min 5,
		        // max 50 and idle time 50. The descriptor is written before commitObject, so a
		        // failed commit still leaves the file behind.
		        DataSourceWriter.serialize(
		                 System.getProperty("xbotts.home") + "/deploy/jboss"
						, r.getName()
						, r.getProperty("jdbc.url")
						, r.getProperty("jdbc.driver")
						, r.getProperty("user")
						, r.getProperty("password")
						, Integer.parseInt(r.getProperty("minPoolSize"))
						, Integer.parseInt(r.getProperty("maxPoolSize"))
						, Integer.parseInt(r.getProperty("maxIdleTime")));
		        // and commit
		        r.commitObject();
		    }
		    
			return true;
		} catch (Exception e) {
			pw.println("JDBC connection manger update failed.  You may need to recreate your JDBC connections.");
			e.printStackTrace(pw);
			return false;
		}
	}

}
