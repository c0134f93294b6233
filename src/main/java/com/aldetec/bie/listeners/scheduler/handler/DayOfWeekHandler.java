/*
 * Decides whether a job may run on the calendar's weekday. It parses the job's day-of-week field
 * with ScheduleUtils.parseInterval. A leading "*" matches every day; otherwise
 * Calendar.DAY_OF_WEEK (Sunday 1 through Saturday 7) must appear as an Integer in the list.
 */
package com.aldetec.bie.listeners.scheduler.handler;

import com.aldetec.bie.listeners.scheduler.IntervalHandler;
import com.aldetec.bie.listeners.scheduler.ScheduleUtils;
import com.aldetec.bie.listeners.scheduler.ScheduledJob;

import java.util.Calendar;
import java.util.List;

/**
  * Day of Week processing	
  */
public class DayOfWeekHandler 
	implements IntervalHandler
{
	public boolean shouldRun( Calendar c, ScheduledJob schedule )
	{
		List daysList = ScheduleUtils.parseInterval( schedule.getDayOfWeek() );
		if ( daysList.get(0).equals("*") )
		{
			return true;
		}
		else
		{
			if ( daysList.contains( new Integer( c.get( Calendar.DAY_OF_WEEK ) ) ) )
				return true;

			return false;
		}
	}
}
