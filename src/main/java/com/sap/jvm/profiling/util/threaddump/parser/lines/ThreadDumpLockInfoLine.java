/*
 * Parses one lock line of a Java thread dump, such as "- waiting on <address> (a
 * java.lang.Object)", into a lock address, a lock class name and a LockInfo kind. The nested enum
 * maps the verb phrase to a kind. LockInfoConverter is the value type that lockExpr uses to turn
 * its captured phrase into that enum, and it fails with ThreadDumpFormatException on unknown text.
 * The "eliminated <owner is scalar replaced>" form is checked first and yields an instance with no
 * lock data, which hasLockInfo reports and toString prints specially. parse wraps the constructor
 * and returns null instead of throwing.
 */
package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;
import com.sap.jvm.profiling.util.threaddump.parser.lines.Expression.HexNumber;
import com.sap.jvm.profiling.util.threaddump.parser.lines.Expression.Optional;
import com.sap.jvm.profiling.util.threaddump.parser.lines.Expression.Value;

import java.util.regex.Matcher;

public class ThreadDumpLockInfoLine {

	/**
	 * Each constant carries the exact lower-case phrase as it appears in a dump, and find compares
	 * against that phrase.
	 */
	public enum LockInfo {
		BLOCKED("waiting to lock"), WAITING("waiting on"), LOCKING("locked"), RELOCKING("waiting to re-lock in wait()"), PARKED(
				"parking to wait for"), ELIMINATED("eliminated"), UNKNOWN("unknown");

		/**
		 * Find the {@link LockInfo} object that matches the give text value.
		 * 
		 * @param value
		 *            text value
		 * @return {@link LockInfo} object or null if there is no match
		 */
		public static LockInfo find(String value) {
			// Linear scan with exact, case-sensitive equality, so callers must normalize case
			// first, as LockInfoConverter does.
			for (LockInfo info : LockInfo.values()) {
				if (info.getText().equals(value)) {
					return info;
				}
			}
			return null;
		}

		private final String text;

		private LockInfo(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}

	static class LockInfoConverter {

		private final LockInfo lockInfo;

		public LockInfoConverter(String value) throws ThreadDumpFormatException {
			// Lower-cases the captured phrase before the lookup, so "Waiting On" resolves to
			// WAITING; a phrase not in the enum raises ThreadDumpFormatException instead of
			// leaving a null kind.
			LockInfo result = LockInfo.find(value.toLowerCase());
			if (result != null) {
				lockInfo = result;
			} else {
				throw new ThreadDumpFormatException(String.format(
						"Could not convert '%s' to a valid "+ThreadDumpLockInfoLine.class.getName()+".LockInfo", value));
			}
		}

		public LockInfo getValue() {
			return lockInfo;
		}

	}

	private static final String LOCK_USAGE_ID = "LOCKUSAGE";
	private static final String LOCK_ADDRESS_ID = "LOCKADDRESS";
	private static final String LOCK_CLASS_ID = "LOCKCLASS";
	private static final String CLASS_LOCK_ID = "CLASSLOCK";
	/**
	 * The first argument is a sample line. The optional "java.lang.Class for" part is captured
	 * under its own id so that class locks can be marked. The trailing "loader id N" part has no
	 * value id, so it is accepted but never read back.
	 */
	private static final Expression lockExpr = new Expression("- waiting on <0x00007f6e5b4f00e8> (a java.lang.Object loader id 6145)",
			'-', new Value<LockInfoConverter>(LOCK_USAGE_ID,
			Expression.CHARACTERS, LockInfoConverter.class),
			'<', new Value<HexNumber>(LOCK_ADDRESS_ID, Expression.HEXNUMBER, HexNumber.class),
			'>', '(', 'a',
			new Value<String>(CLASS_LOCK_ID, new Optional("java.lang.Class", "for"), String.class),
			new Value<String>(LOCK_CLASS_ID, Expression.NAME, String.class),
			new Optional("loader", "id", Expression.NUMBER), ')');
	
	private static final Expression eliminatedExpr = new Expression("- eliminated <owner is scalar replaced>", '-',
			"eliminated", '<', "owner is scalar replaced", '>');
	private final long lockAddress;
	private final String lockClass;
	private final LockInfo lockInfo;

	public static ThreadDumpLockInfoLine parse(String line) {
		try {
			return new ThreadDumpLockInfoLine(line);
		} catch (ThreadDumpFormatException e) {
			return null;
		}
	}

	public static boolean recognizes(String line) {
		return lockExpr.findRelaxed(line)||eliminatedExpr.findRelaxed(line);
	}

	public ThreadDumpLockInfoLine(String infoLine) throws ThreadDumpFormatException {
		
		// Checked before lockExpr, so an eliminated line ends here with address -1 and a null
		// class and kind, which makes hasLockInfo false.
		Matcher m = eliminatedExpr.find(infoLine);
		if (m != null) {
			lockAddress = -1;
			lockClass = null;
			lockInfo=null;
			return;
		}
		
		m = lockExpr.match(infoLine);
		lockAddress = ((HexNumber) lockExpr.getValue(LOCK_ADDRESS_ID).getValue(m))
				.getValue();
		String tmpLockClass = (String) lockExpr.getValue(LOCK_CLASS_ID).getValue(m);

		String value = (String) lockExpr.getValue(CLASS_LOCK_ID).getValue(m);
		// A non-empty class-lock capture means the lock is a Class object; for "(a java.lang.Class
		// for java.util.HashMap)", lockClass becomes "java.util.HashMap.class".
		if ((value != null) && (value.length() > 0)) {
			tmpLockClass = tmpLockClass + ".class";
		}
		lockClass = tmpLockClass;

		LockInfo info = ((LockInfoConverter) lockExpr.getValue(LOCK_USAGE_ID).getValue(m)).getValue();
		// A line that matched lockExpr with the verb "eliminated" is stored as UNKNOWN, so
		// ELIMINATED is never kept as the lock kind.
		if (info.equals(LockInfo.ELIMINATED)) {
			lockInfo = LockInfo.UNKNOWN;
		} else {
			lockInfo = info;
		}
	}

	public long getLockAddress() {
		return lockAddress;
	}

	public String getLockClass() {
		return lockClass;
	}

	public LockInfo getLockInfo() {
		return lockInfo;
	}

	/**
	 * False for eliminated lines, whose address is -1 and whose class is null.
	 */
	public boolean hasLockInfo() {
		return (lockClass != null) && (lockAddress >= 0);
	}

	@Override
	public String toString() {
		if (this.hasLockInfo()) {
			return String.format("%s %s [%d]", lockInfo.getText(), lockClass, lockAddress);
		} else {
			return "eliminated <owner is scalar replaced>";
		}
	}
}
