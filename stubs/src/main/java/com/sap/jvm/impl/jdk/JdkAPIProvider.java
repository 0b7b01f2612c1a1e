/*
 * Answers the extension API from the standard JDK alone. Capability checks return false and most
 * lookups return null, -1 or 0. Other calls map onto JDK facilities: clusters come from the attach
 * API's list of local JVMs, disk space from NIO file stores, process groups from ProcessHandle
 * descendants, and syslog output from System.Logger. Thread annotations are kept in a synchronized
 * weak map of 16-slot arrays per thread, so a thread's slots disappear once the thread itself is
 * no longer reachable.
 */
package com.sap.jvm.impl.jdk;

import com.sap.jvm.APIInterface;
import com.sap.jvm.VMOption;
import com.sap.jvm.impl.monitor.cluster.ProcessClusterInfoImpl;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.iostat.IoProbe;
import com.sap.jvm.monitor.iostat.IoStatException;
import com.sap.jvm.monitor.iostat.IoStatType;
import com.sap.jvm.monitor.statistic.allocation.AllocationStatistic;
import com.sap.jvm.monitor.thread.ThreadWatcher;
import com.sap.jvm.monitor.vm.ErrorQueue;
import com.sap.jvm.monitor.vm.ErrorQueueEntry;
import com.sap.jvm.monitor.vm.MemoryReserve;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmDebug;
import com.sap.jvm.monitor.vm.VmFactory;
import com.sap.jvm.monitor.vm.VmTrace;

import com.sun.tools.attach.VirtualMachine;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;

/**
 * Stand-in for the vendor JVM's extension API provider (the native side that
 * {@link com.sap.jvm.APIFactory} loads through its service loader). It answers from the
 * standard JDK where the JDK knows the answer and reports "not available" (false, null, -1, 0,
 * as each APIFactory method documents) where it doesn't. The JVMs of this user on this machine
 * are the clusters and VMs ({@link JdkClusteredVm}).
 */
public class JdkAPIProvider implements APIInterface {

    /** Thread annotation slots kept by this stand-in (the vendor VM keeps them per thread). */
    private static final int MAX_THREAD_ANNOTATIONS = 16;

    private final Map<Thread, String[]> threadAnnotations = new WeakHashMap<>();

    private final JdkVmFactory vmFactory = new JdkVmFactory();

    private final JdkVmTrace vmTrace = new JdkVmTrace();

    @Override
    @Deprecated
    public boolean enableToolsExtensions() {
        return false;
    }

    @Override
    @Deprecated
    public String getToolsExtensionsJarPath() {
        return null;
    }

    @Override
    public boolean hasExtendedStackTrace() {
        return false;
    }

    @Override
    public boolean hasDebuggingOnDemand() {
        return false;
    }

    @Override
    public boolean hasRestrictedDebugging() {
        return false;
    }

    @Override
    public boolean hasVmMonitoring() {
        return false;
    }

    @Override
    public boolean hasSharedSessionStore() {
        return false;
    }

    @Override
    public boolean hasIoStatistics() {
        return false;
    }

    @Override
    public boolean hasVMOptionAPI() {
        return false;
    }

    @Override
    public boolean hasProfilingAPI() {
        return false;
    }

    @Override
    public VMOption[] getVMOptions() {
        return null;
    }

    @Override
    public long getClassId(Class<?> cls) {
        return -1;
    }

    @Override
    public long getClassLoaderId(ClassLoader loader) {
        return -1;
    }

    @Override
    public boolean setClassLoaderInfo(ClassLoader loader, byte[] name, byte[][] urls,
                                      ClassLoader[] otherParents, byte[][] dependencies) {
        return false;
    }

    @Override
    public void setClassLoaderDisabled(ClassLoader loader) {
    }

    /** Each JVM of this user on this machine (the attach API lists them) is a process cluster. */
    @Override
    public ClusterInfo[] getClusterInfo() {
        return VirtualMachine.list().stream().map(vm -> {
            try {
                return new ProcessClusterInfoImpl(Integer.parseInt(vm.id()), true);
            } catch (NumberFormatException e) {
                return null;
            }
        }).filter(Objects::nonNull).toArray(ClusterInfo[]::new);
    }

    @Override
    public Vm getVm(int processId) {
        return JdkInternalAPIProvider.getProcessVm(processId);
    }

    @Override
    public Vm[] getVms(int instanceId) {
        return new Vm[0];
    }

    @Override
    public long getPid(Process process) {
        return process.pid();
    }

    @Override
    public void cleanSharedResources(int instanceId) {
        // a standard JDK leaves no shared resources behind
    }

    @Override
    public IoProbe createIoProbe(IoStatType ioStatType) throws IoStatException {
        throw new IoStatException("IO statistics are not available on this JVM");
    }

