/*
 * Turns mapped target nodes into XSLT instructions placed under a given stylesheet element. For
 * each target, addSourceMappings reads the min and max occurrence of source and target and picks
 * one of four shapes: plain value, xsl:if, xsl:for-each, or xsl:if around xsl:for-each. Each shape
 * wraps an xsl:element or xsl:attribute whose value is selected by a path that createLocationStep
 * builds relative to the context's current node. The target's children are then passed back to the
 * context so they compile inside the new element. Extension functions become class:method(...)
 * XPath calls. handle must run first, because several methods read the document it stores.
 */
package com.aldetec.xbotts.Mapping.compiler;

import com.aldetec.xbotts.Mapping.XML.Tags;
import com.aldetec.xbotts.Mapping.macro.AbstractExtensionFunction;
import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;
import com.aldetec.xbotts.Mapping.macro.MutableParameter;
import com.aldetec.xbotts.Mapping.macro.Parameter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Compiles source to target mappings into XSLT instructions. Repeating
 * sources become xsl:for-each loops and optional ones are wrapped in xsl:if.
 * 
 * @see com.aldetec.xbotts.Mapping.compiler.CompilerStrategy
 * 
 */
public class DefaultCompilerStrategy implements CompilerStrategy, Tags {
  
  /**
   * Copied from the compiler context by handle; root is shadowed by a local of the same name
   * inside createExtensionFunctionCall.
   */
  Element root;
  Element template;
  
  Document map;
  
  /**
   * Only records shared state, and does no compiling itself; createExtensionFunctionCall,
   * createTargetElement and createApplyElement need map set here first.
   */
  public void handle(CompilerContext context, Element xsl, Linkable node)
      throws Exception {
    this.root = context.root;
    this.template = context.template;
    this.map = xsl.getOwnerDocument();
  }
  
  /**
   * The source itself is never compared, only its owners, so a context node that equals the source
   * gives false.
   */
  public boolean currentContextContains(Linkable source, CompilerContext context){
    Linkable sourceContext = context.getContextNode();
    Linkable current = source;
    
    // Walks the owner chain upward until an owner equals the context node or the chain ends at
    // null.
    while ((current = current.getOwner()) != null ){
      if (current.equals(sourceContext)) return true;
    }
    
    return false;
  }
  
  /**
   * Each source is compiled against the same target, and elem keeps only the instruction built for
   * the last source. With an empty array, elem stays null.
   */
  protected void addSourceMappings(Linkable[] sources, Element xsl, Linkable target, CompilerContext context) throws Exception { 
    Document map = xsl.getOwnerDocument();
    
    Element elem = null;
    Linkable source;
    
    target.getFunctionCallSources();
    
    for (int i = 0; i < sources.length; i++) {
      source = sources[i];
      
      String smax = source.getMaxOccurs();
      String smin = source.getMinOccurs();
      
      // A missing or empty occurrence value counts as exactly one. Any other value that is not
      // "unbounded" goes to Integer.parseInt, which throws NumberFormatException if it is not
      // numeric.
      if (smax == null || smax.equals(""))
          smax = "1";

      if (smin == null || smin.equals(""))
          smin = "1";
      
      String tmax = target.getMaxOccurs();
      String tmin = target.getMinOccurs();
      
      if (tmax == null || tmax.equals("")) 
        tmax = "1";
      
      if (tmin == null || tmin.equals("")) 
        tmin = "1";
    
      
      // Loops only when both sides can repeat. Source 0..unbounded with target 1..unbounded takes
      // the conditional loop; source 1..5 with target 0..1 falls through to the default case,
      // because the target max is 1 and the target min is not 0.
      if ((smax.equals("unbounded") || Integer.parseInt(smax) > 1) &&
          (tmax.equals("unbounded") || Integer.parseInt(tmax) > 1)) {
        
        if (smin.equals("0")) {
          // handle case: foo[0-unbounded] <---> bar[0-unbounded] 
          elem = createConditionalUnboundedInstructions(context, xsl, source, target); 
        } else {
          // handle case: foo[1-unbounded] <---> bar [1-unbounded] 
          elem = createUnboundedInstructions(context, xsl, source, target); 
        }
      } else if (smin.equals("0") && tmin.equals("0")) {
        // handle case: foo[0-1] <---> bar[0-1]
        elem = createConditionalInstructions(context, xsl, source, target);
      } else {
        // handle case: foo[1-1] <---> bar[1-1]
        elem = createDefaultInstructions(context, xsl, source, target); 
      }    
    }
    
    // Children of the target are compiled inside the new xsl:element or xsl:attribute when one was
    // built; otherwise they go straight under xsl.
    if (elem != null)
        processChildren(context, elem, target);
    else
        processChildren(context, xsl, target);
  }
  
