package com.sap.jvm.impl.jdk;

import com.sap.jvm.impl.extensions.vm.ThreadStateInfoImpl;
import com.sap.jvm.impl.extensions.vm.ThreadTimeInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmMemoryInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmStartInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmStateInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmTimeInfoImpl;
import com.sap.jvm.monitor.thread.Deadlock;
import com.sap.jvm.monitor.vm.ExtendedVmSnapshot;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorInfo;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.ThreadAppInfo;
import com.sap.jvm.monitor.vm.ThreadIoInfo;
import com.sap.jvm.monitor.vm.ThreadMemoryInfo;
import com.sap.jvm.monitor.vm.ThreadSnapshot;
import com.sap.jvm.monitor.vm.ThreadStateInfo;
import com.sap.jvm.monitor.vm.ThreadTimeInfo;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.monitor.vm.VmFactory;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.monitor.vm.VmProfilingInfo;
import com.sap.jvm.monitor.vm.VmSnapshot;
import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.monitor.vm.VmStateInfo;
import com.sap.jvm.monitor.vm.VmTimeInfo;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;

import com.sun.management.HotSpotDiagnosticMXBean;
import com.sun.management.OperatingSystemMXBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.jar.JarFile;

/**
 * Stand-in for the vendor JVM's native VM factory ({@code com.sap.jvm.impl.extensions.vm.VmFactoryImpl}
 * and its native library) behind {@link VmFactory}. A standard JDK runs one VM per process: it
 * answers for that VM from java.lang.management, writing the values in the record layout the
 * project's own info classes read, and reports "not available" (null, or the documented
 * exception) where the JDK has no answer.
 */
class JdkVmFactory implements VmFactory.VmFactoryInterface {

    /** The index of the only VM in the process. */
    private static final int VM_INDEX = 0;

    private final int pid = (int) ProcessHandle.current().pid();

    private final Vm currentVm = new CurrentVm();

    /** Thread tags set through this factory (the vendor VM keeps them per thread). */
    private final Map<Thread, Short> threadTags = new WeakHashMap<>();

    @Override
    public Vm getCurrentVm() {
        return currentVm;
    }

    @Override
    public Vm[] getAllVms() {
        // other processes are other JVMs, reached through APIFactory.getVm(pid), not VMs of this one
        return new Vm[] {currentVm};
    }

