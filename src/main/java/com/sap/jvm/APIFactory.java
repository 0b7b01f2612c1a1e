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
 * The APIFactory provides an interface for JVM extensions which require native
 * methods for access. It provides a loose coupling between the APIs provided by
 * the JVM and implementations from other products such as the SAP Virtual
 * Machine.
 */
public final class APIFactory
{
    /**
     * Singleton implementation of the JVM extensions interface. The static
     * initializer loads it and stores a reference in a private static class field
     * which is, in turn, used by all the other API methods.
     */
    private static final APIInterface theAPIInterface = APIServiceLoader.load(
            APIInterface.class).findFirst().orElse(null);

    /* ********************* paths and libraries ************************* */

    /**
     * Starting with Java 9, there is no more tools.jar. Therefore, this method
     * is no longer provided by the API.
     *
     * @return `true` if extensions of the "tools" part are available and
     *         could be enabled by this call, `false` for all JVMs lacking
     *         tools.jar (i.e. JVMs higher than Java 8)
     * @deprecated
     */
    @Deprecated
    public static boolean enableToolsExtensions()
    {
        // Unlike the capability queries, this call does not test isAvailable() first, so it needs
        // a loaded provider. Bootstrap.enableToolsExtensions only forwards here when the running
        // major version is below 9.
        return theAPIInterface.enableToolsExtensions();
    }

    /**
     * Starting with Java 9, there is no more tools.jar. Therefore, this method
     * is no longer provided by the API.
     *
     * @return the full path of the tools.jar which is currently used or `null`
     *         if the java.home path doesn't indicate usage of our JVM
     *         extensions (i.e. it's not a SAP JVM)
     */
    @Deprecated
    public static String getToolsExtensionsJarPath()
    {
        // This call needs a loaded provider, because there is no isAvailable() guard.
        // Bootstrap.getToolsExtensionsJarPath forwards here on every version.
        return theAPIInterface.getToolsExtensionsJarPath();
    }

    /* ********************** capability queries ************************* */

    /**
     * @return `true` if any of the provided extensions is available, `false`
     *         otherwise
     */
    public static boolean isAvailable()
    {
        // The provider is looked up once, when this class is initialized. A null field means no
        // APIInterface implementation could be instantiated, and the answer stays the same for the
        // rest of the run.
        return theAPIInterface != null;
    }

    /**
     * @return `true` if an extended stack trace is available, `false`
     *         otherwise
     */
    public static boolean hasExtendedStackTrace()
    {
        // The isAvailable() test short-circuits, so this and the other has* queries return false
        // instead of dereferencing a missing provider. They are the only methods here that are
        // usable without one.
        return isAvailable() && theAPIInterface.hasExtendedStackTrace();
    }

    /**
     * @return `true` if debugging on demand is available, `false` otherwise
     */
    public static boolean hasDebuggingOnDemand()
    {
        return isAvailable() && theAPIInterface.hasDebuggingOnDemand();
    }

    /**
     * @return `true` if restricted debugging is available, `false` otherwise
     */
    public static boolean hasRestrictedDebugging()
    {
        return isAvailable() && theAPIInterface.hasRestrictedDebugging();
    }

    /**
     * @return `true` if VM monitoring is available, `false` otherwise
     */
    public static boolean hasVmMonitoring()
    {
        return isAvailable() && theAPIInterface.hasVmMonitoring();
    }

    /**
     * @return `true` if shared session store features from
     *         {@link com.sap.engine.session} are available, `false` otherwise
     */
    public static boolean hasSharedSessionStore()
    {
        return isAvailable() && theAPIInterface.hasSharedSessionStore();
    }

    /**
     * @return `true` if IO statistics are available, `false` otherwise
     */
    public static boolean hasIoStatistics()
    {
        return isAvailable() && theAPIInterface.hasIoStatistics();
    }

    /**
     * @return `true` if the VM Option API is available, `false` otherwise
     */
    public static boolean hasVMOptionAPI()
    {
        return isAvailable() && theAPIInterface.hasVMOptionAPI();
    }

    /**
     * @return `true` if the Profiling API is available, `false` otherwise
     */
    public static boolean hasProfilingAPI()
    {
        return isAvailable() && theAPIInterface.hasProfilingAPI();
    }

    /* ************************** VM Options ************************* */

    /**
     * @return the VM options understood by the active VM, or `null` if there is
     *         no VM Option API available
     */
    public static VMOption[] getVMOptions()
    {
        // From here on every method delegates with no isAvailable() guard. A caller must first see
        // isAvailable(), or the matching has* query, return true. Here that is hasVMOptionAPI().
        return theAPIInterface.getVMOptions();
    }

