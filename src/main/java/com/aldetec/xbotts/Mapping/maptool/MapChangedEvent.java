/*
 * Event object with no state beyond the EventObject source it wraps.
 */
package com.aldetec.xbotts.Mapping.maptool;

import java.util.EventObject;

public class MapChangedEvent extends EventObject {

	public MapChangedEvent(Object source) {
		super(source);
	}
}
