/*
 * Combines the minute, hour, day-of-month, month and day-of-week checks into one test. A job runs
 * only when every handler agrees, so both day fields must match at once. The loop stops at the
 * first handler that refuses.
 */
package com.aldetec.bie.listeners.scheduler.handler;

import com.aldetec.bie.listeners.scheduler.IntervalHandler;
import com.aldetec.bie.listeners.scheduler.ScheduledJob;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
  * Composite handler.  Creates the delegates and calls allocating
  * the work as appropriate.	
  */
public class HandlerComposite
	implements IntervalHandler
{
	public HandlerComposite()
	{
	}
	
	public boolean shouldRun( Calendar calendar, ScheduledJob schedule )
	{
		Iterator iter = handlers.iterator();
		while( iter.hasNext() )
		{
			IntervalHandler ih = (IntervalHandler)iter.next();
			if ( !ih.shouldRun( calendar, schedule ) )
				return false;
		}
		return true;
	}
	
	/**
	 * A static list shared by every HandlerComposite, filled once when the class loads; the order
	 * only decides which check fails first.
	 */
	static List handlers = new ArrayList();
	static
	{
		handlers.add( new MinuteHandler() );
		handlers.add( new HourOfDayHandler() );
		handlers.add( new DayOfMonthHandler() );
		handlers.add( new MonthOfYearHandler() );
		handlers.add( new DayOfWeekHandler() );
	}
}
