/*
 * Builds the column specifications and the per-cell entries for three thread-dump tables. The
 * first is the list of dumps in a snapshot (getThreadDumpsSpec with getEntry). The second is the
 * threads of one dump (getThreadDumpSpec with getThreadDumpTreeEntry and getThreadDumpEntry), and
 * the third is one thread followed across dumps (getThreadRunSpec with getThreadRunEntry). Each
 * entry method maps a column index by the append order of its spec, so a spec and its switch must
 * change together. The per-thread columns shared by the last two tables come from
 * appendCommonThreadDumpSpecColumns and are resolved by getCommonThreadDumpEntry, after the
 * callers subtract their own leading columns (one or three); in the run table every metric appears
 * as an absolute and a difference column side by side, which DYNAMIC_OFFSET is used to fold back.
 */
package com.sap.jvm.profiling.presentation.impl.typed.thread;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MonitorObjectUsage;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.presentation.typed.entries.BooleanType;
import com.sap.jvm.profiling.presentation.typed.entries.DeadlockCycleEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.MixedProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.MonitorObjectEntry;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.NormalString;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadDumpAlertType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadDumpLink;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjects;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedFiles;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedSockets;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfThreads;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.SocketObjectEntry;
import com.sap.jvm.profiling.presentation.typed.entries.StackFrameEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadDumpCPUGrowth;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadDumpNrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadDumpThreadStates;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadStatusEntry;
import com.sap.jvm.profiling.presentation.typed.entries.Timestamp;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItem;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItemType;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

/**
 * Utility functions required by different parts of the thread analysis types.
 */
public class ProviderUtils {

    
    /**
     * Builds the eight-column spec for the list of thread dumps in a snapshot; the append order
     * below is the column index contract that getEntry's switch follows, so inserting or
     * reordering a column requires moving the matching case in getEntry as well.
     */
    public static TypedColumnSpec getThreadDumpsSpec() {
        // The empty visible-set string contrasts with the thread and run specs, which pass
        // pipe-separated VisibilitySet ids; none of the columns below is given a VisibilitySet.
        TypedColumnSpec spec = new TypedColumnSpec("");
        
        // Column 0: a link entry per dump, built in getEntry from the one-based dump number and
        // the zero-based index it links to.
        spec.appendColumn(I18n._t(TextType.XCOL, "Thread Dump"), 
                                I18n._t(TextType.XTOL, "Name of the thread dump"),
                                257,
                                NormalThreadDumpLink.class,
                                "thread_dump_name");
        
        // Column 1, filled by getEntry from the snapshot's timestamp for the same dump index.
        spec.appendColumn(I18n._t(TextType.XCOL, "Timestamp"), 
                                I18n._t(TextType.XTOL, "Timestamp the thread dump was triggered"),
                                1,
                                Timestamp.class,
                                "file_io");

        // Columns 2 to 4 hold per-dump growth figures; getEntry passes each dump's own value
        // together with the matching snapshot-wide total.
        spec.appendColumn(I18n._t(TextType.XCOL, "CPU Time"), 
                              I18n._t(TextType.XTOL, "CPU time consumed since last thread dump"),
                              1,
                              ThreadDumpCPUGrowth.class,
                              "cpu_time_nanoseconds");
        
        spec.appendColumn(I18n._t(TextType.XCOL, "File I/O"), 
                              I18n._t(TextType.XTOL, "Number of bytes read/written in file operations since the last thread dump"),
                              1,
                              ThreadDumpNrOfBytes.class,
                              "file_io");
        
        spec.appendColumn(I18n._t(TextType.XCOL, "Network I/O"), 
                              I18n._t(TextType.XTOL, "Number of bytes read/written in network operations since the last thread dump"),
                              1,
                              ThreadDumpNrOfBytes.class,
                              "file_io");
        
        // Column 5, the plain thread count of the dump.
        spec.appendColumn(I18n._t(TextType.XCOL, "Threads"), 
                              I18n._t(TextType.XTOL, "Number of threads in the thread dump"),
                              1,
                              NrOfThreads.class,
                              "thread_count");

        // Column 6 combines five per-state thread counts into one entry.
        spec.appendColumn(I18n._t(TextType.XCOL, "Thread States"), 
                              I18n._t(TextType.XTOL, "Distribution of thread states in the thread dump"),
                              1,
                              ThreadDumpThreadStates.class,
                              "file_io");
        
        // Column 7 only tells whether the dump contains a deadlock at all; per-thread cycle
        // numbers live in the common thread columns.
        spec.appendColumn(I18n._t(TextType.XCOL, "Deadlock"), I18n._t(TextType.XTOL, "Indicates deadlocks"),
                              1,
                              NormalThreadDumpAlertType.class,
                              "thread_dump_name");

        
        return spec;
    }

    /**
     * Returns the cell for one dump (idx, zero-based) and one column of getThreadDumpsSpec,
     * reading every value from the snapshot by that same index. A column outside 0-7 falls through
     * the switch and yields null.
     */
    public static ProviderEntry getEntry(ThreadDumpSnapshot snp, int column, int idx)
    {
        // Checked only with assertions enabled; case 0 and the fall-through never touch snp, so a
        // null snapshot only fails in cases 1-7.
        assert snp != null;
        switch (column) {
            case 0:
                // The display name counts from one while the link keeps the zero-based index: idx
                // 0 gives the text "Thread Dump 1" linking to dump 0.
                return new NormalThreadDumpLink(I18n._t(TextType.XMSG, "Thread Dump {0}", new Object[] {idx + 1}), idx);
            case 1:
                return new Timestamp(snp.getTimestampThreadDump(idx));
            case 2:
                // Cases 2 to 4 pass the dump's value, the snapshot total and the same true flag to
                // a shared prototype's create; cases 3 and 4 both use ThreadDumpNrOfBytes and
                // differ only in reading file versus socket I/O.
                return ThreadDumpCPUGrowth.PROTOTYPE.create(snp.getCPUTimeThreadDump(idx), snp.getTotalCPUTime(), true); 
            case 3:
                return ThreadDumpNrOfBytes.PROTOTYPE.create(snp.getFileIOThreadDump(idx), snp.getTotalFileIO(), true);
            case 4:
                return ThreadDumpNrOfBytes.PROTOTYPE.create(snp.getSocketIOThreadDump(idx), snp.getTotalSocketIO(), true);
            case 5:
                return NrOfThreads.PROTOTYPE.create(snp.getNumThreadsInDump(idx));
            case 6:
                // The counts go in the order running, waiting, sleeping, blocked, I/O, followed by
                // the snapshot's maximum thread count, which takes no index and so is the same for
                // every dump.
                return new ThreadDumpThreadStates(snp.getNumOfRunningThreadsInDump(idx), 
                                                  snp.getNumOfWaitingThreadsInDump(idx),
                                                  snp.getNumOfSleepingThreadsInDump(idx),
                                                  snp.getNumOfBlockedThreadsInDump(idx),
                                                  snp.getNumOfIOThreadsInDump(idx),
                                                  snp.getMaxNumThreads());
            // Maps the dump's deadlock flag to DEADLOCK or NONE; no cycle detail is carried here.
            case 7:
                return new NormalThreadDumpAlertType(
                        snp.isThreadDumpDeadlocked(idx) ?
                                NormalThreadDumpAlertType.AlertType.DEADLOCK 
                              : NormalThreadDumpAlertType.AlertType.NONE);
        }
        // Reached for any column other than 0-7.
        return null;
    }
    