    /**
     * @return a classes own unique identifier. It stays the same as long as the
     *         same {@link java.lang.Class} instance is being referenced and
     *         guarantees that there is no identifier returned in the same
     *         execution for another class while the given class can still be
     *         collected by the GC. On the other hand, no two classes alive at
     *         the same time will get the same identifier.
     */
    public static long getClassId(Class<?> clazz)
    {
        // The identifier is only meaningful within one execution and only while the class stays
        // reachable. Do not persist it, and do not compare it with an identifier taken after the
        // class may have been collected.
        return theAPIInterface.getClassId(clazz);
    }

    /**
     * @return a classloaders own unique identifier. It stays the same as long
     *         as the same {@link java.lang.ClassLoader} instance is being
     *         referenced and guarantees that there is no identifier returned in
     *         the same execution for another classloader while the given
     *         classloader can still be collected by the GC. On the other hand,
     *         no two classloaders alive at the same time will get the same
     *         identifier.
     */
    public static long getClassLoaderId(final ClassLoader loader)
    {
        // The same lifetime rule applies as for getClassId: compare loader identifiers only within
        // one execution, and only while the loader stays reachable.
        return theAPIInterface.getClassLoaderId(loader);
    }

    /**
     * Sets the meta data information for the given classloader which might later
     * be needed by the JVM.
     *
     * Though no impact is seen when not set if the classloader of interest does
     * dependency checks and resource lookups only via Class.forName(), more
     * sophisticated implementations might benefit from setting.
     *
     * @param loader
     *            The classloader of interest
     *
     * @param name
     *            The name of the classloader in mUTF8 encoding
     *
     * @param urls
     *            The array of url strings in mUTF8 encoding representing the
     *            full class path the classloader searches for classes in its
     *            parent-last topology
     *
     * @param otherParents
     *            The array of additionally inherited classloaders to be asked
     *            for classes when not found in the parent-last topology
     *
     * @param dependencies
     *            The list of dependency files this classloader depends on,
     *            again in mUTF8 encoding
     *
     * @return true is the information is accepted, false otherwise
     */
    public static boolean setClassLoaderInfo(final ClassLoader loader, final byte[] name, final byte[][] urls,
                                             final ClassLoader[] otherParents, final byte[][] dependencies)
    {
        // The name, URLs and dependencies are passed through as raw bytes. No encoding happens
        // here, so callers must already have encoded them in modified UTF-8. A false result means
        // the provider rejected the information.
        return theAPIInterface.setClassLoaderInfo(loader, name, urls, otherParents, dependencies);
    }

    /**
     * Disables the classloader completely to avoid leaks to classes which have
     * been occupied in former times.
     *
     * Should be called for all classloaders which can be terminated and finally
     * collected.
     *
     * @param loader
     *            The classloader of interest
     */
    public static void setClassLoaderDisabled(final ClassLoader loader)
    {
        // Call this only once the loader is to be terminated and will load nothing more.
        // Afterwards the loader is disabled completely.
        theAPIInterface.setClassLoaderDisabled(loader);
    }

    /* *************************************************************** */
    /* ********************** instance interface ********************* */
    /* *************************************************************** */

    /**
     * @return the information about all instances in the cluster, or `null` if
     *         not available
     */
    public static ClusterInfo[] getClusterInfo()
    {
        return theAPIInterface.getClusterInfo();
    }

    /**
     * @return a representation of a running VM with the process id `processId` or
     *         `null` when no such VM currently exists
     */
    public static Vm getVm(final int processId)
    {
        // The process id is an int here, while getPid returns a long. A pid from getPid has to be
        // narrowed before it can be passed in.
        return theAPIInterface.getVm(processId);
    }

    /**
     * @return the list of VMs currently running for the given instance
     *
     * @param instanceId
     *            id of the instance to query
     */
    public static Vm[] getVms(final int instanceId)
    {
        return theAPIInterface.getVms(instanceId);
    }

    /**
     * @return the process id for the given process or -1 if not supported or if
     *         the given process is not running on this machine
     * @param process
     *            process to get the process id for. Must not be `null`
     */
    public static long getPid(final Process process)
    {
        // A result of -1 means unsupported or not a local process. Test for it before using the
        // value as a process id, for example before passing it to getVm.
        return theAPIInterface.getPid(process);
    }

