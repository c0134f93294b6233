/*
 * Thread pool listener for the pool that runs file-upload tasks; both callbacks are empty, so pool
 * exceptions and output text are dropped.
 */
package com.aldetec.bie.listeners.directorywatcher;

import com.aldetec.toolkit.threadpool.ThreadPoolListener;

class DirectoryPoolListener implements ThreadPoolListener {

	/* (non-Javadoc)
	 * @see com.aldetec.toolkit.threadpool.ThreadPoolListener#handleException(java.lang.Exception)
	 */
	public void handleException(Exception e) {
	}

	/* (non-Javadoc)
	 * @see com.aldetec.toolkit.threadpool.ThreadPoolListener#out(java.lang.String)
	 */
	public void out(String text) {
	}
}
