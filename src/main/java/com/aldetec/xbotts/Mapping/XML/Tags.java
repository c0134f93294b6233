package com.aldetec.xbotts.Mapping.XML;

/**
 * Marker for the classes that read and write the map format's tags.
 */
public interface Tags {
}
