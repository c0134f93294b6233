package com.aldetec.bie.dashboard.validation;

import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

public abstract class ActionEditorValidator implements FormValidator
{
  public void validate(ServletConfig servletConfig, HttpServletRequest request) throws Exception
  { }

  /* Runs the servlet-style validation against a plain parameter map */
  public void validate(Map parameterMap) throws Exception
  {
    validate((ServletConfig)null, new BIEHttpServletRequest(parameterMap));
  } // validate(Map)
} // Class ActionEditorValidator
