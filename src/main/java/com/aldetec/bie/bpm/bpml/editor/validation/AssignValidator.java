/*
 * Checks an Assign activity, either its stored fields or the submitted sys_xpath and sys_property
 * values. Both variants use one shared check: a non-empty XPath must parse, and the new property
 * name is required.
 */
package com.aldetec.bie.bpm.bpml.editor.validation;

import com.aldetec.bie.bpm.bpml.editor.CommandContext;
import com.aldetec.bie.bpm.bpml.editor.UserWarning;
import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.activity.Assign;

import javax.servlet.http.HttpServletRequest;

public class AssignValidator extends AbstractActivityValidator
{

  public void validate(CommandContext ctx, Activity activity) throws Exception
  {
    
     Assign a = (Assign)activity;
    
     // The Assign itself is passed on so that any warning is tied to this activity.
     check(a.getXpath(), a.getProperty(), a);
    
  }

  public void validate(CommandContext ctx, HttpServletRequest request) throws Exception
  {
    
    String activityId = request.getParameter("sys_activityId");
    // The activity is looked up only so that warnings can be attached to it; the values checked
    // come from the request.
    Assign a = (Assign)ctx.getActivityMeta(activityId).getActivity();
    
    String xpath = request.getParameter("sys_xpath");
    String sourceProperty = request.getParameter("sys_source_property");
    String property = request.getParameter("sys_property");
    String formatter = request.getParameter("sys_formatter");
    String value = request.getParameter("sys_value");
    
    check(xpath,property, a);
   
  }
  
  private void check(String xpath, String property, Assign a) throws Exception
  {
    // The XPath is optional: null or "" skips parsing entirely.
    if (xpath != null && !xpath.equals(""))
    {
      validateXPath(xpath, a);
    }
    
    // Null and "" are treated alike here; a name made only of spaces passes.
    if (property == null || property.equals(""))
    {
      addException(new UserWarning("New Property Name cannot be empty"), a);
    }    
    
    
  }
  

  
}
