/*
 * Manual run of the scheduler for three minutes. makeSchedule stores two jobs parsed from flat
 * schedule strings in a fresh XML file and wraps a ScheduleRunner in a TimerTask, which a Timer
 * fires every second. A second timer task sets the shared finished flag after 180000 ms
 * (1000*60*3). main polls that flag every 100 ms and then cancels the timer. Each job prints the
 * current time and its own schedule string when it runs.
 */
package com.aldetec.bie.listeners.scheduler;

import com.aldetec.bie.listeners.scheduler.handler.HandlerComposite;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TestSchedulerTimer {
   
   /**
    * Written by the timer thread and read by the main thread's polling loop, hence volatile so the
    * change becomes visible to the loop.
    */
   public static volatile boolean finished = false;
   
   public static void main(String[] args) throws Exception {
      //we'll create a timer to trigger the scheduler every second
      Timer t = new Timer();
      
      System.out.println("Registering timed jobs");
      t.scheduleAtFixedRate(TestSchedulerTimer.makeSchedule(),0,1000);
         
      //and we'll register a death timer
      System.out.println("Registering kill task");
      t.schedule(new TimerTask() {
         public void run() {
            finished = true;
         }
      }, 1000*60*3);
      
      System.out.println("Starting...");
      while(finished == false) {
         Thread.currentThread().sleep(100);
      }
      
      t.cancel();
      System.out.println("Done");
              
   }
   
   public static TimerTask makeSchedule() throws Exception {
      File storage = new File("/var/tmp/testscheduletimer.xml");
      // addJob appends to whatever the file already holds, so removing the file from an earlier
      // run keeps these two jobs from piling up as duplicates.
      storage.delete();
      
      XMLScheduledJobDAO jobslist = new XMLScheduledJobDAO();
      jobslist.setStorageFile(storage);
      
      String[] schedules = {"min=*",
                            "min=*/2; hour=*; dow=*; dom=*; month=*"};
      
      for(int i = 0; i < schedules.length; i++) {
         TimestampScheduledJob job = new TimestampScheduledJob();
         // The schedule string doubles as the job name, so each printed line shows which schedule
         // fired.
         job.setName(schedules[i]);
         FlatScheduleParser.setFromFlatSchedule(schedules[i],job);
         job.setEnabled(true);
         jobslist.addJob(job);
      }
      ScheduleRunner runner = new ScheduleRunner(jobslist,new HandlerComposite());
      return new ScheduleTimerTask(runner);
   }
   
   public static class TimestampScheduledJob extends ScheduledJob {
      public void run() {
         Calendar c = Calendar.getInstance();
         String now = (new SimpleDateFormat()).format(c.getTime());               
         System.out.println(now + ":" + getName());
      }    
   }
   
}
