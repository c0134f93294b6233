/*
 * Draws a link from an extension element's function to a target node and records it in the map
 * document. execute updates the link panel, the macro component and the target. It then builds a
 * DOM Link element whose attributes give the owning extension element's id, the target's LinkPath,
 * the function name and the next link id from CommandContext. The element is appended to the map
 * table and registered with CommandContext before the view is repainted.
 */
package com.aldetec.xbotts.Mapping.maptool.commands;

import com.aldetec.xbotts.Mapping.compiler.LinkPath;
import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.macro.ExtensionElement;
import com.aldetec.xbotts.Mapping.macro.Function;
import com.aldetec.xbotts.Mapping.maptool.CommandContext;
import com.aldetec.xbotts.Mapping.maptool.MacroComponent;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Mapping.structures.Command;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.w3c.dom.Element;

/**
 * Links a function of an extension element to a target node and
 * records the link as a "Link" element in the map table.
 */
public class LinkFunctionToTarget extends AbstractUndoableEdit
 implements Command
{
  Function function;
  MacroComponent component;
  Linkable target;
  ExtensionElement extensionElement;
  
  public LinkFunctionToTarget(Function function, MacroComponent component, Linkable target) {
    this.function = function;
    this.component = component;
    this.target = target;
    // The owning extension element is fixed at construction, so the id written later belongs to
    // the element that owned the function when this edit was made.
    this.extensionElement = function.getOwnerExtension();
  }
  
  
  public void redo() throws CannotRedoException {
    MapToolController mtc = MapToolController.getInstance();
  }
  
  public void undo() throws CannotUndoException {
    MapToolController mtc = MapToolController.getInstance();
  }
  
  
  public void execute() {
    MapToolController mtc = MapToolController.getInstance();
    mtc.getLinkPanel().addFunctionToTargetLink(
        component, 
        function, 
        target );
    component.addFunctionLink(function, target);
    target.addLinkFromExtensionFunction(function);
    Element macroLink = 
      mtc.getMapDataModel().getOwnerDocument().createElement("Link");
    
    LinkPath targetPath = new LinkPath(target);
    
    // Whatever getId returns is turned into text by string concatenation, so an id of 7 gives
    // from="7".
    macroLink.setAttribute("from", extensionElement.getId()+"");
    macroLink.setAttribute("to", targetPath.toString());
    macroLink.setAttribute("fromFunc", function.getName());
    // Each call draws the next link id from the shared CommandContext, so executing this edit
    // again writes a further Link element with a new id.
    int id = CommandContext.getInstance().getNextLinkId();
    macroLink.setAttribute("id",Integer.toString(id));
    mtc.getMapDataModel().getMapTable().appendChild(macroLink);
    // Registered with CommandContext only after it is appended, so the context refers to a node
    // already in the map table.
    CommandContext.getInstance().addLinkReferenceToContext(macroLink);
    // Repainting last lets the view show the panel link together with the finished model changes.
    mtc.view.repaint();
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
