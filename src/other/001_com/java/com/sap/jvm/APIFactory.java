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
 * Factory class for JVM services.
 */
@SuppressWarnings("deprecation")
public final class APIFactory {
    /**
     * Enables the tools extensions.
     * @return The result reported by the underlying implementation.
     */
    @Deprecated
    public static boolean enableToolsExtensions() {
        // Like every method here that is not a has* query, this delegates without checking
        // isAvailable(). It throws NullPointerException when no implementation was loaded, so
        // callers check isAvailable() first.
        return theAPIInterface.enableToolsExtensions();
    }

    /**
     * Return the absolute path from which <code>tools-ext.jar</code> is loaded.
     * @return Absolute path of <code>tools-ext.jar</code>.
     */
    @Deprecated
    public static String getToolsExtensionsJarPath() {
        // This has the same precondition as enableToolsExtensions: isAvailable() must be true.
        return theAPIInterface.getToolsExtensionsJarPath();
    }

    /**
     * <p>Returns if an instance of {@link APIInterface} is available.
     */
    public static boolean isAvailable() {
        // This is the only availability test here. The result cannot change after class
        // initialization because theAPIInterface is final and set once.
        return theAPIInterface != null;
    }

    /**
     * Indicates if the extended stack trace information is available.
     * @return <code>true</code> if it is available;
     *         <code>false</code> otherwise.
     */
    public static boolean hasExtendedStackTrace() {
        // isAvailable() runs first and short-circuits, so with no implementation every has* query
        // answers false instead of throwing.
        return isAvailable() && theAPIInterface.hasExtendedStackTrace();
    }

    /**
     * Indicates if debugging on demand is supported.
     * @return <code>true</code> if it is supported;
     *         <code>false</code> otherwise.
     */
    public static boolean hasDebuggingOnDemand() {
        return isAvailable() && theAPIInterface.hasDebuggingOnDemand();
    }

    /**
     * Indicates if restricted debugging on demand is supported.
     * @return <code>true</code> if it is supported;
     *         <code>false</code> otherwise.
     */
    public static boolean hasRestrictedDebugging() {
        return isAvailable() && theAPIInterface.hasRestrictedDebugging();
    }

    /**
     * Indicates if VM monitoring capabilities are supported.
     * @return <code>true</code> if they are supported;
     *         <code>false</code> otherwise.
     */
    public static boolean hasVmMonitoring() {
        return isAvailable() && theAPIInterface.hasVmMonitoring();
    }

    /**
     * Indicates if support for the shared session store is active.
     * @return <code>true</code> if it is active;
     *         <code>false</code> otherwise.
     */
    public static boolean hasSharedSessionStore() {
        return isAvailable() && theAPIInterface.hasSharedSessionStore();
    }

    /**
     * Indicates if file system io statistics are available.
     * @return <code>true</code> if it is supported;
     *         <code>false</code> otherwise.
     */
    public static boolean hasIoStatistics() {
        return isAvailable() && theAPIInterface.hasIoStatistics();
    }

    /**
     * Indicates if VM option API is available.
     * @return <code>true</code> if it is supported;
     *         <code>false</code> otherwise.
     */
    public static boolean hasVMOptionAPI() {
        return isAvailable() && theAPIInterface.hasVMOptionAPI();
    }

    /**
     * Indicates if profiling API is available.
     * @return <code>true</code> if it is supported;
     *         <code>false</code> otherwise.
     */
    public static boolean hasProfilingAPI() {
        return isAvailable() && theAPIInterface.hasProfilingAPI();
    }

    /**
     * Get VM options.
     * @return An array of <code>VMOption</code> objects.
     */
    public static VMOption[] getVMOptions() {
        // From here on, methods delegate unguarded, and a missing implementation shows up as
        // NullPointerException at the first call.
        return theAPIInterface.getVMOptions();
    }

    /**
     * Get the id of the specified class in the VM.
     * @param clazz A class whose id should be queried.
     * @return The id of <code>clazz</code> in the VM.
     */
    public static long getClassId(Class<?> clazz) {
        return theAPIInterface.getClassId(clazz);
    }

    /**
     * Get the id of the specified class loader in the VM.
     * @param cl A class loader whose id should be queried.
     * @return The id of <code>cl</code> in the VM.
     */
    public static long getClassLoaderId(ClassLoader cl) {
        return theAPIInterface.getClassLoaderId(cl);
    }

    /**
     * Set the info of a class loader in the VM.
     * @param cl A class loader whose info should be updated.
     * @param name  the name of the loader.
     * @param urls  the URLs this loader can load classes and resources from.
     * @param otherParents  the other parent loaders
     * @param dependencies  the loaders this loader can load classes
     *                      and resources from.
     * @return <code>true</code> if the info was updated;
     *         <code>false</code> otherwise.
     */
    public static boolean setClassLoaderInfo(ClassLoader cl,
                                             byte[] name,
                                             byte[][] urls,
                                             ClassLoader[] otherParents,
                                             byte[][] dependencies) {
        // All five arguments are forwarded unchanged. The boolean comes from the implementation,
        // and this method adds no check of its own.
        return theAPIInterface.setClassLoaderInfo(cl, name,
                                                  urls, otherParents, dependencies);
    }

