/*
 * Keeps a map document's DOM and an in-memory link model in step for a mapping tool.
 * Field-to-field hard links and context mappings live in two maps keyed by link id, while links
 * that touch extension functions are filed in lists keyed by function id. Adding or removing a
 * link or function writes or deletes the matching Link or Function element and tells the
 * registered MapModelListeners. Loading an existing map takes two passes: init handles links whose
 * ends are both slash-containing paths, and initExtensions rebuilds the function instances from
 * Function elements before handling links with a numeric function id at either end. New link and
 * function ids are one above the highest id already in the document, and createMapTemplate builds
 * the empty skeleton every getter here expects.
 */
package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.XML.Tags;
import com.aldetec.xbotts.Mapping.compiler.Link;
import com.aldetec.xbotts.Mapping.compiler.LinkPath;
import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.compiler.LinkedPair;
import com.aldetec.xbotts.Mapping.compiler.PathUtils;
import com.aldetec.xbotts.Mapping.macro.ExtensionElement;
import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.macro.MutableParameter;
import com.aldetec.xbotts.Mapping.macro.Parameter;
import com.aldetec.xbotts.Utility.XMLTools;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Description: Tools for creating and working with Map documents.
 */

public class MapToolDataModel implements Tags {

    /**
     * The wrapped document. Every getter below searches it again on each call, so reads also see
     * edits made to the DOM directly.
     */
    Document map = null;
    
    /** 
    * Wraps a Document containing a map structure.
    * 
    * @param map 	the map document; must not be null
    */
    public MapToolDataModel(Document map) throws Exception {
    	// A null document is refused. A document without a Map element is accepted and leaves
    	// mapElement null.
    	if (map == null) {
    		throw new Exception("No Map!");
    	}
        this.map = map;
        // Caches the first Map element in document order; getMapElement and getMapType read this
        // cache instead of searching again.
        this.mapElement = (Element)map.getElementsByTagName("Map").item(0);
    }
    
    /** 
    * Loads the links of an existing map document.
    * 
    * @param sourceRoot 	the root of the source data source structure
    * @param targetRoot		the root of the target template structure
    */
    public void init (Linkable sourceRoot, Linkable targetRoot) throws Exception {
    	// Walks the Link elements under MapTable and rebuilds the Linkable graph and the pair maps
    	// from them, without writing any XML, because the elements already exist.
    	NodeList links = getLinks();
    	
    	for (int i=0;i<links.getLength();i++) {
    		
    		Element link = (Element)links.item(i);
    		
    		String srcPath = link.getAttribute("from");
    		String tgtPath = link.getAttribute("to");
    		// Only links whose two ends both contain a slash are field paths; links with a bare
    		// function id at either end are left to initExtensions.
    		if (srcPath.indexOf("/")!=-1 && tgtPath.indexOf("/")!=-1) {
    			
    			// DOM getAttribute returns an empty string for a missing attribute, so a Link
    			// without a type attribute takes the hard-link branch of addLink.
    			addLink(link.getAttribute("type"),
	    				link.getAttribute("id"),
	    				PathUtils.find(srcPath, sourceRoot),
	    				PathUtils.find(tgtPath, targetRoot)
	    		);
    		}
    	}
    }
    
    /**
     * Init comparable to init(Linkable, Linkable) but for extensions.
     * @throws Exception
     */
    public void initExtensions() throws Exception
    {
    	// Replaces the function list before any link is read, because every numeric end below is
    	// resolved through getExtensionFunction against this list.
    	functions = createExtensionFunctions();

    	NodeList links = getLinks();
    	
    	for (int i=0;i<links.getLength();i++) {
    		
    		Element link = (Element)links.item(i);
    		
    		String linkId = link.getAttribute("id");
    		
    		String from = link.getAttribute("from");
    		String to = link.getAttribute("to");
    		
    		// Both ends numeric means one function's output feeds a named argument of another. The
    		// pair is filed under the sending function's id, the same key
    		// linkExtensionFunctionToParameter uses.
    		if (from.indexOf("/")==-1 && to.indexOf("/")==-1) {
    			// link between two extensions, function::function
    			ExtensionFunction source = getExtensionFunction(Integer.parseInt(from));
    			ExtensionFunction target = getExtensionFunction(Integer.parseInt(to));

    			String paramName = link.getAttribute("toArg");
    			
    			Parameter targetParam = target.getParameter(paramName);
    			LinkedPair pair = new LinkedPair(linkId, source, targetParam);
    			targetParam.setExtensionSource(source);
    			updateFunctionLinks(from, pair);
    			
    		} else if (from.indexOf("/")==-1 && to.indexOf("/")!=-1) {
    			
    			// link between extension output and (target)field-parameter  
    			// function::parameter
    			Linkable target = PathUtils.find(to, MapToolController.getInstance().targetRootRec);
    			
    			// Function output into a target field: the path is resolved against the
    			// controller's target root, so MapToolController must already hold its roots when
    			// this runs. The pair is filed under the function id in from.
    			ExtensionFunction function = getExtensionFunction(Integer.parseInt(from));
    			LinkedPair pair = new LinkedPair(linkId, function, target);
    			
    			target.addFunctionCallSource(function);
    			
    			updateFunctionLinks(from, pair);
    			
			} else if (from.indexOf("/")!=-1 && to.indexOf("/")==-1) {
				
    			// link between (source)field-parameter and extension input  
    			// parameter::function
				Linkable source = PathUtils.find(from, MapToolController.getInstance().sourceRootRec);
    			// Field into a function argument: the path is resolved against the controller's
    			// source root, and toArg names the argument.
    			String paramName = link.getAttribute("toArg");
    			
    			ExtensionFunction function = getExtensionFunction(Integer.parseInt(to));
    			
    			Parameter param = function.getParameter(paramName); 
    			LinkedPair pair = new LinkedPair(linkId, source, param);
    			
    			source.addExtensionParameterTarget(param);
    			// Both ends record the link: the source field lists the parameter as a target, and
    			// the parameter keeps the field as its source.
    			param.setLinkSource(source);
    			
    			// Filed under the receiving function's id in to. A function's list therefore holds
    			// both the links it sends out and the field links coming into its parameters.
    			updateFunctionLinks(to, pair);
    		}
    	}    	
    }    
    
