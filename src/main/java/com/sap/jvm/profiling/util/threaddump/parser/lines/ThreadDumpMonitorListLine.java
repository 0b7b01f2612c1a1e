/*
 * Classifies one line of a monitor's detail block, such as "owner: NULL (...)", "CXQ: Empty",
 * "EntryList:" or "WaitSet (2 waiters):", into a MonitorLineType. It does so by trying each
 * constant's Expression against the line. Only the kind of line is kept, not its content, and
 * parse returns null when no pattern fits.
 */
package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.lines.Expression.Optional;
import com.sap.jvm.profiling.util.threaddump.parser.lines.Expression.Options;

import java.util.regex.Matcher;

public class ThreadDumpMonitorListLine {

	public enum MonitorLineType {
		NULL_OWNER(new Expression("owner: NULL (0x0000000000000000)", "owner", ':', "NULL", '(', Expression.HEXNUMBER, ')')),
		RESPONSIBLE(new Expression("responsible: NULL (0x0000000000000000)", "responsible", ':', Expression.CHARACTERS)),
		SUCCESSOR(new Expression("successor: NULL (0x0000000000000000)", "successor", ':', Expression.CHARACTERS)),
		CXQ(new Expression("CXQ: Empty", "CXQ", ':', new Optional("Empty"))),
		ENTRY(new Expression("EntryList: | EntryList: Empty", "EntryList", ':', new Optional("Empty"))),
		/**
		 * The sample text lists alternatives separated by "|", but the pattern itself requires the
		 * parenthesized waiter count.
		 */
		WAITSET(new Expression("WaitSet (5 waiters): | WaitSet (1 waiter): | WaitSet: Empty", "WaitSet", '(', Expression.NUMBER, new Options("waiter", "waiters"), ')', ':', new Optional("Empty"))),
		MONITORS_START(new Expression("Monitors:", "Monitors", ':')),
		/**
		 * Has no pattern; it is the default kind and is skipped during matching.
		 */
		UNKNOWN(null);

		private final Expression expr;

		MonitorLineType(Expression expr) {
			this.expr = expr;
		}
		
		public Expression getExpr() {
			return expr;
		}

	}

	public static ThreadDumpMonitorListLine parse(String line) {
		ThreadDumpMonitorListLine monitorLine = new ThreadDumpMonitorListLine(line);
		return (monitorLine.lineType != MonitorLineType.UNKNOWN) ? monitorLine : null;
	}

	public static boolean monitorsStart(String line) {
		// Tests only the MONITORS_START pattern, with the same matches call the constructor uses.
		return (MonitorLineType.MONITORS_START.getExpr().matches(line) != null);
	}

	private MonitorLineType lineType = MonitorLineType.UNKNOWN;

	public ThreadDumpMonitorListLine(String line) {
		// Constants are tried in declaration order and the first match wins, so reordering them
		// changes the type given to a line that fits several patterns.
		for (MonitorLineType testLineType: MonitorLineType.values()) {
			Expression expr = testLineType.getExpr();
			if (expr != null) {
				Matcher m = testLineType.getExpr().matches(line);
				if (m != null) {
					lineType = testLineType;
					break;
				}
			}
		}
	}

	public MonitorLineType getLineType() {
		return lineType;
	}
}
