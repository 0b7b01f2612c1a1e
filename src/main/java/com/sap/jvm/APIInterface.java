package com.sap.jvm;

import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.iostat.IoProbe;
import com.sap.jvm.monitor.iostat.IoStatException;
import com.sap.jvm.monitor.iostat.IoStatType;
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
 * Interface declaring the additional methods provided by the management units of
 * the SAP JVM used indirectly by the SAP Virtual Machine.
 */
public interface APIInterface
{

    /**
     * same as {@link APIFactory#enableToolsExtensions()}
     */
    @Deprecated
    public abstract boolean enableToolsExtensions();

    /**
     * same as {@link APIFactory#getToolsExtensionsJarPath()}
     */
    @Deprecated
    public abstract String getToolsExtensionsJarPath();

    /* ****************************************************************** */
    /* ***************************** capabilities *********************** */
    /* ****************************************************************** */

    /**
     * same as {@link APIFactory#hasExtendedStackTrace()}
     */
    public abstract boolean hasExtendedStackTrace();

    /**
     * same as {@link APIFactory#hasDebuggingOnDemand()}
     */
    public abstract boolean hasDebuggingOnDemand();

    /**
     * same as {@link APIFactory#hasRestrictedDebugging()}
     */
    public abstract boolean hasRestrictedDebugging();

    /**
     * same as {@link APIFactory#hasVmMonitoring()}
     */
    public abstract boolean hasVmMonitoring();

    /**
     * same as {@link APIFactory#hasSharedSessionStore()}
     */
    public abstract boolean hasSharedSessionStore();

    /**
     * same as {@link APIFactory#hasIoStatistics()}
     */
    public abstract boolean hasIoStatistics();

    /**
     * same as {@link APIFactory#hasVMOptionAPI()}
     */
    public abstract boolean hasVMOptionAPI();

    /**
     * same as {@link APIFactory#hasProfilingAPI()}
     */
    public abstract boolean hasProfilingAPI();

    /* ****************************************************************** */
    /* ***************************** VM options ************************* */
    /* ****************************************************************** */

    /**
     * same as {@link APIFactory#getVMOptions()}
     */
    public abstract VMOption[] getVMOptions();

    /* ****************************************************************** */
    /* ***************************** interface ************************** */
    /* ****************************************************************** */

    /**
     * same as {@link APIFactory#getClassId(Class)}
     */
    public abstract long getClassId(Class<?> cls);

    /**
     * same as {@link APIFactory#getClassLoaderId(ClassLoader)}
     */
    public abstract long getClassLoaderId(final ClassLoader loader);

    /**
     * same as {@link APIFactory#setClassLoaderInfo(ClassLoader, byte[], byte[][], ClassLoader[], byte[][])}
     */
    public abstract boolean setClassLoaderInfo(final ClassLoader loader, final byte[] name, final byte[][] urls,
                                               final ClassLoader[] otherParents, final byte[][] dependencies);

    /**
     * same as {@link APIFactory#setClassLoaderDisabled(ClassLoader)}
     */
    public abstract void setClassLoaderDisabled(final ClassLoader loader);

    /* ********************************************************************* */
    /* ******************************** instances ************************** */
    /* ********************************************************************* */

    /**
     * same as {@link APIFactory#getClusterInfo()}
     */
    public abstract ClusterInfo[] getClusterInfo();

    /**
     * same as {@link APIFactory#getVm(int)}
     */
    public abstract Vm getVm(final int processId);

    /**
     * same as {@link APIFactory#getVms(int)}
     */
    public abstract Vm[] getVms(final int instanceId);

    /**
     * same as {@link com.sap.jvm.APIFactory#getPid(java.lang.Process)}
     */
    public abstract long getPid(final Process process);

    /**
     * same as {@link com.sap.jvm.APIFactory#cleanSharedResources(int)}
     */
    public abstract void cleanSharedResources(final int instanceId);

    /* ********************************************************************* */
    /* **************************** iostat probe ************************** */
    /* ********************************************************************* */

    /**
     * same as {@link APIFactory#createProbe(IoStatType)}
     */
    public abstract IoProbe createIoProbe(IoStatType ioStatType) throws IoStatException;

    /* ********************************************************************* */
    /* **************************** disk space info ************************ */
    /* ********************************************************************* */

    /**
     * same as {@link APIFactory#getTotalSpace(String)}
     */
    public abstract long getTotalSpace(final String name);

    /**
     * same as {@link APIFactory#getFreeSpace(String)}
     */
    public abstract long getFreeSpace(final String name);

    /**
     * same as {@link APIFactory#getUsableSpace(String)}
     */
    public abstract long getUsableSpace(final String name);

    /**
     * Same as APIFactory.getServiceByName: it returns the port for the named service, or 0 if none
     * is found. The protocol may be null.
     */
    public abstract int getServiceByName(String service, String proto);

    /* ********************************************************************* */
    /* **************************** allocation traces ************************ */
    /* ********************************************************************* */

    /**
     * same as {@link APIFactory#startAllocationStatisticTrace()}
     */
    public abstract boolean startAllocationStatisticTrace();

    /**
     * same as {@link APIFactory#getAllocationStatisticTrace()}
     */
    public abstract Map<Short, AllocationStatistic> getAllocationStatisticTrace();

    /**
     * same as {@link APIFactory#getAllocationStatisticTraceWithoutGC()}
     */
    public abstract Map<Short, AllocationStatistic> getAllocationStatisticTraceWithoutGC();

    /**
     * same as {@link APIFactory#getAllocationStatisticTraceTagsForObjects(Object[])}
     */
    public abstract short[] getAllocationStatisticTraceTagsForObjects(Object[] params);

