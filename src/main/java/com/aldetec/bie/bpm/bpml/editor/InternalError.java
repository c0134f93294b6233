package com.aldetec.bie.bpm.bpml.editor;

/**
 * Used when an internal logic error has been detected.
 */
public class InternalError extends Exception {

	/**
	 * default ctor
	 */
	public InternalError() {
		super();
	}

	/**
	 *  ctor with a message
	 */
	public InternalError(String msg) {
		super(msg);
	}
}
