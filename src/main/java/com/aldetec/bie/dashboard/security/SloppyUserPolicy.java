/*
 * A lenient UserPolicy: any non-empty password is accepted, and email addresses are never checked.
 */
package com.aldetec.bie.dashboard.security;

public class SloppyUserPolicy extends UserPolicy {

	public void validatePassword(String password) throws Exception {
		if (password.length() == 0) {
			throw new Exception("You must have a password");
		}
	}

	public void validateEmail(String email) throws Exception {

	}
}
