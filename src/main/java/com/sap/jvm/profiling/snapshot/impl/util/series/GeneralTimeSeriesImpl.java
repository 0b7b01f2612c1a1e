package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.inspector.jvmmon.BoardUtils;
import com.sap.jvm.inspector.jvmmon.MonitoringAttribute;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.AlertEventWithExceptionStack;
import com.sap.jvm.profiling.alert.event.ErrorEvent;
import com.sap.jvm.profiling.alert.event.OutOfMemoryEvent;
import com.sap.jvm.profiling.alert.event.SpuriousWackupEvent;
import com.sap.jvm.profiling.alert.event.StackoverflowEvent;
import com.sap.jvm.profiling.alert.event.StartAllocationAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StartClassStatisticAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StartDebuggingEvent;
import com.sap.jvm.profiling.alert.event.StartFileAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StartGarbageCollectionAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StartHeapDumpAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StartMethodParameterAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StartNetworkIoAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StartPerformanceHotspotAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StartProfilingEvent;
import com.sap.jvm.profiling.alert.event.StartSynchronizationAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StopAllocationAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StopClassStatisticAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StopDebuggingEvent;
import com.sap.jvm.profiling.alert.event.StopFileAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StopGarbageCollectionAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StopHeapDumpAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StopMethodParameterAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StopNetworkIoAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StopPerformanceHotspotAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StopProfilingEvent;
import com.sap.jvm.profiling.alert.event.StopSynchronizationAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StorableAlert;
import com.sap.jvm.profiling.alert.event.ThreadStopEvent;
import com.sap.jvm.profiling.alert.event.TraceEventBase;
import com.sap.jvm.profiling.alert.event.TraceEventError;
import com.sap.jvm.profiling.alert.event.TraceEventInformation;
import com.sap.jvm.profiling.alert.event.TraceEventWarning;
import com.sap.jvm.profiling.alert.response.DisableAlertResponse;
import com.sap.jvm.profiling.alert.response.EnableAlertResponse;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.command.ChangeHeartBeatIntervalCommand;
import com.sap.jvm.profiling.core.event.HeartBeatEvent;
import com.sap.jvm.profiling.core.event.HeartBeatEventHandler;
import com.sap.jvm.profiling.core.event.HeartBeatGCStatistic;
import com.sap.jvm.profiling.core.event.ThreadAnnotationChanged;
import com.sap.jvm.profiling.core.event.ThreadEventHandler;
import com.sap.jvm.profiling.core.event.ThreadNameChanged;
import com.sap.jvm.profiling.core.event.ThreadStarted;
import com.sap.jvm.profiling.core.event.ThreadStopped;
import com.sap.jvm.profiling.core.event.ThreadUserChanged;
import com.sap.jvm.profiling.core.response.ChangeHeartBeatIntervalResponse;
import com.sap.jvm.profiling.core.response.DisableHeartBeatResponse;
import com.sap.jvm.profiling.core.response.EnableHeartBeatResponse;
import com.sap.jvm.profiling.core.type.ThreadManager;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.monitoring.event.MonitoringBoardDiffEvent;
import com.sap.jvm.profiling.monitoring.event.MonitoringBoardEvent;
import com.sap.jvm.profiling.monitoring.event.MonitoringEventHandler;
import com.sap.jvm.profiling.monitoring.response.DisableMonitoringBoardTraceResponse;
import com.sap.jvm.profiling.monitoring.response.EnableMonitoringBoardTraceResponse;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.util.GeneralTimeSeries;
import com.sap.jvm.profiling.util.splitarray.SplitArray32;
import com.sap.jvm.profiling.util.splitarray.SplitArray64;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.pair.IntPair;
import com.sap.jvm.util.persistence.VersionMismatchException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class GeneralTimeSeriesImpl extends AbstractTimeSeriesCollection implements
	GeneralTimeSeries, HeartBeatEventHandler, AlertEventHandler, ThreadEventHandler, MonitoringEventHandler {
    
    /**
     * 1 MiB of read input between bookmarks.
     */
    private static final int BOOKMARK_READ_BYTES_DISTANCE = 1 << 20;
    private static final int VERSION = 1;

    /**
     * Size of the cache used for deferred logging of the memory time series.
     * <p>
     * Heart beat events report the current memory size and, if garbage collections happened, statistics for each gc. The gc values
     * carry their own timestamps, which may lie before heart beat values already received. Hence heart beat values are kept in a
     * cache and only logged when a heart beat with gc statistics arrives; cached values younger than the first gc are dropped.
     * If the cache runs full, the oldest quarter of the values is logged.
     */
    private static final int HEART_BEAT_MEMORY_CACHE_SIZE = 50000;
    private long profilingStartupTimeStamp;
    /** Number of entries in the heartbeat cache used for deferred logging */
    private int memoryCacheLength = 0;
    /** The heartbeat cache timestamps used for deferred logging */
    private final long[] timestampCache = new long[HEART_BEAT_MEMORY_CACHE_SIZE];
    /** The heartbeat cache memory size used for deferred logging */
    private final long[] memoryCache = new long[HEART_BEAT_MEMORY_CACHE_SIZE];
    /** Flag if the last HeartBeatEvent was containing a gc event. */
    private boolean lastHeartBeatIncludesGc = false;

    /** Description and start timestamp of the open profiling sessions, keyed by session id. */
    private final HashMap<Long, String> profilingSession2Text = new HashMap<Long, String>();
    private final HashMap<Long, Long> profilingSession2Start = new HashMap<Long, Long>();
    /** Description and start timestamp of the open debugging sessions. */
    private final HashMap<DebuggingSessionId, String> debuggingSession2Text = new HashMap<DebuggingSessionId, String>();
    private final HashMap<DebuggingSessionId, Long> debuggingSession2Start = new HashMap<DebuggingSessionId, Long>();
    /**
     * Stays -1 until the first heart beat inside the snapshot.
     */
    private long lastTimestamp = -1;

    /** start and end timestamps of this snapshot - used to filter out events outside the snapshot */
    private long startTimeStamp;
    private long endTimeStamp;
    private long heartBeatInterval = 0;
    
    /** number of active threads */
    private long threadCount = 0;
    /** 
     * array which indicates if a thread is valid. Required to update {@link #threadCount}
     * correctly if a ThreadStartEvent or a ThreadStopEvent is received 
     */
    private boolean[] validThreads;
    /** the 1st heartbeat in a snaphsot is always polling the number of active threads */
    private boolean firstHeartBeatInSnapshot = true;
    /** an instance of the thread manager */
    private ThreadManager threads;

    /** active reader while creation of the time series */
    private ProfilingReader reader;
    /** number of monitoring boards received so far */
    private int nrOfBoards;
    /** Number of read bytes at the last bookmarked monitoring board */
    private long lastNrOfReadBytesForBoardBookmark;
    /** Number of read bytes at the last monitoring board */
    private long lastNrOfReadBytesForBoard;
    /** Timestamp of last recorded monitoring board */
    private long lastTimeStampForBoard;
    /** Bookmark of last read monitoring board */
    private Bookmark lastBoardBookmark;
    /** Timestamp of last monitoring board*/
    private long lastTs;
    /** Number of read bytes from file at last monitoring board */
    private long lastFileRead;
    /** Number of written bytes to file at last monitoring board */
    private long lastFileWritten;
    /** Number of read bytes from a socket at last monitoring board */
    private long lastSocketRead;
    /** Number of written bytes to socket at last monitoring board */
    private long lastSocketWritten;
    
    /** saved bookmarks that are used in getIndicesOfRange and getBoard */
    private ArrayList<Bookmark> bookmarks;
    /** the related timestamps */
    private SplitArray64 bookmarkTimes;
    /** the related board indices */
    private SplitArray32 bookmarkIndices;
    
    /** true if the monitoring board attributes are initialized */
    private boolean hasAttributes;
    /** load average attribute of monitoring board */
    private MonitoringAttribute loadAvgAttr;
    /** code cache occupancy attribute of monitoring board */
    private MonitoringAttribute codeCacheOccupancyAttr;
    /** code cache max occupancy attribute of monitoring board */
    private MonitoringAttribute codeCacheMaxOccupancyAttr;
    /** code cache number of tier 1 (client code) methods attribute of monitoring board */
    private MonitoringAttribute codeCacheTier1MethodsAttr;
    /** code cache number of tier 2 (server code) methods attribute of monitoring board */
    private MonitoringAttribute codeCacheTier2MethodsAttr;
    /** thread states attribute of monitoring board */
    private MonitoringAttribute threadStatesAttr;
    /** cumulative number of threads attribute of monitoring board */
    private MonitoringAttribute cumThreadsAttr;
    /** number of created child processes of monitoring board */
    private MonitoringAttribute nrProcesses;
    /** number of failed child processes of monitoring board */
    private MonitoringAttribute nrProcessesFailed;
    /** cumulative safepoint time attribute of monitoring board */
    private MonitoringAttribute cumSafepointTime;
    /** maximum safepoint time attribute of monitoring board */
    private MonitoringAttribute maxSafepointTime;
    /** cumulative safepoint sync time attribute of monitoring board */
    private MonitoringAttribute cumSafepointSyncTime;
    /** maximum safepoint sync time attribute of monitoring board */
    private MonitoringAttribute maxSafepointSyncTime;
    /** number of occured safepoint attribute of monitoring board */
    private MonitoringAttribute safepointCount;
    /** cumulative vm operation time attribute of monitoring board */
    private MonitoringAttribute cumVmOperationTime;
    /** number of vm operations attribute of monitoring board */
    private MonitoringAttribute vmOperationCount;
    /** timer frequency of monitoring board  */
    private MonitoringAttribute counterFreq;
    /** number of open files in VM of monitoring board */
    private MonitoringAttribute openFiles;
    /** open socket connections in VM of monitoring board */
    private MonitoringAttribute openSockets;
    /** cumulative number of read bytes from files of monitoring board */
    private MonitoringAttribute fileRead;
    /** cumulative number of written bytes to files of monitoring board */
    private MonitoringAttribute fileWritten;
    /** cumulative number of read bytes from sockets of monitoring board */
    private MonitoringAttribute socketRead;
    /** cumulative number of written bytes to sockets of monitoring board */
    private MonitoringAttribute socketWritten;
    /** history (1, 5, 15 minutes) of read bytes from files of monitoring board */
    private MonitoringAttribute fileReadHistory;
    /** history (1, 5, 15 minutes) of written bytes to files of monitoring board */
    private MonitoringAttribute fileWriteHistory;
    /** history (1, 5, 15 minutes) of read bytes from sockets of monitoring board */
    private MonitoringAttribute socketReadHistory;
    /** history (1, 5, 15 minutes) of written bytes to sockets of monitoring board */
    private MonitoringAttribute socketWriteHistory;
    /** native memory available attribute of monitoring board */
    private MonitoringAttribute nativeMemAvailable;
    /** native memory reserved attribute of monitoring board */
    private MonitoringAttribute nativeMemReserved;
    /** working set size attribute of monitoring board */
    private MonitoringAttribute workingSetSize;
    /** number of major faults attribute of monitoring board */
    private MonitoringAttribute majorFaults;
    /** history (1, 5, 15 minutes) of major faults attribute of monitoring board */
    private MonitoringAttribute majorFaultsHistory;
    /** number of minor faults attribute of monitoring board */
    private MonitoringAttribute minorFaults;
    /** history (1, 5, 15 minutes) of minor faults attribute of monitoring board */
    private MonitoringAttribute minorFaultsHistory;
    /** number of page faults attribute of monitoring board */
    private MonitoringAttribute pageFaults;
    /** history (1, 5, 15 minutes) of page faults attribute of monitoring board */
    private MonitoringAttribute pageFaultsHistory;
    /** number of lock contentions attribute of monitoring board */
    private MonitoringAttribute lockContention;
    /** history (1, 5, 15 minutes) of lock contentions attribute of monitoring board */
    private MonitoringAttribute lockContentionHistory;
    /** number of loaded classes attribute of monitoring board */
    private MonitoringAttribute loadedClasses;
    /** number of unloaded classes attribute of monitoring board */
    private MonitoringAttribute unloadedClasses;
    /** number of created array classes attribute of monitoring board */
    private MonitoringAttribute loadedArrayClasses;
    /** number of destroyed array classes attribute of monitoring board */
    private MonitoringAttribute unloadedArrayClasses;
	
    /**
     * @param name Name of time series
     * @throws IOException If an I/O error occured
     */
    public GeneralTimeSeriesImpl(ResourceName name) throws IOException {
        super(name);
        bookmarks = new ArrayList<Bookmark>();
        bookmarkTimes = new SplitArray64();
        bookmarkIndices = new SplitArray32();
        init();
    }
    
    /**
     * init from existing binary data
     */
    public GeneralTimeSeriesImpl(ResourceReader reader, ResourceName name, ProgressReporter progReporter) throws IOException {
        // Reads in the order written by write, after the base class data.
        super(name, reader, progReporter, I18n.___2("Reading the general time series ... (<%> %)"));
        
        reader.readVersion(VERSION);
        
        nrOfBoards = reader.readInt32();
        int nrOfBookmarks = reader.readInt32();
        bookmarks = new ArrayList<Bookmark>(nrOfBookmarks);
        bookmarkTimes = new SplitArray64();
        // The arrays are sized first so set can fill them by index.
        bookmarkTimes.resize(nrOfBookmarks);
        bookmarkIndices = new SplitArray32();
        bookmarkIndices.resize(nrOfBookmarks);
        ProfilingSession session = name.getSession();
        for (int i=0; i<nrOfBookmarks; i++) {
            bookmarks.add(session.readBookmark(reader));
            bookmarkTimes.set(i, reader.readInt64());
            bookmarkIndices.set(i, reader.readInt32());
        }
        
        init();
    }
    
    private void init() {
        ProfilingSession session = getResourceName().getSession();
        profilingStartupTimeStamp = session.getSystemInfo().getTimeMillis();
        
        Snapshot snapshot = SnapshotResourceManagerFactory.get(session).getSnapshot(getResourceName());

        startTimeStamp = snapshot.getStartCollectionTimeStamp();
        endTimeStamp = snapshot.getEndCollectionTimeStamp();
        
        // The snapshot must have an end after its start.
        assert endTimeStamp > 0;
        assert endTimeStamp >= startTimeStamp;
    }
    
    /**
     * @param name the name of the snapshot or heapdump resource for which the time series should be created
     * @param prog the progress reporter
     * @return the created time series
     * @throws IOException if a communication error occurred
     */
    public static GeneralTimeSeriesImpl create(ResourceName name, ProgressReporter prog) throws IOException {
    	// Handlers are registered before any packet is read. reader is set only for this pass
    	// because handleBoard creates bookmarks from it.
    	GeneralTimeSeriesImpl result = new GeneralTimeSeriesImpl(name);
    	Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
    	ProfilingReader reader = snapshot.getEventReader(prog);
    	result.reader = reader;
    	try {
    	    prog.setWork(I18n.___2("Creating the general time series ... (<%> %)"), reader.getNrOfPacketsToRead());
    	    reader.registerHeartBeatEventHandler(result);
    	    reader.registerAlertEventHandler(result);
    	    reader.registerThreadEventHandler(result);
    	    reader.registerMonitoringEventHandler(result);
    	    
    	    result.threads = reader.getThreadManager();
    	    // initial size; grows on demand in ensureValidThreadSize
    	    result.validThreads = new boolean[Math.max(512, reader.getThreadManager().getMaxIndex()+1)];
    	    
        	while (reader.nextPacket() != null) {
        	    prog.reportNextOrThrow();
        	}
    	} finally {
    	    reader.close();
    	    result.reader = null;
    	}
    	
    	// No later gc can drop the remaining cached values, so all of them are logged.
    	result.flushMemoryCache(result.memoryCacheLength);
    	
    	result.flushOpenConnections();
    	// Runs after the open sessions are written, so every builder is complete.
    	result.convert(prog);
    	
    	return result;
    }

    @Override
    protected int[] getListTypes() {
	// The position in this array is the series index used in this class. XY_LIST series are filled
	// through builders, DATA_XY_LIST through dataBuilders, and X_EVENT_LIST through eventBuilders.
	int[] result = { 
		XY_LIST,	// cpu load (scaled by 1000)
		DATA_XY_LIST,	// memory graph (in 0.001%)
		XY_LIST,	// load of compiler threads (scaled by 1000)
		XY_LIST,	// file IO (per sec)
		XY_LIST,	// Network IO (per sec)
		X_EVENT_LIST,	// Diagnostic Errors
		X_EVENT_LIST,	// Diagnostic Warnings
		X_EVENT_LIST,	// Diagnostic Infos
		X_EVENT_LIST,	// Profiling sessions
		X_EVENT_LIST,	// Debugging sessions

		XY_LIST,	// amount of active/attached java threads
		XY_LIST,	// load average (1 min)
		XY_LIST,	// load average (5 min)
		XY_LIST,	// load average (15 min)
		XY_LIST,	// Code Cache: max occupancy
		XY_LIST,	// Code Cache: now occupied
		XY_LIST,	// CC occupancy: Number of tier 1 methods (client code)
		XY_LIST,	// CC occupancy: Number of tier 2 methods (server code)
		XY_LIST,	// CC occupancy: Number of tier1 and tier2 methods
		XY_LIST,	// sum of the thread states below
		XY_LIST,	//                RUNNABLE
		XY_LIST,	//                WAITING
		XY_LIST,	//                TIMED_WAITING
		XY_LIST,	// cumulative amount of threads started, independent of lifetime
		XY_LIST,	// Number of child processes created
		XY_LIST,	// Number of child processes failed
		XY_LIST,	// Max. Time VM spent at a safepoint in ns
		XY_LIST,	// Avg. Time VM spent at safepoints in ns
		XY_LIST,	// Avg. Time VM spent at safepoints during synchronization in ns
		XY_LIST,	// Max. Time VM spent at a safepoint during synchronization in ns
		XY_LIST,	// Number of safepoints occured
		XY_LIST,	// Number of VM operations
		XY_LIST,	// Avg. Time of VM operations in ns
		XY_LIST,	// Number of open files in VM
		XY_LIST,	// Number of opened sockets in VM
		XY_LIST,	// read bytes of file IO (per sec)
		XY_LIST,	// written bytes of file IO (per sec)
		XY_LIST,	// read bytes of network IO (per sec)
		XY_LIST,	// write bytes of network IO (per sec)
		XY_LIST,	// Reserved virtual address memory
		XY_LIST,	// Available virtual address memory
		XY_LIST,	// Working set size
		XY_LIST,	// Minor faults (1min avg)
		XY_LIST,	// Major faults, or total page faults if not available (1min avg)
		XY_LIST,	// Lock contention (1min avg)
		XY_LIST,	// Num of classes loaded
		XY_LIST,	// Num of classes unloaded
		XY_LIST,	// Num of arrays created
		XY_LIST	// Num of arrays destroyed
	    };
	// 49 entries match the highest series index, 48.
	assert (result.length == NR_OF_SERIES);
	return result;
    }
    
    @Override
    protected DataConverter getConverter(int index) {
	// Series 1 carries gc statistics; series 5 to 9 carry message texts.
	if (index == JAVA_MEMORY) { return new HeartBeatGCStatisticConverter(); }
	if (index >= ERRORS && index <= DEBUGGING_SESSIONS) { return new StringConverter(); }
	return null;
    }
    
    /**
     * @param time time in milliseconds
     * @return return true if the timestamp is not in the range of the start and end timestamp of the snapshot
     */
    private boolean timestampOutsideSnapshot(long time) {
	// The snapshot window is widened by one heart beat interval on each side. The interval stays 0
	// until EnableHeartBeatResponse arrives. Example: start 10000, end 20000, interval 1000
	// accepts 9000 through 21000.
	return time < startTimeStamp-heartBeatInterval || time> endTimeStamp+heartBeatInterval;
    }
    
    
    /**
     * Stores the heart beat interval
     */
    public void handle(EnableHeartBeatResponse response) {
        heartBeatInterval = response.getInterval();
    }
    
    public void handle(DisableHeartBeatResponse response) {
    	// nothing to do.
     }
    
    public void handle(ChangeHeartBeatIntervalCommand response) {
        // Nothing to do.
    }

    public void handle(ChangeHeartBeatIntervalResponse response) {	
    	// nothing to do.
    }
    

    public void handle(HeartBeatEvent event) {
	try {
	    // ignore all heartbeat events outside the snapshot
	    if (timestampOutsideSnapshot(event.getTimeMillis()))
		return;
	    
	    // Example: startup 1000 ms and event 3500 ms give 2,500,000 µs.
	    long ts = (event.getTimeMillis()-profilingStartupTimeStamp)*1000; // milliseconds to microseconds

	    // Example: an elapsed time of 500,000,000 gives f = 2, so 300 bytes in the event count as
	    // 600 per second.
	    double f = 1000000000.0/(double)event.getEventElapsedTime(); // scaling factor for rates: event delta -> dt of 1 sec 
		
	    // Open sessions still running at the end of reading are closed at this time by
	    // flushOpenConnections.
	    lastTimestamp = ts;
	    
	    // Example: a load of 0.42 is stored as 420.
	    builders[CPU_TIME].add(ts, (long)(event.getCPULoad()*1000));
	    handleMemory(event, ts);
	    builders[JIT_TIME].add(ts, (long)(event.getCompileThreadsLoad()*1000));
	    long bytes = (long)((event.getEventFileIOReadBytes() + event.getEventFileIOWrittenBytes()) * f);
	    builders[FILE_IO].add(ts, bytes);

	    bytes = (long)((event.getEventNetIOReadBytes() + event.getEventNetIOWrittenBytes()) * f);
	    builders[NET_IO].add(ts, bytes);
	    
	    // Until the first heart beat inside the snapshot the count rests only on the thread events
	    // seen so far. Here it is rebuilt from the thread manager, and later start and stop events
	    // adjust it.
	    if (firstHeartBeatInSnapshot) {
		firstHeartBeatInSnapshot = false;
		threadCount = 0;
		ensureValidThreadSize(threads.getMaxIndex());
		Arrays.fill(validThreads, false);
		for (char i=0; i<=threads.getMaxIndex(); i++) {
		    validThreads[i] = threads.getThreadInfo(i).isValid();
		    if (validThreads[i]) {
			threadCount++;
		    }
		}
	    }
	    builders[THREAD_COUNT].add(ts, threadCount);
	    
	} catch (IOException e) {
	    throw new RuntimeException(e);
	}
    }

    private void handleMemory(HeartBeatEvent event, long ts) throws IOException {
	HeartBeatGCStatistic[] gcStatistics = event.getGCStatistics();
	
	// deferred logging: Check for gc and handle backwards timestamp -> take exact values from last heartbeat and remove cache
	if (gcStatistics.length > 0) { // this heartbeat includes a gc event..
	    long gcTS = (gcStatistics[0].getTimeMillis() - profilingStartupTimeStamp) * 1000;
	    int removeCount = 0;
	    // Cached values are only dropped when the first gc lies after profiling start. For a gc at
	    // or before startup the whole cache is logged.
	    if (gcTS > 0) {
		// check if the last HB has an gc event as well and we have just one entry in cache
		if (lastHeartBeatIncludesGc && memoryCacheLength == 1)
		    removeCount++;
		// check if there are values in cache which are younger than the first gc event
		int last = memoryCacheLength - 1;
		// Walks back from the newest cached entry and counts the entries stamped later than the
		// first gc; it stops at the first entry that is not later, so the cache is taken to be in
		// ascending time order. Example: cache times 100, 200, 300 and gcTS 250 give removeCount
		// 1, so 100 and 200 are logged and 300 is dropped.
		while (last - removeCount >= 0 && gcTS < timestampCache[last - removeCount]) {
		    removeCount++;
		}
	    }
	    // flush the cached values that are not younger than the first gc event
	    flushMemoryCache(memoryCacheLength - removeCount);
	    memoryCacheLength = 0;

	    // execute regular logging
	    final long[] timestamps = new long[gcStatistics.length * 2];
	    final long[] memory = new long[gcStatistics.length * 2];
	    final boolean[] emphasis = new boolean[gcStatistics.length * 2];
	    final HeartBeatGCStatistic[] stats = new HeartBeatGCStatistic[gcStatistics.length * 2];
	    final boolean[] skipped = new boolean[gcStatistics.length * 2];
	    
	    for (int i = 0; i < gcStatistics.length; i++) {
		gcTS = (gcStatistics[i].getTimeMillis() - profilingStartupTimeStamp) * 1000;

		// do not print values that happened before profiling
		if (gcTS >= 0) {
		    timestamps[2 * i] = gcTS;
		    // Memory is stored in units of 0.001 % of capacity. Example: 300 MB used of 1200 MB
		    // gives 100000 * 0.25 = 25000.
		    memory[2 * i] = (long) (100000.0 * (double) gcStatistics[i].getMemSizeBefore() / (double) event.getMemCapacity());
		    emphasis[2 * i] = true;
		    stats[2 * i] = gcStatistics[i];

		    // The after-gc point is clamped to one tick before this heart beat's own value, so it
		    // never lands on or after it. Example: gcTS 5,000,000, duration 30,000, ts 5,020,000
		    // gives min(5,030,000, 5,019,999) = 5,019,999.
		    timestamps[2 * i + 1] = Math.min(gcTS + gcStatistics[i].getDuration(), ts - 1);
		    memory[2 * i + 1] = (long) (100000.0 * (double) gcStatistics[i].getMemSizeAfter() / (double) event.getMemCapacity());
		    emphasis[2 * i + 1] = false;
		    stats[2 * i + 1] = null;
		}
	    }

	    // Runs backwards, so a point that lies later than its successor is moved to one before
	    // that successor, and the shift cascades towards the start. An after-gc point (it has no
	    // statistic) that is moved and differs from its before-gc point by less than 1000 (one
	    // percentage point of capacity) is not logged.
	    for (int i = timestamps.length - 1; i > 0; i--) {
		if (timestamps[i] < timestamps[i - 1]) {
		    if (stats[i - 1] == null && Math.abs(memory[i - 2] - memory[i - 1]) < 1000) {
			// skip
			skipped[i - 1] = true;
		    }
		    timestamps[i - 1] = timestamps[i] - 1;
		}
	    }
	    
	    // The last point is left out here and goes into the cache instead, so a gc reported by a
	    // later heart beat can still drop it.
	    for (int i = 0; i < timestamps.length - 1; i++) {
		if (!skipped[i]) {
		    dataBuilders[JAVA_MEMORY].add(timestamps[i], memory[i], emphasis[i], stats[i]);
		}
	    }
	    // the last value of the series should not be emphased and has no gc stat attached
	    assert emphasis[emphasis.length - 1] == false && stats[stats.length-1]==null;
	    addToMemoryCache(timestamps[timestamps.length - 1], memory[memory.length - 1]);
	}
	lastHeartBeatIncludesGc = gcStatistics.length > 0;
	// The heart beat's own memory value is only cached. It is logged once a later gc shows it is
	// not younger than that gc, when the cache runs full, or at the end of create.
	addToMemoryCache(ts, (long) (100000.0 * (double) event.getMemSize() / (double) event.getMemCapacity()));
    }

    
    /**
     * When all 50000 slots are full, the oldest quarter (12500 values) is logged and the rest
     * moved to the front. The order is kept, which handleMemory's backward scan relies on.
     */
    private void addToMemoryCache(long ts, long memory) {
	if (memoryCacheLength >= memoryCache.length) { // no space left in memoryCache -> flush 1/4 of values
	    int flushCount = memoryCacheLength / 4;
	    flushMemoryCache(flushCount);
	    memoryCacheLength -= flushCount;
	    System.arraycopy(timestampCache, flushCount, timestampCache, 0, memoryCacheLength);
	    System.arraycopy(memoryCache, flushCount, memoryCache, 0, memoryCacheLength);
	}
	assert (memoryCacheLength < memoryCache.length);
	timestampCache[memoryCacheLength] = ts;
	memoryCache[memoryCacheLength] = memory;
	memoryCacheLength++;
    }
	
    
    
    
    /**
     * Logs the first count entries but leaves the cache length and contents alone; callers adjust
     * them.
     */
    private void flushMemoryCache(int count) {
	assert (count <= memoryCacheLength);
	try {
	    for (int i=0; i<count; i++) {
		dataBuilders[JAVA_MEMORY].add(timestampCache[i], memoryCache[i], false, null);
	    }
	} catch (IOException e) {
	    throw new RuntimeException(e);
	}
    }
    

    /**
     * Stores a gc statistic attached to a memory point. null maps to an empty array and back.
     * Otherwise the layout is a version byte, a boolean, six longs and an int (54 bytes), and both
     * methods must keep the same field order.
     */
    private static class HeartBeatGCStatisticConverter implements DataConverter {

	private static final byte CONVERTER_VERSION = 0;

	public byte[] convert(Object obj) {
	    if (obj == null)
		return new byte[0];
	    HeartBeatGCStatistic statistic = (HeartBeatGCStatistic) obj;
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    DataOutputStream dos = new DataOutputStream(bos);
	    try {
		dos.writeByte(CONVERTER_VERSION);
		dos.writeBoolean(statistic.isFullGc());
		dos.writeLong(statistic.getGcNr());
		dos.writeLong(statistic.getMemSizeBefore());
		dos.writeLong(statistic.getMemSizeAfter());
		dos.writeLong(statistic.getTimeMillis());
		dos.writeLong(statistic.getCpuTime());
		dos.writeLong(statistic.getDuration());
		dos.writeInt(GcCause.get(statistic.getCause()));
		dos.close();
	        return bos.toByteArray();
	    } catch (IOException e) {
	        throw new RuntimeException(e);
	    }
	}

	public HeartBeatGCStatistic convert(byte[] data) {
	    if (data.length == 0)
		return null;
	    ByteArrayInputStream bis = new ByteArrayInputStream(data);
	    DataInputStream dis = new DataInputStream(bis);
	    try {
            int version = dis.readByte();
            // Negative versions and versions newer than this converter are rejected.
            if (version < 0 || version > CONVERTER_VERSION)
            	throw new VersionMismatchException(version, CONVERTER_VERSION ,CONVERTER_VERSION);
            
    		final boolean isFull = dis.readBoolean();
    		final long gcNr = dis.readLong();
    		final long memSizeBefore = dis.readLong();
    		final long memSizeAfter = dis.readLong();
    		final long timeMillis = dis.readLong();
    		final long cpuTime = dis.readLong();
    		final long duration = dis.readLong();
    		final GcCause cause = GcCause.get(dis.readInt());
	    	HeartBeatGCStatistic result = new HeartBeatGCStatistic() {
	    	    public boolean isFullGc() { return isFull; }    	    
	    	    public long getGcNr() { return gcNr; }
	    	    public long getMemSizeBefore() { return memSizeBefore; }
	    	    public long getMemSizeAfter() { return memSizeAfter; }
	    	    public long getTimeMillis() { return timeMillis; }
	    	    public long getCpuTime() { return cpuTime; }
	    	    public long getDuration () { return duration ;}
	    	    public GcCause getCause () { return cause ;}
	    	};
	        return result;
	    } catch (IOException e) {
	        throw new RuntimeException(e);
	    }
	}
    }
    
    public void handle(ErrorEvent event) {
	addAlert(event);
    }

    public void handle(OutOfMemoryEvent event) {
	addAlert(event);
    }

    public void handle(SpuriousWackupEvent event) {
	addTraceAlert(event, eventBuilders[WARNINGS]);
    }

    public void handle(StackoverflowEvent event) {
	addAlert(event);
    }

    public void handle(ThreadStopEvent event) {
	addAlert(event);
    }

    public void handle(EnableAlertResponse response) {
    	// nothing to do.
    }

    public void handle(DisableAlertResponse response) {
    	// nothing to do.
    }

    public void handle(TraceEventError event) {
	addTraceAlert(event, eventBuilders[ERRORS]);
    }

    public void handle(TraceEventInformation response) {
	addTraceAlert(response, eventBuilders[INFOS]);
    }

    public void handle(TraceEventWarning response) {
	addTraceAlert(response, eventBuilders[WARNINGS]);
    }
    
    public void handle(StartProfilingEvent response) {
	// A start for an already active session is ignored so the first start time is kept. Starts are
	// not filtered by the snapshot window.
	if (response.wasSessionAlreadyActive())
	    return;
	
	long ts = (response.getTimeStamp()-profilingStartupTimeStamp)*1000; // milliseconds to microseconds
	StringBuilder text = new StringBuilder("Started Profiling session"); 
	text.append(" (ID = ");
	text.append(response.getSessionId());
	text.append("; ");
	switch (response.getOutputBufferTyp()) {
	case 2: // debugging buffer
	    text.append("debugging connection ");
	    break;
	}
	text.append(response.getClientIdentifier());
	text.append(')');
	
	assert (!profilingSession2Start.containsKey(response.getSessionId()));
	profilingSession2Start.put(response.getSessionId(), ts);
	assert (!profilingSession2Text.containsKey(response.getSessionId()));
	profilingSession2Text.put(response.getSessionId(), text.toString());
    }
    
    public void handle(StopProfilingEvent response) {
	// A stop without a recorded start is ignored. Durations are in microseconds.
	if (profilingSession2Start.containsKey(response.getSessionId()) && profilingSession2Text.containsKey(response.getSessionId())) {
	    long start = profilingSession2Start.remove(response.getSessionId());
	    String text = profilingSession2Text.remove(response.getSessionId());
	    long end = (response.getTimeStamp()-profilingStartupTimeStamp)*1000; // milliseconds to microseconds
	    long duration = end-start;
	    try {
	        eventBuilders[PROFILING_SESSIONS].add(start, duration, text);
	    } catch (IOException e) {
	        throw new RuntimeException(e);
	    }
	}
    }
    
    public void handle(StartDebuggingEvent response) {
	if (response.wasSessionAlreadyActive())
	    return;
	
	long ts = (response.getTimeStamp()-profilingStartupTimeStamp)*1000; // milliseconds to microseconds
	StringBuilder text = new StringBuilder("Started debugging session"); 
	text.append(" (");
	text.append(response.getClientIdentifier().toString());
	text.append(':');
	text.append(response.getPortNumber());
	text.append(')');
	
	// Sessions are keyed by client and port together, so the same client on another port counts as
	// a separate session.
	DebuggingSessionId id = new DebuggingSessionId(response.getClientIdentifier(), response.getPortNumber());
	assert (!debuggingSession2Start.containsKey(id));
	debuggingSession2Start.put(id, ts);
	assert (!debuggingSession2Text.containsKey(id));
	debuggingSession2Text.put(id, text.toString());
    }
    
    
    public void handle( StopDebuggingEvent response) {
	DebuggingSessionId id = new DebuggingSessionId(response.getClientIdentifier(), response.getPortNumber());
	if (debuggingSession2Start.containsKey(id) && debuggingSession2Text.containsKey(id)) {
	    long start = debuggingSession2Start.remove(id);
	    String text = debuggingSession2Text.remove(id);
	    long end = (response.getTimeStamp()-profilingStartupTimeStamp)*1000; // milliseconds to microseconds
	    long duration = end-start;
	    try {
	        eventBuilders[DEBUGGING_SESSIONS].add(start, duration, text);
	    } catch (IOException e) {
	        throw new RuntimeException(e);
	    }
	}
    }
    
    /**
     * helper method for the alerts. 
     * @param event the AlertEventWithExceptionStack to be added to the event list
     */
    private void addAlert(AlertEventWithExceptionStack event) {
	// ignore all alert events outside the snapshot
	if (timestampOutsideSnapshot(event.getTimeStamp()))
	    return;

	long ts = (event.getTimeStamp()-profilingStartupTimeStamp)*1000; // milliseconds to microseconds
	// The message is trimmed and appended on its own line only when it is not empty.
	String msg = event.getExceptionMessage().toString().trim();
	StringBuilder text = new StringBuilder(event.getExceptionClass().getName());
	if (msg.length() > 0 ){
	    text.append('\n');
	    text.append(msg);
	}
	try {
	    // Any exception class whose name contains "error", in any case, goes to Diagnostic Errors;
	    // all others go to Diagnostic Warnings.
	    if (event.getExceptionClass().getName().toLowerCase().contains("error"))
		eventBuilders[ERRORS].add(ts, text.toString());
	    else 
		// alerts other than errors are assumed as a warnings. 
		eventBuilders[WARNINGS].add(ts, text.toString());
	} catch (IOException e) {
	    throw new RuntimeException(e);
	}
    }
    
    /**
     * helper method for the Infos, Errors and Warnings. 
     * @param event the TraceEventBase to be added to the event list
     * @param builder the XEventListBuilder with the fitting output type
     */
    private void addTraceAlert( TraceEventBase event, XEventListBuilder builder) {
	try {
	    // ignore all alert events outside the snapshot
	    if (timestampOutsideSnapshot(event.getTimeStamp()))
		return;
	    
	    long ts = (event.getTimeStamp()-profilingStartupTimeStamp)*1000; // milliseconds to microseconds
	    builder.add(ts, event.getMessage().toString());
	} catch (IOException e) {
	    throw new RuntimeException(e);
	}
    }

    /**
     * Sessions that never stopped end at the last heart beat in the snapshot. A negative duration,
     * for a session starting later or when no heart beat was seen (lastTimestamp -1), becomes 0.
     */
    private void flushOpenConnections() throws IOException {
	for (long id : profilingSession2Start.keySet()) {
	    if (!profilingSession2Text.containsKey(id))
		continue;
	    long start = profilingSession2Start.get(id);
	    String text = profilingSession2Text.get(id);
	    long duration = lastTimestamp - start;
	    eventBuilders[PROFILING_SESSIONS].add(start, (duration >= 0) ? duration : 0, text);
	}
	for (DebuggingSessionId id : debuggingSession2Start.keySet()) {
	    if (!debuggingSession2Text.containsKey(id))
		continue;
	    long start = debuggingSession2Start.get(id);
	    String text = debuggingSession2Text.get(id);
	    long duration = lastTimestamp - start;
	    eventBuilders[DEBUGGING_SESSIONS].add(start, (duration >= 0) ? duration : 0, text);
	}
    }

    /** 
     * A debugging session id based on the client identifier and the port 
     */
    private static final class DebuggingSessionId {
	private final UTF8String clientId;
	private final short port;

	public DebuggingSessionId (UTF8String clientId, short port) {
	    assert clientId != null; 
	    this.clientId = clientId;
	    this.port = port;
	}

	@Override
	public int hashCode() {
	    return clientId.hashCode() ^ port;
	}
		
	@Override
	public boolean equals(Object obj) {
	    if (this == obj)
		return true;
	    if (!(obj instanceof DebuggingSessionId))
		return false;
	    DebuggingSessionId other = (DebuggingSessionId) obj;
	    return port == other.port && clientId.equals(other.clientId);
	}
    }

    public void handle(StartAllocationAnalysisEvent response) {
    	// Nothing to do.
    }

    public void handle(StartClassStatisticAnalysisEvent response) {
    	// Nothing to do.
    }

    public void handle(StartFileAnalysisEvent response) {
    	// Nothing to do.
    }

    public void handle(StartGarbageCollectionAnalysisEvent response) {
    	// Nothing to do.
    }

    public void handle(StartHeapDumpAnalysisEvent response) {
    	// Nothing to do.
    }

    public void handle(StartMethodParameterAnalysisEvent response) {
    	// Nothing to do.
    }

    public void handle(StartNetworkIoAnalysisEvent response) {
    	// Nothing to do.
    }

    public void handle(StartPerformanceHotspotAnalysisEvent response) {
    	// Nothing to do.
    }

    public void handle(StartSynchronizationAnalysisEvent response) {
    	// Nothing to do.
    }

    public void handle(StopAllocationAnalysisEvent response) {
    	// Nothing to do.
    }

    public void handle(StopClassStatisticAnalysisEvent response) {
    	// Nothing to do.
    }

    public void handle(StopFileAnalysisEvent response) {
    	// Nothing to do.
    }

    public void handle(StopGarbageCollectionAnalysisEvent response) {
    	// Nothing to do.
    }

    public void handle(StopHeapDumpAnalysisEvent response) {
    	// Nothing to do.
    }

    public void handle(StopMethodParameterAnalysisEvent response) {
    	// Nothing to do.
    }

    public void handle(StopNetworkIoAnalysisEvent response) {
    	// Nothing to do.
    }

    public void handle(StopPerformanceHotspotAnalysisEvent response) {
    	// Nothing to do.
    }

    public void handle(StopSynchronizationAnalysisEvent response) {
    	// Nothing to do.
    }
    
    public void handle(StorableAlert event) {
	// ignore all alert events outside the snapshot
	if (timestampOutsideSnapshot(event.getTimeStamp()))
	    return;

	long ts = (event.getTimeStamp()-profilingStartupTimeStamp)*1000; // milliseconds to microseconds
	String msg = event.getMessage().toString().trim();
	StringBuilder text = new StringBuilder(event.getDescription());
	if (msg.length() > 0 ){
	    text.append('\n');
	    text.append(msg);
	}
	try {
		// Severity 4 goes to errors and 3 to warnings; all other severities are dropped.
		if (event.getSeverity() == StorableAlert.SEVERITY_ERROR) // error
			eventBuilders[ERRORS].add(ts, text.toString());
		else if (event.getSeverity() == StorableAlert.SEVERITY_WARNING) // warning
			eventBuilders[WARNINGS].add(ts, text.toString());
		// other severities not interesting in this case.
	} catch (IOException e) {
	    throw new RuntimeException(e);
	}
    }

    public void handle(ThreadStarted event, ThreadManager threadManager) {
	// grow validThreads if more threads get created than expected in the first heartbeat
	ensureValidThreadSize(event.getThreadIndex());
	// Repeated start events for a valid thread do not count twice; the same holds for stop events
	// below.
	if (!validThreads[event.getThreadIndex()]) { 
	    validThreads[event.getThreadIndex()] =  true;
	    threadCount++;
	}  
    }   

    public void handle(ThreadStopped event, ThreadManager threadManager) {
	// grow validThreads if more threads get created than expected in the first heartbeat
	ensureValidThreadSize(event.getThreadIndex());
	if (validThreads[event.getThreadIndex()]) { 
	    validThreads[event.getThreadIndex()] =  false;
	    threadCount--;
	}   
    }   

    /**
     * Grows to at least double the size. Example: length 512 and index 700 give 1024; index 2000
     * gives 2001.
     */
    private void ensureValidThreadSize(int index) {
	if (index >= validThreads.length) {
	    boolean[] newThreads = new boolean[Math.max(2*validThreads.length, index+1)];
	    System.arraycopy(validThreads, 0, newThreads, 0, validThreads.length);
	    validThreads = newThreads;
	}
    }

    public void handle(ThreadUserChanged event, ThreadManager threadManager) {
    	// nothing to do.
    	
    }
    public void handle(ThreadNameChanged event, ThreadManager threadManager) {
    	// nothing to do.
    	
    }
    public void handle(ThreadAnnotationChanged event, ThreadManager threadManager) {

    	// nothing to do.
    	
    }

    public void handle(EnableMonitoringBoardTraceResponse response) {
    	// nothing to do..

	
    }

    public void handle(DisableMonitoringBoardTraceResponse response) {
    	// nothing to do..

	
    }
    
    /**
     * Runs only for the first board. Attributes are looked up by name and kept only if their type
     * matches; one missing on the first board stays null for the whole series. The offsets found
     * here are reused for all later boards.
     */
    private void initAttributes(byte[] buffer) {
	if (!hasAttributes) {
	    hasAttributes = true;
	    
	    HashMap<String, MonitoringAttribute> attributes = BoardUtils.getAllAttributes(buffer);
	    MonitoringAttribute attr;
	    
	    attr = attributes.get("LOAD_AVERAGE");
	    // At least three values are needed because the 1, 5 and 15 minute averages are read by
	    // position.
	    if (attr != null && attr.isDoubleArray() && attr.getLength(buffer)>=3)
		loadAvgAttr = attr;
	    
	    attr = attributes.get("CC_MAX_OCCUPANCY");
	    if (attr != null && attr.isLong())
		codeCacheMaxOccupancyAttr = attr;
	    attr = attributes.get("CC_OCCUPANCY");
	    if (attr != null && attr.isLong())
		codeCacheOccupancyAttr = attr;
	    attr = attributes.get("CC_NUM_NMETHODS_T1");
	    if (attr != null && attr.isInt())
		codeCacheTier1MethodsAttr = attr;
	    attr = attributes.get("CC_NUM_NMETHODS_T2");
	    if (attr != null && attr.isInt())
		codeCacheTier2MethodsAttr = attr;

	    attr = attributes.get("JAVA_THREAD_STATE");
	    // Three thread states are read by position: runnable, waiting, timed waiting.
	    if (attr != null && attr.isIntArray() && attr.getLength(buffer) >= 3)
		threadStatesAttr = attr;
	    attr = attributes.get("CUMMULATIVE_NUM_JAVA_THREADS");
	    if (attr != null && attr.isLong())
		cumThreadsAttr = attr;
	    
	    attr = attributes.get("CHILD_PROCESSES_CREATED");
	    if (attr != null && attr.isLong())
	        nrProcesses = attr;
	    attr = attributes.get("CHILD_PROCESSES_FAILED");
	    if (attr != null && attr.isLong())
	        nrProcessesFailed = attr;

            attr = attributes.get("TIME_SAFEPOINTS");
            if (attr != null && attr.isLong())
                cumSafepointTime = attr;
            attr = attributes.get("MAX_TIME_SAFEPOINT");
            if (attr != null && attr.isLong())
                maxSafepointTime = attr;
            attr = attributes.get("SAFEPOINT_SYNC_TIME");
            if (attr != null && attr.isLong())
                cumSafepointSyncTime = attr;
            attr = attributes.get("MAX_SAFEPOINT_SYNC_TIME");
            if (attr != null && attr.isLong())
                maxSafepointSyncTime = attr;
            attr = attributes.get("NUM_SAFEPOINTS");
            if (attr != null && attr.isInt())
                safepointCount = attr;

            attr = attributes.get("NUM_VM_OPS");
            if (attr != null && attr.isInt())
                vmOperationCount = attr;
            attr = attributes.get("ELAPSEDTIME_VM_OPS");
            if (attr != null && attr.isLong())
                cumVmOperationTime = attr;
            attr = attributes.get("CPU_COUNTER_FREQUENCY");
            if (attr != null && attr.isLong())
                counterFreq = attr;

            attr = attributes.get("JAVA_THREADS_FILES_OPEN");
            if (attr != null && attr.isInt())
                openFiles = attr;
            attr = attributes.get("JAVA_THREADS_SOCKETS_OPEN");
            if (attr != null && attr.isInt())
                openSockets = attr;
            attr = attributes.get("JAVA_THREADS_FILE_READ");
            if (attr != null && attr.isLong())
                fileRead = attr;
            attr = attributes.get("JAVA_THREADS_FILE_WRITTEN");
            if (attr != null && attr.isLong())
                fileWritten = attr;
            attr = attributes.get("JAVA_THREADS_SOCKET_READ");
            if (attr != null && attr.isLong())
                socketRead = attr;
            attr = attributes.get("JAVA_THREADS_SOCKET_WRITTEN");
            if (attr != null && attr.isLong())
                socketWritten = attr;
            
            attr = attributes.get("JAVA_THREADS_FILE_READ_HISTORY_1_5_15");
            if (attr != null && attr.isLongArray())
                fileReadHistory = attr;
            attr = attributes.get("JAVA_THREADS_FILE_WRITTEN_HISTORY_1_5_15");
            if (attr != null && attr.isLongArray())
                fileWriteHistory = attr;
            attr = attributes.get("JAVA_THREADS_SOCKET_READ_HISTORY_1_5_15");
            if (attr != null && attr.isLongArray())
                socketReadHistory = attr;
            attr = attributes.get("JAVA_THREADS_SOCKET_WRITTEN_HISTORY_1_5_15");
            if (attr != null && attr.isLongArray())
                socketWriteHistory = attr;
            
            attr = attributes.get("MEMORY_AVAILABLE");
            if (attr != null && attr.isLong())
        	nativeMemAvailable = attr;
            attr = attributes.get("MEMORY_RESERVED");
            if (attr != null && attr.isLong())
        	nativeMemReserved = attr;
            attr = attributes.get("MEMORY_WORKINGSET");
            if (attr != null && attr.isLong())
        	workingSetSize = attr;
            attr = attributes.get("MAJOR_PAGE_FAULTS");
            if (attr != null && attr.isLong())
        	majorFaults = attr;
            attr = attributes.get("MAJOR_PAGE_FAULTS_HISTORY_1_5_15");
            if (attr != null && attr.isLongArray())
        	majorFaultsHistory = attr;
             attr = attributes.get("MINOR_PAGE_FAULTS");
            if (attr != null && attr.isLong())
        	minorFaults = attr;
            attr = attributes.get("MINOR_PAGE_FAULTS_HISTORY_1_5_15");
            if (attr != null && attr.isLongArray())
        	minorFaultsHistory = attr;
            attr = attributes.get("TOTAL_PAGE_FAULTS");
            if (attr != null && attr.isLong())
        	pageFaults = attr;
            attr = attributes.get("TOTAL_PAGE_FAULTS_HISTORY_1_5_15");
            if (attr != null && attr.isLongArray())
        	pageFaultsHistory = attr;
            attr = attributes.get("LOCK_CONTENTION");
            if (attr != null && attr.isLong())
        	lockContention = attr;
            attr = attributes.get("LOCK_CONTENTION_HISTORY_1_5_15");
            if (attr != null && attr.isLongArray())
        	lockContentionHistory = attr;
            
            attr = attributes.get("NUM_CLASSES_LOADED");
            if (attr != null && attr.isInt())
        	loadedClasses = attr;
            attr = attributes.get("NUM_CLASSES_UNLOADED");
            if (attr != null && attr.isInt())
        	unloadedClasses = attr;
            attr = attributes.get("NUM_ARRAYS_CREATED");
            if (attr != null && attr.isInt())
        	loadedArrayClasses = attr;
            attr = attributes.get("NUM_ARRAYS_DESTROYED");
            if (attr != null && attr.isInt())
        	unloadedArrayClasses = attr;
	}
    }
    
    /**
     * Bookmarks make later random access to boards cheap. Board 0 is always bookmarked, and after
     * that a board is bookmarked once more than 1 MiB of input has been read since the last
     * bookmark. The bookmark index stored is the board's number before nrOfBoards is incremented,
     * and the time stored is the raw event timestamp in milliseconds.
     */
    private void handleBoard(long ts, long rawTs, byte[] buffer) {
	boolean getBoomark = (nrOfBoards == 0);
	
        if (!getBoomark) {
            long bytesSinceLastBookmark = reader.getNrOfReadBytes()-lastNrOfReadBytesForBoardBookmark;
            long bytesSinceLastBoard = reader.getNrOfReadBytes()-lastNrOfReadBytesForBoard;

            // If more than 1 MiB lies between the previous board and this one, and the previous
            // board was not itself bookmarked, its saved bookmark is recorded first. That way a
            // long stretch without boards starts and ends on a bookmark. The distance to the last
            // bookmark is then measured again from that board.
            if (bytesSinceLastBoard > BOOKMARK_READ_BYTES_DISTANCE && bytesSinceLastBookmark != bytesSinceLastBoard) {
                bookmarks.add(lastBoardBookmark);
                bookmarkTimes.resize(bookmarkTimes.size()+1);
                bookmarkTimes.set(bookmarkTimes.size()-1, lastTimeStampForBoard);
                bookmarkIndices.add(nrOfBoards-1);
                lastNrOfReadBytesForBoardBookmark = lastNrOfReadBytesForBoard;
                bytesSinceLastBookmark = reader.getNrOfReadBytes()-lastNrOfReadBytesForBoardBookmark;
            }
            
            if (bytesSinceLastBookmark > BOOKMARK_READ_BYTES_DISTANCE) {
                getBoomark = true;
            }
        }
        
        // BoardRetriever numbers the first board it reads from this bookmark as bookmarkIndices'
        // value. So the bookmark must be created while this board is handled and before nrOfBoards
        // advances.
        lastBoardBookmark = reader.createBookmark();
        lastNrOfReadBytesForBoard = reader.getNrOfReadBytes();
        lastTimeStampForBoard = rawTs;

        if (getBoomark) {
            bookmarks.add(lastBoardBookmark);
            bookmarkTimes.resize(bookmarkTimes.size()+1);
            bookmarkTimes.set(bookmarkTimes.size()-1, rawTs);
            bookmarkIndices.add(nrOfBoards);
            lastNrOfReadBytesForBoardBookmark = reader.getNrOfReadBytes();
        }
        nrOfBoards++;
        
	initAttributes(buffer);
	
	try {
    	    if (loadAvgAttr != null) {
    		    double[] loads = loadAvgAttr.getDoubleArray(buffer);
    	    	// Load averages are scaled by 100000. Example: 1.25 gives 125000.
    	    	builders[LOAD_AVG_1].add(ts, (long)(loads[0]*100000.0));
	            builders[LOAD_AVG_5].add(ts, (long)(loads[1]*100000.0));
	            builders[LOAD_AVG_15].add(ts, (long)(loads[2]*100000.0));
	        }


	    if (codeCacheOccupancyAttr != null && codeCacheMaxOccupancyAttr != null) {
		    builders[CC_OCCUPANCY].add(ts, codeCacheOccupancyAttr.getLong(buffer));
		    builders[CC_MAX_OCCUPANCY].add(ts, codeCacheMaxOccupancyAttr.getLong(buffer));
		}
	
	    if (codeCacheTier1MethodsAttr != null && codeCacheTier2MethodsAttr != null) {
		    long t1 = codeCacheTier1MethodsAttr.getInt(buffer);
		    long t2 = codeCacheTier2MethodsAttr.getInt(buffer);
		    builders[CC_NUM_NMETHODS_T1].add(ts, t1);
		    builders[CC_NUM_NMETHODS_T2].add(ts, t2);
		    builders[CC_NUM_NMETHODS].add(ts, t1 + t2);
		}
	
	    if (threadStatesAttr != null) {
		    int[] nrs = threadStatesAttr.getIntArray(buffer);
		    builders[NR_JAVA_THREADS].add(ts, nrs[0]+nrs[1]+nrs[2]);
		    builders[NR_JAVA_THREADS_RUNNING].add(ts, nrs[0]);
		    builders[NR_JAVA_THREADS_SLEEPING].add(ts, nrs[1]);
		    builders[NR_JAVA_THREADS_WAITING].add(ts, nrs[2]);
		}
	    if (cumThreadsAttr != null) {
		    builders[NR_JAVA_THREADS_CUM].add(ts, cumThreadsAttr.getLong(buffer));
		}
	    if (nrProcesses != null) {
	        builders[NR_CHILD_PROCESSES_CREATED].add(ts, nrProcesses.getLong(buffer));
	    }
    	    if (nrProcessesFailed != null) {
    	        builders[NR_CHILD_PROCESSES_FAILED].add(ts, nrProcessesFailed.getLong(buffer));
    	    }
    	    
    	    if (vmOperationCount != null) {
    	        builders[VM_OPERATION_COUNT].add(ts, vmOperationCount.getInt(buffer));
    	    }
    	    if (safepointCount != null) {
    	        builders[SAFEPOINT_COUNT].add(ts, safepointCount.getInt(buffer));
    	    }
        // times are given in counter ticks and converted to ns
        if (counterFreq != null) {
            long f = counterFreq.getLong(buffer);
            if (vmOperationCount != null && cumVmOperationTime != null) {
                int c = vmOperationCount.getInt(buffer);
                long t = cumVmOperationTime.getLong(buffer)*1000000000L/(c*f);
                builders[VM_OPERATION_ELAPSED_AVG].add(ts, t);
            }
            if (safepointCount != null) {
                int c = safepointCount.getInt(buffer);
                if (cumSafepointTime != null) {
                    long t = cumSafepointTime.getLong(buffer)*1000000000L/(c*f);
                    builders[SAFEPOINT_TIME_AVG].add(ts, t);
                }
                if (cumSafepointSyncTime != null) {
                    long t = cumSafepointSyncTime.getLong(buffer)*1000000000L/(c*f);
                    builders[SAFEPOINT_SYNC_TIME_AVG].add(ts, t);
                }
            }
            if (maxSafepointTime != null) {
                // Maxima are single values, so they are converted without dividing by a count.
                long t = maxSafepointTime.getLong(buffer)*1000000000L/f;
                builders[SAFEPOINT_TIME_MAX].add(ts, t);
            }
            if (maxSafepointSyncTime != null) {
                long t = maxSafepointSyncTime.getLong(buffer)*1000000000L/f;
                builders[SAFEPOINT_SYNC_TIME_MAX].add(ts, t);
            }
        }
        
        // The flag is always true here, so the history attribute is used whenever it exists. The
        // delta from the previous board is used only when it is missing.
        boolean do60minAvg = true;
    	    // The first board only sets the baselines below; rates and open file and socket counts
    	    // start with the second board.
    	    if (lastTs != 0) {
	            if (openFiles != null) {
	                builders[OPEN_FILES].add(ts, openFiles.getInt(buffer));
	            } 
	            if (openSockets != null) {
	                builders[OPEN_SOCKETS].add(ts, openSockets.getInt(buffer));
	            }
	        
	            long dt = ts-lastTs;
	            if (fileRead != null) {
	                if (do60minAvg && fileReadHistory != null) {
	                    long diff = (fileRead.getLong(buffer)-fileReadHistory.getLongArray(buffer)[0]);
	                    // Example: diff 6,000,000 with dt 1,000,000 gives 6,000,000 * 1,000,000 /
	                    // 60,000,000 = 100,000.
	                    builders[FILE_READ_THROUGHPUT].add(ts, diff*1000000/(60*dt));
	                } else {
	                    long diff = (fileRead.getLong(buffer)-lastFileRead);
	                    // The delta since the previous board is scaled to one second. Example:
	                    // 500,000 bytes over dt 2,000,000 µs give 250,000.
	                    builders[FILE_READ_THROUGHPUT].add(ts, diff*1000000/dt);
	                }
	            }
	            if (fileWritten != null) {
	                if (do60minAvg && fileWriteHistory != null) {
	                    long diff = (fileWritten.getLong(buffer)-fileWriteHistory.getLongArray(buffer)[0]);
	                    builders[FILE_WRITE_THROUGHPUT].add(ts, diff*1000000/(60*dt));
	                } else {
	                    long diff = (fileWritten.getLong(buffer)-lastFileWritten);
	                    builders[FILE_WRITE_THROUGHPUT].add(ts, diff*1000000/dt);
	                }
	            }
	            if (socketRead != null) {
	                if (do60minAvg && socketReadHistory != null) {
	                    long diff = (socketRead.getLong(buffer)-socketReadHistory.getLongArray(buffer)[0]);
	                    builders[SOCKET_READ_THROUGHPUT].add(ts, diff*1000000/(60*dt));
	                } else {
	                    long diff = (socketRead.getLong(buffer)-lastSocketRead);
	                    builders[SOCKET_READ_THROUGHPUT].add(ts, diff*1000000/dt);
	                }
	            }
	            if (socketWritten != null) {
	                if (do60minAvg && socketWriteHistory != null) {
	                    long diff = (socketWritten.getLong(buffer)-socketWriteHistory.getLongArray(buffer)[0]);
	                    builders[SOCKET_WRITE_THROUGHPUT].add(ts, diff*1000000/(60*dt));
	                } else {
	                    long diff = (socketWritten.getLong(buffer)-lastSocketWritten);
	                    builders[SOCKET_WRITE_THROUGHPUT].add(ts, diff*1000000/dt);
	                }
	            }
	        }
	    
	        // Baselines are updated on every board, including the first, after the rates above
	        // have used the old values.
	        if (fileRead != null) {
	            lastFileRead = fileRead.getLong(buffer);
	        }
	        if (fileWritten != null) {
	            lastFileWritten = fileWritten.getLong(buffer);
	        }
	        if (socketRead != null) {
	            lastSocketRead = socketRead.getLong(buffer);
	        }
	        if (socketWritten != null) {
	            lastSocketWritten = socketWritten.getLong(buffer);
	        }

        if (nativeMemAvailable != null) {
        	    builders[NATIVE_MEM_AVAILABLE].add(ts, nativeMemAvailable.getLong(buffer));
	        }
        if (nativeMemReserved != null) {
        	    builders[NATIVE_MEM_RESERVED].add(ts, nativeMemReserved.getLong(buffer));
	        }
        if (workingSetSize != null) {
        	    builders[WORKING_SET].add(ts, workingSetSize.getLong(buffer));
	        }

        // Total page faults stand in for major faults when those are missing, as the series label
        // says.
        if (majorFaults != null && majorFaultsHistory != null) {
            long diff = (majorFaults.getLong(buffer)-majorFaultsHistory.getLongArray(buffer)[0]);
            builders[MAJOR_FAULTS_PER_SECOND].add(ts, diff/60);
        } else {
            if (pageFaults != null && pageFaultsHistory != null) {
                long diff = (pageFaults.getLong(buffer)-pageFaultsHistory.getLongArray(buffer)[0]);
                builders[MAJOR_FAULTS_PER_SECOND].add(ts, diff/60);
            } 
        }
  
        if (minorFaults != null && minorFaultsHistory != null) {
            long diff = minorFaults.getLong(buffer)-minorFaultsHistory.getLongArray(buffer)[0];
            builders[MINOR_FAULTS_PER_SECOND].add(ts, diff/60);
        }
        
        if (lockContention != null && lockContentionHistory != null) {
            long diff = lockContention.getLong(buffer)-lockContentionHistory.getLongArray(buffer)[0];
            builders[CONTENTION_RATE].add(ts, diff/60);
        }
        
        if (loadedClasses != null) {
            builders[LOADED_CLASSES].add(ts, loadedClasses.getInt(buffer));
        }
        if (unloadedClasses != null) {
            builders[UNLOADED_CLASSES].add(ts, unloadedClasses.getInt(buffer));
        }
        if (loadedArrayClasses != null) {
            builders[LOADED_ARRAY_CLASSES].add(ts, loadedArrayClasses.getInt(buffer));
        }
        if (unloadedArrayClasses != null) {
            builders[UNLOADED_ARRAY_CLASSES].add(ts, unloadedArrayClasses.getInt(buffer));
        }

        // Only reached without an IOException, so a failed board does not become the base for the
        // next rates.
        lastTs = ts;

	} catch (IOException e) {
	    // A read error drops the remaining values of this board, but the bookmark and board count
	    // have already been updated.
	    Trace.debug("", e);
	}
    }
    
    public void handle(MonitoringBoardEvent event) {
	// The series use microseconds since profiling start, while the raw millisecond timestamp goes
	// to the bookmarks.
	long ts = (event.getTimeStamp()-profilingStartupTimeStamp)*1000;

	handleBoard(ts, event.getTimeStamp(), event.getContent());
    }

    public void handle(MonitoringBoardDiffEvent event, byte[] board) {
	long ts = (event.getTimeStamp()-profilingStartupTimeStamp)*1000;

	// For diff events the board passed in is the full board, not the diff.
	handleBoard(ts, event.getTimeStamp(), board);
    }
    
    public int getNrOfBoards() {
	return nrOfBoards;
    }
    
    /**
     * Returns null for a negative index, when there are no bookmarks, or when the stream ends
     * before the board.
     */
    public byte[] getBoard(int boardIndex) {
	if (boardIndex < 0)
	    return null;
	
	ResourceName name = getResourceName();
	Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
	
	return new BoardRetriever(snapshot, boardIndex).getBoard();
    }
    
    public long getBoardTimeStamp(int boardIndex) {
	// Returns 0 in the same cases in which getBoard returns null.
	if (boardIndex < 0)
	    return 0L;
	
	ResourceName name = getResourceName();
	Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
	
	return new BoardRetriever(snapshot, boardIndex).getTimeStamp();
    }
    
    /**
     * fromTime and toTime are compared with the raw millisecond timestamps kept in bookmarkTimes,
     * not with the relative microsecond series times. Returns (-1, -1) when there are no bookmarks
     * or reading fails, and end is never below start.
     */
    public IntPair getIndicesOfRange(long fromTime, long toTime) {
	int nrOfBookmarks = bookmarks.size();
	if (nrOfBookmarks == 0) {
	    return new IntPair(-1, -1);
	}
	
	// Default when every bookmark lies at or before fromTime: the search starts from the last
	// bookmark.
	int startIndex = nrOfBookmarks-1;
	int endIndex = nrOfBookmarks-1;
	for (int i=0; i<nrOfBookmarks; i++) {
	    if (bookmarkTimes.get(i) > fromTime) {
		// Takes the last bookmark at or before fromTime, or the first bookmark when even that one
		// is later.
		startIndex = Math.max(0, i-1);
		break;
	    }
	}
	
	// If every bookmark lies before toTime, the last bookmark is the starting point for counting
	// the end.
	if (bookmarkTimes.get(nrOfBookmarks-1) >= toTime) {
    	    for (int i=0; i<nrOfBookmarks; i++) {
    		if (bookmarkTimes.get(i) > toTime) {
    		    endIndex = Math.max(0, i-1);
    		    break;
    		}
    	    }
	} else {
	    endIndex = nrOfBookmarks-1;
	}
	
	Bookmark startBookmark = bookmarks.get(startIndex);
	Bookmark endBookmark = bookmarks.get(endIndex);
	int start = bookmarkIndices.get(startIndex);
	int end = bookmarkIndices.get(endIndex);
	IntPair result = new IntPair(-1, -1);
	
	ResourceName name = getResourceName();
	Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
	
	ProgressReporter reporter = new ProgressReporter();
	ProfilingReader snapshotReader = null;
	

	try {
	    // the bookmark lies before the start time and the start board is not simply the board of the next bookmark
	    if (bookmarkTimes.get(startIndex) < fromTime &&
		!(startIndex+1<nrOfBookmarks &&
		  bookmarkIndices.get(startIndex) + 1 == bookmarkIndices.get(startIndex+1) &&
		  bookmarkTimes.get(startIndex+1) > fromTime)) {
	        snapshotReader = snapshot.getEventReader(reporter, startBookmark);
	        ProfilingPacket packet;
	        // Only board packets are counted. start advances for each board earlier than fromTime,
	        // beginning with the bookmarked board itself.
	        while ((packet = snapshotReader.nextPacket()) != null) {
	            if (packet instanceof MonitoringBoardEvent) {
	                MonitoringBoardEvent event = (MonitoringBoardEvent) packet;
	                if (event.getTimeStamp() < fromTime)
	                    start++;
	                else
	                    break;
			} else if (packet instanceof MonitoringBoardDiffEvent) {
	                MonitoringBoardDiffEvent event = (MonitoringBoardDiffEvent) packet;
	                if (event.getTimeStamp() < fromTime)
	                    start++;
	                else
	                    break;
	            }
	        }
	        snapshotReader.close();
	        snapshotReader = null;
	    }
	    
	    // Re-reading is skipped when the board right after the end bookmark is itself bookmarked
	    // and lies after toTime; then end is just moved one past the bookmarked board.
	    if (bookmarkTimes.get(endIndex) < toTime) {
		if (endIndex + 1 >= nrOfBookmarks || bookmarkIndices.get(endIndex) + 1 != bookmarkIndices.get(endIndex + 1) || bookmarkTimes
			.get(endIndex + 1) <= toTime) {
		    snapshotReader = snapshot.getEventReader(reporter, endBookmark);
		    ProfilingPacket packet;
		    while ((packet = snapshotReader.nextPacket()) != null) {
			if (packet instanceof MonitoringBoardEvent) {
			    MonitoringBoardEvent event = (MonitoringBoardEvent) packet;
			    // Counting includes the bookmarked board itself, so end ends up one past the last
			    // board stamped at or before toTime.
			    if (event.getTimeStamp() <= toTime)
				end++;
			    else
				break;
			} else if (packet instanceof MonitoringBoardDiffEvent) {
			    MonitoringBoardDiffEvent event = (MonitoringBoardDiffEvent) packet;
			    if (event.getTimeStamp() <= toTime)
				end++;
			    else
				break;
			}
		    }
		} else {
		    end++;
		}
	    }
	    // Keeps the pair ordered when toTime lies before fromTime.
	    end = Math.max(start, end);
	    result = new IntPair(start, end);
        } catch (IOException e) {
            Trace.warn("Error reading monitoring board", e);
        } finally {
            if (snapshotReader != null) {
		snapshotReader.close();
	    }
	    reporter.finish();
        }
	
	return result;
    }

    /**
     * Must mirror the reading constructor: base data, version, board count, bookmark count, then
     * bookmark, time and board number for each bookmark.
     */
    @Override
    public void write(ResourceWriter writer, ProgressReporter prog) throws IOException {
        super.write(writer, prog);
        writer.writeVersion(VERSION);
        writer.writeInt32(nrOfBoards);
        writer.writeInt32(bookmarks.size());
        for (int i=0; i<bookmarks.size(); i++) {
            bookmarks.get(i).write(writer);
            writer.writeInt64(bookmarkTimes.get(i));
            writer.writeInt32(bookmarkIndices.get(i));
        }
    }
    
    /**
     * Re-reads the event stream from the nearest bookmark at or before the requested board and
     * keeps a copy of that board and its raw timestamp. index counts the boards seen, starting
     * from the bookmark's board number.
     */
    private class BoardRetriever implements MonitoringEventHandler {
	
	private int index;
	private int currIndex;
	private byte[] currBoard;
	private long ts;

	public BoardRetriever(Snapshot snapshot, int boardIndex) {
	    ProgressReporter reporter = new ProgressReporter();
	    ProfilingReader snapshotReader = null;
	    
	    int nrOfBookmarks = (int) bookmarkIndices.size();
	    if (nrOfBookmarks > 0) {
		int bookmarkIndex = nrOfBookmarks - 1;
		// Picks the last bookmark whose board number is not above boardIndex. Bookmark 0 is never
		// checked because board 0 is always bookmarked first.
		for (int i=1; i < nrOfBookmarks; i++) {
		    if (boardIndex < bookmarkIndices.get(i)) {
			bookmarkIndex = i - 1;
			break;
		    }
		}
	        
		Bookmark bookmark = bookmarks.get(bookmarkIndex);
		index = bookmarkIndices.get(bookmarkIndex);
		currIndex = boardIndex;

		try {
		    snapshotReader = snapshot.getEventReader(reporter, bookmark);
		    snapshotReader.registerMonitoringEventHandler(this);

		    // read until the requested board has been handled
		    while (snapshotReader.nextPacket() != null && index <= currIndex) {
            }
		} catch (IOException e) {
		    Trace.warn("Error reading packets", e);
            // Whatever was captured before the error is kept. The finally block still closes the
            // reader.
            return;
		} finally {
		    if (snapshotReader != null) {
                snapshotReader.close();
            }
		    reporter.finish();
		}
	    }
	}
	
	public byte[] getBoard() {
	    return currBoard;
	}
	
	public long getTimeStamp() {
	    return ts;
	}
	
	public void handle(EnableMonitoringBoardTraceResponse response) {
        // nothing to do
    }

    public void handle(DisableMonitoringBoardTraceResponse response) {
        // nothing to do
    }

    public void handle(MonitoringBoardEvent event) {
		if (currIndex == index) {
		    // The content is copied so the result does not share the event's array.
		    currBoard = event.getContent().clone();
		    ts = event.getTimeStamp();
		}
		index++;
	    }

	    public void handle(MonitoringBoardDiffEvent event, byte[] board) {
		if (currIndex == index) {
		    currBoard = board.clone();
		    ts = event.getTimeStamp();
		}
	        index++;
        }
    }
}
