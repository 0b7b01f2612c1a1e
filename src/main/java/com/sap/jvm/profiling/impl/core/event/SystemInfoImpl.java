/*
 * Holds one VM's system description, decoded from a profiling resource stream, and can encode it
 * again as a packet. The constructor reads fields in a fixed wire order that depends on the
 * format's major and minor version. Formats older than 1.4 stop early and get placeholder values.
 * In 1.4 and later, each trailing field is read only while the reader still has data, and
 * otherwise gets a default. From the sampled clock and CPU-time series it works out whether each
 * series is monotonic and its smallest positive step; from the GC statistic version or the VM
 * release string it works out the GC statistic capability flags. write emits the fields in the
 * order the constructor reads them, and print renders everything as indented text.
 */
package com.sap.jvm.profiling.impl.core.event;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.event.StorableAlertSummary;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state is set in the constructor and never reassigned afterwards. The map and array getters,
 * except getNativeTimeZoneInfo and getStorableAlertSummaries, return the instances held here, so a
 * caller that changes them changes this object.
 */
public final class SystemInfoImpl implements SystemInfo {
    /**
     * Taken from the reader before any data is read, and handed out unchanged by getSession.
     */
    private final ProfilingSession session;
    private final short  majorVersion;
    private final short  minorVersion;
    /**
     * Stays 0 for formats before 1.4, which carry no micro version.
     */
    private final int    microVersion;
    private final String hostName;
    private final int    vmIndex;
    private final int    vmUniqueId;
    private final short  instanceNumber;
    private final String instanceName;
    /**
     * Returned by getMaxHeapSize, and also used as maxHeapCapacity when the stream does not carry
     * a separate capacity.
     */
    private final long   vmHeapSize;
    private final long   maxHeapCapacity;
    private final long   vmCommittedHeapSize;
    private final String userName;
    private final String clientName;
    /**
     * Raw start time stamp as read. It is printed as is and never converted.
     */
    private final long   timeStamp;
    /**
     * Wall-clock start in milliseconds. It is read from the stream when present, otherwise derived
     * as timeNanos / 1,000,000; for example, 1,500,000,000 ns gives 1500 ms.
     */
    private final long   time;
    /**
     * -1 when the stream ends before the time and pid pair.
     */
    private final long   pid;
    /**
     * Nanoseconds, while the wire carries 100 ns units: the constructor multiplies by 100 and
     * write divides by 100.
     */
    private final long   timeNanos;
    private final long   accumulatedSystemTime;
    private final long   accumulatedUserTime;
    private final long   accumulatedProcessTime;
    private final int    maxYoungGenAge;
    private final int    maxOldGenAge;
    private final int    maxPermGenAge;
    private final boolean allowMethodModifiers;
    private final String vmName;
    private final String vmRelease;
    private final String vmInfo;
    private final int    nrOfCpus;
    private final String cpuFeatures;
    private final String memoryInfo;
    private final String osInfo;
    private final String libraryInfo;
    /**
     * Values may be null, because each map entry on the wire has a presence flag before its value;
     * the same holds for initProps, currentProps and flags.
     */
    private final HashMap<String, String> envVars;
    private final String    workingDirectory;
    private final HashMap<String, String> initProps;
    private final HashMap<String, String> currentProps;
    private final String    timeZoneInfo1;
    private final String    timeZoneInfo2;
    private final HashMap<String, String> flags;
    private final String[]  vmArguments;
    /**
     * Samples of the clock taken by the profiled VM. This array and the four CPU time arrays below
     * are null for formats before 1.4, and are only read there through write's 1.4 branch.
     */
    private final long[]    timeStamps;
    /**
     * overallUserTimes and overallSystemTimes always have the same length, because both are sized
     * from one count and filled pairwise; the same holds for the thread arrays.
     */
    private final long[]    overallUserTimes;
    private final long[]    overallSystemTimes;
    private final long[]    threadUserTimes;
    private final long[]    threadSystemTimes;
    /**
     * Each flag below is true when its series never decreases, and each resolution is the series'
     * smallest positive step, or 0 when the series decreases somewhere or has no positive step.
     */
    private final boolean   timeStampIsMonotonic;
    private final long      timeStampResolution;
    private final long      timeStampOverhead;
    private final boolean   overallCpuUserTimeIsMonotonic;
    private final long      overallCpuUserTimeResolution;
    private final boolean   overallCpuSystemTimeIsMonotonic;
    private final long      overallCpuSystemTimeResolution;
    private final boolean   overallCpuTimeIsMonotonic;
    private final long      overallCpuTimeResolution;
    private final boolean   threadCpuUserTimeIsMonotonic;
    private final long      threadCpuUserTimeResolution;
    private final boolean   threadCpuSystemTimeIsMonotonic;
    private final long      threadCpuSystemTimeResolution;
    private final boolean   threadCpuTimeIsMonotonic;
    private final long      threadCpuTimeResolution;
    /**
     * Raw argument strings, parsed on demand by getClassPath, getMainClass and getJavaArguments;
     * null when the stream did not carry them.
     */
    private final String    vmArgs;
    private final String    javaVmArgs;
    private final String    debuggingClient;
    /**
     * -1 when the debugging group is absent.
     */
    private final int       debugPort;
    private final boolean   canCombinedAllocMptTrace;
    private final boolean   canCombinedPerfMptTrace;
    private final boolean   hasIOTrace;
    private final boolean   hasMethodTrace;
    private final boolean   hasSynchronizationTrace;
    private final boolean   hasNetworkTrace;
    private final boolean   hasGcTrace;
    private final boolean   hasStackTraceInThreadStartEvent;
    /**
     * -1 when the stream ends before this field.
     */
    private final int       patchLevel;
    /**
     * Ticks per second. The two doubles below are derived from it: ticks per nanosecond and
     * nanoseconds per tick. All three are -1 when absent.
     */
    private final long      osCounterFrequency;
    private final double    osCounterNanoFrequency;
    private final double    osCounterPeriod;
    private final boolean   tbsSupportsCpuTime;
    private final boolean   tbsSupportsTierCompilationInfo;
    private final boolean   supportsClassFilterV2;
    // -1 if not supported.
    private final long      startTime;
    private final boolean   hasAlertTrace;
    private final boolean   supportsHprofDump;
    /**
     * -1 when the stream ends before this count.
     */
    private final int       compilerThreadsCount;
    private final boolean   supportsProfilingServer;
    private final boolean   supportsJvmProfControl;
    private final boolean   supportsJRubyInAllocTrace;
    private final boolean   hasClassStatisticDumpTrace;
    private final boolean   supportsThreadDump;
    /**
     * Four parallel arrays indexed by alert number. The times and info are filled only where the
     * count is positive; other slots keep 0.0 and null.
     */
    private final int[]     storedAlertCounts; 
    private final double[]  storedAlertFirstTimes; 
    private final double[]  storedAlertLastTimes;
    private final String[]  storedAlertLastInfos;
    private final boolean   supportsBasicMonitoringBoardTrace;
    private final boolean   supportsFullMonitoringBoardTrace;
    private final boolean   hasCorrectReferenceHandlingData;
    private final boolean   supportsGcHistoryFileDump;
    private final String    defaultTimeZone;
    private final boolean   supportsStackAllocations;
    private final boolean   hasReallyCorrectReferenceHandlingData;
    private final boolean   hasMetaspace; 
    /**
     * Base-2 logarithm of the VM word size in bytes, so 2 stands for 4-byte words and 3 for 8-byte
     * words.
     */
    private final byte      logBytesPerWord;
    

    /* Fields describing the content of the GC statistic file. */
    /* The version of the GC statistic file, 0 if not transmitted. */
    private int     gcStatisticVersion;
    /* True iff the GC statistic version is set, or the VM version of the data is at least 5.0u116, 6u102, 7u50, 8u30
       or 9 and later, or the patch version could not be read. */
    private final boolean use2TimesMaxOldGenSizeAsMaximumForBytesPromotedDuringCmsCycle; 
    /* True iff the GC statistic version is set, or hasMetaspace is true and the VM version of the data is at least
       5.0u100, 6u74, 7u28, 8u3 or 9 and later, or the patch version could not be read. */
    private final boolean gcStatisticHasClassSpaceData; 
    /* True iff the GC statistic version is set, or the VM version of the data is at least 5.0u98, 6u99, 7u49, 8u29
       or 9 and later, or the patch version could not be read. */
    private final boolean gcStatisticHasG1SpecificDetails;     
    
