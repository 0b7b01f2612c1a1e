package com.sap.jvm.profiling;

import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.JRubyMethodCategorizer;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.core.type.ClassLoaderManager;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.ClassObjectManager;
import com.sap.jvm.profiling.core.type.HostNameManager;
import com.sap.jvm.profiling.core.type.MethodLocationManager;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.MethodObjectManager;
import com.sap.jvm.profiling.core.type.NetworkServiceNameManager;
import com.sap.jvm.profiling.core.type.PackageNameManager;
import com.sap.jvm.profiling.core.type.StackTraceManager;
import com.sap.jvm.profiling.core.type.StringManager;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.method.event.MethodParameterDefinitions;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.monitoring.event.MonitoringBoardEvent;
import com.sap.jvm.profiling.resource.PacketResourceReader;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * Provides access to the session content, including a reader,
 * serialization-methods, data presentation, and more.
 * 
 */
public interface ProfilingSession {

    /**
     * Retrieves a new reader, which can be used to navigate through the session
     * data.
     * <p>
     * <b>Please note that using this reader doesn't have any impact on the
     * reader returned from {@link ProfilingSession#getReader()}.</b>
     * 
     * @param packetFilter
     *            The packet filter to use for navigating through the session.
     * @param threadFilter
     *            The thread filter to use for navigating through the session.
     * 
     * @return The reader.
     */
    ProfilingReader getReader(PacketResourceReader packetFilter, ThreadFilter threadFilter);

    /**
     * Retrieves a new reader, which can be used to navigate through the session
     * data.
     * <p>
     * <b>Please note that using this reader doesn't have any impact on any
     * reader returned from {@link ProfilingSession#getReader(PacketResourceReader, ThreadFilter)}.
     * 
     * @return The reader.
     */
    public ProfilingReader getReader();

    /**
     * @return The session statistic.
     */
    ProfilingSessionStatistic getSessionStatistic();

    /**
     * @return The profiler version.
     */
    ProfilingVersion getVersion();

    /**
     * @return The profiling capabilities
     */
    ProfilingCapabilities getCapabilities();

    /**
     * @return system informations
     */
    SystemInfo getSystemInfo();

    /**
     * @return The initial {@link MonitoringBoardEvent} (if any)
     */
    MonitoringBoardEvent getInitialMonitoringBoard();

    /**
     * @return the default time zone id on the writing machine.
     */
    String getDefaultTimeZone();

    /**
     * @return the user time zone id (used for time zone transformation by the tool).
     */
    String getUserTimeZone();

    /**
     * @return the standard java time zone object which corresponds to the user time zone id. Never <code>null</code>.
     */
    TimeZone getTimeZone();

    /**
     * Sets the user-defined time zone id. This is explicitly part of the API in order to allow, for instance,
     * a reassignment of the writing machine's time zone.
     * @param userTimeZone
     *            The user-defined (or loaded) time zone id.
     */
    void setUserTimeZone(String userTimeZone);

    /**
     * @return a {@link HashSet} with all packages currently known for this profiling session
     */
    HashSet<UTF8String> getAllPackages();

    /**
     * Search for packages in the profiling session.
     * 
     * @param packageNameToSearch
     *            The name of the package we search for
     * @return an array with all matching packages
     */
    String[] getMatchingPackagePrefixes(String packageNameToSearch);

    /**
     * Search a method name in the profiling session.
     * 
     * @param methodNameToSearch
     *            The method name we search for.
     * @return An array with all matching full method objects
     */
    MethodObject[] getMatchingFullMethodNames(String methodNameToSearch);

    /**
     * Search for a class and/or full method name in the profiling session.
     * 
     * @param nameToSearch
     *            The class/full method name to search.
     * @return An array of method objects with full class names.
     */
    MethodObject[] getMatchingFullClassAndMethodNames(String nameToSearch);

    /**
     * Search for a class and/or method name in the profiling session.
     * 
     * @param nameToSearch
     *            The class name to search.
     * @return An array of method objects.
     */
    MethodObject[] getMatchingClassAndMethodNames(String nameToSearch);

    /**
     * Search for a class name in the profiling session.
     * 
     * @param classNameToSearch
     *            The class name to search.
     * @return An array of class objects.
     */
    ClassObject[] getMatchingClassNames(String classNameToSearch);

    /**
     * Search full class name (incl. package) in the profiling session.
     * 
     * @param classNameToSearch
     *            The name to search
     * @return An array of class objects with full class names.
     */
    ClassObject[] getMatchingFullClassNames(String classNameToSearch);

    /**
     * Search Loader-Names in the profiling session.
     * 
     * @param loaderNameToSearch
     *            The name to search
     * @return An array of class loader full classes.
     */
    String[] getMatchingLoaderNamePrefixes(String loaderNameToSearch);

    /**
     * The method retrieves classloader from profiling session.
     * 
     * @param classLoaderId
     *            The classloader id we looking for
     * @return The classloader description
     */
    ClassLoaderObject getClassLoader(int classLoaderId);

