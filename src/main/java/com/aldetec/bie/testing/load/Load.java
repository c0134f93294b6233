/*
 * Drives a load test: main reads load.properties under xbotts.home, builds one DataContainer per
 * listed service, then for each repetition queues randomly chosen LoadTask jobs on a thread pool
 * and polls until the pool is idle. Workers call the report methods, which update the static
 * totals and the service's container under the Load.class lock. dumpResults prints totals between
 * repetitions, and the shutdown hook prints them again when the final System.exit runs.
 */
package com.aldetec.bie.testing.load;

import com.aldetec.toolkit.PropertiesTools;
import com.aldetec.toolkit.StringTools;
import com.aldetec.toolkit.threadpool.ThreadPoolManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Load {
	/**
	 * Global totals, changed only inside the report methods' lock and never reset, so each dump is
	 * cumulative since the test started.
	 */
	private static int completed = 0;
	private static int failed = 0;
	private static long requestTime;
	private static long testStarted;
	private static long testCompleted;
	private static long transferred; // bytes
	private static int numRequests;
	private static int connRequests;
	private static int wait;
	private static int numReps;
	private static String[] services;

	/**
	 * Service name to DataContainer; filled in main before any task is queued.
	 */
	private static HashMap hm = new HashMap();
	/**
	 * Stays null when no exceptionLog is configured or the file can't be opened; failures then
	 * print stack traces to standard error.
	 */
	static PrintWriter exlog = null;

	/**
	 * Called from worker threads when a request succeeds. It adds to the global totals and to the
	 * service's container, so type must be one of the configured service names. The response's
	 * size counts as the bytes transferred.
	 */
	public static void report(int id, long time, byte[] response, String type) {
		synchronized(Load.class) {
			completed++;
			requestTime += time;
			DataContainer dc = (DataContainer)hm.get(type);
			dc.incCompleted();
			dc.addTime(time);
			if(response != null) {
				transferred += response.length;
				dc.addTransferred(response.length);
			}
		}
		// A response of 80 or more characters is cut: 100 characters print as the first 73 plus "
		// {...}".
		String msg = "";
		if(response != null) msg = new String(response);
		if(msg.length() >= 80) {msg = msg.substring(0,73) + " {...}";}
		System.out.println("COMPLETED " + type + " #" + id + " in " + time 
				+ " ms. Response="+ msg);
	}
	
	public static void report(int id, Exception e, String type) {
		synchronized(Load.class) {
			failed++;
			DataContainer dc = (DataContainer)hm.get(type);
			dc.incFailed();
		}
		System.out.println("FAILED " + type + " #" + id + " " + e.getMessage());
		if(exlog==null){
			e.printStackTrace();
		} else {
			// Locking the writer keeps each failure line and its trace together when several
			// workers fail at once.
			synchronized(exlog){
				exlog.println("FAILED " + type + " #" + id + " " + e.getMessage());
				e.printStackTrace(exlog);
				exlog.flush();
			}
		}
	}
	
	private static int count = 0;
	/**
	 * Task ids run 1, 2, 3 and so on across all repetitions.
	 */
	private synchronized static int getCount() {
		count++;
		return count;
	}
	
	public static void main(String[] args) throws Exception {
		Properties props = PropertiesTools.getPropObj(
			System.getProperty("xbotts.home")+"/conf/load.properties");
		numRequests = Integer.parseInt(props.getProperty("numRequests"));
		connRequests = Integer.parseInt(props.getProperty("numConcurrent"));
		// wait is given in seconds: 3 becomes 3000 ms of pause between repetitions.
		wait = Integer.parseInt(props.getProperty("wait"))*1000;
		numReps = Integer.parseInt(props.getProperty("repititions"));
		services = StringTools.split(props.getProperty("services"), ",");
		String exlogName = props.getProperty("exceptionLog");
		if(exlogName == null) {
			System.out.println("Not using exception log");
		} else {
			try {
				exlog = new PrintWriter(new BufferedWriter(new FileWriter(exlogName)));
				System.out.println("Exception log: " + exlogName);
			} catch(IOException e) {
				System.out.println("FAILED to create exception log: " + e);
			}
		}
		String messageFileName;
		FileInputStream fis = null;
		for(int i = 0; i < services.length; i++) {
			// svc.message, when set, overrides the shared message property; the buffer is sized to
			// the file's length.
			messageFileName = props.getProperty("message");
			messageFileName = props.getProperty(services[i]
			                                            +".message",messageFileName);
			File f = new File(messageFileName);
			fis = new FileInputStream(f);
			byte[] msg = new byte[(int)f.length()];
			fis.read(msg);
			fis.close();
			HashMap map = new HashMap();
			// Copies the service's other keys without the prefix: for service svc, svc.timeout=30
			// becomes timeout=30, svc.class and svc.message are left out, and svcx.y is skipped
			// since the pattern needs a dot after the name.
			Iterator iterator = props.keySet().iterator();
			while(iterator.hasNext()) {
				String name = (String)iterator.next();
				if(name.startsWith(services[i])) {
					Matcher m = Pattern.compile("^" + services[i] + "\\.(.+)$").matcher(name);
					if(m.find()) {
						if(!m.group(1).equals("class") && !m.group(1).equals("message")){
							map.put(m.group(1), props.getProperty(name));
						}
					}
				}
			}
			DataContainer dc = new DataContainer(
					props.getProperty(services[i]+".class"), msg, map);
			hm.put(services[i], dc);
		}
		ThreadPoolManager tpm = new ThreadPoolManager(
				connRequests, new LoadListener(), 0);
		String service = "";
		DataContainer dc = null;
		// Taken once, so later dumps measure from here, pauses included.
		testStarted = new Date().getTime();
		Runtime.getRuntime().addShutdownHook(new LoadShutdownHook());
		for(int k = 0; k < numReps; k++) {
			System.out.println("ITERATION #" + k);
			for(int i = 0; i < numRequests; i++) {
				// Index runs from 0 to services.length-1: with three services, a draw of 4321
				// gives 4321 % 3 = 1.
				int val = ((int)(Math.random() * 5000) % services.length);
				service = services[val];
				dc = (DataContainer)hm.get(service);
				tpm.putTask(new LoadTask(
					dc.getClassName(), dc.getMessage(), 
					getCount(), services[val], dc.getProperties()));
			}
			int running = 0;
			int queued = 0;
			int waiting = 0;
			int stopped = 0;
			// Polls every two seconds until nothing is running or queued and all connRequests
			// workers wait; the counters start at zero, so the body runs at least once when
			// connRequests is nonzero.
			while(running != 0 || queued != 0 || waiting != connRequests) {
				Thread.sleep(2000);
				running = tpm.getRunning();
				queued  = tpm.getQueued();
				waiting = tpm.getWaiting();
				stopped = tpm.getStopped();
				System.out.println("----------------------------------------------------");
				System.out.print("Running: " + running);
				System.out.print(" Queued: " + queued);
				System.out.print(" Waiting: " + waiting);
				System.out.println(" Stopped: " + stopped);
				System.out.println("----------------------------------------------------");
			}
			// Earlier repetitions dump and pause; the last exits, and the shutdown hook prints the
			// final totals.
			if(numReps - k > 1) {
				dumpResults();
				Thread.sleep(wait);
			} else {
				System.out.println("Done, exiting...");
				System.exit(0);
			}
		}
	}
	
	static void dumpResults() {
		// Each call restamps the end time, so an intermediate dump shows time up to that point.
		testCompleted = new Date().getTime();
		System.out.println("\n\n----------------------------------------------------");
		System.out.println("RESULT TOTALS");
		System.out.println("----------------------------------------------------");
		long testTime = testCompleted - testStarted;
		System.out.print("Connectors used:\t\t");
		for(int j = 0; j < services.length; j++) {
			System.out.print(services[j] + ",");
		}
		System.out.println("\nTotal Test Time:\t\t" + testTime + " ms");
		System.out.println("\nConcurrency Level:\t\t" + connRequests);
		dumpDetail(testTime, completed, failed, transferred, requestTime);
		// only print a per-service breakdown when more than one service is used
		if(services.length > 1) {
			System.out.println("\n----------------------------------------------------");
			System.out.println("Breakdown");
			System.out.println("----------------------------------------------------");
			for(int j = 0; j < services.length; j++) {
				DataContainer dc = (DataContainer)hm.get(services[j]);
				System.out.println("\nService:\t\t\t" + services[j]);
				dumpDetail(testTime, dc.getCompleted(), dc.getFailed(), dc.getTransferred(), dc.getTime());
			}
		}
	}
	
	private static void dumpDetail(long testTime, int completed, int failed, long transferred, long requestTime) {
		float requestsPer = 0;
		long aveTime = 0;
		float aveTransferred = 0;
		// Each average stays zero when its guard is zero; requests per second divides by whole
		// seconds, so 2500 ms counts as 2.
		int totalRequests = failed + completed;
		if(testTime != 0)
			requestsPer = (float) completed / (testTime / 1000);
		if(completed != 0)
			aveTime = requestTime / completed;
		if(transferred != 0)
			aveTransferred = (float) transferred / completed;
		
		System.out.println("Total Requests:\t\t" + totalRequests);
		System.out.println("Complete Requests:\t\t" + completed);
		System.out.println("Failed Requests:\t\t" + failed);
		System.out.println("Requests per second:\t" + requestsPer);
		System.out.println("Average Request Time:\t" + aveTime + " ms");
		System.out.println("Total Bytes Transferred:\t" + transferred);
		System.out.println("Average Bytes Transferred:\t" + aveTransferred);
	}
	
}
