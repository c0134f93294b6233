/*
 * Creates a context mapping between two linkable nodes as an undoable edit. It refuses with a
 * warning when the pair is already linked in both directions, or when either node has no structure
 * or is a root or template node. A flag records whether the mapping was actually made, so undo
 * removes only a link this edit created, by running an UnlinkContext command. Redo runs the same
 * checks again through execute.
 */
package com.aldetec.xbotts.Mapping.maptool.commands;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.compiler.LinkedPair;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Mapping.maptool.MapToolDataModel;
import com.aldetec.xbotts.Mapping.structures.Command;

import java.util.Iterator;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ContextMapping extends AbstractUndoableEdit 
implements Command
{
  Linkable source;
  Linkable target;
  
  public ContextMapping(Linkable source, Linkable target) {
    this.source = source;
    this.target = target;
  }
  
  MapToolController mtc = MapToolController.getInstance();
  
  MapToolDataModel mtdm = mtc.getMapDataModel();
  
  LinkedPair pair;
  
  /**
   * True only after createContextMapping ran in the latest execute; reset to false first, so a
   * refused redo leaves undo with nothing to remove.
   */
  private boolean linked;
  
  public void execute() {
    linked = false;
    if (contextLinked(source, target)) {
      mtc.postWarning(source.getName() +" and "
          +target.getName() +" are already linked");
      return;
    }
    // Checked before the string comparisons below, which would throw on a null structure.
    if (source.getStructure()==null 
        || target.getStructure() == null) {
      mtc.postWarning("Nodes cannot be linked.");
      return;
    }
    if (source.getStructure().equals("root")
        || target.getStructure().equals("root")) {
      mtc.postWarning("Root nodes are not linkable, link is implied.");
      return;
    }
    if (source.getStructure().equals("template")
        || target.getStructure().equals("template")) {
      mtc.postWarning("Document node node cannot be linked, link is implied.");
      return;
    }
    mtdm.createContextMapping(source, target);      
    linked = true;
  }
  
  /**
   * Counts as linked only when both sides agree: target must be among source's target contexts and
   * source among target's source contexts, compared with is rather than equals. For example, if
   * source lists target but target's source contexts lack source, this returns false and execute
   * goes on to create the mapping.
   */
  private boolean contextLinked(Linkable source, Linkable target) {
    Iterator targetIter = source.getTargetContexts().iterator();
    while (targetIter.hasNext()) {
      Linkable t = (Linkable) targetIter.next();
      if (t.is(target)) {
        Iterator sourceIter = target.getSourceContexts().iterator();
        while (sourceIter.hasNext()) {
          Linkable s = (Linkable) sourceIter.next();
          if (s.is(source)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  
  public void redo() throws CannotRedoException {
    execute();
  }
  
  
  public void undo() throws CannotUndoException {
    if (linked) {
      new UnlinkContext(source, target).execute();
    }
  }
  
}