    /**
     * The method retrieves the class from profiling session.
     * 
     * @param classId
     *            The class id we looking for.
     * @return The class description.
     */
    ClassObject getClassObject(int classId);

    /**
     * The method retrieves method from profiling session.
     * 
     * @param methodId
     *            The method id we looking for
     * @return The method description
     */
    MethodObject getMethodObject(int methodId);

    /**
     * Retrieves the parameter definition set for this session.
     * 
     * @return The parameter definition set.
     */
    MethodParameterDefinitions getParameterDefinitions();

    /**
     * Closes the underlying input stream. This produces an exception on
     * accessing any method of this interface.
     */
    void close();

    /**
     * Sets the number of threads to use for reading data. If direct readers are
     * used, the thread pools for reading the packets will be recreated. This
     * also changes the number of threads to use when this session is used to
     * create new readers. If the session uses an {@link InputStream} (and not a
     * file-based source), the number of threads is ignored and the session will
     * only perform local reads, even though a larger pool size is requested.
     * Subclasses, however, are allowed to change this behavior if they really
     * need to.
     * 
     * @param nrOfThreads
     *            the number of threads to use when reading profiling packets
     *            from the file or when using this session to create new
     *            readers.
     */
    void setNrOfThreads(int nrOfThreads);

    /**
     * @return the number of threads which will be used when reading the packets
     */
    int getNrOfThreads();

    /**
     * Retrieves the number of threads to use for sorting. Thus these threads
     * are used for all linear sorting algorithms.
     * 
     * @return the number of threads to use for sorting.
     */
    int getNrOfThreadsForSorting();

    /**
     * This is the string manager used within this session. The string manager
     * allows using references to Strings instead of the strings directly. You
     * can also call method
     * {@link StringManager#createRef(com.sap.jvm.profiling.core.type.UTF8String)
     * createRef(String)} to have more convenient access to the string manager.
     * 
     * @return The string manager or <code>null</code> if this profiling session
     *         has not been initialized yet.
     */
    StringManager getStringManager();

    /**
     * This is the stack trace manager used within this session. The stack trace
     * manager allows the extending of a given stack trace by new entries each
     * of which by his own represents a stack trace at a given point within a
     * user's application.
     * 
     * @return The stack trace manager or <code>null</code> if this profiling
     *         session has not been initialized yet.
     */
    StackTraceManager getStackTraceManager();

    /**
     * Retrieves the package name manager used within this session. The package
     * name manager allows extracting/constructing package names.
     * 
     * @return The package name manager or <code>null</code> if this profiling
     *         session has not been initialized yet.
     */
    PackageNameManager getPackageNameManager();

    /**
     * Retrieves the method location manager used within this session. The
     * method location manager allows extracting/constructing method locations.
     * 
     * @return The method location manager or <code>null</code> if this
     *         profiling session has not been initialized yet.
     */
    MethodLocationManager getMethodLocationManager();

    /**
     * Retrieves the method object manager used within this session. The method
     * object manager allows extracting/constructing method objects.
     * 
     * @return The method object manager or <code>null</code> if this profiling
     *         session has not been initialized yet.
     */
    MethodObjectManager getMethodObjectManager();

    /**
     * Retrieves the class object manager used within this session. The class
     * object manager allows extracting/constructing class objects.
     * 
     * @return The class object manager or <code>null</code> if this profiling
     *         session has not been initialized yet.
     */
    ClassObjectManager getClassObjectManager();

    /**
     * Retrieves the classloader object manager used within this session. The
     * classloader object manager allows extracting/constructing classloader
     * objects.
     * 
     * @return The classloader object manager or <code>null</code> if this
     *         profiling session has not been initialized yet.
     */
    ClassLoaderManager getClassLoaderManager();

    /**
     * Retrieves the host name manager used within this session. The hostname
     * manager allows extracting/constructing host names.
     * 
     * @return The host name manager or <code>null</code> if this profiling
     *         session has not been initialized yet.
     */
    HostNameManager getHostNameManager();

    /**
     * Retrieves the network service name manager used within this session. The
     * network service name manager allows extracting/constructing service
     * objects.
     * 
     * @return The network service name manager or <code>null</code> if this
     *         profiling session has not been initialized yet.
     */
    NetworkServiceNameManager getNetworkServiceNameManager();

    /**
     * Retrieves the resource manager used within this session.
     * 
     * @return The resource manager or {@code null} if this profiling session has not been initialized
     *         yet.
     */
    ResourceManager getResourceManager();

    /**
     * Registers a new resource manager within this session. Newly registered resource managers will
     * appear in the next call of {@link #writeMapInfo(PacketResourceWriter, ProgressReporter)}.
     * 
     * @param resourceManager
     *            The resource manager to register
     */
    void registerResourceManager(ResourceManager resourceManager);

