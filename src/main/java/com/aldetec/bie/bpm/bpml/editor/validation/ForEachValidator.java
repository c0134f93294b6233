/*
 * Checks a ForEach activity. The model variant parses its select XPath. The request variant also
 * requires a non-empty sys_source_property and parses the submitted sys_selectXPath.
 */
package com.aldetec.bie.bpm.bpml.editor.validation;

import com.aldetec.bie.bpm.bpml.editor.CommandContext;
import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.activity.ForEach;

import javax.servlet.http.HttpServletRequest;

public class ForEachValidator extends AbstractActivityValidator
{

  public void validate(CommandContext ctx, Activity activity) throws Exception 
  {
    ForEach fe = (ForEach)activity;    
    // Only the select expression is checked when validating from the model.
    validateXPath(fe.getSelect(), activity);
  }

  public void validate(CommandContext ctx, HttpServletRequest request) throws Exception
  {

    String id = request.getParameter("sys_activityId");
    ForEach foreach =  (ForEach)ctx.getActivityMeta(id).getActivity();
    
    String sourceProperty = request.getParameter("sys_source_property");
    
    if (sourceProperty == null || sourceProperty.equals(""))
    {
      // This is recorded as a plain Exception, not a UserWarning as in the other validators.
      addException(new Exception("Source property was empty"), foreach);
    }
    
    String exp = request.getParameter("sys_selectXPath");
    // This runs even when the source property is missing, so one request can yield two entries.
    validateXPath(exp, foreach);    
    
  }
  
  
}
