package com.aldetec.bie.listeners.scheduler;

/**
 * Raised when the scheduled jobs cannot be read, stored or found.
 */
public class SchedulerException extends Exception {

   public SchedulerException(String message) {
      super(message);
   }

   public SchedulerException(String message, Exception cause) {
      super(message, cause);
   }

   public SchedulerException(Exception cause) {
      super(cause);
   }
}
