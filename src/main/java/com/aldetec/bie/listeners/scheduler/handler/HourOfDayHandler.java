/*
 * Decides whether a job may run in the calendar's hour. A leading "*" in the parsed hour field
 * matches every hour; otherwise Calendar.HOUR_OF_DAY, on the 24-hour clock from 0 to 23, must
 * appear as an Integer in the list.
 */
package com.aldetec.bie.listeners.scheduler.handler;

import com.aldetec.bie.listeners.scheduler.IntervalHandler;
import com.aldetec.bie.listeners.scheduler.ScheduleUtils;
import com.aldetec.bie.listeners.scheduler.ScheduledJob;

import java.util.Calendar;
import java.util.List;

/**
  * Hour of Day processing	
  */
public class HourOfDayHandler 
	implements IntervalHandler
{
	public boolean shouldRun( Calendar c, ScheduledJob schedule )
	{
		List hours = ScheduleUtils.parseInterval( schedule.getHour() );
		if ( hours.get(0).equals("*") )
		{
			return true;
		}
		else
		{

			if (hours.contains( new Integer( c.get( Calendar.HOUR_OF_DAY ) ) ) )
				return true;
			return false;
		}
	}
}
