/*
 * Holds a task's ID and two timestamps. putTask sets queued when the task enters the queue, and
 * getTask sets serviced when a worker removes it. Both stay null until then.
 */
package com.aldetec.toolkit.threadpool;

import java.util.Date;

class TaskScoreBoard{

	private int  id	     = 0;
	private Date queued  = null;
	private Date serviced= null;
	private int  timeToLive;
	
	public TaskScoreBoard(int id){
		this.id = id;
	}
		
	public int  getID(){ return id;   }
	public Date getQueued(){ return queued; }
	public Date getServiced(){ return serviced; }
	public void setQueued(Date queued){ this.queued = queued;}
	public void setServiced(Date serviced){ this.serviced = serviced;}

}
