package com.aldetec.xbotts.Mapping.maptool;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Shared by the commands that link macros: it hands out Link ids of the open map and keeps the
 * Link elements they added.
 */
public class CommandContext {

	static CommandContext instance;
	ArrayList links = new ArrayList();

	public static CommandContext getInstance() {
		if (instance == null) instance = new CommandContext();
		return instance;
	}

	public int getNextLinkId() {
		return MapToolController.getInstance().getMapDataModel().getNextLinkId();
	}

	public void addLinkReferenceToContext(Element link) {
		links.add(link);
	}
}
