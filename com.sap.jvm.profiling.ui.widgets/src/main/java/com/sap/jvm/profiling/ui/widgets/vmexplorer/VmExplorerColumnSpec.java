/*
 * Describes every column of the VM explorer table and turns one monitored process, seen through a
 * BoardAccessor, into that column's text, sort key, tooltip and renderer node. Each constant holds
 * its header, tooltip, column group, default visibility, update mode, minimum width, board
 * attribute key and icons. Visibility is shared, mutable state: the static block loads it from the
 * workbench preference store, and hide/show write it back. Values come either straight from board
 * attributes or from the per-board history that BoardsController keeps. Renderer nodes and the
 * icon decorator are created lazily once per constant and then reused, so each call changes the
 * node it returns.
 */
package com.sap.jvm.profiling.ui.widgets.vmexplorer;

import static com.sap.jvm.profiling.i18n.DataFormatter.getMicrosDurationText;

import com.sap.jvm.inspector.board.AttributeGroupType;
import com.sap.jvm.inspector.board.Connectability;
import com.sap.jvm.profiling.OnlineProfilingSession;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.ui.graph.dataset.BarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.ColorPool;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.viewer.models.SWTTreeModelViewer;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.FontProxy;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.ImageProxy;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTBarChartNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTBarsChartNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTImageNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTImageNodeDecorator;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTLineChartNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTMultiChildNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTTextNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.VirtualGC;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Definition of the available columns in the VM Explorer.
 */
public enum VmExplorerColumnSpec {
	/** The application name */
	NAME(I18n._ts(TextType.XCOL, "Name"), I18n._ts(TextType.XTOL, "The name of the running Java process."),
			"1-Name", true, true, false, 150, null, null, null, "vm_monitor/vm_application.png"),
	/** The parent process id */
	PARENT_PID(I18n._ts(TextType.XCOL, "Parent PID"), I18n._ts(TextType.XTOL, "The process identifier of the parent process of the Java process."),
			"2-Process", false, false, false, 60,
			AttributeGroupType.TYPE_PROCESSINFO, "PARENT_PID", null, "vm_monitor/parent_process.png"),
	/** The process id */
	PID(I18n._ts(TextType.XCOL, "PID"), I18n._ts(TextType.XTOL, "The process identifier of the Java process."),
			"2-Process", false, true, false, 60,
			AttributeGroupType.TYPE_PROCESSINFO, "PID", null, null),
	/** The starting timestamp */
	START_TIMESTAMP(I18n._ts(TextType.XCOL, "Started"), I18n._ts(TextType.XTOL, "The point in time when the Java process was started."),
			"2-Process", false, false, false, 120,
			AttributeGroupType.TYPE_PROCESSINFO, "STARTING_TIMESTAMP", null, null),
	/** The thread count */
	THREAD_COUNT(I18n._ts(TextType.XCOL, "Threads"), I18n._ts(TextType.XTOL, "The number of threads currently running in the Java process."),
			"3-Performance", false, false, true, 60,
			AttributeGroupType.TYPE_RUNTIME, "NUM_JAVA_THREADS", null, null),
	/** The cpu time */
	CPU_TIME(I18n._ts(TextType.XCOL, "CPU Time"), I18n._ts(TextType.XTOL,"The CPU time used by the Java process."),
			"3-Performance", false, false, true, 80,
			AttributeGroupType.TYPE_RUNTIME, "CPU_TIME", null, null),
	/** The CPU load. */
	CPU_LOAD(I18n._ts(TextType.XCOL, "CPU Load"), I18n._ts(TextType.XTOL,"The current CPU utilization of the Java process."),
			"3-Performance", false, true, true, 100),
	/** The Memory consumption. */
	MEM_CONSUMPTION(I18n._ts(TextType.XCOL, "Memory Usage"), I18n._ts(TextType.XTOL,"The current memory consumption of the Java process with regards to its maximum Java heap."),
			"4-Memory", false, true, true, 100),
	/** Configured Heap */
	MAX_JAVA_HEAP(I18n._ts(TextType.XCOL, "Heap Size"), I18n._ts(TextType.XTOL,"The maximum amount of memory that can be used for Java objects by the Java process."),
			"4-Memory", false, false, true, 60,
			AttributeGroupType.TYPE_GC, "JAVA_HEAP_RESERVED", null, null),
	/** The GC count */
	GC_COUNT(I18n._ts(TextType.XCOL, "GCs"), I18n._ts(TextType.XTOL,"The number of garbage collections that occurred until now."),
			"4-Memory", false, false, true, 60,
			AttributeGroupType.TYPE_GC, "NUM_GCS", null, null),
	/** The full GC count */
	FULL_GC_COUNT(I18n._ts(TextType.XCOL, "Full GCs"), I18n._ts(TextType.XTOL,"The number of full garbage collections that occurred until now."),
			"4-Memory", false, false, true, 60,
			AttributeGroupType.TYPE_GC, "NUM_FULL_GCS", null, null),
	/** The file I/O (read and written bytes) */
	FILE_IO(I18n._ts(TextType.XCOL, "File I/O"), I18n._ts(TextType.XTOL,"The amount of file I/O executed by the Java process. This includes read and written bytes."),
			"5-I/O", false, false, true, 60,
			AttributeGroupType.TYPE_RUNTIME, "JAVA_THREADS_FILE_READ|JAVA_THREADS_FILE_WRITTEN", null, null),
	/** IO per second */
	FILE_IO_RATE(I18n._ts(TextType.XCOL, "File I/O per second"), I18n._ts(TextType.XTOL,"The amount of file I/O per second executed by the Java process. This includes read and written bytes."),
			"5-I/O", false, false, true, 60,
			AttributeGroupType.TYPE_RUNTIME, null, null, null),
	/** The network I/O (read and written bytes) */
	NETWORK_IO(I18n._ts(TextType.XCOL, "Network I/O"), I18n._ts(TextType.XTOL,"The amount of network I/O executed by the Java process. This includes read and written bytes."),
			"5-I/O", false, false, true, 60,
			AttributeGroupType.TYPE_RUNTIME, "JAVA_THREADS_SOCKET_READ|JAVA_THREADS_SOCKET_WRITTEN", null, null),
	/** IO per second */
	NETWORK_IO_RATE(I18n._ts(TextType.XCOL, "Network I/O per second"), I18n._ts(TextType.XTOL,"The amount of network I/O per second executed by the Java process. This includes read and written bytes."),
			"5-I/O", false, false, true, 60,
			AttributeGroupType.TYPE_RUNTIME, null, null, null),
	/** The host */
	HOST(I18n._ts(TextType.XCOL, "Host"), I18n._ts(TextType.XTOL,"The name of the host the Java process is running on."),
			"2-Process", true, true, false, 120,
			AttributeGroupType.TYPE_PROCESSINFO, "HOSTNAME", "applications/group_host.png", "vm_monitor/vm_host.gif"),
    /** The user */
    USER(I18n._ts(TextType.XCOL, "User"), I18n._ts(TextType.XTOL,"The name of the operating system user that started the Java process."),
            "2-Process", true, false, false, 120,
            AttributeGroupType.TYPE_PROCESSINFO, "USER_NAME", "applications/group_user.png", "decorators/user.gif"),
    /** The SAP system ID */
	SYSTEM(I18n._ts(TextType.XCOL, "SAP System"), I18n._ts(TextType.XTOL,"The SAP system number of the Java process (if available)."),
    		"2-Process", true, false, false, 90,
			AttributeGroupType.TYPE_VMINFO, "SAP_SYSTEM", "applications/group_cluster.png", "vm_monitor/sap_system.png"),
    /** The working dir */
	WORKDIR(I18n._ts(TextType.XCOL, "Working Directory"), I18n._ts(TextType.XTOL,"The working directory of the Java process."),
	                "2-Process", false, false, false, 200,
						AttributeGroupType.TYPE_PROCESSINFO, "WORKINGDIR", null, null),
	/** The cpu history. */
	CPU_HISTORY(I18n._ts(TextType.XCOL, "CPU History"), I18n._ts(TextType.XTOL, "A short history of the CPU utilization of the Java process."),
			"3-Performance", false, true, true, 160),
	/** The duration since last update. */
	DIFF_TO_LAST_UPDATE(I18n._ts(TextType.XCOL, "Update Time"), I18n._ts(TextType.XTOL, "The time since the last update of the values read from the monitoring board."),
			"2-Process", false, false, true, 90),
	/** The VM uptime. */
	UPTIME(I18n._ts(TextType.XCOL, "Uptime"), I18n._ts(TextType.XTOL, "Elapsed time since the VM was started"),
			"2-Process", false, false, true, 80);

