package com.aldetec.bie.listeners.scheduler;

import com.aldetec.bie.commons.logging.SM;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * One scheduler tick: starts, each on its own thread, the enabled jobs whose schedule matches the
 * current minute. The schedule is minute-grained, so ticks that fall in a minute already handled
 * do nothing and a job runs once per matching minute.
 */
public class ScheduleRunner implements Runnable {
   protected ScheduledJobDAO dao;
   protected IntervalHandler handler;
   private long lastMinute = -1;

   public ScheduleRunner(ScheduledJobDAO dao, IntervalHandler handler) {
      this.dao = dao;
      this.handler = handler;
   }

   public void run() {
      Calendar now = Calendar.getInstance();
      long minute = now.getTimeInMillis() / 60000;
      if (minute == lastMinute) {
         return;
      }
      lastMinute = minute;

      List jobs;
      try {
         jobs = dao.loadJobs();
      } catch (SchedulerException e) {
         SM.warning("Could not load the scheduled jobs", e);
         return;
      }
      Iterator iter = jobs.iterator();
      while (iter.hasNext()) {
         ScheduledJob job = (ScheduledJob)iter.next();
         try {
            if (job.isEnabled() && handler.shouldRun(now, job)) {
               SM.debug("Running scheduled job " + job.getName());
               new Thread(job, "Scheduled job " + job.getName()).start();
            }
         } catch (RuntimeException e) {
            SM.warning("Bad schedule for job " + job.getName(), e);
         }
      }
   }
}
