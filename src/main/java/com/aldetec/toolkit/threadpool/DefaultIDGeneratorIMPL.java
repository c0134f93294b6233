/*
 * Hands out task and thread IDs from two separate per-instance counters. Pre-increment makes the
 * first task ID 1001 and the first thread ID 1.
 */
package com.aldetec.toolkit.threadpool;

class DefaultIDGeneratorIMPL implements IDGenerator{
	
	private int lastTaskID   = 1000;
	private int lastThreadID = 0;
	
	public int getNextTaskID(){
		return ++lastTaskID;
	}
	
	public int getNextThreadID(){
		return ++lastThreadID;
	}

}