    @Override
    public long getTotalSpace(String name) {
        FileStore store = fileStore(name);
        try {
            return store == null ? -1 : store.getTotalSpace();
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public long getFreeSpace(String name) {
        FileStore store = fileStore(name);
        try {
            return store == null ? -1 : store.getUnallocatedSpace();
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public long getUsableSpace(String name) {
        FileStore store = fileStore(name);
        try {
            return store == null ? -1 : store.getUsableSpace();
        } catch (IOException e) {
            return -1;
        }
    }

    /** The file store of {@code name}; {@code null} names the system drive (the first root). */
    private static FileStore fileStore(String name) {
        try {
            Path path = name != null ? Path.of(name)
                    : FileSystems.getDefault().getRootDirectories().iterator().next();
            return Files.getFileStore(path);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Override
    public int getServiceByName(String service, String proto) {
        return 0;
    }

    @Override
    public boolean startAllocationStatisticTrace() {
        return false;
    }

    @Override
    public Map<Short, AllocationStatistic> getAllocationStatisticTrace() {
        return null;
    }

    @Override
    public Map<Short, AllocationStatistic> getAllocationStatisticTraceWithoutGC() {
        return null;
    }

    @Override
    public short[] getAllocationStatisticTraceTagsForObjects(Object[] params) {
        return null;
    }

    @Override
    public Map<Short, AllocationStatistic> stopAllocationStatisticTrace() {
        return null;
    }

    @Override
    public ThreadWatcher getThreadWatcherInstance() {
        return null;
    }

    /** The JDK reports no asynchronous VM errors: the queue stays empty. */
    @Override
    public ErrorQueue getErrorQueue() {
        return new ErrorQueue() {
            @Override
            public ErrorQueueEntry poll() {
                return null;
            }

            @Override
            public ErrorQueueEntry remove(long timeoutMillis) throws InterruptedException {
                if (timeoutMillis == Long.MIN_VALUE) {
                    throw new IllegalArgumentException("timeout " + timeoutMillis);
                }
                Thread.sleep(timeoutMillis > 0 ? timeoutMillis : Long.MAX_VALUE);
                return null;
            }
        };
    }

    @Override
    public int getMaxThreadAnnotations() {
        return MAX_THREAD_ANNOTATIONS;
    }

    @Override
    public void setThreadAnnotationKey(int slot, String key, String description) {
        // keys are only kept by ThreadAnnotationKey itself
    }

    @Override
    public synchronized String getThreadAnnotation(Thread thread, int slot) {
        String[] slots = threadAnnotations.get(thread);
        return slots == null || slot < 0 || slot >= slots.length ? null : slots[slot];
    }

    @Override
    public synchronized void setThreadAnnotation(Thread thread, int slot, String annotation) {
        threadAnnotations.computeIfAbsent(thread, t -> new String[MAX_THREAD_ANNOTATIONS])[slot] = annotation;
    }

    @Override
    public synchronized void clearThreadAnnotations(Thread thread) {
        threadAnnotations.remove(thread);
    }

    @Override
    public MemoryReserve getMemoryReserve() {
        return null;
    }

    @Override
    public VmDebug.VmDebugInterface getVmDebugImpl() {
        return null;
    }

    @Override
    public VmFactory.VmFactoryInterface getVmFactory() {
        return vmFactory;
    }

    @Override
    public VmTrace.VmTraceInterface getVmTraceImpl() {
        return vmTrace;
    }

    @Override
    public void clearInetAddressCache() {
        // the JDK's address cache cannot be cleared from outside
    }

    @Override
    public void removeHostFromInetAddressCache(String host) {
    }

    @Override
    public int getConsoleWidth() {
        // the width the shell exports, if any
        try {
            return Integer.parseInt(System.getenv().getOrDefault("COLUMNS", "").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public int getProcessesReferencingFile(String path, String[] nameResult, int[] idResult) {
        return 0;
    }

    @Override
    public void destroyProcessGroup(Process masterProcess) {
        masterProcess.descendants().forEach(ProcessHandle::destroy);
        masterProcess.destroy();
    }

    @Override
    public void destroyProcessGroupForcibly(Process masterProcess) {
        masterProcess.descendants().forEach(ProcessHandle::destroyForcibly);
        masterProcess.destroyForcibly();
    }

    @Override
    public long[] getProcessGroupMembers(Process masterProcess) {
        return masterProcess.descendants().mapToLong(ProcessHandle::pid).toArray();
    }

    @Override
    public ProcessBuilder setProcessBuilderEnvironment(ProcessBuilder processBuilder, String[] env) {
        if (env != null) {
            Map<String, String> environment = processBuilder.environment();
            for (String entry : env) {
                int eq = entry.indexOf('=');
                if (eq > 0) {
                    environment.put(entry.substring(0, eq), entry.substring(eq + 1));
                }
            }
        }
        return processBuilder;
    }

    @Override
    public Process startProcessGroup(ProcessBuilder processBuilder) throws IOException {
        // the JDK starts no own process group; descendants() stands for the group
        return processBuilder.start();
    }

    @Override
    public void logInSyslog(boolean error, boolean warn, String component, String message) {
        System.Logger logger = System.getLogger(component);
        logger.log(error ? System.Logger.Level.ERROR : warn ? System.Logger.Level.WARNING
                : System.Logger.Level.INFO, message);
    }

    @Override
    public void zipEntrySetUnixMode(ZipEntry entry, int mode) {
        // the JDK's ZipEntry keeps no UNIX mode
    }

    @Override
    public int zipEntryGetUnixMode(ZipEntry entry) {
        return 0;
    }
}