    /**
     * Cleans up resources left by SAP JVM instances that have been terminated
     * unexpectedly.
     *
     * @param instanceId
     *            id of the instance to clean up for
     */
    public static void cleanSharedResources(final int instanceId)
    {
        theAPIInterface.cleanSharedResources(instanceId);
    }

    /* *************************************************************** */
    /* ************************ IO stats probe *********************** */
    /* *************************************************************** */

    /**
     * @return a probe for retrieval of IO statistics defined by `type`
     */
    public static IoProbe createProbe(IoStatType type) throws IoStatException
    {
        // The provider method is named createIoProbe. An IoStatException from it reaches the
        // caller unchanged.
        return theAPIInterface.createIoProbe(type);
    }

    /* ********************** disk space queries ********************** */

    /**
     * @param path
     *            local name of a disk partition to query. `null` means querying
     *            for the system drive
     * @return total space of the partition with the given `path` or -1 if not
     *         available
     */
    public static long getTotalSpace(final String path)
    {
        // The three disk queries share two rules: null selects the system drive, and -1 means not
        // available. Test for -1 before doing arithmetic. For example, a total of 500 with a free
        // value of -1 would wrongly give 501 used.
        return theAPIInterface.getTotalSpace(path);
    }

    /**
     * @param path
     *            local name of a disk partition to query. `null` means querying
     *            for the system drive
     * @return free (unallocated) space of the partition with the given `path`
     *         or -1 if not available
     */
    public static long getFreeSpace(final String path)
    {
        return theAPIInterface.getFreeSpace(path);
    }

    /**
     * @param path
     *            local name of a disk partition to query. `null` means querying
     *            for the system drive
     * @return usable (unallocated and with access rights for the current user)
     *         space of the partition with the given `path` or -1 if not
     *         available
     */
    public static long getUsableSpace(final String path)
    {
        return theAPIInterface.getUsableSpace(path);
    }

    /**
     * @param name
     *            service name to look up
     * @param proto
     *            protocol specifier to identify the service as defined in
     *            `/etc/services` could be `null`
     * @return port for the given service `name` or 0 if not found
     */
    public static int getServiceByName(final String name, final String proto)
    {
        // A result of 0 means the service was not found, so check for it before using the value as
        // a port.
        return theAPIInterface.getServiceByName(name, proto);
    }

    /* ************************************************************** */
    /* *********************** allocation trace ********************** */
    /* ************************************************************** */

    /**
     * Starts an allocation statistic for the allocating thread.
     *
     * The recorded tag is dependent from the size and class of the allocated
     * object.
     *
     * @return `true` if the allocation statistic could be started, `false`
     *         otherwise
     */
    public static boolean startAllocationStatisticTrace()
    {
        // The statistic belongs to the calling thread. Start, get and stop must therefore run on
        // the same thread, because each one reads only the current thread's data.
        return theAPIInterface.startAllocationStatisticTrace();
    }

    /**
     * Determines the allocation statistic measured for the calling thread so
     * far.
     *
     * @return current data of the allocation statistics
     */
    public static Map<Short, AllocationStatistic> getAllocationStatisticTrace()
    {
        // Only the WithoutGC variant and the tag query promise a non-null result, so check this
        // map for null.
        return theAPIInterface.getAllocationStatisticTrace();
    }

    /**
     * Retrieves the latest state of the allocation statistic.
     *
     * Entries with count zero will not be returned.
     *
     * @return map with statistic records per tag. Never returns `null`.
     */
    public static Map<Short, AllocationStatistic> getAllocationStatisticTraceWithoutGC()
    {
        return theAPIInterface.getAllocationStatisticTraceWithoutGC();
    }

    /**
     * Determines the allocation statistic tag for all given objects separately.
     *
     * @return the set of tags correspondent to the input objects. Never returns
     *         `null`.
     */
    public static short[] getAllocationStatisticTraceTagsForObjects(final Object[] objects)
    {
        // The result holds one tag per input object, each tag taken separately for its object.
        return theAPIInterface.getAllocationStatisticTraceTagsForObjects(objects);
    }

    /**
     * Stops the allocation statistic. The data of the allocation statistics for
     * the calling thread if they are available.
     *
     * Zero-count entries will not be returned.
     *
     * @return the most recent state of the allocation statistics
     */
    public static Map<Short, AllocationStatistic> stopAllocationStatisticTrace()
    {
        // Per the documentation, data is returned only if it is available for the calling thread,
        // and zero-count entries are left out.
        return theAPIInterface.stopAllocationStatisticTrace();
    }

    /* ***************************************************************** */
    /* ************************** thread info ************************** */
    /* ***************************************************************** */

