/*
 * Answers VM and thread monitoring queries by asking VmNatives for a raw byte buffer, wrapping it
 * in a DiagBufReader and passing it to the matching Impl constructor or static read method. An
 * IOException in that step is logged through the tracer for VmInfo. The method then returns null,
 * or an empty array in findDeadlocks. Per-thread queries come in pairs: the thread-id form
 * resolves a Thread through VmHelper.getThread and only then calls the Thread form. User,
 * application, request and session values are stored as ThreadAnnotation entries, while thread
 * tags and stack-dump counters go through native calls.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.impl.common.monitor.vm.Util;
import com.sap.jvm.impl.monitor.thread.DeadlockImpl;
import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.thread.Deadlock;
import com.sap.jvm.monitor.vm.ExtendedVmSnapshot;
import com.sap.jvm.monitor.vm.GcProblemReportingMBean;
import com.sap.jvm.monitor.vm.MonitorInfo;
import com.sap.jvm.monitor.vm.SystemProblemReportingMBean;
import com.sap.jvm.monitor.vm.ThreadAnnotation;
import com.sap.jvm.monitor.vm.ThreadAnnotationKey;
import com.sap.jvm.monitor.vm.ThreadAppInfo;
import com.sap.jvm.monitor.vm.ThreadIoInfo;
import com.sap.jvm.monitor.vm.ThreadMemoryInfo;
import com.sap.jvm.monitor.vm.ThreadSnapshot;
import com.sap.jvm.monitor.vm.ThreadStateInfo;
import com.sap.jvm.monitor.vm.ThreadTimeInfo;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.monitor.vm.VmProfilingInfo;
import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.monitor.vm.VmStateInfo;
import com.sap.jvm.monitor.vm.VmTimeInfo;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * Provides delegate methods to {@link com.sap.jvm.monitor.vm.VmInfo}
 */
public class VmInfo extends com.sap.jvm.monitor.vm.VmInfo {

    /**
     * Holds no fields, so every call fetches fresh data from the VM and nothing is cached; two
     * calls in a row can return different results.
     */
    public static class VmInfoDelegateImpl implements VmInfoDelegate {

        public String encode() {
            // The accounting index is fetched first because the unique-id lookup takes it as its
            // argument; Util.encode then combines the index and that generation value into one
            // string.
            int accountingIndex = VmNatives.getCurrentVmIndex0();
            int generation = VmNatives.getVmUniqueId0(accountingIndex);
            return Util.encode(accountingIndex, generation);
        }

        /**
         * Thread ids come from VmHelper rather than from a native buffer, so this method has no
         * parsing step and no IOException handling.
         */
        public long[] getAllThreadIds() {
            return VmHelper.getAllThreadIds();
        }

        public ThreadSnapshot[] getAllThreadSnapshot() {
            try {
                // One native buffer holds the snapshots of all threads, and readThreadSnapshots
                // splits it into an array. getThreadSnapshot(Thread) instead parses a single
                // snapshot with the constructor.
                byte[] rawData = VmNatives.getVmAllThreadSnapshots0();
                return ThreadSnapshotImpl
                        .readThreadSnapshots(new DiagBufReader(rawData));
            } catch (IOException ioe) {
                // The tracer is obtained only when reading fails; every reader below repeats this
                // pattern, keyed to the outer VmInfo class.
                Tracer t = TracerFactory.getTracer(VmInfo.class);
                t.error("Unexpected exception during reading thread snapshot information.",
                        ioe);
            }
            // Reached only after a logged IOException, so callers must treat null as a failed read
            // rather than as empty data.
            return null;
        }

        public VmDebugInfo getDebugInfo() {
            try {
                byte[] rawData = VmNatives.getVmDebugInfo0();
                return new VmDebugInfoImpl(new DiagBufReader(rawData));
            } catch (IOException ioe) {
                Tracer t = TracerFactory.getTracer(VmInfo.class);
                t
                        .error(
                                "Unexpected exception during reading debug information.",
                                ioe);
            }
            return null;
        }

