/*
 * Holds one configured service's client class name, request payload and extra properties, plus
 * running completed, failed, time and byte totals that Load adds to from worker reports and reads
 * when printing the per-service breakdown.
 */
package com.aldetec.bie.testing.load;

import java.util.Map;

class DataContainer {
	
	private String className;
	private String destination;
	private byte[] message;
	private long transferred;
	private long time;
	private int completed;
	private int failed;
	private Map properties;
	
	public DataContainer(String className, byte[] message, Map properties) {
		this.className = className;
		this.message = message;
		this.properties = properties;
	}
	
	public String getClassName() {
		return className;
	}
	
	public Map getProperties() {
		return properties;
	}
	
	public byte[] getMessage() {
		return message;
	}
	
	public int getCompleted() {
		return completed;
	}
	
	public long getTime() {
		return time;
	}
	
	public long getTransferred() {
		return transferred;
	} 
	
	public int getFailed() {
		return failed;
	}
	
	/**
	 * Counter updates are synchronized on this instance so concurrent worker reports don't lose
	 * increments; every total starts at zero.
	 */
	public synchronized void incCompleted() {
		completed++;
	}
	
	public synchronized void incFailed() {
		failed++;
	}
	
	public synchronized void addTime(long time) {
		this.time += time;
	}
	
	public synchronized void addTransferred(long transferred) {
		this.transferred += transferred;
	}
}
