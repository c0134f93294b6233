/*
 * Creates a short-term license key file at conf/key.txt under xbotts.home by calling the static
 * main of a class found by reflection. It passes fixed holder and host strings, an expiry date
 * about a month ahead, and the output path. Failure is logged but never fails the upgrade.
 */
package com.aldetec.bie.installer.upgrades.ext6_0_1;

import com.aldetec.bie.installer.UpgradeTask;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class IdentityUpgradeTask  extends UpgradeTask {

	public IdentityUpgradeTask(String name) {
		super(name);
	}

	public IdentityUpgradeTask() {
		this("IdentityUpgradeTask");
	}

	public void testExecute() {
	}

	public boolean execute(PrintWriter pw, Map conf) {
	    String outName=System.getProperty("xbotts.home")+"/conf/key.txt";
		try {
	        pw.println("Adding short term license key");
		 
	        // Long literals keep the product in 64 bits: 32 days is 2,764,800,000 ms, which would
	        // overflow an int.
	        final long ONE_MONTH = 1000L * 60L * 60L * 24L * 32L;
	        Date nextMonth = new Date(System.currentTimeMillis() + ONE_MONTH);
		 
		    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		    // Emulate
		    //   java -cp classes com.aldetec.bie.KeyEncoder \
		    //     "$@" \
		    //     "$BIE_HOME/conf/key.txt"
		    Class keyEncoder=Class.forName("com.aldetec.bie.KeyEncoder");
		    Method keMain=keyEncoder.getMethod("main",new String[0].getClass());
		    // The String[] is wrapped in an Object[] so invoke passes it as main's single
		    // argument. The receiver is null because main is static.
		    keMain.invoke
		      ( null,
		        new Object[]
		        { new String[]
		          { "Reginald Q. Shortterm",
		            "127.0.0.1",
		            sdf.format(nextMonth),
		            outName
		          }
		        } );
	        pw.println("Added short term license key");
		 
			return true;
		} catch (Exception e) {
			pw.println("Failed to create short term license key (not a problem if this isn't a commercial release)");
			e.printStackTrace(pw);
			// Returns true here as well, so a missing KeyEncoder class lets the upgrade go on.
			return true;
    	}
	}
}
