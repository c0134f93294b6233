package com.aldetec.xbotts.Mapping.structures;

/**
 * interface for a State within a StateMachine
 *
 */
public interface State {
	
	/**
	 * called when State is first entered
	 * 
	 * @param m reference to StateMachine
	 * @throws Exception
	 */
	public void enterState(StateMachine m) throws Exception;
	
	/**
	 * called then State exits due to State change
	 * 
	 * @param m reference to StateMachine
	 * @throws Exception
	 */
	public void exitState(StateMachine m) throws Exception;

}
