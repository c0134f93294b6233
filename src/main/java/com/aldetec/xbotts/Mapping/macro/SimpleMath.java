/*
 * Extension element that takes two integer attributes from an XSLT extension call and exposes add,
 * sub, mult and div over them. element parses arg1 and arg2 into fields, and the Function
 * descriptors built in the constructor name the methods that compute from those fields. element
 * must therefore run before any of them.
 */
package com.aldetec.xbotts.Mapping.macro;

import javax.swing.ImageIcon;

import org.apache.xalan.extensions.XSLProcessorContext;
import org.apache.xalan.templates.ElemExtensionCall;

public class SimpleMath extends AbstractTransferableExtensionElement {
   Argument[] _arguments;
   String argName1 = "arg1";
   String argName2 = "arg2";
   Class arg1Type = Number.class;
   Class arg2Type = Number.class;

   int arg1;
   int arg2;
   Function[] functions = null;

   public SimpleMath() {
      super();

      // Set up the instance variable for the argument descriptors.
      _arguments = new Argument[]{
         new Argument(this.argName1,this.arg1Type, this),
         new Argument(this.argName2, this.arg2Type, this)};
      // Each Function names a method of this class and its Number result type.
      functions = new Function[4];
      functions[0] = new Function("add",Number.class,this);
      functions[1] = new Function("sub",Number.class,this);
      functions[2] = new Function("mult",Number.class,this);
      functions[3] = new Function("div",Number.class,this);
   }

   public Argument[] getArguments() {
      return _arguments;
   }

   public String getLanguage() {
      return "javaclass";
   }

   public String getName() {
      return "SimpleMath";
   }

   public String getSource() {
      return this.getClass().getName();
   }

   public Number add() {
      // int arithmetic wraps on overflow, so 2147483647 + 1 gives -2147483648.
      return new Integer(arg1 + arg2);
   }

   public Number sub() {
      return new Integer(arg1 - arg2);
   }

   public Number mult() {
      return new Integer(arg1 * arg2);
   }

   public Number div() {
      // Integer division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3; an arg2 of 0
      // throws ArithmeticException.
      return new Integer(arg1 / arg2);
   }

   public void element( XSLProcessorContext context, ElemExtensionCall element ) {
      // Here we look for the arguments passed to use from the ElemExtensionCall
      // NOTE: These are not actually the types of the arguments.
      String arg1Att = element.getAttribute(this.argName1);
      String arg2Att = element.getAttribute(this.argName2);

      // Attributes are taken as literal text; a missing or non-numeric value makes parseInt throw
      // NumberFormatException.
      this.arg1 = Integer.parseInt(arg1Att);
      this.arg2 = Integer.parseInt(arg2Att);
   }

   public String getDescription() {
      return
         "<html>Takes two number args and returns the result of " +
         "<br>multiplying them together</html>";
   }

   public String getElement() {
      return "element";
   }

   public Function[] getFunctions() {
      return functions;
   }

   public ImageIcon getIcon() {
      return new ImageIcon(ClassLoader.getSystemResource("./images/macro.gif"));
   }
}
