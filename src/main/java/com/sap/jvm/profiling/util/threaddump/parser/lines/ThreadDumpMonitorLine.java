/*
 * Reads the monitor object of a monitor-list entry, "<address> (a ClassName)", into its address
 * and class name, appending ".class" when the monitor is a Class object. recognizes demands that a
 * line contain both that object pattern and a "monitor=0x..." part, with an optional "contended"
 * before it. The constructor reads only the object pattern. A line without the object pattern does
 * not throw; it produces address 0 and an empty class name.
 */
package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;
import com.sap.jvm.profiling.util.threaddump.parser.lines.Expression.HexNumber;
import com.sap.jvm.profiling.util.threaddump.parser.lines.Expression.Optional;
import com.sap.jvm.profiling.util.threaddump.parser.lines.Expression.Value;

import java.util.regex.Matcher;

public class ThreadDumpMonitorLine {


	private static final String MONITOR_ADDRESS_ID = "MONITORADDRESS";
	private static final String CLASS_LOCK_ID = "CLASSLOCK";
	private static final String MONITOR_CLASS_ID = "MONITORCLASS";
	
	/**
	 * Same shape as the lock pattern in ThreadDumpLockInfoLine, but without the leading verb; the
	 * "loader id N" suffix is accepted and not read back.
	 */
	private static final Expression monitorExpr = new Expression("<0x00007f6e5b4f00e8> (a java.lang.Object)", 
			'<',
			new Value<HexNumber>(MONITOR_ADDRESS_ID, Expression.HEXNUMBER, HexNumber.class),
			'>','(', 'a',
			new Value<String>(CLASS_LOCK_ID, new Optional("java.lang.Class", "for"), String.class),
			new Value<String>(MONITOR_CLASS_ID, Expression.NAME, String.class),
			new Optional("loader","id",Expression.NUMBER),
			')');

	private static final String CONTENDED_MONITOR_ID = "CONT_MONITOR";
	private static final Expression contMonitorExpr = new Expression(
			"contended monitor=0x00007f3e908bafa8",
			new Optional("contended"),
			"monitor",
			'=',
			new Value<HexNumber>(CONTENDED_MONITOR_ID, Expression.HEXNUMBER, HexNumber.class)
			);
	

	public static ThreadDumpMonitorLine parse(String line) {
		try {
			return new ThreadDumpMonitorLine(line);
		} catch (ThreadDumpFormatException e) {
			return null;
		}

	}

	public static boolean recognizes(String line) {
		// Both patterns must be found in the same line, and each is searched independently.
		return (monitorExpr.find(line) != null) && (contMonitorExpr.find(line)!=null);
	}

	private final long monitorAddress;
	private final String monitorClass;

	public ThreadDumpMonitorLine(String line) throws ThreadDumpFormatException {
		Matcher m = monitorExpr.find(line);
		if (m != null) {
			monitorAddress = ((HexNumber) monitorExpr.getValue(MONITOR_ADDRESS_ID).getValue(m)).getValue();
			String className = (String) monitorExpr.getValue(MONITOR_CLASS_ID).getValue(m);
			String value = (String) monitorExpr.getValue(CLASS_LOCK_ID).getValue(m);
			// A non-empty class-lock capture marks a Class monitor, so "(a java.lang.Class for
			// Foo)" stores "Foo.class".
			if ((value != null) && (value.length() > 0)) {
				className = className + ".class";
			}
			monitorClass = className;
		} else {
			// Fallback values are used instead of an exception, so parse returns null only when
			// reading a captured value throws.
			monitorAddress = 0;
			monitorClass = "";
		}
	}

	@Override
	public String toString() {
		return String.format("monitor id =%d a %s", monitorAddress, monitorClass);
	}

	public long getMonitorAddress() {
		return monitorAddress;
	}

	public String getMonitorClass() {
		return monitorClass;
	}
}
