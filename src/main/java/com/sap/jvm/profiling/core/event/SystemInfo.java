package com.sap.jvm.profiling.core.event;

import com.sap.jvm.profiling.SessionAssociated;

import java.io.PrintStream;
import java.util.HashMap;

/**
 * Static description of one SAP JVM in a profiling session. A session with several VMs holds one
 * SystemInfo per VM, and getVmIndex tells them apart. The has... and supports... methods report
 * what this VM can record or do.
 */
public interface SystemInfo extends SessionAssociated {
	public int getMajorVersion();
	public int getMinorVersion();
	public int getMicroVersion();
	public long getTimeNanos();
	/**
	 * Return the index of this SAP JVM inside the profiling session. Each SAP
	 * JVM (each {@link SystemInfo}) has its own unique index inside a
	 * profiling session.
	 * 
	 * @return the index of the SAP JVM inside the profiling session
	 */
	public int getVmIndex();
	/**
	 * Return the unique id of this SAP JVM.
	 * 
	 * @return the unique id of the SAP JVM
	 */
	public int getVmUniqueId();
	/**
	 * The process, system and user times are accumulated totals. Their unit is not stated here, so
	 * do not mix them with the nanosecond resolutions below without checking.
	 */
	public long getAccumulatedProcessTime();
	public long getAccumulatedSystemTime();
	public long getAccumulatedUserTime();
	public String getHostName();
	/**
	 * Returns the vm name.
	 */
	public String getVmName();
	public String getVmRelease();
	/**
	 * Return the release version numbers of the VM as integers.
	 * 
	 * @return the version numbers of the VM release
	 */
	public int[] getVmReleaseMajorMinorPatch();
	public String getVmInfo();
	public int getNrOfCpus();
	public int getNrOfCompileThreads();
	public String getCPUFeatures();
	public String getMemoryInformation();
	public String getOsInformation();
	public String getLibraryInformation();
	/**
	 * returns the environment active in the system information when the session
	 * has started.
	 */
	public HashMap<String, String> getEnvironment();
	public String getWorkingDirectory();
	/**
	 * Returns the system properties that were initialized for the JVM by the
	 * VM.
	 */
	public HashMap<String, String> getInitialVmProperties();
	/**
	 * Return all properties of the JVM when the profiling session has started,
	 * this includes the initial properties as defined in
	 * {@link #getInitialVmProperties}.
	 * 
	 * @return system properties if it hasn't been filtered out
	 */
	public HashMap<String, String> getProperties();
	/**
	 * The timezone information of the recording system.
	 */
	public String[] getNativeTimeZoneInfo();
	/**
	 * gets all java flags set on the VM
	 */
	public HashMap<String, String> getFlags();
	/**
	 * returns the initial JVM args of the VM when the profiling session has
	 * started.
	 */
	public String[] getVmArguments();
	public int getInstanceNr();
	/**
	 * Separate from getMaxHeapCapacity, which is documented as a current value in bytes, and from
	 * getCommittedHeapSize.
	 */
	public long getMaxHeapSize();
	/**
	 * Gets the current maximum heap capacity for this system in bytes.
	 * 
	 * @return Max heap capacity in bytes
	 */
	public long getMaxHeapCapacity();
	public long getCommittedHeapSize();
	public long getPid();
	/**
	 * Distinct from getTimeMillis, which is documented as the session's base timestamp, and from
	 * getStartTimeMillis.
	 */
	public long getTimeStamp();
	/**
	 * Gets the logged time stamp information in milliseconds. This time stamp
	 * is the base timestamp of the session.
	 */
	public long getTimeMillis();
	public void print(PrintStream out);
	public boolean allowMethodModifiers();
	/**
	 * true iff the time stamps are monotonic.
	 */
	public boolean timeStampIsMonotonic();
	/**
	 * result of resolution test, in nanoseconds.
	 */
	public long timeStampResolution();
	/**
	 * result of overhead test, in nanoseconds.
	 */
	public long timeStampOverhead();

	/**
	 * Each ...IsMonotonic flag pairs with the ...Resolution method after it. When a flag is false,
	 * the difference between two readings of that clock may be negative.
	 */
	public boolean overallCpuUserTimeIsMonotonic();
	/**
	 * Resolution of overall user CPU time in nanoseconds
	 */
	public long overallCpuUserTimeResolution();

	public boolean overallCpuSystemTimeIsMonotonic();
	/**
	 * Resolution of overall system CPU time in nanoseconds
	 */
	public long overallCpuSystemTimeResolution();

	public boolean overallCpuTimeIsMonotonic();
	/**
	 * Resolution in nanoseconds of overall CPU time
	 */
	public long overallCpuTimeResolution();

	public boolean threadCpuUserTimeIsMonotonic();
	/**
	 * Resolution in nanoseconds of thread user CPU time
	 */
	public long threadCpuUserTimeResolution();

	public boolean threadCpuSystemTimeIsMonotonic();
	/**
	 * Resolution in nanoseconds of thread system CPU time
	 */
	public long threadCpuSystemTimeResolution();

	public boolean threadCpuTimeIsMonotonic();
	/**
	 * Resolution in nanoseconds of thread CPU time
	 */
	public long threadCpuTimeResolution();

	/**
	 * Attempt to get a short name of the main class.
	 * 
	 * @return null if information is not available or short(ish) main class name.
	 */
	public String getMainClass();
	
