/*
 * Wraps a queued Task with its scoreboard. putTask builds one with a fresh task ID, getTask hands
 * it to a worker, and the worker passes the scoreboard ID to taskCompleted.
 */
package com.aldetec.toolkit.threadpool;

public class TaskPackage{

	private Task task = null;
	private TaskScoreBoard tsb = null;
	
	public TaskPackage(Task task,int id){
		this.task = task;
		tsb = new TaskScoreBoard(id);
	}
	
	public Task getTask(){ return task;}
	public TaskScoreBoard getTaskScoreBoard(){return tsb;}
	public String toString(){
		String retval = "TaskPackage\n";
		retval = retval + "id = "+tsb.getID();
		retval = retval + "queued = "+tsb.getQueued();
		retval = retval + "serviced = "+tsb.getServiced();
		return retval;
	}
	
}
