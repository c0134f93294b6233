/*
 * Base for activity validators. Subclasses report problems through addException, which wraps each
 * one with its activity and appends it to a list that getExceptions returns. Nothing clears this
 * list, so one instance collects the problems of every validate call made on it. Shared helpers
 * check EL expressions and XPath strings, and they record failures rather than throw them.
 */
package com.aldetec.bie.bpm.bpml.editor.validation;

import com.aldetec.bie.bpm.bpml.editor.UserWarning;
import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.commons.logging.SM;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.el.ELException;

import org.apache.commons.el.ExpressionEvaluatorImpl;
import org.apache.xpath.XPath;

public abstract class AbstractActivityValidator implements ActivityValidator
{

  public void addException(Exception ex, Activity activity)
  {
    ActivityValidationException ave = new ActivityValidationException(ex, activity);
    exceptions.add(ave);
  }
  
  /**
   * This list is handed out directly, so the caller sees everything added to it, including entries
   * added later.
   */
  List exceptions = new ArrayList();

  public List getExceptions()
  {
    return exceptions;
  }
  
  ExpressionEvaluatorImpl expressionEvaluator = new ExpressionEvaluatorImpl(true);
  
  /**
   * A null expression, such as the condition of a new while, is checked as an empty one.
   */
  protected void validateExpression(String expression, Activity a)
  {
    try
    {
      SM.debug("dirty expression: " + expression);
      if (expression == null) expression = "";
      // Each $ and ; is removed before the text is wrapped as EL, so "$count; > 0" becomes "count
      // > 0" and is parsed as "${count > 0}".
      expression = expression.replaceAll("\\$|\\;","");
      SM.debug("clean expression: " + expression);
      // Only the ELException matters here; the rendered result is discarded.
      expressionEvaluator.parseAndRender("${"+expression+"}");
    }
    catch (ELException ex)
    {
      UserWarning uw = new UserWarning("For the expression '" +expression+"', " + ex.getMessage());
      uw.initCause(ex);
      addException(uw, a);
    }
  }
  
  /**
   * Any exception from parsing, not only a syntax error, is turned into a UserWarning and added to
   * the list.
   */
  protected void validateXPath(String xpath, Activity a) throws UserWarning
  {
    try
    {
      // Parsing is the validation; the compiled XPath itself is not needed.
      new XPath(xpath, null, null, XPath.SELECT);
    }
    catch (Exception ex)
    {
      UserWarning uw = new UserWarning("Invalid XPath: '"+ xpath + "', " + ex.getMessage());
      uw.initCause(ex);
      addException(uw, a);
    }
  }
  
}
