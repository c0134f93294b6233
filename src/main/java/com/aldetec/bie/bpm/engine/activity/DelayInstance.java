/*
 * Pauses the current activity thread, either until a clock instant or for a number of seconds.
 * Both settings name properties of the activity's context, and their text is read through
 * getPropertyValue. When the instant resolves to non-empty text, it is parsed and used, and the
 * duration is ignored.
 */
package com.aldetec.bie.bpm.engine.activity;

import com.aldetec.bie.bpm.bpml.lang.Property;
import com.aldetec.bie.bpm.bpml.lang.activity.Delay;
import com.aldetec.bie.commons.logging.SM;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class DelayInstance extends AbstractActivityInstance {
    public void active() throws Exception {
        /*
         *  Waits either until the given instant or for the given
         *  duration (in seconds).
         */
        Delay delay = (Delay) this.getActivity();
        Property durationProp = null;
        Property instantProp = null;
        String instant = null;
        String duration = null;
        String format = delay.getFormat();

        if ((format == null) || format.equals("")) {
            // This default pattern applies when the activity gives no format, so an instant reads
            // like 03/15/2024 14:30:00.
            format = "MM/dd/yyyy HH:mm:ss";
        }

        // An empty instant name means no instant property is looked up, and instant stays null.
        if (!delay.getInstant().equals("")) {
            instant = context.getPropertyValue(delay.getInstant());
        }

        if (!delay.getDuration().equals("")) {
            duration = context.getPropertyValue(delay.getDuration());
        }

        Date inst = null;

        if ((instant != null) && !instant.equals("")) {
            DateFormat formatter = new SimpleDateFormat(format);
            inst = formatter.parse(instant);
            SM.debug("Instant: " + instant);
            SM.debug("Instant (ms): " + inst.getTime());
        }

        long dur = 0;

        if ((duration != null) && !duration.equals("")) {
            // The duration is in seconds, so the text "5" becomes 5000 ms. Missing or empty text
            // leaves 0, and the sleep returns at once.
            dur = Long.parseLong(duration) * 1000;
        }

        /*
         *  If there is no instant then assume
         *  we have a duration
         */
        if (inst == null) {
            try {
                Thread.currentThread().sleep(dur);
            } catch (InterruptedException ie) {
                // An interruption is only logged, and active returns normally.
                SM.warning(ie);
            }
        } else {
            try {
                SM.debug("Delay: current time: " + GregorianCalendar.getInstance().getTime());
                SM.debug("Delay: waiting for instant: " + inst);

                // Polls once per second, so waking can trail the instant by up to about a second.
                // An instant already past skips the loop entirely.
                while (GregorianCalendar.getInstance().getTime().before(inst)) {
                    Thread.currentThread().sleep(1000);
                    SM.debug("Aprox. time left: " + (inst.getTime() - System.currentTimeMillis()) / 1000 + "s");
                }
            } catch (InterruptedException ie) {
                SM.warning(ie);
            }
        }
    }
}
