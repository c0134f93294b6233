/*
 * Checks the HTTP listener form, testing the HTTP port, maximum threads, minimum threads and
 * connection timeout, then the same four HTTPS fields. The first failure is thrown as an Exception
 * naming that field.
 */
package com.aldetec.bie.dashboard.chaining.formvalidator;

import com.aldetec.bie.dashboard.DataValidator;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

public class HttpListenerFormValidator implements FormValidator {

	public HttpListenerFormValidator() {
	}

	public void validate(ServletConfig config, HttpServletRequest request) throws Exception {
		String httpPort = request.getParameter("prop_httpPort");
		String httpMaxThreads = request.getParameter("prop_httpMaxThreads");
		String httpMinThreads = request.getParameter("prop_httpMinThreads");
		String httpConnectionTimeout = request.getParameter("prop_httpConnectionTimeout");
		
		String httpsPort = request.getParameter("prop_httpsPort");
		String httpsMaxThreads = request.getParameter("prop_httpsMaxThreads");
		String httpsMinThreads = request.getParameter("prop_httpsMinThreads");
		String httpsConnectionTimeout = request.getParameter("prop_httpsConnectionTimeout");

		String threads = request.getParameter("prop_Threads");
		String maxIdleTime = request.getParameter("prop_MaxIdleTime");
		String pollInterval = request.getParameter("prop_PollInterval");

		// Every HTTP field is checked before any HTTPS field, so when both port fields are bad,
		// only the HTTP port message is reported.
		if (!DataValidator.isValidPort(httpPort)) {
			throw new Exception("The HTTP port entered is invalid.");
		}
		if (!DataValidator.isPositiveInteger(httpMaxThreads)) {
			throw new Exception("HTTP maximum threads must me be a positive numeric value");
		}
		if (!DataValidator.isPositiveInteger(httpMinThreads)) {
			throw new Exception("HTTP minimum threads must me be a positive numeric value");
		}
		if (!DataValidator.isPositiveInteger(httpConnectionTimeout)) {
			throw new Exception("HTTP connection timeout must me be a positive numeric value");
		}
		// The HTTPS fields must pass the same checks as the HTTP fields, so the form needs valid
		// values for both sets.
		if (!DataValidator.isValidPort(httpsPort)) {
			throw new Exception("The HTTPS port entered is invalid.");
		}
		if (!DataValidator.isPositiveInteger(httpsMaxThreads)) {
			throw new Exception("HTTPS maximum threads must me be a positive numeric value");
		}
		if (!DataValidator.isPositiveInteger(httpsMinThreads)) {
			throw new Exception("HTTPS minimum threads must me be a positive numeric value");
		}
		if (!DataValidator.isPositiveInteger(httpsConnectionTimeout)) {
			throw new Exception("HTTPS connection timeout must me be a positive numeric value");
		}
	}
}
