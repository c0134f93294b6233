/*
 * Applies a semicolon-separated list of key=value pairs to a job's five schedule fields, passing
 * each value on as written, since its form is only read later when the schedule is matched.
 */
package com.aldetec.bie.listeners.scheduler;

/**
 * Reads a one-line schedule such as "min=0,30; hour=*; dow=*; dom=*; month=*" into a job. Keys
 * left out keep the job's values.
 */
public class FlatScheduleParser {

   public static void setFromFlatSchedule(String schedule, ScheduledJob job) throws SchedulerException {
      String[] pairs = schedule.split(";");
      for (int i = 0; i < pairs.length; i++) {
         String pair = pairs[i].trim();
         // Empty pieces, as from a trailing ';' in "min=5;" or from ";;", are skipped.
         if (pair.equals("")) {
            continue;
         }
         // Splits at the first '=', so "hour=a=b" gives value "a=b"; keys must match exactly, case
         // included, and pairs applied before an error stay set on the job.
         int eq = pair.indexOf('=');
         if (eq < 0) {
            throw new SchedulerException("Not a key=value pair: " + pair);
         }
         String key = pair.substring(0, eq).trim();
         String value = pair.substring(eq + 1).trim();
         if (key.equals("min")) {
            job.setMinute(value);
         } else if (key.equals("hour")) {
            job.setHour(value);
         } else if (key.equals("dom")) {
            job.setDayOfMonth(value);
         } else if (key.equals("month")) {
            job.setMonthOfYear(value);
         } else if (key.equals("dow")) {
            job.setDayOfWeek(value);
         } else {
            throw new SchedulerException("Unknown schedule key: " + key);
         }
      }
   }
}
