/*
 * Callback contract for a plugin: initializing and removing notices, its facility names, and each
 * bundle deployed or undeployed with root, class loader and section.
 */
package com.aldetec.bie.plugin;

import java.io.File;

public interface PluginListener
{
	public void initializing() throws PluginException;
	
	public String[] getFacilities();
	public void removing();
	public void deploying(String bundleName, File root,
			ClassLoader classLoader, PluginConfig p) throws PluginException;
	public void undeploying(String bundleName, File root,
			ClassLoader classLoader, PluginConfig p) throws PluginException;
}
