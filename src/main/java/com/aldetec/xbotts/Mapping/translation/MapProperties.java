package com.aldetec.xbotts.Mapping.translation;

/**
 * One entry of MapManager.getMapList: a map in the map repository, by its file name.
 */
public class MapProperties {
	String name;

	public void setName(String name) {
		this.name = name;
	}
}