    /**
     * Live ExtensionFunction instances in the order they were added or rebuilt. Lookups go by each
     * instance's getId, not by list position.
     */
    ArrayList functions = new ArrayList();
    
    public Document getOwnerDocument () {
    	return map;
    }
    
	/** 
	 * Retrieves a map tool extension by id.
	 * @param id		the extension id 
	 * @return			the tool extension or null if no extension can be found for id
	 */
	public ExtensionFunction getExtensionFunction (int id) {
		// Linear scan that returns the first instance with the id. It returns null when there is
		// none, which includes any call made before initExtensions or addExtensionFunction.
		for (int i = 0; i < functions.size(); i++) {

			ExtensionFunction func = (ExtensionFunction) functions.get(i);

			if (func.getId() == id)
				return func;
		}
		return null;
	}
	
	/**
	 * Returns the element in the tree that represents function.
	 * Essentially this is a search for the Map/Function element having id
	 * equal to function.getId().
	 * 
	 * @param function		 the function we want the element for
	 * @return				 the element or null if no element found for function
	 */
	public Element getExtensionFunctionElement (ExtensionFunction function) {
		
		return getExtensionFunctionElement(function.getId());
	}
	
	public Element getExtensionFunctionElement (int id) {
		// Each Function id attribute is parsed as an int. A missing or non-numeric id ends the
		// search with a NumberFormatException.
		NodeList funcs = getFunctions();
		for (int i = 0; i < funcs.getLength(); i++) {

			Element func = (Element) funcs.item(i);
			if (Integer.parseInt(func.getAttribute("id")) == id)
				return func;
		}
		return null;
	}	
	
	/**
	 * Listeners in registration order. Each fire method calls them in this order, and remove drops
	 * only the first equal entry.
	 */
	ArrayList listeners = new ArrayList();
	
	public void addMapModelListener (MapModelListener listener) {
        listeners.add(listener);
    }
	
    public void removeMapModelListener (MapModelListener listener) {
    	listeners.remove(listener);
    }
	
    /**
     * Keys are function ids as decimal strings and values are ArrayLists of LinkedPair. Links from
     * a function to a field, or to another function's parameter, are filed under the sending
     * function; links from a field into a parameter are filed under the receiving function.
     */
    HashMap functionLinks = new HashMap();
    
    Element mapElement;
    /**
     * Returns the "Map" element.
     */
    public Element getMapElement() {
    	return mapElement;
	}
	
	public String getMapType() {
		// Empty string when the cached Map element has no mapType attribute.
		return this.mapElement.getAttribute("mapType");
	}
	
	public String getDataSourceClassName() {
		
		// createMapTemplate sets this attribute to a default data source class. A map without it
		// yields an empty string.
		return getSourceElement().getAttribute("dataSourceClass");
	}
	
	public Element getSourceElement () {
		// getElementsByTagName searches all descendants, so item(0) is the first match in document
		// order, or null when none exists. The getters below follow the same rule.
		return (Element)map.getElementsByTagName("SourceFormatDescriptor").item(0);
	}
    
	public Element getTargetElement () {
		return (Element)map.getElementsByTagName("ContainerFormatDescriptor").item(0);
	}
	
    public Element getTranslationElement () {
    	return (Element)map.getElementsByTagName("Translation").item(0);
    }
    
    public Element getTranslationTemplate () {
    	// Precondition: a Translation element exists. Searching inside it keeps the lookup scoped
    	// to the translation.
    	Element translation = getTranslationElement();
    	return (Element)translation.getElementsByTagName("TranslationTemplate").item(0);
    }

    public Element getStylesheet () {
    	// The tag is matched by its literal qualified name, which is how createMapTemplate creates
    	// it.
    	return (Element)getTranslationTemplate().getElementsByTagName("xsl:stylesheet").item(0);
    } 
    
    public Element getMapTable () {
    	Element translation = getTranslationElement();
    	return (Element)translation.getElementsByTagName("MapTable").item(0);
    }
    
    public NodeList getLinks () {
    	
    	Element mapTable = getMapTable();
    	// The returned NodeList is live. Removing a Link from MapTable while looping over it
    	// shifts later items down, so the removers here either return at once or collect the
    	// elements first.
    	return mapTable.getElementsByTagName("Link");
    }
    
    /**
     * Gets the "Macros" element holding the macro list.
     */
    public Element getMacroListElement () {
    	
    	// Searched across the whole document. In the template, Macros sits under Translation and
    	// is found either way.
    	return (Element)map.getElementsByTagName("Macros").item(0);
    }    
    
    public NodeList getMacroList () {
    	
    	Element macroListElement = getMacroListElement();
    	return macroListElement.getElementsByTagName("Macro");
    }

    /**
     * Retrieves the functions element, not the "Map" elem!
     */
	public Element getFunctionsElement () {
		// Like Macros, Functions is found anywhere in the document.
		return (Element)map.getElementsByTagName("Functions").item(0);
	}    
	
	/**
	 * Returns the function list
	 */
    public NodeList getFunctions () {
    	
    	Element functionsElement = getFunctionsElement();
    	return functionsElement.getElementsByTagName("Function");
    }
    
	private Element createLinkElement() {
		
		// The id comes from the Link elements now in MapTable, and this element is not appended
		// here. Two calls with no append between them return the same id, so each caller appends
		// its element before another link is created.
		Element link = map.createElement("Link");
		link.setAttribute("id", Integer.toString(getNextLinkId()));
		
		return link;
	}
	
	/**
	 * Records a link whose element already exists or is written by the caller. Both Linkables are
	 * updated and the pair is stored under id; because HashMap.put replaces, a duplicate id
	 * overwrites the earlier pair while both Linkables keep the link.
	 */
	private LinkedPair addLink(String type, String id, 
							   Linkable source, Linkable target
	) 
	{
    	// Only the exact type "context" becomes a context mapping; "atomic", an empty string or
    	// any other value becomes a hard link.
    	if(type!=null && type.equals("context")) {
    		 
    		source.getTargetContexts().add(target);
    		target.getSourceContexts().add(source);
    		
	   		LinkedPair pair = new LinkedPair(id, source, target);
	   		contextMappings.put(id,  pair);
		   	fireContextMappingAddedEvent(pair);
		   	
		   	return pair;
			
    	} else {
			source.addHardLinkTarget(target);
	    	target.addHardLinkSource(source);
	    	
	   		LinkedPair pair = new LinkedPair(id, source, target);
	   		linkedPairs.put(id,  pair);
		   	fireLinkAddedEvent(pair);
		   	
		   	return pair;
    	}
	}
	
