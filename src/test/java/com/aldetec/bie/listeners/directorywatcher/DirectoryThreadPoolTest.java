package com.aldetec.bie.listeners.directorywatcher;

import com.aldetec.toolkit.threadpool.Task;
import com.aldetec.toolkit.threadpool.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/**
 * The thread pool as the directory listener builds it: queued tasks run on the pool's threads and
 * are told their task IDs; the counts Load polls settle once all is done; after shutdown every
 * thread has stopped and a new task is denied.
 */
public class DirectoryThreadPoolTest extends TestCase {

    private List completed = Collections.synchronizedList(new ArrayList());
    private List threadNames = Collections.synchronizedList(new ArrayList());
    private boolean denied;

    private class RecordingTask implements Task {
        public void run() {
            threadNames.add(Thread.currentThread().getName());
        }

        public void taskCompleted(int taskID) {
            completed.add(new Integer(taskID));
        }

        public void taskDenied() {
            denied = true;
        }
    }

    public void testTasksRunOnPoolThreadsAndAreDeniedAfterShutdown() throws Exception {
        ThreadPoolManager tpm = new ThreadPoolManager(3, new DirectoryPoolListener(), 0, new DirectoryPoolIDGenerator());
        for (int i = 0; i < 5; i++) {
            tpm.putTask(new RecordingTask());
        }
        long end = System.currentTimeMillis() + 5000;
        while ((completed.size() < 5 || tpm.getWaiting() != 3) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Collections.sort(completed);
        assertEquals("[1001, 1002, 1003, 1004, 1005]", completed.toString());
        for (int i = 0; i < threadNames.size(); i++) {
            assertTrue((String) threadNames.get(i), ((String) threadNames.get(i)).matches("TID-500[123]"));
        }
        assertEquals(0, tpm.getRunning());
        assertEquals(0, tpm.getQueued());

        tpm.shutdown();
        assertEquals(3, tpm.getStopped());
        tpm.putTask(new RecordingTask());
        assertTrue(denied);
        assertEquals(5, completed.size());
    }
}
