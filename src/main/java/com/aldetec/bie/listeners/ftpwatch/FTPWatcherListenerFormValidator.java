/*
 * Checks the FTP watcher's configuration form before it is saved. The host, username, password,
 * directory path and transfer mode must be non-empty, the port must pass the port check, and
 * timeout and interval must be positive integers. Checks run in that order, and the first failure
 * throws an Exception naming the field, so only one problem is reported at a time. Delete,
 * UseExceptionRoute and ExceptionRouteId are not checked here.
 */
package com.aldetec.bie.listeners.ftpwatch;

import com.aldetec.bie.dashboard.DataValidator;
import com.aldetec.bie.dashboard.chaining.formvalidator.FormValidator;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

public class FTPWatcherListenerFormValidator implements FormValidator {

	public void validate(ServletConfig config, HttpServletRequest request) throws Exception
	{
		String host = request.getParameter("prop_Host");
		if (DataValidator.isNullOrEmpty(host)) {
			throw new Exception("Host name must be specified.");
		}
		
		String username = request.getParameter("prop_Username");
		if (DataValidator.isNullOrEmpty(username)) {
			throw new Exception("User name must be specified.");
		}

		String password = request.getParameter("prop_Password");
		if (DataValidator.isNullOrEmpty(password)) {
			throw new Exception("Password must be specified.");
		}

		String dirPath = request.getParameter("prop_DirectoryPath");
		if (DataValidator.isNullOrEmpty(dirPath)) {
			throw new Exception("Directory path must be specified.");
		}
		
		String useActive = request.getParameter("prop_UseActiveTransfer");
		if (DataValidator.isNullOrEmpty(useActive)) {
			throw new Exception("Active/passive choice must be specified.");
		}
		
		String port = request.getParameter("prop_Port");
		if (!DataValidator.isValidPort(port)) {
			throw new Exception("Invalid port number.  Valid values are 1-65535.");
		}
		
		String timeout = request.getParameter("prop_Timeout");
		if (!DataValidator.isPositiveInteger(timeout)) {
			throw new Exception("Timeout value must be greater than zero.");
		}
		
		String interval = request.getParameter("prop_Interval");
		if (!DataValidator.isPositiveInteger(interval)) {
			throw new Exception("Interval value must be greater than zero.");
		}
	}
}
