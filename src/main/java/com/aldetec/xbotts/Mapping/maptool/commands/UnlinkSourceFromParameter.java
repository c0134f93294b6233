/*
 * Removes the link from a linkable source to an extension function parameter as an undoable edit.
 * execute unlinks them in the map data model, clears the parameter's link source and drops the
 * parameter from the source's targets; redo repeats execute. undo relinks them through the model,
 * keeps the returned pair and restores both sides.
 */
package com.aldetec.xbotts.Mapping.maptool.commands;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.compiler.LinkedPair;
import com.aldetec.xbotts.Mapping.macro.Parameter;
import com.aldetec.xbotts.Mapping.maptool.ExtensionComponent;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Mapping.maptool.MapToolDataModel;
import com.aldetec.xbotts.Mapping.structures.Command;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UnlinkSourceFromParameter extends AbstractUndoableEdit implements Command {

	Linkable source;
	ExtensionComponent component;
	Parameter parameter;
	LinkedPair pair;

	public UnlinkSourceFromParameter(Linkable source, Parameter parameter) {
		this.source = source;
		this.parameter = parameter;

	}
	/**
	 * Field initializers run before the constructor body, so the controller and model are taken
	 * when the edit is built.
	 */
	MapToolController mtc =  MapToolController.getInstance();
	MapToolDataModel mtdm = mtc.getMapDataModel();

	public void redo() throws CannotRedoException {
		execute();
	}

	public void undo() throws CannotUndoException {
		try {
			// A parameter may hold one source, so the relink is skipped with a warning when one is
			// already set. Exceptions are posted rather than thrown.
			if (parameter.getLinkSource() == null) {
				pair = mtdm.linkSourceToExtensionFunctionParameter(source, parameter);
			} else {
				mtc.postWarning("Parameter is linked to: "+ source.getName() + ". <br>Parameters cannot have more than one source");
				return;
			}
			parameter.setLinkSource(source);
			source.addExtensionParameterTarget(parameter);
		} catch (Exception ex) {
			mtc.postException(ex);
		}
	}

	public void execute() {
		mtdm.unlinkSourceFromExtensionFunctionParameter(source, parameter);
		parameter.setLinkSource(null);
		source.removeExtensionParameterTarget(parameter);		
	}

	public String getPresentationName() {
		return "Removed parameter link";
	}

	public String getUndoPresentationName() {
		return "Undo remove  Parameter link";
	}

	public String getRedoPresentationName() {
		return "Redo remove  Parameter link";
	}

	
	public boolean canRedo() {
		return true;
	}

	
	public boolean canUndo() {
		return true;
	}

}
