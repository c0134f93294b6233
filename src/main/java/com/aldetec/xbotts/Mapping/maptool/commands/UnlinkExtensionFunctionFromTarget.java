/*
 * Removes the link from an extension function to a target linkable as an undoable edit. execute
 * unlinks them in the map data model and then drops the function from the target's function call
 * sources. undo restores the target side first, then asks the model to relink and keeps the
 * returned pair. Failures in undo are posted through the controller instead of thrown, so the undo
 * manager sees a normal return.
 */
package com.aldetec.xbotts.Mapping.maptool.commands;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.compiler.LinkedPair;
import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Mapping.maptool.MapToolDataModel;
import com.aldetec.xbotts.Mapping.structures.Command;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UnlinkExtensionFunctionFromTarget extends AbstractUndoableEdit implements Command {

	ExtensionFunction function;
	Linkable target;

	public UnlinkExtensionFunctionFromTarget(ExtensionFunction function, Linkable target) {
		this.function = function;
		this.target = target;
	}
	MapToolController mtc = MapToolController.getInstance();
	MapToolDataModel mtdm = mtc.getMapDataModel();
	LinkedPair pair;
	public void redo() throws CannotRedoException {
		execute();		
	}

	public void undo() throws CannotUndoException {
		try {
			// any link type other than 0 means the target already has a source
			if (target.getLinkType() != 0) {
				// The warning replaces the relink, so the target keeps its current source and
				// nothing is changed.
				mtc.postWarning("Target '" + target.getName() + "' is already linked, cannot add another source.");
				return;
			}
			target.addFunctionCallSource(function);
			pair = mtdm.linkExtensionFunctionToTarget(function, target);			
		} catch (Exception ex) {
			mtc.postException(ex);
		}
	}

	public void execute() {
		mtdm.unlinkExtensionFunctionFromTarget(function, target);
		target.removeFunctionCallSource(function);		
	}

	public String getPresentationName() {
		return "Removed link";
	}

	public String getUndoPresentationName() {
		return "Undo Remove link";
	}

	public String getRedoPresentationName() {
		return "Redo Remove link";
	}

	public boolean canRedo() {
		return true;
	}

	public boolean canUndo() {
		return true;
	}

}
