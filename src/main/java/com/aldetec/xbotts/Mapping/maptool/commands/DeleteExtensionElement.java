/*
 * Removes an extension element and its macro component from the map as an undoable edit. The
 * element is taken from the component when the edit is built, so both refer to the same pair.
 * execute saves the component's bounds, then removes it from the link panel and the element from
 * the data model. undo adds the element back to the model and the component back to the panel at
 * those saved bounds, and redo removes them again.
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

/**
 * This is a destructive command as it deletes the extension element.
 *
 */
public class DeleteExtensionElement extends AbstractUndoableEdit
    implements Command
{
  ExtensionElement extensionElement;
  MacroComponent component;
  /**
   * Set only by execute; redo does not refresh it, so repeated undo and redo cycles keep restoring
   * the position captured by the first execute.
   */
  Rectangle lastKnownBounds;
  
  public DeleteExtensionElement( MacroComponent component) {
    this.component = component;
    // Taking the element from the component ties this edit to what was selected; a null component
    // makes construction throw here.
    extensionElement = component.getExtensionElement();
  }
  
  /* (non-Javadoc)
   * @see com.aldetec.xbotts.Mapping.structures.Command#redo()
   */
  public void redo() throws CannotRedoException {
    MapToolController mtc = MapToolController.getInstance();
    mtc.getMapDataModel().removeExtensionElement(extensionElement);
    mtc.getLinkPanel().removeMacro(component);
  }
  
  /* (non-Javadoc)
   * @see com.aldetec.xbotts.Mapping.structures.Command#undo()
   */
  public void undo() throws CannotUndoException {
    MapToolController mtc = MapToolController.getInstance();
    // The element goes back into the data model before its component returns to the panel, the
    // reverse of execute's order.
    mtc.getMapDataModel().addExtensionElement(extensionElement);
    mtc.getLinkPanel().addMacro(component, lastKnownBounds);
  }
  
  /* (non-Javadoc)
   * @see com.aldetec.xbotts.Mapping.structures.Command#execute()
   */
  public void execute() {
    MapToolController mtc = MapToolController.getInstance();
    // Captured before removeMacro so undo can put the component back where it stood.
    lastKnownBounds = component.getBounds();
    mtc.getLinkPanel().removeMacro(component);
    mtc.getMapDataModel().removeExtensionElement(extensionElement);
  }

  /* (non-Javadoc)
   * @see javax.swing.undo.AbstractUndoableEdit#getPresentationName()
   */
  public String getPresentationName() {
    return "Delete Extension Element";
  }
  /* (non-Javadoc)
   * @see javax.swing.undo.AbstractUndoableEdit#getUndoPresentationName()
   */
  public String getUndoPresentationName() {
    return "Undo Delete Extension Element";
  }
  /* (non-Javadoc)
   * @see javax.swing.undo.AbstractUndoableEdit#getRedoPresentationName()
   */
  public String getRedoPresentationName() {
    return "Redo Delete Extension Element";
  }
  
  
  /* (non-Javadoc)
   * @see javax.swing.undo.AbstractUndoableEdit#canRedo()
   */
  public boolean canRedo() {
    return true;
  }
  /* (non-Javadoc)
   * @see javax.swing.undo.AbstractUndoableEdit#canUndo()
   */
  public boolean canUndo() {
    return true;
  }
}
