package com.aldetec.xbotts.Mapping.structures;

/**
 * interface for StateMachine
 *
 */
public interface StateMachine {
	
	/**
	 * sets starting State 
	 * 
	 * @param s initial State
	 * @throws Exception
	 */
	public void start(State s) throws Exception;
	
	/**
	 * changes State
	 * 
	 * @param n new State
	 * @throws Exception
	 */
	public void setState(State n) throws Exception;

}
