package com.aldetec.bie.listeners.directorywatcher;

import com.aldetec.toolkit.threadpool.IDGenerator;

/**
 * IDs are pre-incremented, so the first task gets 1001 and the first thread 5001.
 */
class DirectoryPoolIDGenerator implements IDGenerator {
	private int lastTaskID = 1000;
	private int lastThreadID = 5000;
	/**
	 * Create an automatically incrementing task ID
	 * @return The new task ID
	 */
	public int getNextTaskID() {
		return ++lastTaskID;
	}
	
	/**
	 * Create a new incrementing thread ID
	 * @return The new thread ID
	 */
	public int getNextThreadID() {
		return ++lastThreadID;
	}
}
