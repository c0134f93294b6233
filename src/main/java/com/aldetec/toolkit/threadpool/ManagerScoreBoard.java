/*
 * Holds the manager's pool statistics. startPool stores the requested pool size here, start reads
 * it back to decide how many worker threads to create, and toString prints it together with the
 * start time.
 */
package com.aldetec.toolkit.threadpool;

import java.util.Date;

class ManagerScoreBoard{

	private int      maxThreads = 0;
	private int      poolSize   = 0;
	private Date     started    = null;
	
	/**
	 * The start time is the moment the manager builds this object, because the manager creates it
	 * in a field initializer.
	 */
	public ManagerScoreBoard(){
		this.started = new Date();
	}
		
	public int      getMaxThreads   (){ return maxThreads;}
	public int      getPoolSize     (){ return poolSize;}
	public Date     getStarted      (){ return started;}

	public void     setMaxThreads   (int      maxThreads   ){ this.maxThreads   = maxThreads   ; }
	public void     setPoolSize     (int      poolSize     ){ this.poolSize     = poolSize     ; }
	public void     setStarted      (Date     started      ){ this.started      = started      ; }
	

}
