/*
 * Builds a general time series resource from a profiling snapshot. create replays the snapshot's
 * event packets through a ProfilingReader, which calls the heart-beat and alert handlers here.
 * Those handlers append points to the inherited builders: CPU, memory, compiler, file I/O and
 * network I/O values, plus error, warning, information, profiling-session and debugging-session
 * events. Timestamps are microseconds relative to the profiling start time taken from the
 * session's system info. Memory points pass through a bounded cache so that GC before/after points
 * can displace heart-beat points already seen. The cache must be flushed and open sessions closed
 * before convert runs.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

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
import com.sap.jvm.profiling.alert.event.ThreadStopEvent;
import com.sap.jvm.profiling.alert.event.TraceEventBase;
import com.sap.jvm.profiling.alert.event.TraceEventError;
import com.sap.jvm.profiling.alert.event.TraceEventInformation;
import com.sap.jvm.profiling.alert.event.TraceEventWarning;
import com.sap.jvm.profiling.alert.response.DisableAlertResponse;
import com.sap.jvm.profiling.alert.response.EnableAlertResponse;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.command.ChangeHeartBeatIntervalCommand;
import com.sap.jvm.profiling.core.event.HeartBeatEvent;
import com.sap.jvm.profiling.core.event.HeartBeatEventHandler;
import com.sap.jvm.profiling.core.event.HeartBeatGCStatistic;
import com.sap.jvm.profiling.core.response.ChangeHeartBeatIntervalResponse;
import com.sap.jvm.profiling.core.response.DisableHeartBeatResponse;
import com.sap.jvm.profiling.core.response.EnableHeartBeatResponse;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.VersionMismatchException;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.util.GeneralTimeSeries;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class GeneralTimeSeriesImpl extends AbstractTimeSeriesCollection
	implements GeneralTimeSeries, 
				HeartBeatEventHandler, AlertEventHandler {
    

    /**
     * Capacity of the memory cache; when it is full, the oldest quarter (12,500 entries) is
     * flushed.
     */
    private static final int HEART_BEAT_MEMORY_CACHE_SIZE = 50000;
    /**
     * Profiling start in epoch milliseconds; subtracting it and multiplying by 1000 gives the
     * relative microsecond timestamps used everywhere. Only the snapshot constructor sets it.
     */
    private long  profilingStartupTimeStamp;
    /**
     * Number of valid entries at the front of both cache arrays, which are filled in parallel.
     */
    private int memoryCacheLength = 0;
    /**
     * Pending memory points in arrival order, not yet handed to dataBuilders[1]; a later GC
     * statistic may still drop the newest ones.
     */
    private final long[] timestampCache = new long[HEART_BEAT_MEMORY_CACHE_SIZE];
    private final long[] memoryCache = new long[HEART_BEAT_MEMORY_CACHE_SIZE];
    /**
     * Set when the previous heart beat carried GC statistics; that heart beat's own point may then
     * be dropped by the next GC.
     */
    private boolean lastHeartBeatIncludesGc = false;
    /**
     * Open profiling sessions keyed by session id, holding their label and start timestamp until
     * the stop event or flushOpenConnections emits them.
     */
    private final HashMap<Long, String> profilingSession2Text = new HashMap<Long, String>();
    private final HashMap<Long, Long> profilingSession2Start = new HashMap<Long, Long>();
    /**
     * Open debugging sessions, keyed by client identifier and port because those events carry no
     * session id.
     */
    private final HashMap<DebuggingSessionId, String> debuggingSession2Text = new HashMap<DebuggingSessionId, String>();
    private final HashMap<DebuggingSessionId, Long> debuggingSession2Start = new HashMap<DebuggingSessionId, Long>();
	/**
	 * Timestamp of the latest heart beat, used as the end of sessions still open at the end; -1
	 * until a heart beat arrives.
	 */
	private long lastTimestamp = -1;

    
	/**
	 * Used by create to build a new series from snapshot events.
	 */
	public GeneralTimeSeriesImpl(ResourceName name) throws IOException{
		super(name);
		this.profilingStartupTimeStamp = name.getSession().getSystemInfo().getTimeMillis();
	}
	
	/**
	 * Rebuilds a series from an existing resource through the superclass, reporting progress under
	 * the given message.
	 */
	public GeneralTimeSeriesImpl(final ResourceReader reader,
			final ResourceName name, final ProgressReporter reporter )throws IOException{
		super(name, reader, reporter, I18n.___2("Reading the general time series ... (<%> %)"));
	}

	
	
	/**
	 * The order of steps matters: handlers are registered before packets are read, and cached
	 * memory points and open sessions are emitted before convert turns the builders into value
	 * lists.
	 */
	public static GeneralTimeSeriesImpl create(ResourceName name,
			final ProgressReporter reporter) throws IOException {
		
		// Create the resource
		final GeneralTimeSeriesImpl result = new GeneralTimeSeriesImpl(name);
		
		// iterate over the input snapshot and fill the resource
		final Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
		final ProfilingReader reader = snapshot.getEventReader(reporter);
		reporter.addWork(I18n.___2("Creating the general time series ... (<%> %)"), reader.getNrOfPacketsToRead());
		reader.registerHeartBeatEventHandler(result);
		reader.registerAlertEventHandler(result);
		// Each nextPacket call dispatches the packet to the registered handlers; the loop ends
		// when it returns null.
		while (reader.nextPacket() != null)
			reporter.reportNextOrThrow();
		
		// Flushes every remaining cached point; without this the last heart beat's memory values
		// would be lost.
		result.flushMemoryCache( result.memoryCacheLength);
		
		// Emits sessions that never got a stop event, ending them at the last heart beat.
		result.flushOpenConnections();
		
		// convert XEventLists and arrays into XValueLists 
		result.convert(reporter);
		
		// return result
		return result;
	}
	
	
	/**
	 * Each position matches the builder index used by the handlers: 0 CPU, 1 memory, 2 compiler, 3
	 * file I/O, 4 network I/O, 5 errors, 6 warnings, 7 information, 8 profiling, 9 debugging.
	 * Value 0 marks plain value lists, 1 the memory list with attached data, and 2 event lists.
	 */
	@Override
	protected int[] getListTypes() {
		// These values must match the indices which are given to the
		// getConverter(int) method!
		
		return  new int[] {
			// CPU Load
			0,
			
			// Memory if it has no event information
			1,
			
			    
	    	// Compiler Thread Load   	
	    	0,
	    	
	    	// File I/O load 
	    	0,
	    	
	    	// Network I/O load 
	    	0,
	    	
	    	// Errors 
	    	2,

	    	// Warning 
	    	2,

	    	// Information 
	    	2,
    	
	    	// Profiling 
	    	2,
    	
	    	// Debugging 
	    	2,
    	
	    };
	}
	
	
	/**
	 * Index 1 serializes the GC statistic attached to memory points, and indices 5 to 9 serialize
	 * the event texts; every other list gets null, so it has no payload.
	 */
	@Override
	protected DataConverter getConverter(int type) {
		if (type == 1)
			return new HeartBeatGCStatisticConverter();
		
		if (type == 5 || type == 6 || type == 7 || type == 8 || type == 9)
			return new StringConverter();
		
		return null;
	}
	
	
	
	
	
	
	/**
	 * Heart-beat control responses and commands carry no data for the series and are ignored.
	 */
	public void handle(EnableHeartBeatResponse response) {
	}

	public void handle(DisableHeartBeatResponse response) {
	}

	public void handle(ChangeHeartBeatIntervalCommand response) {
	}

	public void handle(ChangeHeartBeatIntervalResponse response) {
	}

	/**
	 * Adds one point per heart beat to each value list, at the same timestamp.
	 */
	public void handle(HeartBeatEvent event) {
		try {
			// Example: an event 2,500 ms after profiling start gives ts = 2,500,000.
			final long ts = (event.getTimeMillis() - profilingStartupTimeStamp)*1000;
			// Rate factor: bytes counted over the event's elapsed time are multiplied by f = 1e9 /
			// elapsed; for example, an elapsed time of 500,000,000 gives f = 2, so 3,000 bytes
			// becomes 6,000.
			final double f = 1000000000.0 / event.getEventElapsedTime();
			
			// Remembered so flushOpenConnections can close sessions at the last heart beat.
			this.lastTimestamp = ts;
			
			// Add CPU load value to the builder
			builders[0].add( ts, (long)(1000.0*event.getCPULoad()));
			
			// Add the memory information
			handleMemory( event, ts);
			
			// Add the compiler thread load
			builders[2].add( ts, (long)(1000.0*event.getCompileThreadsLoad()));
			
			// add file I/O
			long bytes = (long)((event.getEventFileIOReadBytes()+event.getEventFileIOWrittenBytes())*f);
			// File I/O is the sum of read and written bytes, scaled by f.
			builders[3].add( ts, bytes);
			
			// add net I/O
			bytes = (long)((event.getEventNetIOReadBytes()+event.getEventNetIOWrittenBytes())*f);
			// Network I/O is scaled the same way.
			builders[4].add( ts, bytes);
			
			
			
		} catch (IOException e) {
			// handle declares no checked exception, so builder IOExceptions are rethrown unchecked
			// and abort create.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Memory values are parts per 100,000 of capacity; for example, 300 of 1,000 units in use
	 * gives 30,000. GC statistics add a before/after pair per collection, and the heart beat's own
	 * sample is cached last.
	 */
	private void handleMemory(HeartBeatEvent event, long ts) throws IOException {
		// add the data point for the unified memory curve
		final HeartBeatGCStatistic[] gcStatistics = event.getGCStatistics();
		
		
		// Counts trailing cached points that lie after the first GC's start; these are later
		// discarded rather than flushed. Example: cached ts [100, 200, 300] with gcTS 250 gives
		// removeCount 1, so 100 and 200 are flushed and 300 is dropped.
		if (gcStatistics.length > 0) {
			long gcTS = (gcStatistics[0].getTimeMillis() - profilingStartupTimeStamp)*1000;
			int removeCount = 0;
			// A first GC at or before profiling start removes nothing.
			if (gcTS > 0)
			{
				// A lone cached point left by a heart beat that itself had GC data is always
				// dropped.
				if (this.lastHeartBeatIncludesGc && memoryCacheLength == 1)
					removeCount++;
				
				for (int last = memoryCacheLength-1;
					 last - removeCount >= 0 && gcTS < timestampCache[last-removeCount]; removeCount++);
			}
				
			// flush some values to prevent overwriting data
			flushMemoryCache(memoryCacheLength - removeCount);
			// Resetting the length discards the removeCount newer points along with the flushed
			// ones.
			memoryCacheLength = 0;
			
			// Two slots per collection: even slots hold the emphasized point before the GC with
			// its statistic, and odd slots hold the plain point after it.
			final long[] timestamps = new long[2*gcStatistics.length];
			final long[] memory = new long[2*gcStatistics.length];
			final boolean[] emphasis = new boolean[2*gcStatistics.length];
			final HeartBeatGCStatistic[] stats = new HeartBeatGCStatistic[2*gcStatistics.length];
			final boolean[] skipped = new boolean[2*gcStatistics.length];
			
			for ( int i=0; i < gcStatistics.length ; i++) {
				// Statistics before profiling start leave their slots at 0, false and null.
				gcTS = (gcStatistics[i].getTimeMillis() - profilingStartupTimeStamp)*1000;
				// ignore statistics from before the profiling start
				if (gcTS >= 0) {
					timestamps[2*i] = gcTS;
					// Uses the heart beat's capacity for both the before and after values.
					memory[2*i] = (long)( 100000.0 * gcStatistics[i].getMemSizeBefore() / event.getMemCapacity());
					emphasis[2*i] = true;
					stats[2*i] = gcStatistics[i];
					// The end point is capped at ts-1 so it stays ahead of the heart-beat point
					// cached below.
					timestamps[2*i+1] = Math.min( gcTS + gcStatistics[i].getDuration(), ts-1);
					memory[2*i+1] = (long)( 100000.0 * gcStatistics[i].getMemSizeAfter() / event.getMemCapacity());
					emphasis[2*i+1] = false; // no point to be emphasized
					stats[2*i+1] = null;
				}
			}
			// Backward pass: when a point is earlier than its predecessor, the predecessor is
			// moved to 1 µs before it. A predecessor that is an after-point differing from its
			// before-point by under 1,000 (1% of capacity) is also marked skipped. Example: an end
			// capped at 5,000 followed by a GC starting at 4,800 moves the end to 4,799.
			for ( int i=timestamps.length-1 ; i > 0; i-- ) {
				if (timestamps[i] < timestamps[i-1]) {
					if (stats[i-1] == null && Math.abs(memory[i-2] - memory[i-1]) < 1000)
						skipped[i-1] = true;
					timestamps[i-1] = timestamps[i] - 1;
				}
			}
			
			// Emits every point except the last, leaving out skipped ones.
			for( int i=0 ; i < timestamps.length - 1 ; i++) {
				if (!skipped[i])
					dataBuilders[1].add(timestamps[i], memory[i], emphasis[i], stats[i]);
			}
			
			// value at the end of the array is cached until next event
			assert( emphasis[emphasis.length-1] == false && stats[stats.length-1] == null);
			// The final after-point is cached instead, so the next GC can still drop it.
			addToMemoryCache(timestamps[timestamps.length-1], memory[memory.length-1]);
		}
		this.lastHeartBeatIncludesGc = gcStatistics.length > 0;
		
		// The heart beat's own memory sample is cached after any GC points.
		addToMemoryCache( ts, (long) (100000.0 * event.getMemSize() / event.getMemCapacity() ));
	}

	/**
	 * Appends to the cache. When it is full, the oldest quarter is flushed and the rest is shifted
	 * to the front, so index 0 is always the oldest pending point.
	 */
	private void addToMemoryCache(long ts, long memory) {
		if ( memoryCacheLength >= memoryCache.length) {
			
			// reserve some space
			int flushCount = memoryCacheLength / 4;
			flushMemoryCache( flushCount );
			memoryCacheLength -= flushCount;
			System.arraycopy(timestampCache, flushCount, timestampCache, 0 , memoryCacheLength);
			System.arraycopy(memoryCache, flushCount, memoryCache, 0 , memoryCacheLength);
			
			
		}
		assert( memoryCacheLength < memoryCache.length);
		
		// add entry to the cache
		timestampCache[memoryCacheLength] = ts;
		memoryCache[memoryCacheLength] = memory;
		memoryCacheLength++;

	}

	/**
	 * Emits the first count cached points without emphasis or statistic. It does not change
	 * memoryCacheLength or shift entries; callers must do that.
	 */
	private void flushMemoryCache(int count) {
		assert( count <= memoryCacheLength );
		try {
			
			for( int i=0 ; i < count ; i++) {
				dataBuilders[1].add( timestampCache[i], memoryCache[i], false, null);
			}
		
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Serializes a HeartBeatGCStatistic as a version byte, a boolean, six longs and an int cause,
	 * 54 bytes in all. Null maps to an empty array and back.
	 */
	private static class HeartBeatGCStatisticConverter implements DataConverter {
    	
    	final static private byte VERSION = 0;
    	
	    public byte[] convert(Object obj) {
			if (obj == null)
				return new byte[0];
			
			HeartBeatGCStatistic statistic = (HeartBeatGCStatistic) obj;
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
     	   	DataOutputStream dos = new DataOutputStream(bos);
     	   	try {
			    // Version
			    dos.writeByte(VERSION);
     	   		dos.writeBoolean(statistic.isFullGc());
     	   		dos.writeLong(statistic.getGcNr());
     	   		dos.writeLong(statistic.getMemSizeBefore());
     	   		dos.writeLong(statistic.getMemSizeAfter());
     	   		dos.writeLong(statistic.getTimeMillis());
     	   		dos.writeLong(statistic.getCpuTime());
     	   		dos.writeLong(statistic.getDuration());
     	   		// The cause is stored as the int GcCause.get gives for it and is mapped back with
     	   		// GcCause.get on read.
     	   		dos.writeInt(GcCause.get(statistic.getCause()));
     	   	}catch( IOException e) {
     	   		throw new RuntimeException( e );
     	   	}
		    
		    
     	   	try {
				// Closing flushes the DataOutputStream so toByteArray sees every written byte.
				dos.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

     	   	return bos.toByteArray();
		}
	
	    /**
	     * Reads fields in exactly the order written. readByte is signed, so any version outside
	     * 0..VERSION raises VersionMismatchException.
	     */
	    public HeartBeatGCStatistic convert(byte[] data) {
			if (data.length == 0)
				return null;
			
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
     	   	DataInputStream dis = new DataInputStream(bis);
     	   	try {
			    // Version
			    int version = dis.readByte();
			    if (version < 0 || version > VERSION)
			    	throw new VersionMismatchException(version, 0, VERSION);
     	   		final boolean isFull = dis.readBoolean();
     	   		final long gcNr = dis.readLong();
     	   		final long memSizeBefore = dis.readLong();
     	   		final long memSizeAfter = dis.readLong();
     	   		final long timeMillis = dis.readLong();
     	   		final long cpuTime = dis.readLong();
     	   		final long duration = dis.readLong();
     	   		final GcCause cause = GcCause.get(dis.readInt());
     	   	
     	   		// Returns an immutable anonymous statistic holding the decoded fields.
     	   		HeartBeatGCStatistic result = new HeartBeatGCStatistic() {

					public boolean isFullGc() {
						return isFull;
					}

					public long getGcNr() {
						return gcNr;
					}

					public long getMemSizeBefore() {
						return memSizeBefore;
					}

					public long getMemSizeAfter() {
						return memSizeAfter;
					}

					public long getTimeMillis() {
						return timeMillis;
					}

					public long getCpuTime() {
						return cpuTime;
					}

					public long getDuration() {
						return duration;
					}

					public GcCause getCause() {
						return cause;
					}
     	   			
     	   		};
     	   		
     	   		return result;
     	   		
     	   	}catch( IOException e) {
     	   		throw new RuntimeException( e );
     	   	}

		}
	
    }
	
	
	


	/**
	 * Exception-stack alerts go through addAlert, which picks the error or warning list.
	 */
	public void handle(ErrorEvent event) {
		this.addAlert(event); // from AlertEventWithExceptionStack
	}

	public void handle(OutOfMemoryEvent event) {
		this.addAlert(event); // from AlertEventWithExceptionStack
	}

	public void handle(SpuriousWackupEvent event) {
		this.addAlert(event); // from AlertEventWithExceptionStack
	}

	public void handle(StackoverflowEvent event) {
		this.addAlert(event); // from AlertEventWithExceptionStack
	}

	public void handle(ThreadStopEvent event) {
		this.addAlert(event); // from AlertEventWithExceptionStack
	}

	/**
	 * Alert enable/disable responses carry no data for the series.
	 */
	public void handle(EnableAlertResponse response) {
		// nothing to do
	}

	public void handle(DisableAlertResponse response) {
		// nothing to do
	}
	
	/**
	 * Trace events go straight to their list: errors 5, warnings 6, information 7.
	 */
	public void handle(TraceEventError event) {
		addTraceAlert( event, eventBuilders[5]);
	}

	public void handle(TraceEventInformation response) {
		addTraceAlert(response, eventBuilders[7]);
		
	}

	public void handle(TraceEventWarning response) {
		addTraceAlert(response, eventBuilders[6]);
	}

	/**
	 * Records the start and label of a new profiling session until its stop event. Restarts of an
	 * active session are ignored. Example label: "Started Profiling session (ID = 7; debugging
	 * connection " followed by the client identifier and ")", with the middle part only for output
	 * buffer type 2.
	 */
	public void handle(StartProfilingEvent response) {
		
		if (response.wasSessionAlreadyActive())
			return;
			
		final long ts = (response.getTimeStamp() - profilingStartupTimeStamp)*1000;
		StringBuilder text = new StringBuilder("Started Profiling session");
		text.append( " (ID = ");
		text.append( response.getSessionId());
		text.append( "; " );
		switch (response.getOutputBufferTyp()) {
		case 2:
			text.append("debugging connection ");
			break;
		default:
			break;
		}
		text.append( response.getClientIdentifier());
		text.append( ')');
		
		// With assertions disabled, a duplicate start overwrites the earlier entry.
		assert( profilingSession2Start.containsKey( response.getSessionId()) == false);
		profilingSession2Start.put( response.getSessionId(), ts);
		assert( profilingSession2Text.containsKey( response.getSessionId()) == false);
		profilingSession2Text.put( response.getSessionId(), text.toString());
		
		
	}

	
	/**
	 * Emits the session as an interval from its start with length end - start. A stop with no
	 * recorded start is ignored, and removal keeps flushOpenConnections from emitting it again.
	 */
	public void handle(StopProfilingEvent response) {
		if (profilingSession2Start.containsKey(response.getSessionId()) == false||
			profilingSession2Text.containsKey(response.getSessionId()) == false) {
			// prevent the event with sessions ending before 'StartProfilingEvent'
			return;
		}
		
		// Long keys match how start stored the autoboxed session id.
		final long start = profilingSession2Start.remove(new Long(response.getSessionId()));
		final String text = profilingSession2Text.remove(new Long(response.getSessionId()));
		final long end = (response.getTimeStamp() - profilingStartupTimeStamp)*1000;
		final long duration = end - start;
		
		try {
			eventBuilders[8].add( start, duration, text );
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}
	
	


	/**
	 * Same bookkeeping as profiling sessions, keyed by client identifier and port; example label
	 * "Started debugging session (client:port)".
	 */
	public void handle(StartDebuggingEvent response) {
		
		if (response.wasSessionAlreadyActive())
			return;
			
		final long ts = (response.getTimeStamp() - profilingStartupTimeStamp)*1000;
		StringBuilder text = new StringBuilder("Started debugging session");
		text.append( " (" );
		text.append( response.getClientIdentifier().toString());
		text.append( ":");
		text.append( response.getPortNumber());
		text.append( ')');
		
		final DebuggingSessionId id = new DebuggingSessionId(response.getClientIdentifier(), response.getPortNumber());
		assert( debuggingSession2Start.containsKey( id) == false);
		debuggingSession2Start.put( id, ts);
		assert( debuggingSession2Text.containsKey( id) == false);
		debuggingSession2Text.put( id, text.toString());
		
		
	}

	
	/**
	 * A stop builds an equal key from the same identifier and port to find the matching start.
	 */
	public void handle(StopDebuggingEvent response) {
		final DebuggingSessionId id = new DebuggingSessionId(response.getClientIdentifier(), response.getPortNumber());
		if (debuggingSession2Start.containsKey(id) == false||
			    debuggingSession2Text.containsKey(id) == false) {
			// prevent this event with sessions ending before 'StartDebuggingEvent'
			return;
		}
		
		final long start = debuggingSession2Start.remove(id);
		final String text = debuggingSession2Text.remove(id);
		final long end = (response.getTimeStamp() - profilingStartupTimeStamp)*1000;
		final long duration = end - start;
		
		try {
			eventBuilders[9].add( start, duration, text );
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}


	/**
	 * The text is the exception class name, plus the trimmed message on a new line when it is
	 * non-empty. Class names containing "error" in any case go to errors, others to warnings; for
	 * example, java.lang.OutOfMemoryError goes to errors and java.lang.NullPointerException to
	 * warnings.
	 */
	private void addAlert( AlertEventWithExceptionStack event) {	
		final long ts = (event.getTimeStamp() - profilingStartupTimeStamp)*1000;
		
		final String msg = event.getExceptionMessage().toString().trim();
		StringBuilder text = new StringBuilder( event.getExceptionClass().getName());
		if ( msg.length() > 0 ) {
			text.append('\n');
			text.append(msg);
		}
		
		try {
			if ( event.getExceptionClass().getName().toLowerCase().contains("error"))
				eventBuilders[5].add(ts, text.toString());
			else
				eventBuilders[6].add(ts, text.toString());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Stores the trace message text at the event's relative timestamp in the given event list.
	 */
	private void addTraceAlert(TraceEventBase event, XEventListBuilder builder) {		
		try {
			final long ts = (event.getTimeStamp() - profilingStartupTimeStamp)*1000;
			
			builder.add(ts, event.getMessage().toString());
			
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Ends still-open sessions at the last heart beat. A negative duration, as when no heart beat
	 * arrived and lastTimestamp is -1, is clamped to 0. The maps are left unchanged.
	 */
	private void flushOpenConnections() throws IOException {
		
		for ( long id :profilingSession2Start.keySet()) {
			if (profilingSession2Text.containsKey(id) == false)
				continue;
			
			final long start = profilingSession2Start.get(id);
			final String text = profilingSession2Text.get(id);
			final long duration = this.lastTimestamp - start;
			
			eventBuilders[8].add( start, duration>=0? duration : 0, text );
		}
		
		for ( DebuggingSessionId id :debuggingSession2Start.keySet()) {
			if (debuggingSession2Text.containsKey(id) == false)
				continue;
			
			final long start = debuggingSession2Start.get(id);
			final String text = debuggingSession2Text.get(id);
			final long duration = this.lastTimestamp - start;
			
			eventBuilders[9].add( start, duration>=0? duration : 0, text );
		}
		
	}

	/**
	 * Value key for debugging sessions: two instances are equal when port and client identifier
	 * are equal, and hashCode is consistent with that.
	 */
	private static final class DebuggingSessionId {
		private final UTF8String clientId;
		private final short port;
		
		public DebuggingSessionId( UTF8String clientId, short port) {
			assert( clientId != null);
			this.clientId = clientId;
			this.port = port;
		}
		
		@Override
		public int hashCode() {
			// The short port is widened with sign extension before the XOR.
			return clientId.hashCode() ^ port;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof DebuggingSessionId))
				return false;
			DebuggingSessionId other = (DebuggingSessionId)obj;
			return port == other.port && clientId.equals(other.clientId);
		}
	}

	/**
	 * Start and stop events for the individual analyses add nothing to this series.
	 */
	public void handle(StartAllocationAnalysisEvent response) {
	}


	public void handle(StartClassStatisticAnalysisEvent response) {
	}


	public void handle(StartFileAnalysisEvent response) {
	}


	public void handle(StartGarbageCollectionAnalysisEvent response) {
	}


	public void handle(StartHeapDumpAnalysisEvent response) {
	}


	public void handle(StartMethodParameterAnalysisEvent response) {
	}


	public void handle(StartNetworkIoAnalysisEvent response) {
	}


	public void handle(StartPerformanceHotspotAnalysisEvent response) {
	}


	public void handle(StartSynchronizationAnalysisEvent response) {
	}


	public void handle(StopAllocationAnalysisEvent response) {
	}


	public void handle(StopClassStatisticAnalysisEvent response) {
	}


	public void handle(StopFileAnalysisEvent response) {
	}


	public void handle(StopGarbageCollectionAnalysisEvent response) {
	}


	public void handle(StopHeapDumpAnalysisEvent response) {
	}


	public void handle(StopMethodParameterAnalysisEvent response) {
	}


	public void handle(StopNetworkIoAnalysisEvent response) {
	}


	public void handle(StopPerformanceHotspotAnalysisEvent response) {
	}


	public void handle(StopSynchronizationAnalysisEvent response) {
	}

}
