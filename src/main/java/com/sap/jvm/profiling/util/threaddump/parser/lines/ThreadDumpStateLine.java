/*
 * Parses a thread state line into the raw state, an optional detail and a ThreadState derived from
 * both; parse yields null instead of an exception, and toString rebuilds the line from the
 * normalized parts.
 */
package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;

import java.util.regex.Matcher;

/**
 * The state line of a thread, as the JDK prints it below the thread header, e.g.
 * "java.lang.Thread.State: TIMED_WAITING (parking)".
 */
public class ThreadDumpStateLine {

	/**
	 * The states a thread can be in. Waiting on an object (Object.wait) and waiting for a lock
	 * (parking on a java.util.concurrent lock, or blocked on a monitor) are told apart.
	 */
	public enum ThreadState {
		THREAD_STATE_RUNNABLE, THREAD_STATE_SLEEPING, THREAD_STATE_WAIT, THREAD_STATE_WAIT_TIMED, THREAD_STATE_WAITLOCK,
		THREAD_STATE_WAITLOCK_TIMED, THREAD_STATE_WAITOBJECTMONITOR, THREAD_STATE_UNKNOWN
	}

	private static final String STATE_ID = "STATE";
	private static final String DETAIL_ID = "DETAIL";
	private static final Expression stateExpr = new Expression("java.lang.Thread.State: TIMED_WAITING (parking)",
			"java.lang.Thread.State",
			':',
			new Expression.Value<String>(STATE_ID, Expression.NAME, String.class),
			new Expression.Optional('(',
					new Expression.Value<String>(DETAIL_ID, Expression.CHARACTERS, String.class),
					')'));

	private final String state;
	/**
	 * Null when the line has no parenthesized detail.
	 */
	private final String detail;
	private final ThreadState threadState;

	/**
	 * Returns null instead of throwing when the line does not fit.
	 */
	public static ThreadDumpStateLine parse(String line) {
		try {
			return new ThreadDumpStateLine(line);
		} catch (ThreadDumpFormatException e) {
			return null;
		}
	}

	public static boolean recognizes(String line) {
		return stateExpr.findRelaxed(line);
	}

	public ThreadDumpStateLine(String line) throws ThreadDumpFormatException {
		Matcher m = stateExpr.match(line);
		// Upper-casing makes the state comparisons below independent of input case.
		state = ((String) stateExpr.getValue(STATE_ID).getValue(m)).toUpperCase();
		String d = (String) stateExpr.getValue(DETAIL_ID).getValue(m);
		// Trimmed and lower-cased, e.g. " Parking " becomes "parking", so it can be compared with
		// the literals below.
		detail = (d != null) ? d.trim().toLowerCase() : null;
		threadState = toThreadState(state, detail);
	}

	private static ThreadState toThreadState(String state, String detail) {
		// Only the exact details "sleeping" and "parking" matter; any other detail takes the
		// default branch of its state.
		boolean sleeping = "sleeping".equals(detail);
		boolean parking = "parking".equals(detail);
		// BLOCKED maps to THREAD_STATE_WAITOBJECTMONITOR whatever the detail.
		if (state.equals("RUNNABLE")) {
			return ThreadState.THREAD_STATE_RUNNABLE;
		} else if (state.equals("BLOCKED")) {
			return ThreadState.THREAD_STATE_WAITOBJECTMONITOR;
		} else if (state.equals("TIMED_WAITING")) {
			// TIMED_WAITING with "sleeping" gives SLEEPING, with "parking" gives WAITLOCK_TIMED,
			// and with any other or no detail gives WAIT_TIMED.
			return sleeping ? ThreadState.THREAD_STATE_SLEEPING
					: parking ? ThreadState.THREAD_STATE_WAITLOCK_TIMED : ThreadState.THREAD_STATE_WAIT_TIMED;
		} else if (state.equals("WAITING")) {
			// Under WAITING, "sleeping" has no effect and yields WAIT.
			return parking ? ThreadState.THREAD_STATE_WAITLOCK : ThreadState.THREAD_STATE_WAIT;
		}
		// NEW, TERMINATED and anything else
		return ThreadState.THREAD_STATE_UNKNOWN;
	}

	public ThreadState getThreadStatus() {
		return threadState;
	}

	@Override
	public String toString() {
		// Prints the normalized parts, so a state given as "waiting" comes back as "WAITING".
		return "java.lang.Thread.State: " + state + (detail != null ? " (" + detail + ")" : "");
	}
}