	private final String name;
	private final String tooltip;
	/**
	 * The only non-final field; it starts as the inverse of the constructor's enabled flag, may be
	 * overwritten from preferences in the static block, and is changed by hide/show for every user
	 * of the constant.
	 */
	private boolean hidden;
	private final boolean groupable;
	private final boolean dynamic;
	private final AttributeGroupType groupType;
	/**
	 * Board attribute name read by the default branch of getValue. For FILE_IO and NETWORK_IO it
	 * holds two names joined by '|', which are split and summed. It is null for columns whose
	 * value is computed.
	 */
	private final String valueKey;
	/**
	 * Resolved once in the constructor. The NAME column uses it to draw group rows for a column
	 * grouped by this one.
	 */
	private final URI imgURI;
	/**
	 * Only used to gather columns in valuesByGroup. The numeric prefix does not set the order
	 * there; first appearance does.
	 */
	private final String columnGroupId;
	private final int minColWidth;
	private final String smallImageKey;

	/**
	 * Used for computed columns such as CPU_LOAD, MEM_CONSUMPTION, CPU_HISTORY,
	 * DIFF_TO_LAST_UPDATE and UPTIME. They get no group type, key or images, so without an
	 * explicit branch getValue returns UNKNOWN for them.
	 */
	VmExplorerColumnSpec(String name, String tooltip, String groupId, boolean groupableByThisColumn, boolean enabled, boolean updatesValuesDynamic, int minColWidth) {
		this(name, tooltip, groupId, groupableByThisColumn, enabled, updatesValuesDynamic, minColWidth, null, null, null, null);
	}

