package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.macro.MutableParameter;

/**
 * Opens the editors of a function's constants: the properties editor beside the console.
 */
public class ParameterEditorController {

	public ParameterEditorController(MutableParameter[] parameters) {
		if (parameters.length > 0) {
			MapToolController.getInstance().showExtensionProperties(parameters[0].getExtensionFunction());
		}
	}
}
