/*
 * Parses the owner line of a monitor's detail block, such as owner: "name" tid=0x... unparked (0)
 * event=0, into the owning thread's name and tid. The name and the tid are matched by two separate
 * patterns, each searched in the whole line. recognizes requires both. The constructor throws a
 * ThreadDumpFormatException naming whichever part is missing, and parse returns null in that case.
 */
package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;
import com.sap.jvm.profiling.util.threaddump.parser.lines.Expression.HexNumber;
import com.sap.jvm.profiling.util.threaddump.parser.lines.Expression.Value;

import java.util.regex.Matcher;

public class ThreadDumpMonitorOwnerLine {

	private static final String THREAD_NAME_ID = "THREADNAME";
	/**
	 * Requires a quoted name after "owner:", so an "owner: NULL (...)" line does not match here;
	 * that form is the NULL_OWNER type of ThreadDumpMonitorListLine.
	 */
	private static final Expression ownerExpr = new Expression(
			"owner: \"HTTP Worker [@1541071010]\" tid=0x00007f3edcc3f800 unparked (0) event=0",
			"owner", ':',
			"\"",
			new Value<String>(THREAD_NAME_ID, Expression.CHARACTERS, String.class),
			"\"");
	
	private static final String TID_ID = "TID";
	private static final Expression tidExpr = new Expression("tid=0x9e41",
			"tid",
			'=',
			new Value<HexNumber>(TID_ID, Expression.HEXNUMBER, HexNumber.class));

	public static ThreadDumpMonitorOwnerLine parse(String line) {
		try {
			return new ThreadDumpMonitorOwnerLine(line);
		} catch (ThreadDumpFormatException e) {
			return null;
		}
	}

	public static boolean recognizes(String line) {
		return (ownerExpr.find(line) != null) && (tidExpr.find(line)!=null);
	}
	
	private String threadName="";
	private long nativeID;

	public ThreadDumpMonitorOwnerLine(String line) throws ThreadDumpFormatException {
		Matcher m = ownerExpr.find(line);
		if (m != null) {
			threadName = (String) ownerExpr.getValue(THREAD_NAME_ID).getValue(m);
			// The tid is searched again from the start of the line, not after the name.
			m = tidExpr.find(line);
			if (m != null) {
				nativeID = ((HexNumber) tidExpr.getValue(TID_ID).getValue(m)).getValue();
			} else {
				throw new ThreadDumpFormatException("missing tid expression");
			} 
		} else {
			throw new ThreadDumpFormatException("missing owner expression");
		}
	}

	@Override
	public String toString() {
		// The tid is printed in decimal, not hex.
		return String.format("thread %s tid = %d", threadName, nativeID);
	}

	public String getThreadName() {
		return threadName;
	}
	
	public long getNativeID() {
		return nativeID;
	}

	
}