    /**
     * Appends the per-thread columns shared by the single-dump view and the thread-run view. The
     * first ten columns are fixed and line up with cases 0-9 of getCommonThreadDumpEntry; the
     * sixteen metric columns after them line up with cases 10-25. With differences set, each
     * metric gets an absolute column directly followed by a difference column, so positions past
     * the fixed block interleave. sortCPU only changes the flag value of the absolute CPU Time
     * column.
     */
    private static void appendCommonThreadDumpSpecColumns(TypedColumnSpec spec, boolean differences, boolean sortCPU) {
        
        // Fixed columns 0-2 show the Java, kernel and pthread ids, each with its own VisibilitySet
        // id; getThreadDumpSpec makes either JavaThreadId or NativeThreadId visible by default.
        spec.appendColumn(I18n._t(TextType.XCOL, "Java Id"), 
                I18n._t(TextType.XTOL, "The Java thread id"),
                1,
                NormalThreadId.class,
                "thread_id",
                new VisibilitySet("JavaThreadId", "1-Basic", I18n._t(TextType.XCOL, "Java Thread Id"), "decorators/id.gif", I18n._t(TextType.XTOL, "The Java thread id")));
        
        spec.appendColumn(I18n._t(TextType.XCOL, "Kernel Id"), 
                I18n._t(TextType.XTOL, "The kernel id of the thread"),
                1,
                NormalThreadId.class,
                "thread_kernel_id",
                new VisibilitySet("NativeThreadId", "1-Basic", I18n._t(TextType.XCOL, "Kernel Thread Id"), "decorators/id.gif", I18n._t(TextType.XTOL, "The native id of the thread")));
        
        spec.appendColumn(I18n._t(TextType.XCOL, "Pthread Id"), 
                I18n._t(TextType.XTOL, "The pthread id"),
                1,
                NormalThreadId.class,
                "thread_pthread_id",
                new VisibilitySet("PthreadId", "1-Basic", I18n._t(TextType.XCOL, "Pthread Id"), "decorators/id.gif", I18n._t(TextType.XTOL, "The Pthread id")));
        
        spec.appendColumn(I18n._t(TextType.XCOL, "Thread Group"),
                I18n._t(TextType.XTOL, "Name of the thread group"),
                2,
                NormalString.class,
                "thread_group_name",
                new VisibilitySet("Threadgroup", "1-Basic", I18n._t(TextType.XCOL, "Thread Group"), "vm_monitor/process.gif", I18n._t(TextType.XTOL, "Name of the thread group")));

        // Thread State, Daemon and Priority share the flag value 16386, unlike the neighbouring
        // fixed columns.
        spec.appendColumn(I18n._t(TextType.XCOL, "Thread State"), 
                I18n._t(TextType.XTOL, "The state of the thread"),
                16386,
                ThreadStatusEntry.class,
                "thread_status",
                new VisibilitySet("ThreadState", "1-Basic", I18n._t(TextType.XCOL, "Thread State"), "vm_monitor/process.gif",  I18n._t(TextType.XTOL, "The state of the thread")));
        
        spec.appendColumn(I18n._t(TextType.XCOL, "Daemon"),
                I18n._t(TextType.XTOL, "Indicates daemon threads"),
                16386,
                BooleanType.class,
                "thread_daemon",
                new VisibilitySet("DaemonThread", "1-Basic", I18n._t(TextType.XCOL, "Daemon Thread"),
                                  "vm_monitor/process.gif", I18n._t(TextType.XTOL, "Indicates daemon threads")));

        spec.appendColumn(I18n._t(TextType.XCOL, "Priority"),
                I18n._t(TextType.XTOL, "The priority of the thread"),
                16386,
                NormalString.class,
                "thread_priority",
                new VisibilitySet("Priority", "1-Basic", I18n._t(TextType.XCOL, "Priority"), "vm_monitor/process.gif", I18n._t(TextType.XTOL, "The priority of the thread")));

        // Fixed column 7; getCommonThreadDumpEntry leaves the cell null for threads that are not
        // deadlocked.
        spec.appendColumn(I18n._t(TextType.XCOL, "Deadlock"),
                I18n._t(TextType.XTOL, "Indicates deadlocks by their cycle number"),
                2,
                DeadlockCycleEntry.class,
                "deadlock_cycle_number",
                new VisibilitySet("DeadlockCycle", "1-Basic", I18n._t(TextType.XCOL, "Deadlock"), 
                                  "types/deadlock_cycle.png", I18n._t(TextType.XTOL, "Indicates deadlocks by their cycle number")));
        
        // Fixed column 8; a thread without a context classloader gets an empty string entry
        // instead of a null cell.
        spec.appendColumn(I18n._t(TextType.XCOL, "Classloader"),
                I18n._t(TextType.XTOL, "The current context classloader object"),
                2,
                NormalClassLoader.class, 
                "class_loader",
                new VisibilitySet("ContextClassloader", "1-Basic", I18n._t(TextType.XCOL, "Context Classloader"), 
                                  "types/class_loader.gif", I18n._t(TextType.XTOL, "The current context classloader object")));
        
        // Fixed column 9, the last fixed one; DYNAMIC_OFFSET equals the ten columns appended up to
        // here and has to change if a fixed column is added or removed.
        spec.appendColumn(I18n._t(TextType.XCOL, "Top Method"), 
                I18n._t(TextType.XTOL, "Method executed top on stack"),
                2,
                StackFrameEntry.class,
                "method",
                new VisibilitySet("TopMethod", "1-Basic", I18n._t(TextType.XCOL, "Top Method"), 
                                  "types/method.gif", I18n._t(TextType.XTOL, "Method executed top on stack")));
        
        // Both mode sets stay null when differences is false, and every absolute-column call below
        // then passes null as its last argument.
        VisibilitySet difference = null;
        VisibilitySet absolute   = null;
        // Absolute and difference columns of each metric are tagged with these two sets in the
        // "5-mode" group; getThreadRunSpec lists "Difference" in its visible set.
        if (differences) {
            difference = 
                new VisibilitySet("Difference", "5-mode", 
                        I18n._t(TextType.XCOL, "Difference"), "types/thread_running.gif", I18n._t(TextType.XTOL, "Difference"));
            absolute =
                new VisibilitySet("Absolute", "5-mode", 
                        I18n._t(TextType.XCOL, "Absolute"), "vm_monitor/process.gif", I18n._t(TextType.XTOL, "Absolute"));
        }
        
        // Flag value shared by most metric columns; the Elapsed Time pair uses 2 instead, and the
        // absolute CPU Time column switches on sortCPU.
        final int sumFlag = 12294; 
        
        // Each metric builds one VisibilitySet and passes it to both its absolute and difference
        // columns, so the pair sits under a single id.
        VisibilitySet definedClasses = 
            new VisibilitySet("DefinedClasses", "2-misc-Footprint", 
                    I18n._t(TextType.XCOL, "Defined Classes")  , "tables/col_nr_of.gif", I18n._t(TextType.XTOL, "Total number of defined classes"));

        // First metric column: position 10 in the flat layout; in the interleaved layout the
        // absolute form is at 10 and the difference at 11.
        spec.appendColumn(I18n._t(TextType.XCOL, "Defined Classes"), 
                I18n._t(TextType.XTOL, "Total number of defined classes"),
                sumFlag,
                NrOfObjects.class,
                "number_defined_classes",
                definedClasses,
                absolute);

        // The unbraced if guards only the single appendColumn statement that follows; any further
        // statement meant for difference mode needs braces, or it runs in both modes.
        if (differences)
        spec.appendColumn(I18n._t(TextType.XCOL, "Defined Classes (Difference)"),
                I18n._t(TextType.XTOL, "Defined classes since last dump"), 
                sumFlag,
                NrOfObjects.class,
                "number_defined_classes",
                definedClasses,
                difference);
        
        VisibilitySet cpuTime    = 
             new VisibilitySet("CPUTime",    "2-misc-Footprint", 
                     I18n._t(TextType.XCOL, "CPU Time")     , "tables/col_cpu_time.gif", I18n._t(TextType.XTOL, "CPU time consumed by thread"));

        
        // getThreadDumpSpec passes sortCPU true and getThreadRunSpec false, so only the
        // single-dump table gets 12550 on this column; the CPU difference column keeps sumFlag.
        spec.appendColumn(I18n._t(TextType.XCOL, "CPU Time"), 
                I18n._t(TextType.XTOL, "CPU time consumed by thread"),
                (sortCPU ? 12550 : 12294),
                ElapsedTime.class,
                "total_cpu_time_nanoseconds",
                cpuTime,
                absolute);

        // In the interleaved layout this is position 13, after Defined Classes at 10-11 and
        // absolute CPU Time at 12.
        if (differences)        
        spec.appendColumn(I18n._t(TextType.XCOL, "CPU Time (Difference)"),
                I18n._t(TextType.XTOL, "CPU time consumed since last dump"),
                sumFlag,
                ElapsedTime.class,
                "total_cpu_time_nanoseconds",
                cpuTime,
                difference);

        VisibilitySet elapsedTime = 
            new VisibilitySet("ElapsedTime", "2-misc-Footprint", 
                    I18n._t(TextType.XCOL, "Elapsed Time") , "tables/col_time.gif", I18n._t(TextType.XTOL, "Elapsed time since thread started"));

        // The Elapsed Time pair uses flag 2 rather than sumFlag, unlike the other metrics.
        spec.appendColumn(I18n._t(TextType.XCOL, "Elapsed Time"), 
                I18n._t(TextType.XTOL, "Elapsed time since thread started"),
                2,
                ElapsedTime.class,
                "elapsed_time_nanoseconds",
                elapsedTime,
                absolute);

        if (differences)
        spec.appendColumn(I18n._t(TextType.XCOL, "Elapsed Time (Difference)"),
                I18n._t(TextType.XTOL, "Elapsed time since last thread dump"),
                2,
                ElapsedTime.class,
                "elapsed_time_nanoseconds",
                elapsedTime,
                difference);
        

        // Allocated Bytes maps to case 13 of getCommonThreadDumpEntry and is listed in the default
        // visible sets of both views.
        VisibilitySet allocatedBytes  = new VisibilitySet(
                "AllocatedBytes", "2-misc-Footprint",
                I18n._t(TextType.XCOL, "Allocated Bytes")  ,
                "tables/col_bytes.gif",
                I18n._t(TextType.XTOL, "Total number of bytes allocated by thread"));

        spec.appendColumn(I18n._t(TextType.XCOL, "Allocated Bytes"), 
                I18n._t(TextType.XTOL, "Total number of bytes allocated by thread"),
                sumFlag,
                NrOfBytes.class,
                "total_bytes",
                allocatedBytes,
                absolute);
        
        if (differences)
        spec.appendColumn(I18n._t(TextType.XCOL, "Allocated Bytes (Difference)"),
                I18n._t(TextType.XTOL, "Total number of bytes allocated by thread since last thread dump"), 
                sumFlag,
                NrOfBytes.class,
                "total_bytes",
                allocatedBytes,
                difference);

        // File and network byte counters, plus the opened-file and opened-socket counts further
        // down, form the "3-IO-Footprint" group, cases 14 to 19.
        VisibilitySet fileBytesRead = 
            new VisibilitySet("FileBytesRead", "3-IO-Footprint", 
                    I18n._t(TextType.XCOL, "File Bytes Read") , "tables/col_read_bytes.gif", I18n._t(TextType.XTOL, "Total number of bytes read from files"));
        
        spec.appendColumn(I18n._t(TextType.XCOL, "File Bytes Read"),
                I18n._t(TextType.XTOL, "Total number of bytes read from files"),
                sumFlag,
                NrOfBytes.class,
                "read_bytes",
                fileBytesRead,
                absolute);
        
        if (differences)
        spec.appendColumn(I18n._t(TextType.XCOL, "File Bytes Read (Difference)"), 
                I18n._t(TextType.XTOL, "Total number of bytes read from files since last thread dump"),
                sumFlag,
                NrOfBytes.class,
                "read_bytes",
                fileBytesRead,
                difference);
        

        VisibilitySet fileBytesWritten = 
            new VisibilitySet("FileBytesWritten", "3-IO-Footprint", 
                    I18n._t(TextType.XCOL, "File Bytes Written") , "tables/col_write_bytes.gif", I18n._t(TextType.XTOL, "Total number of bytes written to files"));

        
        spec.appendColumn(I18n._t(TextType.XCOL, "File Bytes Written"),
                I18n._t(TextType.XTOL, "Total number of bytes written to files"),
                sumFlag,
                NrOfBytes.class,
                "written_bytes",
                fileBytesWritten,
                absolute);
        
        if (differences)
        spec.appendColumn(I18n._t(TextType.XCOL, "File Bytes Written (Difference)"),
                I18n._t(TextType.XTOL, "Total number of bytes written to files since last thread dump"),
                sumFlag,
                NrOfBytes.class,
                "written_bytes",
                fileBytesWritten,
                difference);
        

        VisibilitySet networkBytesRead = 
            new VisibilitySet("NetworkBytesRead", "3-IO-Footprint", 
                    I18n._t(TextType.XCOL, "Network Bytes Read") , "tables/col_read_bytes.gif", I18n._t(TextType.XTOL, "Total number of bytes read from network"));

        
        spec.appendColumn(I18n._t(TextType.XCOL, "Network Bytes Read"),I18n._t(TextType.XTOL, "Total number of bytes read from network"),
                sumFlag,
                NrOfBytes.class,
                "read_bytes",
                networkBytesRead,
                absolute);

        if (differences)
        spec.appendColumn(I18n._t(TextType.XCOL, "Network Bytes Read (Difference)"),
                I18n._t(TextType.XTOL, "Total number of bytes read from network since last thread dumps"),
                sumFlag,
                NrOfBytes.class,
                "read_bytes",
                networkBytesRead,
                difference);
        

        VisibilitySet networkBytesWritten =
            new VisibilitySet("NetworkBytesWritten", "3-IO-Footprint", 
                    I18n._t(TextType.XCOL, "Network Bytes Written") , "tables/col_write_bytes.gif", I18n._t(TextType.XTOL, "Total number of bytes written to network"));
        
        spec.appendColumn(I18n._t(TextType.XCOL, "Network Bytes Written"),
                I18n._t(TextType.XTOL, "Total number of bytes written to network"),
                sumFlag,
                NrOfBytes.class,
                "written_bytes",
                networkBytesWritten,
                absolute);

        if (differences)        
        spec.appendColumn(I18n._t(TextType.XCOL, "Network Bytes Written (Difference)"),
                I18n._t(TextType.XTOL, "Total number of bytes written to network since last thread dump"),
                sumFlag,
                NrOfBytes.class,
                "written_bytes",
                networkBytesWritten,
                difference);        

        // Opened-file and opened-socket counts are cases 18 and 19; unlike the byte columns,
        // getCommonThreadDumpEntry never relates them to totalValue.
        VisibilitySet numFileOpen =
            new VisibilitySet("NumOpenFiles", "3-IO-Footprint", 
                    I18n._t(TextType.XCOL, "Number Opened Files") , "tables/col_nr_of.gif", I18n._t(TextType.XTOL, "Number of opened files"));
        
        spec.appendColumn(I18n._t(TextType.XCOL, "Number Opened Files"),
                I18n._t(TextType.XTOL, "Number of opened files"),
                sumFlag,
                NrOfOpenedFiles.class,
                "nr_opened_files",
                numFileOpen,
                absolute);
        
        if (differences)
        spec.appendColumn(I18n._t(TextType.XCOL, "Number Opened Files (Difference)"),
                I18n._t(TextType.XTOL, "Number of opened files since last thread dump"),
                sumFlag,
                NrOfOpenedFiles.class,
                "nr_opened_files",
                numFileOpen,
                difference);
        

        VisibilitySet numOpenSockets =
            new VisibilitySet("NumOpenSockets", "3-IO-Footprint", 
                    I18n._t(TextType.XCOL, "Number Opened Sockets") , "tables/col_nr_of.gif", I18n._t(TextType.XTOL, "Number of opened sockets"));

        spec.appendColumn(I18n._t(TextType.XCOL, "Number Opened Sockets"),
                I18n._t(TextType.XTOL, "Number of opened sockets"),
                sumFlag,
                NrOfOpenedSockets.class,
                "nr_opened_sockets",
                numOpenSockets,
                absolute);
        
        if (differences)
        spec.appendColumn(I18n._t(TextType.XCOL, "Number Opened Sockets (Difference)"),
                I18n._t(TextType.XTOL, "Number of opened sockets since last thread dump"),
                sumFlag,
                NrOfOpenedSockets.class,
                "nr_opened_sockets",
                numOpenSockets,
                difference);
        

        // Monitor group: counts and times for contended monitor entry, Object.wait() and
        // Thread.sleep(), cases 20 to 25; each time value is scaled by a million in
        // getCommonThreadDumpEntry.
        VisibilitySet numMonitorEnter =
            new VisibilitySet("NumContentedMonitorEnter", "4-Monitor-Footprint",
                    I18n._t(TextType.XCOL, "Num Monitor Enter")  , "tables/col_blocking_time.gif", I18n._t(TextType.XTOL, "Total number of contented monitors to enter"));

        spec.appendColumn(I18n._t(TextType.XCOL, "Num Monitor Enter"),
                I18n._t(TextType.XTOL, "Total number of contented monitors to enter"),
                sumFlag,
                NrOfInvocations.class,
                "thread_num_monitor_enter",
                numMonitorEnter,
                absolute);

        if (differences)
        spec.appendColumn(I18n._t(TextType.XCOL, "Num Monitor Enter (Difference)"),
                I18n._t(TextType.XTOL, "Total number of contented monitors to enter since last thread dump"),
                sumFlag,
                NrOfInvocations.class,
                "thread_num_monitor_enter",
                numMonitorEnter,
                difference);

        VisibilitySet timeMonitorEnter =
            new VisibilitySet("TimeContentedMonitorEnter", "4-Monitor-Footprint", 
                    I18n._t(TextType.XCOL, "Time Monitor Enter") , "tables/col_blocking_count.gif", I18n._t(TextType.XTOL, "Overall time to enter contented monitors"));

        spec.appendColumn(I18n._t(TextType.XCOL, "Time Monitor Enter"),
                I18n._t(TextType.XTOL, "Overall time to enter contented monitors"),
                sumFlag,
                ElapsedTime.class,
                "thread_time_monitor_enter",
                timeMonitorEnter,
                absolute);
        
        if (differences)
        spec.appendColumn(I18n._t(TextType.XCOL, "Time Monitor Enter (Difference)"), 
                I18n._t(TextType.XTOL, "Overall time to enter contented monitors since last thread dump"),
                sumFlag,
                ElapsedTime.class,
                "thread_time_monitor_enter",
                timeMonitorEnter,
                difference);
        
 
        VisibilitySet numObjWait = 
            new VisibilitySet("NumObjectWait", "4-Monitor-Footprint", 
                    I18n._t(TextType.XCOL, "Num Object.wait()")  , "tables/col_waiting_nr_of.gif", I18n._t(TextType.XTOL, "Total number of Object.wait() calls"));

        spec.appendColumn(I18n._t(TextType.XCOL, "Num Object.wait()"),
                I18n._t(TextType.XTOL, "Total number of Object.wait() calls"),
                sumFlag,
                NrOfInvocations.class,
                "thread_num_wait",
                numObjWait,
                absolute);

        if (differences)
        spec.appendColumn(I18n._t(TextType.XCOL, "Num Object.wait() (Difference)"), 
                I18n._t(TextType.XTOL, "Total number of Object.wait() calls since last thread dump"),
                sumFlag,
                NrOfInvocations.class,
                "thread_num_wait",
                numObjWait,
                difference);

        VisibilitySet monitorWaitTime =
            new VisibilitySet("MonitorWaitTime", "4-Monitor-Footprint", 
                    I18n._t(TextType.XCOL, "Time Object.wait()")  , "tables/col_waiting_time.gif", I18n._t(TextType.XTOL, "Overall time spent in Object.wait()"));

        spec.appendColumn(I18n._t(TextType.XCOL, "Time Object.wait()"),
                I18n._t(TextType.XTOL, "Overall time spent in Object.wait()"),
                sumFlag,
                ElapsedTime.class,
                "thread_time_wait",
                monitorWaitTime,
                absolute);

        if (differences)
        spec.appendColumn(I18n._t(TextType.XCOL, "Time Object.wait() (Difference)"), 
                I18n._t(TextType.XTOL, "Overall time spent in Object.wait() since last thread dump"),
                sumFlag,
                ElapsedTime.class,
                "thread_time_wait",
                monitorWaitTime,
                difference);
        

        VisibilitySet numThreadSleep = 
            new VisibilitySet("NumThreadSleep", "4-Monitor-Footprint", I18n._t(TextType.XCOL, "Num Thread.sleep()") , "tables/col_sleeping_nr_of.gif", 
            		I18n._t(TextType.XTOL, "Total number of Thread.sleep() calls"));
        
        spec.appendColumn(I18n._t(TextType.XCOL, "Num Thread.sleep()"),
                I18n._t(TextType.XTOL, "Total number of Thread.sleep() calls"),
                sumFlag,
                NrOfInvocations.class,
                "thread_num_sleep",
                numThreadSleep,
                absolute);

        if (differences)        
        spec.appendColumn(I18n._t(TextType.XCOL, "Num Thread.sleep() (Difference)"), 
                I18n._t(TextType.XTOL, "Total number of Thread.sleep() calls since last thread dump"),
                sumFlag,
                NrOfInvocations.class,
                "thread_num_sleep",
                numThreadSleep,
                difference);
        

        VisibilitySet timeThreadSleep = 
                new VisibilitySet("TimeThreadSleep", "4-Monitor-Footprint", 
                        I18n._t(TextType.XCOL, "Time Thread.sleep()")  , "tables/col_sleepingl_time.gif", I18n._t(TextType.XTOL, "Overall time spent in Thread.sleep()"));

        spec.appendColumn(I18n._t(TextType.XCOL, "Time Thread.sleep()"),
                I18n._t(TextType.XTOL, "Overall time spent in Thread.sleep()"),
                sumFlag,
                ElapsedTime.class,
                "thread_time_sleep",
                timeThreadSleep,
                absolute);
        
        // Last difference column; the sixteen interleaved pairs end at position 41 (10 + 2 * 16 -
        // 1), which folds back to case 25.
        if (differences)
        spec.appendColumn(I18n._t(TextType.XCOL, "Time Thread.sleep() (Difference)"),
                I18n._t(TextType.XTOL, "Overall time spent in Thread.sleep() since last thread dump"),
                sumFlag,
                ElapsedTime.class,
                "thread_time_sleep",
                timeThreadSleep,
                difference);
        
    }

