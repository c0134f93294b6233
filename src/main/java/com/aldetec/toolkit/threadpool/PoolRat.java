/*
 * Runs one pooled worker thread that keeps asking its ThreadPoolManager for task packages and runs
 * them until stopMe sets the stop flag. The stopped and running flags are what the manager's
 * getWaiting, getRunning and getStopped counts read. shutdown calls stopMe first and then
 * stop(int) to wait for the loop to end.
 */
package com.aldetec.toolkit.threadpool;

import java.util.Date;

public class PoolRat extends Thread {
	
	private ThreadPoolManager    poolManager;
	private TaskPackage          currentTaskPackage;
	private RatScoreBoard        rsb;
	private boolean              stopIssued = false ;
	private boolean              stopped    = true ;
	private boolean              running    = false;

	public PoolRat(ThreadPoolManager poolManager,int id){
		this.poolManager = poolManager;
		rsb = new RatScoreBoard(id);
	}


	public void run(){
		stopped = false;
		// getTask blocks until work arrives and returns null once the manager is stopping with an
		// empty queue. The loop then re-checks stopIssued.
		while(( ! stopIssued) ){
			currentTaskPackage = poolManager.getTask(rsb.getID());
			if(currentTaskPackage != null &&  currentTaskPackage.getTask() != null){
				running = true;
				try{
					currentTaskPackage.getTask().run();
					// taskCompleted runs only when run returns normally. A RuntimeException skips
					// it, and the worker keeps looping instead of dying.
					currentTaskPackage.getTask().taskCompleted(currentTaskPackage.getTaskScoreBoard().getID());
				}catch(RuntimeException e){
					e.printStackTrace();
				}finally{
					currentTaskPackage = null;
					running = false;
				}
			}
		}
		stopped = true;
	}

	public void stopMe() {
		stopIssued = true;
	}
	
	/**
	 * Does not end the thread itself. It polls once a second until the thread reports stopped or
	 * wait seconds pass. For example, wait=5 allows about five one-second sleeps, and wait=0
	 * returns at once.
	 */
	public void stop(int wait){
		long current = new Date().getTime();
		long end     = current + (wait*1000);
		while(!stopped && current < end && wait != 0){
			try{Thread.sleep(1000);}catch(Exception e){}
			current = new Date().getTime();
		}
	}

	public boolean isStopped(){
		return stopped;
	}
	
	public boolean isRunning(){
		return running;
	}
	
	public String toString(){
		String retval = "Rat\n";
		retval = retval + "id = "+rsb.getID();
		retval = retval + "started = "+rsb.getStarted();
		return retval;
	}

}