    /**
     * same as {@link APIFactory#stopAllocationStatisticTrace()}
     */
    public abstract Map<Short, AllocationStatistic> stopAllocationStatisticTrace();

    /* *************************************************************** */
    /* ************************** thread info ************************ */
    /* *************************************************************** */

    /**
     * same as
     * {@link com.sap.jvm.APIFactory#getThreadWatcherInstance}
     */
    public abstract ThreadWatcher getThreadWatcherInstance();

    /* *************************************************************** */
    /* ********************** error recorder  ************************ */
    /* ************************************************************** */
    public abstract ErrorQueue getErrorQueue() throws IllegalStateException;

    /* *************************************************************** */
    /* ********************** thread annotations  ******************** */
    /* *************************************************************** */

    /**
     * same as {@link APIFactory#getMaxThreadAnnotations()}
     */
    public abstract int getMaxThreadAnnotations();

    /**
     * same as {@link APIFactory#setThreadAnnotationKey(int, String, String)}
     */
    public abstract void setThreadAnnotationKey(final int slot, final String key, final String description);

    /**
     * same as {@link APIFactory#getThreadAnnotation(Thread, int)}
     */
    public abstract String getThreadAnnotation(final Thread thread, final int slot);

    /**
     * same as {@link APIFactory#setThreadAnnotation(Thread, int, String)}
     */
    public abstract void setThreadAnnotation(final Thread thread, final int slot, final String annotation);

    /**
     * same as {@link APIFactory#clearThreadAnnotations(Thread)}
     */
    public abstract void clearThreadAnnotations(final Thread thread);

    /* ****************************************************************** */
    /* *************************** memory reserve ************************* */
    /* ****************************************************************** */

    /**
     * same as {@link APIFactory#getMemoryReserve()}
     */
    public abstract MemoryReserve getMemoryReserve();

    /* ****************************************************************** */
    /* ****************************** VM *********************************** */
    /* ****************************************************************** */

    /**
     * same as {@link APIFactory#getVmDebugImpl()}
     */
    public abstract VmDebug.VmDebugInterface getVmDebugImpl();

    /**
     * same as {@link APIFactory#getVmFactory()}
     */
    public abstract VmFactory.VmFactoryInterface getVmFactory();

    /**
     * same as {@link APIFactory#getVmTraceImpl()}
     */
    public abstract VmTrace.VmTraceInterface getVmTraceImpl();

    /* ****************************************************************** */
    /* ****************************** VMSupport ************************* */
    /* ****************************************************************** */

    /**
     * same as {@link APIFactory#clearInetAddressCache()}
     */
    public abstract void clearInetAddressCache();

    /**
     * same as {@link APIFactory#removeHostFromInetAddressCache(String)}
     */
    public abstract void removeHostFromInetAddressCache(final String host);

    /**
     * same as {@link APIFactory#getConsoleWidth()}
     */
    public abstract int getConsoleWidth();

    /* ****************************************************************** */
    /* ****************************** File support ********************** */
    /* ****************************************************************** */

    /**
     * same as
     * {@link APIFactory#getProcessesReferencingFile(String, String[], int[])}
     */
    public abstract int getProcessesReferencingFile(final String path, final String[] nameResult,
                                                    final int[] idResult);

    /*
     * ******************************************************************
     * ******************** System startup support *********************
     * *****************************************************************
     */

    /**
     * same as {@link com.sap.jvm.APIFactory#destroyProcessGroup(java.lang.Process)}
     */
    public abstract void destroyProcessGroup(final Process masterProcess);

    /**
     * same as {@link com.sap.jvm.APIFactory#destroyProcessGroupForcibly(java.lang.Process)}
     */
    public abstract void destroyProcessGroupForcibly(final Process masterProcess);

    /**
     * same as {@link com.sap.jvm.APIFactory#getProcessGroupMembers(java.lang.Process)}
     */
    public abstract long[] getProcessGroupMembers(final Process masterProcess);

    /**
     * same as {@link com.sap.jvm.APIFactory#setProcessBuilderEnvironment(java.lang.ProcessBuilder, String[])}
     */
    public abstract ProcessBuilder setProcessBuilderEnvironment(final ProcessBuilder processBuilder, String[] env);

    /**
     * Variant of `ProcessBuilder#start()` allocating new process group for
     * the started process.
     *
     * {@link com.sap.jvm.APIFactory#destroyProcessGroup(java.lang.Process)}
     * and {@link com.sap.jvm.APIFactory#getProcessGroupMembers(java.lang.Process)}
     * work on such processes.
     */
    public abstract Process startProcessGroup(final ProcessBuilder processBuilder)
            throws IOException;

    /* ****************************************************************** */
    /* **************************  syslog ******************************* */
    /* ****************************************************************** */

    /**
     * same as {@link com.sap.jvm.APIFactory#logInSyslog(boolean, boolean, String, String)}
     */
    public abstract void logInSyslog(boolean error, boolean warn, String component, String message);

    /* *************************************************************** */
    /* ********************** zip UNIX mode support  ******************* */
    /* *************************************************************** */

    /**
     * same as {@link com.sap.jvm.APIFactory#zipEntrySetUnixMode(ZipEntry, int)}
     */
    public abstract void zipEntrySetUnixMode(final ZipEntry entry, final int mode);

    /**
     * same as {@link com.sap.jvm.APIFactory#zipEntryGetUnixMode(ZipEntry)}
     */
    public abstract int zipEntryGetUnixMode(final ZipEntry entry);

}
