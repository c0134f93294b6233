/*
 * Unit tests for the scheduler's time-matching handlers and its interval helper. Each test sets
 * fields on a Calendar and the minute or hour strings of a throwaway job, then asserts whether the
 * handler's shouldRun accepts that pair. testMinuteHandler pins the minute to 0 and checks exact,
 * wildcard and mismatched minutes against matching, shifted and wildcard hours. testHourHandler
 * covers wildcard, exact, neighbouring, dash-range and comma-list hours. The day, month and
 * weekday tests have empty bodies, so they pass without asserting anything.
 */
package com.aldetec.bie.listeners.scheduler;

import com.aldetec.bie.listeners.scheduler.handler.HourOfDayHandler;
import com.aldetec.bie.listeners.scheduler.handler.MinuteHandler;

import java.util.Calendar;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.swingui.TestRunner;

public class TestScheduler extends TestCase {
   
   
   public TestScheduler(String s) {
      super(s);
   }
   
   public void testMinuteHandler() {
      MinuteHandler h = new MinuteHandler();
      Calendar c = Calendar.getInstance();
      // Only the minute is pinned; the hour and other fields keep the current time, so the hour
      // strings below are derived from the clock.
      c.set(Calendar.MINUTE,0);      
      ScheduledJob testJob = new TestJob();
      testJob.setMinute("0");
      testJob.setHour(Integer.toString(c.get(Calendar.HOUR_OF_DAY)));
      Assert.assertTrue(h.shouldRun(c,testJob));
      testJob.setMinute("*");
      Assert.assertTrue(h.shouldRun(c,testJob));
      testJob.setMinute("30");
      // A minute of 30 against a calendar at minute 0 must be rejected even though the hour
      // matches.
      Assert.assertTrue(!h.shouldRun(c,testJob));
      testJob.setHour(Integer.toString(c.get(Calendar.HOUR_OF_DAY)+2));
      Assert.assertTrue(!h.shouldRun(c,testJob));
      testJob.setHour("*");
      // With a wildcard hour, the mismatched minute 30 still decides the result, so this stays
      // false.
      Assert.assertTrue(!h.shouldRun(c,testJob));
      testJob.setMinute("*");
      Assert.assertTrue(h.shouldRun(c,testJob));   
      // At minute 20 the wildcard minute still matches, while the fixed minute 30 set next must
      // not.
      c.set(Calendar.MINUTE,20);
      Assert.assertTrue(h.shouldRun(c,testJob));
      testJob.setMinute("30");
      Assert.assertTrue(!h.shouldRun(c,testJob));   
         
   }
   
   public void testHourHandler() {
      HourOfDayHandler h = new HourOfDayHandler();
      ScheduledJob testJob = new TestJob();
      Calendar c = Calendar.getInstance();
      
      testJob.setMinute("*");
      testJob.setHour("*");
      Assert.assertTrue(h.shouldRun(c,testJob));
      
      // The exact current hour matches, and the next two checks expect the hours just after and
      // just before it to be rejected.
      testJob.setHour(Integer.toString(c.get(Calendar.HOUR_OF_DAY)));
      Assert.assertTrue(h.shouldRun(c,testJob));
      
      testJob.setHour(Integer.toString(c.get(Calendar.HOUR_OF_DAY)+1));
      Assert.assertTrue(!h.shouldRun(c,testJob));
      
      testJob.setHour(Integer.toString(c.get(Calendar.HOUR_OF_DAY)-1));
      Assert.assertTrue(!h.shouldRun(c,testJob));
      
      //now lets test ranges
      testJob.setHour("11-14");
      // The range 11-14 includes both ends: 10 and 15 are rejected, and 11 through 14 are
      // accepted.
      c.set(Calendar.HOUR_OF_DAY,10);
      Assert.assertTrue(!h.shouldRun(c,testJob));
      
      
      c.set(Calendar.HOUR_OF_DAY,11);
      Assert.assertTrue(h.shouldRun(c,testJob));

      c.set(Calendar.HOUR_OF_DAY,12);
      Assert.assertTrue(h.shouldRun(c,testJob));

      c.set(Calendar.HOUR_OF_DAY,13);
      Assert.assertTrue(h.shouldRun(c,testJob));

      c.set(Calendar.HOUR_OF_DAY,14);
      Assert.assertTrue(h.shouldRun(c,testJob));
      
      c.set(Calendar.HOUR_OF_DAY,15);
      Assert.assertTrue(!h.shouldRun(c,testJob));
      
      //now lets test the third test "commas"
      testJob.setHour("11,13,14");
      
      // A comma list matches only the listed hours, so 12 is rejected although it lies between 11
      // and 13.
      c.set(Calendar.HOUR_OF_DAY,11);
      Assert.assertTrue(h.shouldRun(c,testJob));
      
      c.set(Calendar.HOUR_OF_DAY,12);
      Assert.assertTrue(!h.shouldRun(c,testJob));
      
      c.set(Calendar.HOUR_OF_DAY,13);
      Assert.assertTrue(h.shouldRun(c,testJob));
      
      c.set(Calendar.HOUR_OF_DAY,14);
      Assert.assertTrue(h.shouldRun(c,testJob));
      
      c.set(Calendar.HOUR_OF_DAY,15);
      Assert.assertTrue(!h.shouldRun(c,testJob));
      
   }
   
   
   public void testDayOfMonthHandler() {
   }
   
   public void testMonthOfYearHandler() {
   }
   
   public void testDayOfWeekHanlder() {
   }
   
   public void testUtils() throws Exception {
      ScheduleUtils util = new ScheduleUtils();
      String intervals = "3,4,5";
      // contains is expected to find "3" as one of the comma-separated entries of "3,4,5".
      Assert.assertTrue(util.contains(intervals,"3"));
         
   }
   
   public static void main(String[] args) {
      TestRunner.run(TestScheduler.class);
   }
   
   /**
    * Concrete job with an empty run, so the handlers can be checked against its schedule fields
    * without any side effect.
    */
   public static class TestJob extends ScheduledJob {
      public void run() {
      }
   }
   
}
