package com.aldetec.bie.listeners.directorywatcher;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.privileges.SneakyUser;
import com.aldetec.toolkit.FileTools;
import com.aldetec.toolkit.threadpool.Task;
import com.aldetec.xbotts.client.api.server.ServerRequest;
import com.aldetec.xbotts.client.api.server.TransferException;
import com.aldetec.xbotts.client.runtime.ClientRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends the content of a newly found file to BIE and removes the file afterwards.
 */

class AddFileTask implements Task  {
	private File file;
	
	public AddFileTask(File file) {
		this.file = file;
	}
	
	/* (non-Javadoc)
	 * @see com.aldetec.toolkit.threadpool.Task#run()
	 */
	public void run() {
	    // During shutdown the file is left untouched, so it is picked up again on the next start.
	    if ( ClientRuntime.isStopping() ) {
	        SM.debug("application is stopping");
	        return;
	    }
		
		try {
			// Waits for the writer to finish so a half-written file is not sent; if the wait
			// fails, the task still goes on and reads whatever is there.
			FileTools.blockUntilFileWriteIsComplete(file);
		} catch (IOException ioe) {
		    SM.debug(ioe);
		}

		try {

			// Get the route key from the file name - everything up to an
			// underscore or a period.
			String patternStr = "(\\W*)([^_^\\.]+)";
			// Group 2 is the first run of characters other than underscore, period or caret, so
			// "orders_2.xml" gives the route key "orders".
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher = pattern.matcher(file.getName());
			boolean matchFound = matcher.find();
			if (!matchFound) {
			    throw new Exception("Route key not found");
			}
			
			// Get the Route Key.
			String routeKey = "";
			routeKey = matcher.group(2);			
			
			// Read the file into the byte array.
			byte[] dataArray = new byte[(int)file.length()];
			FileInputStream fis = new FileInputStream(file);
			try {
				fis.read(dataArray);
			} finally {
				fis.close();
			}
			
			// Build the server request.
			ServerRequest sr = new ServerRequest(dataArray, routeKey);

			// Make a call to get the client authentication.
			SneakyUser internal = SneakyUser.instance();
			sr.setUsername(internal.getUsername());
			sr.setPassword(internal.getPassword());
			
			// Send the file to BIE.
			sr.send();
			
		} catch (TransferException te) {
		    /* NOP */
			return;
		} catch (Exception e) {
		    // Any failure returns before the delete, so the file stays in the directory; a
		    // TransferException does the same without logging.
		    SM.warning(e);
		    return;
		}
		
		// All to this point was good, so remove the file. 
		file.delete();
	}
	
	/* (non-Javadoc)
	 * @see com.aldetec.toolkit.threadpool.Task#taskCompleted(int)
	 */
	public void taskCompleted(int id) {
	}

	/* (non-Javadoc)
	 * @see com.aldetec.toolkit.threadpool.Task#taskDenied()
	 */
	public void taskDenied() {
	    SM.warning("File System Listener Task Denied");
	}
	
}
