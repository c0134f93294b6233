/*
 * Builds and runs a POPProcessor from the listener's string properties. The constructor sets
 * defaults, and run reads them back, parses them into numbers and 0/1 flags, and hands them to the
 * processor before starting it. The processor's start does not return until stop clears its run
 * flag or an exception ends polling.
 */
package com.aldetec.bie.listeners.poplistener;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.listeners.ListenerBase;

/**
 * <p/>
 * <p/>
 * POP listener Service for BIE
 * </p>
 */
public class POPListener extends ListenerBase {

	private POPProcessor processor;
	public POPListener() {
		setName("POP Listener");
		setDescription("Watches a POP3 account and downloads messages for use by BIE.  The route key must be defined as the subject(inline text) or file name(attachment).");
		setProperty("Host", "localhost");
		setProperty("Username", "");
		setProperty("Password", "");
		setProperty("Port", "110");
		setProperty("ExtractType", "false");
		// In seconds; setInterval multiplies by 1000, so 30 gives a 30000 ms sleep between polls.
		setProperty("Interval", "30");
		setProperty("Threads", "10");
		setProperty("Delete", "true");
	}

	public void run() {
		SM.debug("Starting POP Listener " + getProperty("Username") + "@" + getProperty("Host") + ":" + getProperty("Port"));
		try {
	
			String host = getProperty("Host");
			String username = getProperty("Username");
			String pw = getProperty("Password");

			int port = Integer.parseInt(getProperty("Port"));
			processor=new POPProcessor(host,username,pw,port);
	
			int interval = Integer.parseInt(getProperty("Interval"));
			int threads = Integer.parseInt(getProperty("Threads"));
			String extractType = getProperty("ExtractType");
			String toDelete = getProperty("Delete");
	
			// Only the exact string "true" sets a flag to 1, so "TRUE" or "yes" leaves attachment
			// mode and no deletion.
			int et = 0;
			int td = 0;
			if (extractType.equals("true"))
				et = 1;
			if (toDelete.equals("true"))
				td = 1;
	
			processor.setInterval(interval);
			processor.setThreads(threads);
			processor.setExtractType(et);
			processor.setDelete(td);
			processor.start();
		} catch (Exception e) {
			SM.warning("Error - Unable to start POP Listener: " + e);
		}
	}
	 
	public void stop() throws Exception {
		// processor is still null if run never got as far as constructing it.
		if (processor != null)
			processor.stop();
	}
	
	public Object clone() throws CloneNotSupportedException {
		// The clone starts from constructor defaults rather than this listener's current
		// properties, and gets a new name derived from this one.
		POPListener listener= new POPListener();	
		listener.setName(inventNewName(getName()));
		return listener;
	}
	

}
