package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;

import java.util.regex.Matcher;

/**
 * A line in a Java thread dump that contains the time and date when the thread
 * dump was taken.
 * 
 */
public class ThreadDumpTimeStampLine {

  // Regex ids for time stamp parsing
  private static final String YEAR_ID = "YEAR";
  private static final String MONTH_ID = "MONTH";
  private static final String DAY_ID = "DAY";
  private static final String HOUR_ID = "HOUR";
  private static final String MINUTE_ID = "MINUTE";
  private static final String SECOND_ID = "SECOND";

  // signal recognition patterns
  private static final String signalPrefix = "Thread dump triggered at";
  // regex expression for the time stamp line, built from the example line
  private static final Expression timeStampExpr = new Expression(
      signalPrefix + " 2012-09-27 13:56:02", signalPrefix, Expression.WHITESPACES1,
      new Expression.Value<Integer>(YEAR_ID, Integer.class, Expression.NUMBER4), '-', new Expression.Value<Integer>(MONTH_ID, Integer.class, Expression.NUMBER2), '-',
      new Expression.Value<Integer>(DAY_ID, Integer.class, Expression.NUMBER2), Expression.WHITESPACES1, new Expression.Value<Integer>(HOUR_ID, Integer.class, Expression.NUMBER2), ':',
      new Expression.Value<Integer>(MINUTE_ID, Integer.class, Expression.NUMBER2), ':', new Expression.Value<Integer>(SECOND_ID, Integer.class, Expression.NUMBER2));

  // internal state
  private int year;
  private int month;
  private int day;
  private int hour;
  private int minute;
  private int second;

  /**
   * Version of the parse method that does not throw a formatException but
   * instead returns null if the line is not recognized.
   */
  static ThreadDumpTimeStampLine parse(String line) {
    // A line that does not fit the expression makes the constructor throw
    // ThreadDumpFormatException, which is turned into null here.
    try {
      return new ThreadDumpTimeStampLine(line);
    } catch (ThreadDumpFormatException e) {
      return null;
    }
  }

  public static boolean recognizes(String line) {
    // Only the prefix is checked, anywhere in the line. A recognized line can still fail to parse
    // when the date or time part does not fit.
    return line.contains(signalPrefix);
  }

  public ThreadDumpTimeStampLine(String timeStampLine) throws ThreadDumpFormatException {
    // All six fields are required by the expression. There is no partial result: a mismatch throws
    // instead of leaving fields at 0.
    Matcher m = timeStampExpr.match(timeStampLine);
    this.year = (Integer) timeStampExpr.getValue(YEAR_ID).getValue(m);
    this.month = (Integer) timeStampExpr.getValue(MONTH_ID).getValue(m);
    this.day = (Integer) timeStampExpr.getValue(DAY_ID).getValue(m);
    this.hour = (Integer) timeStampExpr.getValue(HOUR_ID).getValue(m);
    this.minute = (Integer) timeStampExpr.getValue(MINUTE_ID).getValue(m);
    this.second = (Integer) timeStampExpr.getValue(SECOND_ID).getValue(m);
  }

  @Override
  public String toString() {
    // No zero padding and the month stays one-based: "2012-09-27 13:56:02" prints as "Date:
    // 2012-9-27 time: 13:56:2".
    return String.format("Date: %d-%d-%d time: %d:%d:%d", year, month, day, hour, minute, second);
  }

  public int getYear() {
    return year;
  }

  public int getMonth() {
    // For 2012-09-27 this returns 8, while toString shows 9.
    return month - 1; // zero-based month, as in java.util.Date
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
