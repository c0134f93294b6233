/*
 * Management interface for BPMLEngine: deploy, undeploy and list packages by file location, and
 * drive the engine's start and stop lifecycle.
 */
package com.aldetec.bie.bpm.engine;

import java.util.Map;

import javax.management.MBeanException;

public interface BPMLEngineMBean {
	public void deployPackage(String location) throws Exception;

	public void undeployPackage(String location) throws Exception;

	public Map getDeployedPackages();

	// State Management

	public void stop() throws MBeanException;

	public void start() throws MBeanException;

	public void create() throws MBeanException;

	public void destroy() throws MBeanException;
}
