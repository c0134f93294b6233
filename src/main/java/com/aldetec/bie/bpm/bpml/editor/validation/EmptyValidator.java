package com.aldetec.bie.bpm.bpml.editor.validation;

import com.aldetec.bie.bpm.bpml.editor.CommandContext;
import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.dashboard.validation.ValidationException;

import javax.servlet.http.HttpServletRequest;

/**
 * EmptyValidator is used when no validator is defined for a specific activity or
 * when the validator for it cannot be created. It never reports any exceptions.
 */
public class EmptyValidator extends AbstractActivityValidator
{

  /**
   * Both methods do nothing, so getExceptions always stays empty. The factory's single shared
   * instance depends on this.
   */
  public void validate(CommandContext ctx, Activity activity) throws ValidationException
  {

  }

  public void validate(CommandContext ctx, HttpServletRequest request) throws ValidationException
  {
  }
  

}