        public VmProfilingInfo getProfilingInfo() {
            try {
                byte[] rawData = VmNatives.getVmProfilingInfo0();
                VmProfilingInfo pi = new VmProfilingInfoImpl(new DiagBufReader(
                        rawData));
                return pi;
            } catch (IOException ioe) {
                Tracer t = TracerFactory.getTracer(VmInfo.class);
                t
                        .error(
                                "Unexpected exception during reading profiling information.",
                                ioe);
            }
            return null;
        }

        public VmMemoryInfo getMemoryInfo() {
            try {
                byte[] rawData = VmNatives.getVmMemoryInfo0();
                return new VmMemoryInfoImpl(new DiagBufReader(rawData));
            } catch (IOException ioe) {
                Tracer t = TracerFactory.getTracer(VmInfo.class);
                t
                        .error(
                                "Unexpected exception during reading memory information.",
                                ioe);
            }
            return null;
        }

        public MonitorInfo[] getMonitorInfo() {
            try {
                byte[] rawData = VmNatives.getMonitorInfo0();
                // Monitor data arrives as a list in one buffer and is parsed by a static read
                // method, like the all-thread snapshot, rather than by a single constructor.
                return MonitorInfoImpl.readMonitorInfos(new DiagBufReader(
                        rawData));
            } catch (IOException ioe) {
                Tracer t = TracerFactory.getTracer(VmInfo.class);
                t
                        .error(
                                "Unexpected exception during reading monitor information.",
                                ioe);
            }
            return null;
        }

        public ExtendedVmSnapshot getSnapshot() {
            try {
                byte[] rawData = VmNatives.getExtendedVmSnapshot0();
                // Parsed from the whole buffer by one constructor, like the debug, profiling,
                // memory, state, start and time readers.
                return new ExtendedVmSnapshotImpl(new DiagBufReader(rawData));
            } catch (IOException ioe) {
                ioe.printStackTrace();
                Tracer t = TracerFactory.getTracer(VmInfo.class);
                t
                        .error(
                                "Unexpected exception during reading extended VM snapshot information.",
                                ioe);
            }
            return null;
        }

        public VmStateInfo getStateInfo() {
            try {
                byte[] rawData = VmNatives.getVmStateInfo0();
                return new VmStateInfoImpl(new DiagBufReader(rawData));
            } catch (IOException ioe) {
                Tracer t = TracerFactory.getTracer(VmInfo.class);
                t
                        .error(
                                "Unexpected exception during reading state information.",
                                ioe);
            }
            return null;
        }

        public VmStartInfo getStartInfo() {
            try {
                byte[] rawData = VmNatives.getVmStartInfo0();
                return new VmStartInfoImpl(new DiagBufReader(rawData));
            } catch (IOException ioe) {
                Tracer t = TracerFactory.getTracer(VmInfo.class);
                t
                        .error(
                                "Unexpected exception during reading start information.",
                                ioe);
            }
            return null;
        }

        public ThreadAppInfo getThreadAppInfo(long threadId) {
            // When VmHelper.getThread finds no Thread for the id, null is returned without any
            // native call. The other id-based getters below follow the same rule.
            Thread thread = VmHelper.getThread(threadId);
            return thread != null ? getThreadAppInfo(thread) : null;
        }

        public ThreadAppInfo getThreadAppInfo(Thread thread) {
            try {
                byte[] rawData = VmNatives.getThreadAppInfo0(thread);
                // The native call may return null for this thread, and that is passed on as null
                // without parsing. A null result here therefore means either no data or a logged
                // read failure.
                return rawData != null ? new ThreadAppInfoImpl(
                        new DiagBufReader(rawData)) : null;
            } catch (IOException ioe) {
                Tracer t = TracerFactory.getTracer(VmInfo.class);
                t
                        .error(
                                "Unexpected exception while reading thread application information.",
                                ioe);
            }
            return null;
        }

