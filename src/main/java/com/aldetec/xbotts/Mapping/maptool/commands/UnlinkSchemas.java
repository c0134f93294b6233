/*
 * The link is found by its source, and its DOM element is kept after removal so undo can append
 * that same element, with its id intact, back to the map table. Undo must restore the source's
 * single hard link target, so an existing target is first removed by a separate unlink edit that
 * is registered with the undo manager. The controller is fixed at construction, while the data
 * model is read again on each execute.
 */
package com.aldetec.xbotts.Mapping.maptool.commands;

import com.aldetec.xbotts.Mapping.compiler.Link;
import com.aldetec.xbotts.Mapping.compiler.LinkPath;
import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Mapping.maptool.MapToolDataModel;
import com.aldetec.xbotts.Mapping.structures.Command;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.w3c.dom.Element;

/** Removes the link between a source and a target schema branch.
 * 
 * execute and redo delete the link element from the mapping schema;
 * undo restores the link and appends the removed link element again.
 *
 */
public class UnlinkSchemas extends AbstractUndoableEdit implements
		Command {

	MapToolController controller;
	MapToolDataModel mtdm;
	Linkable source;
	Linkable target;
	/**
	 * Null when execute found no link for the source; undo then does nothing.
	 */
	Element linkElement;
	Integer id;

// --- constructors -----------------------------------------	
	public UnlinkSchemas(Linkable source, Linkable target) {
		super();
		this.source = source;
		this.target = target;
		controller = MapToolController.getInstance();

	}

	public void redo() throws CannotRedoException {
		execute();

	}

	public void undo() throws CannotUndoException {
		
		if (linkElement == null) {
			return;
		}
		// If the user declines, undo stops with no change; an exception from the prompt becomes
		// CannotUndoException.
		if (source.getHardLinkTarget() != null) {
			try {
				if (!controller.recoverableError(source
						+ " is linked to "
						+ source.getHardLinkTarget()
						+ ". Remove association?")) {
					return;
				}
			} catch (Exception ex) {
				throw new CannotUndoException();
			}
				// The existing link is removed through its own edit so that this removal can
				// itself be undone.
				UnlinkSchemas cmd = new UnlinkSchemas(source,
						source.getHardLinkTarget());
				cmd.execute();
				controller.getUndoManager().addEdit(cmd);
		}

		source.setHardLinkTarget(target);
		target.setHardLinkSource(source);

		MapToolController controller = MapToolController
				.getInstance();
		MapToolDataModel mtdm = controller.getMapDataModel();
		LinkPath srcPath = new LinkPath(source);
		LinkPath tgtPath = new LinkPath(target);
		Link link = new Link(srcPath, tgtPath);

		controller.getLinkPanel().addLink(source, source.getHardLinkTarget());
		controller.view.repaint();
		Element mapTable = mtdm.getMapTable();
		// The element removed by execute goes back as the last child of the map table.
		mapTable.appendChild(linkElement);
	}

	public void execute() {
		mtdm = controller.getMapDataModel();
		Element mapTable = mtdm.getMapTable();
		linkElement = mtdm.getLinkForSource(source);
		if (linkElement == null) {
			return;
		}
		// The id attribute must parse as an integer, or NumberFormatException stops execute before
		// any link is removed.
		id = new Integer(linkElement.getAttribute("id"));
		mtdm.removeLinkElement(id.intValue());
		
		source.removeHardLinkTarget(target);  // remove it from the source linkable
		target.removeHardLinkSource(source);	// remove it from the target linkable
		controller.getLinkPanel().removeLink(source, target); // remove it from the link panel	
	}

	public String getPresentationName() {
		return "unlink- "+source.getName()+" -> "+target.getName();
	}

	public String getUndoPresentationName() {
		return "undo unlink- "+source.getName()+" -> "+target.getName();
	}

	public String getRedoPresentationName() {
		return "redo unlink- "+source.getName()+" -> "+target.getName();
	}

	public boolean canRedo() {
		return true;
	}

	public boolean canUndo() {
			return true;
		}
	
}
