/*
 * Receives the manager's progress messages and InterruptedExceptions caught while a worker waits
 * for work.
 */
package com.aldetec.toolkit.threadpool;

public interface ThreadPoolListener {
	public void out(String msg);
	public void handleException(Exception e);
}