    /**
     * Expects the reader to be positioned at the start of a system info payload. It throws
     * IOException when the reader fails or when an element count is negative. The reads must keep
     * exactly this order, since each read consumes bytes and any reordering would misalign every
     * later field.
     */
    public SystemInfoImpl(final ResourceReader reader) throws IOException {
        this.session = reader.getSession();
        this.majorVersion                 = reader.readInt16();
        this.minorVersion                 = reader.readInt16();
        this.instanceNumber               = reader.readInt16();
        this.vmIndex                      = reader.readInt32();
        this.vmUniqueId                   = reader.readInt32();
        this.vmHeapSize                   = reader.readInt64();
        this.vmCommittedHeapSize          = reader.readInt64();
        // For example, a raw value of 12 becomes 1200 ns; write divides by 100 again, so a round
        // trip keeps multiples of 100 ns.
        this.timeNanos                    = reader.readInt64() * 100; // Time is in 100 nanosecond units
        this.timeStamp                    = reader.readInt64();
        this.accumulatedUserTime          = reader.readInt64();
        this.accumulatedSystemTime        = reader.readInt64();
        this.accumulatedProcessTime       = reader.readInt64();
        this.hostName                     = reader.readString();
        this.userName                     = reader.readString();
        this.clientName                   = reader.readString();
        this.instanceName                 = reader.readString();
        this.maxYoungGenAge               = reader.readInt32();
        this.maxOldGenAge                 = reader.readInt32();
        this.maxPermGenAge                = reader.readInt32();
        // version 1.3 / 1.4
        if ((this.majorVersion == 1) && (this.minorVersion >= 3)) {
            this.allowMethodModifiers         = reader.readBoolean();
        } else {
            this.allowMethodModifiers         = false;
        }
        // Everything from here to the end of this branch exists only in 1.4 and later. The older
        // branch below assigns the same fields fixed placeholders, so every final field is set on
        // both paths.
        if ((this.majorVersion == 1) && (this.minorVersion >= 4)) {
            this.microVersion                 = reader.readInt32();
            this.vmName                       = reader.readString();
            this.vmRelease                    = reader.readString();
            this.vmInfo                       = reader.readString();
            this.nrOfCpus                     = reader.readInt32();
            this.cpuFeatures                  = reader.readString();
            this.memoryInfo                   = reader.readString();
            this.osInfo                       = reader.readString();
            this.libraryInfo                  = reader.readString();
            this.envVars                      = readStringHashMap(reader);
            this.workingDirectory             = reader.readString();
            this.initProps                    = readStringHashMap(reader);
            this.currentProps                 = readStringHashMap(reader);
            this.timeZoneInfo1                = reader.readString();
            this.timeZoneInfo2                = reader.readString();
            this.flags                        = readStringHashMap(reader);
            // readCount rejects a negative count with an IOException before the array is
            // allocated; a count of 0 gives an empty array and reads nothing.
            this.vmArguments                  = new String[readCount(reader)];
            for (int i = 0; i < this.vmArguments.length; i++) {
                this.vmArguments[i]           = reader.readString();
            }
            //
            // Read time info
            //
            this.timeStamps = new long[readCount(reader)];
            for (int i = 0; i < this.timeStamps.length; ++i) {
                this.timeStamps[i] = reader.readInt64();
            }
            // Each entry on the wire is a user and system pair. Their sum is kept only locally to
            // judge the combined series; for example, user {10, 20} and system {5, 3} give CPU
            // {15, 23}.
            this.overallUserTimes = new long[readCount(reader)];
            this.overallSystemTimes = new long[this.overallUserTimes.length];
            final long[] overallCpuTimes = new long[this.overallUserTimes.length];
            for (int i = 0; i < this.overallUserTimes.length; ++i) {
                this.overallUserTimes[i]   = reader.readInt64();
                this.overallSystemTimes[i] = reader.readInt64();
                overallCpuTimes[i]         = this.overallUserTimes[i] + this.overallSystemTimes[i];
            }
            this.threadUserTimes = new long[readCount(reader)];
            this.threadSystemTimes = new long[this.threadUserTimes.length];
            final long[] threadCpuTimes = new long[this.threadUserTimes.length];
            for (int i = 0; i < this.threadUserTimes.length; ++i) {
                this.threadUserTimes[i]   = reader.readInt64();
                this.threadSystemTimes[i] = reader.readInt64();
                threadCpuTimes[i] = this.threadUserTimes[i] + this.threadSystemTimes[i];
            }
            // For example, samples {100, 100, 130, 145} have steps 0, 30 and 15. That series is
            // monotonic, with overhead 15 and resolution 15, because zero steps are ignored.
            this.timeStampIsMonotonic = valuesAreMonotonic(this.timeStamps);
            this.timeStampOverhead    = calcTimeStampOverhead(this.timeStamps);
            // A decreasing series still gets an overhead but a resolution of 0. For example, {100,
            // 90, 110} has steps -10 and 20, giving overhead 20 and resolution 0.
            if (this.timeStampIsMonotonic) {
            	this.timeStampResolution  = calcTimeStampResolution(this.timeStamps);
            } else {
            	this.timeStampResolution  = 0L;
            }
            this.overallCpuUserTimeIsMonotonic   = valuesAreMonotonic(this.overallUserTimes);
            if (this.overallCpuUserTimeIsMonotonic) {
            	this.overallCpuUserTimeResolution    = calcTimeStampResolution(this.overallUserTimes);
            } else {
            	this.overallCpuUserTimeResolution    = 0L;
            }
            this.overallCpuSystemTimeIsMonotonic = valuesAreMonotonic(this.overallSystemTimes);
            if (this.overallCpuSystemTimeIsMonotonic) {
            	this.overallCpuSystemTimeResolution  = calcTimeStampResolution(this.overallSystemTimes);
            } else {
            	this.overallCpuSystemTimeResolution  = 0L;
            }
            this.overallCpuTimeIsMonotonic       = valuesAreMonotonic(overallCpuTimes);
            if (this.overallCpuTimeIsMonotonic) {
            	this.overallCpuTimeResolution        = calcTimeStampResolution(overallCpuTimes);
            } else {
            	this.overallCpuTimeResolution        = 0L;
            }
            this.threadCpuUserTimeIsMonotonic    = valuesAreMonotonic(this.threadUserTimes);
            if (this.threadCpuUserTimeIsMonotonic) {
            	this.threadCpuUserTimeResolution     = calcTimeStampResolution(this.threadUserTimes);
            } else {
            	this.threadCpuUserTimeResolution     = 0L;
            }
            this.threadCpuSystemTimeIsMonotonic  = valuesAreMonotonic(this.threadSystemTimes);
            if (this.threadCpuSystemTimeIsMonotonic) {
            	this.threadCpuSystemTimeResolution   = calcTimeStampResolution(this.threadSystemTimes);
            } else {
            	this.threadCpuSystemTimeResolution   = 0L;
            }
            this.threadCpuTimeIsMonotonic        = valuesAreMonotonic(threadCpuTimes);
            if (this.threadCpuTimeIsMonotonic) {
            	this.threadCpuTimeResolution         = calcTimeStampResolution(threadCpuTimes);
            } else {
            	this.threadCpuTimeResolution         = 0L;
            }
            // From here on, each group of fields is read only if the reader reports more data.
            // Once the data ends, every later group takes its default, which lets shorter 1.4
            // streams still decode.
            if (reader.hasNext()) {
            	this.time = reader.readInt64();
            	this.pid  = reader.readInt64();
            } else {
            	// With no wall-clock value on the wire, the millisecond time is derived from
            	// timeNanos, and the pid is marked unknown with -1.
            	this.time = this.timeNanos / 1000000L;
            	this.pid  = -1;
            }
            if (reader.hasNext()) {
            	this.vmArgs        = reader.readString();
            	this.javaVmArgs    = reader.readString();
            	this.debuggingClient = reader.readString();
            	this.debugPort     = reader.readInt32();
            } else {
            	this.vmArgs        = null;
            	this.javaVmArgs    = null;
            	this.debuggingClient = null;
            	this.debugPort     = -1;
            }
            if (reader.hasNext()) {
            	this.canCombinedAllocMptTrace = reader.readBoolean();
            	this.canCombinedPerfMptTrace  = reader.readBoolean();
            } else {
            	this.canCombinedAllocMptTrace = false;
            	this.canCombinedPerfMptTrace  = false;
            }
            if (reader.hasNext()) {
            	this.hasStackTraceInThreadStartEvent = reader.readBoolean();
            } else {
            	this.hasStackTraceInThreadStartEvent = false;
            }
            if (reader.hasNext()) {
                this.patchLevel = reader.readInt32(); 
            } else {
                this.patchLevel = -1; 
            }
            if (reader.hasNext()) {
            	this.hasIOTrace = reader.readBoolean();
            } else {
            	this.hasIOTrace = false;
            }
            if (reader.hasNext()) {
            	this.hasMethodTrace = reader.readBoolean();
            } else {
            	this.hasMethodTrace = false;
            }
            if (reader.hasNext()) {
            	this.hasSynchronizationTrace = reader.readBoolean();
            } else {
            	this.hasSynchronizationTrace = false;
            }
            // For example, 3,000,000,000 ticks per second gives 3.0 ticks per nanosecond and a
            // period of about 0.333 ns per tick.
            if (reader.hasNext()) {
                this.osCounterFrequency = reader.readInt64();
                this.osCounterNanoFrequency = osCounterFrequency / 1e9;
                this.osCounterPeriod    = 1e9 / osCounterFrequency;
            } else {
                this.osCounterFrequency = -1;
                this.osCounterNanoFrequency = -1;
                this.osCounterPeriod    = -1;
            }
            if (reader.hasNext()) {
                this.tbsSupportsCpuTime = reader.readBoolean();
            } else {
                this.tbsSupportsCpuTime = false;
            }
            if (reader.hasNext()) {
                this.tbsSupportsTierCompilationInfo = reader.readBoolean();
            } else {
                this.tbsSupportsTierCompilationInfo = false;
            }
            if (reader.hasNext()) {
            	this.hasNetworkTrace = reader.readBoolean();
            } else {
            	this.hasNetworkTrace = false;
            }
            if (reader.hasNext()) {
            	this.supportsClassFilterV2 = reader.readBoolean();
            } else {
            	this.supportsClassFilterV2 = false;
            }
            if (reader.hasNext()) {
                this.startTime = reader.readInt64();
            } else {
                this.startTime = -1;
            }
            if (reader.hasNext()) {
                this.hasAlertTrace = reader.readBoolean();
            } else {
                this.hasAlertTrace = false;
            }
            if (reader.hasNext()) {
                this.supportsHprofDump = reader.readBoolean();
            } else {
                this.supportsHprofDump = false;
            }
            if (reader.hasNext()) {
                this.compilerThreadsCount = reader.readInt32();
            } else {
                this.compilerThreadsCount = -1;
            }
            if (reader.hasNext()) {
                this.supportsProfilingServer = reader.readBoolean();
            } else {
                this.supportsProfilingServer = false;
            }
            if (reader.hasNext()) {
                this.supportsJvmProfControl = reader.readBoolean();
            } else {
                this.supportsJvmProfControl = false;
            }
            if (reader.hasNext()) {
                this.supportsJRubyInAllocTrace = reader.readBoolean();
            } else {
                this.supportsJRubyInAllocTrace = false;
            }
            if (reader.hasNext()) {
                this.hasClassStatisticDumpTrace = reader.readBoolean();
            } else {
                this.hasClassStatisticDumpTrace = false;
            }
            // skip a flag that is not used
            if (reader.hasNext()) {
                // The value is discarded, but it must still be consumed so that the fields after
                // it line up.
                reader.readBoolean();
            }
            if (reader.hasNext()) {
                this.maxHeapCapacity = reader.readInt64();
            } else { 
                this.maxHeapCapacity = this.vmHeapSize;
            }
            // Not read from the stream; it depends only on the minor version, so 1.4 and 1.5 data
            // report no GC trace.
            this.hasGcTrace = (this.minorVersion >= 6);
            // Without an alert count, the arrays have length 0, the loop below is skipped and
            // getStorableAlertSummaries returns an empty array.
            if (reader.hasNext()) {
                this.storedAlertCounts = new int[readCount(reader)];
            } else {
                this.storedAlertCounts = new int[0]; // no alerts stored
            }
            this.storedAlertFirstTimes = new double[this.storedAlertCounts.length];
            this.storedAlertLastTimes  = new double[this.storedAlertCounts.length];
            this.storedAlertLastInfos  = new String[this.storedAlertCounts.length];
            for (int i = 0; i < this.storedAlertCounts.length; ++i) {
            	this.storedAlertCounts[i] = reader.readInt32();
            	// A count of 0 or less has no times or info on the wire, so nothing more is read
            	// for that alert.
            	if (this.storedAlertCounts[i] > 0) {
            		this.storedAlertFirstTimes[i] = reader.readDouble();
            		this.storedAlertLastTimes[i]  = reader.readDouble();
            		this.storedAlertLastInfos[i]  = reader.readString();
            	}
            }
            // Same presence rule as above in compact form. Each ternary consumes a value only if
            // data remains, and they must stay in this order.
            this.supportsBasicMonitoringBoardTrace = (reader.hasNext() ? reader.readBoolean() : false);
            this.hasCorrectReferenceHandlingData = (reader.hasNext() ? reader.readBoolean() : false);
            this.supportsFullMonitoringBoardTrace = (reader.hasNext() ? reader.readBoolean() : false);
            this.supportsGcHistoryFileDump = (reader.hasNext() ? reader.readBoolean() : false);
            this.defaultTimeZone = (reader.hasNext() ? reader.readString() : "");
            this.supportsStackAllocations = (reader.hasNext() ? reader.readBoolean() : false);
            this.supportsThreadDump = (reader.hasNext() ? reader.readBoolean() : false);
            this.hasReallyCorrectReferenceHandlingData = (reader.hasNext() ? reader.readBoolean() : false);
            this.hasMetaspace = (reader.hasNext() ? reader.readBoolean() : false);
            // When the stream ends first, the value is guessed from vmInfo: a string containing
            // "x86" gives 2 (4-byte words) and anything else gives 3 (8-byte words).
            this.logBytesPerWord = (byte) (reader.hasNext() ? reader.readInt8() : (this.vmInfo.contains("x86") ? 2 : 3));
            this.gcStatisticVersion = (reader.hasNext() ? (int) reader.readUint16() : 0);
        } else {
            // Formats before 1.4 carry none of these fields. Strings become "<unknown>", and maps
            // and arrays become empty, so print never meets null here.
            this.microVersion                 = 0;
            this.vmName                       = "<unknown>";
            this.vmRelease                    = "<unknown>";
            this.vmInfo                       = "<unknown>";
            this.nrOfCpus                     = 0;
            this.cpuFeatures                  = "<unknown>";
            this.memoryInfo                   = "<unknown>";
            this.osInfo                       = "<unknown>";
            this.libraryInfo                  = "<unknown>";
            this.envVars                      = new HashMap<String, String>();
            this.workingDirectory             = "<unknown>";
            this.initProps                    = new HashMap<String, String>();
            this.currentProps                 = new HashMap<String, String>();
            this.timeZoneInfo1                = "<unknown>";
            this.timeZoneInfo2                = "<unknown>";
            this.flags                        = new HashMap<String, String>();
            this.vmArguments                  = new String[0];
            // Versions before 1.4 carry no time
            // information
            this.timeStamps                   = null;
            this.overallUserTimes             = null;
            this.overallSystemTimes           = null;
            this.threadUserTimes              = null;
            this.threadSystemTimes            = null;
            // Absent series count as monotonic with resolution and overhead 0, which matches what
            // valuesAreMonotonic and calcTimeStampOverhead return for an empty array.
            this.timeStampIsMonotonic         = true;
            this.timeStampResolution          = 0L;
            this.timeStampOverhead            = 0L;
            this.overallCpuUserTimeIsMonotonic   = true;
            this.overallCpuUserTimeResolution    = 0L;
            this.overallCpuSystemTimeIsMonotonic = true;
            this.overallCpuSystemTimeResolution  = 0L;
            this.overallCpuTimeIsMonotonic       = true;
            this.overallCpuTimeResolution        = 0L;
            this.threadCpuUserTimeIsMonotonic    = true;
            this.threadCpuUserTimeResolution     = 0L;
            this.threadCpuSystemTimeIsMonotonic  = true;
            this.threadCpuSystemTimeResolution   = 0L;
            this.threadCpuTimeIsMonotonic        = true;
            this.threadCpuTimeResolution         = 0L;
            this.time                            = this.timeNanos / 1000000L;
            this.pid                             = -1;
            this.vmArgs                          = null;
            this.javaVmArgs                      = null;
            this.debuggingClient                 = null;
            this.debugPort                       = -1;
            this.canCombinedAllocMptTrace        = false;
            this.canCombinedPerfMptTrace         = false;
            this.hasIOTrace                      = false;
            this.hasMethodTrace                  = false;
            this.hasSynchronizationTrace         = false;
            this.hasStackTraceInThreadStartEvent = false;
            this.patchLevel                      = -1;
            this.osCounterFrequency              = -1;
            this.osCounterNanoFrequency          = -1.0;
            this.osCounterPeriod                 = -1.0;
            this.tbsSupportsCpuTime               = false;
            this.tbsSupportsTierCompilationInfo   = false;
            this.hasNetworkTrace                 = false;
            this.supportsClassFilterV2           = false;
            this.startTime                       = -1;
            this.hasAlertTrace                   = false;
            this.supportsHprofDump               = false;
            this.compilerThreadsCount            = -1;
            this.hasGcTrace                      = false;
            this.supportsProfilingServer         = false;
            this.supportsJvmProfControl          = false;
            this.supportsJRubyInAllocTrace       = false;
            this.hasClassStatisticDumpTrace      = false;
            this.maxHeapCapacity                 = this.vmHeapSize;
            this.storedAlertCounts               = new int[0];
            this.storedAlertFirstTimes           = new double[0];
            this.storedAlertLastTimes            = new double[0];
            this.storedAlertLastInfos            = new String[0];
            this.supportsBasicMonitoringBoardTrace    = false;
            this.supportsFullMonitoringBoardTrace = false;
            this.hasCorrectReferenceHandlingData = false;
            this.supportsGcHistoryFileDump = false;
            this.defaultTimeZone = "";
            this.supportsStackAllocations = false;
            this.supportsThreadDump = false;
            this.hasReallyCorrectReferenceHandlingData = false;
            this.hasMetaspace = false;
            // vmInfo was just set to "<unknown>", which contains no "x86", so every pre-1.4 input
            // gets 3 here.
            this.logBytesPerWord =  (byte) (vmInfo.contains("x86") ? 2 : 3); // guessed from the VM info
            this.gcStatisticVersion = 0;
        }
        // A nonzero statistic version settles all three flags at once; only version 0 falls back
        // to the release-string rules below.
        if(gcStatisticVersion > 0) {
            use2TimesMaxOldGenSizeAsMaximumForBytesPromotedDuringCmsCycle = true;
            gcStatisticHasClassSpaceData = true;
            gcStatisticHasG1SpecificDetails = true;
        }
        else {
            // Returns {major, minor, patch}, with -1 for parts that could not be parsed. For
            // pre-1.4 data the release is "<unknown>", so all three are -1.
            final int[] release = getVmReleaseMajorMinorPatch();
            
            // For example, release {8, 1, 30} matches the major-8 rule (30 >= 30) and gives true,
            // while {8, 1, 29} gives false. A patch of -1 always gives true.
            this.use2TimesMaxOldGenSizeAsMaximumForBytesPromotedDuringCmsCycle =  //
                    (release[0] == 5 && release[2] >= 116) || //
                    (release[0] == 6 && release[2] >= 102) || //
                    (release[0] == 7 && release[2] >= 50) || //
                    (release[0] == 8 && release[2] >= 30) || //
                    (release[0] >= 9) || // In case the patch version could not be read.
                    (release[2] == -1);
            // Without Metaspace the result is false whatever the release. So for pre-1.4 data,
            // where hasMetaspace is false, this flag is false even though the patch is -1.
            this.gcStatisticHasClassSpaceData =
                    !hasMetaspace? false : ((release[0] == 5 && release[2] >= 100) || //
                    (release[0] == 6 && release[2] >= 74) || //
                    (release[0] == 7 && release[2] >= 28) || //
                    (release[0] == 8 && release[2] >= 3) || //
                     release[0] >= 9 || // In case the patch version could not be read.
                    (release[2] == -1));
            // For example, {7, -1, 49} gives true through the major-7 rule, {7, -1, 48} gives
            // false, and any major of 9 or more gives true whatever the patch.
            this.gcStatisticHasG1SpecificDetails =  //
                    (release[0] == 5 && release[2] >= 98) || //
                    (release[0] == 6 && release[2] >= 99) || //
                    (release[0] == 7 && release[2] >= 49) || //
                    (release[0] == 8 && release[2] >= 29) || //
                    (release[0] >= 9) || // In case the patch version could not be read.
                    (release[2] == -1);
        }
    }

