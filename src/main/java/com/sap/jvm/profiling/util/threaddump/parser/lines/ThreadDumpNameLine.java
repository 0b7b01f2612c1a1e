/*
 * Turns one thread-header line of a thread dump into typed fields: thread name, daemon flag,
 * priority, CPU and elapsed time, allocated bytes and defined-class count. Each field has a static
 * Expression built from literal tokens and named Value captures. The constructor runs each
 * expression over the whole line and reads captures by their id strings. Only the quoted name is
 * mandatory; other absent parts fall back to -1 or 0. recognizes gives a quick check, and parse
 * wraps the constructor so format errors come back as null.
 */
package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;
import com.sap.jvm.profiling.util.threaddump.parser.lines.Expression.MemoryNumber;

import java.util.regex.Matcher;

/**
 * Class for parsing thread dump lines containing primary thread information.
 */
public class ThreadDumpNameLine {
	private static final String THREAD_NAME_ID = "THREAD_NAME";
	/**
	 * Captures the text between double quotes under THREAD_NAME_ID; the constructor reads it back
	 * with the same id.
	 */
	private static final Expression nameExpr = new Expression(
			"\"main\"",
			'"',
			new Expression.Value<String>(THREAD_NAME_ID, Expression.CHARACTERS, String.class),
			'"'
	);

	private static final String PRIO_ID = "PRIO";
	private static final Expression prioExpr = new Expression(
			"prio=10",
			"prio",
			'=',
			new Expression.Value<Integer>(PRIO_ID, Expression.NUMBER, Integer.class)
	);
	
	private static final String CPU_TIME_ID = "CPU_TIME";
	private static final String CPU_RESET_TIME_ID = "CPU_RESET_TIME";
	/**
	 * The bracketed reset part is optional, so the CPU_RESET_TIME_ID capture can be absent; the
	 * constructor checks it for null.
	 */
	private static final Expression cpuExpr = new Expression(
			"cpu=77860.00 [reset 77860.00] ms",
			"cpu",
			'=',
			new Expression.Value<Double>(CPU_TIME_ID, Expression.FLOAT, Double.class),
			new Expression.Optional('[',
					"reset",
					new Expression.Value<Double>(CPU_RESET_TIME_ID, Expression.FLOAT, Double.class),
					']'),
			"ms");
	
	private static final String ELAPSED_TIME_ID = "ELAPSED_TIME";
	private static final String ELAPSED_RESET_TIME_ID = "ELAPSED_RESET_TIME";
	private static final Expression elapsedExpr = new Expression(
			"elapsed=77860.00 [reset 77860.00] s",
			"elapsed",
			'=',
			new Expression.Value<Double>(ELAPSED_TIME_ID, Expression.FLOAT, Double.class),
			new Expression.Optional(
					'[',
					"reset",
					new Expression.Value<Double>(ELAPSED_RESET_TIME_ID, Expression.FLOAT, Double.class),
					']'),
			's'
	);

	private static final String ALLOCATED_ID = "ALLOCATED";
	private static final String ALLOCATED_ID_2 = "ALLOCATED_2";
	private static final String ALLOCATED_RESET_ID = "ALLOCATED_RESET";
	private static final String ALLOCATED_RESET_ID_2 = "ALLOCATED_RESET_2";
	/**
	 * The amount appears twice, a plain figure and a second form in parentheses, for both the
	 * total and the optional reset. The word "memory" after "allocated" is also optional.
	 */
	private static final Expression allocatedExpr = new Expression(
			"allocated=4460112440 B (4.15 GB) [reset 4460112440 B (4.15 GB)]",
			"allocated",
			new Expression.Optional("memory"),
			'=',
			new Expression.Value<MemoryNumber>(ALLOCATED_ID, MemoryNumber.memoryExpr, MemoryNumber.class),
			'(',
			new Expression.Value<MemoryNumber>(ALLOCATED_ID_2, MemoryNumber.memoryExpr, MemoryNumber.class),
			')',
			new Expression.Optional(
					'[',
					"reset",
					new Expression.Value<MemoryNumber>(ALLOCATED_RESET_ID, MemoryNumber.memoryExpr, MemoryNumber.class),
					'(',
					new Expression.Value<MemoryNumber>(ALLOCATED_RESET_ID_2, MemoryNumber.memoryExpr, MemoryNumber.class),
					')',
					']')
	);
	
	
	private static final Expression daemonExpr = new Expression("daemon", "daemon");
	
	private static final String NUMCLASSES_ID = "NUM_CLASSES";
	private static final Expression defineClassExpr = new Expression(
			"defined_classes=12898",
			"defined_classes",
			'=',
			new Expression.Value<Long>(NUMCLASSES_ID, Expression.NUMBER, Long.class)
	);

	/**
	 * Never null once constructed, since the constructor throws when the name expression is not
	 * found.
	 */
	private final String
		name;

	private final boolean
	daemon;
	
	/**
	 * Holds -1 when the line has no prio= part.
	 */
	private final int
	prio;
	
	/**
	 * Nanoseconds, converted from the milliseconds in the line.
	 */
	private final long
	cpuTime;

	private final long
	cpuTimeReset;
	
	/**
	 * Nanoseconds, converted from the seconds in the line; 0 when the elapsed part is missing.
	 */
	private final long
	elapsedTime;

	private final long
	elapsedTimeReset;

	private final long
	bytesAllocated;

	private final long
	bytesAllocatedReset;

	private final long
	numDefinedClasses;

