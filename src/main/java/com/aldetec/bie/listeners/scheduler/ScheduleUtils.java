package com.aldetec.bie.listeners.scheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the schedule fields of a job.
 */
public class ScheduleUtils {

   /** A step over "*" runs through 0 to 59, which covers every field. */
   private static final int LAST = 59;

   public ScheduleUtils() {
   }

   /**
    * Reads one schedule field: "*" (or an empty field) gives a list holding only "*", which
    * matches every value; otherwise a comma list of numbers, ranges "a-b" (both ends included) and
    * steps "x/n" over "*" or a range gives the Integer values. Values a field never takes simply
    * never match. A part that is not a number throws NumberFormatException.
    */
   public static List parseInterval(String interval) {
      List values = new ArrayList();
      if (interval == null || interval.trim().equals("") || interval.trim().equals("*")) {
         values.add("*");
         return values;
      }
      String[] parts = interval.split(",");
      for (int i = 0; i < parts.length; i++) {
         String part = parts[i].trim();
         int step = 1;
         int slash = part.indexOf('/');
         if (slash >= 0) {
            step = Integer.parseInt(part.substring(slash + 1).trim());
            if (step < 1) {
               throw new NumberFormatException("Step must be positive: " + parts[i]);
            }
            part = part.substring(0, slash).trim();
         }
         int from, to;
         // a leading '-' is a minus sign, so "-1" is one value
         int dash = part.indexOf('-', 1);
         if (part.equals("*")) {
            from = 0;
            to = LAST;
         } else if (dash > 0) {
            from = Integer.parseInt(part.substring(0, dash).trim());
            to = Integer.parseInt(part.substring(dash + 1).trim());
         } else {
            from = Integer.parseInt(part);
            to = from;
         }
         for (int v = from; v <= to; v += step) {
            values.add(new Integer(v));
         }
      }
      return values;
   }

   /**
    * @return true if the schedule field list matches value
    */
   public boolean contains(String list, String value) {
      List values = parseInterval(list);
      return values.get(0).equals("*") || values.contains(new Integer(value.trim()));
   }
}