	/**
	 * Get an Iterator of the LinkedPair entries.  Will iterate over values
	 * only, NOT keys, so no need to prefix "iter.next()" with the cast (String).
	 * @return                Iterator over LinkedPair objects
	 */	
	public Iterator getLinkedPairs() {
		
		// The iterator is backed by the map's value view and is fail-fast, so adding or removing a
		// link during iteration makes next() throw ConcurrentModificationException.
		return this.linkedPairs.values().iterator();
	}
	
	/**
	 * Holds the LinkedPair objects bound by this data model, keyed by link id. 
	 */
    HashMap linkedPairs = new HashMap();
    
    /**
     * Reset on each call to getLinkForSource.
     */
    HashMap sourceLinkMap;
    
    /**
     * Creates a new hard link: it updates the graph, keeps the n-to-one bookkeeping, appends an
     * atomic Link element, stores the pair and tells the listeners.
     */
    public LinkedPair addLink(Linkable source, Linkable target) {

    	source.addHardLinkTarget(target);
    	target.addHardLinkSource(source);  // might be >= 1
    	/**
    	 * If > 1 then we have an n-1
    	 * and the owners need n-to-one implied links
    	 */
    	if (target.getHardLinkSources().length>1) {
		  	// Once a target atom has a second or later hard source, its owner records the new
		  	// source's owner as an n-to-one implied source. Example: A.x to T.z gives one source
		  	// and nothing happens; B.y to T.z gives two, so T adds B and then inserts A at index
		  	// 0, making [A, B]; C.w to T.z then appends C, giving [A, B, C].
		  	Linkable targetParent = target.getOwner();
		  	Linkable sourceParent = source.getOwner();
		  	
		  	targetParent.addNToOneImpliedLinkSource(sourceParent);
		  	
		  	target.getHardLinkSources();
		  	// Only at the second source is the first source's owner added, at the front, which
		  	// keeps the list in link order. Later links skip this step because that owner is
		  	// already present.
		  	if (target.getHardLinkSources().length==2) {
		  		// the first hard link source's owner also becomes an n-to-one source
		  		target.getOwner().insertNToOneImpliedLinkSource(0, target.getHardLinkSources()[0].getOwner());
		  	}
		  	
    	}
    	
    	LinkPath srcPath = new LinkPath(source);
    	LinkPath tgtPath = new LinkPath(target);
    	
		Link link = new Link(srcPath, tgtPath);
		
		// The id is taken before the element is appended, so it is one above the highest existing
		// Link id.
		String linkId = java.lang.Integer.toString(getNextLinkId());
		Element linkElement = link.generateLinkElement(getOwnerDocument());
		// generateLinkElement supplies from and to from the two paths; the id and type are set
		// here.
		linkElement.setAttribute("id", linkId);
		linkElement.setAttribute("type", "atomic");
		
    	LinkedPair pair = new LinkedPair(linkId, source, target);
    	
    	// The pair and the element share the same id string, so removeLink(pair) can find the
    	// element through the pair's id.
    	linkedPairs.put(linkId, pair);
    	
    	getMapTable().appendChild(linkElement);
    	
    	MapToolController.getInstance();
    	
    	// Listeners run only after both the map entry and the element exist.
    	fireLinkAddedEvent(pair);
    	
    	return pair;
    }
    
    /**
     * Adds the implied links up both hierarchies and the hard link between the
     * atoms addressed by link.
     */
    private void analyzeLink(Link link, Linkable sourceRoot, Linkable targetRoot) {
    	
    	// The two roots and their first children are linked as implied pairs whatever the link's
    	// paths are.
    	sourceRoot.addImpliedLinkTarget(targetRoot);
    	sourceRoot.getChild(0).addImpliedLinkTarget(targetRoot.getChild(0));
    	targetRoot.addImpliedLinkSource(sourceRoot);
    	targetRoot.getChild(0).addImpliedLinkSource(sourceRoot.getChild(0));
    	
    	LinkPath srcPath = link.getSourceLinkPath();
    	LinkPath tgtPath = link.getTargetLinkPath();
    	
    	Linkable srcParent = sourceRoot;
    	Linkable tgtParent = targetRoot;
    	
    	Linkable srcAtom;
    	// If the path's last item is already a Linkable it is the atom. Otherwise the items are
    	// child names, walked down from the root.
    	if (!(srcPath.getLast() instanceof Linkable)) {
    		// walk down the source path as far as it resolves
    		for (int i = 0; i < srcPath.size(); i++) {
    			String childName = (String)srcPath.get(i);
    			Linkable child;
    			if (null == (child = srcParent.getChild(childName)))
    				break;
    			srcParent = child;
    		}
    		srcAtom = srcParent.getChild(srcPath.getAtomName());
    		if (srcAtom == null)
    			srcAtom = srcParent.getChild(srcPath.getAtomName());
    	} else {
    		srcAtom = (Linkable)srcPath.getLast();
    	}
    	
    	Linkable tgtAtom;
    	// The target path is resolved the same way against the target root.
    	if (!(tgtPath.getLast() instanceof Linkable)) {
    		// walk down the target path as far as it resolves
    		for (int i = 0; i < tgtPath.size(); i++) {
    			String childName = (String)tgtPath.get(i);
    			Linkable child;
    			if (null == (child = tgtParent.getChild(childName)))
    				break;
    			tgtParent = child;
    		}
    		tgtAtom = tgtParent.getChild(tgtPath.getAtomName());
    		if (tgtAtom == null)
    			tgtAtom = tgtParent.getChild(tgtPath.getAtomName());
    	} else {
    		tgtAtom = (Linkable)tgtPath.getLast();
    	}
    	
    	// Links the two atoms' direct parents as implied source and target.
    	srcParent.addImpliedLinkTarget(tgtParent);
    	tgtParent.addImpliedLinkSource(srcParent);
    	
    	Linkable srcOwner = srcParent.getOwner();
    	Linkable tgtOwner = tgtParent.getOwner();
    	
    	// implied links up both hierarchies until either root is reached
    	for (; srcOwner != null && tgtOwner != null
    			&& (!srcOwner.getName().equals("/") && !tgtOwner.getName().equals("/"));
    			srcOwner = srcOwner.getOwner(), tgtOwner = tgtOwner.getOwner()) {
    		srcOwner.addImpliedLinkTarget(tgtOwner);
    		tgtOwner.addImpliedLinkSource(srcOwner);
    	}
    	
    	// The hard link and n-to-one steps match the public addLink, but here no Link element or
    	// LinkedPair is created.
    	srcAtom.addHardLinkTarget(tgtAtom);
    	tgtAtom.addHardLinkSource(srcAtom);
    	
    	if (tgtAtom.getHardLinkSources().length>1) {
    		tgtAtom.getOwner().addNToOneImpliedLinkSource(srcAtom.getOwner());
    		if (tgtAtom.getHardLinkSources().length==2) {
    			tgtAtom.getOwner().insertNToOneImpliedLinkSource(0, tgtAtom.getHardLinkSources()[0].getOwner());
    		}
    	}
    }
	