	/**
	 * Writes packet type 407 in the layout the constructor reads. For 1.4 and later it writes
	 * every optional trailing field with its current value, including defaults that were never on
	 * the wire, so the output is always the full layout. Older versions stop after the
	 * version-gated flag.
	 */
	public void write(final PacketResourceWriter writer) throws IOException {
        writer.initializePacket((short) 407);
        writer.writeInt16(this.majorVersion);
        writer.writeInt16(this.minorVersion);
        writer.writeInt16(this.instanceNumber);
        writer.writeInt32(this.vmIndex);
        writer.writeInt32(this.vmUniqueId);
        writer.writeInt64(this.vmHeapSize);
        writer.writeInt64(this.vmCommittedHeapSize);
        // Integer division drops any remainder below 100 ns; 1234 ns is written as 12 and reads
        // back as 1200.
        writer.writeInt64(this.timeNanos / 100); // Time is in 100 nanosecond units
        writer.writeInt64(this.timeStamp);
        writer.writeInt64(this.accumulatedUserTime);
        writer.writeInt64(this.accumulatedSystemTime);
        writer.writeInt64(this.accumulatedProcessTime);
        writer.writeString(this.hostName);
        writer.writeString(this.userName);
        writer.writeString(this.clientName);
        writer.writeString(this.instanceName);
        writer.writeInt32(this.maxYoungGenAge);
        writer.writeInt32(this.maxOldGenAge);
        writer.writeInt32(this.maxPermGenAge);
        if ((this.majorVersion == 1) && (this.minorVersion >= 3)) {
            writer.writeBoolean(this.allowMethodModifiers);
        }
        if ((this.majorVersion == 1) && (this.minorVersion >= 4)) {
            writer.writeInt32(this.microVersion);
            writer.writeString(this.vmName);
            writer.writeString(this.vmRelease);
            writer.writeString(this.vmInfo);
            writer.writeInt32(this.nrOfCpus);
            writer.writeString(this.cpuFeatures);
            writer.writeString(this.memoryInfo);
            writer.writeString(this.osInfo);
            writer.writeString(this.libraryInfo);
            writeStringHashMap(this.envVars, writer);
            writer.writeString(this.workingDirectory);
            writeStringHashMap(this.initProps, writer);
            writeStringHashMap(this.currentProps, writer);
            writer.writeString(this.timeZoneInfo1);
            writer.writeString(this.timeZoneInfo2);
            writeStringHashMap(this.flags, writer);
            // The element count goes first, matching readCount in the constructor.
            writer.writeInt32(this.vmArguments.length);
            for (final String arg : this.vmArguments) {
                writer.writeString(arg);
            }
            //
            // Write time info
            //
            writer.writeInt32(this.timeStamps.length);
            for (int i = 0; i < this.timeStamps.length; ++i) {
                writer.writeInt64(this.timeStamps[i]);
            }
            writer.writeInt32(this.overallUserTimes.length);
            for (int i = 0; i < this.overallUserTimes.length; ++i) {
                writer.writeInt64(this.overallUserTimes[i]);
                writer.writeInt64(this.overallSystemTimes[i]);
            }
            writer.writeInt32(this.threadUserTimes.length);
            for (int i = 0; i < this.threadUserTimes.length; ++i) {
                writer.writeInt64(this.threadUserTimes[i]);
                writer.writeInt64(this.threadSystemTimes[i]);
            }
            // time and pid are always written, so a re-read finds them present; a pid that
            // defaulted to -1 is written and read back as -1.
            writer.writeInt64(this.time);
            writer.writeInt64(this.pid);
            // Null becomes "", so after a round trip these getters see empty strings: getClassPath
            // then returns null (the property is not found) and getMainClass returns "".
            writer.writeString(toNonNullString(this.vmArgs));
            writer.writeString(toNonNullString(this.javaVmArgs));
            writer.writeString(toNonNullString(this.debuggingClient));
            writer.writeInt32(this.debugPort);
            writer.writeBoolean(this.canCombinedAllocMptTrace);
            writer.writeBoolean(this.canCombinedPerfMptTrace);
            writer.writeBoolean(this.hasStackTraceInThreadStartEvent);
            writer.writeInt32(this.patchLevel);
            writer.writeBoolean(this.hasIOTrace);
            writer.writeBoolean(this.hasMethodTrace);
            writer.writeBoolean(this.hasSynchronizationTrace);
            writer.writeInt64(this.osCounterFrequency);
            writer.writeBoolean(this.tbsSupportsCpuTime);
            writer.writeBoolean(this.tbsSupportsTierCompilationInfo);
            writer.writeBoolean(this.hasNetworkTrace);
            writer.writeBoolean(this.supportsClassFilterV2);
            writer.writeInt64(this.startTime);
            writer.writeBoolean(this.hasAlertTrace);
            writer.writeBoolean(this.supportsHprofDump);
            writer.writeInt32(this.compilerThreadsCount);
            writer.writeBoolean(this.supportsProfilingServer);
            writer.writeBoolean(this.supportsJvmProfControl);
            writer.writeBoolean(this.supportsJRubyInAllocTrace);
            writer.writeBoolean(this.hasClassStatisticDumpTrace);
            // Fills the slot that the constructor reads and discards, keeping the later fields
            // aligned.
            writer.writeBoolean(this.supportsThreadDump);
            writer.writeInt64(this.maxHeapCapacity);
            // Same per-alert layout as the constructor reads: the count, then two times and the
            // info only when the count is positive.
            writer.writeInt32(this.storedAlertCounts.length);
            for (int i = 0; i < this.storedAlertCounts.length; ++i) {
            	writer.writeInt32(this.storedAlertCounts[i]);
            	if (this.storedAlertCounts[i] > 0) {
            		writer.writeDouble(this.storedAlertFirstTimes[i]);
            		writer.writeDouble(this.storedAlertLastTimes[i]);
            		writer.writeString(this.storedAlertLastInfos[i]);
            	}
            }
            writer.writeBoolean(this.supportsBasicMonitoringBoardTrace);
            writer.writeBoolean(this.hasCorrectReferenceHandlingData);
            writer.writeBoolean(this.supportsFullMonitoringBoardTrace);
            writer.writeBoolean(this.supportsGcHistoryFileDump);
            writer.writeString(this.defaultTimeZone);
            writer.writeBoolean(this.supportsStackAllocations);
            writer.writeBoolean(this.supportsThreadDump);
            writer.writeBoolean(this.hasReallyCorrectReferenceHandlingData);
            writer.writeBoolean(this.hasMetaspace);
            writer.writeInt8(this.logBytesPerWord);
            // The char cast keeps the low 16 bits, matching the unsigned read in the constructor.
            writer.writeUint16((char) this.gcStatisticVersion);
        }
        writer.finalizePacket();
    }