	/**
	 * Parses a complete thread dump name line.
	 * 
	 * @param line the thread dump line
	 * @return a ThreadDumpNameLine object, or null if the line cannot be parsed
	 */
	static ThreadDumpNameLine parse(String line) {
		// Format errors become null, so callers must null-check the result instead of catching.
		try {
			return new ThreadDumpNameLine(line);
		} catch (ThreadDumpFormatException e) {
			return null;
		}
	}
	
	/**
	 * Tells whether a line seems to be a complete thread name line.
	 * 
	 * @param line a thread dump line
	 */
	public static boolean recognizes(String line) {
		// Only the name and cpu parts are tested, in relaxed form; a line passing here can still
		// be rejected by the constructor.
		return nameExpr.findRelaxed(line) && cpuExpr.findRelaxed(line);
	}
	
	public ThreadDumpNameLine(String line) throws ThreadDumpFormatException {
		Matcher m = nameExpr.find(line);
		if (m == null) {
			throw new ThreadDumpFormatException("Missing mandatory expression for thread name");
		}
		
		name = (String) nameExpr.getValue(THREAD_NAME_ID).getValue(m);
		// Sets the flag when the word daemon is found anywhere in the line.
		daemon = daemonExpr.find(line) != null;
		m = prioExpr.find(line);
		if (m != null) {
			prio = (Integer) prioExpr.getValue(PRIO_ID).getValue(m);
		} else {
			prio = -1;
		}
		// Unlike the other parts, the CPU match is used without a null check.
		m = cpuExpr.find(line);
		// cpu times are given in ms, elapsed times in s; both are stored in ns
		cpuTime = Math.round(1e6 * (Double) cpuExpr.getValue(CPU_TIME_ID).getValue(m));
		// Null when the optional reset bracket was absent, which then yields 0.
		Double cpuTimeResetFloat = (Double) cpuExpr.getValue(CPU_RESET_TIME_ID).getValue(m);
		cpuTimeReset = (cpuTimeResetFloat != null) ? Math.round(1e6 * cpuTimeResetFloat) : 0;
		m = elapsedExpr.find(line);
		if (m != null) {
			// For example, elapsed=77860.00 s becomes 77860.00 × 1e9 = 77,860,000,000,000 ns after
			// rounding.
			elapsedTime = Math.round(1e9 * (Double) elapsedExpr.getValue(ELAPSED_TIME_ID).getValue(m));
			Double elapsedTimeResetFloat = (Double) elapsedExpr.getValue(ELAPSED_RESET_TIME_ID).getValue(m);
			elapsedTimeReset = (elapsedTimeResetFloat != null) ? Math.round(1e9 * elapsedTimeResetFloat) : 0;
		} else {
			elapsedTime = 0;
			elapsedTimeReset = 0;
		}
		m = allocatedExpr.find(line);
		if (m != null) {
			// Both readings of the same amount are decoded through MemoryNumber.getValue, and the
			// larger one is kept.
			long val1 = ((MemoryNumber) allocatedExpr.getValue(ALLOCATED_ID).getValue(m)).getValue();
			long val2 = ((MemoryNumber) allocatedExpr.getValue(ALLOCATED_ID_2).getValue(m)).getValue();
			bytesAllocated = Math.max(val1, val2);
			
			// Reset to 0 so that a missing reset value counts as 0 in the max below, not the total
			// from above.
			val1 = 0;
			val2 = 0;
			MemoryNumber bytesAllocatedResetObj1 = (MemoryNumber) allocatedExpr.getValue(ALLOCATED_RESET_ID).getValue(m);
			if (bytesAllocatedResetObj1 != null) {
				val1 = bytesAllocatedResetObj1.getValue();
			}
			MemoryNumber bytesAllocatedResetObj2 = (MemoryNumber) allocatedExpr.getValue(ALLOCATED_RESET_ID_2).getValue(m);
			if (bytesAllocatedResetObj2 != null) {
				val2 = bytesAllocatedResetObj2.getValue();
			}
			bytesAllocatedReset = Math.max(val1, val2);
		} else {
			bytesAllocatedReset = 0;
			bytesAllocated = 0;
		}

		m = defineClassExpr.find(line);
		// Defaults to 0 when no defined_classes part is present.
		numDefinedClasses = (m != null) ? ((Long) defineClassExpr.getValue(NUMCLASSES_ID).getValue(m)).longValue() : 0;
	}
	
	@Override
	public String toString() {
		return String.format("Name: '%s' cpu: %d [%d]  elapsed: %d [%d] allocated: %d [%d] defined classes: %d daemon: %s",
				name, cpuTime, cpuTimeReset, elapsedTime, elapsedTimeReset, bytesAllocated, bytesAllocatedReset, numDefinedClasses, (daemon ? "true" : "false"));
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return the cpuTime
	 */
	public long getCpuTime() {
		return cpuTime;
	}

	/**
	 * @return the cpuTimeReset
	 */
	public long getCpuTimeReset() {
		return cpuTimeReset;
	}

	/**
	 * @return the elapsedTime
	 */
	public long getElapsedTime() {
		return elapsedTime;
	}

	/**
	 * @return the elapsedTimeReset
	 */
	public long getElapsedTimeReset() {
		return elapsedTimeReset;
	}

	/**
	 * @return the bytesAllocated
	 */
	public long getBytesAllocated() {
		return bytesAllocated;
	}

	/**
	 * @return the bytesAllocatedReset
	 */
	public long getBytesAllocatedReset() {
		return bytesAllocatedReset;
	}

	/**
	 * @return the numDefinedClasses
	 */
	public long getNumDefinedClasses() {
		return numDefinedClasses;
	}

	/**
	 * @return the daemon
	 */
	public boolean isDaemon() {
		return daemon;
	}

	/**
	 * @return the prio
	 */
	public int getPrio() {
		return prio;
	}
}
