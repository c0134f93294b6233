package com.aldetec.bie.listeners.scheduler;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.listeners.ListenerBase;
import com.aldetec.bie.listeners.scheduler.handler.HandlerComposite;

import java.util.Timer;

/**
 * Scheduler. Runs the jobs of ${xbotts.home}/conf/schedule.xml at the times they name.
 */
public class ScheduleListener extends ListenerBase {

	/** How often the schedule is checked; the schedule itself is minute-grained */
	private static final long TICK = 1000;

	private Timer timer;

	public ScheduleListener() {
		setName("Scheduler");
		setDescription("The Scheduler runs the jobs listed in conf/schedule.xml at the minutes, " +
						"hours, days and months each job names.");
	}

	public void run() {
		SM.info("Starting Scheduler");
		ScheduleRunner runner = new ScheduleRunner(new XMLScheduledJobDAO(), new HandlerComposite());
		timer = new Timer(true);
		timer.scheduleAtFixedRate(new ScheduleTimerTask(runner), 0, TICK);
	}

	public void stop() throws Exception {
		if (timer != null) {
			timer.cancel();
		}
	}
}
