package com.aldetec.bie.listeners.scheduler;

import java.util.List;

/**
 * Storage of the scheduled jobs.
 */
public abstract class ScheduledJobDAO {

   /**
    * @return the stored jobs, as ScheduledJob objects
    */
   public abstract List loadJobs() throws SchedulerException;
}