    /**
     * Spec for the thread table of one dump: a thread-name column first, then the common columns
     * without difference columns; hasJavaIds picks which id column is visible by default.
     */
    public static TypedColumnSpec getThreadDumpSpec(boolean hasJavaIds) {
        // Pipe-separated VisibilitySet ids shown initially; with hasJavaIds true the result is
        // "JavaThreadId|ThreadState|CPUTime|ElapsedTime|AllocatedBytes".
        String visibleSet = "ThreadState|CPUTime|ElapsedTime|AllocatedBytes";
        if (hasJavaIds) {
            visibleSet = "JavaThreadId|" + visibleSet;
        } else {
            visibleSet = "NativeThreadId|" + visibleSet;
        }
        
        // The visible set is fixed at construction, before any column carrying those ids is added.
        TypedColumnSpec spec = new TypedColumnSpec(visibleSet);

        // The prepended name column becomes column 0 and shifts every common column up by one;
        // getThreadDumpTreeEntry undoes this with column - 1, and getThreadDumpEntry supplies this
        // column's cells.
        spec.prepend(I18n._t(TextType.XCOL, "Thread Name"),
                I18n._t(TextType.XTOL, "The name of the thread"),
                9,
                MixedProviderEntry.class,
                "thread_entry");

        // With differences false the layout stays flat, so column index minus one equals the
        // getCommonThreadDumpEntry case directly.
        appendCommonThreadDumpSpecColumns(spec, false, true);
        
        return spec;
    }

