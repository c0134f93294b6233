package com.aldetec.bie.listeners.scheduler;

/**
 * A job and its schedule. The five time fields take the forms ScheduleUtils.parseInterval reads;
 * run is the job's action. Subclasses need a public no-arg constructor, because
 * XMLScheduledJobDAO creates them by class name. Unset fields are "", as the DAO reads back an
 * absent attribute.
 */
public abstract class ScheduledJob implements Runnable {
   private String id = "";
   private String name = "";
   private String minute = "";
   private String hour = "";
   private String dayOfMonth = "";
   private String monthOfYear = "";
   private String dayOfWeek = "";
   private String task = "";
   private boolean enabled;

   public abstract void run();

   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getMinute() {
      return minute;
   }

   public void setMinute(String minute) {
      this.minute = minute;
   }

   public String getHour() {
      return hour;
   }

   public void setHour(String hour) {
      this.hour = hour;
   }

   public String getDayOfMonth() {
      return dayOfMonth;
   }

   public void setDayOfMonth(String dayOfMonth) {
      this.dayOfMonth = dayOfMonth;
   }

   public String getMonthOfYear() {
      return monthOfYear;
   }

   public void setMonthOfYear(String monthOfYear) {
      this.monthOfYear = monthOfYear;
   }

   public String getDayOfWeek() {
      return dayOfWeek;
   }

   public void setDayOfWeek(String dayOfWeek) {
      this.dayOfWeek = dayOfWeek;
   }

   public String getTask() {
      return task;
   }

   public void setTask(String task) {
      this.task = task;
   }

   public boolean isEnabled() {
      return enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }
}
