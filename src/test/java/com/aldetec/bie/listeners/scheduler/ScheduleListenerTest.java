/*
 * Points xbotts.home at a temporary directory. It then checks that ScheduleListener fires only the
 * enabled job of a written schedule.xml, and that ScheduleRunner fires a minute "*" job once even
 * when run twice. CountingJob records each firing's name in the shared static fired list, which
 * setUp clears and waitForJobs copies under its lock.
 */
package com.aldetec.bie.listeners.scheduler;

import com.aldetec.bie.listeners.scheduler.handler.HandlerComposite;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * The Scheduler listener runs the jobs of $xbotts.home/conf/schedule.xml.
 */
public class ScheduleListenerTest extends TestCase {

    /**
     * Static, so the CountingJob instances the scheduler creates from the class name write to the
     * same list the test reads; every access synchronizes on the list itself.
     */
    static List fired = new ArrayList();

    private File home;

    protected void setUp() throws Exception {
        home = File.createTempFile("bie-home", "");
        home.delete();
        new File(home, "conf").mkdirs();
        System.setProperty("xbotts.home", home.getPath());
        synchronized (fired) {
            fired.clear();
        }
    }

    protected void tearDown() {
        new File(home, "conf/schedule.xml").delete();
        new File(home, "conf").delete();
        home.delete();
    }

    /**
     * Polls up to 50 times, 100 ms apart, until count names are recorded, then waits 300 ms more
     * so that any extra firing shows up before the copy is returned.
     */
    private static List waitForJobs(int count) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            synchronized (fired) {
                if (fired.size() >= count) break;
            }
            Thread.sleep(100);
        }
        Thread.sleep(300);
        synchronized (fired) {
            return new ArrayList(fired);
        }
    }

    public void testJobOfScheduleFileFires() throws Exception {
        FileWriter w = new FileWriter(new File(home, "conf/schedule.xml"));
        // Both jobs share the class and a minute and hour of "*"; only name and enabled differ, so
        // the result shows that the job with enabled false is skipped.
        String job = "<jobSchedule class=\"" + CountingJob.class.getName() + "\" minute=\"*\" hour=\"*\" ";
        w.write("<schedulerConfig>" + job + "name=\"on\" enabled=\"true\"/>"
                + job + "name=\"off\" enabled=\"false\"/></schedulerConfig>");
        w.close();

        ScheduleListener scheduler = new ScheduleListener();
        assertEquals("Scheduler", scheduler.getName());
        scheduler.run();
        try {
            List jobs = waitForJobs(1);
            assertEquals("[on]", jobs.toString());
        } finally {
            scheduler.stop();
        }
    }

    public void testJobRunsOncePerMinute() throws Exception {
        XMLScheduledJobDAO dao = new XMLScheduledJobDAO();
        CountingJob job = new CountingJob();
        job.setName("every minute");
        job.setMinute("*");
        job.setEnabled(true);
        dao.addJob(job);

        ScheduleRunner runner = new ScheduleRunner(dao, new HandlerComposite());
        runner.run();
        // The second run must not fire the job again, so exactly one name is recorded.
        runner.run();
        assertEquals(1, waitForJobs(1).size());
    }

    public static class CountingJob extends ScheduledJob {
        public void run() {
            synchronized (fired) {
                fired.add(getName());
            }
        }
    }
}