	VmExplorerColumnSpec(String name, String tooltip, String groupId, boolean groupableByThisColumn, boolean enabled, boolean updatesValuesDynamic, int minColWidth, AttributeGroupType groupType,
                         String key, String imageKey, String smallImageKey) {
		this.name = name;
		this.tooltip = tooltip;
		this.groupType = groupType;
		this.valueKey = key;
		// Columns without their own image get the generic view icon, so imgURI is only null if the
		// image repository returns null.
		if (imageKey != null) {
			this.imgURI = ImageRepository.getImageURI(imageKey);
		} else {
			this.imgURI = ImageRepository.getImageURI("views/view.gif");
		}
		this.groupable = groupableByThisColumn;
		// Default visibility only; a stored preference replaces it when the class is initialized.
		this.hidden = ! enabled;
		this.dynamic = updatesValuesDynamic;
		this.minColWidth = minColWidth;
		this.columnGroupId = groupId;
		this.smallImageKey = smallImageKey;
	}

	static {
		// Load settings from the preference store
		final IPreferenceStore store = PlatformUI.getPreferenceStore();

		// Enum constants are built before this static block runs, so values() is complete here. A
		// constant keeps its constructor default unless the store already holds its key.
		for (final VmExplorerColumnSpec item : values()) {
			final String key = item.getPreferenceStoreName();
			if (store.contains(key)) {
				// Reads back the "true"/"false" string that persistHiddenState writes.
				item.hidden = store.getBoolean(key);
			}
		}
	}

	/**
	 * @return <code>true</code> if the value for the column gets dynamic from a board, <code>false</code> if it stays the same all the time
	 */
	public boolean isDynamic() {
		return dynamic;
	}

    /**
     * @return <code>true</code> if the column may be used as grouping criteria, <code>false</code> otherwise
     */
    public boolean isGroupable() {
        return groupable;
    }

	/**
	 * Returns the raw image key, not a resolved URI, for example "vm_monitor/vm_host.gif" for
	 * HOST. It is null for most columns.
	 */
	public String getSmallImageKey() {
	    return smallImageKey;
    }

	/**
	 * Changes the shared constant and persists at once, so every view showing this column sees the
	 * change.
	 */
	public void hide() {
		this.hidden = true;

		persistHiddenState();
	}

	public void show() {
		this.hidden = false;

		persistHiddenState();
	}

	/**
	 * Stores the flag as a string under getPreferenceStoreName; the static block restores it the
	 * next time the class loads.
	 */
	private void persistHiddenState() {
		// store the settings in the preference store
		final IPreferenceStore store = PlatformUI.getPreferenceStore();
		store.setValue(getPreferenceStoreName(), Boolean.toString(isHidden()));
	}

	public boolean isHidden() {
		return hidden;
	}

	public String getColumnName() {
		return name;
	}

	/**
	 * The key is the enum class name plus the constant name, for example "<class>.PID". It does
	 * not depend on the localized header, but renaming a constant orphans its saved visibility.
	 */
	public String getPreferenceStoreName() {
		return getClass().getName() + "." + name();
	}

	public int getMinColWidth() {
		return minColWidth;
	}

	public String getColumnToolTip() {
		return tooltip;
	}

    /**
     * Localized placeholder returned whenever a value cannot be read. compare treats it like any
     * other string.
     */
    public static final String UNKNOWN = I18n._tss(TextType.XMSG, "No data available, short", "<unknown>");

	/**
	 * Dispatches on constant identity. Columns without a branch fall through to a plain attribute
	 * lookup by valueKey at the end.
	 */
	public String getValue(BoardAccessor board) {
		if (this == NAME) {
			return board.getVmApplicationName();
		} else if (this == START_TIMESTAMP) {
			return board.getStartingTime(UNKNOWN);
		} else if (this == CPU_TIME) {
			// -1 marks a missing part. If either part is missing the result is UNKNOWN, not a
			// partial time. For example, usr 1,500,000 and sys 500,000 give 2,000,000, formatted
			// as a microsecond duration.
			final long usr = board.getAttrLongValue("USER_CPU_TIME", -1);
			final long sys = board.getAttrLongValue("SYS_CPU_TIME", -1);
			final long sum = usr + sys;
			if (usr == -1l || sys == -1l) {
				return UNKNOWN;
			}
			return getMicrosDurationText(sum);
		} else if (this == FILE_IO || this == NETWORK_IO) {
			long value = 0;

			// Pattern.LITERAL is needed because '|' alone is regex alternation, which matches the
			// empty string and would split the key into single characters. Long.MIN_VALUE marks a
			// missing attribute so that a real 0 still counts, and one missing part makes the
			// whole cell UNKNOWN.
			for (String key : Pattern.compile("|", Pattern.LITERAL).split(valueKey)) {
				final long bytes = board.getAttrLongValue(key, Long.MIN_VALUE);
				if (bytes == Long.MIN_VALUE) {
					return UNKNOWN;
				}

				value += bytes;
			}

			return DataFormatter.getNrOfBytesText(value);
		} else if (this == FILE_IO_RATE) {
			// Rates come from the controller's history, not from the board. Without history the
			// cell is empty rather than UNKNOWN.
			final VmExplorerBoardData data = BoardsController.get().getHistory(board);
			return data != null ? DataFormatter.getNrOfBytesPerSecondText(data.getFileIoPerSecond()) : "";
		} else if (this == NETWORK_IO_RATE) {
			final VmExplorerBoardData data = BoardsController.get().getHistory(board);
			return data != null ? DataFormatter.getNrOfBytesPerSecondText(data.getNetworkIoPerSecond()) : "";
		} else if (this == MAX_JAVA_HEAP) {
			// Only a positive size is shown; 0 or a missing value both give UNKNOWN.
			final long size = board.getAttrLongValue(valueKey, -1);
			if (size > 0) {
				return DataFormatter.getNrOfBytesText(size);
			}
			return UNKNOWN;
		} else if (this == SYSTEM) {
			return board.getSapSystemName(UNKNOWN, "");
		} else if (this == PID) {
			final int pid = board.getPid();
			return Integer.toString(pid);
		} else if (this == DIFF_TO_LAST_UPDATE) {
			final VmExplorerBoardData data = BoardsController.get().getHistory(board);
			if (data != null) {
				// The history reports milliseconds and the formatter takes nanoseconds, so 250 ms
				// becomes 250,000,000 ns.
				return DataFormatter.getNanosDurationText(1000000l * BoardsController.get().getHistory(board).getDiffTolastBoardUpdateInMilli());
			}
			return UNKNOWN;
		} else if (this == UPTIME) {

			// ELAPSED_TIME goes to the microsecond formatter; -1 marks it missing and leaves
			// UNKNOWN.
			String ret = UNKNOWN;
			// elapsed time since the process was started
			long upTime = board.getAttrLongValue("ELAPSED_TIME", -1);

			if (upTime != -1) {
				ret = getMicrosDurationText(upTime);
			}
			return ret;
		}

		// Reached by CPU_LOAD, MEM_CONSUMPTION and CPU_HISTORY, which have no group type and so
		// show UNKNOWN as text, and by plain attribute columns. For example, HOST reads HOSTNAME
		// and THREAD_COUNT reads NUM_JAVA_THREADS.
		return groupType == null ? UNKNOWN : board.getAttrStrValue(valueKey, UNKNOWN);
	}

