package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;

import java.util.regex.Matcher;

public class ThreadDumpIdLine {

	private static final String PRIO_ID = "PRIO";
	private static final Expression prioExpr = new Expression("prio=10",
			"prio",
			'=',
			new Expression.Value<Integer>(PRIO_ID, Expression.NUMBER, Integer.class));

	private static final String NID_ID = "NID";
	private static final Expression nidExpr = new Expression("nid=0x9e41",
			"nid",
			'=',
			new Expression.Value<Expression.HexNumber>(NID_ID, Expression.HEXNUMBER, Expression.HexNumber.class));

	private static final String TID_ID = "TID";
	private static final Expression tidExpr = new Expression("tid=0x9e41",
			"tid",
			'=',
			new Expression.Value<Expression.HexNumber>(TID_ID, Expression.HEXNUMBER, Expression.HexNumber.class));

	private static final String PTHREAD_ID = "PTHREAD";
	/**
	 * Either spelling is accepted. The Options group is 1 and PTHREAD is 2.
	 */
	private static final Expression pthreadExpr = new Expression("pthread_id=12345",
			new Expression.Options("pthread_id", "lwp-id"),
			'=',
			new Expression.Value<Long>(PTHREAD_ID, Expression.NUMBER, Long.class));
	// everything that is of interest

	int			prio;
	/**
	 * Each field stays 0 when its piece is missing from the line.
	 */
	long		kernelID;
	long		nativeID;
	long		pthreadID;


	/**
	 * Create a new ThreadDumpIdLine object, or null if the line cannot be parsed.
	 *
	 * @param line the line to parse. An example for what could be given here:
	 *
	 * "id=114   prio=4   tid=0x137c000   nid=0x827  (VM Periodic Task Thread)"
	 *
	 * prio, tid, nid and pthread_id are only whitespace separated pieces of information within the line
	 * and are optional!
	 */
	public static ThreadDumpIdLine parse(String line)
	{
		// Returns null when a found value cannot be converted, for example a prio beyond the
		// Integer range.
		try {
			return new ThreadDumpIdLine(line);
		} catch (ThreadDumpFormatException e) {
			return null;
		}
	}

	/**
	 * A pthread_id or lwp-id alone does not mark an id line.
	 */
	public static boolean recognizes(String line)
	{
		// At least something is needed to hint at a idLine.
		return ((prioExpr.find(line) != null) ||
				(nidExpr.find(line) != null) ||
				(tidExpr.find(line) != null));
	}

	public ThreadDumpIdLine(String line) throws ThreadDumpFormatException
	{
		// Each piece is searched for independently, so their order and any other text in the line
		// do not matter.
		Matcher m = prioExpr.find(line);
		if (m != null)
		{
			this.prio = (Integer) prioExpr.getValue(PRIO_ID).getValue(m);
		}

		m = nidExpr.find(line);
		if (m != null)
		{
			this.kernelID = ((Expression.HexNumber) nidExpr.getValue(NID_ID).getValue(m)).getValue();
		}

		m = tidExpr.find(line);
		if (m != null)
		{
			this.nativeID = ((Expression.HexNumber) tidExpr.getValue(TID_ID).getValue(m)).getValue();
		}

		m = pthreadExpr.find(line);
		if (m != null)
		{
			this.pthreadID = (Long) pthreadExpr.getValue(PTHREAD_ID).getValue(m);
		}
	}


	@Override
	public String toString()
	{
		return String.format("prio=%d, kernelID=%d, pthreadID=%d", prio, kernelID, pthreadID);
	}


	public int getPrio() {
		return prio;
	}

	public long getKernelID() {
		return kernelID;
	}

	public long getNativeID() {
		return nativeID;
	}

	public long getPthreadID() {
		return pthreadID;
	}
}
