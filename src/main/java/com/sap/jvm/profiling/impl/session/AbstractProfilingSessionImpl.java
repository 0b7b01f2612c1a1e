package com.sap.jvm.profiling.impl.session;

import com.sap.jvm.profiling.MapMetaInfo;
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
import com.sap.jvm.profiling.impl.memory.event.GCHistoryInitialValues;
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
import com.sap.jvm.profiling.util.TimeZoneUtils;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.io.IOException;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * Base for profiling sessions. Most lookups go straight to mapInfo, so it must be set by a
 * subclass constructor, readMapInfo or setMapInfo before they are called.
 */
public abstract class AbstractProfilingSessionImpl implements ProfilingSession {

	private static final Tracer tracer = Trace.get(AbstractProfilingSessionImpl.class, "Profiling/Session");

	private static final String TZ_PROP_PREFIX = "-Duser.timezone="; //$NON-NLS-1$

	/**
	 * The default number of threads to use. It is set to the number of cores at maximum 4.
	 */
	protected int nrOfThreads = Math.min(4, Runtime.getRuntime().availableProcessors());

	protected MethodParameterDefinitions parameterDefinitions;

	/**
	 * The mapping information field
	 */
	protected MappingInformationImpl mapInfo;

	/**
	 * Reference to the resource manager
	 */
	protected ResourceManager resourceManager;

	/** the event writer registered with the resource manager */
	protected PacketResourceWriter eventWriter;

	/** the heart beat writer registered with the resource manager */
	protected PacketResourceWriter heartBeatWriter;

	/** the alerts writer registered with the resource manager */
	protected PacketResourceWriter alertsWriter;

	/** the system information */
	protected SystemInfoImpl systemInfo;

	/** the profiling capabilities */
	protected ProfilingCapabilities capabilities;

	/** the last seen timestamp in reading */
	private long lastSeenTimeStamp;

	/** the JRuby method categorizer, created on first access */
	private volatile JRubyMethodCategorizerImpl categorizer;

	/** the initial monitoring board */
	private volatile MonitoringBoardInitialEventImpl initialBoard;

	/**
	 * The lock for concurrent access
	 */
	private final Object tzLock = new Object();
	/**
	 * Guards only the first assignment of initialBoard.
	 */
	private final Object mbLock = new Object();
	/**
	 * Guards the lazy creation of categorizer.
	 */
	private final Object jrubyLock = new Object();

	/**
	 * the cached time zone
	 */
	private TimeZone timeZone;

	/**
	 * Fallback for the default time zone, taken from the VM parameter
	 * -Duser.timezone=... or from the native time zone information
	 */
	private String fallbackTimeZone;

	/**
	 * Constructor.
	 * @throws IOException
	 */
	AbstractProfilingSessionImpl() throws IOException
	{
	}

	@Override
	public void setNrOfThreads(int nrOfThreads) {
		this.nrOfThreads = nrOfThreads;
	}


	@Override
	public int getNrOfThreads() {
		return nrOfThreads;
	}

	@Override
	public int getNrOfThreadsForSorting() {
		// A power of two, or zero, is returned unchanged. Any other count is rounded up to the
		// next power of two: 3 becomes 2*2=4 and 6 becomes 4*2=8. A positive count is expected
		// here.
		if((nrOfThreads&(nrOfThreads-1))==0) {
			return nrOfThreads;
		} else {
			return Integer.highestOneBit(nrOfThreads)*2;
		}
	}


	@Override
	public abstract SystemInfoImpl getSystemInfo();

	public MappingInformation getMapInfo() {
		return mapInfo;
	}

	@Override
	public ProfilingSessionStatistic getSessionStatistic() {
		return new ProfilingSessionStatisticImpl(mapInfo.getNrOfAnnotationKeys(), mapInfo.getParameterDefinitions().getNrOfSpecs(), mapInfo.getParameterDefinitions().getNrOfDefinitions());
	}

	@Override
	public final MethodLocationManager getMethodLocationManager() {
		return mapInfo.getStackTraceManager();
	}

	@Override
	public final StackTraceManager getStackTraceManager() {
		return mapInfo.getStackTraceManager();
	}

	@Override
	public ClassObjectManager getClassObjectManager() {
		return mapInfo;
	}

	@Override
	public ClassLoaderManager getClassLoaderManager() {
		return mapInfo;
	}

	@Override
	public MethodObjectManager getMethodObjectManager() {
		return mapInfo;
	}

	@Override
	public StringManager getStringManager() {
		return mapInfo;
	}

	@Override
	public PackageNameManager getPackageNameManager()
	{
		return mapInfo;
	}