	/**
	 * Guards array sizes read from the stream. A negative value raises IOException instead of
	 * failing later in array allocation; 0 is allowed.
	 */
	private static int readCount(final ResourceReader reader) throws IOException {
        final int count = reader.readInt32();
        if (count < 0) {
            throw new IOException("Invalid element count: " + count);
        }
        return count;
    }

	/**
	 * Reads a count, then for each entry a key, a one-byte presence flag and the value only when
	 * the flag is nonzero; otherwise the key maps to null. A negative count gives an empty map,
	 * because the loop does not run, and a repeated key keeps its last value.
	 */
	private static final HashMap<String, String> readStringHashMap(
            final ResourceReader reader)
            throws IOException {
        final HashMap<String, String> result = new HashMap<String, String>();
        final int size = reader.readInt32();

        for (int i = 0; i < size; i++) {
            final String key = reader.readString();
            String value = null;
            if (reader.readInt8() != 0) {
                value = reader.readString();
            }
            result.put(key, value);
        }
        return result;
    }

    /**
     * Counterpart of readStringHashMap: size, then key, presence flag and optional value. Entries
     * come out in the HashMap's iteration order, not sorted.
     */
    private static final void writeStringHashMap(
            final HashMap<String, String> map,
            final ResourceWriter writer)
            throws IOException {
        writer.writeInt32(map.size());
        for (final Entry<String, String> entry : map.entrySet()) {
            writer.writeString(entry.getKey());
            writer.writeBoolean(entry.getValue() != null);
            if (entry.getValue() != null) {
                writer.writeString(entry.getValue());
            }
        }
    }

