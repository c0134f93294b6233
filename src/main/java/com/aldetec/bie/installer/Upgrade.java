/*
 * Contract for one install or version upgrade step: its execute and backup actions, and the paths
 * to copy and remove.
 */
package com.aldetec.bie.installer;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

public interface Upgrade {
	public boolean backup(PrintWriter pw, Map configuration);
	public boolean execute(PrintWriter pw, Map configuration);
	public List getFileUpdateList();
	public List getRemovedFileList();
}
