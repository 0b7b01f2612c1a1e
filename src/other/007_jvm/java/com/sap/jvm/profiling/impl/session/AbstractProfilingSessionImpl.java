/*
 * Base profiling session that holds the state its subclasses and readers share. That state is the
 * mapping information, which also serves as the class, class loader, method, string and package
 * manager, plus the resource manager with its event, heartbeat and alerts writers, system info,
 * capabilities, the worker-thread count, a lazily built JRuby categorizer and a write-once initial
 * monitoring board. Subclasses supply getSystemInfo, getVersion and getReader. Most getters
 * dereference mapInfo, so it has to be set first, either by the subclass constructor, readMapInfo
 * or setMapInfo.
 */
package com.sap.jvm.profiling.impl.session;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.ProfilingSessionStatistic;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.JRubyMethodCategorizer;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ThreadFilter;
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
import com.sap.jvm.profiling.impl.ProfilingSessionStatisticImpl;
import com.sap.jvm.profiling.impl.core.BookmarkImpl;
import com.sap.jvm.profiling.impl.core.JRubyMethodCategorizerImpl;
import com.sap.jvm.profiling.impl.core.ProfilingCapabilitiesImpl;
import com.sap.jvm.profiling.impl.core.event.SystemInfoImpl;
import com.sap.jvm.profiling.impl.method.event.MethodParameterMethodToTraceEventImpl;
import com.sap.jvm.profiling.impl.method.response.MethodParameterSpecImpl;
import com.sap.jvm.profiling.impl.monitoring.event.MonitoringBoardInitialEventImpl;
import com.sap.jvm.profiling.impl.reader.PartProfilingReaderImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.impl.util.MappingInformationImpl;
import com.sap.jvm.profiling.method.event.MethodParameterDefinitions;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.PacketResourceReader;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.io.IOException;
import java.util.HashSet;

/**
 * Abstract base class implementation of a profiling session.
 */
public abstract class AbstractProfilingSessionImpl implements ProfilingSession {

    /**
     * Used to log the I/O failure swallowed in getReader(resourceReader, threadFilter).
     */
    private static final Tracer tracer = TracerFactory.get("Profiling/Session", AbstractProfilingSessionImpl.class);

    /**
     * Defaults to the processor count capped at 4. For example, 8 processors give 4 and 2
     * processors give 2.
     */
    protected int nrOfThreads = Math.min(4, Runtime.getRuntime().availableProcessors());

    protected MethodParameterDefinitions parameterDefinitions;

    protected MappingInformationImpl mapInfo;

    protected ResourceManager resourceManager;

    protected PacketResourceWriter eventWriter;

    protected PacketResourceWriter heartBeatWriter;

    protected PacketResourceWriter alertsWriter;

    protected SystemInfoImpl systemInfo;

    protected ProfilingCapabilities capabilities;

    /**
     * Fallback timestamp used when the reader cannot report a positive one.
     */
    private long lastSeenTimeStamp;

    /**
     * Volatile so the double-checked lazy initialisation in getJRubyMethodCategorizer publishes a
     * fully built categorizer.
     */
    private volatile JRubyMethodCategorizerImpl categorizer;

    /**
     * Written at most once, by the first setInitialMonitoringBoard call with a non-null board.
     */
    private MonitoringBoardInitialEventImpl initialBoard;

    AbstractProfilingSessionImpl() throws IOException {
        super();
    }

    public void setNrOfThreads(int nrOfThreads) {
        // Not validated. The value also drives getNrOfThreadsForSorting.
        this.nrOfThreads = nrOfThreads;
    }

    public int getNrOfThreads() {
        return nrOfThreads;
    }

    public int getNrOfThreadsForSorting() {
        // n & (n - 1) is 0 exactly when n is a power of two, or when n is 0, in which case 0 is
        // returned. Other values are rounded up to the next power of two: 6 gives highestOneBit 4,
        // times 2 is 8.
        if ((nrOfThreads & (nrOfThreads - 1)) == 0) {
            return nrOfThreads;
        } else {
            return Integer.highestOneBit(nrOfThreads) * 2;
        }
    }

    public abstract SystemInfoImpl getSystemInfo();

    public MappingInformation getMapInfo() {
        return mapInfo;
    }

    public ProfilingSessionStatistic getSessionStatistic() {
        // Builds a new statistic snapshot from the current mapping counts on each call.
        return new ProfilingSessionStatisticImpl(mapInfo.getNrOfAnnotationKeys(), mapInfo.getParameterDefinitions().getNrOfSpecs(), mapInfo
            .getParameterDefinitions().getNrOfDefinitions());
    }

