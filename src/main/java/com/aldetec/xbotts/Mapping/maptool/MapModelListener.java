package com.aldetec.xbotts.Mapping.maptool;

/**
 * Told of the changes of a MapToolDataModel. The event's source is the ExtensionFunction for
 * function events and the LinkedPair for link and context mapping events.
 */
public interface MapModelListener {

	public void linkAdded(MapChangedEvent e);
	public void linkRemoved(MapChangedEvent e);
	public void extensionFunctionAdded(MapChangedEvent e);
	public void extensionFunctionRemoved(MapChangedEvent e);
	public void contextMappingAdded(MapChangedEvent e);
	public void contextMappingRemoved(MapChangedEvent e);
}