  /**
   * Each child goes back through context.handle with targetElement as its parent, so nested
   * targets produce nested XSLT instructions.
   */
  protected void processChildren(CompilerContext context, Element targetElement, Linkable target) throws Exception {
    Document s = targetElement.getOwnerDocument();
    
    Linkable[] children = target.getChildNodes();
    
    for (int i = 0; i < children.length; i++)
    {
      context.handle(targetElement, children[i]);      
    }
  }
  
  protected Element createDefaultInstructions(CompilerContext context, Element xsl, Linkable source, Linkable target) throws Exception {
    Document map = xsl.getOwnerDocument(); 
    
    
    String locationStep = createLocationStep(context, source);
    
    Element elem = createXSLNodeTag(map, target);
    Element valueOf = map.createElement("xsl:value-of");
    
    valueOf.setAttribute("select", locationStep);
    
    elem.appendChild(valueOf);
    
    addChildInstruction(xsl, elem, target);
    
    return elem;
  }
  
  /**
   * The for-each selects the location step, and the value-of reads "text( )" relative to each
   * iterated node. Only the for-each is passed to addChildInstruction.
   */
  protected Element createConditionalUnboundedInstructions(CompilerContext context, Element xsl, Linkable source, Linkable target) throws Exception {
    Document map = xsl.getOwnerDocument();
    
    Element valueOf;
    Element conditional;
    Element forLoop = map.createElement("xsl:for-each"); 
   
    conditional = map.createElement("xsl:if");
    
    String locationStep = createLocationStep(context, source);
    
    conditional.setAttribute("test", locationStep);
    forLoop.setAttribute("select", locationStep);   
    
    Element elem = createXSLNodeTag(map, target);
    valueOf = map.createElement("xsl:value-of");
    
    valueOf.setAttribute("select", "text( )"); 
    
    elem.appendChild(valueOf);
    
    forLoop.appendChild(elem);
    
    conditional.appendChild(forLoop);
    
    addChildInstruction(xsl, forLoop, target);
    return elem;
  }

  /**
   * Shared by the instruction builders and by createExtensionFunctionCall for element targets.
   */
  public void addChildInstruction(Element xsl, Element elem, Linkable target) {
    if (target.getNodeType().equals("attributeNode")) {
      // if the target is an attribute, attribute node MUST appear before
      // any other children nodes, so check if there are existing child nodes
      // and then place new node before the first child
      NodeList children = xsl.getChildNodes();
      if (children.getLength() > 0) {
        xsl.insertBefore(elem, children.item(0));
      } else {
        xsl.appendChild(elem);                 
      }
    } else {
      xsl.appendChild(elem);
    }
  }
  
