/*
 * Checks an Action activity. Each output's source property and each variable named in a non-null
 * extended attribute value must be among the properties available in the context at this action. A
 * missing one is collected as a UserWarning. It then runs the form validator named in the
 * activity's metadata over the attribute map, wrapped as a request. The request variant runs only
 * that form validator, against the submitted parameters.
 */
package com.aldetec.bie.bpm.bpml.editor.validation;

import com.aldetec.bie.bpm.bpml.editor.ActivityMeta;
import com.aldetec.bie.bpm.bpml.editor.CommandContext;
import com.aldetec.bie.bpm.bpml.editor.PropertyMeta;
import com.aldetec.bie.bpm.bpml.editor.UserWarning;
import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.MessageOutput;
import com.aldetec.bie.bpm.bpml.lang.activity.Action;
import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.dashboard.validation.BIEHttpServletRequest;
import com.aldetec.bie.dashboard.validation.FormValidator;
import com.aldetec.bie.dashboard.validation.FormValidatorFactory;
import com.aldetec.bie.persistent.ActivityMetaData;
import com.aldetec.toolkit.interpolate.InterpolatedString;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ActionValidator extends AbstractActivityValidator
{

  public void validate(CommandContext ctx, Activity activity) throws Exception
  {
    ActivityMeta meta = ctx.getActivityMeta(activity.getId());
    Action action = (Action)meta.getActivity();
    
    // This list is looked up by the action's id and serves as the reference for both the output
    // check and the variable check below.
    List properties = ctx.getAvailableContextProperties(action.getId());
    SM.debug("available: "  + properties);    
    
    Iterator outputs = action.getOutputs().iterator();

    while (outputs.hasNext())
    {
      MessageOutput output = (MessageOutput) outputs.next();
      // The lookup object carries only a name, so whether a property counts as present depends on
      // how PropertyMeta compares on the list.
      PropertyMeta pmeta = new PropertyMeta();
      String propertyName = output.getSource().getProperty();      
      pmeta.setName(propertyName);

      if (!properties.contains(pmeta))
      {
        addException(
            new UserWarning("Property "
                + propertyName
                + " does not exist in this context"), activity);
      }
    }
    
    Iterator extAttrs = action.getAttributeMap().entrySet().iterator();
    
    while (extAttrs.hasNext())
    {
      Map.Entry nextEntry = (Map.Entry)extAttrs.next();
      String name = (String)nextEntry.getKey();
      String value = (String)nextEntry.getValue();
      
      // A null attribute value has no variables to check.
      if (value == null) continue;
      
      InterpolatedString is = new InterpolatedString(value);
      Iterator variableIter = is.getVariableNames().iterator();

      while (variableIter.hasNext())
      {
        String var = (String) variableIter.next();
        PropertyMeta pmeta = new PropertyMeta();
        pmeta.setName(var);
        
        if (!properties.contains(pmeta))
        {
          // Each missing variable gives its own warning, so a value that names the same absent
          // variable twice gives two warnings.
          addException(
              new UserWarning("Variable $"+var+"; references a property that does not exist in this context"), activity);
        }        
        
      }
    }
    
    ActivityMetaData amd = meta.getActivityMetaData();
    String validatorName = amd.getValidatorName();
    
    // This call is not caught here, so anything the form validator throws leaves validate. The
    // warnings above are only collected in the list.
    FormValidator fv = FormValidatorFactory.getValidator(validatorName);
    fv.validate(null, new BIEHttpServletRequest(action.getAttributeMap()));

    
    
  }

  /**
   * This variant skips the output and variable checks and uses only the activity id from the
   * request to find the form validator.
   */
  public void validate(CommandContext ctx, HttpServletRequest request) throws Exception 
  {
    String activityId = request.getParameter("sys_activityId");
    ActivityMeta meta = ctx.getActivityMeta(activityId);
    ActivityMetaData amd = meta.getActivityMetaData();
    String validatorName = amd.getValidatorName();
    FormValidator fv = FormValidatorFactory.getValidator(validatorName);
    fv.validate(null, request);    
  }
  
}