	/**
	 * Removes every linked pair between source and target.
	 */
	public void removeLink(Linkable source, Linkable target) {
		
		// Uses an explicit iterator so iter.remove can drop entries mid-walk without
		// ConcurrentModificationException. Every matching pair is removed, not only the first.
		Set keys = linkedPairs.keySet();
		
		Iterator iter = keys.iterator();
		
		while (iter.hasNext()) {
			
			String id = (String)iter.next();

			LinkedPair pair = (LinkedPair)linkedPairs.get(id);
			if (pair.getSource().equals(source) && pair.getTarget().equals(target)) {

				// The entry leaves the map first, so removeLink(pair) finds the key gone and only
				// deletes the element and fires the event.
				iter.remove();
				removeLink(pair);
			}
		}
	}
	
	public void removeLink(LinkedPair linkedPair)
    {
		// The map removal is guarded because removeLink(source, target) may already have taken the
		// entry out.
		if (linkedPairs.containsKey(linkedPair.getId())) {
		
			linkedPairs.remove(linkedPair.getId());
		}
		
		// Removes the element through the same id string. If no element matches, nothing is
		// removed but listeners are still told.
		removeLinkElement(linkedPair.getId());
		fireLinkRemovedEvent(linkedPair);
    }
    
    /**
     * Scans every Link element and keeps one above the largest id seen. Example: ids 0, 3, 1 move
     * max to 1, then 4, and it stays 4. An empty MapTable gives 0, and gaps are not reused, though
     * removing the highest id frees it again.
     */
    public int getNextLinkId() {

    	NodeList links = getLinks();
    	int max = 0;
    	
    	for (int i = 0; i < links.getLength(); i++) {
    		
    		Element link = (Element)links.item(i);
    		
    		int id = Integer.parseInt(link.getAttribute("id"));
    		
    		if (id >= max)
    			max = id + 1;
    	}
    	
    	return max;
    }
    
    public HashMap getFunctionLinks () {
    	return functionLinks;
    }
    
    public ArrayList getLinksForExtensionId (int id) {
    	// Returns null when nothing is filed under the id.
    	return (ArrayList)functionLinks.get(java.lang.Integer.toString(id));
    }
    
    private void updateFunctionLinks (String functionId, LinkedPair pair) {
    	
		// The first pair for a function creates its list; later pairs are appended, duplicates
		// included.
		if (functionLinks.containsKey(functionId)) {
			
			ArrayList linksList = (ArrayList)functionLinks.get(functionId);
			linksList.add(pair);
		} else {
			ArrayList linksList = new ArrayList();
			
			linksList.add(pair);
			
			functionLinks.put(functionId, linksList);
		}
    }
    
    /**
     * Links a function's output to a target field: from is the function id, to is the target path,
     * and there is no toArg. The pair is filed under the function id.
     */
    public LinkedPair linkExtensionFunctionToTarget (ExtensionFunction function, Linkable target) throws Exception {
    	
		Element link = createLinkElement();
		
		LinkPath targetPath = new LinkPath(target);
		
		link.setAttribute ("from", Integer.toString(function.getId()));
		link.setAttribute ("to", targetPath.toString());
		
		String linkId = link.getAttribute("id");
		
		String funcId = Integer.toString(function.getId());
		
    	LinkedPair pair = new LinkedPair(linkId, function, target);
    	
    	updateFunctionLinks(funcId, pair);
    	
    	// Listeners are told before the element is appended to MapTable.
    	fireLinkAddedEvent(pair);
		
    	getMapTable().appendChild(link);
    	
System.out.println("linking "+linkId);
    	
    	return pair;
    }

    public void unlinkExtensionFunctionFromTarget (LinkedPair pair) {
    	
		String linkId = pair.getId();
System.out.println("unlinking "+linkId);
		
		// The pair's source must be an ExtensionFunction, otherwise the cast throws
		// ClassCastException.
		ExtensionFunction function = (ExtensionFunction)pair.getSource();
		
		String funcId = Integer.toString(function.getId());
		
		NodeList links = getLinks();
		
		// The scan only checks that an element with the id exists; removeLinkElement then searches
		// again to remove it.
		for (int i = 0; i < links.getLength(); i++) {
			
			Element link = (Element)links.item(i);
			
			if (link.getAttribute("id").equals(linkId)) {
				
				removeLinkElement(linkId);
				break;
			}
		}
		
		ArrayList pairs = (ArrayList)functionLinks.get(funcId);
		
		// When no list is filed for the function, the method returns after removing the element
		// and fires no event.
		if (pairs == null) {
System.out.println("links "+functionLinks);			
			return;
		}
		
		// ArrayList.remove(Object) drops the first entry equal to the pair.
		pairs.remove(pair);
		
    	fireLinkRemovedEvent(pair);
    }
    
    public void unlinkExtensionFunctionFromTarget (ExtensionFunction source, Linkable target) {
 
    	// Precondition: functionLinks holds a list for this function. Only the first pair whose
    	// two ends both match is unlinked.
    	String id = Integer.toString(source.getId());
		ArrayList pairs = (ArrayList)functionLinks.get(id);

		for (int i=0; i<pairs.size(); i++){
			
			LinkedPair lp = (LinkedPair)pairs.get(i);
			if (lp.getSource().equals(source) && lp.getTarget().equals(target)) {
			
				unlinkExtensionFunctionFromTarget(lp);
				return;
			}
		}    	
    }
    