    /**
     * Cell for a common column in the single-dump view, in absolute mode only, so no previous item
     * is needed. A non-null totalValue lets CPU time and the byte columns be built against the
     * total's ThreadDumpItem. Column 0 maps to -1 and hits the default branch.
     */
    public static ProviderEntry getThreadDumpTreeEntry(ThreadDumpItem threadItem, int column, ThreadDumpValue totalValue, ProfilingSession session) {
        return getCommonThreadDumpEntry(true, false, threadItem, null, column - 1, totalValue, session);
    }

    /**
     * Count of fixed columns in appendCommonThreadDumpSpecColumns (three ids, group, state,
     * daemon, priority, deadlock, classloader, top method) after which the metric columns start.
     */
    private static final int DYNAMIC_OFFSET = 10;
    
    /**
     * Spec for one thread tracked across dumps: name, dump index and timestamp columns, then the
     * common columns with each metric doubled into absolute and difference.
     */
    public static TypedColumnSpec getThreadRunSpec(boolean hasElapsedData) {
        
        // With hasElapsedData true the set is
        // "DumpIndex|Timestamp|TopMethod|ThreadState|CPUTime|ElapsedTime|AllocatedBytes|Difference";
        // without it ElapsedTime is left out.
        String visibleSet = "DumpIndex|Timestamp|TopMethod|ThreadState|CPUTime";
        if (hasElapsedData) visibleSet += "|ElapsedTime";
        visibleSet += "|AllocatedBytes|Difference";
        
        TypedColumnSpec spec = new TypedColumnSpec(visibleSet);

        // Columns 0-2 (name, dump index, timestamp) precede the common block, which is why
        // getThreadRunEntry subtracts 3.
        spec.prepend(I18n._t(TextType.XCOL, "Thread Name"), 
                                I18n._t(TextType.XTOL, "The name of the thread"),
                                8,
                                MixedProviderEntry.class,
                                "thread_entry");

        // Column 1, filled by getThreadRunEntry with the one-based dump number.
        spec.appendColumn(I18n._t(TextType.XCOL, "Dump Index"),
                I18n._t(TextType.XTOL, "The index of the thread dump in the sequence"),
                257,
                NrOfObjects.class,
                "thread_dump_index",
                new VisibilitySet("DumpIndex", "0-ThreadRun", I18n._t(TextType.XCOL, "Dump Index"), 
                                  "vm_monitor/vm_tag.png", I18n._t(TextType.XTOL, "The index of the thread dump in the sequence")));

        // Column 2, filled from the ThreadDump's own timestamp.
        spec.appendColumn(I18n._t(TextType.XCOL, "Timestamp"),
                I18n._t(TextType.XTOL, "Timestamp of the thread dump"),
                1,
                Timestamp.class,
                "thread_dump_timestamp",
                new VisibilitySet("Timestamp", "0-ThreadRun", I18n._t(TextType.XCOL, "Timestamp"), 
                                  "decorators/dates.gif", I18n._t(TextType.XTOL, "Timestamp of the thread dump")));
        
        // differences true makes the metric columns interleave as absolute, difference pairs, and
        // sortCPU false keeps sumFlag on CPU Time.
        appendCommonThreadDumpSpecColumns(spec, true, false);
        
        return spec;
    }

