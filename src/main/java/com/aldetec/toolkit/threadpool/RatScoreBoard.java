/*
 * Records a worker's ID and creation time; PoolRat passes the ID to getTask and prints both.
 */
package com.aldetec.toolkit.threadpool;

import java.util.Date;

class RatScoreBoard{

	private int id	   = 0;
	private Date started = null;
	
	public RatScoreBoard(int id){
		this.id = id;
		this.started = new Date();
	}
		
	public int  getID(){ return id;   }
	public Date getStarted(){ return started; }

}
