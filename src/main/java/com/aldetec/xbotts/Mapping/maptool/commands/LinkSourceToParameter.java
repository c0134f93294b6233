/*
 * Links a linkable source to a parameter of an extension function as an undoable edit. execute
 * asks the map data model for the link and keeps the returned pair, then records the link on both
 * the parameter and the source. undo hands that pair back to the model and clears both sides. The
 * pair also acts as a flag: it is null until a link is made and again after an undo.
 */
package com.aldetec.xbotts.Mapping.maptool.commands;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.compiler.LinkedPair;
import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.macro.Parameter;
import com.aldetec.xbotts.Mapping.maptool.ExtensionComponent;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Mapping.maptool.MapToolDataModel;
import com.aldetec.xbotts.Mapping.structures.Command;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class LinkSourceToParameter extends AbstractUndoableEdit implements Command {
	Linkable source;
	ExtensionFunction extensionFunction;
	ExtensionComponent component;
	Parameter parameter;
	LinkedPair pair;
	
	public LinkSourceToParameter(Linkable source, Parameter parameter, ExtensionFunction extensionFunction) {
		this.source = source;
		this.parameter = parameter;
		this.extensionFunction = extensionFunction;
	}
	/**
	 * Instance initializers run before the constructor body even though they appear after it, so
	 * the controller and model are taken when the edit is created.
	 */
	MapToolController mtc = MapToolController.getInstance();
	MapToolDataModel mtdm = mtc.getMapDataModel();

	public void redo() throws CannotRedoException {
		execute();
	}

	public void undo() throws CannotUndoException {
		// Null when execute refused the link or undo already ran, so a repeated undo does nothing.
		if (pair == null) {
			return;
		}
		mtdm.unlinkSourceFromExtensionFunctionParameter(pair);
		parameter.setLinkSource(null);
		source.removeExtensionParameterTarget(parameter);
		pair = null;
	}

	public void execute() {
		try{
			// A parameter takes one source, so an existing one is reported with a warning and left
			// in place, with the pair untouched.
			if(parameter.getLinkSource() ==null) {
				pair = mtdm.linkSourceToExtensionFunctionParameter(source, parameter);
			} else {
				mtc.postWarning("<html>Parameter is already linked to: " + parameter.getLinkSource().getName() + ".");
				return;
			}
			
			parameter.setLinkSource(source);
			source.addExtensionParameterTarget(parameter);
		} catch (Exception ex) {
			mtc.postException(ex);
		}

	}

	public String getPresentationName() {
		return "Add  Parameter link";
		}

	public String getUndoPresentationName() {
		return "Undo Add  Parameter link";
		}

	public String getRedoPresentationName() {
		return "Redo Add  Parameter link";
		}
	
	public boolean canRedo() {
		return true;
		}
	
	public boolean canUndo() {
		return true;
		}

}
