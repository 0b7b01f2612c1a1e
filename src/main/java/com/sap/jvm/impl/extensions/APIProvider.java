/*
 * Implements APIInterface by passing most calls to static helpers: capability flags, type ids,
 * cluster and VM lookups, disk space, allocation tracing, thread annotations and VM debug, trace
 * and factory objects. A few calls go instead to JDK-internal accessors from SharedSecrets for the
 * InetAddress cache, process groups and zip entry Unix modes. The class extends
 * WithExtensionsNativeLib, so the "sapext" library is loaded during class initialization, before
 * the two native methods here can be called. Only the tools-extension and memory-reserve calls
 * check MonitoringPermission in this class; other calls leave any checking to their helpers.
 */
package com.sap.jvm.impl.extensions;

import com.sap.jvm.APIInterface;
import com.sap.jvm.VMOption;
import com.sap.jvm.impl.extensions.cluster.ClusterImpl;
import com.sap.jvm.impl.extensions.vm.ErrorQueueImpl;
import com.sap.jvm.impl.extensions.vm.MemoryReserveImpl;
import com.sap.jvm.impl.extensions.vm.ThreadAnnotationImpl;
import com.sap.jvm.impl.extensions.vm.VmDebugImpl;
import com.sap.jvm.impl.extensions.vm.VmFactoryImpl;
import com.sap.jvm.impl.extensions.vm.VmTraceImpl;
import com.sap.jvm.impl.monitor.TypeInfoImpl;
import com.sap.jvm.impl.monitor.os.OsInfoImpl;
import com.sap.jvm.impl.monitor.statistic.allocation.AllocationStatisticTraceImpl;
import com.sap.jvm.impl.monitor.thread.ThreadWatcherImpl;
import com.sap.jvm.monitor.MonitoringPermission;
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
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;
import java.util.zip.ZipEntry;

import jdk.internal.misc.JavaLangProcessAccess;
import jdk.internal.misc.JavaLangProcessBuilderAccess;
import jdk.internal.misc.JavaNetInetAddressAccess;
import jdk.internal.misc.JavaUtilZipEntryAccess;
import jdk.internal.misc.SharedSecrets;

/** The implementation of the API provider. */
public class APIProvider extends WithExtensionsNativeLib implements APIInterface {

    /**
     * Static, so it is fetched once at class initialization and shared by all instances; the two
     * cache methods use it.
     */
    private static JavaNetInetAddressAccess jna = SharedSecrets.getJavaNetInetAddressAccess();
    /**
     * Per-instance accessor for the process-group operations (destroy, destroy forcibly and list
     * members).
     */
    private JavaLangProcessAccess jlpa = SharedSecrets.getJavaLangProcessAccess();
    /**
     * Per-instance accessor used to set a builder's environment from an array and to start a
     * process group.
     */
    private JavaLangProcessBuilderAccess jlpba = SharedSecrets.getJavaLangProcessBuilderAccess();
    /**
     * Static accessor shared by all instances; the two zip entry Unix-mode methods use it.
     */
    private static JavaUtilZipEntryAccess juzea = SharedSecrets.getJavaUtilZipEntryAccess();

    /**
     * Does nothing itself; the native library has already been loaded when the superclass was
     * initialized.
     */
    public APIProvider() {

    }

    /**
     * Native and static, so it can only link once the superclass has loaded the "sapext" library.
     */
    private static native boolean  enableToolsExtensions0();
    /**
     * {@inheritDoc}
     * @see APIInterface#enableToolsExtensions()
     */
    @Override
    @Deprecated
    public boolean enableToolsExtensions() {
        // The execute-permission check comes before the native call, so the tools extensions are
        // switched on only after the check has run.
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // Returns the native result unchanged.
        return enableToolsExtensions0();
    }

