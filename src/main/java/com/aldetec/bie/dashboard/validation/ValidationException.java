package com.aldetec.bie.dashboard.validation;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
  Signals an issue with the data the user submitted.

  This exception also allows for the association of a collection
  of "error fields" with it.  Each error field is associated with
  a particular form field, the user's value in it and a short
  message about the error in that field.
*/
public class ValidationException extends Exception
{
  protected Map fieldErrors = new HashMap();
  protected Throwable nextException = null;

  public ValidationException(String msg, Throwable cause)
  { super(msg, cause); }

  public ValidationException(String msg)
  { super(msg); }
  
  public ValidationException(Throwable cause)
  { super(cause); }
  
  /**
    Uses a generic message about problems with the submitted data.
  */
  public ValidationException() {this("There were problems with the submitted data"); }

  /**
    Sets the next exception for this object.
  */
  public void setNextException(Throwable nextException)
  { this.nextException = nextException; }

  /**
    Gets the next exception that was set using the setNextException
    method.  If there has been no next exception set, this will
    return null.
  */
  public Throwable getNextException()
  { return nextException; }

  /**
    Sets an error field, which lets you present feedback to
    the user indicating specific input parameters that are problematic.
    @param fieldName The name of the input field (parameter ID)
    @param userInput The user's input in the field that has been declared
      to be invalid.
    @param message A message to be displayed next to the field
  */
  public void setErrorField(String fieldName, String userInput, String message)
  { fieldErrors.put(fieldName, new Field(fieldName, userInput, message)); }

  public Field getErrorField(String fieldName)
  { return (Field) fieldErrors.get(fieldName); }

  public Collection getErrorFieldNames()
  { return fieldErrors.keySet(); }

  public Collection getErrorFields()
  { return fieldErrors.values(); }


  public class Field
  {
    protected String fieldName;
    protected String userValue;
    protected String errorMessage;

    public Field (String fieldName, String userValue, String errorMessage)
    {
      this.fieldName    = fieldName;
      this.userValue    = userValue;
      this.errorMessage = errorMessage;
    }

    public void setFieldName(String fieldName)
    { this.fieldName = fieldName; }
    public String getFieldName()
    { return this.fieldName; }

    public void setUserValue(String userValue)
    { this.userValue = userValue; }
    public String getUserValue()
    { return this.userValue; }

    public void setErrorMessage(String errorMessage)
    { this.errorMessage = errorMessage; }
    public String getErrorMessage()
    { return this.errorMessage; }
  }
}
