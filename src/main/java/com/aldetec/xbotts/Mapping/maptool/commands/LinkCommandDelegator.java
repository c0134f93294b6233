/*
 * Turns a link between two objects into the matching link or unlink command and runs it through
 * the controller, choosing the command class from the runtime types of both ends.
 * Linkable-to-Linkable pairs become context commands when both are complexType structures and
 * plain link commands otherwise. Extension functions and parameters each get their own command
 * classes, and pairs that match no branch are ignored.
 */
package com.aldetec.xbotts.Mapping.maptool.commands;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.macro.Parameter;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;

public class LinkCommandDelegator {
  public void link( Object src, Object tgt) {
    MapToolController mtc = MapToolController.getInstance();
    System.out.println("linking "+src+" to "+tgt);
    // A missing end, or an object linked to itself by equals, is dropped silently before any
    // command is built.
    if (src==null || tgt==null) {
      return;
    }
    if (src.equals(tgt)) {
      return;
    }
    try {
      System.out.println("source: "+src.getClass());
      System.out.println("target: "+tgt.getClass());
      // Branches are tried in order, so a pair that is Linkable on both sides takes this first
      // branch even if one end is also a Parameter or ExtensionFunction.
      if (src instanceof Linkable && tgt instanceof Linkable) {
        Linkable source = (Linkable)src;
        Linkable target = (Linkable)tgt;
        // A null structure throws here and is reported through postException like any other
        // failure.
        if (source.getStructure().equals("complexType")
            && target.getStructure().equals("complexType")) {
          mtc.execute(new ContextMapping(source, target));
        } else {
          mtc.execute(new LinkCommand(source, target));
        }
      } else if (src instanceof ExtensionFunction
          && tgt instanceof Linkable ) {
        ExtensionFunction source = (ExtensionFunction)src;
        Linkable target = (Linkable)tgt;
        mtc.execute(new LinkExtensionFunctionToTarget(source, target));        
      } else if (src instanceof Linkable
          && tgt instanceof Parameter) {
        System.out.println("delegating link command");
        // The function returned by the parameter's getExtensionFunction is passed as the third
        // argument, alongside the source and the parameter.
        mtc.execute(new LinkSourceToParameter((Linkable)src, 
            (Parameter)tgt,
            ((Parameter)tgt).getExtensionFunction()));
      } else if (src instanceof ExtensionFunction
          && tgt instanceof Parameter) {
        mtc.execute(new LinkFunctionToParameter((ExtensionFunction)src, (Parameter)tgt));
      }
    } catch (Exception ex) {
      mtc.postException(ex);
      return;
    }
    
  }
  
  /**
   * Mirrors link with the matching unlink commands, but has no null, equality or exception
   * handling; null ends match no instanceof test, so nothing runs for them.
   */
  public void unlink( Object source, Object target ) {
    MapToolController mtc = MapToolController.getInstance();
    if (source instanceof Linkable && target instanceof Linkable) {
      Linkable s = (Linkable)source;
      Linkable t = (Linkable)target;
      if (s.getStructure().equals("complexType") && t.getStructure().equals("complexType")) {
        mtc.execute(new UnlinkContext(s, t));
      } else {
        mtc.execute(new UnlinkCommand(s, t));
      }
    } else if (source instanceof ExtensionFunction && target instanceof Linkable) {
      mtc.execute(new UnlinkExtensionFunctionFromTarget((ExtensionFunction)source, (Linkable)target));
    } else if (source instanceof Linkable && target instanceof Parameter) {
      mtc.execute(new UnlinkSourceFromParameter((Linkable)source, (Parameter)target));
    } else if (source instanceof ExtensionFunction && target instanceof Parameter) {
      mtc.execute(new UnlinkFunctionFromParameter((ExtensionFunction)source, (Parameter)target));
    }
  }
}
