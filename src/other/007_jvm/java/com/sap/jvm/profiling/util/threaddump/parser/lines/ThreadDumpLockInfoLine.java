package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;

import java.util.regex.Matcher;

/**
 * Lock information is either part of an exception,
 * or of a callstack item. Examples:
 * - waiting to lock <7ec0d3328> (a Object)
 * - locked <37ab1ed0> (a Object)
 * - waiting on <null> ()
 * 
 */
public class ThreadDumpLockInfoLine{
	/** an information about a lock*/
	public enum LockInfo{
		BLOCKED("waiting to lock"), WAITING("waiting on"),  LOCKING("locked"), PARKED("parking to wait for"), UNKNOWN("unknown");

		private final String text;

		/**
		 * Exact, case-sensitive comparison with the text, giving null if nothing matches. All
		 * texts are lower case, which LockInfoConverter relies on.
		 */
		public static LockInfo find(String value) {
			for (final LockInfo info: LockInfo.values()) {
				if (info.getText().equals(value)) {
					return info;
				}
			}
			return null;
		}

		private LockInfo(String text){
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}


	/** parses a lock info phrase. Case insensitive. */
	static class LockInfoConverter{
		public LockInfoConverter(String value) throws ThreadDumpFormatException {
			// Lower-cased so the phrase matches whatever its case in the dump.
			LockInfo result = LockInfo.find(value.toLowerCase());
			if (result != null){
				lockInfo = result;
			} else {
				throw new ThreadDumpFormatException(String.format("Could not convert '%s' to a valid com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpLockInfoLine.LockInfo", value));
			}
		}

		public LockInfo getValue(){
			return lockInfo;
		}

		final private LockInfo lockInfo;
	}

	private static final String LOCK_USAGE_ID = "LOCKUSAGE";
	private static final String LOCK_ADDRESS_ID = "LOCKADDRESS";
	/**
	 * Groups in lockExpr: LOCKUSAGE 1, LOCKADDRESS 2, the optional "java.lang.Class for" part 3,
	 * LOCKCLASS 4. The non-greedy usage value stops before the whitespace ahead of '<', so for the
	 * example it holds "waiting on". For (a java.lang.Class for Foo), the lock class is Foo.
	 */
	private static final String LOCK_CLASS_ID = "LOCKCLASS";

	// - waiting on <0x00007f6e5b4f00e8> (a java.lang.Object)
	private static final Expression lockExpr = 
			new Expression(
					"- waiting on <0x00007f6e5b4f00e8> (a java.lang.Object)",
					'-',  new Expression.Value<LockInfoConverter>(LOCK_USAGE_ID, ".+?", LockInfoConverter.class), '<', new Expression.Value<HexNumber>(LOCK_ADDRESS_ID, Expression.HEXNUMBER, HexNumber.class), '>',
					"\\(", 'a', Expression.OPTIONAL_START, "java.lang.Class", "for", Expression.OPTIONAL_END, new Expression.Value<String>(LOCK_CLASS_ID, Expression.NAME, String.class), "\\)");

	// - eliminated <owner is scalar replaced>
	private static final Expression eliminatedExpr = 
			new Expression(
					"- eliminated <owner is scalar replaced>",
					'-',   "eliminated", "<owner is scalar replaced>");

	/**
	 * parse a lock info line. Returns NULL if line cannot be parsed
	 */
	public static ThreadDumpLockInfoLine parse(String line){
		try {
			final ThreadDumpLockInfoLine infoLine = new ThreadDumpLockInfoLine(line);
			return infoLine;
		} catch (ThreadDumpFormatException e) {
			return null;
		}
	}

	/**
	 * Relaxed check: value formats are not verified, so parse may still return null for a
	 * recognized line.
	 */
	public static boolean recognizes(String line){
		return lockExpr.findRelaxed(line) || eliminatedExpr.findRelaxed(line);
	}

	public ThreadDumpLockInfoLine(String infoLine) throws ThreadDumpFormatException{
		/// try out eliminatedExpr
		Matcher m = eliminatedExpr.find(infoLine);
		if (m != null){
			this.lockAddress = -1;
			this.lockClass = null;
			this.lockInfo = null;
			/// ok
		} else {

			// Throws ThreadDumpFormatException if neither form matches.
			m = lockExpr.match(infoLine); 

			lockAddress = ((HexNumber) lockExpr.getValue(LOCK_ADDRESS_ID).getValue(m)).getValue();
			lockClass = (String) lockExpr.getValue(LOCK_CLASS_ID).getValue(m);
			lockInfo = ((LockInfoConverter) lockExpr.getValue(LOCK_USAGE_ID).getValue(m)).getValue();
		}
	}


	/**	@return the lockAddress */
	public long getLockAddress() {
		return lockAddress;
	}

	/**	@return the lockClass */
	public String getLockClass() {
		return lockClass;
	}

	/**
	 * get the lock info, e.g., waiting, blocked, ... on this lock-address/class
	 */
	public LockInfo getLockInfo(){
		return lockInfo;
	}

	/**
	 * a line like [- eliminated <owner is scalar replaced>] does not contain
	 * lock info
	 */
	public boolean hasLockInfo() {
		// False for eliminated lines. toString relies on this because lockInfo is null there.
		return lockClass != null && lockAddress >= 0;
	}

	@Override
	public String toString() {
		if (hasLockInfo())
			return String.format("%s %s [%d]",lockInfo.getText(), lockClass, lockAddress);
		else
			return "eliminated <owner is scalar replaced>";
	}

	private final long lockAddress;
	private final String lockClass;
	private final LockInfo lockInfo;
}
