/*
 * Maps activity classes to validator classes in a static table and builds a fresh validator for
 * each request. An activity whose class has no entry, or whose validator cannot be built, gets one
 * shared EmptyValidator instead. The table is filled once when the class initializes.
 */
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
   * Shared by every caller that gets no specific validator. Anything added to its exception list
   * by a caller stays there for all later callers.
   */
  static ActivityValidator empty = new EmptyValidator();

  /**
   * The lookup uses the activity's exact runtime class as the map key, so a subclass of Switch,
   * for example, gets the empty validator.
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
      // A new instance per call keeps each validator's exception list separate from those of other
      // calls.
      return (ActivityValidator) c.newInstance();
    }
    catch (Exception ex)
    {
      // A failure to instantiate is logged, and the activity is then treated as having no
      // validator.
      SM.warning(ex);
      return empty;
    }
  }

  static Map validatorClasses = new HashMap();

  /**
   * Six activity classes are registered here, each paired with a validator class of the same stem.
   */
  static
  {
    validatorClasses.put(
        classForName("com.aldetec.bie.bpm.bpml.lang.activity.Switch"),
        classForName("com.aldetec.bie.bpm.bpml.editor.validation.SwitchValidator"));

    validatorClasses.put(
        classForName("com.aldetec.bie.bpm.bpml.lang.activity.ForEach"),
        classForName("com.aldetec.bie.bpm.bpml.editor.validation.ForEachValidator"));

    validatorClasses.put(
        classForName("com.aldetec.bie.bpm.bpml.lang.activity.Until"),
        classForName("com.aldetec.bie.bpm.bpml.editor.validation.UntilValidator"));

    validatorClasses.put(
        classForName("com.aldetec.bie.bpm.bpml.lang.activity.While"),
        classForName("com.aldetec.bie.bpm.bpml.editor.validation.WhileValidator"));

    validatorClasses.put(
        classForName("com.aldetec.bie.bpm.bpml.lang.activity.Assign"),
        classForName("com.aldetec.bie.bpm.bpml.editor.validation.AssignValidator"));

    validatorClasses.put(
        classForName("com.aldetec.bie.bpm.bpml.lang.activity.Action"),
        classForName("com.aldetec.bie.bpm.bpml.editor.validation.ActionValidator"));

  }

  /**
   * A ClassNotFoundException becomes NoClassDefFoundError. Raised during the static block, it
   * makes initialization of this factory fail, so a missing class in the table breaks every
   * lookup.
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
