package com.aldetec.xbotts.Mapping.maptool.commands;

import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Mapping.maptool.MapToolDataModel;
import com.aldetec.xbotts.Mapping.structures.Command;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * This is a destructive command as it deletes the extension function.
 *
 */
public class DeleteExtensionFunction extends AbstractUndoableEdit
    implements Command
{
  ExtensionFunction extensionFunction;
  Component component;
  Rectangle lastKnownBounds;
  
  /**
   * The component is fixed at construction from the function's UI. Its bounds are read later, in
   * execute.
   */
  public DeleteExtensionFunction( ExtensionFunction function) {
    extensionFunction = function;
    component = function.getUI();
  }
  
  MapToolController mtc = MapToolController.getInstance();
  
  MapToolDataModel mtdm = mtc.getMapDataModel();
  
  ArrayList links = new ArrayList();
  

  /* (non-Javadoc)
   * @see com.aldetec.xbotts.Mapping.structures.Command#redo()
   */
  public void redo() throws CannotRedoException {
    MapToolController mtc = MapToolController.getInstance();
    mtc.getMapDataModel().removeExtensionFunction(extensionFunction);
  }
  
  /* (non-Javadoc)
   * @see com.aldetec.xbotts.Mapping.structures.Command#undo()
   */
  public void undo() throws CannotUndoException {
    try {
      // The saved x and y are written to the function before it is re-added, so the model gets the
      // old position. The UI then receives the full saved rectangle, including its size.
      extensionFunction.setX(lastKnownBounds.x);
      extensionFunction.setY(lastKnownBounds.y);
      mtc.getMapDataModel().addExtensionFunction(extensionFunction);
      extensionFunction.getUI().setBounds(lastKnownBounds);
    } catch (Exception ex) {
      // Any failure is posted through the controller and not rethrown, so the undo manager treats
      // the undo as done.
      mtc.postException(ex);
    }    
  }
  
  /* (non-Javadoc)
   * @see com.aldetec.xbotts.Mapping.structures.Command#execute()
   */
  public void execute() {
    MapToolController mtc = MapToolController.getInstance();
    // A copy, so that later moves of the component cannot change the saved bounds. It is taken
    // even when the deletion is refused below.
    lastKnownBounds = new Rectangle(component.getBounds());
    ArrayList list = mtdm.getLinksForExtensionId(extensionFunction.getId());
    // Deletion is refused while any link refers to this function's id. A null or empty list lets
    // it go ahead.
    if (list != null && list.size() > 0) {
      mtc.postWarning("Macro can't be deleted while it is linked.");
      return;
    }
    mtdm.removeExtensionFunction(extensionFunction);
    // Clears the extension properties after the function has been removed.
    mtc.clearExtensionProperties();
  }

  /* (non-Javadoc)
   * @see javax.swing.undo.AbstractUndoableEdit#getPresentationName()
   */
  public String getPresentationName() {
    return "Delete Extension Function";
  }
  /* (non-Javadoc)
   * @see javax.swing.undo.AbstractUndoableEdit#getUndoPresentationName()
   */
  public String getUndoPresentationName() {
    return "Undo Delete Extension Function";
  }
  /* (non-Javadoc)
   * @see javax.swing.undo.AbstractUndoableEdit#getRedoPresentationName()
   */
  public String getRedoPresentationName() {
    return "Redo Delete Extension Function";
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
