package com.aldetec.xbotts.Mapping.maptool.commands;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Mapping.maptool.MapToolDataModel;
import com.aldetec.xbotts.Mapping.structures.Command;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Command that hard links a source field to a target field, after the controller's check of their
 * repetition; undo is an UnlinkCommand.
 */
public class LinkCommand extends AbstractUndoableEdit implements Command {

	public LinkCommand(Linkable source, Linkable target) {
		this.source = source;
		this.target = target;
	}

	MapToolController controller = MapToolController.getInstance();
	MapToolDataModel mtdm = controller.getMapDataModel();
	Linkable source;
	Linkable target;

	public void redo() throws CannotRedoException {
		super.redo();
		execute();
	}

	public void undo() throws CannotUndoException {
		super.undo();
		new UnlinkCommand(source, target).execute();
	}

	public void execute() {
		if (controller.analyzeLink(source, target)) {
			mtdm.addLink(source, target);
		}
	}
}
