/*
 * Accepts every schedule listener form: validate never throws, so any submitted values pass.
 */
package com.aldetec.bie.dashboard.chaining.formvalidator;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

public class ScheduleListenerFormValidator implements FormValidator {

	public ScheduleListenerFormValidator() {
	}
	
    public void validate(ServletConfig config, HttpServletRequest request) throws Exception {
		// Nothing is validated for schedule listeners
	}
}