    public final MethodLocationManager getMethodLocationManager() {
        // The method location manager and the stack trace manager are the same object.
        return mapInfo.getStackTraceManager();
    }

    public final StackTraceManager getStackTraceManager() {
        return mapInfo.getStackTraceManager();
    }

    public ClassObjectManager getClassObjectManager() {
        // The mapping information itself implements this manager interface, and the same holds for
        // the loader, method, string and package managers below.
        return mapInfo;
    }

    public ClassLoaderManager getClassLoaderManager() {
        return mapInfo;
    }

    public MethodObjectManager getMethodObjectManager() {
        return mapInfo;
    }

    public StringManager getStringManager() {
        return mapInfo;
    }

    public PackageNameManager getPackageNameManager() {
        return mapInfo;
    }

    public HostNameManager getHostNameManager() {
        return mapInfo.getHostNameManager();
    }

    public NetworkServiceNameManager getNetworkServiceNameManager() {
        return mapInfo.getNetworkServiceNameManager();
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void registerResourceManager(ResourceManager manager) {
        // A null manager is ignored, and any previously registered manager and writers stay in
        // place.
        if (manager == null) {
            return;
        }

        resourceManager = manager;
        // The three writers are cached from the manager so that subclasses can pass them on to
        // their readers. Registering again replaces all of them.
        eventWriter = manager.getEventWriter();
        heartBeatWriter = manager.getHeartBeatWriter();
        alertsWriter = manager.getAlertsWriter();
    }

    public void writeMapInfo(PacketResourceWriter writer, ProgressReporter reporter) throws IOException {
        mapInfo.write(writer, reporter);
    }

    public void readMapInfo(PacketResourceReader reader, int nrOfClassLoaders, int nrOfClasses, int nrOfMethods, int nrOfStackTraces,
            int nrOfAnnotationDefinitions, int nrOfMethodParameterSpecs, int nrOfMethodParameterDefinitionSets,
            long nrOfHeartBeatPackets, boolean hasGcStatistic, int nrOfHostnames, int nrOfServices, ProgressReporter progressReporter)
            throws IOException {
        // Replaces the mapping information completely with one read from the reader, using the
        // expected counts of each kind of entry.
        mapInfo = new MappingInformationImpl(reader, nrOfClassLoaders, nrOfClasses, nrOfMethods, nrOfStackTraces, nrOfAnnotationDefinitions,
            nrOfMethodParameterSpecs, nrOfMethodParameterDefinitionSets, nrOfHeartBeatPackets, hasGcStatistic, nrOfHostnames, nrOfServices,
            progressReporter);
    }

    public ClassLoaderObject getClassLoader(int index) {
        return mapInfo.getClassLoaderObject(index);
    }

    public ClassObject getClassObject(int index) {
        return mapInfo.getClassObject(index);
    }

    public MethodObject getMethodObject(int index) {
        return mapInfo.getMethodObject(index);
    }

    public MethodParameterDefinitions getParameterDefinitions() {
        return mapInfo.getParameterDefinitions();
    }

    public ProfilingReader getReader(PacketResourceReader resourceReader, ThreadFilter threadFilter) {
        try {
            // The reader's constructor can throw IOException. That case is logged and null is
            // returned, so callers must check for null.
            return new PartProfilingReaderImpl(this, resourceReader, threadFilter);
        } catch (IOException ex) {
            tracer.tr("Unexpected I/O error during getting a profiling reader.", ex);
            return null;
        }
    }

    public MethodObject[] getMatchingClassAndMethodNames(String prefix) {
        return mapInfo.getMatchingClassAndMethodNames(prefix);
    }

    public ClassObject[] getMatchingClassNames(String prefix) {
        return mapInfo.getMatchingClassNames(prefix);
    }

    public MethodObject[] getMatchingFullClassAndMethodNames(String prefix) {
        return mapInfo.getMatchingFullClassAndMethodNames(prefix);
    }

    public ClassObject[] getMatchingFullClassNames(String prefix) {
        return mapInfo.getMatchingFullClassNames(prefix);
    }

    public MethodObject[] getMatchingFullMethodNames(String prefix) {
        return mapInfo.getMatchingFullMethodNames(prefix);
    }

    public String[] getMatchingLoaderNamePrefixes(String prefix) {
        return mapInfo.getMatchingLoaderNamePrefixes(prefix);
    }

    public HashSet<UTF8String> getAllPackages() {
        return mapInfo.getAllPackages();
    }

    public String[] getMatchingPackagePrefixes(String prefix) {
        return mapInfo.getMatchingPackagePrefixes(prefix);
    }

    public int getNrOfAnnotationKeys() {
        return mapInfo.getNrOfAnnotationKeys();
    }

    public UTF8String getAnnotationKey(int slot) {
        return mapInfo.getAnnotationKey(slot);
    }

    public UTF8String getAnnotationDescription(int slot) {
        return mapInfo.getAnnotationDescription(slot);
    }

    public Bookmark readBookmark(ResourceReader reader) throws IOException {
        // The encoding of bookmarks is handled entirely by BookmarkImpl.
        return BookmarkImpl.read(reader);
    }

    public void writeThreadInfo(PacketResourceWriter writer) throws IOException {
        mapInfo.writeThreadInfo(writer);
    }

    public MethodParameterSpec readMethodParameterSpec(ResourceReader reader) throws IOException {
        return MethodParameterSpecImpl.read(reader);
    }

    /**
     * The spec must be a MethodParameterSpecImpl, otherwise the cast throws ClassCastException.
     * writeMethodToTrace has the same requirement for its event.
     */
    public void writeMethodParameterSpec(MethodParameterSpec spec, PacketResourceWriter writer) throws IOException {
        ((MethodParameterSpecImpl) spec).write(writer);
    }

    public MethodParameterMethodToTraceEvent readMethodToTrace(ResourceReader reader) throws IOException {
        // The event resolves its references through the current mapping information, so that must
        // match the data being read.
        return new MethodParameterMethodToTraceEventImpl(reader, getMapInfo());
    }

    public void writeMethodToTrace(MethodParameterMethodToTraceEvent event, PacketResourceWriter writer) throws IOException {
        ((MethodParameterMethodToTraceEventImpl) event).write(writer);
    }

    public void setSystemInfo(SystemInfoImpl systemInfo) {
        this.systemInfo = systemInfo;

        // Capabilities are recomputed from the subclass's getVersion and the new system info, so
        // getVersion must already give a usable value here.
        capabilities = new ProfilingCapabilitiesImpl(getVersion(), systemInfo);
    }

    public void setMapInfo(MappingInformationImpl mapInfo) {
        this.mapInfo = mapInfo;
    }

    public boolean hasGcStatistic() {
        // GC statistics count as present only when the mapping holds initial GC history values.
        return (mapInfo.getGcHistoryInitialValues() != null);
    }

    public long getNrOfHeartBeatPackets() {
        return mapInfo.getNrOfHeartBeatPackets();
    }

    public int getNrOfHostnames() {
        return mapInfo.getHostNameManager().getNrOfHostNames();
    }

    public int getNrOfNetworkServices() {
        return mapInfo.getNetworkServiceNameManager().getNrOfSpecialServices();
    }

    public long getLastlyReadTimestamp() {
        // Prefers the reader's timestamp when it is positive. If the reader is null or reports 0
        // or less, the stored value is returned; for example, a reader reporting 0 yields
        // lastSeenTimeStamp.
        if (getReader() != null && getReader().getLastlyReadTimestamp() > 0) {
            return getReader().getLastlyReadTimestamp();
        }
        return lastSeenTimeStamp;
    }

    public void setLastlyReadTimestamp(long ts) {
        // Sets only the fallback value and leaves the reader's own timestamp untouched.
        this.lastSeenTimeStamp = ts;
    }

    public Bookmark createBookmarkByPacketNr(long nrOfReadPackets) {
        // The bookmark records nothing but a packet count.
        return new BookmarkImpl(nrOfReadPackets);
    }

    public JRubyMethodCategorizer getJRubyMethodCategorizer() {
        // lazy init
        if (categorizer == null) {
            // Double-checked locking: the lock is taken only while the field is still null, and
            // the field is checked again inside it so that only one categorizer is ever created.
            synchronized (this) {
                if (categorizer == null) {
                    categorizer = new JRubyMethodCategorizerImpl(this);
                } else {
                    return categorizer;
                }
            }
        }
        return categorizer;
    }

    public MonitoringBoardInitialEventImpl getInitialMonitoringBoard() {
        return initialBoard;
    }

    public synchronized void setInitialMonitoringBoard(MonitoringBoardInitialEventImpl board) {
        // Only the first non-null board is kept. A null argument leaves the field unset, so a
        // later call can still set it.
        if (initialBoard == null) {
            initialBoard = board; // Initial board can only be set once
        }
    }
}