	/**
	 * Numeric key used by compare for CPU_TIME, MAX_JAVA_HEAP and the four I/O columns, whose
	 * formatted text would not sort by size. Missing values map to 0, so they sort together with
	 * real zeros. Every other constant returns 0.
	 */
	public long getSortingValue(BoardAccessor board) {
		if (this == CPU_TIME) {
			final long usr = board.getAttrLongValue("USER_CPU_TIME", -1);
			final long sys = board.getAttrLongValue("SYS_CPU_TIME", -1);
			final long sum = usr + sys;
			if (usr == -1l || sys == -1l) {
				return 0;
			}
			return sum;
		} else if (this == MAX_JAVA_HEAP) {
			// A size of 0 or less skips this return and reaches the final return 0.
			final long size = board.getAttrLongValue(valueKey, -1);
			if (size > 0) {
				return size;
			}
		} else if (this == FILE_IO || this == NETWORK_IO) {
			long value = 0;

			// Same literal split and Long.MIN_VALUE check as in getValue. A missing part gives 0
			// here instead of UNKNOWN.
			for (String key : Pattern.compile("|", Pattern.LITERAL).split(valueKey)) {
				final long bytes = board.getAttrLongValue(key, Long.MIN_VALUE);
				if (bytes == Long.MIN_VALUE) {
					return 0;
				}

				value += bytes;
			}

			return value;
		} else if (this == FILE_IO_RATE) {
			final VmExplorerBoardData data = BoardsController.get().getHistory(board);
			if (data != null) {
				return data.getFileIoPerSecond();
			}
		} else if (this == NETWORK_IO_RATE) {
			final VmExplorerBoardData data = BoardsController.get().getHistory(board);
			if (data != null) {
				return data.getNetworkIoPerSecond();
			}
		}

		return 0;
	}

