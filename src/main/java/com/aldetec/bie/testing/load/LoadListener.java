/*
 * Pool callbacks for the load test: messages are discarded and exceptions print to standard error.
 */
package com.aldetec.bie.testing.load;

import com.aldetec.toolkit.threadpool.ThreadPoolListener;

public class LoadListener implements ThreadPoolListener {

	public void out(String message) {}
	public void handleException(Exception e) {e.printStackTrace();}
}
