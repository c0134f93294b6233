/*
 * Signals a package that failed validation, carrying a message and the list of errors found.
 */
package com.aldetec.bie.bpm.bpml.editor.validation;

import java.util.ArrayList;
import java.util.List;

public class InvalidPackageException extends Exception {

	public InvalidPackageException(String message, List errors) {
		super(message);
		this.errors = errors;
	}
	
	/**
	 * The initializer runs before the constructor body, so the list passed in, even null, replaces
	 * this empty one.
	 */
	List errors = new ArrayList();

	public List getErrors() {
		return errors;
	}	
}
