package com.aldetec.bie.dashboard.validation;

import com.aldetec.bie.dashboard.DataValidator;
import com.aldetec.bie.plugin.PluginManager;

public class FormValidatorFactory
{
   /**
     If fullyQualClass is null or empty, an EmptyFormValidator will be
     returned.  The fully qualified class should implement FormValidator
     and have a public no-args constructor.  If anything goes wrong
     instantiating the specified class, there will be an Exception thrown.
   */
   public static FormValidator getValidator(String fullyQualClass) throws Exception
   {
      if (DataValidator.isNullOrEmpty(fullyQualClass))
         return new EmptyFormValidator();

      Class fvClass = PluginManager.getInstance().loadClass(fullyQualClass);
      return (FormValidator) fvClass.newInstance();
   }
}
