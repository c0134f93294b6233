package com.aldetec.xbotts.Mapping.compiler;

import com.aldetec.xbotts.Mapping.macro.Argument;
import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.macro.Function;
import com.aldetec.xbotts.Mapping.macro.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A Linkable that is a Swing tree node, so schema trees show in a JTree as they are: the tree
 * parent is the owner and the node shows its name. Nodes compare by identity.
 */
public class LinkableTreeNode extends DefaultMutableTreeNode implements Linkable {

	String name;
	String structure;
	String nodeType = "";
	String maxOccurs;
	String minOccurs;
	String type;
	String use;
	String documentation;

	ArrayList hardLinkSources = new ArrayList();
	ArrayList hardLinkTargets = new ArrayList();
	ArrayList impliedLinkSources = new ArrayList();
	ArrayList impliedLinkTargets = new ArrayList();
	ArrayList nToOneImpliedLinkSources = new ArrayList();
	List sourceContexts = new ArrayList();
	List targetContexts = new ArrayList();
	ArrayList functionCallSources = new ArrayList();
	ArrayList extensionParameterTargets = new ArrayList();
	ArrayList extensionElementLinks = new ArrayList();

	public LinkableTreeNode(String name) {
		super(name);
		this.name = name;
	}

	public String getName() { return name; }

	public Linkable getOwner() { return (Linkable)getParent(); }

	public void appendChild(Linkable child) {
		add((DefaultMutableTreeNode)child);
	}

	public Linkable getChild(String name) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChild(i).getName().equals(name)) return getChild(i);
		}
		return null;
	}

	public Linkable getChild(int index) { return (Linkable)getChildAt(index); }

	public Linkable[] getChildNodes() {
		Linkable[] nodes = new Linkable[getChildCount()];
		for (int i = 0; i < nodes.length; i++) nodes[i] = getChild(i);
		return nodes;
	}

	public Vector getChildren() {
		return children == null ? new Vector() : (Vector)children;
	}

	public String getStructure() { return structure; }
	public void setStructure(String structure) { this.structure = structure; }
	public String getNodeType() { return nodeType; }
	public void setNodeType(String nodeType) { this.nodeType = nodeType; }
	public String getMaxOccurs() { return maxOccurs; }
	public void setMaxOccurs(String maxOccurs) { this.maxOccurs = maxOccurs; }
	public String getMinOccurs() { return minOccurs; }
	public void setMinOccurs(String minOccurs) { this.minOccurs = minOccurs; }
	public void setType(String type) { this.type = type; }
	public void setUse(String use) { this.use = use; }
	public void setDocumentation(String documentation) { this.documentation = documentation; }
	/** No schema handler reads defaults, so there is none. */
	public Object getDefault() { return null; }

	public Linkable[] getHardLinkSources() {
		return (Linkable[])hardLinkSources.toArray(new Linkable[hardLinkSources.size()]);
	}
	public void addHardLinkSource(Linkable source) { hardLinkSources.add(source); }
	public void addHardLinkTarget(Linkable target) { hardLinkTargets.add(target); }
	public void removeHardLinkSource(Linkable source) { hardLinkSources.remove(source); }
	public void removeHardLinkTarget(Linkable target) { hardLinkTargets.remove(target); }

	public Linkable getHardLinkTarget() {
		return hardLinkTargets.isEmpty() ? null : (Linkable)hardLinkTargets.get(0);
	}
	public void setHardLinkTarget(Linkable target) {
		hardLinkTargets.clear();
		hardLinkTargets.add(target);
	}
	public void setHardLinkSource(Linkable source) {
		hardLinkSources.clear();
		hardLinkSources.add(source);
	}

	public void addImpliedLinkSource(Linkable source) { impliedLinkSources.add(source); }
	public void addImpliedLinkTarget(Linkable target) { impliedLinkTargets.add(target); }
	public void addNToOneImpliedLinkSource(Linkable source) { nToOneImpliedLinkSources.add(source); }
	public void insertNToOneImpliedLinkSource(int index, Linkable source) {
		nToOneImpliedLinkSources.add(index, source);
	}

	public List getSourceContexts() { return sourceContexts; }
	public List getTargetContexts() { return targetContexts; }
	public boolean is(Linkable other) { return this == other; }

	public ArrayList getFunctionCallSources() { return functionCallSources; }
	public void addFunctionCallSource(ExtensionFunction function) { functionCallSources.add(function); }
	public void removeFunctionCallSource(ExtensionFunction function) { functionCallSources.remove(function); }
	public void addExtensionParameterTarget(Parameter parameter) { extensionParameterTargets.add(parameter); }
	public void removeExtensionParameterTarget(Parameter parameter) { extensionParameterTargets.remove(parameter); }

	public int getLinkType() {
		if (!hardLinkSources.isEmpty()) return 1;
		return functionCallSources.isEmpty() ? 0 : 2;
	}

	public boolean isLinked() {
		return getLinkType() != 0 || !sourceContexts.isEmpty();
	}

	public void addLinkFromExtensionFunction(Function function) { extensionElementLinks.add(function); }
	public void addLinkToExtensionArgument(Argument argument) { extensionElementLinks.add(argument); }
}
