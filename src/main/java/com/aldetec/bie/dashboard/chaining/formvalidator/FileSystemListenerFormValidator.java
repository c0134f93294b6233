/*
 * Checks the file system listener form: the watch directory must pass DataValidator.isDirectory
 * and the watch interval must be a positive integer. The first failure is thrown as an Exception
 * with a message for the user.
 */
package com.aldetec.bie.dashboard.chaining.formvalidator;

import com.aldetec.bie.dashboard.DataValidator;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

public class FileSystemListenerFormValidator implements FormValidator {

	public FileSystemListenerFormValidator() {
	}
	
    public void validate(ServletConfig config, HttpServletRequest request) throws Exception {
        String watchDirectory = request.getParameter("prop_WatchDirectory");
		String watchInterval = request.getParameter("prop_WatchInterval");
		
		if (!DataValidator.isDirectory(watchDirectory)) {
			throw new Exception("The watch directory entered is invalid.");
		}
		if (!DataValidator.isPositiveInteger(watchInterval)) {
			throw new Exception("The watch interval must be a positive numeric value");
		}
    }
}
