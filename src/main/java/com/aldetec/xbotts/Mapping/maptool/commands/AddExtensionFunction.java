/*
 * Adds an extension function to the map data model as an undoable edit, with no on-screen
 * component of its own. execute and redo both call addExtensionFunction, and undo calls
 * removeExtensionFunction with the same function object. The controller and data model are looked
 * up once, when the edit is constructed, and reused for every later call.
 */
package com.aldetec.xbotts.Mapping.maptool.commands;

import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.maptool.ExtensionComponent;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Mapping.maptool.MapToolDataModel;
import com.aldetec.xbotts.Mapping.structures.Command;

import java.awt.Rectangle;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class AddExtensionFunction extends AbstractUndoableEdit
    implements Command
{
  ExtensionFunction extensionFunction;
  ExtensionComponent component;
  Rectangle lastKnownBounds;
  
  public AddExtensionFunction( ExtensionFunction ext) {
    extensionFunction = ext;
  }
  
  /**
   * Field initializers run as part of construction, so the controller singleton and its data model
   * are captured when the edit is created, not when it is executed.
   */
  MapToolController mtc = MapToolController.getInstance();
  
  MapToolDataModel mtdm = mtc.getMapDataModel();


  /**
   * Holds the value returned by addExtensionFunction on the most recent execute or redo.
   */
  int id;
  /* (non-Javadoc)
   * @see com.aldetec.xbotts.Mapping.structures.Command#redo()
   */
  public void redo() throws CannotRedoException {
    // Redo repeats the full add, so the data model is asked again and id is overwritten with the
    // new result.
    execute();
  }
  
  /* (non-Javadoc)
   * @see com.aldetec.xbotts.Mapping.structures.Command#undo()
   */
  public void undo() throws CannotUndoException {
    mtdm.removeExtensionFunction(extensionFunction);
  }
  
  /* (non-Javadoc)
   * @see com.aldetec.xbotts.Mapping.structures.Command#execute()
   */
  public void execute() {
    id = mtdm.addExtensionFunction(extensionFunction);
  }

  /* (non-Javadoc)
   * @see javax.swing.undo.AbstractUndoableEdit#getPresentationName()
   */
  public String getPresentationName() {
    return "Add Extension Element";
  }
  /* (non-Javadoc)
   * @see javax.swing.undo.AbstractUndoableEdit#getUndoPresentationName()
   */
  public String getUndoPresentationName() {
    return "Undo Add Extension Element";
  }
  /* (non-Javadoc)
   * @see javax.swing.undo.AbstractUndoableEdit#getRedoPresentationName()
   */
  public String getRedoPresentationName() {
    return "Redo Add Extension Element";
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
