/*
 * One-shot countdown meant to run on its own thread: run sleeps in ten-second steps until the
 * interval in milliseconds has passed or stop is called. Only if it was not stopped does it call
 * timeExpired on each registered listener, in the order they were added.
 */
package com.aldetec.bie.bpm.bpml.editor;

import java.util.ArrayList;
import java.util.Iterator;

class SessionTimer implements Runnable {
    ArrayList listeners = new ArrayList();
    long interval;
    public SessionTimer(long interval) {
        this.interval = interval;
    }
    
    public void addTimerListener(TimerListener tl) {
        listeners.add(tl);
    }
    
    /**
     * volatile so that a stop from another thread is seen by the polling loop, which notices it
     * only after its current sleep of up to ten seconds.
     */
    volatile boolean run = true;
    public void stop() {
        run = false;
    }
    
    public void run() {
        long start = System.currentTimeMillis();
        
        // wait until the interval has passed or the timer is stopped
        while (run && ((start+interval) > System.currentTimeMillis())) {
            try { Thread.sleep(10000); } catch (InterruptedException ie) {} // 10 seconds
        }
        
        if(run) {
            Iterator iter = listeners.iterator();
            while (iter.hasNext()) {
                TimerListener l = (TimerListener)iter.next();
                l.timeExpired();
            }
        }
    }
                
                
                
}
