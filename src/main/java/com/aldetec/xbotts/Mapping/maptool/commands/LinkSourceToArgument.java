/*
 * Records a link from a linkable source to an argument of an extension element, both in the live
 * objects and as a Link element in the mapping document. execute first wires the link into the
 * link panel, the component, the argument and the source. It then builds the DOM element,
 * registers it with the command context, appends it to the map table and repaints the view.
 */
package com.aldetec.xbotts.Mapping.maptool.commands;

import com.aldetec.xbotts.Mapping.compiler.LinkPath;
import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.macro.Argument;
import com.aldetec.xbotts.Mapping.macro.ExtensionElement;
import com.aldetec.xbotts.Mapping.maptool.CommandContext;
import com.aldetec.xbotts.Mapping.maptool.MacroComponent;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Mapping.structures.Command;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.w3c.dom.Element;

public class LinkSourceToArgument extends AbstractUndoableEdit implements Command {

	Linkable source;
	ExtensionElement extensionElement;
	MacroComponent component;
	Argument argument;

	public LinkSourceToArgument(Linkable source, MacroComponent component, Argument argument) {
		this.source = source;
		this.argument = argument;
		this.component = component;
		// Read once here, and execute writes this element's id into the "to" attribute, so a later
		// change to the component's extension element is not seen by this edit.
		this.extensionElement =  component.getExtensionElement();
	}

	public void redo() throws CannotRedoException {
		MapToolController mtc = MapToolController.getInstance();

	}

	public void undo() throws CannotUndoException {
		MapToolController mtc = MapToolController.getInstance();

	}

	public void execute() {
		MapToolController mtc = MapToolController.getInstance();
		mtc.getLinkPanel().addSourceToArgumentLink(source, component, argument);
		component.addArgLink(source, argument); //linked to component
		argument.setSourceLinkable(source); //linked to argument
		source.addLinkToExtensionArgument(argument);
		// The element comes from the map data model's owner document so it can be appended to that
		// model's map table. For example, a source with path P linked to argument "count" of
		// element 7 gives from=P, to=7, toArg=count.
		Element macroLink = mtc.getMapDataModel().getOwnerDocument().createElement("Link");
		LinkPath fromPath = new LinkPath(source);
		macroLink.setAttribute("from", fromPath.toString());
		macroLink.setAttribute("to", "" + extensionElement.getId());
		macroLink.setAttribute("toArg", argument.getName());
		// Each link takes the next id from the shared command context, which also keeps a
		// reference to the new element.
		int id = CommandContext.getInstance().getNextLinkId();
		macroLink.setAttribute("id", Integer.toString(id));
		CommandContext.getInstance().addLinkReferenceToContext(macroLink);
		mtc.getMapDataModel().getMapTable().appendChild(macroLink);
		mtc.view.repaint();
	}

	public String getPresentationName() {
		return "Add Extension Argument link";
	}

	public String getUndoPresentationName() {
		return "Undo Add Extension Argument link";
	}

	public String getRedoPresentationName() {
		return "Redo Add Extension Argument link";
		}
	public boolean canRedo() {
		return true;
		}
	public boolean canUndo() {
		return true;
		}
}
