/*
 * Pairs a count with a last time in milliseconds.
 */
package cmsp.fbphotos.db;

import cmsp.fbphotos.common.dateTool;

import java.util.Calendar;

public class dbCountTimeInfo {
	private int _count;
	private long _lastTime;

	public int getCount() {
		return _count;
	}

	public long getLastTime() {
		return _lastTime;
	}

	public Calendar getLastCalendar() {
		// A last time of -1 means none and gives null instead of a calendar.
		return _lastTime == -1 ? null : dateTool.getCalendarFromTimeMillis(_lastTime);
	}

	public dbCountTimeInfo(int count, long lastTime) {
		_count = count;
		_lastTime = lastTime;
	}
}