    @Override
    public Vm decodeVmHandle(String encodedVmHandle) {
        // the form encodeVmHandle writes: eight hex digits of VM index, '-', the unique id (the pid)
        if (encodedVmHandle.length() < 10 || encodedVmHandle.charAt(8) != '-') {
            return null;
        }
        try {
            return Integer.parseInt(encodedVmHandle.substring(0, 8), 16) == VM_INDEX
                    && Integer.parseInt(encodedVmHandle.substring(9), 16) == pid ? currentVm : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String encodeVmHandle() {
        return String.format("%08x-%x", VM_INDEX, pid);
    }

    @Override
    public ExtendedVmSnapshot getVmSnapshot() {
        // the JDK has no per-thread memory, application or I/O data for the thread snapshots
        return null;
    }

    @Override
    public VmMemoryInfo getVmMemoryInfo() {
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        MemoryUsage nonHeap = ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage();
        long classUsed = 0, classCommitted = 0, codeUsed = 0, codeCommitted = 0;
        List<MemoryPoolMXBean> heapPools = new ArrayList<>();
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            String name = pool.getName();
            if (pool.getType() == MemoryType.HEAP) {
                heapPools.add(pool);
            } else if (name.equals("Metaspace")) {
                classUsed += pool.getUsage().getUsed();
                classCommitted += pool.getUsage().getCommitted();
            } else if (name.matches("CodeHeap.*|Code ?Cache")) {
                codeUsed += pool.getUsage().getUsed();
                codeCommitted += pool.getUsage().getCommitted();
            }
        }
        // the tenured pool; a single-pool collector (ZGC, Shenandoah) has only the one
        MemoryPoolMXBean oldGen = heapPools.stream()
                .filter(pool -> pool.getName().contains("Old") || pool.getName().contains("Tenured"))
                .findFirst().orElse(heapPools.size() == 1 ? heapPools.get(0) : null);
        long gcNr = 0, gcDuration = 0, fullGcNr = 0, fullGcDuration = 0;
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            // the JDK names its old-generation and full collectors this way
            String name = gc.getName();
            if (name.contains("Old") || name.contains("MarkSweep") || name.contains("Major")) {
                fullGcNr += Math.max(0, gc.getCollectionCount());
                fullGcDuration += Math.max(0, gc.getCollectionTime());
            } else {
                gcNr += Math.max(0, gc.getCollectionCount());
                gcDuration += Math.max(0, gc.getCollectionTime());
            }
        }
        MemoryUsage oldAfterGc = oldGen == null ? null : oldGen.getCollectionUsage();
        long oldUsedAfterGc = oldAfterGc == null ? 0 : oldAfterGc.getUsed();
        long oldMax = oldGen == null ? 0 : Math.max(0, oldGen.getUsage().getMax());
        long[] longs = {
            heap.getUsed() + nonHeap.getUsed(), heap.getUsed(), classUsed, codeUsed,
            heap.getCommitted() + nonHeap.getCommitted(), heap.getCommitted(), classCommitted, codeCommitted,
            0, 0, 0, 0,              // no shared memory pool
            gcNr + fullGcNr, fullGcNr, gcDuration + fullGcDuration, fullGcDuration,
            0, 0, 0,                 // concurrent GC time and GC work times are not available
        };
        return read(out -> {
            for (long value : longs) {
                out.writeLong(value);
            }
            for (int i = 0; i < 5; i++) {
                out.writeInt(0);     // shortages, GC spinning and OutOfMemoryError counters are not available
            }
            out.writeLong(oldUsedAfterGc);
            out.writeLong(0);        // no permanent generation
            out.writeLong(oldMax);
            out.writeLong(0);
        }, VmMemoryInfoImpl::new);
    }

    @Override
    public VmTimeInfo getVmTimeInfo() {
        // CPU time in microseconds; user, system and processing time are not available (-1)
        long cpuTime = ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getProcessCpuTime();
        return read(out -> {
            out.writeLong(cpuTime < 0 ? -1 : cpuTime / 1000);
            out.writeLong(-1);
            out.writeLong(-1);
            out.writeLong(-1);
        }, VmTimeInfoImpl::new);
    }

    @Override
    public VmStateInfo getVmStateInfo() {
        return read(out -> {
            out.writeInt(VM_INDEX);
            out.writeInt(pid);
            out.writeInt(-1);        // no trace flags: the JDK has no VM tracing
        }, VmStateInfoImpl::new);
    }

    @Override
    public VmStartInfo getVmStartInfo() {
        String command = System.getProperty("sun.java.command", "");
        String first = command.split(" ", 2)[0];
        String jarMainClass = "";
        if (first.endsWith(".jar")) {
            try (JarFile jar = new JarFile(first)) {
                String mainClass = jar.getManifest() == null ? null
                        : jar.getManifest().getMainAttributes().getValue("Main-Class");
                jarMainClass = mainClass == null ? "" : mainClass;
            } catch (IOException e) {
                // jar not readable: treat the command as a class name and arguments
            }
        }
        String vmArgs = String.join("\u0001", ManagementFactory.getRuntimeMXBean().getInputArguments());
        boolean hasMetaspace = ManagementFactory.getMemoryPoolMXBeans().stream()
                .anyMatch(pool -> pool.getName().equals("Metaspace"));
        String mainClass = jarMainClass;
        return read(out -> {
            out.writeUTF(System.getProperty("java.vm.version", ""));
            out.writeUTF(System.getProperty("user.dir", ""));
            out.writeUTF(vmArgs);    // VM flags
            out.writeUTF(vmArgs);    // VM arguments
            out.writeUTF(command);
            out.writeUTF("");        // no VM tag
            out.writeUTF("");        // split the command at blanks
            out.writeUTF(mainClass);
            out.writeBoolean(false); // no monitoring board
            out.writeBoolean(hasMetaspace);
        }, VmStartInfoImpl::new);
    }