    /**
     * @return instance which provides low level information on threads
     */
    public static ThreadWatcher getThreadWatcherInstance()
    {
        return theAPIInterface.getThreadWatcherInstance();
    }

    /* ***************************************************************** */
    /* ********************** JVM internal errors ********************** */
    /* ***************************************************************** */

    /**
     * @return a JVM-internal queue for potentially asynchronous errors or null
     *         if no error recording support
     * @throws IllegalStateException
     *             when no recording is performed at all.
     */
    public static ErrorQueue getErrorQueue() throws IllegalStateException
    {
        // There are two distinct outcomes to handle: null when error recording is not supported,
        // and IllegalStateException when no recording is performed at all.
        return theAPIInterface.getErrorQueue();
    }

    /* ***************************************************************** */
    /* *************************thread annotations ********************** */
    /* ***************************************************************** */

    /**
     * @return the number of support thread annotations
     */
    public static int getMaxThreadAnnotations()
    {
        return theAPIInterface.getMaxThreadAnnotations();
    }

    /**
     * Sets a new annotation key at a given slot.
     *
     * @param slot
     *            slot to set
     * @param key
     *            new annotation to set
     * @param description
     *            description for the provided key
     */
    public static void setThreadAnnotationKey(final int slot, final String key, final String description)
    {
        theAPIInterface.setThreadAnnotationKey(slot, key, description);
    }

    /**
     * @return the annotation stored at `slot` or `null`
     * @param thread
     * @param slot
     */
    public static String getThreadAnnotation(final Thread thread, final int slot)
    {
        return theAPIInterface.getThreadAnnotation(thread, slot);
    }

    /**
     *
     * @param thread
     * @param slot
     *            slot to set
     * @param annotation
     *            new (or `null`) value
     */
    public static void setThreadAnnotation(final Thread thread, final int slot, final String annotation)
    {
        // Passing null as the annotation stores a null value in that slot. To drop every slot at
        // once, use clearThreadAnnotations instead.
        theAPIInterface.setThreadAnnotation(thread, slot, annotation);
    }

    /**
     * Clears all annotations stored for the given `thread`
     * 
     * @param thread
     *            to clear
     */
    public static void clearThreadAnnotations(final Thread thread)
    {
        theAPIInterface.clearThreadAnnotations(thread);
    }

    /* ****************************************************************** */
    /* ************************** memory reserve ************************ */
    /* ****************************************************************** */

    /**
     * @return memory reserve for oom error recovery
     */
    public static MemoryReserve getMemoryReserve()
    {
        return theAPIInterface.getMemoryReserve();
    }

    /* ******************************************************** */
    /* ************************** VM *************************** */
    /* ******************************************************** */

    /**
     * @return VmDebug implementation when there is debugging capability in the
     *         VM, `null` otherwise
     */
    public static VmDebug.VmDebugInterface getVmDebugImpl()
    {
        // A null result means the VM has no debugging capability. The same holds for getVmFactory
        // and getVmTraceImpl with their own capabilities.
        return theAPIInterface.getVmDebugImpl();
    }

    /**
     * @return VmFactory implementation when there is factory capability in the
     *         VM, `null` otherwise
     */
    public static VmFactory.VmFactoryInterface getVmFactory()
    {
        return theAPIInterface.getVmFactory();
    }

    /**
     * @return VmTrace implementation when there is tracing capability in the
     *         VM, `null` otherwise.
     */
    public static VmTrace.VmTraceInterface getVmTraceImpl()
    {
        return theAPIInterface.getVmTraceImpl();
    }

    /* ****************************************************************** */
    /* ************************** VMSupport ***************************** */
    /* ****************************************************************** */

    /**
     * Clears the inet address cache
     */
    public static void clearInetAddressCache()
    {
        theAPIInterface.clearInetAddressCache();
    }

    /**
     * Removes the given `host` from the inet address cache
     * 
     * @param host
     */
    public static void removeHostFromInetAddressCache(final String host)
    {
        theAPIInterface.removeHostFromInetAddressCache(host);
    }

    /**
     * Returns the number of characters that tasks running on JVMs started by
     * `launcher` shall use for output
     *
     * @return number of characters to be used on the current console for output
     */
    public static int getConsoleWidth()
    {
        return theAPIInterface.getConsoleWidth();
    }

    /* ****************************************************************** */
    /* ************************** file support ************************** */
    /* ****************************************************************** */

