/*
 * Runs a version upgrade whose steps are listed in an XML configuration read through
 * UpgradeConfigurationDAO. Each listed task class is instantiated and executed in document order,
 * and then the database version record is set to the running client version. The DAO is built
 * lazily and cached, and it receives the writer held in pw. So execute should be called before the
 * file-list methods if their log output is wanted.
 */
package com.aldetec.bie.installer;

import com.aldetec.bie.persistent.Version;
import com.aldetec.xbotts.client.runtime.ClientRuntime;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigurableUpgrade implements Upgrade {
	
	/**
	 * Created on first use by loadUpgradeConfigurationDAO and reused by every later call, so the
	 * XML is parsed only once.
	 */
	UpgradeConfigurationDAO dao;
	String version;
	PrintWriter pw;
	
	public ConfigurableUpgrade(String version) {
		this.version = version;
	}

	public boolean backup(PrintWriter pw, Map configuration) {
		return false;
	}
	
	private void loadUpgradeConfigurationDAO() throws Exception {
		if (dao == null) {
			dao = new UpgradeConfigurationDAO(pw, version);
		}
		
	}
	
	public boolean execute(PrintWriter pw, Map configuration) {
		this.pw = pw;
		pw.println("Running configurable upgrade for version: " + version);
		try {
			loadUpgradeConfigurationDAO();
			Iterator iter = dao.getUpgradeTasks().iterator();
			while (iter.hasNext()) {
				UpgradeTask next = (UpgradeTask) iter.next();
				next.execute(pw, configuration);
			}
			// Reached only after the task loop completes without an exception; a throwing task or
			// a failed version write makes execute return false.
			try {
				Version.create(
					ClientRuntime.getMajorVersion(),
					ClientRuntime.getMinorVersion(),
					ClientRuntime.getIncrementalVersion(),
					"upgrade");
			} catch (Exception e) {
				pw.println("ERROR: version update failed");
				e.printStackTrace(pw);
				return false;
			}

		} catch (Exception ex) {
			ex.printStackTrace(pw);
			return false;
		}
		return true;
	}
	

	/**
	 * Returns null if the configuration cannot be loaded or read, after printing the stack trace
	 * to pw.
	 */
	public List getFileUpdateList() {
		try {
			loadUpgradeConfigurationDAO();
			return dao.getUpdatedFiles();
		} catch (Exception ex ) {
			ex.printStackTrace(pw);
		}
		return null;
	}
	
	public List getRemovedFileList() {
		try {
			loadUpgradeConfigurationDAO();
			return dao.getRemovedFiles();
		} catch (Exception ex) {
			ex.printStackTrace(pw);
		}
		return null;
	}
	
}