    /**
     * Mark a class loader as disabled in the VM.
     * @param cl A class loader whose state should be set to disabled.
     */
    public static void setClassLoaderDisabled(ClassLoader cl) {
        theAPIInterface.setClassLoaderDisabled(cl);
    }

    /**
     * Get the cluster info in the VM.
     * @return An array of <code>ClusterInfo</code> objects.
     */
    public static ClusterInfo[] getClusterInfo() {
        return theAPIInterface.getClusterInfo();
    }

    /**
     * Return the active VM with the specified process id.
     */
    public static Vm getVm(int pid) {
        // getVm takes an int pid while getPid returns long, so passing a getPid result needs an
        // explicit narrowing cast.
        return theAPIInterface.getVm(pid);
    }

    /**
     * Return an array of <code>Vm</code> for all active VMs
     * of the specified instance id.
     */
    public static Vm[] getVms(int instanceId) {
        return theAPIInterface.getVms(instanceId);
    }

    /**
     * Return the process id of the specified process.
     */
    public static long getPid(Process p) {
        return theAPIInterface.getPid(p);
    }

    /**
     * Cleanup shared resources of established instance with
     * specified <code>instanceId</code>.
     * @param instanceId Id of the established instance
     *        the resources are shared between.
     */
    public static void cleanSharedResources(int instanceId) {
        theAPIInterface.cleanSharedResources(instanceId);
    }

    /**
     * Get total space in bytes of specified <code>root</code>.
     */
    public static long getTotalSpace(String root) {
        return theAPIInterface.getTotalSpace(root);
    }

    /**
     * Get total free space in bytes of specified <code>root</code>.
     */
    public static long getFreeSpace(String root) {
        return theAPIInterface.getFreeSpace(root);
    }

    /**
     * Get usable space in bytes of specified <code>root</code>.
     */
    public static long getUsableSpace(String root) {
        return theAPIInterface.getUsableSpace(root);
    }

    /**
     * Return the port number for the specified service name and protocol.
     * @param name the service name.
     * @param proto the protocol.
     * @return The port number.
     */
    public static int getServiceByName(String name, String proto) {
        return theAPIInterface.getServiceByName(name, proto);
    }

    /**
     * Start live allocation statistic trace.
     * @return <code>true</code> if the trace was started;
     *         <code>false</code> otherwise.
     */
    public static boolean startAllocationStatisticTrace() {
        return theAPIInterface.startAllocationStatisticTrace();
    }

    /**
     * Get a map containing tag-to-stack-trace mapping.
     * @return A tag to stack trace mapping.
     */
    public static Map<Short, AllocationStatistic> getAllocationStatisticTrace() {
        // The keys are the same short tags that getAllocationStatisticTraceTagsForObjects returns.
        return theAPIInterface.getAllocationStatisticTrace();
    }

    /**
     * Get a map containing tag-to-stack-trace mapping for active
     * objects allocated since last GC until now.
     * @return A tag to stack trace mapping.
     */
    public static Map<Short, AllocationStatistic> getAllocationStatisticTraceWithoutGC() {
        return theAPIInterface.getAllocationStatisticTraceWithoutGC();
    }

    /**
     * Get array of tags for all objects in argument array.
     * A non-zero tag can be used as index to
     * the AllocationStatisticTrace map to retrieve the allocation information.
     * @return An array of tags.
     */
    public static short[] getAllocationStatisticTraceTagsForObjects(Object[] objs) {
        // Tags are shorts, matching the Short keys of the trace maps. A zero tag has no entry
        // there, so look up only non-zero tags.
        return theAPIInterface.getAllocationStatisticTraceTagsForObjects(objs);
    }

    /**
     * Stop allocation statistic trace and return the allocation trace.
     * @return The allocation trace.
     */
    public static Map<Short, AllocationStatistic> stopAllocationStatisticTrace() {
        return theAPIInterface.stopAllocationStatisticTrace();
    }

    /**
     * Get a thread watcher instance.
     * @return a thread watcher instance.
     */
    public static ThreadWatcher getThreadWatcherInstance() {
        return theAPIInterface.getThreadWatcherInstance();
    }

    /**
     * Get error queue instance.
     * @return The error queue instance.
     * @throws IllegalStateException If this API is not available.
     */
    public static ErrorQueue getErrorQueue() throws IllegalStateException {
        return theAPIInterface.getErrorQueue();
    }

    /**
     * Get maximum number of thread annotations.
     * @return The maximum number of thread annotations.
     */
    public static int getMaxThreadAnnotations() {
        return theAPIInterface.getMaxThreadAnnotations();
    }

