/*
 * Shows an epoch-millisecond timestamp relative to the current date in the default time zone: only
 * the year if the years differ, the hour and minute if it is today, and otherwise the month
 * abbreviation and day.
 */
package com.sap.jvm.tools.monitor.psvm.cells;

import com.sap.jvm.tools.util.HumanReadableHelpers;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class TimestampCell extends Cell {

	/*
	 * (non-Javadoc)
	 * @see
	 * com.sap.jvm.tools.monitor.psvm.cells.Cell#getFormattedString(java.lang.Object)
	 */
	@Override
	protected String getFormattedString(final Object value) {
		final Long l = (Long) value;
		final long timestamp = l;
		final String result;

		final Date date = new Date(timestamp);
		final GregorianCalendar cal1 = new GregorianCalendar();
		cal1.setTime(date);
		final int year = cal1.get(Calendar.YEAR);
		// Calendar months start at 0, hence the +1 before the month-name lookup.
		final int month = cal1.get(Calendar.MONTH);
		final int day = cal1.get(Calendar.DAY_OF_MONTH);

		final GregorianCalendar cal2 = new GregorianCalendar();
		cal2.setTime(new Date());

		if (cal2.get(Calendar.YEAR) != year) {
			result = Integer.toString(year);
		} else if (cal2.get(Calendar.MONTH) == month
				&& cal2.get(Calendar.DAY_OF_MONTH) == day) {
			/* Same day. */
			final int hour = cal1.get(Calendar.HOUR_OF_DAY);
			final int minute = cal1.get(Calendar.MINUTE);
			result = String.format("%02d:%02d", hour, minute);
		} else {
			// No space separates month and day, giving for example Mar07.
			result = HumanReadableHelpers.getThreeLetterMonthName(month + 1)
					+ String.format("%02d", day);
		}

		return result;
	}

	public TimestampCell(final java.lang.Long v) {
		super(v);
	}

}