    /**
     * Native path lookup, bound to the library that the superclass loads.
     */
    private static native String         getToolsExtensionsJarPath0();
    /**
     * {@inheritDoc}
     * @see APIInterface#getToolsExtensionsJarPath()
     */
    @Override
    @Deprecated
    public String getToolsExtensionsJarPath() {
        // Needs only read permission, not the execute permission that enableToolsExtensions
        // checks, because it just returns a path.
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return getToolsExtensionsJarPath0();
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#hasExtendedStackTrace()
     */
    @Override
    public boolean hasExtendedStackTrace() {
        // The first capability query initializes CapabilitiesImpl. Its static initializer checks
        // read permission, then reads the native list of capability names once and sets its final
        // flags. This call and later ones return those cached flags.
        return CapabilitiesImpl.hasExtendedStackTrace();
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#hasDebuggingOnDemand()
     */
    @Override
    public boolean hasDebuggingOnDemand() {
        // Returns the cached flag for the "debuggingOnDemand" capability name.
        return CapabilitiesImpl.hasDebuggingOnDemand();
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#hasRestrictedDebugging()
     */
    @Override
    public boolean hasRestrictedDebugging() {
        // Returns the cached flag for the "restrictedDebugging" capability name.
        return CapabilitiesImpl.hasRestrictedDebugging();
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#hasVmMonitoring()
     */
    @Override
    public boolean hasVmMonitoring() {
        // Returns the cached flag for the "vmMonitoring" capability name.
        return CapabilitiesImpl.hasVmMonitoring();
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#hasSharedSessionStore()
     */
    @Override
    public boolean hasSharedSessionStore() {
        // Returns the cached flag for the "sharedSessionStore" capability name.
        return CapabilitiesImpl.hasSharedSessionStore();
    }
    /**
     * {@inheritDoc}
     * @see APIInterface#hasIoStatistics()
     */
    @Override
    public boolean hasIoStatistics() {
        // Returns the cached flag for the "iostat" capability name; note that this name differs
        // from the method name.
        return CapabilitiesImpl.hasIoStatistics();
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#hasVMOptionAPI()
     */
    @Override
    public boolean hasVMOptionAPI() {
        // Returns the cached flag for the "VMOptionAPI" capability name.
        return CapabilitiesImpl.hasVMOptionAPI();
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#hasProfilingAPI()
     */
    @Override
    public boolean hasProfilingAPI() {
        // Returns the cached flag for the "profilingAPI" capability name.
        return CapabilitiesImpl.hasProfilingAPI();
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#getVMOptions()
     */
    @Override
    public VMOption[] getVMOptions() {
        // The permission check is done in VMOptionImpl.readVMOptions()
        return VMOptionImpl.readVMOptions();
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#getClassId(Class)
     */
    public long getClassId(Class<?> clazz) {
        // The numeric id comes entirely from TypeInfoImpl; nothing is cached here.
        return TypeInfoImpl.getClassId(clazz);
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#getClassLoaderId(ClassLoader)
     */
    public long getClassLoaderId(ClassLoader loader) {
        // Delegates as getClassId does, but for a class loader.
        return TypeInfoImpl.getClassLoaderId(loader);
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#setClassLoaderInfo(ClassLoader,byte[],byte[][],ClassLoader[],byte[][])
     */
    public boolean setClassLoaderInfo(
        ClassLoader     loader,
        byte[]          name,
        byte[][]        urls,
        ClassLoader[]   otherParents,
        byte[][]        dependencies)
    {
        // Passes all five arguments unchanged and in the same order; the boolean result comes
        // straight from TypeInfoImpl.
        return TypeInfoImpl.setClassLoaderInfo(loader, name, urls, otherParents,dependencies);
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#setClassLoaderDisabled(ClassLoader)
     */
     public void setClassLoaderDisabled(ClassLoader loader) {
        // No permission check here; any check is left to TypeInfoImpl.
        TypeInfoImpl.setClassLoaderDisabled(loader);
     }

    /**
     * {@inheritDoc}
     * @see APIInterface#getClusterInfo()
     */
    public ClusterInfo[] getClusterInfo() {
        // Returns the array that ClusterImpl builds.
        return ClusterImpl.getClusterInfo();
    }

    /**
     * @see APIInterface#getVm(int)
     */
    public Vm getVm(int processId) {
        // Looks the VM up by process id, through the same ClusterImpl call that
        // InternalAPIProvider uses.
        return ClusterImpl.getVm(processId);
    }

    /**
     * @see APIInterface#getVms(int)
     */
    public Vm[] getVms(int instanceId) {
        // The argument is an instance id, not a process id, and it is sent to getInstanceVms.
        return ClusterImpl.getInstanceVms(instanceId);
    }

    /**
     * @see APIInterface#getPid(Process)
     */
    public long getPid(Process process) {
        // The pid is found by ClusterImpl from the Process object.
        return ClusterImpl.getPid(process);
    }

    /**
     * @see APIInterface#cleanSharedResources(int)
     */
    public void cleanSharedResources(int instanceId) {
        // Cleans the shared resources of the given instance id through ClusterImpl.
        ClusterImpl.cleanSharedResources(instanceId);
    }

    /**
     * @see APIInterface#getTotalSpace(String)
     */
    public long getTotalSpace(String path) {
        // Total, free and usable space are separate OsInfoImpl calls, so the three values are not
        // read at one moment.
        return OsInfoImpl.getTotalSpace(path);
    }

    /**
     * @see APIInterface#getFreeSpace(String)
     */
    public long getFreeSpace(String path) {
        return OsInfoImpl.getFreeSpace(path);
    }

    /**
     * @see APIInterface#getUsableSpace(String)
     */
    public long getUsableSpace(String path) {
        return OsInfoImpl.getUsableSpace(path);
    }

    /**
     * @see APIInterface#getServiceByName(String, String)
     */
    public int getServiceByName(String name, String proto) {
        // Returns the int from OsInfoImpl for the service name and protocol pair.
        return OsInfoImpl.getServiceByName(name, proto);
    }

    /**
     * @see APIInterface#startAllocationStatisticTrace()
     */
    public boolean startAllocationStatisticTrace() {
        // Starting, reading, tagging and stopping the allocation trace all go to static methods of
        // AllocationStatisticTraceImpl, so the trace state is per VM, not per provider instance.
        return AllocationStatisticTraceImpl.start();
    }

    /**
     * @see APIInterface#getAllocationStatisticTrace()
     */
    public Map<Short, AllocationStatistic> getAllocationStatisticTrace() {
        // Map keys are short tags, the same type that getAllocationStatisticTraceTagsForObjects
        // returns.
        return AllocationStatisticTraceImpl.get();
    }

    /**
     * @see APIInterface#getAllocationStatisticTraceWithoutGC()
     */
    public Map<Short, AllocationStatistic> getAllocationStatisticTraceWithoutGC() {
        // Calls the helper's getWithoutGC variant instead of get.
        return AllocationStatisticTraceImpl.getWithoutGC();
    }

    /**
     * @see APIInterface#getAllocationStatisticTraceTagsForObjects(Object[])
     */
    public short[] getAllocationStatisticTraceTagsForObjects(Object[] objects) {
        // Returns one short tag per entry, as computed by the helper for the given objects.
        return AllocationStatisticTraceImpl.getTagsForObjects(objects);
    }

    /**
     * @see APIInterface#stopAllocationStatisticTrace()
     */
    public Map<Short, AllocationStatistic> stopAllocationStatisticTrace() {
        // Stopping also returns a map of statistics.
        return AllocationStatisticTraceImpl.stop();
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#getErrorQueue()
     */
    public ErrorQueue getErrorQueue() throws IllegalStateException {
        // Creates a fresh ErrorQueueImpl on every call, unlike the other getters, which return
        // what a helper's get or getInstance supplies.
        return new ErrorQueueImpl();
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#getThreadWatcherInstance()
     */
    @SuppressWarnings("deprecation")
    public ThreadWatcher getThreadWatcherInstance() {
        return ThreadWatcherImpl.getInstance();
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#getMaxThreadAnnotations()
     */
    public int getMaxThreadAnnotations() {
        // doPrivileged runs the lookup with this class's permissions rather than the caller's. The
        // cast picks the PrivilegedAction overload, and the Integer result is unboxed on return.
        return AccessController.doPrivileged((PrivilegedAction<Integer>) () -> ThreadAnnotationImpl.getMaxAnnotations());
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#setThreadAnnotationKey(int, String, String)
     */
    @SuppressWarnings("deprecation")
    public void setThreadAnnotationKey(int slot, String key, String description) {
        // Unlike getMaxThreadAnnotations, this runs outside doPrivileged, so the caller's own
        // access context applies.
        ThreadAnnotationImpl.setAnnotationKey(slot, key, description);
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#getThreadAnnotation(Thread, int)
     */
    @SuppressWarnings("deprecation")
    public String getThreadAnnotation(Thread thread, int slot) {
        // Reads the annotation in the given slot of the given thread, again without doPrivileged.
        return ThreadAnnotationImpl.getAnnotation(thread, slot);
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#setThreadAnnotation(Thread, int, String)
     */
    @SuppressWarnings("deprecation")
    public void setThreadAnnotation(Thread thread, int slot, String annotation) {
        // Writes to a single slot; clearThreadAnnotations removes all of a thread's annotations at
        // once.
        ThreadAnnotationImpl.setAnnotation(thread, slot, annotation);
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#clearThreadAnnotations(Thread)
     */
    @SuppressWarnings("deprecation")
    public void clearThreadAnnotations(Thread thread) {
        ThreadAnnotationImpl.clearAnnotations(thread);
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#getMemoryReserve()
     */
    @Override
    public MemoryReserve getMemoryReserve() {
        // The execute-permission check runs before the reserve object is fetched.
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        return MemoryReserveImpl.get();
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#getVmDebugImpl()
     */
    @Override
    public VmDebug.VmDebugInterface getVmDebugImpl() {
        // Returns whatever VmDebugImpl.get supplies.
        return VmDebugImpl.get();
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#getVmFactory()
     */
    @Override
    public VmFactory.VmFactoryInterface getVmFactory() {
        // Returns whatever VmFactoryImpl.get supplies.
        return VmFactoryImpl.get();
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#getVmTraceImpl()
     */
    @Override
    public VmTrace.VmTraceInterface getVmTraceImpl() {
        // Returns whatever VmTraceImpl.get supplies.
        return VmTraceImpl.get();
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#clearInetAddressCache()
     */
    @Override
    public void clearInetAddressCache() {
        // Clears the JDK's InetAddress cache through the static accessor, so all instances act on
        // the same cache.
        jna.clearCache();
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#removeHostFromInetAddressCache(String)
     */
    @Override
    public void removeHostFromInetAddressCache(String host) {
        // Removes only the entry for the given host name.
        jna.remove(host);
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#destroyProcessGroup(Process)
     */
    @Override
    public void destroyProcessGroup(Process masterProcess) {
        // Goes through the JDK process accessor and returns nothing.
        jlpa.destroyProcessGroup(masterProcess);

    }

    /**
     * {@inheritDoc}
     * @see APIInterface#destroyProcessGroupForcibly(Process)
     */
    @Override
    public void destroyProcessGroupForcibly(Process masterProcess) {
        // The forcible counterpart of destroyProcessGroup, through the same accessor.
        jlpa.destroyProcessGroupForcibly(masterProcess);

    }

    /**
     * {@inheritDoc}
     * @see APIInterface#getProcessGroupMembers(Process)
     */
    @Override
    public long[] getProcessGroupMembers(Process masterProcess) {
        // Returns the long array exactly as the accessor reports it.
        return jlpa.getProcessGroupMembers(masterProcess);
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#setProcessBuilderEnvironment(ProcessBuilder, String[])
     */
    @Override
    public ProcessBuilder setProcessBuilderEnvironment(ProcessBuilder builder, String[] envp) {
        // Returns the ProcessBuilder that the accessor gives back after applying the envp array.
        return jlpba.environment(builder, envp);
    }


    /**
     * {@inheritDoc}
     * @see APIInterface#startProcessGroup(ProcessBuilder)
     */
    @Override
    public Process startProcessGroup(ProcessBuilder builder) throws IOException {
        // Any IOException from starting the process group reaches the caller unchanged.
        return jlpba.startProcessGroup(builder);
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#zipEntrySetUnixMode(ZipEntry,int)
     */
    @Override
    public void zipEntrySetUnixMode(ZipEntry entry, int unixMode) {
        // Sets the Unix mode bits on the ZipEntry through the JDK-internal accessor;
        // zipEntryGetUnixMode reads them back.
        juzea.setUnixMode(entry, unixMode);
    }

    /**
     * {@inheritDoc}
     * @see APIInterface#zipEntryGetUnixMode(ZipEntry)
     */
    @Override
    public int zipEntryGetUnixMode(ZipEntry entry) {
        return juzea.getUnixMode(entry);
    }

}