	/**
	 * Only a few columns get richer text; all others return their cell text through getValue.
	 */
	public String getToolTipValue(BoardAccessor board) {
		if (this == NAME) {
			final StringBuilder buffer = new StringBuilder();

			// For an unconnectable process, a hint is added only when connectability reports the
			// not-elevated case. isLocal decides whether the hint is about this tool or the remote
			// daemon.
			if (!board.isConnectable()) {

				buffer.append(I18n._s("{0} is currently not connectable.", getValue(board)));

				if (board.getConnectability() == Connectability.TYPE_NO_NOTELEVATED) {
					buffer.append("\n");

					if (board.isLocal()) {
						buffer.append(I18n._s("Hint: the profiler is not run as administrator. This could prevent a connection!"));
					} else {
						buffer.append(I18n._s("Hint: jvmmond is not run as administrator. This could prevent a connection!"));
					}
				}

			} else {
				buffer.append(getValue(board));
			}

			// Refreshes this constant's decorator with this board's counts. The same fields are
			// later used to draw icons, and checkImageTxtRenderer refreshes them again before
			// painting.
			appDecorator.update(board);

			if (appDecorator.alertsCount > 0) {
				buffer.append('\n');
				// _ssn picks the singular or plural text by the count; the count is passed a
				// second time to fill {0}.
				buffer.append(I18n._ssn("{0} alert has occurred.", "{0} alerts have occurred.", appDecorator.alertsCount, appDecorator.alertsCount));

			}

			if (appDecorator.runningPrfSessions > 0) {
				buffer.append('\n');
				buffer.append(I18n._ssn("{0} profiling session is ongoing.", "{0} profiling sessions are ongoing.", appDecorator.runningPrfSessions, appDecorator.runningPrfSessions));
			}

			if (appDecorator.isDebugging) {
				buffer.append('\n');
				// A non-empty DEBUGGING_CLIENT means a debugger is attached. Otherwise only the
				// port is open, and the only-local attribute, parsed from a string that defaults
				// to "false", chooses the locally or globally wording.
				final String currentDebuggingClient = board.getAttrStrValue("DEBUGGING_CLIENT", "");
				final String port = board.getAttrStrValue("DEBUGGING_PORT", "");

				if (currentDebuggingClient.length() > 0) {
					buffer.append(I18n._s("Debugging in progress (Port: {0}). Debugger attached from {1}.",
							port, currentDebuggingClient));
				} else {
					final boolean onlyLocal = Boolean.parseBoolean(board.getAttrStrValue("DEBUGGING_ACCESSIBILITY_ONLY_LOCAL", "false"));
					if (onlyLocal) {
						buffer.append(I18n._s("Debugging port ({0}) is open locally.", port));
					} else {
						buffer.append(I18n._s("Debugging port ({0}) is open globally.", port));
					}
				}
			}

			return buffer.toString();
		}
		else if (this == CPU_LOAD || this == CPU_HISTORY) {
			final VmExplorerBoardData history = BoardsController.get().getHistory(board);
			if (history == null) {
				return UNKNOWN;
			}

			// Percentages of the whole machine. For example, user 30 and system 10 give 40.00%,
			// and with 4 cores 4*40/100 = 1.60 CPUs used. %% prints a literal percent sign.
			final double user = history.lastUserPer;
			final double system = history.lastSystemPer;
			final double sum = user + system;

			return String.format(
					I18n._s("%.2f%% CPU Load (%d CPUs total, %.2f used)\n%.2f%% User Load\n%.2f%% System Load"),
					sum, history.coreCount, (history.coreCount * sum) / 100, user, system);

		}
		else if (this == FILE_IO_RATE) {
			return I18n._s("File IO: {0}", getValue(board));
		} else if (this == NETWORK_IO_RATE) {
			return I18n._s("Network IO: {0}", getValue(board));
		} else if (this == MEM_CONSUMPTION && getPercentValue(board) > 0) {
            // Only used when the percentage is above 0. Otherwise the branch is skipped and
            // getValue returns UNKNOWN, because MEM_CONSUMPTION has no text branch.
            return String.format("%.2f%% Memory Usage", getPercentValue(board));
        } else if (this == START_TIMESTAMP) {
			// The STARTING_TIMESTAMP value is read as epoch milliseconds, and Date.toString prints
			// it in the default time zone.
			final long ts = board.getAttrLongValue(valueKey, Long.MIN_VALUE);
			if (ts != Long.MIN_VALUE) {
				return new Date(ts).toString();
			}
			return UNKNOWN;
		} else if (this == CPU_TIME) {
			final long usr = board.getAttrLongValue("USER_CPU_TIME", -1);
			final long sys = board.getAttrLongValue("SYS_CPU_TIME", -1);
			final long sum = usr + sys;
			if (usr == -1l || sys == -1l) {
				// A missing part gives this text rather than UNKNOWN.
				return I18n._s("Not known");
			}

			return I18n._s("{0} overall\n{1} user\n{2} system",
					getMicrosDurationText(sum),
					getMicrosDurationText(usr, sum),
					getMicrosDurationText(sys, sum));
		}

		return getValue(board);
	}

	/**
	 * Reads the percent of the bar data held in the history. Only MEM_CONSUMPTION and CPU_LOAD
	 * have a source; every other constant, and any board without history, yields 0.0.
	 */
	private double getPercentValue(BoardAccessor board) {
		VmExplorerBoardData history = BoardsController.get().getHistory(board);
		if (history == null) {
			return 0.0;
		}
		switch (this) {
		case MEM_CONSUMPTION: {
			return history.memBarData.getPercent();
		}
		case CPU_LOAD: {
			return history.cpuBarData.getPercent();
		}
		}
		return 0.0;
	}

	/**
	 * Returns negative, zero or positive like a Comparator. Percent columns cast their difference
	 * to int, so 42.7 against 40.1 gives 2.
	 */
	public int compare(BoardAccessor board1, BoardAccessor board2) {

		switch (this) {
		case MEM_CONSUMPTION:
		case CPU_LOAD:
		case CPU_HISTORY: {
			return (int)(getPercentValue(board1)-getPercentValue(board2));
		}
		case PID:{
			return board1.getPid() - board2.getPid();
		}
		case PARENT_PID:{
			return board1.getParentPid() - board2.getParentPid();
		}
		case START_TIMESTAMP:
		case THREAD_COUNT:
		case GC_COUNT:
		case FULL_GC_COUNT:
			// These branches compare the raw numeric attribute. Missing values sort as 0.
			return Long.compare(board1.getAttrLongValue(valueKey, 0), board2.getAttrLongValue(valueKey, 0));
		case CPU_TIME:
		case MAX_JAVA_HEAP:
		case FILE_IO:
		case FILE_IO_RATE:
		case NETWORK_IO:
		case NETWORK_IO_RATE:
			return Long.compare(getSortingValue(board1), getSortingValue(board2));
		}

		// Fallback for text columns such as NAME, HOST, USER and WORKDIR. UPTIME and
		// DIFF_TO_LAST_UPDATE also land here and compare by their formatted duration text.
		final String v1 = getValue(board1);
		final String v2 = getValue(board2);

		return v1 == null ? 0 : v1.compareTo(v2);
	}

