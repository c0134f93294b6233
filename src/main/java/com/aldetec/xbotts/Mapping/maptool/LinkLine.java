package com.aldetec.xbotts.Mapping.maptool;

/**
 * One line of the link overlay, in the link panel's coordinates: from (x1, y1) at the source end
 * to (x2, y2) at the target end. An end is marked only where its own row or box shows.
 */
public class LinkLine {
	public int x1, y1, x2, y2;
	public boolean srcVisible, tgtVisible;
}
