package com.aldetec.bie.dashboard.validation;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

/** This form validator doesn't do anything. */
public class EmptyFormValidator implements FormValidator
{
   public void validate(ServletConfig servletConfig, HttpServletRequest request)
     throws Exception
   { }
} // EmptyFormValidator