	/**
	 * One decorator per constant, reused for every row. Its fields describe the board passed to
	 * the most recent update, so update must come before drawing.
	 */
	private AppDecorator appDecorator = new AppDecorator();

	/**
	 * Draws overlays on an application icon: a bubble with the alert count, a debug icon, and a
	 * profiling icon with a number when more than one session runs.
	 */
	private static class AppDecorator implements SWTImageNodeDecorator {

		/**
		 * The images are loaded once for all decorators.
		 */
		private static final ImageProxy PRF_IMG = new ImageProxy(ProfilingIconsPlugin.getImage("decorators/watch.gif"));
		private static final ImageProxy DBG_IMG = new ImageProxy(ProfilingIconsPlugin.getImage("decorators/debug_mode.png"));
		private static final ImageProxy DBG_IN_PROCESS_IMG = new ImageProxy(ProfilingIconsPlugin.getImage("decorators/debug_in_process.png"));

		private int alertsCount;
		private boolean isDebugging;
		private int runningPrfSessions;
		private boolean isDebuggingInProcess;

		public void update(final BoardAccessor board) {
			// count alerts
			this.alertsCount = board.getErrorAlertsCount();

			// count running profiling session
			this.runningPrfSessions = board.isProfiling();
			if (this.runningPrfSessions == 0 ) {
				if (!board.isBoardBased()) {
					final Configuration[] configs = ProfilingRuntime.getRuntime().getProfilingConfigurationManager().getConfigurations();

					for (Configuration config : configs) {

						final ProfilingSession session = config.getProfilingSession();
						if (session instanceof OnlineProfilingSession) {
							if (session.getSystemInfo().getHostName().equals(board.getHostName())) {
								if (session.getSystemInfo().supportsProfilingServer()) {
									if (session.getSystemInfo().getPid() == board.getPid()) {
										if (((OnlineProfilingSession) session).getConnection().isOpen()) {
											this.runningPrfSessions++;
										}
									}
								}
							}
						}
					}
				}
			}

			this.isDebugging = board.isDebugging();
			this.isDebuggingInProcess = board.isDebuggingInProcess();

		}

		@Override
		public void decorate(VirtualGC gc, int imgLeftX, int y, int width,
				int height, Rectangle img) {

			// The bubble sits one font height above the image top, clamped to at least y+2. With
			// img.y 10, font height 12 and y 0, 10-12 = -2 is below 2, so digitY is 2.
			if (this.alertsCount > 0) {

				final int digitY = img.y - gc.getFontHeight() < y + 2 ? (y + 2) : img.y - gc.getFontHeight();

				gc.drawDigitBuble(this.alertsCount, imgLeftX - gc.getFontHeight()/2 +2, digitY);
			}

			// based on the size of the debugging image
			// Make sure, that, even if no debugging image is drawn, the profiling images are drawn at the same position.
			int dbgX = imgLeftX + width - (int)Math.round(DBG_IMG.getWidth()/2d) - 1;
			// Default position for the profiling icon, one pixel further left than the debug icon.
			int prfX = imgLeftX + width - (int)Math.round(PRF_IMG.getWidth()/2d) - 2;

			if(this.isDebugging) {
				final ImageProxy imageToUse = (isDebuggingInProcess
					? DBG_IN_PROCESS_IMG
					: DBG_IMG);

				// Recomputed from the width of the image actually used. The profiling icon then
				// moves left by its own width so it sits beside the debug icon.
				dbgX = imgLeftX + width - (int)Math.round(imageToUse.getWidth()/2d) - 1;
				prfX = dbgX;

				// Same clamp as the bubble: the icon stays at least one pixel below the cell top.
				final int dbgY = img.y - imageToUse.getHeight() < y ? (y+1) : img.y - imageToUse.getHeight();
				gc.drawImage(imageToUse, dbgX - 2, dbgY - 1);

				prfX -= PRF_IMG.getWidth();
			}

			if (this.runningPrfSessions > 0) {

				final int prfY = img.y - PRF_IMG.getHeight() < y ? (y + 1) : img.y - PRF_IMG.getHeight();

				// Leaves 6 px for the session number, which is only drawn for two or more
				// sessions.
				int space4PrfSessionNumX = 0;
				if(this.runningPrfSessions > 1) {
					space4PrfSessionNumX = 6;
				}

				gc.drawImage(PRF_IMG, prfX - space4PrfSessionNumX, prfY - 3);
				if(this.runningPrfSessions > 1) {

					final FontProxy oldFont = gc.getFont();
					// Created once per decorator and kept: bold, with the system font height times
					// 0.75, truncated, so 9 becomes 6.
					if(this.numFont == null) {
						final Font sysF = Display.getDefault().getSystemFont();
						// create a new smaller font
						Font f = new Font(sysF.getDevice(), sysF.getFontData()[0].getName(), (int)(sysF.getFontData()[0].getHeight()*0.75), SWT.BOLD);
						this.numFont = new FontProxy(f, f.getFontData()[0].getHeight(), f.getFontData()[0].getStyle());
					}

					// The old font is restored afterwards so later drawing in the cell is not
					// affected.
					gc.setFont(this.numFont);
					gc.drawString(String.valueOf(this.runningPrfSessions), (prfX + PRF_IMG.getWidth()) - 1 - space4PrfSessionNumX   , prfY - 2);
					gc.setFont(oldFont);
				}
			}
		}

