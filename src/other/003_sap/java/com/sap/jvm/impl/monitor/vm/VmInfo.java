/*
 * Collects virtual machine and per-thread diagnostic data from the native layer, which returns it
 * as byte buffers; each getter wraps the buffer in a DiagBufReader and decodes it into a matching
 * Impl object or array. Methods that take a thread id look up the live Thread through
 * VmHelper.getThread and pass it to the Thread overload, so all per-thread decoding sits in one
 * place. Most read failures (IOException) are logged through a Tracer for VmInfo and turned into
 * null; findDeadlocks returns an empty array instead. Application, request, session and user
 * values go through ThreadAnnotation keys rather than native calls, and the delegate keeps no
 * state between calls.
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
import com.sap.jvm.util.Tracer;
import com.sap.jvm.util.TracerFactory;
import com.sap.jvm.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * Access to the data provided by the native layer related to the virtual machine resource.
 */
public class VmInfo extends com.sap.jvm.monitor.vm.VmInfo {
    
    /**
     * Implementation of the virtual machine delegate.
     */
    public static class VmInfoDelegateImpl implements VmInfoDelegate {

        /**
         * The delegate has no fields, so every call reaches the native layer afresh and nothing is
         * cached between queries.
         */
        public VmInfoDelegateImpl() {
        }

        /**
         * {@inheritDoc}
         */
        public String encode() {
            // The VM index must be read first, because the unique id is looked up for that index;
            // Util.encode then combines the two values into the returned string.
            int index = VmNatives.getCurrentVmIndex();
            int uniqueId = VmNatives.getVmUniqueId(index);
            return Util.encode(index, uniqueId);
        }

        /**
         * {@inheritDoc}
         */
        public long[] getAllThreadIds() {
            // Unlike the other getters, no buffer is decoded here; the id list comes directly from
            // VmHelper.
            return VmHelper.getAllThreadIds();
        }

        /**
         * {@inheritDoc}
         */
        public ThreadSnapshot[] getAllThreadSnapshot() {
            final ThreadSnapshot[] snapshot;
            try {
                // A single native buffer holds the snapshots of all threads, so it is decoded with
                // the static array reader rather than a single ThreadSnapshotImpl constructor.
                final byte[] bytes = VmNatives.getVmAllThreadSnapshots();
                final DiagBufReader diagBufReader = new DiagBufReader(bytes);
                snapshot = ThreadSnapshotImpl.readThreadSnapshots(diagBufReader);
            } catch (final IOException e) {
                final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
                tracer.error("Unexpected exception during reading thread snapshot information.", e);
                // A decode failure yields null rather than a partial array, so callers must treat
                // null as "no data" and not as "no threads".
                return null;
            }
            return snapshot;
        }

        /**
         * {@inheritDoc}
         */
        public VmDebugInfo getDebugInfo() {
            final VmDebugInfo debugInfo;
            try {
                // Same fetch, wrap and decode steps as the other VM-wide getters; only the native
                // source and the Impl type change.
                final byte[] bytes = VmNatives.getVmDebugInfo();
                final DiagBufReader diagBufReader = new DiagBufReader(bytes);
                debugInfo = new VmDebugInfoImpl(diagBufReader);
            } catch (final IOException e) {
                final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
                tracer.error("Unexpected exception during reading debug information.", e);
                // As in the sibling getters, the exception is logged and not rethrown, and the
                // caller sees null.
                return null;
            }
            return debugInfo;
        }

        /**
         * {@inheritDoc}
         */
        public VmProfilingInfo getProfilingInfo() {
            final VmProfilingInfo profilingInfo;
            try {
                // Profiling data is decoded by the VmProfilingInfoImpl constructor directly from
                // the reader positioned at the buffer start.
                final byte[] bytes = VmNatives.getVmProfilingInfo();
                final DiagBufReader diagBufReader = new DiagBufReader(bytes);
                profilingInfo = new VmProfilingInfoImpl(diagBufReader);
            } catch (final IOException e) {
                final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
                tracer.error("Unexpected exception during reading profiling information.", e);
                return null;
            }
            return profilingInfo;
        }

