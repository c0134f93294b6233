/*
 * Contract for checking one activity, either as held in the model or as submitted in an edit
 * request. Problems found are collected and read back through getExceptions.
 */
package com.aldetec.bie.bpm.bpml.editor.validation;

import com.aldetec.bie.bpm.bpml.editor.CommandContext;
import com.aldetec.bie.bpm.bpml.lang.Activity;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface ActivityValidator
{
  public abstract void validate(CommandContext ctx, Activity activity)
      throws Exception;
    
  public abstract void validate(CommandContext ctx, HttpServletRequest request) 
      throws Exception;      
  
  public abstract List getExceptions();

}
