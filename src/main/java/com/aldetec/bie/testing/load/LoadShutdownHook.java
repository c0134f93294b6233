/*
 * Prints the result totals once more as the JVM shuts down.
 */
package com.aldetec.bie.testing.load;

public class LoadShutdownHook extends Thread {
	public void run() {Load.dumpResults();}
}