        /**
         * {@inheritDoc}
         */
        public VmMemoryInfo getMemoryInfo() {
            final VmMemoryInfo memInfo;
            try {
                // Memory data comes from its own native buffer, so it is not taken from the same
                // moment as the state or time info read by other calls.
                final byte[] bytes = VmNatives.getVmMemoryInfo();
                final DiagBufReader diagBufReader = new DiagBufReader(bytes);
                memInfo = new VmMemoryInfoImpl(diagBufReader);
            } catch (final IOException e) {
                final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
                tracer.error("Unexpected exception during reading memory information.", e);
                return null;
            }
            return memInfo;
        }

        /**
         * {@inheritDoc}
         */
        public MonitorInfo[] getMonitorInfo() {
            final MonitorInfo[] monitorInfos;
            try {
                // Monitors come as a sequence in one buffer, so MonitorInfoImpl's static reader
                // returns an array rather than a single object.
                final byte[] bytes = VmNatives.getMonitorInfo();
                final DiagBufReader diagBufReader = new DiagBufReader(bytes);
                monitorInfos = MonitorInfoImpl.readMonitorInfos(diagBufReader);
            } catch (final IOException e) {
                final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
                tracer.error("Unexpected exception during reading monitor information.", e);
                return null;
            }
            return monitorInfos;
        }

        /**
         * {@inheritDoc}
         */
        public ExtendedVmSnapshot getSnapshot() {
            final ExtendedVmSnapshot extVmSnapshot;
            try {
                // The extended snapshot is read as one buffer and decoded by one constructor, so
                // its parts come from a single native read.
                final byte[] bytes = VmNatives.getExtendedVmSnapshot();
                final DiagBufReader diagBufReader = new DiagBufReader(bytes);
                extVmSnapshot = new ExtendedVmSnapshotImpl(diagBufReader);
            } catch (final IOException e) {
                // This is the only getter that also prints the stack trace to standard error
                // before tracing the exception.
                e.printStackTrace();
                final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
                tracer.error("Unexpected exception during reading extended VM snapshot information.", e);
                return null;
            }
            return extVmSnapshot;
        }

        /**
         * {@inheritDoc}
         */
        public VmStateInfo getStateInfo() {
            final VmStateInfo stateInfo;
            try {
                // State info uses the same fetch, wrap and decode pattern; a failed decode is
                // logged and reported as null.
                final byte[] bytes = VmNatives.getVmStateInfo();
                final DiagBufReader diagBufReader = new DiagBufReader(bytes);
                stateInfo = new VmStateInfoImpl(diagBufReader);
            } catch (final IOException e) {
                final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
                tracer.error("Unexpected exception during reading state information.", e);
                return null;
            }
            return stateInfo;
        }

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings("deprecation")
        public VmStartInfo getStartInfo() {
            final VmStartInfo startInfo;
            try {
                // The deprecation suppression applies to the whole method, including the
                // VmStartInfoImpl construction below.
                final byte[] bytes = VmNatives.getVmStartInfo();
                final DiagBufReader diagBufReader = new DiagBufReader(bytes);
                startInfo = new VmStartInfoImpl(diagBufReader);
            } catch (final IOException e) {
                final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
                tracer.error("Unexpected exception during reading start information.", e);
                return null;
            }
            return startInfo;
        }

