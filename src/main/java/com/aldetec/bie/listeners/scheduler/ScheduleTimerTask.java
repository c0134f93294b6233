package com.aldetec.bie.listeners.scheduler;

import java.util.TimerTask;

/**
 * Runs a ScheduleRunner tick each time its Timer fires.
 */
public class ScheduleTimerTask extends TimerTask {
   protected ScheduleRunner runner;

   public ScheduleTimerTask(ScheduleRunner runner) {
      this.runner = runner;
   }

   public void run() {
      runner.run();
   }
}
