package com.aldetec.xbotts.Mapping.compiler;

import com.aldetec.xbotts.Mapping.macro.Argument;
import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.macro.Function;
import com.aldetec.xbotts.Mapping.macro.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * One node of a schema tree (an element or an attribute) with the links a map gives it. The tree
 * hangs below a synthetic root named "/"; getOwner is the parent, null above the root. The schema
 * handlers set the structure ("root", "template", "complexType" or "simpleType"), which picks the
 * compiler strategy, and the node type ("elementNode" or "attributeNode").
 */
public interface Linkable {

	public String getName();
	public Linkable getOwner();
	public void appendChild(Linkable child);
	/** The first child of that name, or null. */
	public Linkable getChild(String name);
	public Linkable getChild(int index);
	public Linkable[] getChildNodes();
	public Vector getChildren();

	public String getStructure();
	public void setStructure(String structure);
	public String getNodeType();
	public void setNodeType(String nodeType);
	public String getMaxOccurs();
	public void setMaxOccurs(String maxOccurs);
	public String getMinOccurs();
	public void setMinOccurs(String minOccurs);
	public void setType(String type);
	public void setUse(String use);
	public void setDocumentation(String documentation);
	public Object getDefault();

	/** Field to field links; a target may have several sources. */
	public Linkable[] getHardLinkSources();
	public void addHardLinkSource(Linkable source);
	public void addHardLinkTarget(Linkable target);
	public void removeHardLinkSource(Linkable source);
	public void removeHardLinkTarget(Linkable target);
	/** The single-target form: the first hard link target, or null. */
	public Linkable getHardLinkTarget();
	public void setHardLinkTarget(Linkable target);
	public void setHardLinkSource(Linkable source);

	public void addImpliedLinkSource(Linkable source);
	public void addImpliedLinkTarget(Linkable target);
	public void addNToOneImpliedLinkSource(Linkable source);
	public void insertNToOneImpliedLinkSource(int index, Linkable source);

	/** Context links between repeating elements; the lists are live. */
	public List getSourceContexts();
	public List getTargetContexts();
	public boolean is(Linkable other);

	/** The extension functions whose result feeds this node. */
	public ArrayList getFunctionCallSources();
	public void addFunctionCallSource(ExtensionFunction function);
	public void removeFunctionCallSource(ExtensionFunction function);
	public void addExtensionParameterTarget(Parameter parameter);
	public void removeExtensionParameterTarget(Parameter parameter);
	/** 0 when nothing feeds this node, 1 for a hard link source, 2 for a function. */
	public int getLinkType();
	public boolean isLinked();

	public void addLinkFromExtensionFunction(Function function);
	public void addLinkToExtensionArgument(Argument argument);
}
