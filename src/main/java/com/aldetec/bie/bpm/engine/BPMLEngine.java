/*
 * Deploys BPML packages from file locations, starting one event dispatcher for each process in a
 * package, and keeps the deployed locations in a properties file under the xbotts.home directory.
 * start() runs startService, which reads that file and calls deployPackage for each location in
 * it. deployPackage and undeployPackage rewrite the file after each change. Parsed packages are
 * kept by location in deployedPackages, and dispatchers by Process in dispatchers. stop() stops
 * every dispatcher, writes the file, then clears both maps.
 */
package com.aldetec.bie.bpm.engine;

import com.aldetec.bie.bpm.bpml.binding.BPMLParser;
import com.aldetec.bie.bpm.bpml.binding.BPMLParserFactory;
import com.aldetec.bie.bpm.bpml.lang.Package;
import com.aldetec.bie.bpm.bpml.lang.activity.Process;
import com.aldetec.bie.bpm.engine.dispatcher.EventDispatcher;
import com.aldetec.bie.bpm.engine.dispatcher.EventDispatcherFactory;
import com.aldetec.bie.commons.logging.SM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanException;

public class BPMLEngine implements BPMLEngineMBean {
	
	public BPMLEngine() throws MBeanException {
	}
	
	/**
	 * The path is fixed when the instance is built. If xbotts.home is unset at that point, the
	 * path text begins with "null".
	 */
	private String deployProperties = new StringBuffer()
			.append(System.getProperty("xbotts.home")).append(File.separator)
			.append("packages").append(File.separator).append(
					"deploy.properties").toString();

	private BPMLParser parser = BPMLParserFactory.newInstance()
			.newBPMLParser();

	/**
	 * Keyed by the Process object, so stopDispatching can find the dispatcher started for each
	 * process of a package.
	 */
	private Map dispatchers = Collections.synchronizedMap(new HashMap());

	// maps package locations to the parsed packages
	private Map deployedPackages = Collections.synchronizedMap(new HashMap());

	/**
	 * Called on Startup. Starts dispatchers for each deployed package.
	 * @throws Exception
	 */
	public void startService() throws Exception {
		File f = new File(deployProperties);
		Properties props = new Properties();
		// A missing file leaves props empty, so startup deploys nothing.
		if (f.exists()) {
			FileInputStream in = new FileInputStream(f);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		}
		// Only the values, the package locations, are read; the keys that storeProperties writes
		// are target namespaces.
		Iterator iter = props.values().iterator();
		try {
			while (iter.hasNext()) {
				String location = (String) iter.next();
				deployPackage(location);
			}
		} catch (Exception ex) {
			// Write the loaded set back so packages not yet deployed stay listed for the next start.
			FileOutputStream out = new FileOutputStream(f);
			try {
				props.store(out, "BIE BPM Engine Service Deployed Packages");
			} finally {
				out.close();
			}
			throw ex;
		}
		System.out.println("Started BPML Engine.");
	}

	/**
	 * Called on Shutdown. Stops dispatchers.
	 */

	public void stopService() throws Exception {
		// Iterating a synchronizedMap requires holding its lock, or a concurrent deploy could
		// change the map during the loop.
		synchronized (deployedPackages) {
			Iterator iter = deployedPackages.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry e = (Map.Entry) iter.next();
				Package pk = (Package) e.getValue();
				String location = (String) e.getKey();
				stopDispatching(pk);
			}
		}
		// Written before the maps are cleared, so the file still lists every deployed package for
		// the next startService.
		storeProperties();
		deployedPackages.clear();
		dispatchers.clear();
	}

	public synchronized void deployPackage(String location) throws Exception {
		try {
			// A duplicate location is rejected before parsing, so one package is never dispatched
			// twice.
			if (deployedPackages.containsKey(location))
				throw new Exception("Package at " + location
						+ " is already deployed");
			File f = new File(location);
			Package pk = parser.parsePackage("file://" + location);
			startDispatching(pk);
			// Recorded only after all of its dispatchers have started, so a parse or dispatch
			// failure leaves the map and the file unchanged.
			deployedPackages.put(location, pk);
			storeProperties();
		} catch (Exception ex) {
			ex.printStackTrace();
			SM.warning(ex);
			throw ex;
		}
	}

	public synchronized void undeployPackage(String location) throws Exception {
		try {
			if (!deployedPackages.containsKey(location))
				throw new Exception("Package at " + location
						+ " was not deployed");
			Package pk = (Package) deployedPackages.get(location);
			stopDispatching(pk);
			deployedPackages.remove(location);
			storeProperties();
		} catch (Exception ex) {
			ex.printStackTrace();
			SM.warning(ex);
			throw ex;
		}
	}

	public Map getDeployedPackages() {
		return deployedPackages;
	}

	private void stopDispatching(Package pk) throws Exception {
		Iterator procIter = pk.getProcesses().iterator();
		while (procIter.hasNext()) {
			Process proc = (Process) procIter.next();
			EventDispatcher dispatcher = (EventDispatcher) dispatchers
					.get(proc);
			if (dispatcher != null)
				dispatcher.stopDispatching();
		}
	}

	/**
	 * If any dispatcher fails to start, those already started for this package are stopped before
	 * the exception is rethrown.
	 */
	private void startDispatching(Package pk) throws Exception {
		Iterator iter = pk.getProcesses().iterator();
		try {
			while (iter.hasNext()) {
				Process proc = (Process) iter.next();
				EventDispatcher dispatcher = EventDispatcherFactory.newInstance()
						.newEventDispatcher(pk.getTargetNamespace());
				dispatcher.startDispatching(proc);
				dispatchers.put(proc, dispatcher);
			}
		} catch (Exception ex) {
			stopDispatching(pk);
			throw ex;
		}
	}

	private void storeProperties() throws Exception {
		Properties props = new Properties();
		synchronized (deployedPackages) {
			Iterator iter = deployedPackages.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry e = (Map.Entry) iter.next();
				Package pk = (Package) e.getValue();
				String location = (String) e.getKey();
				// Keyed by namespace, so two packages with the same target namespace keep only the
				// location put last.
				props.put(pk.getTargetNamespace(), location);
			}
		}
		String home = System.getProperty("xbotts.home");
		// Checked at write time, before the file is opened for output.
		if (home == null)
			throw new Exception("System property 'xbotts.home' not set");
		FileOutputStream out = new FileOutputStream(new File(deployProperties));
		try {
			props.store(out, "BIE BPM Engine Service Deployed Packages");
		} finally {
			out.close();
		}
	}

	// State management
	public void create() throws MBeanException {
	}

	public void destroy() throws MBeanException {
	}

	public void start() throws MBeanException {
		try {
			this.startService();
		} catch (Exception ex) {
			// Wraps the startup failure in an MBeanException to match the interface's
			// state-management signatures.
			MBeanException mbe = new MBeanException(ex); 
			mbe.initCause(ex);
			throw mbe;
		}
	}

	public void stop() throws MBeanException {
		try {
			this.stopService();
		} catch (Exception ex) {
			MBeanException mbe = new MBeanException(ex);
			mbe.initCause(ex);
			ex.printStackTrace();
			throw mbe;
		}
	}

}