    @Override
	public long getAccumulatedProcessTime() {
        return this.accumulatedProcessTime;
    }

    @Override
	public long getAccumulatedSystemTime() {
        return this.accumulatedSystemTime;
    }

    @Override
	public long getAccumulatedUserTime() {
        return this.accumulatedUserTime;
    }

    @Override
	public int getMajorVersion() {
        return this.majorVersion;
    }

    @Override
	public int getMinorVersion() {
        return this.minorVersion;
    }

    @Override
	public int getMicroVersion() {
        return this.microVersion;
    }

    @Override
	public long getTimeNanos() {
        return this.timeNanos;
    }

    @Override
	public int getVmIndex() {
        return this.vmIndex;
    }

    @Override
	public int getVmUniqueId() {
        return this.vmUniqueId;
    }

    @Override
	public boolean allowMethodModifiers() {
        return this.allowMethodModifiers;
    }

    @Override
	public String getHostName() {
        return this.hostName;
    }

    @Override
	public String getVmInfo() {
        return this.vmInfo;
    }

    @Override
	public String getVmName() {
        return this.vmName;
    }

    @Override
	public String getVmRelease() {
        return this.vmRelease;
    }

    /**
     * Parses the release string again on each call, trying three patterns in turn. For example,
     * "8.1.030 b" gives {8, 1, 30}, "7.049 x" gives {7, -1, 49}, and "9.x" gives {9, -1, -1}; a
     * string with no digits followed by a dot gives {-1, -1, -1}. The first two patterns need a
     * space after the three-digit patch. find() lets a match start anywhere in the string.
     */
    @Override
	public int[] getVmReleaseMajorMinorPatch(){
        int J = -1, M = -1, P = -1;
        Matcher m = null;
        
        //
        // Try matching patterns in the following order:
        //
        // \d+\.\d\.\d\d\d.* <J>.<M>.<P>
        // \d+\.\d\d\d.*     <J>.<P>
        // \d+\..*           <J>         i.e. for whatever else
        //
        
        if (( m = Pattern.compile("(\\d+)\\.(\\d).(\\d\\d\\d) .*").matcher(getVmRelease())).find()) {
            // format: <J>.<M>.<P>
            J = Integer.parseInt(m.group(1));
            // parseInt cannot fail on format here, since the groups hold only digits; only a run
            // of digits beyond int range would throw NumberFormatException.
            M = Integer.parseInt(m.group(2));
            P = Integer.parseInt(m.group(3));
        } else if(( m = Pattern.compile("(\\d+)\\.(\\d\\d\\d) .*").matcher(getVmRelease())).find()) {
            // format: <J>.<P>
            J = Integer.parseInt(m.group(1));
            M = -1;
            P = Integer.parseInt(m.group(2));
        } else if(( m = Pattern.compile("(\\d+)\\..*").matcher(getVmRelease())).find()) {
            // just <J> found
            J = Integer.parseInt(m.group(1));
            M = -1;
            P = -1;
        }
        
        final int[] res = {J,M,P};
        return res;
    }

