/*
 * Checks the FTP listener form fields on the request and throws an Exception whose message names
 * the first field that fails. Returning normally means the port, thread count, idle time, poll
 * interval and host all passed their DataValidator checks.
 */
package com.aldetec.bie.dashboard.chaining.formvalidator;

import com.aldetec.bie.dashboard.DataValidator;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

public class FTPListenerFormValidator implements FormValidator {

	public FTPListenerFormValidator() {
	}
	
    /**
     * The order of the checks decides which message the user sees when several fields are wrong;
     * config is not read.
     */
    public void validate(ServletConfig config, HttpServletRequest request) throws Exception {
        String port = request.getParameter("prop_Port");
		String threads = request.getParameter("prop_Threads");
		String maxIdleTime = request.getParameter("prop_MaxIdleTime");
		String pollInterval = request.getParameter("prop_PollInterval");
		String host = request.getParameter("prop_Host");
		
		if (!DataValidator.isValidPort(port)) {
			throw new Exception("The port entered is invalid.");
		}
		if (!DataValidator.isPositiveInteger(threads)) {
			throw new Exception("Threads available must me be a positive numeric value");
		}
		if (!DataValidator.isPositiveInteger(maxIdleTime)) {
			throw new Exception("Max Idle Time must me be a positive numeric value");
		}
		if (!DataValidator.isPositiveInteger(pollInterval)) {
			throw new Exception("Poll interval must me be a positive numeric value");
		}
		if (!DataValidator.isValidIP(host)) {
			throw new Exception("The IP address entered is invalid.");
		}
    }
}