    /**
     * Set key for fixed slot in thread annotation array.
     * @param slot Slot index of key to set.
     * @param key New key string.
     * @param description The description of this slot.
     */
    public static void setThreadAnnotationKey(int slot, String key, String description) {
        theAPIInterface.setThreadAnnotationKey(slot, key, description);
    }

    /**
     * Get annotation value for thread and specified fixed slot.
     * @param thread Thread to query.
     * @param slot Slot whose annotation should be retrieved.
     * @return The annotation value.
     */
    public static String getThreadAnnotation(Thread thread, int slot) {
        return theAPIInterface.getThreadAnnotation(thread, slot);
    }

    /**
     * Set annotation value of a thread at given fixed slot index.
     * @param t Target thread.
     * @param slot Slot index.
     * @param value String value.
     */
    public static void setThreadAnnotation(Thread t, int slot, String value) {
        theAPIInterface.setThreadAnnotation(t, slot, value);
    }

    /**
     * Clear all fixed annotations of specified thread.
     * @param t Target thread.
     */
    public static void clearThreadAnnotations(Thread t) {
        theAPIInterface.clearThreadAnnotations(t);
    }

    /**
     * Get handle to memory reservation instance.
     * @return Handle to memory reservation instance.
     */
    public static MemoryReserve getMemoryReserve() {
        return theAPIInterface.getMemoryReserve();
    }

    /**
     * Get VMDebug interface.
     * @return The interface.
     */
    public static VmDebug.VmDebugInterface getVmDebugImpl() {
        return theAPIInterface.getVmDebugImpl();
    }

    /**
     * Get VMFactory interface.
     * @return The interface.
     */
    public static VmFactory.VmFactoryInterface getVmFactory() {
        return theAPIInterface.getVmFactory();
    }

    /**
     * Get VMTrace interface.
     * @return The interface.
     */
    public static VmTrace.VmTraceInterface getVmTraceImpl() {
        return theAPIInterface.getVmTraceImpl();
    }

    /**
     * Clears the InetAddress cache.
     */
    public static void clearInetAddressCache() {
        theAPIInterface.clearInetAddressCache();
    }

    /**
     * Remove specified host address from InetAddress cache.
     *
     * @param host the hostname.
     */
    public static void removeHostFromInetAddressCache(String host) {
        theAPIInterface.removeHostFromInetAddressCache(host);
    }

    /**
     * These three group methods take the leading process and leave all group handling to the
     * implementation. Nothing here checks masterProcess for null.
     */
    public static void destroyProcessGroup(final Process masterProcess) {
        theAPIInterface.destroyProcessGroup(masterProcess);
    }

    public static void destroyProcessGroupForcibly(final Process masterProcess) {
        theAPIInterface.destroyProcessGroupForcibly(masterProcess);
    }

    public static long[] getProcessGroupMembers(final Process masterProcess) {
        return theAPIInterface.getProcessGroupMembers(masterProcess);
    }

    /**
     * <p>Sets a process environment. The provided environment variables
     * are set as the O/S environment of the provided Java ProcessBuilder.</p>
     *
     * @param pb A ProcessBuilder to configure the environment for.
     * @param environment An array of environment variables or null.
     * @return The updated process builder instance.
     */
    public static ProcessBuilder setProcessBuilderEnvironment(ProcessBuilder pb,
            String[] environment) {
        // Use the returned builder afterwards; the contract allows environment to be null.
        return theAPIInterface.setProcessBuilderEnvironment(pb, environment);
    }

    /**
     * Same as {@link ProcessBuilder#start()} but also sets up a
     * process group of processes.
     *
     * @param pb A ProcessBuilder instance.
     * @return The started process.
     * @throws IOException If the process could not be started.
     */
    public static Process startProcessGroup(final ProcessBuilder pb) throws IOException {
        // Apply setProcessBuilderEnvironment first and pass the builder it returns, since the
        // start uses only the builder given here.
        return theAPIInterface.startProcessGroup(pb);
    }

    /**
     * A mode is normally written in octal in Java, e.g. 0644 (decimal 420). A decimal literal 644
     * would set different permission bits.
     */
    public static void zipEntrySetUnixMode(final ZipEntry e, final int m) {
        theAPIInterface.zipEntrySetUnixMode(e, m);
    }

    public static int zipEntryGetUnixMode(final ZipEntry e) {
        return theAPIInterface.zipEntryGetUnixMode(e);
    }

    /**
     * This is resolved once during class initialization. The first implementation found is used,
     * and null when none is found, which isAvailable() reports. Because the field is final, an
     * implementation that becomes visible later is never picked up.
     */
    private final static APIInterface theAPIInterface = APIServiceLoader
            .load(APIInterface.class)
            .findFirst()
            .orElse(null);
}
