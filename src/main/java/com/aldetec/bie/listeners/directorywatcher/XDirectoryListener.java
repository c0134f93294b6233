package com.aldetec.bie.listeners.directorywatcher;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.toolkit.threadpool.ThreadPoolManager;

import java.io.File;

/**
 * Directory Listener implementation 
 */

public class XDirectoryListener implements DirectoryListener {
  
	ThreadPoolManager tpm;
	
	/**
	 * Creates the thread pool that runs the AddFile tasks
	 */
	public XDirectoryListener() {
		try {
			// Pool of 10 threads; if creation fails, the error is only logged and tpm stays null.
			tpm = new ThreadPoolManager(10, new DirectoryPoolListener(), 0, new DirectoryPoolIDGenerator());
		}
		catch (Exception e) {
			terminated("pool error", e);
		}
	}

	/**
	 * Run a new AddFile task
	 */
	public void elementAdded(File f) {
	    // One task per new file; after a successful send the task deletes the file, which the
	    // watcher later reports as removed.
	    tpm.putTask(new AddFileTask(f));
	}
	
	/* (non-Javadoc)
	 * @see com.aldetec.bie.listeners.directorywatcher.DirectoryListener#elementRemoved(java.io.File)
	 */
	public void elementRemoved(File f) {
	    // Removals and changes are only logged, including files deleted by AddFileTask.
	    SM.debug("removed "+f.getName());
	}
	
	/* (non-Javadoc)
	 * @see com.aldetec.bie.listeners.directorywatcher.DirectoryListener#elementChanged(java.io.File)
	 */
	public void elementChanged(File f) {
	    SM.debug("changed "+f.getName());
	}
	
	/* (non-Javadoc)
	 * @see com.aldetec.bie.listeners.directorywatcher.DirectoryListener#terminated(java.lang.String, java.lang.Exception)
	 */
	public void terminated(String message, Exception e) {
        if (e != null) {
            SM.severe(message, e);
        } else {
            SM.severe(message, null);
        }
	}	
}