    @Override
	public int getNrOfCpus() {
        return this.nrOfCpus;
    }

    @Override
	public int getNrOfCompileThreads() {
        return this.compilerThreadsCount;
    }

    @Override
	public String getCPUFeatures() {
        return this.cpuFeatures;
    }

    @Override
	public String getMemoryInformation() {
        return this.memoryInfo;
    }

    @Override
	public String getOsInformation() {
        return this.osInfo;
    }

    @Override
	public String getLibraryInformation() {
        return this.libraryInfo;
    }

    @Override
	public HashMap<String, String> getEnvironment() {
        return this.envVars;
    }

    @Override
	public String getWorkingDirectory() {
        return this.workingDirectory;
    }

    @Override
	public HashMap<String, String> getInitialVmProperties() {
        return this.initProps;
    }

    @Override
	public HashMap<String, String> getProperties() {
        return this.currentProps;
    }

    /**
     * Builds a new two-element array on each call, so callers cannot change the stored values
     * through it.
     */
    @Override
	public String[] getNativeTimeZoneInfo() {
        return new String[] {
            this.timeZoneInfo1,
            this.timeZoneInfo2
        };
    }

    @Override
	public HashMap<String, String> getFlags() {
        return this.flags;
    }

    @Override
	public String[] getVmArguments() {
        return this.vmArguments;
    }

    @Override
	public int getInstanceNr() {
        return this.instanceNumber;
    }

    /**
     * Returns the heap size field, not maxHeapCapacity; the two differ only when the stream
     * carries a separate capacity.
     */
    @Override
	public long getMaxHeapSize() {
        return this.vmHeapSize;
    }

    @Override
	public long getMaxHeapCapacity() {
        return this.maxHeapCapacity;
    }

    @Override
	public long getCommittedHeapSize() {
        return this.vmCommittedHeapSize;
    }

    @Override
	public long getTimeStamp() {
        return this.timeStamp;
    }

    @Override
	public boolean hasAlertTrace() {
    	return hasAlertTrace; 
    }

    /**
     * Prints one labelled line per field, in a fixed order. Multi-line strings, maps and arrays go
     * through helpers that indent continuation lines under their label. The DateFormat is created
     * once and reused for the three date lines.
     */
    @Override
	public void print(final PrintStream stream) {
        stream.println("Major version: " + getMajorVersion());
        stream.println("Minor version: " + getMinorVersion());
        stream.println("Micro version: " + getMicroVersion());
        stream.println("Instance nr: " + getInstanceNr());
        stream.println("VM index: " + getVmIndex());
        stream.println("VM Id: " + getVmUniqueId());
        // Bytes are divided twice by 1024; for example, 536,870,912 prints as 512.0.
        stream.println("Max heap size (MB): " + (getMaxHeapSize() / 1024.0 / 1024.0));
        stream.println("Max heap capacity (MB): " + (getMaxHeapCapacity() / 1024.0 / 1024.0));
        stream.println("Committed heap size (MB): " + (getCommittedHeapSize() / 1024.0 / 1024.0));
        final DateFormat df = DateFormat.getDateTimeInstance();
        // Nanoseconds are divided by 1,000,000 to get the milliseconds Date expects.
        stream.println("Profiling start time (in nanos): " + df.format(new Date(getTimeNanos() / 1000000)));
        stream.println("Profiling start time (via currentTimeMillis): " + df.format(new Date(getTimeMillis())));
        stream.println("Profiling start time stamp: " + getTimeStamp());
        // Divided by 1,000,000 and printed as a double, so sub-millisecond parts show as
        // fractions.
        stream.println("Accumulated process time (ms): " + (getAccumulatedProcessTime() / 1000000.0));
        stream.println("Accumulated user time (ms): " + (getAccumulatedUserTime() / 1000000.0));
        stream.println("Accumulated system time (ms): " + (getAccumulatedSystemTime() / 1000000.0));
        stream.println("Host name: " + getHostName());
        stream.println("Allow method modifiers: " + allowMethodModifiers());
        stream.println("VM name: " + getVmName());
        stream.println("VM release: " + getVmRelease());
        stream.println("VM info: " + getVmInfo());
        stream.println("Nr of CPUs: " + getNrOfCpus());
        stream.println("CPU features: " + getCPUFeatures());
        printStringWithNewline(stream, "Memory information: ", getMemoryInformation());
        printStringWithNewline(stream, "OS information: ", getOsInformation());
        printStringWithNewline(stream, "Library information: ", getLibraryInformation());
        printMap(stream, "Environment variables: ", getEnvironment());
        stream.println("Working directory: " + getWorkingDirectory());
        printMap(stream, "Initial VM system properties: ", getInitialVmProperties());
        printMap(stream, "System properties: ", getProperties());
        printStrings(stream, "Native timezone: ", getNativeTimeZoneInfo());
        printMap(stream, "VM flags: ", getFlags());
        printStrings(stream, "VM arguments: ", getVmArguments());
        stream.println("Time stamp is monotonic: " + timeStampIsMonotonic());
        stream.println("Time stamp overhead: " + timeStampOverhead() + " ns");
        stream.println("Time stamp resolution: " + timeStampResolution() + " ns");
        stream.println("Overall CPU user time is monotonic: " + overallCpuUserTimeIsMonotonic());
        stream.println("Overall CPU user time resolution: " + overallCpuUserTimeResolution() + " us");
        stream.println("Overall CPU system time is monotonic: " + overallCpuSystemTimeIsMonotonic());
        stream.println("Overall CPU system time resolution: " + overallCpuSystemTimeResolution() + " us");
        stream.println("Overall CPU time is monotonic: " + overallCpuTimeIsMonotonic());
        stream.println("Overall CPU time resolution: " + overallCpuTimeResolution() + " us");
        stream.println("Thread CPU user time is monotonic: " + threadCpuUserTimeIsMonotonic());
        stream.println("Thread CPU user time resolution: " + threadCpuUserTimeResolution() + " us");
        stream.println("Thread CPU system time is monotonic: " + threadCpuSystemTimeIsMonotonic());
        stream.println("Thread CPU system time resolution: " + threadCpuSystemTimeResolution() + " us");
        stream.println("Thread CPU time is monotonic: " + threadCpuTimeIsMonotonic());
        stream.println("Thread CPU time resolution: " + threadCpuTimeResolution() + " us");
        stream.println("PID: " + this.pid);
        stream.println("Patch Level: " + this.patchLevel);

        stream.println("Supports TBS CPU time: " + this.tbsSupportsCpuTime);
        stream.println("Supports Network trace: " + this.hasNetworkTrace);
        stream.println("Supports version 2 class filters: " + this.supportsClassFilterV2);
        stream.println("Supports alert traces : " + this.hasAlertTrace);
        stream.println("Supports hprof dumps: " + this.supportsHprofDump);
        stream.println("Supports GC trace: " + this.hasGcTrace);
        stream.println("Number of compiler threads: " + this.compilerThreadsCount);
        stream.println("Supports JvmProf:" + this.supportsJvmProfControl);
        stream.println("Supports ProfilingServer:" + this.supportsProfilingServer);
        // A start time of -1 prints as <unknown> instead of a date near the epoch.
        stream.println("VM start time (via currentTimeMillis): " + ((getStartTimeMillis() == -1) ? "<unknown>" : df.format(new Date(getStartTimeMillis()))));
        stream.println("Supports Class Statistic Dumps:" + this.hasClassStatisticDumpTrace);
        stream.println("Supports thread dumps: " + this.supportsThreadDump);
        
        // The full flag takes priority: when both are set, "full" is printed.
        stream.println("Supports monitoring board trace: " + (supportsFullMonitoringBoardTrace ? "full" : (supportsBasicMonitoringBoardTrace ? "basic" : "none")));
        stream.println("Has correct reference handling data: " + this.hasCorrectReferenceHandlingData);
        stream.println("Has really correct reference handling data: " + this.hasReallyCorrectReferenceHandlingData);
        stream.println("Supports getting GC history file dumps : " + this.supportsGcHistoryFileDump);
        stream.println("Default Time Zone: " + this.defaultTimeZone);
        stream.println("Supports stack allocations: " + this.supportsStackAllocations);
        stream.println("Supports thread dumps: " + this.supportsThreadDump);
        stream.println("Has Metaspace: " + this.hasMetaspace);
        stream.println("Log of the word size in bytes: " + this.logBytesPerWord);
        stream.println("GC statistic version: " + this.gcStatisticVersion);
    }

