/*
 * A unit of work for FTPWatcherListener's loop; returning false re-queues the task for the next
 * pass.
 */
package com.aldetec.bie.listeners.ftpwatch;

public interface FTPWatcherTask {
	
	public boolean perform(FTPWatcherListener owner);
	
}
