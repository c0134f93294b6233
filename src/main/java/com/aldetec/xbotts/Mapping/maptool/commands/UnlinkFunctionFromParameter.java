/*
 * Removes the link from an extension function to a function parameter as an undoable edit. execute
 * unlinks them in the map data model and clears the parameter's extension source. undo relinks
 * them in the model, keeps the returned pair and sets the source back; redo repeats execute.
 */
package com.aldetec.xbotts.Mapping.maptool.commands;

import com.aldetec.xbotts.Mapping.compiler.LinkedPair;
import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.macro.Parameter;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Mapping.maptool.MapToolDataModel;
import com.aldetec.xbotts.Mapping.structures.Command;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UnlinkFunctionFromParameter extends AbstractUndoableEdit implements Command {

	ExtensionFunction source;
	Parameter target;
	LinkedPair pair;

	public UnlinkFunctionFromParameter(ExtensionFunction source, Parameter target) {
		this.source = source;
		this.target = target;

	}
	MapToolController mtc =  MapToolController.getInstance();
	MapToolDataModel mtdm = mtc.getMapDataModel();
	
	public void redo() throws CannotRedoException {
		execute();
	}

	public void undo() throws CannotUndoException {
		// Unlike the source-to-parameter undo, no check is made for a source already on the
		// parameter. Any exception is posted to the controller, not thrown.
		try {

			pair = mtdm.linkExtensionFunctionToParameter(source, target);			
			target.setExtensionSource(source);
		} catch (Exception ex) {
			mtc.postException(ex);
		}
	}

	public void execute() {
		mtdm.unlinkExtensionFunctionFromParameter(source, target);
		target.setExtensionSource(null);		
	}

	public String getPresentationName() {
		return "Remove link";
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
