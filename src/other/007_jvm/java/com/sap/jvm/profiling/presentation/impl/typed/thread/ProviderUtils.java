/*
 * Describes two thread tables as TypedColumnSpec objects, and turns a thread's ThreadDumpItem data
 * into the typed cell object for a given column index. getThreadDumpTreeSpec lays out 24 columns
 * that getEntry fills using the index constants declared below. getThreadDumpStatisticSpec lays
 * out 13 columns that getThreadDumpStatisticEntry fills, using those constants up to index 4 and
 * literal indexes after that. getThreadDumpEntry builds one cell per tree node, chosen by the
 * node's ThreadDumpTreeItemType. Each spec and its entry method rely on the order of appendColumn
 * calls matching the switch cases, so a column must be added, removed or moved in both places
 * together.
 */
package com.sap.jvm.profiling.presentation.impl.typed.thread;

import com.sap.jvm.profiling.core.type.MonitorObjectUsage;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.presentation.typed.entries.BooleanType;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.MixedProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.MonitorObjectEntry;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.NormalString;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedFiles;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedSockets;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.StackFrameEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadStatusEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpStatistic;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItem;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItemType;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

/**
 * Utilities class based on data for typed composite providers.
 */
public class ProviderUtils
{
    /** Columns' ids */
    private static final int THREAD_ID = 0;
    /**
     * The constants run from 0 to 23 in the same order as the appendColumn calls in
     * getThreadDumpTreeSpec, and getEntry switches on them. getThreadDumpStatisticEntry reuses
     * only 0 to 4, because both specs start with the same five columns, except that index 3 is the
     * group name in the tree and the thread name in the statistic table.
     */
    private static final int KERNEL_ID = 1;
    private static final int PTHREAD_ID = 2;
    private static final int THREAD_GROUP_NAME = 3;
    private static final int STATUS = 4;
    private static final int DAEMON = 5;
    private static final int DEADLOCK = 6;
    private static final int PRIORITY = 7;
    private static final int CLASSLOADER = 8;
    /**
     * From CPU_TIME on, the indexes belong only to the tree spec; the statistic spec's CPU column
     * sits at 5, four places earlier.
     */
    private static final int CPU_TIME = 9;
    private static final int ELAPSED_TIME = 10;
    private static final int TOTAL_BYTES = 11;
    private static final int FILE_BYTES_READ = 12;
    private static final int FILE_BYTES_WRITTEN = 13;
    private static final int SOCKET_BYTES_READ = 14;
    private static final int SOCKET_BYTES_WRITTEN = 15;
    private static final int NR_OPEN_FILES = 16;
    private static final int NR_OPEN_SOCKETS = 17;
    /**
     * Indexes 18 to 23 are the monitor, wait and sleep columns, which only the tree spec has;
     * getEntry scales their times from milliseconds.
     */
    private static final int NR_MONITOR_ENTER = 18;
    private static final int TIME_MONITOR_ENTER = 19;
    private static final int NR_MONITOR_WAITS = 20;
    private static final int TIME_MONITOR_WAITS = 21;
    private static final int NR_THREAD_SLEEPS = 22;
    private static final int TIME_THREAD_SLEEPS = 23;