    /**
     * Links a source field to a function argument: from is the field path, to is the function id,
     * and toArg is the parameter name. The element is appended before the listeners are told.
     */
    public LinkedPair linkSourceToExtensionFunctionParameter (Linkable source, Parameter parameter) throws Exception {
    	
		ExtensionFunction function = parameter.getExtensionFunction();

		Element link = createLinkElement();
		
		LinkPath sourcePath = new LinkPath(source);

		link.setAttribute ("from", sourcePath.toString());
		link.setAttribute ("toArg", parameter.getName());
		link.setAttribute ("to", Integer.toString(function.getId()));
		
		getMapTable().appendChild(link);
		
		String linkId = link.getAttribute("id");
		
		String funcId = Integer.toString(function.getId());
		
    	LinkedPair pair = new LinkedPair(link.getAttribute("id"), source, parameter);
    	
		// Filed under the receiving function's id, the same key initExtensions uses for
		// field-to-argument links.
		if (functionLinks.containsKey(funcId)) {
			
			ArrayList linksList = (ArrayList)functionLinks.get(funcId);
			linksList.add(pair);
		} else {
			
			ArrayList linksList = new ArrayList();
			linksList.add(pair);
			
			functionLinks.put(funcId, linksList);
		}
    	
    	fireLinkAddedEvent(pair);
    	
    	return pair;
    }	
    
    public void unlinkSourceFromExtensionFunctionParameter (LinkedPair pair) {
    	
    	// The pair's target must be a Parameter; the list is found under its owning function's id.
    	Parameter target = (Parameter)pair.getTarget();
    	
    	removeLinkElement(pair.getId());
    	
    	String funcId = Integer.toString(target.getExtensionFunction().getId());
    	
    	((ArrayList)functionLinks.get(funcId)).remove(pair);
    	
    	fireLinkRemovedEvent(pair);
    }
    
    public void unlinkSourceFromExtensionFunctionParameter (Linkable source, Parameter target) {
 
    	ExtensionFunction ef = target.getExtensionFunction();
    	
    	String id = Integer.toString(ef.getId());
    	
		// Precondition: the parameter's function has a filed list. Only the first matching pair is
		// unlinked.
		ArrayList pairs = (ArrayList)functionLinks.get(id);

		for (int i=0; i<pairs.size(); i++){
			
			LinkedPair lp = (LinkedPair)pairs.get(i);
			if (lp.getSource().equals(source) && lp.getTarget().equals(target)) {
			
				unlinkSourceFromExtensionFunctionParameter(lp);
				return;
			}
		}    	
    }
    
    /**
     * Links one function's output to another function's argument and files the pair under the
     * sending function's id, as initExtensions does. The parameter's extension source is set after
     * the listeners are told, and the element is appended last.
     */
    public LinkedPair linkExtensionFunctionToParameter (ExtensionFunction source, Parameter target) {
    	
    	ExtensionFunction owner = target.getExtensionFunction();

		Element link = createLinkElement();
		
		link.setAttribute ("from", Integer.toString(source.getId()));
		link.setAttribute ("to", Integer.toString(owner.getId()));
		link.setAttribute ("toArg", target.getName());
		
		String linkId = link.getAttribute("id");
    	LinkedPair pair = new LinkedPair(linkId, source, target);
    	
    	updateFunctionLinks(Integer.toString(source.getId()), pair);
    	
    	fireLinkAddedEvent(pair);
    	
    	target.setExtensionSource(source);
		getMapTable().appendChild(link);
		
		return pair;   	
    }
    
    public void unlinkExtensionFunctionFromParameter (LinkedPair pair) {
    	
    	// Filed under the sending function's id, so the pair is removed from that list.
    	ExtensionFunction func = (ExtensionFunction)pair.getSource();
    	
    	removeLinkElement(pair.getId());
    	
    	String funcId = Integer.toString(func.getId());
    	((ArrayList)functionLinks.get(funcId)).remove(pair);
    	
    	fireLinkRemovedEvent(pair);
    }
    
    public void unlinkExtensionFunctionFromParameter (ExtensionFunction source, Parameter target) {

    	String id = Integer.toString(source.getId());
    	
		// Only the first pair whose two ends both match is unlinked.
		ArrayList pairs = (ArrayList)functionLinks.get(id);

		for (int i=0; i<pairs.size(); i++){
			
			LinkedPair lp = (LinkedPair)pairs.get(i);
			if (lp.getSource().equals(source) && lp.getTarget().equals(target)) {
			
				unlinkExtensionFunctionFromParameter(lp);
				return;
			}
		}  
    }
	
	/**
	 * Removes the first Link whose id attribute equals the string exactly. It returns right after
	 * the removal, so the shift in the live list never matters; with no match, nothing happens.
	 */
	public void removeLinkElement (String id) {
		
		NodeList links = getLinks();
		
		for (int i = 0; i < links.getLength(); i++) {
			
			Element link = (Element)links.item(i);
			
			if (link.getAttribute("id").equals(id)) {
				
				getMapTable().removeChild(link);
				return;
			}
		}
	}

    public int addExtensionFunction(ExtensionFunction ext) {

		// The id is computed before this function's element exists. Example: Function ids 2 and 5
		// give 6.
		ext.setId(getNextFunctionId());
		
		functions.add(ext);
		
		// Listeners are told before the Function element is appended, so during the event
		// getExtensionFunctionElement for this function returns null.
		fireExtensionFunctionAddedEvent(ext);
		
		// The stored location comes from the bounds of the UI component, so getUI must return a
		// component.
		Component c = ext.getUI();
		int x = c.getBounds().x;
		int y = c.getBounds().y;
		
		ext.getParameters();
		
		// extensionClass records the runtime class name that createExtensionFunctions later
		// instantiates by reflection. Empty Source and Constants children follow.
		Element macroElement = map.createElement("Function");
		macroElement.setAttribute ("id", Integer.toString(ext.getId()));
		macroElement.setAttribute ("locX", Integer.toString(x));
		macroElement.setAttribute ("locY", Integer.toString(y));
		macroElement.setAttribute ("language", ext.getLanguage());
		macroElement.setAttribute ("extensionClass", ext.getClass().getName());
		
		Element sourceElement = map.createElement("Source");
		
		macroElement.appendChild(sourceElement);
		
		Element constants = map.createElement("Constants");
		macroElement.appendChild(constants);
		
		// Each mutable parameter becomes a Parameter element holding its name, its type's class
		// name and its value's toString as text. A null value leaves the element empty, which
		// createExtensionFunctions reads back as an empty string.
		MutableParameter[] consts = ext.getMutableParameters();
		
		if (consts != null) {
			for (int i = 0; i < consts.length; i++) {
				
				Element constParam = map.createElement("Parameter");
				
				constParam.setAttribute ("name", consts[i].getName());
				constParam.setAttribute ("type", consts[i].getType().getName());
				
				if (consts[i].getValue() != null) {
					org.w3c.dom.Node valueNode = map.createTextNode(consts[i].getValue().toString());
					constParam.appendChild(valueNode);					
				}
			
				constants.appendChild(constParam);
			}
		}

		getFunctionsElement().appendChild(macroElement);

		return ext.getId();
	}
        
