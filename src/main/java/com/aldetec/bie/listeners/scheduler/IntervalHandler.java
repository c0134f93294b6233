package com.aldetec.bie.listeners.scheduler;

import java.util.Calendar;

/**
 * Decides whether a job's schedule matches the given time.
 */
public interface IntervalHandler {
   public boolean shouldRun(Calendar c, ScheduledJob schedule);
}
