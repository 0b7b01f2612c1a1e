/*
 * Wraps one monitoring board (a named-attribute snapshot of a running VM) and turns its attributes
 * into typed values, capability flags and display strings for the VM explorer. Every read goes
 * through board.get or the attribute iterator and falls back to a default when an attribute is
 * absent or malformed; malformed values are logged with Trace. Capability flags, the main class,
 * the VM version and the application name are computed on first use and then cached, but some are
 * cached only for board-based boards, so other boards are re-read on each call. Equality and
 * hashing delegate to the wrapped board.
 */
package com.sap.jvm.profiling.ui.widgets.vmexplorer;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.BoardManager;
import com.sap.jvm.inspector.board.BoardUpdateListener;
import com.sap.jvm.inspector.board.Connectability;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.inspector.board.Value;
import com.sap.jvm.profiling.core.event.StorableAlertSummary;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.tracing.Trace;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class BoardAccessor {

	/**
	 * Each tag is expanded into the keys NUM_<tag>_OCCURED, <tag>_FIRST_TIMESTAMP,
	 * <tag>_LAST_TIMESTAMP and <tag>_LAST_INFO, and its array position becomes the id passed to
	 * StorableAlertSummary, so reordering entries changes the ids.
	 */
	private final static String[] storableAlertNames =
			new String[] {"SPURIOUS_WAKEUP", "OUT_OF_MEMORY", "THREAD_STOP", "STACKOVERFLOW",
				"PROFILING_STARTED", "PROFILING_STOPPED", "DEBUGGING_STARTED", "DEBUGGING_STOPPED",
				"RAINY_DAY_FUND", "UNSATISFIED_LINK_ERROR", "JAVA_ASSERT", "JAVA_INTERNAL_ERROR",
				"JIT_COMPILER_STOPPED", "JIT_COMPILER_RESTARTED", "JIT_CODECACHE_FLUSHING", "JIT_CODECACHE_FULL",
				"NATIVE_THREAD_CREATE_FAILED", null
			};

	private Board board;
	private BoardManager boardManager;
	private Connectability connectability;
	private String mainClass;
	private String vmVersion;
	private String appName;
	/**
	 * Nullable flags: null means not yet evaluated, and the first call to the matching support
	 * method stores the result.
	 */
	private Boolean supportGcHistoryAction;
	private Boolean supportClassStatisticAction;
	private Boolean supportThreadDump;
	private Boolean supportHeapDump;

	/**
	 * Formatted once in the constructor and never refreshed; null when no start time could be
	 * derived.
	 */
	private final String startingTimestamp;

	public BoardAccessor(Board board, BoardManager boardManager) {
		this.board = board;
		this.boardManager = boardManager;
		this.connectability = Connectability.TYPE_UNKNOWN;
		this.supportGcHistoryAction = null;
		this.supportClassStatisticAction = null;
		this.supportThreadDump = null;
		this.supportHeapDump = null;

		// Must run after board is assigned because it reads board attributes.
		startingTimestamp = calculateStartingTimeStamp();
	}

	public Connectability getConnectability() {
		// The connectability is evaluated lazily when needed
		if (connectability == Connectability.TYPE_UNKNOWN) {
			connectability = boardManager.getConnectability(board);
		}
		return connectability;
	}

	public boolean isBoardBased() {
		return board.isBoardBased();
	}

	public boolean isConnectable() {
		final Connectability state = getConnectability();
		// An unknown state is treated as connectable rather than blocking the user.
		return state == Connectability.TYPE_UNKNOWN || state.isConnectable();
	}

	/**
	 * Defaults to true and only a board-based board can turn it off: an explicit
	 * SUPPORTS_FETCHING_GC_HISTORY attribute wins, otherwise any JVM_ARGUMENT* attribute equal to
	 * exactly "-XX:-GCHistory" disables it. The answer is cached after the first call.
	 */
	public boolean supportGcHistoryFile() {
		if (supportGcHistoryAction == null) {
			supportGcHistoryAction = true;
			if (board.isBoardBased()) {
				Attribute supportsGchistory = board.get("SUPPORTS_FETCHING_GC_HISTORY");
				if (supportsGchistory == null) {
					// No explicit flag: check whether GC history was disabled via JVM argument
					for (Iterator<Attribute> iter = board.getAttributeIterator(); iter.hasNext();) {
						final Attribute a = iter.next();
						final String name = a.getName();
						try {
							if (name.startsWith("JVM_ARGUMENT")) {
								final String value = a.getValue().getAsString();
								if (value.equals("-XX:-GCHistory")) {
									supportGcHistoryAction = false;
									break;
								}
							}
						}
						catch (MonitorBoardFormatException ex) {
							// A malformed argument is only logged; the scan continues with the
							// next attribute.
							Trace.error("Error on board attribute '%s' access!!!", ex, name);
						}
					}
				}
				else {
					supportGcHistoryAction = getSupportFlag("SUPPORTS_FETCHING_GC_HISTORY");
				}
			}
		}
		return supportGcHistoryAction;
	}

	public boolean supportClassStatistic() {
		if (supportClassStatisticAction == null) {
			supportClassStatisticAction = getSupportFlag("SUPPORTS_CLASS_STATISTIC");
		}
		return supportClassStatisticAction;
	}

	/**
	 * Reads SUPPORTS_HEAP_DUMP once through getSupportFlag and returns the cached answer on later
	 * calls.
	 */
	public boolean supportHeapDump() {
		if (supportThreadDump == null) {
			supportThreadDump = getSupportFlag("SUPPORTS_HEAP_DUMP");
		}
		return supportThreadDump;
	}

	/**
	 * Reads SUPPORTS_THREAD_DUMP once through getSupportFlag and returns the cached answer on
	 * later calls.
	 */
	public boolean supportThreadDump() {
		if (supportHeapDump == null) {
			supportHeapDump = getSupportFlag("SUPPORTS_THREAD_DUMP");
		}
		return supportHeapDump;
	}

	public boolean supportExitVm() {
		// Exit is offered for the two control-area connection types or for any board that is not
		// board-based; the second getConnectability call reuses the cached state.
		return getConnectability() == Connectability.TYPE_YES_VIA_CONTROL_AREA_OR_DOMAIN_SOCKET
			|| getConnectability() == Connectability.TYPE_YES_VIA_CONTROL_AREA
			|| !isBoardBased();
	}

	/**
	 * Returns true unless a board-based board holds the attribute with a false value; a missing
	 * attribute or a format error also yields true.
	 */
	private boolean getSupportFlag(String name) {
		boolean ret = true;
		if (board.isBoardBased()) {
			Attribute s = board.get(name);
			if (s != null) {
				try {
					ret = s.getValue().getBoolValue();
				}
				catch (MonitorBoardFormatException ex) {
					Trace.error("Error on board attribute '%s' access!!!", ex, name);
				}
			}
		}
		return ret;
	}

	/**
	 * @return the board
	 */
	public Board getBoard() {
		return this.board;
	}

	public void addBoardListener(BoardUpdateListener listener) {
		board.addBoardUpdateListener(listener);
	}

	public void removeBoardUpdateListener(BoardUpdateListener listener) {
		board.removeBoardUpdateListener(listener);
	}

	public int getPid() {
		return board.getPid();
	}

	public String getPIDKey() {
		// Concatenates PID and host name, e.g. PID 1234 on host "h1" gives "1234h1"; with no
		// HOSTNAME attribute it is just the digits.
		return getPid() + getHostName();
	}

	public String getParentPIDKey() {
		// Built the same way as getPIDKey, so a child's parent key equals the parent's own PID
		// key.
		return getParentPid() + getHostName();
	}

	public int getParentPid() {
		// Returns 0 when PARENT_PID is missing or malformed.
		return getAttrIntValue("PARENT_PID");
	}

	public boolean isJvmmonD() {
		return BoardInfoTools.isJvmmond(this);
	}

	public Iterator<Attribute> getAttributeIterator() {
		return board.getAttributeIterator();
	}

	@Override
	public int hashCode() {
		return this.board.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj instanceof BoardAccessor) return board.equals(((BoardAccessor) obj).board);
		return false;
	}

	/**
	 * Prefers JAVA_JAR_MAINCLASS; an absent or empty value falls back to JAVA_MAINCLASS. If both
	 * are absent the field stays null, so the board is read again next time and defaultValue is
	 * returned.
	 */
	public String getMainClass(String defaultValue) {
		if (mainClass == null) {
			mainClass = getAttrStrValue("JAVA_JAR_MAINCLASS", "");
			if (mainClass.length() == 0) {
				mainClass = getAttrStrValue("JAVA_MAINCLASS", null);
			}
		}
		return (mainClass == null) ? defaultValue : mainClass;
	}

	/**
	 * Uses VM_VERSION_STRING when present; otherwise builds "name (jdk hotspot build-date -
	 * codeline - type - platform architecture)" with placeholder text for absent parts.
	 */
	public String getDetailedVmVersion() {
		if (vmVersion == null) {
			vmVersion = getAttrStrValue("VM_VERSION_STRING", null);
			if (vmVersion == null) {
				final String tmpVmVersion =
					getAttrStrValue("JVM_NAME", "SAP Java Server VM") + " (" +
						getAttrStrValue("JDK_VERSION", "unknown-jdk") + " " +
						getAttrStrValue("HOTSPOT_VERSION", "unknown-hotspot") + " " +
						getAttrStrValue("BUILD_DATE", "unknown-build-date") + " - " +
						getAttrStrValue("CODELINE", "unknown-codeline") + " - " +
						getAttrStrValue("SAPJVM_TYPE", "unknown-type") + " - " +
						getAttrStrValue("PLATFORM", "unknown-platform") + " " +
						getAttrStrValue("ARCHITECTURE", "unknown-architecture") +
						")";
				// Only a board-based board's assembled string is cached; for other boards it is
				// rebuilt on every call.
				if (board.isBoardBased()) {
					vmVersion = tmpVmVersion;
				}
				return tmpVmVersion;
			}
		}
		return vmVersion;
	}

	public String getVmApplicationName() {
		if (appName == null) {
			final String name = BoardInfoTools.getVmApplicationName(this);
			// The name is cached only once the board's timestamp is more than 10000 past its
			// starting timestamp; e.g. a difference of 5000 returns the name without caching it.
			if (board.isBoardBased() && (board.getTimeStamp() - board.getStartingTimeStamp()) > 10000) {
				appName = name;
			}
			return name;
		}
		return appName;
	}

	private String calculateStartingTimeStamp() {
		// Long.MIN_VALUE serves as the absent marker so that any stored timestamp, even 0, counts
		// as present.
		long defaultValue = Long.MIN_VALUE;

		long ts = getAttrLongValue("STARTING_TIMESTAMP", defaultValue);
		if (ts != defaultValue) {
			DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
			return format.format(new Date(ts));
		}
		// Boards that are not board-based have no start time, so one is derived by subtracting
		// from the current time a value based on ELAPSED_TIME.
		if (!board.isBoardBased()) {
			long upTime = getAttrLongValue("ELAPSED_TIME", -1);
			if (upTime == -1) {
				return null;
			}
			DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
			return format.format(new Date(System.currentTimeMillis() - upTime / 1000));
		}
		// A board-based board without STARTING_TIMESTAMP has no known start time.
		return null;
	}

	public String getStartingTime(String unknown) {
		return startingTimestamp == null ? unknown : startingTimestamp;
	}

	public String getHostName() {
		return getAttrStrValue("HOSTNAME", "");
	}

	public String getUserName() {
		return getAttrStrValue("USER_NAME", "");
	}

	public int getCpuNumCores() {
		return getAttrIntValue("CPU_NUM_CORES", -1);
	}

	public long getCpuFrequency() {
		return getAttrLongValue("CPU_COUNTER_FREQUENCY", -1);
	}

	public long getUserCpuTime() {
		return getAttrLongValue("USER_CPU_TIME", -1);
	}

	public long getSystemCpuTime() {
		return getAttrLongValue("SYS_CPU_TIME", -1);
	}

	public long getElapsedTime() {
		return getAttrLongValue("ELAPSED_TIME", -1);
	}

	public String getJVMName() {
		return getAttrStrValue("JVM_NAME");
	}

	public String getJDKVersion() {
		return getAttrStrValue("JDK_VERSION");
	}

	public String getHotspotVersion() {
		return getAttrStrValue("HOTSPOT_VERSION");
	}

	public String getOSInfo() {
		return getAttrStrValue("OS_INFO_0");
	}

	/**
	 * Three outcomes: no SAP_SYSTEM attribute gives notInBoard, a value of -1 or a format error
	 * gives notDefined, and any other number is returned as text, e.g. 42 gives "42".
	 */
	public String getSapSystemName(String notInBoard, String notDefined) {
		String key = "SAP_SYSTEM";
		Attribute attr = board.get(key);
		if (attr != null) {
			int ret = -1;
			try {
				ret = attr.getValue().getIntValue();
			}
			catch (MonitorBoardFormatException ex) {
				Trace.error("Error on board attribute '%s' access!!!", ex, key);
			}
			if (ret == -1) {
				return notDefined;
			}
			else {
				return Integer.toString(ret);
			}
		}
		return notInBoard;
	}

	/**
	 * Unlike the two-argument variant, a missing attribute is logged (only for board-based boards)
	 * and 0 is returned for both missing and malformed values.
	 */
	public int getAttrIntValue(String key) {
		Attribute attr = board.get(key);
		if (attr != null) {
			try {
				return attr.getValue().getIntValue();
			}
			catch (MonitorBoardFormatException ex) {
				Trace.error("Error on board attribute '%s' access!!!", ex, key);
			}
		}
		else if (board.isBoardBased()) {
			Trace.error("Attribute '%s' not available!", key);
		}
		return 0;
	}

	/**
	 * For each tag with a positive count, the first and last timestamps are made relative to
	 * STARTING_TIMESTAMP and scaled by 0.001; e.g. start 1000 and first 4500 give 3500 and then
	 * 3.5. Absent timestamps default to 0.
	 */
	public StorableAlertSummary[] getStorableAlertSummaries() {
		ArrayList<StorableAlertSummary> result = new ArrayList<StorableAlertSummary>();
		long startTime = getAttrLongValue("STARTING_TIMESTAMP", 0);
		for (int i = 0; i < storableAlertNames.length; i++) {
			String tag = storableAlertNames[i];
			int count = getAttrIntValue("NUM_" + tag + "_OCCURED", 0);
			if (count > 0) {
				long t1 = getAttrLongValue(tag + "_FIRST_TIMESTAMP", 0) - startTime;
				long t2 = getAttrLongValue(tag + "_LAST_TIMESTAMP", 0) - startTime;
				String info = getAttrStrValue(tag + "_LAST_INFO", "");
				result.add(new StorableAlertSummary(i, count, t1 * 0.001, t2 * 0.001, info));
			}
		}
		// Only alerts that occurred are included, so the array can be shorter than the tag table
		// and may be empty.
		return result.toArray(new StorableAlertSummary[result.size()]);
	}

	/**
	 * The defaulted readers return defaultValue for both a missing and a malformed attribute and
	 * log only the malformed case.
	 */
	public int getAttrIntValue(String key, int defaultValue) {
		Attribute attr = board.get(key);
		if (attr != null) {
			try {
				return attr.getValue().getIntValue();
			}
			catch (MonitorBoardFormatException ex) {
				Trace.error("Error on board attribute '%s' access!!!", ex, key);
			}
		}
		else {
			return defaultValue;
		}
		return defaultValue;
	}

	public boolean getAttrBoolValue(String key, boolean defaultValue) {
		Attribute attr = board.get(key);
		if (attr != null) {
			try {
				return attr.getValue().getBoolValue();
			}
			catch (MonitorBoardFormatException ex) {
				Trace.error("Error on board attribute '%s' access!!!", ex, key);
			}
		}
		else {
			return defaultValue;
		}
		return defaultValue;
	}

	public long getAttrLongValue(String key) {
		Attribute attr = board.get(key);
		if (attr != null) {
			try {
				return attr.getValue().getLongValue();
			}
			catch (MonitorBoardFormatException ex) {
				Trace.error("Error on board attribute '%s' access!!!", ex, key);
			}
		}
		else if (board.isBoardBased()) {
			Trace.error("Attribute '%s' not available!", key);
		}
		return 0L;
	}

	public long getAttrLongValue(String key, long defaultValue) {
		Attribute attr = board.get(key);
		if (attr != null) {
			try {
				return attr.getValue().getLongValue();
			}
			catch (MonitorBoardFormatException ex) {
				Trace.error("Error on board attribute '%s' access!!!", ex, key);
			}
		}
		else {
			return defaultValue;
		}
		return defaultValue;
	}

	/**
	 * Returns null when the attribute is missing or when any element fails to parse; a partially
	 * filled array is discarded.
	 */
	public long[] getLongArrayValues(String key) {
		Attribute attr = board.get(key);
		if (attr != null) {
			try {
				Value[] values = attr.getValues();
				long[] result = new long[values.length];
				for (int i = 0; i < result.length; i++) {
					result[i] = values[i].getLongValue();
				}
				return result;
			}
			catch (MonitorBoardFormatException ex) {
				Trace.error("Error on board attribute '%s' access!!!", ex, key);
			}
		}
		return null;
	}

	public double[] getDoubleArrayValues(String key) {
		Attribute attr = board.get(key);
		if (attr != null) {
			try {
				Value[] values = attr.getValues();
				double[] result = new double[values.length];
				for (int i = 0; i < result.length; i++) {
					result[i] = values[i].getDoubleValue();
				}
				return result;
			}
			catch (MonitorBoardFormatException ex) {
				Trace.error("Error on board attribute '%s' access!!!", ex, key);
			}
		}
		return null;
	}

	/**
	 * Returns an empty string, never null, when the value is missing or malformed.
	 */
	public String getAttrStrValue(String key) {
		Attribute attr = board.get(key);
		if (attr != null) {
			try {
				return attr.getValue().getAsString();
			}
			catch (MonitorBoardFormatException ex) {
				Trace.error("Error on board attribute '%s' access!!!", ex, key);
			}
		}
		else if (board.isBoardBased()) {
			Trace.error("Attribute '%s' not available!", key);
		}
		return "";
	}

	/**
	 * Collects names in iterator order; an empty prefix matches every attribute.
	 */
	public String[] getKeysForPrefix(String prefix) {
		Iterator<Attribute> it = board.getAttributeIterator();
		ArrayList<String> result = new ArrayList<String>();
		while (it.hasNext()) {
			final Attribute attr = it.next();
			if (attr.getName().startsWith(prefix)) {
				result.add(attr.getName());
			}
		}
		return result.toArray(new String[result.size()]);
	}

	public String getAttrStrValue(String key, String defaultValue) {
		Attribute attr = board.get(key);
		if (attr != null) {
			try {
				return attr.getValue().getAsString();
			}
			catch (MonitorBoardFormatException ex) {
				Trace.error("Error on board attribute '%s' access!!!", ex, key);
			}
		}
		else {
			return defaultValue;
		}
		return defaultValue;
	}

	public long getHeapCurrentUsed() {
		return getAttrLongValue("HEAP_CURRENT_USED", -1);
	}

	public long getHeapCapacity() {
		return getAttrLongValue("HEAP_CAPACITY", -1);
	}

	public int getDebuggingMode() {
		return getAttrIntValue("DEBUGGING_MODE");
	}

	/**
	 * Only modes 1 and 2 count as debugging; a missing DEBUGGING_MODE reads as 0 and gives false.
	 */
	public boolean isDebugging() {
		int v = getAttrIntValue("DEBUGGING_MODE");
		return v == 1 || v == 2;
	}

	public boolean isDebuggingInProcess(){
		// True when DEBUGGING_CLIENT holds a non-empty value; a missing attribute reads as "" and
		// gives false.
		return getAttrStrValue("DEBUGGING_CLIENT").length() > 0;
	}

	public int isProfiling() {
		// Returns the session count, 0 when absent, not a boolean.
		return getAttrIntValue("NUM_PROFILING_SESSIONS");
	}

	public boolean isLocal() {
		return this.boardManager.isLocal();
	}

	public int getErrorAlertsCount() {
		return getAttrIntValue("NUM_ERROR_OCCURED");
	}

	public String getDebuggingModeAsString() {
		// Codes 0 to 3 map to localized labels; any other value, including an unexpected mode,
		// maps to "unknown".
		switch(getDebuggingMode()) {
		case 0:
			return I18n._tss(I18n.TextType.XFLD, "VM debugging mode name","running");
		case 1:
			return I18n._tss(I18n.TextType.XFLD, "VM debugging mode name","debugging");
		case 2:
			return I18n._tss(I18n.TextType.XFLD, "VM debugging mode name: restricted debugging","res. debugging");
		case 3:
			return I18n._tss(I18n.TextType.XFLD, "VM debugging mode name","profiling");
		default:
			return I18n._tss(I18n.TextType.XFLD, "VM debugging mode name","unknown");
		}
	}

	@Override
	public String toString() {
		// getJVMName returns "" when JVM_NAME is missing, so the text then starts with " | host=".
		StringBuilder text = new StringBuilder(this.getJVMName());
		text.append(" | host=");
		text.append(this.getHostName());
		text.append(" | user=");
		text.append(this.getUserName());
		text.append(" | PID=");
		text.append(this.getPid());
		return text.toString();
	}
}
