/*
 * Removes a hard link between two linkables as an undoable edit. execute clears the link on the
 * source, then on the target, then in the map data model. undo asks the model to add the link
 * back, and redo repeats execute.
 */
package com.aldetec.xbotts.Mapping.maptool.commands;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Mapping.maptool.MapToolDataModel;
import com.aldetec.xbotts.Mapping.structures.Command;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UnlinkCommand extends AbstractUndoableEdit implements Command{
	
	public UnlinkCommand(Linkable source, Linkable target){
		this.source = source;
		this.target = target;
		
	}
	
	/**
	 * Initialized before the constructor body runs, so the model used is the one current when the
	 * edit is built.
	 */
	MapToolController controller = MapToolController.getInstance();
	MapToolDataModel mtdm = controller.getMapDataModel();
	Linkable source;
	Linkable target;
	
	
	
	public void redo() throws CannotRedoException {
		execute();
	}

	public void undo() throws CannotUndoException {
			mtdm.addLink(source, target);
	}

	public void execute() {
		source.removeHardLinkTarget(target);
		target.removeHardLinkSource(source);
		mtdm.removeLink(source, target);
		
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
