package com.aldetec.bie.bpm.bpml.editor;

/**
 * A warning whose message is meant to be shown to the end user.
 */
public class UserWarning extends Exception {

  
  /**
   * Keeps the underlying failure as the cause while the message stays user-facing.
   */
  public UserWarning(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public UserWarning(String msg)
  {
    super(msg);
  }

}
