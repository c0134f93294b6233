/*
 * Wraps a validation failure together with the activity it was found on, so that each collected
 * failure can be traced back to its activity.
 */
package com.aldetec.bie.bpm.bpml.editor.validation;

import com.aldetec.bie.bpm.bpml.lang.Activity;

public class ActivityValidationException extends Exception
{
  Activity activity;

  public ActivityValidationException(Exception ex, Activity a)
  {
    super(ex);
    this.activity = a;
  }
  
  public Activity getActivity()
  {
    return activity;
  }
  public void setActivity(Activity activity)
  {
    this.activity = activity;
  }
  
}
