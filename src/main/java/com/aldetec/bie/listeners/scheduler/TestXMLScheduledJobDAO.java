/*
 * JUnit tests that round-trip jobs through XMLScheduledJobDAO using one file shared by every test.
 * Each test deletes that file and builds a new DAO, so it starts from an empty schedule that the
 * DAO creates on first load. The add test checks the job twice; the second time it uses a new DAO
 * whose empty cache forces a read from disk. The update test checks that updating by id keeps the
 * count and removing by id lowers it.
 */
package com.aldetec.bie.listeners.scheduler;

import java.io.File;
import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.textui.TestRunner;

public class TestXMLScheduledJobDAO extends TestCase  {
   
   static File testFile = new File("/var/tmp/testxmlscheduledjobdao.xml");
   XMLScheduledJobDAO schedule;
   
   public TestXMLScheduledJobDAO(String str) {
      super(str);
   }
   
   private void deleteStorageFile() {
      if (testFile.exists()) {
         // Throwing here stops a test from running against jobs left over from a previous test.
         if (!testFile.delete()) {
            throw new RuntimeException("Could not delete " + testFile.getAbsolutePath() );
         }
      } 
   }
   
   private void setupSchedule() throws Exception {
      schedule = new XMLScheduledJobDAO();
      schedule.setStorageFile(testFile);
   }
   
   public void testNewSchedule() throws Exception {
      deleteStorageFile();
      setupSchedule();
      List jobs = schedule.loadJobs();
      Assert.assertTrue(jobs.size() == 0);
   }
   
   private void setupTestJob() throws Exception {
      TestScheduledJob poop = new TestScheduledJob();
      poop.setId("1");
      poop.setName("Poop");
      schedule.addJob(poop);
   }
   
   private void do_testSingleAddedJob() throws Exception {
      ScheduledJob test = schedule.getJobByName("Poop");
      
      Assert.assertTrue(test != null);
      Assert.assertTrue(test instanceof TestScheduledJob);
      // The code is a constant of TestScheduledJob, so this holds only when the DAO rebuilt the
      // job from its stored class name.
      Assert.assertTrue(((TestScheduledJob)test).getSecretCode().equals("555-0100"));
      
      //and we'll check to make sure there's only one job
      List jobs = schedule.loadJobs();
      Assert.assertTrue(jobs.size() == 1);
   }
   
   public void testAddSingleJob() throws Exception {
      deleteStorageFile();
      setupSchedule();
      setupTestJob();
      do_testSingleAddedJob();
      // A new DAO starts with an empty cache, so the following check reads the job back from the
      // file rather than from memory.
      setupSchedule();
      do_testSingleAddedJob();
   }
   
   public void testUpdateJobs() throws Exception {
      deleteStorageFile();
      setupSchedule();
      
      //we'll add a new blank job "poop"
      setupTestJob();
      
      //and we'll also add boogers
      TestScheduledJob boogers = new TestScheduledJob();
      boogers.setId("2");
      boogers.setName("Boogers");
      schedule.addJob(boogers);
      
      List jobs = schedule.loadJobs();
      Assert.assertTrue(jobs.size() == 2);
      
      //now we're going to update 'test' so that it runs every minute
      ScheduledJob test = schedule.getJobByName("Poop");
      test.setMinute("*");
      // Poop keeps its id 1, which matches the stored job, so it is replaced in place rather than
      // appended and the count stays 2.
      schedule.updateJob(test);
      jobs = schedule.loadJobs();
      Assert.assertTrue(jobs.size() == 2);
      
      //and now we're going to remove Boogers
      ScheduledJob victim = schedule.getJobByName("Boogers");
      schedule.removeJob(victim);
      jobs = schedule.loadJobs();
      Assert.assertTrue(jobs.size() == 1);
      
   }
   
   public static void main(String[] args) {
      TestRunner.run(TestXMLScheduledJobDAO.class);
   }
   
   /**
    * Public and static with a no-argument constructor, so the DAO can create it from its stored
    * class name when loading.
    */
   public static class TestScheduledJob extends ScheduledJob {
      public String getSecretCode() {
         return "555-0100";
      }
      
      public void run() {
         System.out.println("Running (HA HA not really)");
      }
   }
   
   
}
