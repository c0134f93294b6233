/*
 * Carries a command name, its parameters, the command context and an exception to dispatch
 * listeners. The setters are protected, so only package code and subclasses fill it in.
 */
package com.aldetec.bie.bpm.bpml.editor;

import java.util.Map;

/**
 * This class is used to transfer command dispatch information
 * to DispatchListener implementors
 * @see com.aldetec.bie.bpm.bpml.editor.DispatchListener
 */
public class DispatchEvent {
	private String command;
	private Map parameters;
	private CommandContext context;
	/**
	 * Stays null unless setException is called.
	 */
	private Exception exception;
	
	public String getCommand() {
		return command;
	}
	
	protected void setCommand(String command) {
		this.command = command;
	}
	
	public Map getParameters() {
		return parameters;
	}
	
	protected void setParameters(Map parameters) {		
		this.parameters = parameters;
	}
	
	public CommandContext getContext() {
		return context;
	}
	
	protected void setContext(CommandContext context) {		
		this.context = context;
	}
	
	public Exception getException() {
		return exception;
	}
	
	protected void setException(Exception exception) {		
		this.exception = exception;
	}
}
