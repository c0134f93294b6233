package com.aldetec.bie.dashboard.validation;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

/**
  The validate method of this interface should either return
  or throw an exception, depending on whether the form data
  validates or not.
*/
public interface FormValidator
{
  void validate(ServletConfig servletConfig, HttpServletRequest req) throws Exception;
} // FormValidator