  /**
   * Same shape as the conditional loop, without the xsl:if: a for-each over the location step
   * whose body copies each node's text.
   */
  protected Element createUnboundedInstructions(CompilerContext context, Element xsl, Linkable source, Linkable target) throws Exception {
    Document map = xsl.getOwnerDocument(); 
    
    Element valueOf;
    Element forLoop = map.createElement("xsl:for-each"); 
    
    String locationStep = createLocationStep(context, source);
    
    forLoop.setAttribute("select", locationStep);   
    
    Element elem = createXSLNodeTag(map, target);
    valueOf = map.createElement("xsl:value-of");
    
    valueOf.setAttribute("select", "text( )");
    
    elem.appendChild(valueOf);
    
    forLoop.appendChild(elem);
    
    addChildInstruction(xsl, forLoop, target);
    
    return elem;

    
  }
  
  
  /**
   * The xsl:if tests the same location step that the value-of selects, so the output element or
   * attribute is only written when the source exists.
   */
  protected Element createConditionalInstructions(CompilerContext context, Element xsl, Linkable source, Linkable target) throws Exception {
    Document map = xsl.getOwnerDocument();
    
    Element valueOf;
    Element conditional = map.createElement("xsl:if");
   
    String locationStep = createLocationStep(context, source);
    
    conditional.setAttribute("test", locationStep);
    
    Element elem = createXSLNodeTag(map, target);
    
    conditional.appendChild(elem);
    
    valueOf = map.createElement("xsl:value-of");
    valueOf.setAttribute("select", locationStep);
    elem.appendChild(valueOf);
    
   
    
    addChildInstruction(xsl, conditional, target);
    
    return elem;
  }

  
  /**
   * Attribute targets become xsl:attribute; every other node type becomes xsl:element named after
   * the target, or after its owner for text nodes.
   */
  protected Element createXSLNodeTag(Document map, Linkable target) {
    Element elem;
    
    if (target.getNodeType().equals("attributeNode")) {
      elem = map.createElement("xsl:attribute");
      elem.setAttribute(  "name", target.getName());
    } else {
      elem = map.createElement("xsl:element");
      if (target.getNodeType().equals("textNode")) {
        // text nodes are written as their owner element
        elem.setAttribute( "name", target.getOwner().getName()); 
      } else {
        elem.setAttribute( "name", target.getName());
      }
    }
    
    return elem;
  }
  
  /**
   * Builds an XPath call of the form class:method(args) and places it in an xsl:attribute, a bare
   * xsl:value-of, or an xsl:element depending on the target's node type. In the text-node case,
   * elem stays null and null is returned.
   */
  protected Element createExtensionFunctionCall(CompilerContext context, ExtensionFunction f, Element xsl, Element valueOf, Linkable target) throws Exception {
    Element elem = null;
    // The first xsl:stylesheet element in the document is passed to newFunctionInstance, which
    // only uses it to reach its owner document.
    Element root = (Element)xsl.getOwnerDocument().getElementsByTagName("xsl:stylesheet").item(0);
    
    String name = f.getName();
    
    if (name == null)
        name = AbstractExtensionFunction.getExtensionMethodName(f);
    
    String className = f.getClass().getName();
    
    Parameter[] params = f.getParameters();
    MutableParameter[] consts = f.getMutableParameters();
    
    StringBuffer functionCall = new StringBuffer();
    // Example: a static function of class pkg.Upper named toUpper with one link parameter "name"
    // yields "pkg.Upper:toUpper(name)".
    functionCall.append(className).append(":").append(name).append("(");
    
    // Instance methods take the instance variable as their first argument, for example
    // "pkg.Upper:toUpper($toUpper_3,name)" for id 3. A comma is added only when more arguments
    // follow.
    if (!f.isStatic()) {
        String var = newFunctionInstance(f, root);
        functionCall.append("$").append(var);
        if (consts.length > 0 || (params != null && params.length > 0))
            functionCall.append(",");
    }
        
    addParams(context, params, consts, functionCall);
    
    functionCall.append(")");
    
    // Reads the map field, so handle must have been called before this.
    if (target.getNodeType().equals("attributeNode")) {
      Element attribute = map.createElement("xsl:attribute");

      attribute.setAttribute("name", target.getName()); 
      
      valueOf = map.createElement("xsl:value-of");
      valueOf.setAttribute("select", functionCall.toString());
      attribute.appendChild(valueOf);

      
      // if the target is an attribute, attribute node MUST appear before
      // any other children nodes, so check if there are existing child nodes
      // and then place new node before the first child
      NodeList children = xsl.getChildNodes();
      if (children.getLength() > 0) {
        xsl.insertBefore(attribute, children.item(0));
      } else {
        xsl.appendChild(attribute);
      }
      
      elem = attribute;
    } else if (target.getNodeType().equals("textNode")) {

      // A text target has no element of its own, so the call result is written directly into xsl.
      valueOf = map.createElement("xsl:value-of");
      valueOf.setAttribute("select", functionCall.toString());
      xsl.appendChild(valueOf);
      
    } else {
      Element element = map.createElement("xsl:element");
      
      element.setAttribute("name", target.getName()); 
      
      valueOf = map.createElement("xsl:value-of");
      valueOf.setAttribute("select", functionCall.toString());
      element.appendChild(valueOf);
      
      addChildInstruction(xsl, element, target);
      
      elem = element;
    }
    
    return elem;
  }

