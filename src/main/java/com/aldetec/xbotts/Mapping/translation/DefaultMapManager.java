/*
 * Builds the list of available maps from the .xml files in the map repository directory.
 */
package com.aldetec.xbotts.Mapping.translation;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class DefaultMapManager extends MapManager {

	public List getMapList() {
		
		File repository = new File(Translator.MAP_REPOSITORY); 
		
		// The suffix check is case-sensitive, so a file named A.XML is left out.
		String[] maps = repository.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if(name.endsWith(".xml")) {
					return true;
				}
				return false;
			}
			
		});
		
		ArrayList list = new ArrayList();
		// list returns null when the repository is missing or unreadable, and that gives an empty
		// list.
		for(int i = 0; maps != null && i < maps.length; i++) {
			MapProperties mp = new MapProperties();
			// Only the bare file name is stored, not its path.
			mp.setName(maps[i]);
			list.add(mp);
		}
		return list;
	}

}