		/**
		 * Lazily created font for the session count; null until more than one session is first
		 * drawn.
		 */
		FontProxy numFont;

		@Override
		public int getHeight(VirtualGC gc, int imgHeight) {
			// Overlays are drawn inside the image bounds, so the decorated size equals the image
			// size, and the same holds for getWidth.
			return imgHeight;
		}

		@Override
		public int getWidth(VirtualGC gc, int imgWidth) {
			return imgWidth;
		}


	}

	//
	// The renderer
	//

	private SWTBarChartNode BAR_RENDERER;
	/**
	 * These nodes are created by the check methods with the first viewer passed and then reused.
	 * Each call changes and returns the same instance, so a result must be consumed before the
	 * next call for this constant.
	 */
	private SWTLineChartNode LINE_RENDERER;
	private SWTTextNode TXT_RENDERER;
	private SWTMultiChildNode IMG_TXT_RENDERERER;
	private SWTMultiChildNode IMG_TXT_RENDERERER_INACTIVE;
	private SWTBarsChartNode BARS_RENDERER;

	private void checkBarRenderer(SWTTreeModelViewer treeViewer) {
		if (BAR_RENDERER == null) {
			BAR_RENDERER = treeViewer.newBarChartNode();
			// The maximum is 100 because the data are percentages.
			BAR_RENDERER.setMaxValue(100);
		}
	}

	private void checkLineRenderer(SWTTreeModelViewer treeViewer) {
		if (LINE_RENDERER == null) {
			LINE_RENDERER = treeViewer.newLineChartNode();
			LINE_RENDERER.setYValueRange(0.0, 100.0);

		}
	}

	/**
	 * The text node is shared. Any alignment other than SWT.LEFT wraps it in a new align node on
	 * each call.
	 */
	private RendererNode checkTxtRenderer(SWTTreeModelViewer treeViewer, String text, int alignment) {
		if (TXT_RENDERER == null) {
			TXT_RENDERER = treeViewer.newTextNode(null);
		}
		TXT_RENDERER.setText(text);

		if (alignment == SWT.LEFT) {
			return TXT_RENDERER;
		}

		return treeViewer.newAlignNode(alignment, TXT_RENDERER);
	}

	/**
	 * Builds an image node, 6 px of space and a text node once. The inactive variant wraps that
	 * same node in a color node, so text and image set here show in both. Index 0 is the image and
	 * index 2 is the text, following the construction order.
	 */
	private SWTMultiChildNode checkImageTxtRenderer(SWTTreeModelViewer treeViewer, URI uri, String text, BoardAccessor board) {
		if (IMG_TXT_RENDERERER == null) {
			IMG_TXT_RENDERERER = treeViewer.newMultiChildNode(
					treeViewer.newImageNode(USER.imgURI, ""),
					treeViewer.newSpaceNode(6),
					treeViewer.newTextNode(null)
					);
			IMG_TXT_RENDERERER_INACTIVE = treeViewer.newMultiChildNode(
					treeViewer.newColorNode(0x808080, 0x808080, 0x808080, 0x808080, 0, 0, 0, IMG_TXT_RENDERERER)
					);
		}

		((TextNode)IMG_TXT_RENDERERER.getChildren()[2]).setText(text);
		SWTImageNode imgNode = (SWTImageNode)IMG_TXT_RENDERERER.getChildren()[0];
		imgNode.setImage(uri);
	    // Host and group rows pass a null board, so they get no decorator.
	    if (board != null) {
    	    appDecorator.update(board);
    		imgNode.setDecorator(appDecorator);
        } else {
    		imgNode.setDecorator(null);
        }

		// Unconnectable processes get the grey-tinted variant.
		if (board != null && !board.isConnectable()) {
			return IMG_TXT_RENDERERER_INACTIVE;
		}

		return IMG_TXT_RENDERERER;
	}

	private void checkBarsRenderer(SWTTreeModelViewer treeViewer) {
		if (BARS_RENDERER == null) {
			BARS_RENDERER = treeViewer.newBarsChartNode();
			// Bars show percentages of contained boards, hence the 0 to 100 range.
			BARS_RENDERER.setYAxisRange(0, 100);
		}
	}

