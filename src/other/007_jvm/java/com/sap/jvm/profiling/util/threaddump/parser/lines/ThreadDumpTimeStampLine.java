/*
 * Parses a thread dump header line such as "Thread dump triggered at 2012-09-27 13:56:02" into six
 * integer date and time fields. One static Expression describes the whole line. After the line is
 * matched, each field is read back from the Matcher through the named Value stored under its ID.
 * The constructor is the strict path and throws ThreadDumpFormatException, while parse wraps it
 * and returns null instead.
 */
package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;

import java.util.regex.Matcher;

public class ThreadDumpTimeStampLine {

    private static final String YEAR_ID   = "YEAR";
    private static final String MONTH_ID  = "MONTH";
    private static final String DAY_ID    = "DAY";
    private static final String HOUR_ID   = "HOUR";
    private static final String MINUTE_ID = "MINUTE";
    private static final String SECOND_ID = "SECOND";

    /**
     * The Value IDs given here are the keys the constructor uses to read each field back, so
     * renaming an ID means changing both places; every part is pure digits, with the year four
     * long and the rest two long.
     */
    private static final Expression timeStampExpr =
        new Expression(
            "Thread dump triggered at 2012-09-27 13:56:02",
            "Thread dump triggered at",
            Expression.SPACE,
            new Expression.Value(YEAR_ID, Integer.class, "\\d{4}"),// 2012
            '-',                                                   // -
            new Expression.Value(MONTH_ID, Integer.class, "\\d{2}"), // 09
            '-',                                                   // -
            new Expression.Value(DAY_ID, Integer.class, "\\d{2}"),  // 27
            Expression.SPACE,
            new Expression.Value(HOUR_ID, Integer.class, "\\d{2}"), // 13
            ':',                                                   // :
            new Expression.Value(MINUTE_ID, Integer.class, "\\d{2}"), // 56
            ':',                                                   // :
            new Expression.Value(SECOND_ID, Integer.class, "\\d{2}") // 02
        );


    private int year;
    private int month;
    private int day;

    private int hour;
    private int minute;
    private int second;

    /**
     * Returns null instead of throwing when the line does not fit the expression, so callers test
     * the result rather than catch ThreadDumpFormatException.
     */
    static ThreadDumpTimeStampLine parse(String line){
        try {
            ThreadDumpTimeStampLine tsLine = new ThreadDumpTimeStampLine(line);
            return tsLine;
        }
        catch(ThreadDumpFormatException e){
            return null;
        }
    }

    public static boolean recognizes(String line){
        return timeStampExpr.findRelaxed(line);
    }

    public ThreadDumpTimeStampLine(String timeStampLine) throws ThreadDumpFormatException {
        Matcher m = timeStampExpr.match(timeStampLine);

        // Each result is cast to Integer because its Value was declared with Integer.class;
        // unboxing then fills the primitive field.
        year = (Integer) timeStampExpr.getValue(YEAR_ID).getValue(m);
        month = (Integer) timeStampExpr.getValue(MONTH_ID).getValue(m);
        day = (Integer) timeStampExpr.getValue(DAY_ID).getValue(m);

        hour = (Integer) timeStampExpr.getValue(HOUR_ID).getValue(m);
        minute = (Integer) timeStampExpr.getValue(MINUTE_ID).getValue(m);
        second = (Integer) timeStampExpr.getValue(SECOND_ID).getValue(m);

    }

    @Override
    public String toString(){
        // %d adds no zero padding, so the example line prints as "Date: 2012-9-27 time: 13:56:2".
        return String.format("Date: %d-%d-%d time: %d:%d:%d", year, month, day, hour, minute, second);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }
}