    @Override
    public VmDebugInfo getVmDebugInfo() {
        // debugging on demand is the vendor VM's
        return null;
    }

    @Override
    public VmProfilingInfo getVmProfilingInfo() {
        // the vendor VM's profiling is not available
        return null;
    }

    @Override
    public long[] getAllThreadIds() {
        return ManagementFactory.getThreadMXBean().getAllThreadIds();
    }

    @Override
    public Thread getThread(long threadId) {
        if (threadId == Thread.currentThread().getId()) {
            return Thread.currentThread();
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getId() == threadId) {
                return thread;
            }
        }
        return null;
    }

    @Override
    public ThreadSnapshot[] getAllThreadSnapshots() {
        return null;
    }

    @Override
    public ThreadSnapshot getThreadSnapshot(Thread thread) {
        return null;
    }

    @Override
    public ThreadSnapshot getThreadSnapshot(long threadId) {
        return null;
    }

    @Override
    public ThreadTimeInfo getThreadTimeInfo(Thread thread) {
        return thread == null ? null : getThreadTimeInfo(thread.getId());
    }

    @Override
    public ThreadTimeInfo getThreadTimeInfo(long threadId) {
        // in microseconds, as the VM's CPU time; -1 where the JDK measures none
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        long cpuTime = threads.getThreadCpuTime(threadId);
        long userTime = threads.getThreadUserTime(threadId);
        if (cpuTime < 0 && getThread(threadId) == null) {
            return null;
        }
        return read(out -> {
            out.writeLong(cpuTime < 0 ? -1 : cpuTime / 1000);
            out.writeLong(cpuTime < 0 || userTime < 0 ? -1 : (cpuTime - userTime) / 1000);
            out.writeLong(userTime < 0 ? -1 : userTime / 1000);
        }, ThreadTimeInfoImpl::new);
    }

    @Override
    public ThreadMemoryInfo getThreadMemoryInfo(Thread thread) {
        return null;
    }

    @Override
    public ThreadMemoryInfo getThreadMemoryInfo(long threadId) {
        return null;
    }

    @Override
    public ThreadStateInfo getThreadStateInfo(Thread thread) {
        return thread == null ? null : getThreadStateInfo(thread.getId());
    }

    @Override
    public ThreadStateInfo getThreadStateInfo(long threadId) {
        ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(threadId, Integer.MAX_VALUE);
        if (info == null || info.getThreadState() == Thread.State.TERMINATED) {
            return null;
        }
        return read(out -> {
            out.writeUTF(info.getThreadName());
            switch (info.getThreadState()) {
            case BLOCKED:
                out.writeInt(1);
                break;
            case TIMED_WAITING:
                out.writeInt(2);
                break;
            case WAITING:
                out.writeInt(3);
                break;
            default:
                out.writeInt(0);
            }
            out.writeBoolean(info.isSuspended());
            StackTraceElement[] stack = info.getStackTrace();
            out.writeInt(stack.length);
            for (StackTraceElement frame : stack) {
                // the JDK gives no method signature, pc offset or compilation state
                out.writeUTF(frame.getClassName());
                out.writeUTF(frame.getMethodName());
                out.writeUTF("");
                out.writeUTF(frame.getFileName() == null ? "unknown" : frame.getFileName());
                out.writeInt(frame.getLineNumber());
                out.writeInt(-1);
                out.writeBoolean(frame.isNativeMethod());
                out.writeBoolean(false);
            }
        }, ThreadStateInfoImpl::new);
    }

    @Override
    public ThreadAppInfo getThreadAppInfo(Thread thread) {
        return null;
    }

    @Override
    public ThreadAppInfo getThreadAppInfo(long threadId) {
        return null;
    }

    @Override
    public ThreadIoInfo getThreadIoInfo(Thread thread) {
        return null;
    }

    @Override
    public ThreadIoInfo getThreadIoInfo(long threadId) {
        return null;
    }

    @Override
    public long[] getCurrentThreadNetworkTraffic() {
        return null;
    }

    @Override
    public void resetThreadStackDumpCounters() {
        // the JDK keeps no stack dump counters
    }

    @Override
    public short getThreadTag() {
        return getThreadTag(Thread.currentThread());
    }

    @Override
    public synchronized short getThreadTag(Thread thread) {
        if (thread == null) {
            throw new NullPointerException("The parameter \"thread\" is null.");
        }
        return threadTags.getOrDefault(thread, (short) 0);
    }

    @Override
    public short getThreadTag(long threadId) {
        return getThreadTag(getThread(threadId));
    }

    @Override
    public void setThreadTag(short tag) {
        setThreadTag(Thread.currentThread(), tag);
    }

    @Override
    public synchronized void setThreadTag(Thread thread, short tag) {
        if (thread == null) {
            throw new NullPointerException("The parameter \"thread\" is null.");
        }
        threadTags.put(thread, tag);
    }

    @Override
    public void setThreadTag(long threadId, short tag) {
        Thread thread = getThread(threadId);
        if (thread != null) {
            setThreadTag(thread, tag);
        }
    }

    @Override
    public Deadlock[] findDeadlocks() {
        return null;
    }

    @Override
    public MonitorInfo[] getMonitorInfo() {
        return null;
    }

    /** Writes a record as the native side would and reads it back with the project's info class. */
    private static <T> T read(Writer writer, Reader<T> reader) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            writer.write(new DataOutputStream(bytes));
            return reader.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private interface Writer {
        void write(DataOutputStream out) throws IOException;
    }

    private interface Reader<T> {
        T read(DataInputStream in) throws IOException;
    }

    /** The VM of this process. */
    private final class CurrentVm implements Vm {

        private InvalidVmException notAvailable(String what) {
            return new InvalidVmException(this, what + " is not available on this JVM");
        }

        @Override
        public int getVmIndex() {
            return VM_INDEX;
        }

        @Override
        public String encode() {
            return encodeVmHandle();
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public VmSnapshot getVmSnapshot() {
            return JdkVmFactory.this.getVmSnapshot();
        }

        @Override
        public VmMemoryInfo getMemoryInfo() {
            return getVmMemoryInfo();
        }

        @Override
        public VmTimeInfo getTimeInfo() {
            return getVmTimeInfo();
        }

        @Override
        public VmStateInfo getStateInfo() {
            return getVmStateInfo();
        }

        @Override
        public VmStartInfo getStartInfo() {
            return getVmStartInfo();
        }

        @Override
        public VmDebugInfo getDebugInfo() {
            return getVmDebugInfo();
        }

        @Override
        public VmProfilingInfo getProfilingInfo() {
            return getVmProfilingInfo();
        }

        @Override
        public VmTraceFlagsSet getTraceFlags() {
            return getVmStateInfo().getTraceFlags();
        }

        @Override
        public void setTraceFlags(VmTraceFlagsSet traceFlags) throws InvalidVmException {
            throw notAvailable("VM tracing");
        }

        @Override
        public void setDefaultDebugPortRange(PortRange range) throws InvalidVmException {
            throw notAvailable("Debugging on demand");
        }

        @Override
        public void setDefaultProfilingPortRange(PortRange range) throws InvalidVmException {
            throw notAvailable("Profiling");
        }

        @Override
        public void exit(int exitCode) {
            System.exit(exitCode);
        }

        @Override
        public void printStackDump() throws IOException {
            throw new IOException("Stack dumps are not available on this JVM");
        }

        @Override
        public void printStackDump(String stackDumpPath) throws IOException {
            throw new IOException("Stack dumps are not available on this JVM");
        }

        @Override
        public List<String> getStackDump() throws IOException {
            throw new IOException("Stack dumps are not available on this JVM");
        }

        @Override
        public void dumpHeap() throws IOException {
            throw new IOException("The default heap dump location is not available on this JVM");
        }

        @Override
        public void dumpHeap(String heapDumpFilename) throws IOException {
            ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(heapDumpFilename, false);
        }

        @Override
        public void forceGc() throws InvalidVmException {
            throw notAvailable("A young GC");
        }

        @Override
        public void forceMaxGc() {
            System.gc();
        }

        @Override
        public void dumpGcHistory() throws IOException {
            throw new IOException("The GC history is not available on this JVM");
        }

        @Override
        public List<String> getGcHistory() throws IOException {
            throw new IOException("The GC history is not available on this JVM");
        }

        @Override
        public byte[] retrieveCompleteGcHistory() throws InvalidVmException {
            throw notAvailable("The GC history");
        }

        @Override
        public void dumpClassStatistic() throws IOException {
            throw new IOException("Class statistics are not available on this JVM");
        }

        @Override
        public void dumpDetailedClassStatistic() throws IOException {
            throw new IOException("Class statistics are not available on this JVM");
        }

        @Override
        public List<String> getClassStatistic() throws IOException {
            throw new IOException("Class statistics are not available on this JVM");
        }

        @Override
        public List<String> getDetailedClassStatistic() throws IOException {
            throw new IOException("Class statistics are not available on this JVM");
        }

        @Override
        public void dumpDllInformation() throws IOException {
            throw new IOException("DLL information is not available on this JVM");
        }

        @Override
        public List<String> getDllInformation() throws IOException {
            throw new IOException("DLL information is not available on this JVM");
        }

        @Override
        public void dumpCodeblobs(String codeSegRegEx, boolean verbose) throws IOException {
            throw new IOException("Code blob information is not available on this JVM");
        }

        @Override
        public List<String> getCodeblobs(String codeSegRegEx, boolean verbose) throws IOException {
            throw new IOException("Code blob information is not available on this JVM");
        }

        @Override
        public void dumpHsErrorInfo() throws IOException {
            throw new IOException("hs_error information is not available on this JVM");
        }

        @Override
        public List<String> getHsErrorInfo() throws IOException {
            throw new IOException("hs_error information is not available on this JVM");
        }

        @Override
        public void dumpSymbolInfo() throws IOException {
            throw new IOException("The symbol table is not available on this JVM");
        }

        @Override
        public List<String> getSymbolInfo() throws IOException {
            throw new IOException("The symbol table is not available on this JVM");
        }

        @Override
        public List<String> getSymbolInfo(int numLines) throws IOException {
            throw new IOException("The symbol table is not available on this JVM");
        }

        @Override
        public void dumpSafepointState() throws InvalidVmException {
            throw notAvailable("The safepoint state");
        }

        @Override
        public List<String> getFlightrecorder(int numLines) throws IOException {
            throw new IOException("The flight recorder dump is not available on this JVM");
        }

        @Override
        public void startDebug(SuspendPolicy suspendPolicy) throws InvalidVmException {
            throw notAvailable("Debugging on demand");
        }

        @Override
        public void startLocalDebug(SuspendPolicy suspendPolicy) throws InvalidVmException {
            throw notAvailable("Debugging on demand");
        }

        @Override
        public void stopDebug() {
            // no debugging was started by this VM
        }

        @Override
        public void startProfiling() throws InvalidVmException {
            throw notAvailable("Profiling");
        }

        @Override
        public void stopProfiling() {
            // no profiling was started by this VM
        }

        @Override
        public boolean supportsOperation(MonitorOperation operation) {
            return false;
        }

        @Override
        public List<String> performOperation(MonitorOperation operation, String... arguments) throws IOException {
            throw new IOException(operation + " is not available on this JVM");
        }

        @Override
        public boolean attachServerIsStarted() {
            return false;
        }

        @Override
        public void startAttachServer() throws InvalidVmException {
            throw notAvailable("The attach server");
        }
    }
}