	@Override
	public HostNameManager getHostNameManager() {
		return mapInfo.getHostNameManager();
	}

	@Override
	public NetworkServiceNameManager getNetworkServiceNameManager() {
		return mapInfo.getNetworkServiceNameManager();
	}

	@Override
	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	@Override
	public void registerResourceManager(ResourceManager manager) {
		// A null manager is ignored, so the previous manager and its writers stay registered.
		if(manager==null) {
			return;
		}
		this.resourceManager = manager;
		// The writers are cached here so that subclasses can hand them to their readers without
		// asking the manager again.
		this.eventWriter = manager.getEventWriter();
		this.heartBeatWriter = manager.getHeartBeatWriter();
		this.alertsWriter = manager.getAlertsWriter();
	}

	@Override
	public void writeMapInfo(PacketResourceWriter writer, ProgressReporter reporter) throws IOException {
		mapInfo.write(writer, reporter);
	}

	@Override
	public void readMapInfo(PacketResourceReader reader, MapMetaInfo mapMetaInfo, ProgressReporter progressReporter) throws IOException {
		// Replaces the whole mapping information with one read from the reader.
		this.mapInfo = new MappingInformationImpl(reader, mapMetaInfo, progressReporter);
	}



	@Override
	public ClassLoaderObject getClassLoader(int index) {
		return mapInfo.getClassLoaderObject(index);
	}

	@Override
	public ClassObject getClassObject(int index) {
		return mapInfo.getClassObject(index);
	}

	@Override
	public MethodObject getMethodObject(int index) {
		return mapInfo.getMethodObject(index);
	}

	@Override
	public MethodParameterDefinitions getParameterDefinitions() {
		return mapInfo.getParameterDefinitions();
	}

	@Override
	public ProfilingReader getReader(PacketResourceReader resourceReader, ThreadFilter threadFilter)
	{
		// An I/O failure is only traced at debug level and turns into a null result, so callers
		// must check for null.
		try {
			return new PartProfilingReaderImpl(this, resourceReader, threadFilter);
		} catch (IOException ex) {
			tracer.debug(ex, "Unexpected I/O error during getting a profiling reader."); //$NON-NLS-1$
			return null;
		}
	}

	@Override
	public MethodObject[] getMatchingClassAndMethodNames(String prefix) {
		return mapInfo.getMatchingClassAndMethodNames(prefix);
	}

	@Override
	public ClassObject[] getMatchingClassNames(String prefix) {
		return mapInfo.getMatchingClassNames(prefix);
	}

	@Override
	public MethodObject[] getMatchingFullClassAndMethodNames(String prefix) {
		return mapInfo.getMatchingFullClassAndMethodNames(prefix);
	}

	@Override
	public ClassObject[] getMatchingFullClassNames(String prefix) {
		return mapInfo.getMatchingFullClassNames(prefix);
	}

	@Override
	public MethodObject[] getMatchingFullMethodNames(String prefix) {
		return mapInfo.getMatchingFullMethodNames(prefix);
	}

	@Override
	public String[] getMatchingLoaderNamePrefixes(String prefix) {
		return mapInfo.getMatchingLoaderNamePrefixes(prefix);
	}

	@Override
	public HashSet<UTF8String> getAllPackages() {
		return mapInfo.getAllPackages();
	}

	@Override
	public String[] getMatchingPackagePrefixes(String prefix) {
		return mapInfo.getMatchingPackagePrefixes(prefix);
	}

	@Override
	public int getNrOfAnnotationKeys() {
		return mapInfo.getNrOfAnnotationKeys();
	}
	@Override
	public UTF8String getAnnotationKey(int slot) {
		return mapInfo.getAnnotationKey(slot);
	}

	@Override
	public UTF8String getAnnotationDescription(int slot) {
		return mapInfo.getAnnotationDescription(slot);
	}

	@Override
	public Bookmark readBookmark(ResourceReader reader) throws IOException {
		return BookmarkImpl.read(reader);
	}

	@Override
	public void writeThreadInfo(PacketResourceWriter writer) throws IOException {
		mapInfo.writeThreadInfo(writer);
	}

	@Override
	public MethodParameterSpec readMethodParameterSpec(ResourceReader reader) throws IOException {
		return MethodParameterSpecImpl.read(reader);
	}

	/**
	 * Only accepts a MethodParameterSpecImpl. Any other implementation fails with a
	 * ClassCastException.
	 */
	@Override
	public void writeMethodParameterSpec(MethodParameterSpec spec, PacketResourceWriter writer) throws IOException {
		((MethodParameterSpecImpl)spec).write(writer);
	}

