/*
 * Declares the JVM service operations that APIFactory exposes. APIFactory loads one implementation
 * through APIServiceLoader, keeping the first one found or null, and each of its static methods
 * forwards to the matching method here. Only the has* queries are guarded by
 * APIFactory.isAvailable. The other methods dereference the loaded instance directly, so they need
 * an implementation to be present.
 */
package com.sap.jvm;

import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.statistic.allocation.AllocationStatistic;
import com.sap.jvm.monitor.thread.ThreadWatcher;
import com.sap.jvm.monitor.vm.ErrorQueue;
import com.sap.jvm.monitor.vm.MemoryReserve;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmDebug;
import com.sap.jvm.monitor.vm.VmFactory;
import com.sap.jvm.monitor.vm.VmTrace;

import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;

/**
 * Interface of the JVM services.
 */
@SuppressWarnings("deprecation")
public interface APIInterface {
    @Deprecated
    boolean enableToolsExtensions();

    @Deprecated
    String getToolsExtensionsJarPath();

    /**
     * APIFactory answers false for this and every other has* query when no implementation was
     * loaded, without calling here.
     */
    boolean hasExtendedStackTrace();

    boolean hasDebuggingOnDemand();

    boolean hasRestrictedDebugging();

    boolean hasVmMonitoring();

    boolean hasSharedSessionStore();

    boolean hasIoStatistics();

    boolean hasVMOptionAPI();

    boolean hasProfilingAPI();

    VMOption[] getVMOptions();

    long getClassId(Class<?> cls);

    long getClassLoaderId(ClassLoader cl);

    /**
     * APIFactory passes all five arguments through unchanged; the name, URLs and dependencies
     * arrive as byte arrays, not strings.
     */
    boolean setClassLoaderInfo(ClassLoader cl,
                               byte[] name,
                               byte[][] urls,
                               ClassLoader[] otherParents,
                               byte[][] dependencies);

    void setClassLoaderDisabled(ClassLoader cl);

    ClusterInfo[] getClusterInfo();

    Vm getVm(int pid);

    Vm[] getVms(int instanceId);

    long getPid(Process p);

    void cleanSharedResources(int instanceId);

    long getTotalSpace(String root);

    long getFreeSpace(String root);

    long getUsableSpace(String root);

    int getServiceByName(String name, String proto);

    boolean startAllocationStatisticTrace();

    Map<Short, AllocationStatistic> getAllocationStatisticTrace();

    Map<Short, AllocationStatistic> getAllocationStatisticTraceWithoutGC();

    /**
     * Per APIFactory, a non-zero tag in the returned array can be used as a key into the map from
     * getAllocationStatisticTrace.
     */
    short[] getAllocationStatisticTraceTagsForObjects(Object[] objs);

    Map<Short, AllocationStatistic> stopAllocationStatisticTrace();

    ThreadWatcher getThreadWatcherInstance();

    ErrorQueue getErrorQueue() throws IllegalStateException;

    int getMaxThreadAnnotations();

    void setThreadAnnotationKey(int slot, String key, String description);

    String getThreadAnnotation(Thread t, int slot);

    void setThreadAnnotation(Thread t, int slot, String value);

    void clearThreadAnnotations(Thread t);

    MemoryReserve getMemoryReserve();

    VmDebug.VmDebugInterface getVmDebugImpl();

    VmFactory.VmFactoryInterface getVmFactory();

    VmTrace.VmTraceInterface getVmTraceImpl();

    void clearInetAddressCache();

    void removeHostFromInetAddressCache(String host);

    /**
     * This and the next two methods take the group's master process. APIFactory's way to start
     * such a process is startProcessGroup.
     */
    void destroyProcessGroup(final Process masterProcess);

    void destroyProcessGroupForcibly(final Process masterProcess);

    long[] getProcessGroupMembers(final Process masterProcess);

    ProcessBuilder setProcessBuilderEnvironment(final ProcessBuilder pb,
            final String[] environment);

    /**
     * Works like ProcessBuilder.start, but also sets up a process group for the started process.
     */
    Process startProcessGroup(final ProcessBuilder pb) throws IOException;

    void zipEntrySetUnixMode(final ZipEntry e, final int m);

    int zipEntryGetUnixMode(final ZipEntry e);
}
