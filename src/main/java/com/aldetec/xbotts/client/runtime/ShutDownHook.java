/*
 * JVM shutdown hook that stops all listeners once, guarded by ClientRuntime.STOPPING, then pauses
 * a second before logging that BIE stopped.
 */
package com.aldetec.xbotts.client.runtime;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.listeners.ListenerRegistry;

public class ShutDownHook extends Thread
{
	public ShutDownHook()
	{
		super();
	}

	public void run()
	{

		// A later run finds the flag already set and returns without stopping listeners again.
		if (ClientRuntime.isStopping())
		{
			return;
		}
		ClientRuntime.STOPPING = true;

		SM.info("Shutting down XBOTTS...");

		SM.info("Shutting down listeners");

		ListenerRegistry.getRegistry().stopListeners();

		// Pause briefly before reporting the stop

		try
		{
			Thread.sleep(1000);
		}
		catch (Exception e)
		{
			SM.debug(e);
		}

		SM.info("\nBIE has been stopped.");
	}
}
