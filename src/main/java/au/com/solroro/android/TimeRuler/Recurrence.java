package au.com.solroro.android.TimeRuler;

import android.content.Context;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Repeat rule for an event: either a set of weekdays or a period in a Calendar unit. It is limited
 * by an end count and an end date, and a value of 0 disables either limit.
 */
public class Recurrence implements Serializable
{	
	private static final long serialVersionUID = 1L;
	
	private boolean inUse;
	private int repeatPeriod;
	private int repeatUnit;
	private int[] repeatDays;
	private int repeatEndCount;
	private long repeatEndDate;
	
	private int repeatedCount;
	private String errorMsg;
	
	public Recurrence()
	{
		inUse = false;
		//default contstructor is needed, if no recurrence is needed
	}
	
	public Recurrence(int[] days, int qty, long endDate)
	{
		this.inUse = true;
		this.repeatedCount = 0;
		this.repeatPeriod = 0;
		this.repeatUnit = 0;
		this.repeatDays = days;
		this.repeatEndCount = qty;
		this.repeatEndDate = endDate;
	}
	
	public Recurrence(int period, int unit, int qty, long endDate)
	{
		inUse = true;
		this.repeatedCount = 0;
		this.repeatDays = null;
		this.repeatPeriod = period;
		this.repeatUnit = unit;
		this.repeatEndCount = qty;
		this.repeatEndDate = endDate;
	}//end constructor
	
	/**
	 * repeatDays must be in ascending Calendar.DAY_OF_WEEK order. With {2,4,6}, day 4 gives 6, day
	 * 6 wraps to 2, day 5 gives 6, and day 7 gives 2. Returns -1 when no weekdays are set.
	 */
	public int getNextDayOfRecurrence(int calDay)
	{
		if(repeatDays != null)
		{
			int x = 0;
			for(x = 0; x < repeatDays.length; x++)
				if(repeatDays[x] == calDay)
				{
					if(x == (repeatDays.length -1))
						return repeatDays[0];
					else
						return repeatDays[x+1];
				}
			
			//not found, current day is not included, so get the next set day starting at slot0
			for(x = 0; x < repeatDays.length; x++)
				if(repeatDays[x] - calDay > 0)
					return repeatDays[x];
			return repeatDays[0];
		}//end if
		else
			return -1;
	}//end getNextDayOfRecurrence
	
	/**
	 * The same weekday gives 7. Day 6 with next day 2 gives 7 - 6 + 2 = 3.
	 */
	public int getDaysUntilNextRecurrence(long currentEventTime)
	{
		int returnValue = 7;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(currentEventTime);
		int nextDay = getNextDayOfRecurrence(cal.get(Calendar.DAY_OF_WEEK));
		
		if(nextDay > cal.get(Calendar.DAY_OF_WEEK))
			returnValue = nextDay - cal.get(Calendar.DAY_OF_WEEK);
		else if(nextDay == cal.get(Calendar.DAY_OF_WEEK))
			returnValue = 7; //returningValue is already 7
		else if(nextDay < cal.get(Calendar.DAY_OF_WEEK))
			returnValue = 7 - cal.get(Calendar.DAY_OF_WEEK) + nextDay;
		else
			returnValue = cal.get(Calendar.DAY_OF_WEEK);
				
		return returnValue;
	}//end getDaysUntilNextRecurrence
	
	/**
	 * Returns the next time, or one of three codes: -1 after more than 10 nested steps still in
	 * the past, -2 at or past the end date, -3 once the end count is reached. getErrorMessage then
	 * holds the reason. With alarmEnabled false, the time is returned unchanged.
	 */
	public long getNextRepeatTime(long currentEventTime, int tryCount, boolean alarmEnabled, Context c)
	{
		//if loop goes past 10 it will exit, and return -1 for error code
		
		if(alarmEnabled) //only repeat if we're cool
		{
			Calendar cal = Calendar.getInstance();
			long calTime = cal.getTimeInMillis(); //get current time
			cal.setTimeInMillis(currentEventTime); //set event time
			
			//add on the required time period
			if(this.repeatUnit > 0 && this.repeatPeriod > 0)
				cal.add(this.repeatUnit, this.repeatPeriod);
			if(this.repeatDays != null)
				cal.add(Calendar.DAY_OF_WEEK, getDaysUntilNextRecurrence(currentEventTime));
			currentEventTime = cal.getTimeInMillis();
	
			// A result still before now is advanced again by recursion, and each nested call also
			// adds to repeatedCount.
			if(currentEventTime < calTime)
			{
				if(tryCount > 10)
				{
					errorMsg = c.getString(R.string.Rec_LimitFail);
					return -1;
				}
				currentEventTime = getNextRepeatTime(currentEventTime, tryCount+1, alarmEnabled, c);
				if(currentEventTime < 0) //an error code from the nested call, with its message
					return currentEventTime;
			}
			
			if(alarmEnabled)
			{	
				if(this.repeatEndDate > 0 && currentEventTime >= this.repeatEndDate) //if we have an end date and we're past it
				{
					errorMsg = c.getString(R.string.Rec_TimeoutDate);
					return -2;	
				}
				else if(this.repeatEndCount > 0 && this.repeatedCount >= this.repeatEndCount - 1) //if we have an end count and we are past it
				{
					errorMsg = c.getString(R.string.Rec_TimeoutQty);
					this.repeatedCount++;
					return -3;
				}
			}
		}//end if alarmEnabled
		
		this.repeatedCount++;
		return currentEventTime;
	}//end getNextRepeatTime
	
	//---------------------------------------------------------------------------------------------------------//
	//---------------------------------------------------------------------------------------------------------//
	public boolean inUse()
	{
		return inUse;
	}

	public String getErrorMessage()
	{
		return errorMsg;
	}
	
	public int getRepeatPeriod()
	{
		return repeatPeriod;
	}

	public int getRepeatUnit()
	{
		return repeatUnit;
	}

	public int[] getRepeatDays()
	{
		return repeatDays;
	}

	public int getRepeatEndCount()
	{
		return repeatEndCount;
	}

	public long getRepeatEndDate()
	{
		return repeatEndDate;
	}

	public int getRepeatedCount()
	{
		return repeatedCount;
	}
	
}