    /**
     * Cell for one column of getThreadRunSpec in the row of dumpIndex. prevThreadItem is the same
     * thread's item in the preceding dump; when it is null every metric difference cell comes back
     * null. Column 0 is not handled here.
     */
    public static ProviderEntry getThreadRunEntry(ThreadDumpItem  threadItem,
                                                  ThreadDumpItem  prevThreadItem,
                                                  ThreadDump      threadDump,
                                                  int             column,
                                                  int             dumpIndex,
                                                  ProfilingSession session) {
        if (column == 1) {
            // One-based like the dump names in getEntry: dumpIndex 0 shows 1.
            return NrOfObjects.PROTOTYPE.create(dumpIndex + 1);
        } else if (column == 2) {
            return new Timestamp(threadDump.getTimeStamp());
        } else {
            // For column 0 this fails when assertions are on; otherwise column - 3 = -3 reaches
            // the default branch of getCommonThreadDumpEntry and returns null.
            assert (column >= 3);
            // Both modes on selects the interleaved layout; totalValue is null, so absolute CPU
            // and byte cells take their no-total branch.
            return getCommonThreadDumpEntry(true, true, threadItem, prevThreadItem, column - 3, null, session);
        }
    }

    /**
     * Resolves one common column to an entry. With absoluteMode only there is one column per
     * metric, with both modes the columns are interleaved pairs, and with differenceMode only
     * every metric column is a difference. Difference cells need prevThreadItem, and absolute CPU
     * and byte cells use totalValue when given. Case 9 dereferences session, so it must be
     * non-null whenever that column is requested.
     */
    private static ProviderEntry getCommonThreadDumpEntry(boolean         absoluteMode,
                                                          boolean         differenceMode,
                                                          ThreadDumpItem  threadItem,
                                                          ThreadDumpItem  prevThreadItem,
                                                          int             column,
                                                          ThreadDumpValue totalValue,
                                                          ProfilingSession session) {
        
        // A difference is chosen in pure difference mode, or in interleaved mode for odd offsets
        // past DYNAMIC_OFFSET. For columns below 10, Java's remainder of a negative offset is 0 or
        // -1, never 1, so fixed columns are never treated as differences: column 7 gives -3 % 2 =
        // -1.
        boolean regardDiffValue = (!absoluteMode && differenceMode) || (absoluteMode && differenceMode && (column - DYNAMIC_OFFSET) % 2 == 1);
        int effectiveColumn = column;
        // Folds interleaved positions back to a metric case: column 13 gives 10 + 3 / 2 = 11 (CPU
        // time) with an odd offset, so its difference; column 12 also gives 11, as absolute.
        // Column 10 is skipped here, but it already equals its case.
        if (absoluteMode && differenceMode && column > DYNAMIC_OFFSET) {
            effectiveColumn = DYNAMIC_OFFSET + (column - DYNAMIC_OFFSET) / 2;
        }
        
        // Checked only with assertions enabled; every case dereferences threadItem.
        assert (threadItem != null);
        
        // Cases 0-9 are the fixed columns and ignore both modes, prevThreadItem and totalValue.
        switch(effectiveColumn) {
            case 0:
                return new NormalThreadId(threadItem.getJavaThreadId());
            case 1:
                return new NormalThreadId(threadItem.getKernelId());
            case 2:
                return new NormalThreadId(threadItem.getPthreadId());
            case 3:
                return new NormalString(threadItem.getThreadGroupName().toString());
            case 4:
                return new ThreadStatusEntry(threadItem.getStatus());
            case 5:
                return new BooleanType(threadItem.isDaemon(), BooleanType.Type.YES_NO);
            case 6:
                return new NormalString(threadItem.getPriority().getDisplayText());
            case 7:
                // The blocked cycle index wins when positive and is passed with true; otherwise
                // getDeadlockCycleIndex is passed with false.
                if (threadItem.isDeadlocked()) {
                    assert (threadItem.getBlockedDeadlockCycleIndex() > 0 || threadItem.getDeadlockCycleIndex() > 0);
                    if (threadItem.getBlockedDeadlockCycleIndex() > 0) {
                        return new DeadlockCycleEntry(threadItem.getBlockedDeadlockCycleIndex(), true);
                    } else {
                        return new DeadlockCycleEntry(threadItem.getDeadlockCycleIndex(), false);
                    }
                } else {
                    // Non-deadlocked threads get a null cell.
                    return null;
                }
            case 8:
                // A non-null loader is wrapped; null yields an empty NormalString, so this column
                // never returns null.
                if (threadItem.getContextClassLoader() != null) {
                    return new NormalClassLoader(threadItem.getContextClassLoader());
                } else {
                    return new NormalString("");
                }
            case 9: {
                // Gets a StackFrames object from the session's stack trace manager and fills it
                // from the thread's stack trace index before any frame is read.
                StackFrames stacktrace = session.getStackTraceManager().getStackFramesObject(false);
                stacktrace.fillIn(threadItem.getStackTraceIndex());
                // The frame at getNrOfFrames() - 1 is taken as the top of the stack.
                MethodLocation topLocation = stacktrace.getMethodLocation(stacktrace.getNrOfFrames() - 1);
                return new StackFrameEntry(topLocation, true);
            }
            // Metric cases 10-25 share one pattern. In difference mode the entry is
            // createDiff(old, new - old) from prevThreadItem: 40 classes before and 46 now give
            // createDiff(40, 6). A missing previous item yields null, and absolute mode yields the
            // current value.
            case 10: 
                if (regardDiffValue) {
                    if (prevThreadItem != null) {
                        long oldValue = prevThreadItem.getNumDefinedClasses();
                        long diff     = threadItem.getNumDefinedClasses() - oldValue;
                        return NrOfObjects.PROTOTYPE.createDiff(oldValue, diff);
                    } else {
                        return null;
                    }
                } else {
                    return NrOfObjects.PROTOTYPE.create(threadItem.getNumDefinedClasses());
                }
            // CPU time: with values 400 before and 1000 now, the difference branch builds
            // createDiff(400, 600).
            case 11: 
                if (regardDiffValue) {
                    if (prevThreadItem != null) {
                        long oldValue = prevThreadItem.getCpuTime(false);
                        long diff     = threadItem.getCpuTime(false) - oldValue;
                        return ElapsedTime.PROTOTYPE.createDiff(oldValue, diff);
                    } else {
                        return null;
                    }
                } else if (totalValue != null) {
                    // The total entry's ThreadDumpItem supplies the reference value passed as the
                    // second argument to create.
                    long totalCPU = totalValue.getThreadDumpItem().getCpuTime(false);
                    return ElapsedTime.PROTOTYPE.create(threadItem.getCpuTime(false), totalCPU);
                } else {
                    return ElapsedTime.PROTOTYPE.create(threadItem.getCpuTime(false), false);
                }
            case 12: 
                if (regardDiffValue) {
                    if (prevThreadItem != null) {
                        long oldValue = prevThreadItem.getElapsedTime(false);
                        long diff     = threadItem.getElapsedTime(false) - oldValue;
                        return ElapsedTime.PROTOTYPE.createDiff(oldValue, diff);
                    } else {
                        return null;
                    }
                } else {
                    // Elapsed time never uses totalValue, even when one is given.
                    return ElapsedTime.PROTOTYPE.create(threadItem.getElapsedTime(false), false);
                }
            // Allocated bytes: same three-way choice as CPU time, with NrOfBytes entries.
            case 13:
                if (regardDiffValue) {
                    if (prevThreadItem != null) {
                        long oldValue = prevThreadItem.getMemoryConsumption(false);
                        long diff     = threadItem.getMemoryConsumption(false) - oldValue;
                        return NrOfBytes.PROTOTYPE.createDiff(oldValue,  diff);
                    } else {
                        return null;
                    }
                } else if (totalValue != null) {
                    // Without a total, create takes only the thread's value, unlike the
                    // two-argument forms above.
                    long totalAllocated = totalValue.getThreadDumpItem().getMemoryConsumption(false);
                    return NrOfBytes.PROTOTYPE.create(threadItem.getMemoryConsumption(false), totalAllocated);
                } else {
                    return NrOfBytes.PROTOTYPE.create(threadItem.getMemoryConsumption(false));
                }
            case 14:
                if (regardDiffValue) {
                    if (prevThreadItem != null) {
                        long oldValue = prevThreadItem.getFileBytesRead(false);
                        long diff     = threadItem.getFileBytesRead(false) - oldValue;
                        return NrOfBytes.PROTOTYPE.createDiff(oldValue, diff);
                    } else {
                        return null;
                    }
                } else if (totalValue != null) {
                    long total = totalValue.getThreadDumpItem().getFileBytesRead(false);
                    return NrOfBytes.PROTOTYPE.create(threadItem.getFileBytesRead(false), total);
                } else {
                    return NrOfBytes.PROTOTYPE.create(threadItem.getFileBytesRead(false));
                }
            case 15:
                if (regardDiffValue) {
                    if (prevThreadItem != null) {
                        long oldValue = prevThreadItem.getFileBytesWritten(false);
                        long diff     = threadItem.getFileBytesWritten(false) - oldValue;
                        return NrOfBytes.PROTOTYPE.createDiff(oldValue, diff);
                    } else {
                        return null;
                    }
                } else if (totalValue != null) {
                    long total = totalValue.getThreadDumpItem().getFileBytesWritten(false);
                    return NrOfBytes.PROTOTYPE.create(threadItem.getFileBytesWritten(false), total);
                } else {
                    return NrOfBytes.PROTOTYPE.create(threadItem.getFileBytesWritten(false));
                }
            case 16:
                if (regardDiffValue) {
                    if (prevThreadItem != null) {
                        long oldValue = prevThreadItem.getSocketBytesRead(false);
                        long diff     = threadItem.getSocketBytesRead(false) - oldValue;
                        return NrOfBytes.PROTOTYPE.createDiff(oldValue, diff);
                    } else {
                        return null;
                    }
                } else if (totalValue != null) {
                    long total = totalValue.getThreadDumpItem().getSocketBytesRead(false);
                    return NrOfBytes.PROTOTYPE.create(threadItem.getSocketBytesRead(false), total);
                } else {
                    return NrOfBytes.PROTOTYPE.create(threadItem.getSocketBytesRead(false));
                }
            case 17:
                if (regardDiffValue) {
                    if (prevThreadItem != null) {
                        long oldValue = prevThreadItem.getSocketBytesWritten(false);
                        long diff     = threadItem.getSocketBytesWritten(false) - oldValue;
                        return NrOfBytes.PROTOTYPE.createDiff(oldValue, diff);
                    } else {
                        return null;
                    }
                } else if (totalValue != null) {
                    long total = totalValue.getThreadDumpItem().getSocketBytesWritten(false);
                    return NrOfBytes.PROTOTYPE.create(threadItem.getSocketBytesWritten(false), total);
                } else {
                    return NrOfBytes.PROTOTYPE.create(threadItem.getSocketBytesWritten(false));
                }
            // Opened files: only difference or plain absolute, with no total-relative form.
            case 18:
                if (regardDiffValue) {
                    if (prevThreadItem != null) {
                        long oldValue = prevThreadItem.getNumFilesOpen(false);
                        long diff     = threadItem.getNumFilesOpen(false) - oldValue;
                        return NrOfOpenedFiles.PROTOTYPE.createDiff(oldValue, diff);
                    } else {
                        return null;
                    }
                } else {
                    return NrOfOpenedFiles.PROTOTYPE.create(threadItem.getNumFilesOpen(false));
                }
            case 19:
                if (regardDiffValue) {
                    if (prevThreadItem != null) {
                        long oldValue = prevThreadItem.getNumSocketsOpen(false);
                        long diff     = threadItem.getNumSocketsOpen(false) - oldValue;
                        return NrOfOpenedSockets.PROTOTYPE.createDiff(oldValue, diff);
                    } else {
                        return null;
                    }
                } else {
                    return NrOfOpenedSockets.PROTOTYPE.create(threadItem.getNumSocketsOpen(false));
                }
            // Contended monitor entry count; like the other count columns it has no total-relative
            // form.
            case 20:
                if (regardDiffValue) {
                    if (prevThreadItem != null) {
                        long oldValue = prevThreadItem.getContentedEnterCount();
                        long diff     = threadItem.getContentedEnterCount() - oldValue;                       
                        return NrOfInvocations.PROTOTYPE.createDiff(oldValue, diff);
                    } else {
                        return null;
                    }
                } else {
                    return NrOfInvocations.PROTOTYPE.create(threadItem.getContentedEnterCount());
                }
            case 21:
                if (regardDiffValue) {
                    if (prevThreadItem != null) {
                        // Old and new contended-enter times are both scaled by 1000L * 1000L
                        // before subtracting, so the difference is on the same scale as the
                        // absolute branch: raw 2 and 5 give createDiff(2000000, 3000000). The long
                        // literals make the product 64-bit even for an int getter.
                        long oldValue = prevThreadItem.getContentedEnterTime() * 1000L * 1000L;
                        long diff     = threadItem.getContentedEnterTime() * 1000L * 1000L - oldValue;
                        return ElapsedTime.PROTOTYPE.createDiff(oldValue, diff);
                    } else {
                        return null;
                    }
                } else {
                    // The monitor time columns pass true as the second argument to create, whereas
                    // the CPU and elapsed absolute branches pass false.
                    return ElapsedTime.PROTOTYPE.create(threadItem.getContentedEnterTime() * 1000L * 1000L, true);
                }
            case 22:
                if (regardDiffValue) {
                    if (prevThreadItem != null) {
                        long oldValue = prevThreadItem.getMonitorWaitCount();
                        long diff     = threadItem.getMonitorWaitCount() - oldValue;
                        return NrOfInvocations.PROTOTYPE.createDiff(oldValue, diff);
                    } else {
                        return null;
                    }
                } else {
                    return NrOfInvocations.PROTOTYPE.create(threadItem.getMonitorWaitCount());
                }
            case 23:
                if (regardDiffValue) {
                    if (prevThreadItem != null) {
                        // Same scaling as the contended-enter time, applied to the wait time
                        // before the difference is taken.
                        long oldValue = prevThreadItem.getMonitorWaitTime() * 1000L * 1000L;
                        long diff     = threadItem.getMonitorWaitTime() * 1000L * 1000L - oldValue;
                        return ElapsedTime.PROTOTYPE.createDiff(oldValue, diff);
                    } else {
                        return null;
                    }
                } else {
                    return ElapsedTime.PROTOTYPE.create(threadItem.getMonitorWaitTime() * 1000L * 1000L, true);
                }
            case 24:
                if (regardDiffValue) {
                    if (prevThreadItem != null) {
                        long oldValue = prevThreadItem.getSleepCount();
                        long diff     = threadItem.getSleepCount() - oldValue;
                        return NrOfInvocations.PROTOTYPE.createDiff(oldValue, diff);
                    } else {
                        return null;
                    }
                } else {
                    return NrOfInvocations.PROTOTYPE.create(threadItem.getSleepCount());
                }
            case 25:
                if (regardDiffValue) {
                    if (prevThreadItem != null) {
                        // Same scaling for sleep time, keeping all three time columns of this
                        // group on one scale.
                        long oldValue = prevThreadItem.getSleepTime() * 1000L * 1000L;
                        long diff     = threadItem.getSleepTime() * 1000L * 1000L - oldValue;
                        return ElapsedTime.PROTOTYPE.createDiff(oldValue, diff);
                    } else {
                        return null;
                    }
                } else {
                    return ElapsedTime.PROTOTYPE.create(threadItem.getSleepTime() * 1000L * 1000L, true);
                }
            // Reached for columns above 25 or below 0, such as -1 from getThreadDumpTreeEntry for
            // column 0; it returns null when assertions are off.
            default:
                assert false;
                return null;
        }
    }

