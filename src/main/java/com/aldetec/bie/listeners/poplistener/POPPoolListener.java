/*
 * Thread pool callback that ignores both reported exceptions and output messages.
 */
package com.aldetec.bie.listeners.poplistener;

import com.aldetec.toolkit.threadpool.ThreadPoolListener;

class POPPoolListener implements ThreadPoolListener {
	public void handleException(Exception thrown) {

	}

	public void out(String message) {

	}
}
