package com.aldetec.toolkit.threadpool;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

/**
 * Fixed-size pool fed from a FIFO queue. putTask adds at the tail and getTask removes from the
 * head, both under this object's lock.
 */
public class ThreadPoolManager{

	private ManagerScoreBoard      msb              = new ManagerScoreBoard();
	private boolean                stopAll          = false;
	private LinkedList             taskPackageQueue = new LinkedList();
	private ArrayList              threadPool       = new java.util.ArrayList();
	private IDGenerator            idg;
	private ThreadPoolListener     tpl;
	private int                    shutdownThreadTTL;
	
	public ThreadPoolManager(int poolSize,ThreadPoolListener tpl,int shutdownThreadTTL,IDGenerator idg) throws ThreadPoolException{
		// idg must be set before startPool, because start() asks it for thread IDs.
		this.idg = idg;
		startPool(poolSize,tpl,shutdownThreadTTL);
	}

	public ThreadPoolManager(int poolSize,ThreadPoolListener tpl,int shutdownThreadTTL) throws ThreadPoolException{
		this.idg = new DefaultIDGeneratorIMPL();
		startPool(poolSize, tpl, shutdownThreadTTL);
	}
	
	private void startPool(int poolSize,ThreadPoolListener tpl,int shutdownThreadTTL) throws ThreadPoolException{
		if(poolSize < 1){
			throw new ThreadPoolException(
				"Thread Pool size is invalid. It must be greater that 1. Current value = "+poolSize+"."
				);
		}
		if(tpl == null){ throw new ThreadPoolException("Thread Pool Listener is null"); }
		// A non-positive shutdown wait becomes 5 seconds.
		if(shutdownThreadTTL < 1){ shutdownThreadTTL=5; }
		msb.setPoolSize(poolSize);
		this.tpl = tpl;
		this.shutdownThreadTTL = shutdownThreadTTL;
		start();
	}

	/**
	 * Threads already exist by now, so only later task IDs come from the new generator.
	 */
	public void setIdGenerator(IDGenerator idg){
		this.idg = idg;
	}
	
	/**
	 * Request that threads stop feeding on the queue and wake up waiting threads.
	 */
	public synchronized void stop(){
		for(int i=0;i < threadPool.size();i++){
			PoolRat rat =(PoolRat) (threadPool.get(i));
			rat.stopMe();
		}
		// Set after the flags on the rats. From now on putTask denies tasks, and getTask returns
		// null once the queue is empty.
		stopAll = true;
		// Wakes every rat blocked in getTask so each one sees stopAll.
		notifyAll();
	}
	
	/**
	 * Issue shutdown to all threads and wait up to shutdownThreadTTL seconds
	 *    for each of them to finish.
	 */
	public void shutdown(){
		stop();
		// Waits on the rats one after another, so the worst case is pool size times TTL. For
		// example, 4 rats with a 5 second TTL take 20 seconds.
		for(int i=0;i < threadPool.size();i++){
			PoolRat rat =(PoolRat) (threadPool.get(i));
			rat.stop(shutdownThreadTTL);
			//TODO: interupt thread if it didn't stop.
		}
	}
		
	/**
	 * Start the thread pool.
	 *
	 */
	private synchronized void start(){
		for(int i=0;i < msb.getPoolSize();i++){
			// With the default generator the threads are named TID-1, TID-2, and so on.
			int id = idg.getNextThreadID();
			PoolRat pr = new PoolRat(this,id);
			threadPool.add(pr);
			pr.setName("TID-"+id);
			pr.start();
		}
	}


	/**
	 * Puts a task on a queue in charge of fulfilling it.
	 * @param task
	 */
	public synchronized void putTask(Task task){
	if(stopAll){
		task.taskDenied();
		return;
	}
		TaskPackage tp = new TaskPackage(task,idg.getNextTaskID());
		tp.getTaskScoreBoard().setQueued(new Date());
		taskPackageQueue.add( tp );
		// One task was added, so waking one waiting rat is enough.
		notify();
	}

	/**
	 * Get a ready task package
	 */
	public synchronized TaskPackage getTask(int poolRatID){
		try{
			// Loop rather than a single wait, because another rat may take the task before this
			// one reacquires the lock.
			while(taskPackageQueue.size() == 0){
				if(stopAll){ return null; }
				wait();
			}
		} catch (InterruptedException error){
			tpl.handleException(error);
		}
		TaskPackage newTask = (TaskPackage)(taskPackageQueue.removeFirst());
		newTask.getTaskScoreBoard().setServiced(new Date());
		tpl.out("PoolRat " + poolRatID + " handling task " + newTask.getTaskScoreBoard().getID());
		tpl.out(newTask.toString());
		return newTask;
	}
	
	/** returns the number of threads waiting for a task */
	public int getWaiting(){
		int waiting = 0;
		for(int i=0;i < threadPool.size();i++){
			PoolRat rat = (PoolRat) (threadPool.get(i));
			if(!rat.isStopped() && ! rat.isRunning()){
				waiting++;
			}
		}
		return waiting;
	}

	/** returns the number of threads running a task */
	public int getRunning(){
		int running = 0;
		for(int i=0;i < threadPool.size();i++){
			PoolRat rat = (PoolRat) (threadPool.get(i));
			if(!rat.isStopped() && rat.isRunning()){
				running++;
			}
		}
		return running;
	}

	/** returns the number of stopped threads */
	public int getStopped(){
		int stopped = 0;
		for(int i=0;i < threadPool.size();i++){
			PoolRat rat = (PoolRat) (threadPool.get(i));
			if(rat.isStopped()){
				stopped++;
			}
		}
		return stopped;
	}

	/** returns the number of tasks queued. */
	public int getQueued(){
		return taskPackageQueue.size();
	}

	/** returns the number of threads in the pool */
	public int getPoolSize(){
		// The list holds every rat start() created, running or not.
		return threadPool.size();
	}

	public String toString(){
		String retval = "Manager\n";
		retval = retval + "started"+ msb.getStarted() + "\n" ;
		retval = retval + "poolSize: "+ msb.getPoolSize() + "\n" ;
		return retval;
	}
	
}
