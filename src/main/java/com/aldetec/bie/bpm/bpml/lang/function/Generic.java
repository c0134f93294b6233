/*
 * Clock helpers: currentTime gives epoch milliseconds, while currentDate and currentDateTime both
 * return the full current instant, time of day included.
 */
package com.aldetec.bie.bpm.bpml.lang.function;

import java.util.Calendar;
import java.util.Date;

public class Generic {
    public long currentTime() {
	return System.currentTimeMillis();
    }
    
    public Date currentDate() {
	return Calendar.getInstance().getTime();
    }
    
    public Date currentDateTime() {
	return Calendar.getInstance().getTime();
    }
}
