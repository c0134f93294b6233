/*
 * Links an extension function to a target node as an undoable edit, recording the call both on the
 * target and in the data model. execute registers the function as a function-call source of the
 * target, then asks the data model for the link and keeps the returned pair. undo removes the
 * source from the target and hands that pair back to the data model. Redo executes again, which
 * yields a new pair.
 */
package com.aldetec.xbotts.Mapping.maptool.commands;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.compiler.LinkedPair;
import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Mapping.maptool.MapToolDataModel;
import com.aldetec.xbotts.Mapping.structures.Command;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class LinkExtensionFunctionToTarget extends AbstractUndoableEdit
    implements Command
{
  ExtensionFunction function;
  Linkable target;
  
  public LinkExtensionFunctionToTarget
  (ExtensionFunction function, Linkable target) {
    this.function = function;
    this.target = target;
  }
  
  MapToolController mtc = MapToolController.getInstance();
  MapToolDataModel mtdm = mtc.getMapDataModel();
  String linkId;
  /**
   * Set only when linkExtensionFunctionToTarget returns; undo passes it back, so undo depends on a
   * completed execute.
   */
  LinkedPair pair;

  public void redo() throws CannotRedoException {
    execute();
  }
  
    
  public void undo() throws CannotUndoException {
    target.removeFunctionCallSource(function);
    mtdm.unlinkExtensionFunctionFromTarget(pair);
  }
  
  
  public void execute() {
    // If either step throws, the error is posted and pair keeps its previous value; when
    // addFunctionCallSource itself throws, the data model is not touched.
    try {
      target.addFunctionCallSource(function);
      pair = mtdm.linkExtensionFunctionToTarget(function, target);      
    } catch (Exception ex) {
      mtc.postException(ex);
      return;
    }
    
  }

  
  public String getPresentationName() {
    return "Add Function Target link";
  }

  public String getUndoPresentationName() {
    return "Undo Add Function Target link";
  }

  public String getRedoPresentationName() {
    return "Redo Add Function Target link";
  }
  
  
  public boolean canRedo() {
    return true;
  }

  public boolean canUndo() {
    return true;
  }
}
