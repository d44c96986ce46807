/*
 * Converts between Calendar, millisecond and Unix-second times, moves a date to a chosen weekday,
 * and formats a date relative to today. Unix times here are whole seconds, so converting to them
 * drops the milliseconds.
 */
package cmsp.fbphotos.common;

import android.text.format.DateFormat;

import java.util.Calendar;

public class dateTool
{
	/**
	 * Changes the given calendar in place and returns it, moving it to dayOfWeek within a
	 * Monday-to-Sunday week. With SUNDAY=1 and MONDAY=2, Wednesday(4) to Monday(2) adds -2.
	 * Sunday(1) to Monday(2) adds 1-7=-6, the Monday before. Wednesday(4) to Sunday(1) adds
	 * -3+7=4, the Sunday after.
	 */
	public static Calendar GetADayOfWeek(Calendar calendar, int dayOfWeek)
	{
		// get current day of week
		int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
		if (currentDay != dayOfWeek)
		{
			int addDays = dayOfWeek - currentDay;
			
			if (currentDay == Calendar.SUNDAY)
			{
				addDays -= 7;
			}
			else if (dayOfWeek == Calendar.SUNDAY)
			{
				addDays += 7;
			}
			
			calendar.add(Calendar.DATE, addDays);
		}
		
		return calendar;
	}
	
	public static Calendar getCalendarFromTimeMillis(long millis)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar;
	}
	
	/**
	 * Multiplies seconds by 1000. The value is a long, so large second values do not overflow int.
	 */
	public static Calendar getCalendarFromUnixTime(long unix_time)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(unix_time * 1000);
		return calendar;
	}
	
	public static long getUnixTimeFromCalendar(Calendar calendar)
	{
		return calendar.getTimeInMillis() / 1000;
	}
	
	public static long getUnixTimeFromTimeInMillis(long tikTok)
	{
		return tikTok / 1000;
	}
	
	/**
	 * Adds days units of the given Calendar field (for example Calendar.MONTH) in the default time
	 * zone, then truncates the result back to seconds.
	 */
	public static long addDaysUseUnixTime(long unix_time, int calendarType, int days)
	{
		Calendar calendar = getCalendarFromUnixTime(unix_time);
		calendar.add(calendarType, days);
		return getUnixTimeFromCalendar(calendar);
	}
	
	/**
	 * Compares the dates as yyyy/MM/dd strings in the default time zone. Today or yesterday gets
	 * the localized word plus the time, and any other date gets the full date and time.
	 */
	public static String getDayName(CommonApplication commonApplication, Calendar calendar)
	{
		Calendar now = Calendar.getInstance();
		
		String data = (String)DateFormat.format("yyyy/MM/dd", calendar);
		String nowData = (String)DateFormat.format("yyyy/MM/dd", now);
		
		// add rolls across year boundaries, so on Jan 1 yesterday's string is Dec 31 of the
		// previous year.
		now.add(Calendar.DAY_OF_YEAR, -1);
		String yesterdayData = (String)DateFormat.format("yyyy/MM/dd", now);
		
		if (data.equals(nowData))
		{
			return commonApplication.getString(R.string.today) + DateFormat.format(" kk:mm", calendar);
		}
		else if (data.equals(yesterdayData))
		{
			return commonApplication.getString(R.string.yesterday) + DateFormat.format(" kk:mm", calendar);
		}
		else
		{
			return (String)DateFormat.format("yyyy/MM/dd kk:mm", calendar);
		}
	}
}
