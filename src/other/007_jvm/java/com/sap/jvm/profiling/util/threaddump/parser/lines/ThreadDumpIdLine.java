/*
 * Extracts a thread's priority, native id and pthread id from one thread-dump line, each through
 * its own case-insensitive Expression searched anywhere in the line, so the fields may come in any
 * order or be absent. The static parse wraps the constructor and turns a ThreadDumpFormatException
 * into null.
 */
package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;

import java.util.regex.Matcher;

/** parse a line like [prio=10 nid=0x9e41 or pthread_id=0x9e50.]*/
public class ThreadDumpIdLine{
	private static final String PRIO_ID = "PRIO";
	private static final Expression prioExpr = 
			new Expression(
					"prio=10",
					"prio", "=", new Expression.Value<Integer>(PRIO_ID, Expression.NUMBER, Integer.class));
	
	private static final String NID_ID = "NID";
	private static final Expression nidExpr = 
			new Expression(
					"nid=0x9e41",
					"nid", "=", new Expression.Value<HexNumber>(NID_ID, Expression.HEXNUMBER, HexNumber.class));
	private static final String PTHREAD_ID = "PTHREAD";
	private static final Expression pthreadExpr = 
			new Expression(
					"pthread_id=0x9e41",
					"pthread_id", "=", new Expression.Value<HexNumber>(PTHREAD_ID, Expression.HEXNUMBER, HexNumber.class));

	/**
	 * parse a ID line. Returns NULL if line cannot be parsed
	 */
	public static ThreadDumpIdLine parse(String line){
		try {
			ThreadDumpIdLine idLine = new ThreadDumpIdLine(line);
			return idLine;
		} catch (ThreadDumpFormatException e) {
			return null;
		}
	}

	/**
	 * Only prio is tested, so a line with just nid or pthread_id is not recognized, though the
	 * constructor accepts it.
	 */
	public static boolean recognizes(String line){
		return prioExpr.find(line) != null;
	}

	/**
	 * Each field is found independently, and a missing one keeps its default of 0: for "prio=10
	 * nid=0x9e41", pthreadID stays 0. A prio beyond the int range makes the Integer constructor
	 * fail, which is rethrown as ThreadDumpFormatException.
	 */
	public ThreadDumpIdLine(String line) throws ThreadDumpFormatException{
		Matcher m = prioExpr.find(line);
		if (m != null)
			prio = (Integer) prioExpr.getValue(PRIO_ID).getValue(m);

		m = nidExpr.find(line); 
		if (m != null)
			kernelID = ((HexNumber) nidExpr.getValue(NID_ID).getValue(m)).getValue();

		m = pthreadExpr.find(line);
		if (m != null)
			pthreadID = ((HexNumber) pthreadExpr.getValue(PTHREAD_ID).getValue(m)).getValue();
	}

	@Override
	public String toString() {
		return String.format("prio=%d, kernelID=%d, pthreadID=%d", prio, kernelID, pthreadID);
	}

	public int getPrio() {
		return prio;
	}

	public long getKernelID() {
		return kernelID;
	}

	public long getPthreadID() {
		return pthreadID;
	}

	int prio;
	long kernelID;
	long pthreadID;
}
