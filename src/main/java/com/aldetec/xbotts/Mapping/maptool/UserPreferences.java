package com.aldetec.xbotts.Mapping.maptool;

/**
 * Preferences by group and key, kept as "group.key" in the Map Builder's properties.
 */
public class UserPreferences {

	public static Object getPreference(String group, String key, Object defaultValue) {
		String value = MapToolController.getInstance().getPreference(group + "." + key);
		return value != null ? value : defaultValue;
	}
}
