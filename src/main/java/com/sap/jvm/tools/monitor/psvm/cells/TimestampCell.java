/*
 * Renders an epoch-millisecond Long compactly relative to the current moment, in the default time
 * zone: only the year for other years, hours and minutes for today, and otherwise month name plus
 * day.
 */
package com.sap.jvm.tools.monitor.psvm.cells;

import com.sap.jvm.tools.util.HumanReadableHelpers;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class TimestampCell extends Cell<Long> {
    public TimestampCell(Long p_Value) {
        super(p_Value);
    }

    @Override
    protected String getFormattedString(Long p_Value) {
        long timestamp = p_Value;
        String result = "";
        Date date = new Date(timestamp);
        GregorianCalendar gregorianCalendarForTimestamp = new GregorianCalendar();
        gregorianCalendarForTimestamp.setTime(date);
        int year = gregorianCalendarForTimestamp.get(Calendar.YEAR);
        int month = gregorianCalendarForTimestamp.get(Calendar.MONTH);
        int day = gregorianCalendarForTimestamp.get(Calendar.DAY_OF_MONTH);
        
        GregorianCalendar gregorianCalendarForNow = new GregorianCalendar();
        gregorianCalendarForNow.setTime(new Date());
        // Any different calendar year, past or future, shows only the year number.
        if (gregorianCalendarForNow.get(Calendar.YEAR) != year) {
            result = Integer.toString(year);
        }
        else if ((gregorianCalendarForNow.get(Calendar.MONTH) == month) && (gregorianCalendarForNow.get(Calendar.DAY_OF_MONTH) == day)) {
            int hour = gregorianCalendarForTimestamp.get(Calendar.HOUR_OF_DAY);
            int minute = gregorianCalendarForTimestamp.get(Calendar.MINUTE);
            result = String.format("%02d:%02d", hour, minute);
        }
        else {
            // Calendar.MONTH is zero-based, so one is added before the name lookup; the day
            // follows zero-padded with no space, so day 7 gives the name followed by 07.
            result = HumanReadableHelpers.getThreeLetterMonthName(month + 1) + String.format("%02d", day);
        }
    
        return result;
    }
}
