package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;
import com.sap.jvm.profiling.util.threaddump.parser.lines.Expression.HexNumber;

import java.util.regex.Matcher;

/**
 * Class for parsing thread dump lines containing synchronizer information.
 */
public class ThreadDumpSynchronizerLine {
	/**
	 * Expression to detect synchronizer list headers.
	 */
	private static final Expression synchronizerListHeaderExpr =
			new Expression("Locked ownable synchronizers:", "Locked ownable synchronizers", ':');

	/**
	 * Expression that indicates an empty synchronizer list
	 */
	private static final Expression emptySynchronizerExpr =
		new Expression("- None", '-', "None");

	private static final String LOCK_ADDRESS_ID = "SYNCADDRESS";
	private static final String LOCK_CLASS_ID = "SYNCCLASS";
	/**
	 * Unlike the monitor line, this entry has no optional "java.lang.Class for" or loader part.
	 */
	private static final Expression synchronizerExpr = new Expression(
			"- <0xabcd1234> (a java.util.concurrentLock.ReentrantLock$SyncFair)",
			'-',
			'<',
			new Expression.Value<HexNumber>(LOCK_ADDRESS_ID, Expression.HEXNUMBER, HexNumber.class),
			'>',
			'(',
			'a',
			new Expression.Value<String>(LOCK_CLASS_ID, Expression.NAME, String.class),
			')'
	);
	
	private final long synchronizerAddress;
	private final String synchronizerClass;

	/**
	 * Tells whether a single line is the header of a synchronizer list.
	 * 
	 * @param line the thread dump line to be analyzed.
	 * @return true if the line is the header for a synchronizer list.
	 */
	public static boolean isThreadDumpSynchronizerHeaderLine(String line) {
		// The header only opens a list. It carries no address or class itself.
		return synchronizerListHeaderExpr.find(line) != null;
	}
	
	/**
	 * Tells whether a single line is a line in a dump that indicates a  synchronizer list
	 * entry in a dump that contains an empty synchronizer list.
	 * 
	 * @param line the thread dump line to be analyzed.
	 * @return true if the line indicates an empty synchronizer list.
	 */
	public static boolean isThreadDumpNonSynchronizerLine(String line) {
		// "- None" begins with '-' like a real entry but has no address, so it needs its own
		// check.
		return emptySynchronizerExpr.find(line) != null;
	}

	/**
	 * Parses a complete thread dump synchronizer line.
	 * 
	 * @param line the thread dump line
	 * @return a ThreadDumpSynchronizerLine object, or null if the line cannot be parsed
	 */
	public static ThreadDumpSynchronizerLine parse(String line) {
		try {
			return new ThreadDumpSynchronizerLine(line);
		} catch (ThreadDumpFormatException e) {
			return null;
		}
	}
	
	/**
	 * Tells whether a line seems to be a thread synchronizer line.
	 * 
	 * @param line a thread dump line
	 */
	public static boolean recognizes(String line) {
		// recognizes uses findRelaxed while the constructor uses match, so a recognized line is
		// not proven to parse. parse turns a ThreadDumpFormatException into null.
		return synchronizerExpr.findRelaxed(line);
	}

	/**
	 * @param syncLine
	 * @throws ThreadDumpFormatException
	 */
	public ThreadDumpSynchronizerLine(String syncLine) throws ThreadDumpFormatException {
		Matcher m = synchronizerExpr.match(syncLine);
		synchronizerAddress = ((HexNumber) synchronizerExpr.getValue(LOCK_ADDRESS_ID).getValue(m)).getValue();
		synchronizerClass = (String) synchronizerExpr.getValue(LOCK_CLASS_ID).getValue(m);
	}

	/**
	 * @return the synchronizerAddress
	 */
	public long getSynchronizerAddress() {
		return synchronizerAddress;
	}

	/**
	 * @return the synchronizerClass
	 */
	public String getSynchronizerClass() {
		return synchronizerClass;
	}

	@Override
	public String toString() {
		// The address is printed in decimal.
		return String.format("a %s [%d]", synchronizerClass, synchronizerAddress);
	}

}