    /**
     * Puts the head before the first element and indents each later element by head.length()
     * spaces. For example, with head "VM arguments: " (14 characters), the second argument starts
     * after 14 spaces. An empty array prints nothing, not even the head.
     */
    private void printStrings(final PrintStream stream, final String head, final String[] data) {
        for (int i = 0; i < data.length; i++) {
            if (i == 0) {
                stream.println(head + data[i]);
            } else {
                for (int j = 0; j < head.length(); j++) {
                    stream.print(' ');
                }
                stream.println(data[i]);
            }
        }
    }

    // Prints a multi-line string, indenting the following lines below the head
    private void printStringWithNewline(final PrintStream stream, final String head, final String data) {
        // split drops trailing empty strings. An empty input still yields one empty element, so
        // the head line is printed.
        printStrings(stream, head, data.split("(\n)|(\n\r)"));
    }


    /**
     * Prints entries sorted by key, ignoring case. The first entry follows the head; each later
     * entry follows spaces of the head's width. A multi-line value continues under its own "key="
     * prefix. An empty map prints nothing.
     */
    private void printMap(final PrintStream stream, final String head, final HashMap<String, String> data) {
        final StringBuilder indent = new StringBuilder();
        for (int i = 0; i < head.length(); i++) {
            indent.append(' ');
        }
        boolean isFirst = true;
        // Sort to print system properties tree-like
        ArrayList<Entry<String, String>> entries = new ArrayList<Entry<String, String>>();
        for (final Entry<String, String> entry : data.entrySet()) {
            entries.add(entry);
        }
        // Collections.sort is stable, so keys that differ only in case keep the order in which the
        // HashMap produced them.
        Collections.sort(entries, new Comparator<Entry<String, String>>() {
            @Override
			public int compare(final Entry<String, String> o1, final Entry<String, String> o2) {
                return o1.getKey().compareToIgnoreCase(o2.getKey());
            }
        });
        for (final Entry<String, String> entry : entries) {
            if (isFirst) {
                // A null value prints as "key is undefined" instead of "key=null".
                if (entry.getValue() == null) {
                    printStringWithNewline(stream, head + entry.getKey(), " is undefined");
                } else {
                    printStringWithNewline(stream, head + entry.getKey() + "=", entry.getValue());
                }
                isFirst = false;
            } else {
                if (entry.getValue() == null) {
                    printStringWithNewline(stream, indent + entry.getKey(), " is undefined");
                } else {
                    // Later entries use the indent, so the keys line up under the first key.
                    printStringWithNewline(stream, indent + entry.getKey() + "=", entry.getValue());
                }
            }
        }
    }
    
    /**
     * n values give n - 1 differences: {10, 15, 12} gives {5, -3}. An empty array gives no
     * differences.
     */
    private static long[] calcDifference(final long[] values) {
    	// Math.max keeps an empty input from requesting a negative array size; one value also
    	// gives an empty result.
    	final long[] diffs = new long[Math.max(0, values.length - 1)];
    	for (int i = 1; i < values.length; ++i) {
    		diffs[i - 1] = values[i] - values[i - 1];
    	}
    	return diffs;
    }