    /**
     * Returns the spec based on the context data defined at the resource name passed in.
     * @param resourceName -- the resource name
     * @return the spec based on the context data defined at the resource name passed in
     */
    public static TypedColumnSpec getThreadDumpTreeSpec(ResourceName resourceName)
    {
        // Each pipe-separated name equals the first VisibilitySet argument of one column below, so
        // renaming a column's VisibilitySet should change this string too.
        TypedColumnSpec spec = new TypedColumnSpec("Thread id|Thread state|Thread daemon|CPU time|Alloc. Bytes"); //$NON-NLS-1$
        // Index 0, THREAD_ID; getEntry wraps getJavaThreadId in a NormalThreadId, the entry class
        // declared here.
        spec.appendColumn(I18n._t(TextType.XCOL, "Id"),                   //$NON-NLS-1$
                I18n._t(TextType.XTOL, "The id of the thread"),           //$NON-NLS-1$
                265,
                NormalThreadId.class,
                "thread_id", //$NON-NLS-1$
                new VisibilitySet(
                        "Thread id", "Basic",                             //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Thread id"),              //$NON-NLS-1$
                        "decorators/from_thread.gif",                     //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "The thread id")));        //$NON-NLS-1$
        // Index 1, KERNEL_ID; getEntry fills it from getKernelId, again as a NormalThreadId.
        spec.appendColumn(I18n._t(TextType.XCOL, "KernelId"),             //$NON-NLS-1$
                I18n._t(TextType.XTOL, "The kernel id of the thread"),    //$NON-NLS-1$
                1,
                NormalThreadId.class,
                "thread_kernel_id", //$NON-NLS-1$
                new VisibilitySet(
                        "Kernel thread id", "1-Basic",                    //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Kernel thread id"),       //$NON-NLS-1$
                        "decorators/from_thread.gif",                     //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "The thread id")));        //$NON-NLS-1$
        // Index 2, PTHREAD_ID; getEntry fills it from getPthreadId.
        spec.appendColumn(I18n._t(TextType.XCOL, "PthreadId"),            //$NON-NLS-1$
                I18n._t(TextType.XTOL, "The pthread id of the thread"),   //$NON-NLS-1$
                1,
                NormalThreadId.class,
                "thread_pthread_id", //$NON-NLS-1$
                new VisibilitySet(
                        "Pthread id", "1-Basic",                          //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Pthread id"),             //$NON-NLS-1$
                        "decorators/from_thread.gif",                     //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Pthread id")));     //$NON-NLS-1$
        // Index 3, THREAD_GROUP_NAME; declared as NormalString because getEntry passes the
        // toString of the item's thread group name.
        spec.appendColumn(I18n._t(TextType.XCOL, "ThreadGroup"),          //$NON-NLS-1$
                I18n._t(TextType.XTOL, "The thread group name"),          //$NON-NLS-1$
                2,
                NormalString.class,
                "thread_group_name", //$NON-NLS-1$
                new VisibilitySet("Threadgroup", "1-Basic",               //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Threadgroup"),            //$NON-NLS-1$
                        "profiling/thread_analysis.gif",                  //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Name of the thread group"))); //$NON-NLS-1$
        // Index 4, STATUS; getEntry builds a ThreadStatusEntry from getStatus, just as the
        // statistic spec does at the same index.
        spec.appendColumn(I18n._t(TextType.XCOL, "State"),                //$NON-NLS-1$
                I18n._t(TextType.XTOL, "The state of the thread"),        //$NON-NLS-1$
                2,
                ThreadStatusEntry.class,
                "thread_status", //$NON-NLS-1$
                new VisibilitySet("Thread state", "1-Basic",              //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Thread state"),           //$NON-NLS-1$
                        "profiling/thread_analysis.gif",                  //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "The thread state"))); //$NON-NLS-1$
        // Index 5, DAEMON; getEntry builds a BooleanType from isDaemon in YES_NO form.
        spec.appendColumn(I18n._t(TextType.XCOL, "Daemon"),               //$NON-NLS-1$
                I18n._t(TextType.XTOL, "Daemon thread"),                  //$NON-NLS-1$
                2,
                BooleanType.class,
                "thread_daemon", //$NON-NLS-1$
                new VisibilitySet("Thread daemon", "1-Basic",             //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Thread daemon"),          //$NON-NLS-1$
                        "profiling/thread_analysis.gif",                  //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Thread daemon")));        //$NON-NLS-1$
        // Index 6, DEADLOCK; a string column because getEntry shows an empty string, a plain cycle
        // number or a number in parentheses.
        spec.appendColumn(I18n._t(TextType.XCOL, "Deadlock"),             //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Deadlock cycle number"),          //$NON-NLS-1$
                2,
                NormalString.class,
                "deadlock_cycle_number", //$NON-NLS-1$
                new VisibilitySet("Deadlock", "1-Basic",                  //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Deadlock cycle"),         //$NON-NLS-1$
                        "profiling/thread_analysis.gif",                  //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Deadlock cycle")));       //$NON-NLS-1$
        // Index 7, PRIORITY; getEntry stores the priority's display text, which is why the entry
        // class is NormalString.
        spec.appendColumn(I18n._t(TextType.XCOL, "Priority"),             //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Priority"),                       //$NON-NLS-1$
                2,
                NormalString.class,
                "thread_priority", //$NON-NLS-1$
                new VisibilitySet("Priority", "1-Basic",                  //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Priority"),               //$NON-NLS-1$
                        "profiling/thread_analysis.gif",                  //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Priority")));             //$NON-NLS-1$
        // Index 8, CLASSLOADER; getEntry wraps the item's context class loader in a
        // NormalClassLoader.
        spec.appendColumn(I18n._t(TextType.XCOL, "Classloader"),          //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Context Classloader object"),     //$NON-NLS-1$
                2,
                NormalClassLoader.class,
                "class_loader", //$NON-NLS-1$
                new VisibilitySet("Classloader", "1-Basic",               //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Context classloader object"), //$NON-NLS-1$
                        "profiling/thread_analysis.gif",                  //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Context classloader object")));        //$NON-NLS-1$
        // Index 9, CPU_TIME; getEntry passes getCpuTime to ElapsedTime with the flag true.
        spec.appendColumn(I18n._t(TextType.XCOL, "CPU time"),             //$NON-NLS-1$
                I18n._t(TextType.XTOL, "CPU time consumed by thread"),    //$NON-NLS-1$
                6,
                ElapsedTime.class,
                "total_cpu_time_nanoseconds", //$NON-NLS-1$
                new VisibilitySet("CPU time", "1-Basic",                  //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "CPU time"),               //$NON-NLS-1$
                        "tables/col_cpu_time.gif",                        //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "CPU time of thread")));   //$NON-NLS-1$
        // Index 10, ELAPSED_TIME; its getEntry cell is the only ElapsedTime in this class built
        // with the flag false.
        spec.appendColumn(I18n._t(TextType.XCOL, "Elapsed time"),         //$NON-NLS-1$
                I18n._t(TextType.XTOL, "Elapsed time since started thread"), //$NON-NLS-1$
                2,
                ElapsedTime.class,
                "elapsed_time_nanoseconds", //$NON-NLS-1$
                new VisibilitySet("Elapsed time", "1-Basic",              //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Elapsed time"),           //$NON-NLS-1$
                        "tables/col_elapsed_time.gif",                    //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Elapsed time of thread"))); //$NON-NLS-1$
        // Index 11, TOTAL_BYTES; getEntry fills it from getMemoryConsumption as a NrOfBytes.
        spec.appendColumn(I18n._t(TextType.XCOL, "Allocated Bytes"),      //$NON-NLS-1$
                I18n._t(TextType.XTOL, "Allocated Bytes by thread"),      //$NON-NLS-1$
                6,
                NrOfBytes.class,
                "total_bytes", //$NON-NLS-1$
                new VisibilitySet("Alloc. Bytes", "1-Basic",              //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Alloc. Bytes"),           //$NON-NLS-1$
                        "tables/col_bytes.gif",                           //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Allocated Bytes")));      //$NON-NLS-1$
        // Index 12, FILE_BYTES_READ; it is the first of six columns whose VisibilitySet second
        // argument is "2-IO-Footprint".
        spec.appendColumn(I18n._t(TextType.XCOL, "File Bytes read"),      //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Total number of bytes read from files"), //$NON-NLS-1$
                6,
                NrOfBytes.class,
                "read_bytes", //$NON-NLS-1$
                new VisibilitySet("File Bytes read", "2-IO-Footprint",    //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "File Bytes read"),        //$NON-NLS-1$
                        "tables/col_read_bytes.gif",                      //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Total number of bytes read from files")));      //$NON-NLS-1$
        // Index 13, FILE_BYTES_WRITTEN; getEntry fills it from getFileBytesWritten.
        spec.appendColumn(I18n._t(TextType.XCOL, "File Bytes written"),   //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Total number of bytes written from files"),   //$NON-NLS-1$
                6,
                NrOfBytes.class,
                "written_bytes", //$NON-NLS-1$
                new VisibilitySet("File Bytes written", "2-IO-Footprint", //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "File Bytes written"),     //$NON-NLS-1$
                        "tables/col_write_bytes.gif",                     //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Total number of bytes written to files")));      //$NON-NLS-1$
        // Index 14, SOCKET_BYTES_READ; getEntry fills it from getSocketBytesRead.
        spec.appendColumn(I18n._t(TextType.XCOL, "Socket Bytes read"),    //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Total number of bytes read from sockets"),   //$NON-NLS-1$
                6,
                NrOfBytes.class,
                "read_bytes", //$NON-NLS-1$
                new VisibilitySet("Socket Bytes read", "2-IO-Footprint",  //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Socket Bytes read"),      //$NON-NLS-1$
                        "tables/col_read_bytes.gif",                      //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Total number of bytes read from sockets")));      //$NON-NLS-1$
        // Index 15, SOCKET_BYTES_WRITTEN; getEntry fills it from getSocketBytesWritten.
        spec.appendColumn(I18n._t(TextType.XCOL, "Socket Bytes written"), //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Total number of bytes written from sockets"),   //$NON-NLS-1$
                6,
                NrOfBytes.class,
                "written_bytes", //$NON-NLS-1$
                new VisibilitySet("Socket Bytes written", "2-IO-Footprint", //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Socket Bytes written"),   //$NON-NLS-1$
                        "tables/col_write_bytes.gif",                     //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Total number of bytes read from sockets")));      //$NON-NLS-1$
        // Index 16, NR_OPEN_FILES; getEntry builds a NrOfOpenedFiles from getNumFilesOpen,
        // matching the declared class.
        spec.appendColumn(I18n._t(TextType.XCOL, "Number Files open"),  //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Number of open files"),           //$NON-NLS-1$
                6,
                NrOfOpenedFiles.class,
                "nr_opened_files", //$NON-NLS-1$
                new VisibilitySet("Number open files", "2-IO-Footprint",  //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Number open files"),      //$NON-NLS-1$
                        "tables/col_nr_of.gif",                           //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Number of open files")));      //$NON-NLS-1$
        // Index 17, NR_OPEN_SOCKETS; it is the last column that the statistic spec also has.
        spec.appendColumn(I18n._t(TextType.XCOL, "Number Sockets open"),  //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Number of open sockets"),         //$NON-NLS-1$
                6,
                NrOfOpenedSockets.class,
                "nr_opened_sockets", //$NON-NLS-1$
                new VisibilitySet("Number open sockets", "2-IO-Footprint",//$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Number open sockets"),    //$NON-NLS-1$
                        "tables/col_nr_of.gif",                           //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Number of open sockets"))); //$NON-NLS-1$
        
        // Index 18, NR_MONITOR_ENTER; it is the first of six columns grouped under
        // "3-Monitor-Footprint", where counts are NrOfInvocations and times are ElapsedTime.
        spec.appendColumn(I18n._t(TextType.XCOL, "# monitor enter"),      //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Number of contented monitor enter"), //$NON-NLS-1$
                6,
                NrOfInvocations.class,
                "thread_num_monitor_enter", //$NON-NLS-1$
                new VisibilitySet("Number contented monitor enter", "3-Monitor-Footprint",  //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "# contented monitor enter"),        //$NON-NLS-1$
                        "tables/col_nr_of.gif",                           //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Number contented monitor enter"))); //$NON-NLS-1$
        // Index 19, TIME_MONITOR_ENTER; getEntry converts the item's millisecond value to
        // nanoseconds before building the ElapsedTime.
        spec.appendColumn(I18n._t(TextType.XCOL, "Time monitor enter"),   //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Time in contented monitor enter"), //$NON-NLS-1$
                6,
                ElapsedTime.class,
                "thread_time_monitor_enter", //$NON-NLS-1$
                new VisibilitySet("Contented monitor enter time", "3-Monitor-Footprint",  //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Contented monitor enter time"),      //$NON-NLS-1$
                        "tables/col_time.gif",                            //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Contented monitor enter time"))); //$NON-NLS-1$
        // Index 20, NR_MONITOR_WAITS; getEntry fills it from getMonitorWaitCount.
        spec.appendColumn(I18n._t(TextType.XCOL, "# Object.wait()"),      //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Number of Object.wait() calls"),  //$NON-NLS-1$
                6,
                NrOfInvocations.class,
                "thread_num_wait", //$NON-NLS-1$
                new VisibilitySet("Number of Object.wait() calls", "3-Monitor-Footprint",  //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "# Object.wait()"),        //$NON-NLS-1$
                        "tables/col_nr_of.gif",                           //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Number of Obejct.wait() calls"))); //$NON-NLS-1$
        // Index 21, TIME_MONITOR_WAITS; it is scaled from milliseconds like index 19.
        spec.appendColumn(I18n._t(TextType.XCOL, "Time in Object.wait()"), //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Time in Object.wait() calls"),    //$NON-NLS-1$
                6,
                ElapsedTime.class,
                "thread_time_wait", //$NON-NLS-1$
                new VisibilitySet("Monitor wait time", "3-Monitor-Footprint",  //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Monitor wait time"),        //$NON-NLS-1$
                        "tables/col_time.gif",                            //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Monitor wait time"))); //$NON-NLS-1$
        // Index 22, NR_THREAD_SLEEPS; getEntry fills it from getSleepCount.
        spec.appendColumn(I18n._t(TextType.XCOL, "# Thread.sleep()"),     //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Number of Thread.sleep() calls"), //$NON-NLS-1$
                6,
                NrOfInvocations.class,
                "thread_num_sleep", //$NON-NLS-1$
                new VisibilitySet("Number of Thread.sleep() calls", "3-Monitor-Footprint",  //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "# Thread.sleep()"),       //$NON-NLS-1$
                        "tables/col_nr_of.gif",                           //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Number of Thread.sleep() callsr"))); //$NON-NLS-1$
        // Index 23, TIME_THREAD_SLEEPS; this is the last column, so any new column appended after
        // it needs constant 24 and a matching getEntry case.
        spec.appendColumn(I18n._t(TextType.XCOL, "Time in Thread.sleep()"), //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Time in Thread.sleep() calls"),   //$NON-NLS-1$
                6,
                ElapsedTime.class,
                "thread_time_sleep", //$NON-NLS-1$
                new VisibilitySet("Time in Thread.sleep()", "3-Monitor-Footprint",  //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Time in Thread.sleep()"),      //$NON-NLS-1$
                        "tables/col_time.gif",                            //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Time in Thread.sleep()"))); //$NON-NLS-1$
        // The returned spec holds 24 columns, one for each constant from THREAD_ID to
        // TIME_THREAD_SLEEPS.
        return spec;
    }

    /**
     * Returns the spec based on the context data defined at the resource name passed in.
     * @param resource -- the resource name
     * @return the spec based on the context data defined at the resource name passed in
     */
    public static TypedColumnSpec getThreadDumpStatisticSpec(ResourceName resource)
    {
        // As in the tree spec, each name here equals the first VisibilitySet argument of one
        // column in this method, here including "Thread name".
        TypedColumnSpec spec = new TypedColumnSpec("Thread id|Thread name|CPU time|Alloc. Bytes");  //$NON-NLS-1$
        // Index 0; getThreadDumpStatisticEntry's THREAD_ID case fills it with the Java thread id.
        spec.appendColumn(I18n._t(TextType.XCOL, "Id"),                   //$NON-NLS-1$
                I18n._t(TextType.XTOL, "The id of the thread"),           //$NON-NLS-1$
                265,
                NormalThreadId.class,
                "thread_id", //$NON-NLS-1$
                new VisibilitySet("Thread id", "Basic",                   //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Thread id"),              //$NON-NLS-1$
                        "decorators/from_thread.gif",                     //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "The thread id")));        //$NON-NLS-1$
        // Index 1; filled by the KERNEL_ID case from getKernelId.
        spec.appendColumn(I18n._t(TextType.XCOL, "KernelId"),             //$NON-NLS-1$
                I18n._t(TextType.XTOL, "The kernel id of the thread"),    //$NON-NLS-1$
                9,
                NormalThreadId.class,
                "thread_kernel_id", //$NON-NLS-1$
                new VisibilitySet("Kernel thread id", "1-Basic",          //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Kernel thread id"),       //$NON-NLS-1$
                        "decorators/from_thread.gif",                     //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "The thread id")));        //$NON-NLS-1$
        // Index 2; filled by the PTHREAD_ID case from getPthreadId.
        spec.appendColumn(I18n._t(TextType.XCOL, "PthreadId"),            //$NON-NLS-1$
                I18n._t(TextType.XTOL, "The pthread id of the thread"),   //$NON-NLS-1$
                1,
                NormalThreadId.class,
                "thread_pthread_id", //$NON-NLS-1$
                new VisibilitySet("Pthread id", "1-Basic",                //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Thread id"),              //$NON-NLS-1$
                        "decorators/from_thread.gif",                     //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Pthread id")));           //$NON-NLS-1$
        // Index 3 holds the thread name rather than a group name; getThreadDumpStatisticEntry
        // still reaches it through the THREAD_GROUP_NAME constant, whose value is 3.
        spec.appendColumn(I18n._t(TextType.XCOL, "Name"),                 //$NON-NLS-1$
                I18n._t(TextType.XTOL, "The name of the thread"),         //$NON-NLS-1$
                2,
                NormalThreadName.class,
                "thread_name", //$NON-NLS-1$
                new VisibilitySet("Thread name", "1-Basic",               //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Thread name"),            //$NON-NLS-1$
                        "decorators/from_thread_name.gif",                //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "The thread name")));      //$NON-NLS-1$
        // Index 4; filled by the STATUS case with a ThreadStatusEntry.
        spec.appendColumn(I18n._t(TextType.XCOL, "State"),                //$NON-NLS-1$
                I18n._t(TextType.XTOL, "The state of the thread"),        //$NON-NLS-1$
                2,
                ThreadStatusEntry.class,
                "thread_status", //$NON-NLS-1$
                new VisibilitySet("Thread state", "1-Basic",              //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Thread state"),           //$NON-NLS-1$
                        "decorators/from_thread.gif",                     //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "The state")));     //$NON-NLS-1$
        // Index 5; getThreadDumpStatisticEntry uses the literal case 5 because the constant
        // DAEMON, also 5, names a tree-only column.
        spec.appendColumn(I18n._t(TextType.XCOL, "CPU time"),             //$NON-NLS-1$
                I18n._t(TextType.XTOL, "CPU time consumed by thread"),    //$NON-NLS-1$
                6,
                ElapsedTime.class,
                "total_cpu_time_nanoseconds", //$NON-NLS-1$
                new VisibilitySet("CPU time", "1-Basic",                  //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "CPU time"),               //$NON-NLS-1$
                        "tables/col_cpu_time.gif",                        //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "CPU time of thread")));   //$NON-NLS-1$
        // Index 6; from here to index 12 each statistic index is five less than the tree column
        // that has the same getter, for example Allocated Bytes is 11 in the tree and 6 here.
        spec.appendColumn(I18n._t(TextType.XCOL, "Allocated Bytes"),      //$NON-NLS-1$
                I18n._t(TextType.XTOL, "Allocated Bytes by thread"),      //$NON-NLS-1$
                6,
                NrOfBytes.class,
                "total_bytes", //$NON-NLS-1$
                new VisibilitySet("Alloc. Bytes", "1-Basic",              //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Alloc. Bytes"),           //$NON-NLS-1$
                        "tables/col_bytes.gif",                           //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Allocated Bytes")));      //$NON-NLS-1$
        // Index 7; this and the next five columns share the VisibilitySet second argument
        // "2-Footprint" instead of the tree's "2-IO-Footprint".
        spec.appendColumn(I18n._t(TextType.XCOL, "File Bytes read"),      //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Total number of bytes read from files"), //$NON-NLS-1$
                6,
                NrOfBytes.class,
                "read_bytes", //$NON-NLS-1$
                new VisibilitySet("File Bytes read", "2-Footprint",       //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "File Bytes read"),        //$NON-NLS-1$
                        "tables/col_read_bytes.gif",                      //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Total number of bytes read from files")));      //$NON-NLS-1$
        // Index 8; filled from getFileBytesWritten by case 8.
        spec.appendColumn(I18n._t(TextType.XCOL, "File Bytes written"),   //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Total number of bytes written from files"),   //$NON-NLS-1$
                6,
                NrOfBytes.class,
                "written_bytes", //$NON-NLS-1$
                new VisibilitySet("File Bytes written", "2-Footprint",    //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "File Bytes written"),     //$NON-NLS-1$
                        "tables/col_write_bytes.gif",                     //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Total number of bytes written to files")));      //$NON-NLS-1$
        // Index 9; filled from getSocketBytesRead by case 9.
        spec.appendColumn(I18n._t(TextType.XCOL, "Socket Bytes read"),    //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Total number of bytes read from sockets"),   //$NON-NLS-1$
                6,
                NrOfBytes.class,
                "read_bytes", //$NON-NLS-1$
                new VisibilitySet("Socket Bytes read", "2-Footprint",     //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Socket Bytes read"),      //$NON-NLS-1$
                        "tables/col_read_bytes.gif",                      //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Total number of bytes read from sockets")));      //$NON-NLS-1$
        // Index 10; filled from getSocketBytesWritten by case 10.
        spec.appendColumn(I18n._t(TextType.XCOL, "Socket Bytes written"), //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Total number of bytes written from sockets"),   //$NON-NLS-1$
                6,
                NrOfBytes.class,
                "written_bytes", //$NON-NLS-1$
                new VisibilitySet("Socket Bytes written", "2-Footprint",  //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Socket Bytes written"),   //$NON-NLS-1$
                        "tables/col_write_bytes.gif",                     //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Total number of bytes read from sockets")));      //$NON-NLS-1$
        // Index 11; filled with a NrOfOpenedFiles by case 11.
        spec.appendColumn(I18n._t(TextType.XCOL, "Number Files open"),    //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Number of open files"),           //$NON-NLS-1$
                6,
                NrOfOpenedFiles.class,
                "nr_opened_files", //$NON-NLS-1$
                new VisibilitySet("Number open files", "2-Footprint",     //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Number open files"),      //$NON-NLS-1$
                        "tables/col_nr_of.gif",                           //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Number of open files")));      //$NON-NLS-1$
        // Index 12; it is the last column, matched by case 12, the highest case in
        // getThreadDumpStatisticEntry.
        spec.appendColumn(I18n._t(TextType.XCOL, "Number Sockets open"),  //$NON-NLS-1$
                I18n._t(TextType.XCOL, "Number of open sockets"),    //$NON-NLS-1$
                6,
                NrOfOpenedSockets.class,
                "nr_opened_sockets", //$NON-NLS-1$
                new VisibilitySet("Number open sockets", "2-Footprint",   //$NON-NLS-1$   //$NON-NLS-2$
                        I18n._t(TextType.XCOL, "Number open sockets"),    //$NON-NLS-1$
                        "tables/col_nr_of.gif",                           //$NON-NLS-1$
                        I18n._t(TextType.XTOL, "Number of open sockets"))); //$NON-NLS-1$
        // The returned spec holds 13 columns, indexes 0 to 12.
        return spec;
    }

    /**
     * Returns an entry for the passed in thread dump statistic
     * @param statistic -- the thread dump statistic
     * @param entryId -- the entry id which is the thread id which is interesting for
     * @param column -- the column
     * @return an entry for the passed in thread dump statistic
     */
    public static ProviderEntry getThreadDumpStatisticEntry(ThreadDumpStatistic statistic, int entryId, int column)
    {
        // getValue's result and its item are dereferenced without checks, so a null from either
        // throws a NullPointerException before any column is chosen.
        ThreadDumpItem threadDumpItem = statistic.getValue(entryId).getThreadDumpItem();
        // column order of the statistic spec, which differs from the tree spec after the state column
        switch (column)
        {
        case ProviderUtils.THREAD_ID:
            return new NormalThreadId(threadDumpItem.getJavaThreadId());
        case ProviderUtils.KERNEL_ID:
            return new NormalThreadId(threadDumpItem.getKernelId());
        case ProviderUtils.PTHREAD_ID:
            return new NormalThreadId(threadDumpItem.getPthreadId());
        // Constant 3 matches the statistic spec's Name column, so this case returns the thread
        // name as a NormalThreadName, the class that column declares.
        case ProviderUtils.THREAD_GROUP_NAME:
            return new NormalThreadName(threadDumpItem.getName());
        case ProviderUtils.STATUS:
            return new ThreadStatusEntry(threadDumpItem.getStatus());
        // Literal indexes take over here because the tree constants from 5 on name columns that
        // this table does not have.
        case 5:
            return new ElapsedTime(threadDumpItem.getCpuTime(), true);
        // For example, case 6 reads getMemoryConsumption, the same value that getEntry returns for
        // TOTAL_BYTES (11).
        case 6:
            return new NrOfBytes(threadDumpItem.getMemoryConsumption());
        case 7:
            return new NrOfBytes(threadDumpItem.getFileBytesRead());
        case 8:
            return new NrOfBytes(threadDumpItem.getFileBytesWritten());
        case 9:
            return new NrOfBytes(threadDumpItem.getSocketBytesRead());
        case 10:
            return new NrOfBytes(threadDumpItem.getSocketBytesWritten());
        case 11:
            return new NrOfOpenedFiles(threadDumpItem.getNumFilesOpen());
        case 12:
            return new NrOfOpenedSockets(threadDumpItem.getNumSocketsOpen());
        // An index outside 0 to 12 fails the assertion only when assertions are enabled; otherwise
        // control leaves the switch and the method returns null.
        default:
            assert false;
        }
        return null;
    }

    /**
     * Returns the entry for the thread data while using the thread dump value and the columns identifier.
     * @param value -- the thread data container
     * @param column -- the columns' ids
     * @param totalThread -- the total data of the thread in the run of interest
     * @return an entry for the thread data while using the thread dump value and the columns identifier.
     */
    public static ProviderEntry getEntry(ThreadDumpValue value, int column, ThreadDumpValue totalThread)
    {
        ThreadDumpItem threadDumpItem = value.getThreadDumpItem();
        // The assertion checks both items only when assertions are enabled; without them, a null
        // item from value throws on the first getter call in the switch.
        assert threadDumpItem != null && totalThread.getThreadDumpItem() != null;
        switch (column)
        {
        case ProviderUtils.THREAD_ID:
            return new NormalThreadId(threadDumpItem.getJavaThreadId());
        case ProviderUtils.KERNEL_ID:
            return new NormalThreadId(threadDumpItem.getKernelId());
        case ProviderUtils.PTHREAD_ID:
            return new NormalThreadId(threadDumpItem.getPthreadId());
        case ProviderUtils.THREAD_GROUP_NAME:
            // toString is called on the group name, so a thread without a group name throws here
            // instead of showing an empty cell.
            return new NormalString(threadDumpItem.getThreadGroupName().toString());
        case ProviderUtils.STATUS:
            return new ThreadStatusEntry(threadDumpItem.getStatus());
        case ProviderUtils.DAEMON:
            return new BooleanType(threadDumpItem.isDaemon(), BooleanType.Type.YES_NO);
        case ProviderUtils.DEADLOCK:
            {
                // A thread that is not deadlocked keeps this empty string, so its deadlock cell is
                // blank.
                String deadlockCycle = ""; //$NON-NLS-1$
                if (threadDumpItem.isDeadlocked())
                {
                    // A positive blocked-cycle index takes precedence and is shown in parentheses;
                    // for example 2 becomes "(2)". Zero or a negative value falls through to the
                    // plain deadlock cycle index; for example 1 becomes "1".
                    if (threadDumpItem.getBlockedDeadlockCycleIndex() > 0)
                    {
                        StringBuilder cycleBuilder = new StringBuilder();
                        cycleBuilder.append('(');
                        cycleBuilder.append(threadDumpItem.getBlockedDeadlockCycleIndex());
                        cycleBuilder.append(')');
                        deadlockCycle = cycleBuilder.toString();
                    }
                    else
                    {
                        deadlockCycle = Integer.toString(threadDumpItem.getDeadlockCycleIndex());
                    }
                }

                return new NormalString(deadlockCycle);
            }
        case ProviderUtils.PRIORITY:
            // getPriority must be non-null, because its display text is read directly.
            return new NormalString(threadDumpItem.getPriority().getDisplayText());
        case ProviderUtils.CLASSLOADER:
            return new NormalClassLoader(threadDumpItem.getContextClassLoader());
        case ProviderUtils.CPU_TIME:
            // The CPU time is passed unscaled with the flag true, the same as in
            // getThreadDumpStatisticEntry's case 5.
            return new ElapsedTime(threadDumpItem.getCpuTime(), true);
        case ProviderUtils.ELAPSED_TIME:
            return new ElapsedTime(threadDumpItem.getElapsedTime(), false);
        case ProviderUtils.TOTAL_BYTES:
            return new NrOfBytes(threadDumpItem.getMemoryConsumption());
        case ProviderUtils.FILE_BYTES_READ:
            return new NrOfBytes(threadDumpItem.getFileBytesRead());
        case ProviderUtils.FILE_BYTES_WRITTEN:
            return new NrOfBytes(threadDumpItem.getFileBytesWritten());
        case ProviderUtils.SOCKET_BYTES_READ:
            return new NrOfBytes(threadDumpItem.getSocketBytesRead());
        case ProviderUtils.SOCKET_BYTES_WRITTEN:
            return new NrOfBytes(threadDumpItem.getSocketBytesWritten());
        case ProviderUtils.NR_OPEN_FILES:
            return new NrOfOpenedFiles(threadDumpItem.getNumFilesOpen());
        case ProviderUtils.NR_OPEN_SOCKETS:
            return new NrOfOpenedSockets(threadDumpItem.getNumSocketsOpen());
        case NR_MONITOR_ENTER:
            // These later cases use the same constants without the class prefix; they resolve to
            // the same values inside this class.
            return new NrOfInvocations(threadDumpItem.getContentedEnterCount());
        case TIME_MONITOR_ENTER:
            // The literal 1000L makes the multiplication use long arithmetic whatever integral
            // type the getter returns. For example, 250 ms becomes 250 * 1000 * 1000 = 250,000,000
            // ns, and the product only overflows above about 9.2e12 ms.
            return new ElapsedTime(threadDumpItem.getContentedEnterTime() * 1000L * 1000L, true); // milliseconds -> nanoseconds
        case NR_MONITOR_WAITS:
            return new NrOfInvocations(threadDumpItem.getMonitorWaitCount());
        case TIME_MONITOR_WAITS:
            // It uses the same millisecond-to-nanosecond scaling as index 19, so 3 ms becomes
            // 3,000,000 ns.
            return new ElapsedTime(threadDumpItem.getMonitorWaitTime() * 1000L * 1000L, true); // milliseconds -> nanoseconds
        case NR_THREAD_SLEEPS:
            return new NrOfInvocations(threadDumpItem.getSleepCount());
        case TIME_THREAD_SLEEPS:
            // It uses the same scaling, and the flag stays true as for the other monitor times.
            return new ElapsedTime(threadDumpItem.getSleepTime() * 1000L * 1000L, true); // milliseconds -> nanoseconds
        default:
            // An index above 23 or below 0 fails the assertion only when assertions are enabled;
            // otherwise the method returns null.
            assert false;
        }
        return null;
    }

    /**
     * Returns the typed entry for the dump tree item.
     * @param item dump tree item to generate entry for
     * @return dump tree item entry
     */
    public static ProviderEntry getThreadDumpEntry(ThreadDumpTreeItem<ThreadDumpValue> item)
    {
        // If none of the type checks below match, e stays null, and a MixedProviderEntry is still
        // built around it.
        ProviderEntry e = null;
        // Both root and sub description nodes show the thread's name, read through the node's
        // value, so such nodes need a non-null value and item.
        if (item.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_ROOT_DESCRIPTION || item.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_SUB_DESCRIPTION)
        {
            // The extra argument true distinguishes this name cell from the single-argument
            // NormalThreadName built in getThreadDumpStatisticEntry.
            e = new NormalThreadName(item.getValue().getThreadDumpItem().getName(), true);
        }
        else if (item.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_STACKFRAME)
        {
            // A stack frame node is shown through its method location.
            e = new StackFrameEntry(item.getMethodLocation());
        }
        else if (item.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_WAITING)
        {
            // The three monitor node types differ only in the MonitorObjectUsage passed with the
            // same monitor object.
            e = new MonitorObjectEntry(item.getMonitorObject(), MonitorObjectUsage.WAITING);
        }
        else if (item.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_LOCKED)
        {
            e = new MonitorObjectEntry(item.getMonitorObject(), MonitorObjectUsage.LOCKED);
        }
        else if (item.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_BLOCKED)
        {
            e = new MonitorObjectEntry(item.getMonitorObject(), MonitorObjectUsage.BLOCKED);
        }
        else if (item.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_BLOCKEDLIST)
        {
            // This text is fixed and, unlike the column headers, is not passed through I18n._t.
            e = new NormalString("locked by this thread:"); //$NON-NLS-1$
        }
        else if (item.getThreadDumpTreeItemType() == ThreadDumpTreeItemType.THREAD_SOCKETINFO)
        {
            // Host names are resolved through the session's host name manager before toString
            // builds the text, and this resolution runs again on every call for a socket node.
            item.getSocketInfo().resolveHostnames(item.getSession().getHostNameManager());
            e = new NormalString(item.getSocketInfo().toString());
        }
        // Every node type yields a MixedProviderEntry, so callers get one entry class whichever
        // branch produced the cell.
        return new MixedProviderEntry(e);
    }
}