        public ThreadIoInfo getThreadIoInfo(long threadId) {
            Thread thread = VmHelper.getThread(threadId);
            return thread != null ? getThreadIoInfo(thread) : null;
        }

        public ThreadIoInfo getThreadIoInfo(Thread thread) {
            try {
                byte[] rawData = VmNatives.getThreadIoInfo0(thread);
                return rawData != null ? new ThreadIoInfoImpl(new DiagBufReader(
                        rawData)) : null;
            } catch (IOException ioe) {
                Tracer t = TracerFactory.getTracer(VmInfo.class);
                t
                        .error(
                                "Unexpected exception while reading thread Io statistics.",
                                ioe);
            }
            return null;
        }

        public ThreadMemoryInfo getThreadMemoryInfo(long threadId) {
            Thread thread = VmHelper.getThread(threadId);
            return thread != null ? getThreadMemoryInfo(thread) : null;
        }

        public ThreadMemoryInfo getThreadMemoryInfo(Thread thread) {
            try {
                byte[] rawData = VmNatives.getThreadMemoryInfo0(thread);
                return rawData != null ? new ThreadMemoryInfoImpl(
                        new DiagBufReader(rawData)) : null;
            } catch (IOException ioe) {
                Tracer t = TracerFactory.getTracer(VmInfo.class);
                t
                        .error(
                                "Unexpected exception while reading thread memory information.",
                                ioe);
            }
            return null;
        }

        public ThreadSnapshot getThreadSnapshot(long threadId) {
            Thread thread = VmHelper.getThread(threadId);
            return thread != null ? getThreadSnapshot(thread) : null;
        }

        public ThreadSnapshot getThreadSnapshot(Thread thread) {
            try {
                byte[] rawData = VmNatives.getThreadSnapshot0(thread);
                return rawData != null ? new ThreadSnapshotImpl(
                        new DiagBufReader(rawData)) : null;
            } catch (IOException ioe) {
                Tracer t = TracerFactory.getTracer(VmInfo.class);
                t
                        .error(
                                "Unexpected exception while reading thread snapshot information.",
                                ioe);
            }
            return null;
        }

        /**
         * Without a thread argument the tag comes straight from the native call, with no Thread
         * lookup and no null check.
         */
        public short getThreadTag() {
            return VmNatives.getThreadTag0();
        }

        public short getThreadTag(long threadId) {
            Thread thread = VmHelper.getThread(threadId);
            // -1 is returned when no Thread matches the id, because a short result cannot be null.
            return thread != null ? getThreadTag(thread) : (short) -1;
        }

        public short getThreadTag(Thread thread) {
            // Unlike the id form, which returns -1 for an unknown id, a null Thread is rejected
            // here with a NullPointerException before any native call.
            if (thread == null) {
                throw new NullPointerException("Thread parameter is null.");
            }

            return VmNatives.getThreadTag0(thread);
        }

        public String getUser() {
            // Uses the getAnnotation form that takes no thread. getUser(Thread) passes the thread
            // explicitly.
            return ThreadAnnotation.getAnnotation(ThreadAnnotationKey.USER);
        }

        public String getUser(long threadId) {
            // An unknown id yields null here, while passing a null Thread to getUser(Thread)
            // throws a NullPointerException.
            Thread thread = VmHelper.getThread(threadId);
            return thread != null ? getUser(thread) : null;
        }

        public String getUser(Thread thread) {
            if (thread == null) {
                throw new NullPointerException("Thread parameter is null.");
            }

            return ThreadAnnotation
                    .getAnnotation(ThreadAnnotationKey.USER, thread);
        }

        public ThreadStateInfo getThreadStateInfo(long threadId) {
            Thread thread = VmHelper.getThread(threadId);
            return thread != null ? getThreadStateInfo(thread) : null;
        }