    /**
     * Allows equal neighbours, so {5, 5, 7} counts as monotonic. Empty and single-element arrays
     * also count as monotonic, because they have no differences.
     */
    private static boolean valuesAreMonotonic(final long[] values) {
        for (final long diff : calcDifference(values)) {
            if (diff < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same rule as the overhead, so for a monotonic series the two values are equal.
     */
    private static long calcTimeStampResolution(final long[] timeStamps) {
        // Just use overhead
        return calcTimeStampOverhead(timeStamps);
    }

    /**
     * Returns the smallest strictly positive step. For example, {0, 40, 40, 65} has steps 40, 0
     * and 25, giving 25; zero and negative steps are skipped.
     */
    private static long calcTimeStampOverhead(final long[] timeStamps) {
        long result = Long.MAX_VALUE;
        for (final long value : calcDifference(timeStamps)) {
            if (value > 0) {
                result = Math.min(result, value);
            }
        }
        // Long.MAX_VALUE means that no positive step was found (empty input, one value or all
        // steps at most 0), which is reported as 0.
        if (result == Long.MAX_VALUE) {
            return 0;
        } else {
            return result;
        }
    }

    /**
     * Takes only the factors 2, 3 and 5 that all values share and multiplies them. For example,
     * {12, 18} has 2²·3 and 2·3², so the result is 2·3 = 6; {7, 14} gives 1, because 7 is not
     * counted. A 0 contributes no factors, so any 0 in the input gives 1. The array must have at
     * least one element, since twos[0] is read.
     */
    public static long lowestCommonDenominator(final long[] values) {
    	final int[] twos   = new int[values.length];
    	final int[] threes = new int[values.length];
    	final int[] fives  = new int[values.length];
    	for (int i = 0; i < values.length; ++i) {
    		long value = values[i];
    		while ((value != 0) && ((value & 1L) == 0)) {
    			++twos[i];
    			value /= 2L;
    		}
    		while ((value != 0) && (value % 3L == 0)) {
    			++threes[i];
    			value /= 3L;
    		}
    		while ((value != 0) && (value % 5L == 0)) {
    			++fives[i];
    			value /= 5L;
    		}
    	}
    	int min_twos   = twos[0];
    	int min_threes = threes[0];
    	int min_fives  = fives[0];
		for (int i = 1; i < values.length; ++i) {
			min_twos   = Math.min(min_twos, twos[i]);
			min_threes = Math.min(min_threes, threes[i]);
			min_fives  = Math.min(min_fives, fives[i]);
		}
		long result = 1;
		for (int i = 0; i < min_twos; ++i)   { result *= 2;}
		for (int i = 0; i < min_threes; ++i) { result *= 3;}
		for (int i = 0; i < min_fives; ++i)  { result *= 5;}
    	return result;
    }

    @Override
	public boolean timeStampIsMonotonic() {
        return this.timeStampIsMonotonic;
    }

    @Override
	public long timeStampOverhead() {
    	// Returns the overhead unless it is smaller than the resolution, in which case it returns
    	// -1.
    	return this.timeStampOverhead >= this.timeStampResolution ? this.timeStampOverhead : -1;
    }

    @Override
	public long timeStampResolution() {
        return this.timeStampResolution;
    }

    @Override
	public boolean overallCpuSystemTimeIsMonotonic() {
        return this.overallCpuSystemTimeIsMonotonic;
    }

    @Override
	public long overallCpuSystemTimeResolution() {
        return this.overallCpuSystemTimeResolution;
    }

    @Override
	public boolean overallCpuTimeIsMonotonic() {
        return this.overallCpuTimeIsMonotonic;
    }

    @Override
	public long overallCpuTimeResolution() {
        return this.overallCpuTimeResolution;
    }

    @Override
	public boolean overallCpuUserTimeIsMonotonic() {
        return this.overallCpuUserTimeIsMonotonic;
    }

    @Override
	public long overallCpuUserTimeResolution() {
        return this.overallCpuUserTimeResolution;
    }

    @Override
	public boolean threadCpuSystemTimeIsMonotonic() {
        return this.threadCpuSystemTimeIsMonotonic;
    }

    @Override
	public long threadCpuSystemTimeResolution() {
        return this.threadCpuSystemTimeResolution;
    }

    @Override
	public boolean threadCpuTimeIsMonotonic() {
        return this.threadCpuTimeIsMonotonic;
    }

    @Override
	public long threadCpuTimeResolution() {
        return this.threadCpuTimeResolution;
    }

    @Override
	public boolean threadCpuUserTimeIsMonotonic() {
        return this.threadCpuUserTimeIsMonotonic;
    }

    @Override
	public long threadCpuUserTimeResolution() {
        return this.threadCpuUserTimeResolution;
    }

    @Override
	public long getPid() {
        return this.pid;
    }

    /**
     * Milliseconds, either read from the stream or derived from timeNanos in the constructor.
     */
    @Override
	public long getTimeMillis() {
        return this.time;
    }
    
    private static final String toNonNullString(final String str) {
        if (str == null) {
            return "";
        }
        return str;
    }



    /**
     * Returns everything after the last "-Djava.class.path=" up to the end of the string. For
     * example, "-Xmx1g -Djava.class.path=a.jar:b.jar" gives "a.jar:b.jar"; any arguments after the
     * property would be included too.
     */
    @Override
	public String getClassPath() {
        if (this.vmArgs == null) {
            return null;
        }
        final String property = "-Djava.class.path=";
        final int index = this.vmArgs.lastIndexOf(property);
        if (index == -1) {
            return null;
        }
        return this.vmArgs.substring(index + property.length());
    }

    @Override
	public String getDebugConnectionInfo() {
        return this.debuggingClient;
    }

    /**
     * Splits at the first space; for example, "app.Main x y" gives "x y". With no space it returns
     * "", and with no argument string it returns null.
     */
    @Override
	public String getJavaArguments() {
        if (this.javaVmArgs == null) {
            return null;
        }
        final int index = this.javaVmArgs.indexOf(' ');
        if (index == -1) {
            return "";
        }
        return this.javaVmArgs.substring(index + 1);
    }

    /**
     * Uses the same split as getJavaArguments: the text before the first space, or the whole
     * string when there is no space; "app.Main x y" gives "app.Main".
     */
    @Override
	public String getMainClass() {
        if (this.javaVmArgs == null) {
            return null;
        }
        final int index = this.javaVmArgs.indexOf(' ');
        if (index == -1) {
            return this.javaVmArgs;
        }
        return this.javaVmArgs.substring(0,index);
    }

    @Override
	public int getDebuggingPort() {
        return this.debugPort;
    }

    @Override
	public boolean canCombinedAllocationMptTrace() {
        return this.canCombinedAllocMptTrace;
    }

    @Override
	public boolean canCombinedPerformanceMptTrace() {
        return this.canCombinedPerfMptTrace;
    }

    @Override
	public boolean hasIOTrace() {
        return this.hasIOTrace;
    }

    @Override
	public boolean hasMethodTrace() {
        return this.hasMethodTrace;
    }

    @Override
	public boolean hasSynchronizationTrace() {
        return this.hasSynchronizationTrace;
    }

    @Override
	public boolean hasGcTrace() {
        return this.hasGcTrace;
    }

    @Override
	public ProfilingSession getSession() {
        return this.session;
    }
    
    @Override
	public boolean hasStackTraceInThreadStartEvent() {
        return this.hasStackTraceInThreadStartEvent;
    }

    @Override
	public int getPatchLevel() {
        return this.patchLevel;
    }
  
    @Override
	public long getOSCounterFrequency() {
        return this.osCounterFrequency;
    }

    @Override
	public double getOSCounterNanoFrequency() {
        return this.osCounterNanoFrequency;
    }

    @Override
	public double getOSCounterPeriod() {
        return this.osCounterPeriod;
    }

    @Override
	public boolean tbsSupportsCpuTime() {
        return this.tbsSupportsCpuTime;
    }

    @Override
	public boolean tbsSupportsTierInformation() {
        return this.tbsSupportsTierCompilationInfo;
    }

    /**
     * Reports the same flag as tbsSupportsTierInformation, since the stream carries only one
     * tier-information flag.
     */
    @Override
	public boolean mptSupportsTierInformation() {
        return tbsSupportsTierInformation();
    }

    @Override
	public boolean hasNetworkTrace() {
        return this.hasNetworkTrace;
    }

    @Override
	public boolean supportsClassFilterV2() {
    	return this.supportsClassFilterV2;
    }

    @Override
	public long getStartTimeMillis() {
    	return this.startTime;
    }

    @Override
	public boolean supportsHprofDump() {
    	return this.supportsHprofDump;
    }

    @Override
	public boolean supportsJvmProfControl() { 
    	return this.supportsJvmProfControl; 
    }

    @Override
	public boolean supportsJRubyInAllocTrace() { 
    	return this.supportsJRubyInAllocTrace;
    }

    @Override
	public boolean supportsClassStatisticDumps() {
    	return this.hasClassStatisticDumpTrace;
    }

    @Override
	public boolean supportsThreadDump() {
    	return this.supportsThreadDump;
    }

    /**
     * Builds new summaries on each call, using the array index as the alert number. Alerts with a
     * count of 0 or less carry 0.0 times and a null info.
     */
    @Override
	public StorableAlertSummary[] getStorableAlertSummaries() {
    	final StorableAlertSummary[] result = new StorableAlertSummary[this.storedAlertCounts.length];
    	for (int i = 0; i < result.length; ++i) {
    		result[i] = new StorableAlertSummary(i, this.storedAlertCounts[i], this.storedAlertFirstTimes[i], this.storedAlertLastTimes[i], this.storedAlertLastInfos[i]);
    	}
    	return result;
    }

    /**
     * Reports only the basic flag; a stream may set the full flag independently, and print shows
     * "full" in that case.
     */
    @Override
	public boolean hasMonitoringBoardTrace() {
    	return this.supportsBasicMonitoringBoardTrace;
    }

    @Override
	public boolean hasFullMonitoringBoardTrace() {
    	return this.supportsFullMonitoringBoardTrace;
    }

    @Override
	public boolean supportsGcHistoryFileDump() {
    	return this.supportsGcHistoryFileDump; 
    }

    @Override
	public String getDefaultTimeZone() {
    	return this.defaultTimeZone;
    }

    @Override
	public boolean supportsStackAllocations() {
    	return this.supportsStackAllocations;
    }
    
    /**
     * Backed by the field read after supportsThreadDump, not by hasCorrectReferenceHandlingData.
     */
    @Override
	public boolean supportsReallyAdvancedReferenceHandling() {
    	return this.hasReallyCorrectReferenceHandlingData;
    }

    @Override
	public boolean hasMetaspace() {
    	return this.hasMetaspace;
    }

    @Override
	public boolean supportsProfilingServer() {
    	return this.supportsProfilingServer;
    }

    /**
     * Either read from the stream or guessed in the constructor from vmInfo.
     */
    @Override
	public byte getLogBytesPerWord() {
        return logBytesPerWord;
    }

    @Override
	public int gcStatisticVersion() {
        return gcStatisticVersion;
    }

    /**
     * Set in the constructor from the statistic version or the parsed release; it is not read from
     * the stream.
     */
    @Override
	public boolean use2TimesMaxOldGenSizeAsMaximumForBytesPromotedDuringCmsCycle() {
        return use2TimesMaxOldGenSizeAsMaximumForBytesPromotedDuringCmsCycle;
    }

    @Override
	public boolean gcStatisticHasClassSpaceData() {
        return gcStatisticHasClassSpaceData;
    }
      
    @Override
	public boolean gcStatisticHasG1SpecificDetails() {
        return gcStatisticHasG1SpecificDetails;
    }
}
