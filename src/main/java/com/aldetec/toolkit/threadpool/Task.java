/*
 * Unit of pool work: run executes it, taskCompleted follows a normal run, and taskDenied reports a
 * task refused after stop.
 */
package com.aldetec.toolkit.threadpool;

public interface Task extends Runnable{
	public void taskCompleted(int taskID);
	public void taskDenied();
}
