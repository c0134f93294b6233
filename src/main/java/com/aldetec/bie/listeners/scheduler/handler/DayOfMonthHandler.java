/*
 * Decides whether a job may run on the calendar's day of the month. It parses the job's
 * day-of-month field with ScheduleUtils.parseInterval. A leading "*" matches every day; otherwise
 * the current Calendar.DAY_OF_MONTH must appear as an Integer in the parsed list.
 */
package com.aldetec.bie.listeners.scheduler.handler;

import com.aldetec.bie.listeners.scheduler.IntervalHandler;
import com.aldetec.bie.listeners.scheduler.ScheduleUtils;
import com.aldetec.bie.listeners.scheduler.ScheduledJob;

import java.util.Calendar;
import java.util.List;

/**
  * Day of month processing	
  */
public class DayOfMonthHandler 
	implements IntervalHandler
{
	public boolean shouldRun( Calendar c, ScheduledJob schedule )
	{
		List daysList = ScheduleUtils.parseInterval( schedule.getDayOfMonth() );
		if ( daysList.get(0).equals("*") )
		{
			return true;
		}
		else
		{
			if ( daysList.contains( new Integer( c.get( Calendar.DAY_OF_MONTH ) ) ) )
				return true;

			return false;
		}
	}
}