    /**
     * Determines the set of operating system processes which are holding handles
     * to `file`.
     *
     * @param file
     *            - path to the file to check
     * @param names
     *            [OUT] - this array is used to output process names for the
     *            processes which hold `file`
     * @param pids
     *            [OUT] - this array is used to output process IDs for the
     *            processes which hold `file`
     * @return number of processes which hold `file`
     */
    public static int getProcessesReferencingFile(final String file, final String[] names,
                                                  final int[] pids)
    {
        // The output arrays are filled in by the provider and are never allocated here, so callers
        // must size them before the call. The return value is the number of holding processes.
        return theAPIInterface.getProcessesReferencingFile(file, names, pids);
    }

    /*
     * ******************************************************************
     * **************************************** System startup support
     * ****************************************
     * ******************************************************************
     */

    /**
     * Attempts to destroy all alive processes created by `masterProcess` using
     * the {@link com.sap.jvm.APIFactory#startProcessGroup(ProcessBuilder)} method.
     *
     * @param masterProcess
     *            process to terminate
     */
    public static void destroyProcessGroup(final Process masterProcess)
    {
        // Only processes started through startProcessGroup carry a process group that this call
        // can act on.
        theAPIInterface.destroyProcessGroup(masterProcess);
    }

    /**
     * Attempts to forcibly destroy all  alive processes created by
     * `masterProcess` using
     * the {@link com.sap.jvm.APIFactory#startProcessGroup(ProcessBuilder)} method.
     *
     * @param masterProcess
     *            process to kill
     */
    public static void destroyProcessGroupForcibly(final Process masterProcess)
    {
        theAPIInterface.destroyProcessGroupForcibly(masterProcess);
    }

    /**
     * @return PIDs of the processes created by `masterProcess` using
     *         the {@link com.sap.jvm.APIFactory#startProcessGroup(ProcessBuilder)} method.
     *         `masterProcess` is excluded from the result.
     *
     * @param masterProcess
     *            process to get the group info for
     */
    public static long[] getProcessGroupMembers(final Process masterProcess)
    {
        // The result never includes masterProcess itself, only the processes it created.
        return theAPIInterface.getProcessGroupMembers(masterProcess);
    }

    /**
     * Enhances provided `builder` with a server-wide environment which
     * might extend or override the environment provided in `envp`
     *
     * Should be called by products implementing their own launchers to make
     * sure that all necessary statements from operation systems layer are
     * present in the resulting environment.
     *
     * @param builder
     *            process builder to enhance with environment
     * @param envp
     *            environment to combine with the server-wide one
     * @return the input `builder`
     */
    public static ProcessBuilder setProcessBuilderEnvironment(final ProcessBuilder builder,
                                                              final String[] envp)
    {
        // The same builder is returned, so the call can be chained straight into
        // startProcessGroup. The server-wide entries may override entries given in envp.
        return theAPIInterface.setProcessBuilderEnvironment(builder, envp);
    }

    /**
     * Starts a process from `builder` in a new process group.
     */
    public static Process startProcessGroup(final ProcessBuilder builder)
            throws IOException
    {
        // Use this instead of ProcessBuilder.start() whenever the group will later be listed or
        // destroyed. A process from the plain start() has no group for those calls.
        return theAPIInterface.startProcessGroup(builder);
    }

    /* *************************************************************** */
    /* *************************** syslog **************************** */
    /* *************************************************************** */

    /**
     * @param error
     *            - `true` for errors
     * @param warn
     *            - `true` for warnings
     * @param component
     *            - component issuing the message
     * @param message
     *            - log message
     */
    public static void logInSyslog(boolean error, boolean warn, String component, String message)
    {
        theAPIInterface.logInSyslog(error, warn, component, message);
    }

    /* *************************************************************** */
    /* ********************** zip UNIX mode support  ******************* */
    /* *************************************************************** */

    /**
     * Sets standard UNIX mode to the given entry
     *
     * @param entry
     *            entry to store UNIX mode for
     * @param unixMode
     *            value as stored by standard Linux and Solaris `stat()`
     */
    public static void zipEntrySetUnixMode(ZipEntry entry, int unixMode)
    {
        // The mode uses the stat() st_mode layout, file type bits included. For example, octal
        // 0100644 is a regular file with rw-r--r-- permissions.
        theAPIInterface.zipEntrySetUnixMode(entry, unixMode);
    }

    /**
     * @return UNIX mode previously stored into `entry`
     */
    public static int zipEntryGetUnixMode(ZipEntry entry)
    {
        // This reads back the value stored by zipEntrySetUnixMode, in the same stat() layout.
        return theAPIInterface.zipEntryGetUnixMode(entry);
    }
}
