package com.aldetec.xbotts.Utility;

/**
 * Runs construct() on its own thread once start() is called; get() waits for its result.
 */
public abstract class SwingWorker {

    private Object value;
    private Thread thread;

    public abstract Object construct();

    public synchronized void start() {
        if (thread != null) return;
        thread = new Thread(new Runnable() {
            public void run() {
                Object v = construct();
                synchronized (SwingWorker.this) {
                    value = v;
                    thread = null;
                    SwingWorker.this.notifyAll();
                }
            }
        });
        thread.start();
    }

    /** Blocks until construct has finished, then returns its result. */
    public synchronized Object get() {
        while (thread != null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return value;
    }
}
