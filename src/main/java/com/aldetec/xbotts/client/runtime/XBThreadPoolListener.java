/*
 * Routes thread-pool callbacks to the SM logger: exceptions are logged at warning level and
 * progress messages at debug level.
 */
package com.aldetec.xbotts.client.runtime;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.toolkit.threadpool.ThreadPoolListener;

public class XBThreadPoolListener implements ThreadPoolListener
{

	public XBThreadPoolListener()
	{
		super();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.aldetec.toolkit.threadpool.ThreadPoolListener#handleException
	 * (java.lang.Exception)
	 */
	public void handleException(Exception e)
	{
		// The exception is logged, not rethrown.
		SM.warning("Error:", e);
	}

	public void out(String message)
	{
		SM.debug(message);
	}
}
