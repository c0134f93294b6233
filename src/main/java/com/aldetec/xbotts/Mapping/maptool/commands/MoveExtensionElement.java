/*
 * Moves an extension element's component on the canvas as an undoable edit and keeps the mapping
 * document in step. The caller supplies both bounds: execute and redo apply newBounds, and undo
 * applies oldBounds. Each of them sets the component bounds, writes x and y into the element's
 * locX and locY attributes, and repaints the link panel so drawn links follow the component. Only
 * the position is stored in the document; width and height reach the component alone.
 */
package com.aldetec.xbotts.Mapping.maptool.commands;

import com.aldetec.xbotts.Mapping.macro.ExtensionElement;
import com.aldetec.xbotts.Mapping.maptool.MacroComponent;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Mapping.structures.Command;

import java.awt.Rectangle;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.w3c.dom.Element;

public class MoveExtensionElement extends AbstractUndoableEdit implements Command {

	ExtensionElement extensionElement;
	MacroComponent component;
	Rectangle newBounds;
	Rectangle oldBounds;

	public MoveExtensionElement(ExtensionElement ext, Rectangle newBounds, Rectangle oldBounds) {
		this.extensionElement = ext;
		// The element's UI must be a MacroComponent, or the cast throws ClassCastException at
		// construction.
		this.component = (MacroComponent)ext.getUI();
		this.newBounds = newBounds;
		this.oldBounds = oldBounds;
	}

	public void redo() throws CannotRedoException {
		MapToolController mtc = MapToolController.getInstance();
		component.setBounds(newBounds);
		Element extElem = mtc.getMapDataModel().getExtensionElement(extensionElement);
		// For example, newBounds (120, 40, 200, 80) yields locX="120" and locY="40".
		extElem.setAttribute("locX", Integer.toString(newBounds.x));
		extElem.setAttribute("locY", Integer.toString(newBounds.y));
		mtc.getLinkPanel().repaint();
	}

	public void undo() throws CannotUndoException {
		MapToolController mtc = MapToolController.getInstance();
		component.setBounds(oldBounds);
		Element extElem = mtc.getMapDataModel().getExtensionElement(extensionElement);
		extElem.setAttribute("locX", Integer.toString(oldBounds.x));
		extElem.setAttribute("locY", Integer.toString(oldBounds.y));
		mtc.getLinkPanel().repaint();
	}

	public void execute() {
		MapToolController mtc = MapToolController.getInstance();
		component.setBounds(newBounds);
		Element extElem = mtc.getMapDataModel().getExtensionElement(extensionElement);
		extElem.setAttribute("locX", Integer.toString(newBounds.x));
		extElem.setAttribute("locY", Integer.toString(newBounds.y));
		mtc.getLinkPanel().repaint();
	}

	public String getPresentationName() {
		return "Move Extension Element";
		}

	public String getUndoPresentationName() {
		return "Undo Add Extension Element";
		}
	
	public String getRedoPresentationName() {
		return "Redo Add Extension Element";
		}
	public boolean canRedo() {
		return true;
		}
	public boolean canUndo() {
		return true;
		}
}
