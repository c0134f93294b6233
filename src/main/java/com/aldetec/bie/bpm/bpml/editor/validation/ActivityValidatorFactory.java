package com.aldetec.bie.bpm.bpml.editor.validation;

import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.commons.logging.SM;

import java.util.HashMap;
import java.util.Map;

public class ActivityValidatorFactory
{

  private ActivityValidatorFactory()
  {

  }

  public static ActivityValidatorFactory newInstance()
  {
    return new ActivityValidatorFactory();
  }

  /**
   * Shared instance for unmapped types and failed creation. It never adds exceptions, so sharing
   * its list is harmless.
   */
  static ActivityValidator empty = new EmptyValidator();

  /**
   * Lookup is by exact runtime class, so a subclass of a mapped activity gets the empty validator.
   */
  public static ActivityValidator newActivityValidator(Activity activity)
  {
    // TODO: Use a more efficient method to create validators
    // The current method will create a new object for every request.

    if (!validatorClasses.containsKey(activity.getClass()))
    {
      return empty;
    }

    try
    {
      Class c = (Class) validatorClasses.get(activity.getClass());
      // A new instance per call gives each validation its own exception list.
      return (ActivityValidator) c.newInstance();
    }
    catch (Exception ex)
    {
      // When creation fails, the failure is only logged and validation reports nothing for that
      // activity.
      SM.warning(ex);
      return empty;
    }
  }

  static Map validatorClasses = new HashMap();
  /**
   * Every one of these fields is still null when the static block runs, so each put loads its
   * class by name.
   */
  static Class switchActivityClass;
  static Class switchValidatorClass;
  static Class forEachActivityClass;
  static Class forEachValidatorClass;

  static Class untilActivityClass;
  static Class untilValidatorClass;
  static Class whileActivityClass;
  static Class whileValidatorClass;

  static Class assignActivityClass;
  static Class assignValidatorClass;

  static Class actionActivityClass;
  static Class actionValidatorClass;

  /**
   * If any named class is missing, initializing this factory fails and it cannot be used.
   */
  static
  {
    validatorClasses.put(
        (switchActivityClass == null) ? switchActivityClass = classForName("com.aldetec.bie.bpm.bpml.lang.activity.Switch") : switchActivityClass,
        (switchValidatorClass == null) ? (switchValidatorClass = classForName("com.aldetec.bie.bpm.bpml.editor.validation.SwitchValidator")) : switchValidatorClass);

    validatorClasses.put(
        (forEachActivityClass == null) ? forEachActivityClass = classForName("com.aldetec.bie.bpm.bpml.lang.activity.ForEach") : forEachActivityClass,
        (forEachValidatorClass == null) ? (forEachValidatorClass = classForName("com.aldetec.bie.bpm.bpml.editor.validation.ForEachValidator")) : forEachValidatorClass);

    validatorClasses.put(
        (untilActivityClass == null) ? untilActivityClass = classForName("com.aldetec.bie.bpm.bpml.lang.activity.Until") : untilActivityClass,
        (untilValidatorClass == null) ? (untilValidatorClass = classForName("com.aldetec.bie.bpm.bpml.editor.validation.UntilValidator")) : untilValidatorClass);

    validatorClasses.put(
        (whileActivityClass == null) ? whileActivityClass = classForName("com.aldetec.bie.bpm.bpml.lang.activity.While") : whileActivityClass,
        (whileValidatorClass == null) ? (whileValidatorClass = classForName("com.aldetec.bie.bpm.bpml.editor.validation.WhileValidator")) : whileValidatorClass);

    validatorClasses.put(
        (assignActivityClass == null) ? assignActivityClass = classForName("com.aldetec.bie.bpm.bpml.lang.activity.Assign") : assignActivityClass,
        (assignValidatorClass == null) ? (assignValidatorClass = classForName("com.aldetec.bie.bpm.bpml.editor.validation.AssignValidator")) : assignValidatorClass);

    validatorClasses.put(
        (actionActivityClass == null) ? actionActivityClass = classForName("com.aldetec.bie.bpm.bpml.lang.activity.Action") : actionActivityClass,
        (actionValidatorClass == null) ? (actionValidatorClass = classForName("com.aldetec.bie.bpm.bpml.editor.validation.ActionValidator")) : actionValidatorClass);

  }

  /**
   * Turns the checked ClassNotFoundException into an Error so it can be thrown from the static
   * initializer.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