  /**
   * Appends the call's arguments in order: link parameters first, then constants. A comma
   * separator follows each parameter while another parameter or any constant remains.
   */
  protected void addParams(CompilerContext context, Parameter[] params, MutableParameter[] consts, StringBuffer functionCall) throws Exception {
      if (params == null) return;
      
      for (int i = 0; i < params.length; i++) {
        ExtensionFunction nestedFunction;
        
        // A linked parameter becomes a location step relative to the current context, the same way
        // a mapped source does.
        if (params[i].getLinkSource() != null) {
          functionCall.append(createLocationStep(context, params[i].getLinkSource()));
          // include ',' separator
          if (i < params.length-1 || (consts != null && consts.length > 0))
              functionCall.append(", ");
        } else if (params[i].getExtensionSource() != null) {
          // A parameter fed by another function becomes a nested call, built recursively in the
          // same buffer.
          nestedFunction = params[i].getExtensionSource();
          createExtensionFunctionCall(context, nestedFunction, functionCall, params[i]);
          
          // include ',' separator
          if (i < params.length-1 || (consts != null && consts.length > 0))
              functionCall.append(", ");
        }
      }
    
      if (consts == null) return;
    
      // Constants come after all parameters and are separated only from each other.
      for (int i = 0; i < consts.length; i++) {
        String value;
        
        if ((value = consts[i].getValue().toString()) != null) {
          // Values are wrapped in double quotes unless they already start or end with one: abc
          // becomes "abc", and "abc" is left unchanged.
          if (!value.startsWith("\"")) functionCall.append("\"");
          
          functionCall.append(value);
          
          if (!value.endsWith("\"")) functionCall.append("\"");
        }
        
        // include ',' separator
        if (i < consts.length-1)
            functionCall.append(", ");
      }
  }
  
  /**
   * Sets up the functions class instance variable.
   * 
   * @return the name of the declared variable
   */
  protected String newFunctionInstance(ExtensionFunction f, Element xsl) throws Exception {
    String name = f.getName();
    
    if (name == null)
        name = AbstractExtensionFunction.getExtensionMethodName(f);
    
    // The variable name joins the function name and id, for example toUpper_3, so each function
    // instance gets its own variable.
    String var = new StringBuffer().append(name).append("_").append(f.getId()).toString();
    
    // See if variable was already declared
    if (getVariableDecl(var, xsl) == null) 
    {
      Element varDecl = xsl.getOwnerDocument().createElement("xsl:variable");
      varDecl.setAttribute("name", var);
      
      String fqcn = f.getClass().getName();
      String widget = fqcn.substring(fqcn.lastIndexOf(".")+1, fqcn.length());
      
      varDecl.setAttribute("select", new StringBuffer().append(fqcn).append(":new( )").toString());
      
      Element root = xsl.getOwnerDocument().getDocumentElement();
      // Declarations go at the start of the second xsl:template in document order, so the variable
      // is in scope for everything that template produces.
      Element template = (Element)root.getElementsByTagName("xsl:template").item(1);
      
      if (template.hasChildNodes()) {
        NodeList children = template.getChildNodes();
        template.insertBefore(varDecl, children.item(0)); 
      } else {
        template.appendChild(varDecl);
      }
    }
    
    return var;
  }