	/**
	 * Called when the parameter value has been changed.  Updates the parameter
	 * tree element.
	 *
	 *@param  param             the mutable parameter to the function
	 */
	public void parameterChanged(MutableParameter param) throws Exception {

		ExtensionFunction function = param.getExtensionFunction();
		Element functionElement = getExtensionFunctionElement(function);
		// A null result means the Function element or this Parameter element is gone. In that case
		// a warning is posted and the document is left untouched.
		Element paramElement = getParameterElement(function.getId(), param.getName());

		if(paramElement == null) {
			
			MapToolController.getInstance().postWarning("The macro being edited has been removed.");
			return;
		}
		
		// Replaces the first child with the new text. Because Parameter elements written here hold
		// at most one text node, exactly one remains; a null value is written as the text "null".
		org.w3c.dom.Node oldText = paramElement.getFirstChild();
		
		org.w3c.dom.Text newText = map.createTextNode(param.getValue()+"");
		
		if (oldText != null) {
			paramElement.removeChild(oldText);
		}
		paramElement.appendChild(newText);
	}
	
	public Element getParameterElement (int functionId, String parameterName) {
		
		Element functionElement = getExtensionFunctionElement(functionId);
		
		if (functionElement == null) return null;
		
		// The descendant search reaches Parameter elements nested under Constants, and the first
		// one whose name matches is returned.
		NodeList params = functionElement.getElementsByTagName("Parameter");
		
		for (int i = 0; i < params.getLength(); i++) {
			
			Element param = (Element)params.item(i);
			
			if (param.getAttribute("name").equals(parameterName)) {
				
				return param;
			}
		}
		
		return null;   // default
	}
	
	/**
	 * Removes the Function element, the instance, every Link element naming the id, and every pair
	 * touching the function, then fires the removed event. If no element matches, nothing changes
	 * and ext is still returned.
	 */
	public ExtensionFunction removeExtensionFunction(ExtensionFunction ext) {
		
		NodeList funcs = getFunctions();
		
		ArrayList linksToRemove = new ArrayList();
		
		for (int i = 0; i < funcs.getLength(); i++) {
			
			Element func = (Element)funcs.item(i);
			
			int id = Integer.parseInt(func.getAttribute("id"));
			
			if (ext.getId() == id) {
				
				getFunctionsElement().removeChild(func);
				
				functions.remove(ext);
				
				NodeList links = getLinks();
				
				ArrayList fromList = new ArrayList();

				for (int o = 0; o < links.getLength(); o++) {
					
					Element link = (Element)links.item(o);
					
					// Compares the exact decimal id string against both ends. The elements are
					// only collected here, because removing them from the live list mid-scan would
					// skip the next item.
					if (link.getAttribute("to").equals(Integer.toString(id)) || link.getAttribute("from").equals(Integer.toString(id))) {
						linksToRemove.add(link);						
					}
				}
				
				for (int x = 0; x < linksToRemove.size(); x++) {
					
					getMapTable().removeChild((Element)linksToRemove.get(x));
				}
				
				// Pairs filed under this id are its outgoing links and the field links into its
				// parameters. Each one is announced, then the whole entry is dropped.
				ArrayList pairs = getLinksForExtensionId(id);
				
				if (pairs != null) {
					for (int y=0; y<pairs.size(); y++) {
						LinkedPair p = (LinkedPair)pairs.get(y);
						fireLinkRemovedEvent(p);
					}
				}

				functionLinks.remove(Integer.toString(id));
				
				// Links from other functions into this function's parameters are filed under
				// those other functions' ids, so they are dropped from their lists here.
				Iterator otherLists = functionLinks.values().iterator();
				while (otherLists.hasNext()) {
					ArrayList other = (ArrayList)otherLists.next();
					// Runs backwards so remove(y) shifts only entries that were already visited.
					for (int y = other.size() - 1; y >= 0; y--) {
						LinkedPair p = (LinkedPair)other.get(y);
						if (p.getTarget() instanceof Parameter
								&& ((Parameter)p.getTarget()).getExtensionFunction().getId() == id) {
							other.remove(y);
							fireLinkRemovedEvent(p);
						}
					}
				}
				
				fireExtensionFunctionRemovedEvent(ext);
				return ext;
			}
		}
		
		return ext;
	}
	
	public void addExtensionElement(ExtensionElement ext) {
		
		// Writes a Macro element under Macros using the extension's own id, which is not assigned
		// here. The location comes from the UI bounds, and extensionClass holds getSource's
		// result.
		Component c = ext.getUI();
		int x = c.getBounds().x;
		int y = c.getBounds().y;
		
		ext.getFunctions();
		ext.getArguments();
		
		Element macroElement = map.createElement("Macro");
		
		macroElement.setAttribute ("id", Integer.toString(ext.getId()));
		macroElement.setAttribute ("locX", Integer.toString(x));
		macroElement.setAttribute ("locY", Integer.toString(y));
		macroElement.setAttribute ("language", ext.getLanguage());
		macroElement.setAttribute ("extensionClass", ext.getSource());
		
		getMacroListElement().appendChild(macroElement);	
	}

	public ExtensionElement removeExtensionElement (ExtensionElement ext) {
    	
    	// Removes the first Macro with a matching id and returns ext whether or not one was found.
    	NodeList macros = getMacroList();
    	for (int i = 0; i < macros.getLength(); i++) {
    		
    		Element macro = (Element)macros.item(i);
    		
    		int id = Integer.parseInt(macro.getAttribute("id"));
    		
    		if (ext.getId() == id) {
    			
    			getMacroListElement().removeChild(macro);

    			return ext;
    		}
    	}
    	
    	return ext;
    }
	
