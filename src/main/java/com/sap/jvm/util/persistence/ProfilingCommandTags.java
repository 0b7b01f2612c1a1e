/*
 * Defines the integer tag for each profiling command as a public constant. The values run from 0
 * through 88 with no gaps and no repeats. Most commands that can be switched on come as an
 * enable/disable pair, with the disable tag one above the enable tag.
 */
package com.sap.jvm.util.persistence;

public class ProfilingCommandTags {
	/**
	 * Stop is tag 0, while its counterpart, start profiling, sits much later at 36.
	 */
	public static final int PROFILING_COMMAND_STOP_PROFILING_TAG = 0;
	/**
	 * The start and end composite tags are adjacent.
	 */
	public static final int PROFILING_COMMAND_START_COMPOSITE_TAG = 1;
	public static final int PROFILING_COMMAND_END_COMPOSITE_TAG = 2;
	public static final int PROFILING_COMMAND_FLUSH_TAG = 3;
	public static final int PROFILING_COMMAND_ENABLE_GC_STATISTIC_TRACE_TAG = 4;
	public static final int PROFILING_COMMAND_DISABLE_GC_STATISTIC_TRACE_TAG = 5;
	public static final int PROFILING_COMMAND_ENABLE_YOUNG_GEN_CLASS_STAT_TAG = 6;
	public static final int PROFILING_COMMAND_DISABLE_YOUNG_GEN_CLASS_STAT_TAG = 7;
	public static final int PROFILING_COMMAND_ENABLE_OLD_GEN_CLASS_STAT_TAG = 8;
	public static final int PROFILING_COMMAND_DISABLE_OLD_GEN_CLASS_STAT_TAG = 9;
	public static final int PROFILING_COMMAND_ENABLE_PERM_GEN_CLASS_STAT_TAG = 10;
	public static final int PROFILING_COMMAND_DISABLE_PERM_GEN_CLASS_STAT_TAG = 11;
	/**
	 * Pause and resume tracing form an adjacent pair in the same way as the enable/disable tags.
	 */
	public static final int PROFILING_COMMAND_PAUSE_TRACING_TAG = 12;
	public static final int PROFILING_COMMAND_RESUME_TRACING_TAG = 13;
	public static final int PROFILING_COMMAND_ENABLE_ALLOC_TRACE_TAG = 14;
	public static final int PROFILING_COMMAND_DISABLE_ALLOC_TRACE_TAG = 15;
	public static final int PROFILING_COMMAND_ENABLE_METHOD_COVERAGE_TAG = 16;
	public static final int PROFILING_COMMAND_DISABLE_METHOD_COVERAGE_TAG = 17;
	public static final int PROFILING_COMMAND_EXTENSION_TAG = 18;
	public static final int PROFILING_COMMAND_ENABLE_PROFILING_SUMMARY_TRACE_TAG = 19;
	public static final int PROFILING_COMMAND_DISABLE_PROFILING_SUMMARY_TRACE_TAG = 20;
	public static final int PROFILING_COMMAND_ENABLE_TIME_BASED_SAMPLING_TAG = 21;
	public static final int PROFILING_COMMAND_DISABLE_TIME_BASED_SAMPLING_TAG = 22;
	public static final int PROFILING_COMMAND_ENABLE_OBJECT_DEATH_TRACE_TAG = 23;
	public static final int PROFILING_COMMAND_DISABLE_OBJECT_DEATH_TRACE_TAG = 24;
	public static final int PROFILING_COMMAND_DUMP_HPROF_HEAP_DUMP_TAG = 25;
	public static final int PROFILING_COMMAND_FORCE_GC_TAG = 26;
	public static final int PROFILING_COMMAND_DUMP_CLASS_STAT_TAG = 27;
	public static final int PROFILING_COMMAND_ENABLE_THREAD_STATE_SAMPLING_TAG = 28;
	public static final int PROFILING_COMMAND_DISABLE_THREAD_STATE_SAMPLING_TAG = 29;
	/**
	 * The adaptive allocation tag has no disable tag of its own next to it.
	 */
	public static final int PROFILING_COMMAND_ENABLE_ADAPTIVE_ALLOC_TRACE_TAG = 30;
	public static final int PROFILING_COMMAND_ENABLE_METHOD_PARAMETER_TRACE_TAG = 31;
	public static final int PROFILING_COMMAND_DISABLE_METHOD_PARAMETER_TRACE_TAG = 32;
	public static final int PROFILING_COMMAND_ENABLE_HEART_BEAT_TAG = 33;
	public static final int PROFILING_COMMAND_DISABLE_HEART_BEAT_TAG = 34;
	public static final int PROFILING_COMMAND_SNAPSHOT_MARKER_TAG = 35;
	public static final int PROFILING_COMMAND_START_PROFILING_TAG = 36;
	/**
	 * The allocation MPT tags are not one enable/disable pair: two enable variants come before the
	 * single disable at 39.
	 */
	public static final int PROFILING_COMMAND_ENABLE_ALLOC_MPT_TRACE_TAG = 37;
	public static final int PROFILING_COMMAND_ENABLE_ADAPTIVE_ALLOC_MPT_TRACE_TAG = 38;
	public static final int PROFILING_COMMAND_DISABLE_ALLOC_MPT_TRACE_TAG = 39;
	public static final int PROFILING_COMMAND_ENABLE_TIME_BASED_SAMPLING_MPT_TAG = 40;
	public static final int PROFILING_COMMAND_DISABLE_TIME_BASED_SAMPLING_MPT_TAG = 41;
	public static final int PROFILING_COMMAND_CHANGE_HEART_BEAT_INTERVAL_TAG = 42;
	public static final int PROFILING_COMMAND_ENABLE_IO_TRACE_TAG = 43;
	public static final int PROFILING_COMMAND_DISABLE_IO_TRACE_TAG = 44;
	public static final int PROFILING_COMMAND_ENABLE_METHOD_TRACE_TAG = 45;
	public static final int PROFILING_COMMAND_DISABLE_METHOD_TRACE_TAG = 46;
	public static final int PROFILING_COMMAND_ENABLE_METHOD_SAMPLING_TRACE_TAG = 47;
	public static final int PROFILING_COMMAND_DISABLE_METHOD_SAMPLING_TRACE_TAG = 48;
	public static final int PROFILING_COMMAND_ENABLE_SYNCHRONIZATION_TRACE_TAG = 49;
	public static final int PROFILING_COMMAND_DISABLE_SYNCHRONIZATION_TRACE_TAG = 50;
	public static final int PROFILING_COMMAND_ENABLE_NETWORK_TRACE_TAG = 51;
	public static final int PROFILING_COMMAND_DISABLE_NETWORK_TRACE_TAG = 52;
	public static final int PROFILING_COMMAND_ENABLE_EXCEPTION_TRACE_TAG = 53;
	public static final int PROFILING_COMMAND_DISABLE_EXCEPTION_TRACE_TAG = 54;
	public static final int PROFILING_COMMAND_ENABLE_MONITOR_SLOW_ENTER_TRACE_TAG = 55;
	public static final int PROFILING_COMMAND_DISABLE_MONITOR_SLOW_ENTER_TRACE_TAG = 56;
	public static final int PROFILING_COMMAND_ENABLE_ALERTS_TRACE_TAG = 57;
	public static final int PROFILING_COMMAND_DISABLE_ALERTS_TRACE_TAG = 58;
	public static final int PROFILING_COMMAND_HPROF_DUMP_TAG = 59;
	public static final int PROFILING_COMMAND_RESUME_VM_TAG = 60;
	public static final int PROFILING_COMMAND_FORWARD_JVMPROF_TAG = 61;
	public static final int PROFILING_COMMAND_START_JVMPROF_TAG = 62;
	public static final int PROFILING_COMMAND_TRACE_INFO_TAG = 63;
	public static final int PROFILING_COMMAND_DUMP_THREADS_TAG = 64;
	public static final int PROFILING_COMMAND_ENABLE_JIT_EVENTS_TRACE_TAG = 65;
	public static final int PROFILING_COMMAND_DISABLE_JIT_EVENTS_TRACE_TAG = 66;
    /**
     * The constants from here on use space indentation instead of tabs, but continue the same
     * numbering.
     */
    public static final int PROFILING_COMMAND_ENABLE_MONITORING_BOARD_TRACE_TAG = 67;
    public static final int PROFILING_COMMAND_DISABLE_MONITORING_BOARD_TRACE_TAG = 68;
    public static final int PROFILING_COMMAND_DUMP_GC_HISTORY_FILE_TAG = 69;
    public static final int PROFILING_COMMAND_ENABLE_DUMP_THREADS_TAG = 70;
    public static final int PROFILING_COMMAND_DISABLE_DUMP_THREADS_TAG = 71;
    public static final int PROFILING_COMMAND_CHANGE_CONNECTION_TO_DEBUGGING_TAG = 72;
    public static final int PROFILING_COMMAND_PERFORM_LEGACY_MONITORING_OPERATION_TAG = 73;
    public static final int PROFILING_COMMAND_CHANGE_COMMAND_LINE_FLAGS_TAG = 74;
    public static final int PROFILING_COMMAND_STOP_COMMAND_LINE_PROFILING_TAG = 75;
    public static final int PROFILING_COMMAND_GET_TRACE_FLAGS_TAG = 76;
    public static final int PROFILING_COMMAND_SET_TRACE_FLAGS_TAG = 77;
    public static final int PROFILING_COMMAND_EXIT_VM_TAG = 78;
    public static final int PROFILING_COMMAND_CRASH_VM_TAG = 79;
    public static final int PROFILING_COMMAND_DUMP_HEAP_TAG = 80;

    /**
     * Blank lines group the later tags, and numbering continues across them. The name is used
     * exactly as spelled.
     */
    public static final int PROFILING_COMMAND_GET_VIRTUALIZAION_INFO_TAG = 81;
    public static final int PROFILING_COMMAND_SET_CORE_SIZE_LIMIT_TO_MAX_TAG = 82;

    public static final int PROFILING_COMMAND_SET_DEFAULT_DEBUGGING_PORT_RANGE_TAG = 83;
    public static final int PROFILING_COMMAND_OPEN_DEBUGGING_PORT_TAG = 84;
    public static final int PROFILING_COMMAND_CLOSE_DEBUGGING_PORT_TAG = 85;

    public static final int PROFILING_COMMAND_EXTENSION_WITH_WAIT_TAG = 86;

    public static final int PROFILING_COMMAND_DUMP_SAFEPOINT_STATE_TAG = 87;
    /**
     * The highest tag value is 88.
     */
    public static final int PROFILING_COMMAND_GET_CLUSTER_MEMORY_TAG = 88;
}