    /**
     * Builds the thread-name column cell for one node of the dump tree, choosing the entry type
     * from the node's ThreadDumpTreeItemType. The result is always wrapped in a
     * MixedProviderEntry; a type not listed leaves entry null, and that null is still wrapped.
     */
    public static MixedProviderEntry getThreadDumpEntry(ThreadDumpTreeItem item) {
        ProviderEntry entry = null;
        // Root and sub descriptions both show the name of the thread dump item behind the node's
        // value.
        if (item.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_ROOT_DESCRIPTION ||
            item.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_SUB_DESCRIPTION) {
            entry = new NormalThreadName(item.getValue().getThreadDumpItem().getName(), true);
        } else if (item.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_STACKFRAME) {
            // Stack-frame rows pass false where the Top Method column (case 9) passes true.
            entry = new StackFrameEntry(item.getMethodLocation(), false);
        } else if (item.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_WAITING) {
            // Waiting, locked and blocked rows share MonitorObjectEntry and differ only in the
            // MonitorObjectUsage.
            entry = new MonitorObjectEntry(item.getMonitorObject(), MonitorObjectUsage.WAITING);
        } else if (item.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_LOCKED) {
            entry = new MonitorObjectEntry(item.getMonitorObject(), MonitorObjectUsage.LOCKED);
        } else if (item.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_BLOCKED) {
            entry = new MonitorObjectEntry(item.getMonitorObject(), MonitorObjectUsage.BLOCKED);
        } else if (item.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_SOCKETINFO) {
            // Host names are resolved through the session's host name manager first, so the
            // SocketObjectEntry built next receives a socket info that has already had
            // resolveHostnames applied.
            item.getSocketInfo().resolveHostnames(item.getSession().getHostNameManager());
            entry = new SocketObjectEntry(item.getSocketInfo());
        }
        
        return new MixedProviderEntry(entry);
    }
}
