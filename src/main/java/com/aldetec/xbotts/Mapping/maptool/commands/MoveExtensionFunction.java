/*
 * Moves an extension function's component as an undoable edit, updating three places in the same
 * order each time. First come the function's own x and y, then the locX and locY attributes of its
 * element in the mapping document, then the component bounds. execute and redo apply newBounds,
 * and undo applies oldBounds; each ends with a link panel repaint so drawn links follow. The
 * component is read from the function once, at construction.
 */
package com.aldetec.xbotts.Mapping.maptool.commands;

import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Mapping.maptool.MapToolDataModel;
import com.aldetec.xbotts.Mapping.structures.Command;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.w3c.dom.Element;

public class MoveExtensionFunction extends AbstractUndoableEdit implements Command {


	ExtensionFunction extensionFunction;
	Component component;
	Rectangle newBounds;
	Rectangle oldBounds;

	public MoveExtensionFunction(ExtensionFunction ext, Rectangle newBounds, Rectangle oldBounds) {
		this.extensionFunction = ext;
		this.component = extensionFunction.getUI();
		this.newBounds = newBounds;
		this.oldBounds = oldBounds;
	}
	/**
	 * These initializers run before the constructor body, so the controller and data model are
	 * taken when the edit is built and reused by every later undo and redo.
	 */
	MapToolController mtc = MapToolController.getInstance();
	MapToolDataModel mtdm = mtc.getMapDataModel();

	public void redo() throws CannotRedoException {
		extensionFunction.setX(newBounds.x);
		extensionFunction.setY(newBounds.y);
		Element e = mtdm.getExtensionFunctionElement(extensionFunction);
		e.setAttribute("locX", Integer.toString(newBounds.x));
		e.setAttribute("locY", Integer.toString(newBounds.y));
		// Width and height take effect only here; the function and the document keep just the
		// position.
		component.setBounds(newBounds);
		mtc.getLinkPanel().repaint();
	}

	public void undo() throws CannotUndoException {
		extensionFunction.setX(oldBounds.x);
		extensionFunction.setY(oldBounds.y);
		Element e = mtdm.getExtensionFunctionElement(extensionFunction);
		e.setAttribute("locX", Integer.toString(oldBounds.x));
		e.setAttribute("locY", Integer.toString(oldBounds.y));
		component.setBounds(oldBounds);
		mtc.getLinkPanel().repaint();
	}

	public void execute() {
		extensionFunction.setX(newBounds.x);
		extensionFunction.setY(newBounds.y);
		Element e = mtdm.getExtensionFunctionElement(extensionFunction);
		e.setAttribute("locX", Integer.toString(newBounds.x));
		e.setAttribute("locY", Integer.toString(newBounds.y));
		component.setBounds(newBounds);
		mtc.getLinkPanel().repaint();
	}

	public String getPresentationName() {
		return "Moved";
		}

	public String getUndoPresentationName() {
		return "Moved Back";
		}
	
	public String getRedoPresentationName() {
		return "Moved Again";
		}
	public boolean canRedo() {
		return true;
		}
	public boolean canUndo() {
		return true;
		}

}
