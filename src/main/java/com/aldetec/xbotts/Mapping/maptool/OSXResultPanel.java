/*
 * ResultPanel taking an OSXExtensionComponent as owner; all behaviour comes from ResultPanel.
 */
package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;

public class OSXResultPanel extends ResultPanel {

	public OSXResultPanel(ExtensionFunction function, OSXExtensionComponent owner) {
		super(function, owner);
	}
}