	/**
	 * Gets the renderer.
	 *
	 * @param board
	 *            the board to render the value of
	 * @param treeViewer
	 *            the viewer creating the renderer nodes
	 * @return the renderer
	 */
	public RendererNode getRendererNode(BoardAccessor board, SWTTreeModelViewer treeViewer) {

		// History may be null; the chart branches then skip setData.
		final VmExplorerBoardData history = BoardsController.get().getHistory(board);

		switch (this) {
		case MEM_CONSUMPTION: {
			checkBarRenderer(treeViewer);
			if (history != null) {
				BAR_RENDERER.setData(history.memBarData);
			}
			return BAR_RENDERER;
		}
		case CPU_LOAD: {
			checkBarRenderer(treeViewer);
			if (history != null) {
				BAR_RENDERER.setData(history.cpuBarData);
			}
			return BAR_RENDERER;
		}
		case CPU_HISTORY: {
			checkLineRenderer(treeViewer);
			if (history != null) {
				LINE_RENDERER.setData(history.cpuData);
			}
			// The Y range is set again on each call, not only on creation.
			LINE_RENDERER.setYValueRange(0.0, 100.0);

			// With data, the window is the 60,000 ms ending at the last update: a last update of
			// 100,000 gives 40,000 to 100,000. Without data a fixed range of -70 to 0 is used.
			if (history == null || history.cpuData.isEmpty()) {
				LINE_RENDERER.setXValueRange(-70.0, 0);
			} else {
				LINE_RENDERER.setXValueRange(history.getLastUpdateTs() - 1000 * 60, history.getLastUpdateTs());
			}
			return LINE_RENDERER;
		}
		case NAME: {
		    // The application icon, name text and decorator are refreshed for this board.
		    return checkImageTxtRenderer(treeViewer, BoardInfoTools.getVmApplicationIcon(board), getValue(board), board);
		}
		}

		// Every other column is right-aligned text of its getValue result.
		return checkTxtRenderer(treeViewer, getValue(board), SWT.RIGHT);
	}

	public RendererNode getHostRendererNode(String hostname, ConnectionHelper.HostSpec hostSpec, SWTTreeModelViewer treeViewer) {
		URI uri;
		// An unreachable host gets the error icon. A reachable host whose isJvmmonDEnabled flag is
		// false gets the warning icon.
		if (!hostSpec.isHostReachable()) {
			uri = ImageRepository.getImageURI("applications/group_host_error.png");
		} else if (!hostSpec.isJvmmonDEnabled()){
			uri = ImageRepository.getImageURI("applications/group_host_warning.png");
		} else {
			uri = ImageRepository.getImageURI("applications/group_host.png");
		}
		final RendererNode baseNode = checkImageTxtRenderer(treeViewer, uri, hostname, null);

		return baseNode;
	}

	/**
	 * Renders this column's cell on a group row. NAME shows the grouped column's icon and the
	 * group value. CPU_LOAD and MEM_CONSUMPTION draw one bar per contained board, and other
	 * columns stay blank.
	 */
	public RendererNode getGroupRendererNode(VmExplorerColumnSpec groupedColumn, String groupValue,
			List<BoardAccessor> contained, SWTTreeModelViewer treeViewer) {

		if (this == NAME) {
			return checkImageTxtRenderer(treeViewer, groupedColumn.imgURI, groupValue, null);
		}

		// A null list leaves numeric group cells empty.
		if (contained == null) {
			return checkTxtRenderer(treeViewer, "", SWT.RIGHT);
		}

		if (this == CPU_LOAD) {
			checkBarsRenderer(treeViewer);
			// A new data set is built for each call, while the bars node itself is shared.
			BarGraphDataSet cpuData = new BarGraphDataSet("");
			cpuData.setGraphColor(ColorPool.getPool().getColor(0, 11));
			for (BoardAccessor board : contained) {
				cpuData.addValue(getPercentValue(board));
			}

			BARS_RENDERER.setData(cpuData);
			return BARS_RENDERER;
		}

		if (this == MEM_CONSUMPTION) {
			checkBarsRenderer(treeViewer);
			BarGraphDataSet memData = new BarGraphDataSet("");
			memData.setGraphColor(ColorPool.getPool().getColor(1, 5));
			for (BoardAccessor board : contained) {
				memData.addValue(getPercentValue(board));
			}

			BARS_RENDERER.setData(memData);
			return BARS_RENDERER;
		}

		return checkTxtRenderer(treeViewer, "", SWT.RIGHT);
	}

	public String getColumnGroup() {
		return columnGroupId;
	}

	/**
	 * Groups constants by column group in order of first appearance and keeps declaration order
	 * within each group. So group 2 runs PARENT_PID, PID, START_TIMESTAMP, HOST, USER, SYSTEM,
	 * WORKDIR, DIFF_TO_LAST_UPDATE, UPTIME, and group 3 runs THREAD_COUNT, CPU_TIME, CPU_LOAD,
	 * CPU_HISTORY.
	 */
	public static VmExplorerColumnSpec[] valuesByGroup() {
		final Map<String, List<VmExplorerColumnSpec>> groups = new LinkedHashMap<String, List<VmExplorerColumnSpec>>();
		for (VmExplorerColumnSpec c : values()) {
			List<VmExplorerColumnSpec> list = groups.get(c.getColumnGroup());
			if (list == null) {
				list = new ArrayList<VmExplorerColumnSpec>();
				groups.put(c.getColumnGroup(), list);
			}
			list.add(c);
		}

		// Every constant lands in exactly one group list, so the array is filled completely.
		final VmExplorerColumnSpec[] result = new VmExplorerColumnSpec[values().length];

		int i=0;
		for (List<VmExplorerColumnSpec> list : groups.values()) {
			for (VmExplorerColumnSpec c : list) {
				result[i++] = c;
			}
		}

		return result;
	}
}
