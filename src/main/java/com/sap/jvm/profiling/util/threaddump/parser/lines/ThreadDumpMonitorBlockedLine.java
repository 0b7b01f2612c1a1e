/*
 * Parses a monitor-list line naming a thread, written as a quoted name followed by "tid=0x..." and
 * "parked" or "unparked", into the thread name and its tid as a number. recognizes and the
 * constructor use the same pattern. The constructor throws ThreadDumpFormatException when the
 * pattern is not found, and parse turns that into null.
 */
package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;
import com.sap.jvm.profiling.util.threaddump.parser.lines.Expression.HexNumber;
import com.sap.jvm.profiling.util.threaddump.parser.lines.Expression.Options;
import com.sap.jvm.profiling.util.threaddump.parser.lines.Expression.Value;

import java.util.regex.Matcher;

public class ThreadDumpMonitorBlockedLine {

	private static final String THREAD_NAME_ID = "THREADNAME";
	private static final String TID_ID = "TID";
	/**
	 * The trailing parked/unparked alternative is required for a match but is not captured as a
	 * value.
	 */
	private static final Expression expr = new Expression(
			"\"HTTP Worker [@1826502876]\" tid=0x00007f3ed0620000 parked (1) event=-1 notified=false",
			'"',
			new Value<String>(THREAD_NAME_ID, Expression.CHARACTERS, String.class),
			'"',
			"tid",
			'=',
			new Value<HexNumber>(TID_ID, Expression.HEXNUMBER, HexNumber.class),
			new Options("parked","unparked")
			);

	public static ThreadDumpMonitorBlockedLine parse(String line) {
		try {
			return new ThreadDumpMonitorBlockedLine(line);
		} catch (ThreadDumpFormatException e) {
			return null;
		}
	}

	public static boolean recognizes(String line) {
		return (expr.find(line) != null);
	}
	
	private String threadName="";
	private long nativeID;

	public ThreadDumpMonitorBlockedLine(String line) throws ThreadDumpFormatException {
		Matcher m = expr.find(line);
		if (m != null) {
			threadName = (String) expr.getValue(THREAD_NAME_ID).getValue(m);
			nativeID = ((HexNumber) expr.getValue(TID_ID).getValue(m)).getValue();
		} else {
			throw new ThreadDumpFormatException("missing owner expression");
		}
	}

	@Override
	public String toString() {
		// The tid is printed in decimal, not hex.
		return String.format("blocked thread %s tid = %d", threadName, nativeID);
	}

	public String getThreadName() {
		return threadName;
	}
	
	public long getNativeID() {
		return nativeID;
	}

	
}