  /**
   * Returns a declaration if it exists in the stylesheet. 
   * 
   * @return Element (A variable) 
   */
  protected Element getVariableDecl(String name, Element stylesheet) {
    // Searches only the second xsl:template, the same place newFunctionInstance inserts
    // declarations, so a name is declared at most once there.
    Element root = stylesheet.getOwnerDocument().getDocumentElement();
    Element template = (Element)root.getElementsByTagName("xsl:template").item(1);
 
    NodeList variables = template.getElementsByTagName("xsl:variable");
    if (variables == null || variables.getLength() == 0) return null;

    for (int i = 0; i < variables.getLength(); ++i) {
      Element var = (Element)variables.item(i);
      if (var.getAttribute("name").equals(name)) {
        return var;
      }
    }
    return null;
  }
  
  
  
  /**
   * Builds a nested call into an existing buffer instead of creating an element; its variable
   * declarations use context.stylesheet.
   */
  private void createExtensionFunctionCall(CompilerContext context, ExtensionFunction source, StringBuffer functionCall, Parameter target) throws Exception {     
    String name = source.getName();
    
    if (name == null)
        name = AbstractExtensionFunction.getExtensionMethodName(source);
    
    functionCall.append(new StringBuffer().append(source.getClass().getName())
        .append(":").append(name).append("(").toString());
          
    Parameter[] params = source.getParameters();
    MutableParameter[] consts = source.getMutableParameters();      
    
    if (!source.isStatic()) { 
      String var = newFunctionInstance(source, context.stylesheet);
      functionCall.append("$").append(var);
      if (consts.length > 0 || (params != null && params.length > 0)) functionCall.append(",");
    }
    
    addParams(context, params, consts, functionCall);         
    functionCall.append(")");
  }
  
  /**
   * Builds the XPath location step to the source relative to the current context node.
   */
  public String createLocationStep(CompilerContext context, Linkable source) throws Exception {
    String locationStep = "";
    
    // An attribute source gives "@name"; any other node type gives its bare name.
    if (source.getNodeType().equals("attributeNode")) {
      locationStep = new StringBuffer().append("@").append(source.getName()).toString();
    } else {
    locationStep = source.getName();
    }
          
    Linkable contextNode = context.getContextNode();
      
    // With no context node, the path starts at the source's owner, for example "item/@id". A
    // source with no owner gives a null path and the exception below.
    if (contextNode == null) {
      String path = getPath(source.getOwner(), source);
      
      if (path == null) {
        throw new Exception(new StringBuffer().append("Unable to create path to source: ").append(source.getName()).toString());
      } else {
        return path;
      }
    } else if (contextNode.equals(source.getOwner())) {
        return locationStep;
    } else {      
      SiblingDFS siblingSearch = new SiblingDFS();
      AncestorDFS ancestorSearch = new AncestorDFS();
      ChildDFS childSearch = new ChildDFS();
     
      // Searches are tried in a fixed order: child, then sibling, then ancestor. The first match
      // supplies the axis prefix and the node the path is built from.
      if (childSearch.nodeFound(contextNode, source.getOwner())) {
        locationStep = new StringBuffer().append("child::").append(getPath(childSearch.getAxisNode(), source)).toString();
      } else if (siblingSearch.nodeFound(contextNode, source.getOwner())) {
        if (siblingSearch.isFollowingSibling)
          locationStep = new StringBuffer().append("following-sibling::").append(getPath(siblingSearch.getAxisNode(), source)).toString();
        else
          locationStep = new StringBuffer().append("preceding-sibling::").append(getPath(siblingSearch.getAxisNode(), source)).toString();     
      } else if (ancestorSearch.nodeFound(contextNode, source.getOwner())) {
        locationStep = new StringBuffer().append("ancestor::").append(getPath(ancestorSearch.getAxisNode(), source)).toString();
      } else {
        throw new Exception(new StringBuffer().append("Warning: Node '").append(source.getName()).append("' could not be found in source tree.").toString()); 
      }
            
      return locationStep;
    }
  }