        public ThreadStateInfo getThreadStateInfo(Thread thread) {
            try {
                byte[] rawData = VmNatives.getThreadStateInfo0(thread);
                return rawData != null ? new ThreadStateInfoImpl(
                        new DiagBufReader(rawData)) : null;
            } catch (IOException ioe) {
                Tracer t = TracerFactory.getTracer(VmInfo.class);
                t
                        .error(
                                "Unexpected exception while reading thread state information.",
                                ioe);
            }
            return null;
        }

        public ThreadTimeInfo getThreadTimeInfo(long threadId) {
            Thread thread = VmHelper.getThread(threadId);
            return thread != null ? getThreadTimeInfo(thread) : null;
        }

        public ThreadTimeInfo getThreadTimeInfo(Thread thread) {
            try {
                byte[] rawData = VmNatives.getThreadTimeInfo0(thread);
                return rawData != null ? new ThreadTimeInfoImpl(
                        new DiagBufReader(rawData)) : null;
            } catch (IOException ioe) {
                Tracer t = TracerFactory.getTracer(VmInfo.class);
                t
                        .error(
                                "Unexpected exception while reading thread time"
                                        + "information.", ioe);
            }
            return null;
        }

        public VmTimeInfo getTimeInfo() {
            try {
                byte[] rawData = VmNatives.getVmTimeInfo0();
                return new VmTimeInfoImpl(new DiagBufReader(rawData));
            } catch (IOException ioe) {
                Tracer t = TracerFactory.getTracer(VmInfo.class);
                t
                        .error(
                                "Unexpected exception during reading time information.",
                                ioe);
            }
            return null;
        }

        public void setApplicationName(String appName) {
            // The application, request, session and user setters each write a ThreadAnnotation
            // entry under their own key. getUser reads back the USER entry that setUser writes.
            ThreadAnnotation.setAnnotation(ThreadAnnotationKey.APPLICATION,
                    appName);
        }

        public void setComponentName(String compName) {
            // nothing to do
        }

        public void setRequestId(String requestId) {
            ThreadAnnotation.setAnnotation(ThreadAnnotationKey.REQUEST,
                    requestId);
        }

        public void setSessionId(String sessionId) {
            ThreadAnnotation.setAnnotation(ThreadAnnotationKey.SESSION,
                    sessionId);
        }

        public void setUser(String user) {
            ThreadAnnotation.setAnnotation(ThreadAnnotationKey.USER, user);
        }

        public void setThreadTag(short tag) {
            // Tags through a dedicated native call for the current thread instead of resolving a
            // Thread object.
            VmNatives.setTagForCurrentThread0(tag);
        }

        public void setThreadTag(long threadId, short tag) {
            Thread thread = VmHelper.getThread(threadId);
            // An unknown id is ignored silently, whereas setThreadTag(Thread, short) throws a
            // NullPointerException when given a null Thread.
            if (thread != null) {
                setThreadTag(thread, tag);
            }
        }

        public void setThreadTag(Thread thread, short tag) {
            if (thread == null) {
                throw new NullPointerException(
                        "The parameter \"thread\" is null.");
            }

            VmNatives.setTagForThread0(thread, tag);
        }

        public void resetThreadStackDumpCounters() {
            VmNatives.resetThreadStackDumpCounters0();
        }

        public Deadlock[] findDeadlocks() {
            try {
                byte[] rawData = VmNatives.findDeadlocks0();
                return DeadlockImpl.readDeadlocks(new DiagBufReader(rawData));
            } catch (IOException ioe) {
                Tracer t = TracerFactory.getTracer(VmInfo.class);
                t
                        .error(
                                "Unexpected exception during reading deadlocks.",
                                ioe);
            }
            // On a read failure this method returns an empty array, not null, so callers can loop
            // over the result without a null check.
            return new Deadlock[0];
        }

        public GcProblemReportingMBean getGcProblemReportingMBean() {
            // A new reporting object is created on each call. The GC and system problem getters
            // keep no reference to what they return.
            return new GcProblemReporting();
        }

        public SystemProblemReportingMBean getSystemProblemReportingMBean() {
            return new SystemProblemReporting();
        }

    }
}
