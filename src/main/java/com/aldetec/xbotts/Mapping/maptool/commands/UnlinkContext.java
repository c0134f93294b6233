/*
 * Removes a context mapping between two linkables as an undoable edit. execute drops the target
 * from the source's target contexts and the source from the target's source contexts. It then has
 * the map data model remove the mapping, and redo repeats execute.
 */
package com.aldetec.xbotts.Mapping.maptool.commands;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.compiler.LinkedPair;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Mapping.maptool.MapToolDataModel;
import com.aldetec.xbotts.Mapping.structures.Command;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UnlinkContext extends AbstractUndoableEdit implements Command{
	
	public UnlinkContext(Linkable source, Linkable target){
		this.source = source;
		this.target = target;
		
	}
	
	MapToolController controller = MapToolController.getInstance();
	/**
	 * Set by the field initializers before the constructor body, so undo and redo use the model
	 * that was current at construction.
	 */
	MapToolDataModel mtdm = controller.getMapDataModel();
	Linkable source;
	Linkable target;
	/**
	 * Holds the pair returned by the latest execute or undo.
	 */
	LinkedPair pair;
	
	
	
	public void redo() throws CannotRedoException {
		execute();
	}

	/**
	 * Recreates the mapping, which adds each linkable back to the other's context list, and keeps
	 * the pair it returns.
	 */
	public void undo() throws CannotUndoException {
		pair = mtdm.createContextMapping(source,target);
	}

	public void execute() {
		source.getTargetContexts().remove(target);
		target.getSourceContexts().remove(source);
		pair = mtdm.removeContextMapping(source,target);
	}

	public String getPresentationName() {
		return "";
		}
	
	public String getUndoPresentationName() {
		return "";
		}

	public String getRedoPresentationName() {
		return "";
		}

	public boolean canRedo() {
		return true;
		}

	public boolean canUndo() {
		return true;
		}
}
