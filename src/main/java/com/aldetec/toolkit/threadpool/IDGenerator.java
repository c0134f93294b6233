/*
 * Supplies the integer IDs that ThreadPoolManager gives to worker threads and queued tasks.
 */
package com.aldetec.toolkit.threadpool;

public interface IDGenerator {
	
	public int getNextTaskID();
	public int getNextThreadID();

}
