/*
 * Extension element that reads two string attributes from an XSLT extension call and exposes
 * concat over them. element evaluates string1 and string2 against the current context node and
 * transformer and stores the results for concat. element must therefore run before concat.
 */
package com.aldetec.xbotts.Mapping.macro;

import javax.swing.ImageIcon;

import org.apache.xalan.extensions.XSLProcessorContext;
import org.apache.xalan.templates.ElemExtensionCall;

public class StringConcat extends AbstractTransferableExtensionElement{
  String arg1Name="string1";
  String arg2Name="string2";
  /**
   * Field initializers run in order, so arg1Name and arg2Name are already set when args is built.
   */
  Argument[] args={
    new Argument(arg1Name,String.class,this),
    new Argument(arg2Name,String.class,this)};
  String arg1;
  String arg2;
  Function[] functions;

  public StringConcat(){
    // concat is the only method offered as a function.
    functions=new Function[1];
    functions[0]=new Function("concat",String.class,this);
  }

  public Argument[] getArguments()
  {
    return(args);
  }

  public void element(XSLProcessorContext context, ElemExtensionCall element)
  {
    try{
      arg1=element.getAttribute(arg1Name,context.getContextNode(),context.getTransformer());
      arg2=element.getAttribute(arg2Name,context.getContextNode(),context.getTransformer());
    }
    catch(Exception ex)
    {
      // On failure the values are cleared and the error is passed on to the transformation.
      ex.printStackTrace();
      arg1=null;
      arg2=null;
      throw new RuntimeException(ex);
    }
  }
  public String concat(){
     // A null operand is joined as the text null, so "a" and null give "anull".
     return(arg1+arg2);
  }

  public String getDescription() {
    return "Simple string concatenation. Takes 2 arguments, contatenates them.";
  }

  public String getName() {
    return "StringConcat";
  }

  public String getSource() {
    return this.getClass().getName();
  }

  public String getLanguage(){
    return "javaclass";
  }

  public String getElement() {
     return "element";
  }

  public Function[] getFunctions() {
    return functions;
  }

  public ImageIcon getIcon() {
     return new ImageIcon(ClassLoader.getSystemResource("./images/yellowcube.gif"));
  }
}
