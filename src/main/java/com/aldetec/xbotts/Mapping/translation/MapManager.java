package com.aldetec.xbotts.Mapping.translation;

import java.util.List;

/**
 * newInstance always returns a fresh DefaultMapManager, and getMapList yields MapProperties
 * entries.
 */
public abstract class MapManager {

	/**
	 * Creates an instance of an existing translation map manager.
	 * 
	 * @return MapManager 
	 */
	public static MapManager newInstance() {
		// TODO: add factory instantiation
		return new DefaultMapManager();
	}
	
	
	/**
	 * Gets the list of maps managed by this MapManager. 
	 * 
	 * @return List of MapProperties
	 */
	public abstract List getMapList(); 
	
}
