package com.aldetec.xbotts.Mapping.maptool;

import java.io.File;

/**
 * A map jar: an archive of maps and their schemas to be read into the repositories.
 */
public abstract class AbstractMapJar {

	File jar;

	public void setJar(File jar) {
		this.jar = jar;
	}

	public abstract void readToRepository() throws Exception;

	public String getJarDescription() {
		return jar.getName();
	}
}
