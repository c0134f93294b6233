/*
 * Decides whether a job may run in the calendar's month. A leading "*" in the parsed month field
 * matches every month; otherwise Calendar.MONTH, which counts from 0 for January, must appear as
 * an Integer in the list.
 */
package com.aldetec.bie.listeners.scheduler.handler;

import com.aldetec.bie.listeners.scheduler.IntervalHandler;
import com.aldetec.bie.listeners.scheduler.ScheduleUtils;
import com.aldetec.bie.listeners.scheduler.ScheduledJob;

import java.util.Calendar;
import java.util.List;

/**
  * Month of Year processing	
  */
public class MonthOfYearHandler 
	implements IntervalHandler
{
	public boolean shouldRun( Calendar c, ScheduledJob schedule )
	{
		List months = ScheduleUtils.parseInterval( schedule.getMonthOfYear() );
		if ( months.get(0).equals("*") )
		{
			return true;
		}
		else
		{
			if ( months.contains( new Integer( c.get( Calendar.MONTH ) ) ) )
				return true;

			return false;
		}
	}
}