	/**
	 * attempts to get the complete arguments to Java starting with options.
	 * 
	 * @return null if unavailable or the complete option list as string
	 */
	public String getJavaArguments();

	/**
	 * attempts to get the classpath.
	 * 
	 * @return null if unavailable
	 */
	public String getClassPath();

	
	/**
	 * The debugging connect string of the jvm.
	 * 
	 * @return the empty string if not available.
	 */
	public String getDebugConnectionInfo();
	
	/**
	 * Return the debugging port of this JVM, -1 if unavailable.
	 * 
	 * @return the debugging port derived from getDebugConnectionInfo or -1, if mapping fails
	 */
	public int getDebuggingPort();
	
	/**
	 * @return true iff a combined allocation and mpt trace can be collected
	 */
	public boolean canCombinedAllocationMptTrace();

	/**
	 * @return true iff a combined performance and mpt trace can be collected
	 */
	public boolean canCombinedPerformanceMptTrace();
	
	/**
	 * @return true iff an IO trace can be collected
	 */
	public boolean hasIOTrace();

	/**
	 * @return true iff a call trace can be collected
	 */
	public boolean hasMethodTrace();

	/**
	 * @return true iff a locking trace can be collected
	 */
	public boolean hasSynchronizationTrace();

	/**
	 * @return true iff a network trace can be collected
	 */
	public boolean hasNetworkTrace();

	/**
	 * @return true iff a gc trace can be collected
	 */
	public boolean hasGcTrace();

	/**
	 * convenience check for stacktrace event availability
	 */
	public boolean hasStackTraceInThreadStartEvent();

	/**
	 * Return the patch level.
	 */
	public int getPatchLevel();
	
	/**
	 * Return the internal counter frequency in ticks per second
	 */
	public long getOSCounterFrequency();
	
	/**
	 * Return the internal counter frequency in nanos per tick
	 */
	public double getOSCounterNanoFrequency();
	
	/**
	 * Return the internal counter period
	 */
	public double getOSCounterPeriod();
	
	
	/**
	 * Returns true if TBS supports CPU time.
	 */
	public boolean tbsSupportsCpuTime();
	
	/**
	 * Returns true if TBS supports tier information.
	 */
	public boolean tbsSupportsTierInformation();
	
	/**
	 * Returns true if MPT supports tier information.
	 */
	public boolean mptSupportsTierInformation();

	/**
	 * Returns true if MPT supports class filtering with class names as well as with class loader ids.
	 */
	public boolean supportsClassFilterV2();
	
	/**
	 * Return the start time in milliseconds.
	 */
	public long getStartTimeMillis();
	
	/**
	 * Returns true if an alert trace is available.
	 */
	public boolean hasAlertTrace();
	
	/**
	 * Returns true if a hprof dump can be triggered for this VM 
	 */
	public boolean supportsHprofDump();
	
	/**
	 * Returns true if JvmProf control is supported for this VM
	 */
	public boolean supportsJvmProfControl();
	
	/**
	 * Returns true if we have allocation tracing of Ruby objects in JRuby.
	 */
	public boolean supportsJRubyInAllocTrace();
	
	/**
	 * Returns true if we support on-the-fly dumps of the class statistics for that VM.
	 */
	public boolean supportsClassStatisticDumps();
	
	/**
	 * Returns true if a thread dump can be triggered for this VM 
	 */
	public boolean supportsThreadDump();

	
	/**
	 * Each summary stores only the alert type code. Its severity, description and tool tip come
	 * from StorableAlertImpl, based on that code.
	 */
	public StorableAlertSummary[] getStorableAlertSummaries();

	
	/**
	 * Returns true if monitoring board trace is supported
	 */
	public boolean hasMonitoringBoardTrace();

	/**
	 * Return true if the SAP JVM supports the full monitoring board trace
	 */
	public boolean hasFullMonitoringBoardTrace();

	/**
	 * Return true if the SAP JVM supports a dump of the gc history file
	 */
	public boolean supportsGcHistoryFileDump();
	
	/**
	 * Return the default time zone as an external default timezone string, if known, or null
	 * otherwise 
	 * 
	 * @return null or external default timezone
	 */
	public String getDefaultTimeZone();

	/**
	 * Returns true if we support stack allocations, aka scalar replacement, of allocations.
	 */
	public boolean supportsStackAllocations();
	
	/**
	 * @return true if the advanced reference handling is supported.
	 */
	public boolean supportsReallyAdvancedReferenceHandling();
	
	/**
	 * Returns true if the VM has a metaspace.
	 */
	public boolean hasMetaspace();

	/**
	 * Returns true if the profiling server is supported.
	 */
	public boolean supportsProfilingServer();

	/**
	 * Returned as a byte, unlike the int and long size getters in this interface.
	 */
	byte getLogBytesPerWord();

	/**
	 * gets the version of the gc statistic event.
	 */
	public int gcStatisticVersion();
	/**
	 * Returns true if 2 times the maximum old gen size is used as maximum for the bytes promoted during a CMS cycle.
	 */
	public boolean use2TimesMaxOldGenSizeAsMaximumForBytesPromotedDuringCmsCycle();
	
	/**
	 * Returns true if gc statistics will contain some information about class space capacity and usage
	 */
	public boolean gcStatisticHasClassSpaceData();
	/**
	 * Returns true if gc statistics will contain G1 specific details
	 */
	public boolean gcStatisticHasG1SpecificDetails();
}
