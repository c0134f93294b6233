/*
 * Feeds an extension function into a parameter as an undoable edit. execute creates the link in
 * the data model first, keeps the pair the model returns and only then sets the function as the
 * parameter's extension source. undo hands that pair back to the model and clears the parameter's
 * source to null.
 */
package com.aldetec.xbotts.Mapping.maptool.commands;

import com.aldetec.xbotts.Mapping.compiler.LinkedPair;
import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.macro.Parameter;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Mapping.maptool.MapToolDataModel;
import com.aldetec.xbotts.Mapping.structures.Command;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class LinkFunctionToParameter extends AbstractUndoableEdit
    implements Command
{
  ExtensionFunction source;
  Parameter target;
  
  public LinkFunctionToParameter
  (ExtensionFunction source, Parameter target) {
    this.source = source;
    this.target = target;
  }
  
  MapToolController mtc = MapToolController.getInstance();
  
  MapToolDataModel mtdm = mtc.getMapDataModel();
  
  /**
   * Returned by the data model on execute and used by undo; each redo replaces it with the pair
   * from the new link.
   */
  LinkedPair pair;

  public void redo() throws CannotRedoException {
    execute();
  }
  
    
  public void undo() throws CannotUndoException {
    mtdm.unlinkExtensionFunctionFromParameter(pair);    
    target.setExtensionSource(null);
  }
  
  
  public void execute() {
    try {
      // The model link comes first, so if it throws the parameter is left unchanged and the
      // exception is posted, not rethrown.
      pair = mtdm.linkExtensionFunctionToParameter(source, target);
      target.setExtensionSource(source);
    } catch (Exception ex) {
      mtc.postException(ex);
    }
    
  }

  
  public String getPresentationName() {
    return "Add  Parameter link";
  }

  public String getUndoPresentationName() {
    return "Undo Add  Parameter link";
  }

  public String getRedoPresentationName() {
    return "Redo Add  Parameter link";
  }
  
  
  public boolean canRedo() {
    return true;
  }

  public boolean canUndo() {
    return true;
  }
}