    /**
     * Writes the map information (via resource data resource objects).
     * 
     * @param output
     *            The output to write to
     * @param progress
     *            The progress reporter to report progress to
     * @throws IOException
     */
    void writeMapInfo(PacketResourceWriter output, ProgressReporter progress) throws IOException;

    /**
     * Reads the map information from a given resource.
     * 
     * @param input
     *            The input to read from
     * @param lastWrittenMap
     *            The modifiable meta informations
     * @param progress
     *            The progress reporter to report progress to
     * @throws IOException
     */
    void readMapInfo(PacketResourceReader input, MapMetaInfo lastWrittenMap, ProgressReporter progress)
            throws IOException;

    /**
     * Reads a {@link Bookmark} from a given resource.
     * 
     * @param input
     *            The input to read from
     * @return The bookmark read.
     * @throws IOException
     */
    Bookmark readBookmark(ResourceReader input) throws IOException;

    /**
     * @return Number of annotation keys in this session
     */
    int getNrOfAnnotationKeys();

    /**
     * Returns the annotation key for a given index.
     * 
     * @param index
     *            The index of the annotation key
     * @return The annotation key
     */
    UTF8String getAnnotationKey(int index);

    /**
     * Returns the annotation description (the description of a text annotation) for a given key index.
     * 
     * @param keyIndex
     *            The index of an annotation.
     * @return The description string
     */
    UTF8String getAnnotationDescription(int keyIndex);

    /**
     * Writes the thread info events to the file.
     * 
     * @param output
     *            The output to write to
     * @throws IOException
     */
    void writeThreadInfo(PacketResourceWriter output) throws IOException;

    /**
     * Writes the method parameter spec.
     * 
     * @param methodSpec
     *            The method parameter specification
     * @param output
     *            The output where we write to
     * @throws IOException
     */
    public void writeMethodParameterSpec(MethodParameterSpec methodSpec, PacketResourceWriter output)
            throws IOException;

    /**
     * Reads the method parameter specification.
     * 
     * @param input
     *            The input where we read from
     * @return The method parameter specification
     * @throws IOException
     */
    public MethodParameterSpec readMethodParameterSpec(ResourceReader input) throws IOException;

    /**
     * Writes a method to trace (for parameter tracing).
     * 
     * @param methodToTrace
     *            The method to trace
     * @param output
     *            The output to write to
     * @throws IOException
     */
    public void writeMethodToTrace(MethodParameterMethodToTraceEvent methodToTrace, PacketResourceWriter output)
            throws IOException;

    /**
     * Reads a method to trace from a given resource.
     * 
     * @param input
     *            The input to read from
     * @return The method to trace read.
     * @throws IOException
     */
    public MethodParameterMethodToTraceEvent readMethodToTrace(ResourceReader input) throws IOException;

    /**
     * Signals whether there is GC statistic information in the reader's map.
     * @return <code>true</code> if this is the case - otherwise <code>false</code> is returned
     */
    public boolean hasGcStatistic();

    /**
     * Convenience method to get the number of GC threads the JVM used.
     * @return the number of GC threads the JVM used
     */
    public int getNumberOfGCThreads();

    /**
     * Convenience method to get the number of concurrent GC threads the JVM used.
     * @return the number of concurrent GC threads the JVM used
     */
    public int getNumberOfConcurrentGCThreads();

    /**
     * Convenience method to get the reserved Java heap size in bytes.
     * 
     * @return The reserved Java heap size in bytes.
     */
    public long getReservedJavaHeapSize();

    /**
     * Convenience method to get the reserved PermGen heap size in bytes.
     * 
     * @return The reserved PermGen heap size in bytes.
     */
    public long getReservedPermGenSize();

    /**
     * Gets the number of heartbeat packets which was written in this session.
     * @return The number of heartbeat packets written in this session.
     */
    public long getNrOfHeartBeatPackets();

    /**
     * Gets the total number of hostnames in this session.
     * @return The number of hostnames in this session.
     */
    public int getNrOfHostnames();

    /**
     * Gets the total number of network services in this session.
     * @return The number of network services in this session.
     */
    public int getNrOfNetworkServices();

    /**
     * Gets the tick's value of the lastly read profiling packet (no matter which type) from this session.
     * @return Gets the tick's value of the lastly read profiling packet from this session. This timestamp
     * can also be set manually via method {@link #setLastlyReadTimestamp}.
     */
    public long getLastlyReadTimestamp();

    /**
     * Convenience method for setting field <code>lastlyReadTimestamp</code> to the given absolute timestamp.
     * @param timestamp the timestamp to set.
     */
    public void setLastlyReadTimestamp(long timestamp);

    /**
     * Convenience method for creating a bookmark by packet number.
     * @param packetNr the packet number.
     * @return the bookmark by packet number.
     */
    public Bookmark createBookmarkByPacketNr(long packetNr);
    
    /**
     * Retrieves the JRubyMethodCategorizer for this profiling session.
     * 
     * @return the jruby method categorizer	
     */
    public JRubyMethodCategorizer getJRubyMethodCategorizer();
}
