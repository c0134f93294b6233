/*
 * Adds an extension element to the map as one undoable edit, keeping the link panel's macro
 * component and the map data model in step. execute gives the element an id from the data model,
 * builds its MacroComponent and registers both. undo and redo then remove and re-add that same
 * component and element rather than building new ones. The component's bounds are saved whenever
 * it leaves the panel, so a redo puts it back where it was.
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

public class AddExtensionElement extends AbstractUndoableEdit
    implements Command
{
  ExtensionElement extensionElement;
  /**
   * Created only by execute, so undo and redo need execute to have run first, otherwise this is
   * still null when they use it.
   */
  MacroComponent component;
  /**
   * Recorded after the first add and again just before each undo removal, then passed back to
   * addMacro on redo so the component keeps its place.
   */
  Rectangle lastKnownBounds;
  
  public AddExtensionElement( ExtensionElement ext) {
    extensionElement = ext;
  }
  
  /* (non-Javadoc)
   * @see com.aldetec.xbotts.Mapping.structures.Command#redo()
   */
  public void redo() throws CannotRedoException {
    MapToolController mtc = MapToolController.getInstance();
    mtc.getLinkPanel().addMacro(component, lastKnownBounds);
    mtc.getMapDataModel().addExtensionElement(extensionElement);
  }
  
  /* (non-Javadoc)
   * @see com.aldetec.xbotts.Mapping.structures.Command#undo()
   */
  public void undo() throws CannotUndoException {
    MapToolController mtc = MapToolController.getInstance();
    // Read before the component is removed so that redo can restore the position it was last left
    // at.
    lastKnownBounds = component.getBounds();
    mtc.getLinkPanel().removeMacro(component);
    mtc.getMapDataModel().removeExtensionElement(extensionElement);
  }
  
  /* (non-Javadoc)
   * @see com.aldetec.xbotts.Mapping.structures.Command#execute()
   */
  public void execute() {
    MapToolController mtc = MapToolController.getInstance();
    // The id comes from the data model's getNextExtensionId before the element is added, so any id
    // the element held before is replaced.
    extensionElement.setId(mtc.getMapDataModel().getNextExtensionId());
    component=new MacroComponent(extensionElement);
    // The element and its component point at each other: the component wraps the element, and
    // setUI hands the component back to it.
    extensionElement.setUI(component);
    mtc.getLinkPanel().addMacro(component);
    mtc.getMapDataModel().addExtensionElement(extensionElement);
    lastKnownBounds = component.getBounds();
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
