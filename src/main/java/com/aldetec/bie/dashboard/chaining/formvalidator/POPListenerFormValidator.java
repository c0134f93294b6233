/*
 * Checks the POP listener form: host, username and password must be non-blank, the port must pass
 * isValidPort, and the interval and thread count must be positive integers. The first failure
 * throws an Exception with a message for the user.
 */
package com.aldetec.bie.dashboard.chaining.formvalidator;

import com.aldetec.bie.dashboard.DataValidator;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

/**
 * This class validates the required fields for POP Listener server.
 */

public class POPListenerFormValidator implements FormValidator {

	public POPListenerFormValidator() {
	}
	
    public void validate(ServletConfig config, HttpServletRequest request) throws Exception {
        String  host = request.getParameter("prop_Host");
        String  username = request.getParameter("prop_Username");
        String  password = request.getParameter("prop_Password");
        String  port = request.getParameter("prop_Port");
        String  interval = request.getParameter("prop_Interval");
        String  thread = request.getParameter("prop_Threads");
		
    	// The text fields are checked first, so a blank one is reported before any numeric field
    	// is looked at.
    	if (DataValidator.isNullOrEmpty(host)) {
    		throw new Exception("Invalid Host Name.  Host Name cannot be blank.");
    	}
    	
	if (DataValidator.isNullOrEmpty(username)) {
		throw new Exception("Invalid User Name. User Name cannot be blank.");
	}
        
    	// Only a missing or empty password is rejected here; any other content passes, whatever
    	// the message says.
    	if (DataValidator.isNullOrEmpty(password)) {
    		throw new Exception("Invalid Password. Please use alpha-numeric with first character" +
    				" being an alphabet.");
    	}
    	
    	if (!DataValidator.isValidPort(port)) {
    		throw new Exception("Invalid Port Number.  Please re-enter.");
    	}
    	
    	if (!DataValidator.isPositiveInteger(interval)) {
    		throw new Exception("Invalid Interval Value.  Please enter a positive integer.");
    	}

    	if (!DataValidator.isPositiveInteger(thread)) {
    		throw new Exception("Invalid Number of Threads.  Please enter a positive integer.");
    	}
    }
    
}
