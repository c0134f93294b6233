/*
 * Checks ScheduleUtils.parseInterval, which turns one schedule field into either the one-element
 * list "*" or a list of Integers. It also checks ScheduleUtils.contains, the minute and composite
 * handlers, and FlatScheduleParser, which sets job fields from a semicolon-separated key=value
 * string. Each test builds its own TestScheduler.TestJob.
 */
package com.aldetec.bie.listeners.scheduler;

import com.aldetec.bie.listeners.scheduler.handler.HandlerComposite;
import com.aldetec.bie.listeners.scheduler.handler.MinuteHandler;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import junit.framework.TestCase;

/**
 * The rules of the schedule fields: "*", ranges, lists, steps, out-of-range values, bad input and
 * the flat schedule syntax.
 */
public class ScheduleIntervalTest extends TestCase {

    /**
     * Boxes the ints so that the expected list compares equal to the list of Integers that
     * parseInterval returns.
     */
    private static List ints(int[] values) {
        Integer[] list = new Integer[values.length];
        for (int i = 0; i < values.length; i++) {
            list[i] = new Integer(values[i]);
        }
        return Arrays.asList(list);
    }

    public void testStarAndEmptyFieldMatchEverything() {
        assertEquals(Arrays.asList(new String[] {"*"}), ScheduleUtils.parseInterval("*"));
        // Empty and null fields parse to the same "*" list as "*" itself.
        assertEquals(Arrays.asList(new String[] {"*"}), ScheduleUtils.parseInterval(""));
        assertEquals(Arrays.asList(new String[] {"*"}), ScheduleUtils.parseInterval(null));
        // a job that names only its minute runs at every hour, day and month
        ScheduledJob job = new TestScheduler.TestJob();
        job.setMinute("*");
        assertTrue(new HandlerComposite().shouldRun(Calendar.getInstance(), job));
    }

    public void testRangesListsAndSteps() {
        assertEquals(ints(new int[] {11, 12, 13, 14}), ScheduleUtils.parseInterval("11-14"));
        // Spaces after the commas are tolerated.
        assertEquals(ints(new int[] {11, 13, 14}), ScheduleUtils.parseInterval("11, 13,14"));
        assertEquals(ints(new int[] {1, 5, 6, 7, 30}), ScheduleUtils.parseInterval("1,5-7,30"));
        // A step on a range starts at the range's low end: 10-20/5 gives 10, 15 and 20.
        assertEquals(ints(new int[] {10, 15, 20}), ScheduleUtils.parseInterval("10-20/5"));
        List everyOther = ScheduleUtils.parseInterval("*/2");
        assertEquals(30, everyOther.size());
        assertEquals(new Integer(0), everyOther.get(0));
        assertEquals(new Integer(58), everyOther.get(29));
        assertTrue(new ScheduleUtils().contains("3,4,5", "5"));
        assertFalse(new ScheduleUtils().contains("3,4,5", "6"));
    }

    public void testOutOfRangeValuesNeverMatch() {
        // Out-of-range numbers are kept as parsed rather than refused; the loop below shows that
        // they then match no minute.
        assertEquals(ints(new int[] {-1}), ScheduleUtils.parseInterval("-1"));
        assertEquals(ints(new int[] {60}), ScheduleUtils.parseInterval("60"));
        ScheduledJob job = new TestScheduler.TestJob();
        job.setMinute("60,-1");
        Calendar c = Calendar.getInstance();
        for (int m = 0; m < 60; m++) {
            c.set(Calendar.MINUTE, m);
            assertFalse(new MinuteHandler().shouldRun(c, job));
        }
    }

    public void testBadFieldsAreRefused() {
        // A non-number, a bad range end, a zero step and a missing step each throw
        // NumberFormatException.
        String[] bad = {"x", "1-y", "*/0", "5/"};
        for (int i = 0; i < bad.length; i++) {
            try {
                ScheduleUtils.parseInterval(bad[i]);
                fail(bad[i] + " was accepted");
            } catch (NumberFormatException expected) {
            }
        }
    }

    public void testFlatSchedule() throws Exception {
        ScheduledJob job = new TestScheduler.TestJob();
        // The hour set before parsing survives because the flat string names no hour.
        job.setHour("3");
        // The keys min, dow, dom and month map to minute, day of week, day of month and month of
        // year; dow comes before dom here, so their order in the string does not matter.
        FlatScheduleParser.setFromFlatSchedule("min=*/2; dow=1; dom=2; month=4", job);
        assertEquals("*/2", job.getMinute());
        assertEquals("3", job.getHour());
        assertEquals("2", job.getDayOfMonth());
        assertEquals("4", job.getMonthOfYear());
        assertEquals("1", job.getDayOfWeek());
        try {
            // minute is not a key of the flat syntax, only min is, so it raises
            // SchedulerException.
            FlatScheduleParser.setFromFlatSchedule("minute=5", job);
            fail("an unknown key was accepted");
        } catch (SchedulerException expected) {
        }
    }
}