	@Override
	public MethodParameterMethodToTraceEvent readMethodToTrace(ResourceReader reader) throws IOException {
		return new MethodParameterMethodToTraceEventImpl(reader, getMapInfo());
	}

	/**
	 * Only accepts a MethodParameterMethodToTraceEventImpl. Any other implementation fails with a
	 * ClassCastException.
	 */
	@Override
	public void writeMethodToTrace(MethodParameterMethodToTraceEvent event, PacketResourceWriter writer) throws IOException {
		((MethodParameterMethodToTraceEventImpl)event).write(writer);
	}

	/**
	 * Saves system information object
	 *
	 * @param systemInfo object to be saved
	 */
	public void setSystemInfo(SystemInfoImpl systemInfo) {
		this.systemInfo = systemInfo;
		// The system info feeds getDefaultTimeZone, so the cached zone is dropped and rebuilt on
		// the next getTimeZone.
		this.timeZone = null;
		// getVersion is abstract and may consult the registered resource manager, so register that
		// first if the version comes from there.
		this.capabilities = new ProfilingCapabilitiesImpl(getVersion(), systemInfo);
	}

	/**
	 * Saves profiling mapping information
	 *
	 * @param mapInfo the mapping information to save
	 */
	public void setMapInfo(MappingInformationImpl mapInfo) {
		this.mapInfo = mapInfo;
		// The new mapping information may carry other user or default zones, so the cached zone is
		// dropped.
		this.timeZone = null;
	}

	@Override
	public boolean hasGcStatistic() {
		return mapInfo.getGcHistoryInitialValues()!=null;
	}

	@Override
	public int getNumberOfConcurrentGCThreads()
	{
		GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
		// -1 means the mapping information holds no GC history. The same applies to the getters
		// below.
		return history==null ? -1 : history.getNumberOfConcurrentGCThreads();
	}

	@Override
	public int getNumberOfGCThreads()
	{
		GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
		return history==null ? -1 : history.getNumberOfGCThreads();
	}

	@Override
	public long getReservedJavaHeapSize()
	{
		GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
		return history==null ? -1 : history.getReservedJavaHeapSize();
	}

	@Override
	public long getReservedPermGenSize()
	{
		GCHistoryInitialValues history = mapInfo.getGcHistoryInitialValues();
		return history==null ? -1 : history.getReservedPermGenSize();
	}

	@Override
	public long getNrOfHeartBeatPackets()
	{
		return mapInfo.getNrOfHeartBeatPackets();
	}

	@Override
	public int getNrOfHostnames()
	{
		return mapInfo.getHostNameManager().getNrOfHostNames();
	}

	@Override
	public int getNrOfNetworkServices()
	{
		return mapInfo.getNetworkServiceNameManager().getNrOfSpecialServices();
	}

	@Override
	public long getLastlyReadTimestamp()
	{
		// The main reader's own timestamp wins once it is positive. Otherwise the value stored by
		// setLastlyReadTimestamp is returned, which is 0 if that was never called.
		if (this.getReader()!=null && this.getReader().getLastlyReadTimestamp()>0) {
			return this.getReader().getLastlyReadTimestamp();
		}
		return lastSeenTimeStamp;
	}

	@Override
	public void setLastlyReadTimestamp(long ts)
	{
		lastSeenTimeStamp = ts;
	}

	@Override
	public Bookmark createBookmarkByPacketNr(long nrOfReadPackets)
	{
		return new BookmarkImpl(nrOfReadPackets);
	}

	@Override
	public JRubyMethodCategorizer getJRubyMethodCategorizer() {
		// Double-checked creation. At most one categorizer is built, and the volatile field makes
		// a non-null value seen without the lock a fully built one.
		if(categorizer==null) {
			synchronized(jrubyLock) {
				if(categorizer==null) {
					categorizer = new JRubyMethodCategorizerImpl(this);
				} else {
					return categorizer;
				}
			}
		}
		return categorizer;
	}

	/**
	 * @return the initial monitoring board, provided any monitoring board packet has been read, null otherwise
	 */
	@Override
	public MonitoringBoardInitialEventImpl getInitialMonitoringBoard()
	{
		return this.initialBoard;
	}

	/**
	 * @param initialBoard the initialMonitoringBoard to set
	 */
	public void setInitialMonitoringBoard(MonitoringBoardInitialEventImpl initialBoard)
	{
		synchronized (mbLock) {
			// Only the first board is kept and later calls are ignored. Passing null while nothing
			// is set leaves the field open for a later call.
			if(this.initialBoard==null) {
				this.initialBoard = initialBoard;
			}
		}
	}