	/**
	 * Returns the extension macro XML element having extension id, id.
	 *
	 *@param  ext                   the extension macro
	 *@return                       The extension macro element in the data model
	 */
	public Element getExtensionElement (ExtensionElement ext) {
		
		return getExtensionElement(ext.getId());
	}	
	
	/**
	 * Returns the extension macro XML element having extension id, id.
	 *
	 *@param  extId                 the extension macro id to look for
	 *@return                       The extension macro element in the data model
	 */
	public Element getExtensionElement (int extId) {
		
		// Linear scan by parsed id. It returns null when no Macro matches.
		NodeList macros = getMacroList();
		
		for (int i = 0; i < macros.getLength(); i++) {
			
			Element macro = (Element)macros.item(i);
			
			int id = Integer.parseInt(macro.getAttribute("id"));
			
			if (extId == id) {
				
				return macro;
			}
		}
		
		return null;
	}	
	
	
	/**
	 * Gets the nextExtensionId attribute of the MapToolDataModel object
	 *
	 *@return    The nextExtensionId value
	 */
	public int getNextExtensionId() {
		
    	// Same rule as getNextLinkId, applied to Macro elements; no macros gives 0.
    	NodeList macroList = getMacroList();

    	int max = 0;
    	
    	for (int i = 0; i < macroList.getLength(); i++) {
    		
    		Element macro = (Element)macroList.item(i);
    		
    		int id = Integer.parseInt(macro.getAttribute("id"));
    		
    		if (id >= max)
    			max = id + 1;
    	}
    	
    	return max;
	}
	
	public int getNextFunctionId() {

    	// Same rule applied to Function elements, so it gives the id addExtensionFunction assigns.
    	NodeList funcs = getFunctions();

    	int max = 0;
    	
    	for (int i = 0; i < funcs.getLength(); i++) {
    		
    		Element func = (Element)funcs.item(i);
    		
    		int id = Integer.parseInt(func.getAttribute("id"));
    		
    		if (id >= max)
    			max = id + 1;
    	}
    	
    	return max;
	}
	
	/**
	 * Removes a link Element by Link Element id, not the LinkedPair id.
	 * @param id		the link element id
	 * @return			the removed link element
	 */
	public Element removeLinkElement (int id) {
		
		// Compares numerically, so an id attribute "07" matches 7, unlike the string overload. It
		// returns the removed element, or null when none matches.
		NodeList links = getLinks();
		
		for (int i = 0; i < links.getLength(); i++) {
			
			Element link = (Element)links.item(i);
			
			if (Integer.parseInt(link.getAttribute("id")) == id) {
				
				getMapTable().removeChild(link);
				return link;
			}
		}

		return null;
	}	
	
	/**
	 * Gets the link element having source path equal to parameter source.
	 * @param source
	 * @return			the Link element whose from-path is source; else null.
	 */
	public Element getLinkForSource (Linkable source) {
		
		// sourceLinkMap is replaced by a fresh empty map on every call.
		sourceLinkMap = new HashMap();
		
		NodeList links = getLinks();
		
		for (int i = 0; i < links.getLength(); i++) {
			
			Element link = (Element)links.item(i);
			
			String fromPath = link.getAttribute("from");
						
	    	// Only slash-containing from values are resolved, each one against the controller's
	    	// current source root. The first element that resolves to an equal Linkable is
	    	// returned.
	    	if (fromPath.indexOf("/")!=-1 &&
	    		PathUtils.find(fromPath, MapToolController.getInstance().getSourceRoot()).equals(source)
	    	) {
	    		return link;
	    	}			
		}
		
		return null;
	}

	public ArrayList getExtensionFunctions() {
		return functions;
	}
	
	/**
	 * Creates and returns the list of extensions for the current map;
	 * 
	 * @throws Exception
	 */
    public ArrayList createExtensionFunctions () throws Exception {
    	
		// Builds a new list on each call and leaves the functions field unchanged; initExtensions
		// is what assigns it.
		NodeList f = getFunctions();
		
		ArrayList funcs = new ArrayList();
		
		for (int i = 0; i < f.getLength(); i++) {
			
			Element func = (Element)f.item(i); 

			// extensionClass must name a loadable class with an accessible no-argument
			// constructor. Otherwise ClassNotFoundException, InstantiationException or
			// IllegalAccessException propagates.
			ExtensionFunction ext = (ExtensionFunction)Class.forName(func.getAttribute("extensionClass")).newInstance();
			
			ext.setId(Integer.parseInt(func.getAttribute("id")));
			ext.setX(Integer.parseInt(func.getAttribute("locX")));
			ext.setY(Integer.parseInt(func.getAttribute("locY")));
			
			// Constants are restored as strings from their Parameter elements. An element without
			// text gives an empty string, and a parameter without an element keeps the instance's
			// own value.
			MutableParameter[] consts = ext.getMutableParameters();
			
			if (consts != null) {				
				for (int j = 0; j < consts.length; j++) {					
					Element e = getParameterElement(ext.getId(), consts[j].getName());
					
					if (e != null) {

						Node text = e.getFirstChild(); 
						
						String value = "";
						
						if (text != null) {
							value = text.getNodeValue();
						}
						
						consts[j].setValue(value);					
					}
				}
			}
			funcs.add(ext);
		}
		
    	return funcs;
    }
	
	/**
	 * For created extension, tells any listeners that the element was created.
	 * @param ext
	 */
	public void fireExtensionFunctionAddedEvent (ExtensionFunction ext) {
		
		// One event object is shared by all listeners, which are called in registration order. The
		// size is re-read on each pass, so a listener added during dispatch is also called.
		MapChangedEvent event = new MapChangedEvent(ext);
		
		for (int i=0; i<listeners.size(); i++) {
			
			MapModelListener l = (MapModelListener)listeners.get(i);
			l.extensionFunctionAdded(event);
		}
	}

	/**
	 * For removed extension, tells any listeners that the element was removed.
	 * @param ext
	 */
	public void fireExtensionFunctionRemovedEvent (ExtensionFunction ext) {
		
		// Dispatched in registration order, the same way as the added event.
		MapChangedEvent event = new MapChangedEvent(ext);
		
		for (int i=0; i<listeners.size(); i++) {
			
			MapModelListener l = (MapModelListener)listeners.get(i);
			l.extensionFunctionRemoved(event);
		}
	}
	