  /**
   * @return should return null if traversal from start to end takes you out of the
   * tree. 
   */
  protected String getPath(Linkable startNode, Linkable endNode) {
    LinkedList pathList = new LinkedList();
    
    // Collects nodes from endNode upward, adding each to the front, until startNode is reached.
    // startNode is included, so getPath(A, C) with C under B under A yields "A/B/C". Null is
    // returned if the chain ends first.
    Linkable owner = endNode;
    
    pathList.add(owner);
    
    while ((owner = owner.getOwner()) != null) {
      
      pathList.addFirst(owner);
      
      if (owner.equals(startNode)) {
        return getXPath(pathList);
      }
    }
    
    return null;
  }
  
  protected String getXPath(LinkedList path) {
    boolean root = true;
    StringBuffer pathBuffer = new StringBuffer();
    
    for (int i = 0; i < path.size(); i++) {
      Linkable elem = (Linkable)path.get(i);
      
      if (elem.getNodeType().equals("attributeNode")) {
        if (!root) pathBuffer.append("/");
        
        pathBuffer.append("@").append(elem.getName());
      } else {
        if (!root) pathBuffer.append("/"); 
        pathBuffer.append(elem.getName());
      }
      
      root = false;
    }
    
    return pathBuffer.toString();
  }
  
  /**
   * Returns the names from just below currentContext down to newContext, for example "b/c" when c
   * is owned by b and b by currentContext.
   */
  public String makeContextBridge(CompilerContext cc, Linkable currentContext, Linkable newContext) {
    if ( currentContext.equals(newContext) ) {
      return newContext.getName();
    } else {
      ArrayList path = new ArrayList();
      path.add(newContext.getName());
      
      // The walk also stops at a null owner or at a node named "/". Owners are compared by
      // reference here, not with equals.
      while ((newContext = newContext.getOwner()) != currentContext && 
          newContext != null && !newContext.getName().equals("/")) {
        path.add(0, newContext.getName());
      }
    
      StringBuffer xbuf = new StringBuffer();
      for (Iterator i = path.iterator(); i.hasNext(); ) {
        xbuf.append((String)i.next());
        if (i.hasNext()) xbuf.append("/");
      }
    
      return xbuf.toString();
    }
  }
  
  /**
   * Depends on map, which handle sets.
   */
  public Element createTargetElement(Linkable target) {
    Element targetElement = map.createElement("xsl:element");
    targetElement.setAttribute("name", target.getName());

    return targetElement;
  }

  /**
   * A target with exactly one implied link source uses that source as its axis.
   */
  public Linkable getBestAxis(CompilerContext context, Record target) {
    Linkable[] implLinks = target.getImpliedLinkSources();
    if (implLinks.length == 1) {
      return implLinks[0];
    }
    
    // Only the first child that has hard link sources decides the result: the owner of its first
    // hard source is returned if the context node has a child with that owner's name; otherwise
    // null is returned.
    Enumeration children = target.children();
    while(children.hasMoreElements()) {
      Linkable child = (Linkable) children.nextElement();
      if(child.getHardLinkSources().length > 0) {
        Linkable axis = child.getHardLinkSources()[0].getOwner();
        if(context.getContextNode() == null)
            return null;
        if(context.getContextNode().getChild(axis.getName()) != null)
          return axis;
        else
          return null;
      }
    }
    
    return null;
  }

  /**
   * Selects "*", so templates are applied to all child elements of the current node.
   */
  public Element createApplyElement() {
    Element apply = map.createElement("xsl:apply-templates");
    apply.setAttribute("select","*");
    return apply;
  }
}