	/**
	 * This method returns the default time zone as the ID string.
	 * Also the time zone of the mapping info object is used as a fallback.
	 *
	 * @return ID string of default time zone, might be empty
	 *
	 * @see #getTimeZone()
	 * @see #getUserTimeZone()
	 */
	@Override
	public String getDefaultTimeZone() {
		synchronized(tzLock) {
			// Resolution order: the system info's zone, then the mapping information's zone, then
			// a cached fallback. That fallback comes from the -Duser.timezone VM argument or,
			// failing that, from the native zone info. Without system info and without a mapped
			// zone the result is empty.
			String result = systemInfo != null ? systemInfo.getDefaultTimeZone() : ""; //$NON-NLS-1$
			if (result.length() == 0) {
				result = mapInfo.getDefaultTimeZone();
				if (result.length() == 0) {
					// The fallback is computed once and then reused, even if the system info is
					// replaced later.
					if (fallbackTimeZone != null) {
						result = fallbackTimeZone;
					} else if (systemInfo != null) {
						String[] args = systemInfo.getVmArguments();
						// The loop does not stop at the first match, so the last -Duser.timezone
						// argument wins.
						for (String arg : args) {
							if (arg.startsWith(TZ_PROP_PREFIX)) {
								fallbackTimeZone = arg.substring(TZ_PROP_PREFIX.length());
							}
						}
						if (fallbackTimeZone == null) {
							String[] nativeInfo = systemInfo.getNativeTimeZoneInfo();
							fallbackTimeZone = TimeZoneUtils.getTimeZoneFromNative(nativeInfo);
						}
						result = fallbackTimeZone;
					}
				}
			}
			return result;
		}
	}

	/**
	 * If the system info defines a default time zone, then this is kept.
	 * Otherwise the given time zone is set to the mapping information.
	 * This clears the cached time zone.
	 * Call this after the system info has been set.
	 *
	 * @param id the ID string of the time zone
	 *
	 * @see #getTimeZone()
	 */
	public void setDefaultTimeZone(final String id) {
		synchronized(tzLock) {
			// An existing zone in the system info or the mapping information is never overwritten.
			// Only when both are empty is the given id stored and the cache dropped.
			String tz = systemInfo != null ? systemInfo.getDefaultTimeZone() : ""; //$NON-NLS-1$
			if (tz.length() == 0) {
				tz = mapInfo.getDefaultTimeZone();
				if (tz.length() == 0) {
					this.timeZone = null;
					mapInfo.setDefaultTimeZone(id);
				}
			}
		}
	}

	/**
	 * @return the ID string of the user defined time zone
	 *
	 * @see #getTimeZone()
	 */
	@Override
	public String getUserTimeZone() {
		synchronized(tzLock) {
			// Read under tzLock so it cannot interleave with setUserTimeZone.
			return mapInfo.getUserTimeZone();
		}
	}

	/**
	 * This clears the cached time zone
	 *
	 * @param id the ID string of the time zone
	 *
	 * @see #getTimeZone()
	 */
	@Override
	public void setUserTimeZone(String id) {
		synchronized(tzLock) {
			this.timeZone = null;
			mapInfo.setUserTimeZone(id);
		}
	}

	/**
	 * The time zone is set in the following priority:<br>
	 * 1. User defined time zone<br>
	 * 2. Default time zone of the VM<br>
	 * 3. User default time zone<br>
	 * 4. Default time zone of the machine<br>
	 *
	 * @return the instance of the time zone
	 */
	@Override
	public TimeZone getTimeZone() {
		synchronized(tzLock) {
			// The zone stays cached until setSystemInfo, setMapInfo, setDefaultTimeZone or
			// setUserTimeZone clears it.
			if (this.timeZone != null) {
				return this.timeZone;
			}

			// getUserTimeZone and getDefaultTimeZone take tzLock again. Java monitors are
			// reentrant, so this does not block.
			String id = getUserTimeZone();
			if (id.length() == 0) {
				id = getDefaultTimeZone();
			}

			if (id.length() == 0) {
				// This is the user.timezone property of the JVM running this code, not of the
				// profiled VM.
				String defaultId = System.getProperty("user.timezone", null); //$NON-NLS-1$
				if (defaultId != null && defaultId.length() > 0) {
					this.timeZone = TimeZone.getTimeZone(defaultId);
				} else {
					this.timeZone = TimeZone.getDefault();
				}
			} else {
				// TimeZone.getTimeZone yields GMT for an ID it does not recognise.
				this.timeZone = TimeZone.getTimeZone(id);
			}
		}

		return this.timeZone;
	}

}