	/**
	 * Tells any listeners that a link was added.
	 */
	public void fireLinkAddedEvent(LinkedPair pair) {
		
		// Used for hard links and for every kind of extension-function link.
		MapChangedEvent event = new MapChangedEvent(pair);
		
		for (int i=0; i<listeners.size(); i++) {
			
			MapModelListener l = (MapModelListener)listeners.get(i);
			l.linkAdded(event);
		}
	}

	/**
	 * Tells any listeners that a link was removed.
	 */
	public void fireLinkRemovedEvent(LinkedPair pair) {
		
		// Counterpart of fireLinkAddedEvent, used for the same kinds of links.
		MapChangedEvent event = new MapChangedEvent(pair);
		
		for (int i=0; i<listeners.size(); i++) {
			
			MapModelListener l = (MapModelListener)listeners.get(i);
			l.linkRemoved(event);
		}
	}

	/**
	 * Creates the mpr map document as DOM which can then be used to construct
	 * the data model instance.  The template must be added to using
	 * the data model API in order to provide a full map.
	 */
	public static Document createMapTemplate () throws Exception {
		
		// Builds the skeleton: a Map root with schema attributes, source and container descriptors
		// that both default to the XML data source class, and a Translation holding MapTable, a
		// TranslationTemplate with an empty 1.0 stylesheet, Macros and Functions. Every getter
		// above finds its element here, so a model built on this template can take links and
		// functions at once.
		Document template = XMLTools.getEmptyDocument();
		Element mapRoot = template.createElement("Map");
		mapRoot.setAttribute("xmlns:xs", "http://www.w3.org/2001/XMLSchema");
		mapRoot.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		mapRoot.setAttribute("xsi:noNamespaceSchemaLocation", "map.xsd"); 
		template.appendChild(mapRoot);

		Element sfd = template.createElement("SourceFormatDescriptor");
		sfd.setAttribute("dataSourceClass","com.aldetec.xbotts.Mapping.datasource.XMLDataSource");

		mapRoot.appendChild(sfd);
		
		
		Element cfd = template.createElement("ContainerFormatDescriptor");
		cfd.setAttribute("dataSourceClass","com.aldetec.xbotts.Mapping.datasource.XMLDataSource");
		mapRoot.appendChild(cfd);
		
		Element transElem = template.createElement("Translation");
		mapRoot.appendChild(transElem);

		Element mapTable = template.createElement("MapTable");
		transElem.appendChild(mapTable);
		
		Element tt = template.createElement("TranslationTemplate");
		Element xsl = template.createElement("xsl:stylesheet");
		xsl.setAttribute("version", "1.0");
		xsl.setAttribute("xmlns:xsl", "http://www.w3.org/1999/XSL/Transform");
		xsl.setAttribute("xmlns:lxslt", "http://xml.apache.org/xslt");
		
		// The append order fixes the child order under Translation: MapTable, TranslationTemplate,
		// Macros, Functions.
		transElem.appendChild(tt);
		tt.appendChild(xsl);
		
		Element macros = template.createElement("Macros");
		Element funcs = template.createElement("Functions");
		
		transElem.appendChild(macros);
		transElem.appendChild(funcs);
				
		return template;
	}	
	

	/**
	 * Context mappings keyed by link id. They are kept apart from linkedPairs, so getLinkedPairs
	 * never returns them.
	 */
	HashMap contextMappings = new HashMap();
	
	public Map getContextMappings() {

		return contextMappings;
	}
	
	public Element createContextLinkElement(Linkable source, Linkable target) {
		
    	// Builds the same path-based element as addLink, but typed context. It is not appended
    	// here.
    	LinkPath srcPath = new LinkPath(source);
    	LinkPath tgtPath = new LinkPath(target);
    	
		Link link = new Link(srcPath, tgtPath);
		
		String linkId = java.lang.Integer.toString(getNextLinkId());
		
		Element linkElement = link.generateLinkElement(getOwnerDocument());
		linkElement.setAttribute("id", linkId);
		linkElement.setAttribute("type", "context");
		return linkElement;
	}	
	
	public LinkedPair createContextMapping (Linkable source, Linkable target) {
		
		// The pair id and the element id both come from getNextLinkId with no Link appended
		// between the two calls, so they match, and removeContextMapping can find the element
		// through the pair's id.
		LinkedPair lp = addLink("context", java.lang.Integer.toString(getNextLinkId()), source, target);
		
		Element link = createContextLinkElement(source, target);
		
		getMapTable().appendChild(link);
		
		return lp;
	}
    
	/**
	 * Removes a context mapping from the data model if the source and target match that of the
	 * LinkPair.
	 * @param source
	 * @param target
	 */
	public LinkedPair removeContextMapping (Linkable source, Linkable target) {

		// Only the first matching mapping is removed. Listeners are told before its element leaves
		// MapTable.
		Set keys = contextMappings.keySet();
		
		Iterator iter = keys.iterator();
		
		while (iter.hasNext()) {
			
			String id = (String)iter.next();

			LinkedPair pair = (LinkedPair)contextMappings.get(id);
			if (pair.getSource().equals(source) && pair.getTarget().equals(target)) {

				iter.remove();
				
				fireContextMappingRemovedEvent(pair);
				removeLinkElement(id);
				
System.out.println("removing "+id);				
				
				return pair;
			}
		}
		
		return null;
	}
	
	/**
	 * For created context mapping, tells any listeners that it was created.
	 * @param pair
	 */
	public void fireContextMappingAddedEvent (LinkedPair pair) {
		
		// Listeners are called in registration order with a single shared event.
		MapChangedEvent event = new MapChangedEvent(pair);
		
		for (int i=0; i<listeners.size(); i++) {
			
			MapModelListener l = (MapModelListener)listeners.get(i);
			l.contextMappingAdded(event);
		}
	}
	
	/**
	 * For removed context mapping, tells any listeners that it was removed.
	 * @param pair
	 */
	public void fireContextMappingRemovedEvent (LinkedPair pair) {
		
		// Counterpart of fireContextMappingAddedEvent, dispatched the same way.
		MapChangedEvent event = new MapChangedEvent(pair);
		
		for (int i=0; i<listeners.size(); i++) {
			
			MapModelListener l = (MapModelListener)listeners.get(i);
			l.contextMappingRemoved(event);
		}
	}
}