        /**
         * {@inheritDoc}
         */
        public ThreadAppInfo getThreadAppInfo(long threadId) {
            // The id is resolved to a live Thread first; if none matches, null is returned without
            // calling the native layer.
            final Thread thread = VmHelper.getThread(threadId);
            if (thread != null) {
                return getThreadAppInfo(thread);
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        public ThreadAppInfo getThreadAppInfo(Thread thread) {
            final ThreadAppInfo threadAppInfo;
            try {
                // A null buffer is checked before wrapping, since it means the native layer could
                // not collect data for this thread.
                final byte[] bytes = VmNatives.getThreadAppInfo(thread);
                if (bytes == null) {
                    // NULL indicates not able to get data
                    return null;
                }
                final DiagBufReader diagBufReader = new DiagBufReader(bytes);
                // Both a null buffer and a decode failure end in null, so callers cannot tell the
                // two cases apart.
                threadAppInfo = new ThreadAppInfoImpl(diagBufReader);
            } catch (final IOException e) {
                final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
                tracer.error("Unexpected exception while reading thread application information.", e);
                return null;
            }
            return threadAppInfo;
        }

        /**
         * {@inheritDoc}
         */
        public ThreadIoInfo getThreadIoInfo(long threadId) {
            // An unknown id gives null, the same result as a failed native read in the Thread
            // overload.
            final Thread thread = VmHelper.getThread(threadId);
            if (thread != null) {
                return getThreadIoInfo(thread);
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        public ThreadIoInfo getThreadIoInfo(Thread thread) {
            final ThreadIoInfo threadIoInfo;
            try {
                // The native layer may return null for this thread, and that case is handled
                // before any decoding.
                final byte[] result = VmNatives.getThreadIoInfo(thread);
                if (result == null) {
                    // NULL indicates not able to get data
                    return null;
                }
                final DiagBufReader diagBufReader = new DiagBufReader(result);
                threadIoInfo = new ThreadIoInfoImpl(diagBufReader);
            } catch (final IOException e) {
                final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
                tracer.error("Unexpected exception while reading thread Io statistics.", e);
                return null;
            }
            return threadIoInfo;
        }

        /**
         * {@inheritDoc}
         */
        public long[] getCurrentThreadNetworkTraffic() {
            // The native call fills this two-slot array in place and reports success as a boolean;
            // if it reports false, the array is dropped and null is returned.
            final long[] result = new long[2];
            if (VmNatives.getCurrentThreadNetworkTraffic(result)) {
                return result;
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        public ThreadMemoryInfo getThreadMemoryInfo(long threadId) {
            // This lookup pattern is repeated for each per-thread getter, so a change to id
            // resolution affects all of them alike.
            final Thread thread = VmHelper.getThread(threadId);
            if (thread != null) {
                return getThreadMemoryInfo(thread);
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        public ThreadMemoryInfo getThreadMemoryInfo(Thread thread) {
            final ThreadMemoryInfo threadMemoryInfo;
            try {
                // Per-thread memory data is only decoded when the native layer returns a buffer.
                final byte[] bytes = VmNatives.getThreadMemoryInfo(thread);
                if (bytes == null) {
                    // NULL indicates not able to get data
                    return null;
                }
                final DiagBufReader diagBufReader = new DiagBufReader(bytes);
                threadMemoryInfo = new ThreadMemoryInfoImpl(diagBufReader);
            } catch (final IOException e) {
                final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
                tracer.error("Unexpected exception while reading thread memory information.", e);
                return null;
            }
            return threadMemoryInfo;
        }

        /**
         * {@inheritDoc}
         */
        public ThreadSnapshot getThreadSnapshot(long threadId) {
            // Resolves the id and delegates; null means either no such thread or no data for it.
            final Thread thread = VmHelper.getThread(threadId);
            if (thread != null) {
                return getThreadSnapshot(thread);
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        public ThreadSnapshot getThreadSnapshot(Thread thread) {
            final ThreadSnapshot threadSnapshot;
            try {
                // A single thread's snapshot is decoded with the ThreadSnapshotImpl constructor,
                // not the array reader used for all threads.
                final byte[] bytes = VmNatives.getThreadSnapshot(thread);
                if (bytes == null) {
                    // NULL indicates not able to get data
                    return null;
                }
                final DiagBufReader diagBufReader = new DiagBufReader(bytes);
                threadSnapshot = new ThreadSnapshotImpl(diagBufReader);
            } catch (final IOException e) {
                final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
                tracer.error("Unexpected exception while reading thread snapshot information.", e);
                return null;
            }
            return threadSnapshot;
        }

        /**
         * {@inheritDoc}
         */
        public short getThreadTag() {
            // With no argument, the tag of the calling thread is read natively without any Thread
            // lookup.
            return VmNatives.getThreadTag();
        }

        /**
         * {@inheritDoc}
         */
        public short getThreadTag(long threadId) {
            final Thread thread = VmHelper.getThread(threadId);
            if (thread != null) {
                return getThreadTag(thread);
            }
            // The return type is a primitive short and cannot be null, so -1 signals that no
            // thread matched the id; a stored tag of -1 returns the same value.
            return -1;
        }

        /**
         * {@inheritDoc}
         */
        public short getThreadTag(Thread thread) {
            // A null Thread is rejected here with an explicit exception before the native call;
            // the id overload never passes null because it checks first.
            if (thread == null) {
                throw new NullPointerException("Thread parameter is null.");
            }
            return VmNatives.getThreadTag(thread);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getUser() {
            // The user is read from the annotation stored under the USER key with no Thread
            // argument, the same form setUser writes with.
            return ThreadAnnotation.getAnnotation(ThreadAnnotationKey.USER);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getUser(long threadId) {
            // An unknown id returns null here, while a null Thread passed to the other overload
            // throws.
            final Thread thread = VmHelper.getThread(threadId);
            if (thread != null) {
                return getUser(thread);
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getUser(Thread thread) {
            if (thread == null) {
                throw new NullPointerException("Thread parameter is null.");
            }
            // Reads the USER annotation of the given thread and not of the caller.
            return ThreadAnnotation.getAnnotation(ThreadAnnotationKey.USER, thread);
        }
        
        /**
         * {@inheritDoc}
         */
        public ThreadStateInfo getThreadStateInfo(long threadId) {
            // Same id-to-Thread lookup as the other per-thread getters; no match gives null.
            final Thread thread = VmHelper.getThread(threadId);
            if (thread != null) {
                return getThreadStateInfo(thread);
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        public ThreadStateInfo getThreadStateInfo(Thread thread) {
            final ThreadStateInfo threadStateInfo;
            try {
                // State info is fetched per thread, and a null buffer means the native layer had
                // no data for it.
                final byte[] bytes = VmNatives.getThreadStateInfo(thread);
                if (bytes == null) {
                    // NULL indicates not able to get data
                    return null;
                }
                final DiagBufReader diagBufReader = new DiagBufReader(bytes);
                threadStateInfo = new ThreadStateInfoImpl(diagBufReader);
            } catch (final IOException e) {
                final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
                tracer.error("Unexpected exception while reading thread state information.", e);
                return null;
            }
            return threadStateInfo;
        }

        /**
         * {@inheritDoc}
         */
        public ThreadTimeInfo getThreadTimeInfo(long threadId) {
            // Resolves the id and delegates to the Thread overload for time info.
            final Thread thread = VmHelper.getThread(threadId);
            if (thread != null) {
                return getThreadTimeInfo(thread);
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        public ThreadTimeInfo getThreadTimeInfo(Thread thread) {
            final ThreadTimeInfo threadTimeInfo;
            try {
                // Time info for one thread is decoded only when the native layer supplies a
                // buffer.
                final byte[] bytes = VmNatives.getThreadTimeInfo(thread);
                if (bytes == null) {
                    // NULL indicates not able to get data
                    return null;
                }
                final DiagBufReader diagBufReader = new DiagBufReader(bytes);
                threadTimeInfo = new ThreadTimeInfoImpl(diagBufReader);
            } catch (final IOException e) {
                final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
                tracer.error("Unexpected exception while reading thread timeinformation.", e);
                return null;
            }
            return threadTimeInfo;
        }

        /**
         * {@inheritDoc}
         */
        public VmTimeInfo getTimeInfo() {
            final VmTimeInfo timeInfo;
            try {
                // VM-wide time info needs no thread argument and follows the same null-on-failure
                // rule as the other VM getters.
                final byte[] bytes = VmNatives.getVmTimeInfo();
                final DiagBufReader diagBufReader = new DiagBufReader(bytes);
                timeInfo = new VmTimeInfoImpl(diagBufReader);
            } catch (final IOException e) {
                final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
                tracer.error("Unexpected exception during reading time information.", e);
                return null;
            }
            return timeInfo;
        }

        /**
         * {@inheritDoc}
         */
        public void setApplicationName(String applicationName) {
            // The application name is stored under the APPLICATION key using the same no-thread
            // form of setAnnotation as the other setters.
            ThreadAnnotation.setAnnotation(ThreadAnnotationKey.APPLICATION, applicationName);
        }

        /**
         * {@inheritDoc}
         */
        public void setComponentName(String componentName) {
            // The component name is ignored.
        }

        /**
         * {@inheritDoc}
         */
        public void setRequestId(String requestId) {
            // The request id is stored under the REQUEST annotation key; no native call is made.
            ThreadAnnotation.setAnnotation(ThreadAnnotationKey.REQUEST, requestId);
        }

        /**
         * {@inheritDoc}
         */
        public void setSessionId(String sessionId) {
            // The session id is stored under the SESSION annotation key.
            ThreadAnnotation.setAnnotation(ThreadAnnotationKey.SESSION, sessionId);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setUser(String user) {
            // Writes the USER key that the no-argument getUser reads back.
            ThreadAnnotation.setAnnotation(ThreadAnnotationKey.USER, user);
        }

        /**
         * {@inheritDoc}
         */
        public void setThreadTag(short tag) {
            // Tags the calling thread natively; the no-argument getThreadTag reads that tag back.
            VmNatives.setTagForCurrentThread(tag);
        }

        /**
         * {@inheritDoc}
         */
        public void setThreadTag(long threadId, short tag) {
            // An id with no live thread is ignored without error, unlike the Thread overload,
            // which throws on null.
            final Thread thread = VmHelper.getThread(threadId);
            if (thread != null) {
                setThreadTag(thread, tag);
            }

        }

        /**
         * {@inheritDoc}
         */
        public void setThreadTag(Thread thread, short tag) {
            if (thread == null) {
                throw new NullPointerException("The parameter \"thread\" is null.");
            }

            // After the null check, the tag is passed unchanged to the native layer for the given
            // thread.
            VmNatives.setTagForThread(thread, tag);
        }

        /**
         * {@inheritDoc}
         */
        public void resetThreadStackDumpCounters() {
            // Only forwards to the native layer; nothing is returned and no Java-side state
            // changes.
            VmNatives.resetThreadStackDumpCounters();
        }

        /**
         * {@inheritDoc}
         */
        public Deadlock[] findDeadlocks() {
            final Deadlock[] deadlocks;
            try {
                // Deadlocks are found and encoded by the native layer; this method only decodes
                // the resulting buffer into an array.
                final byte[] bytes = VmNatives.findDeadlocks();
                final DiagBufReader diagBufReader = new DiagBufReader(bytes);
                deadlocks = DeadlockImpl.readDeadlocks(diagBufReader);
            } catch (final IOException e) {
                final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
                tracer.error("Unexpected exception during reading deadlocks.", e);
                // Unlike the other readers, a decode failure yields an empty array and not null,
                // so callers can loop over the result without a null check.
                return new Deadlock[0];
            }
            return deadlocks;
        }

        /**
         * {@inheritDoc}
         */
        public GcProblemReportingMBean getGcProblemReportingMBean() {
            // A new reporting object is built on each call, so two calls return distinct
            // instances.
            return new GcProblemReporting();
        }

        /**
         * {@inheritDoc}
         */
        public SystemProblemReportingMBean getSystemProblemReportingMBean() {
            // As with the GC variant, no instance is cached; each call constructs a fresh
            // SystemProblemReporting.
            return new SystemProblemReporting();
        }
    }
}
