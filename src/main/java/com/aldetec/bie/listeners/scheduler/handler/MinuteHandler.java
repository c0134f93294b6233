/*
 * Decides whether a job may run in the calendar's minute. A leading "*" in the parsed minute field
 * matches every minute; otherwise Calendar.MINUTE, from 0 to 59, must appear as an Integer in the
 * list.
 */
package com.aldetec.bie.listeners.scheduler.handler;

import com.aldetec.bie.listeners.scheduler.IntervalHandler;
import com.aldetec.bie.listeners.scheduler.ScheduleUtils;
import com.aldetec.bie.listeners.scheduler.ScheduledJob;

import java.util.Calendar;
import java.util.List;

/**
  * Minute processing	
  */
public class MinuteHandler 
	implements IntervalHandler
{
	public boolean shouldRun( Calendar c, ScheduledJob schedule )
	{
		List minutes = ScheduleUtils.parseInterval( schedule.getMinute() );
		if ( minutes.get(0).equals("*") )
		{
			return true;
		}
		else
		{
			if (minutes.contains( new Integer( c.get( Calendar.MINUTE ) ) ) ) 
				return true;
			return false;
		}
	}
}
