package com.sap.jvm.profiling.core;

import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.core.event.HeartBeatEventHandler;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.core.event.TestContentEventHandler;
import com.sap.jvm.profiling.core.type.FileManager;
import com.sap.jvm.profiling.core.type.SocketManager;
import com.sap.jvm.profiling.core.type.ThreadManager;
import com.sap.jvm.profiling.exception.event.ExceptionEventHandler;
import com.sap.jvm.profiling.io.event.IOEventHandler;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.memory.event.HprofDumpEventHandler;
import com.sap.jvm.profiling.method.event.MethodParameterEventHandler;
import com.sap.jvm.profiling.method.event.MethodToTraceHandler;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEventHandler;
import com.sap.jvm.profiling.monitoring.event.MonitoringEventHandler;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;
import com.sap.jvm.profiling.thread.event.ThreadDumpEventHandler;

import java.io.IOException;

/**
 * This is used to read {@link ProfilingPacket}s from a stream. Handlers for the different kinds
 * of events can be registered with the reader.
 */
public interface ProfilingReader extends SessionAssociated {
	/**
	 * Returns the thread manager that contains all threads encountered in the stream.
	 * 
	 * @return the thread manager
	 */
	public ThreadManager getThreadManager();

	/**
	 * Returns the file manager that has registered files that are referenced during the stream.
	 * 
	 * @return the file manager
	 */
	public FileManager getFileManager();

	/**
	 * Returns the socket manager that has registered sockets that are referenced during the stream.
	 * 
	 * @return the socket manager
	 */
	public SocketManager getSocketManager();

	/**
	 * Returns information about the system that the stream was created on.
	 * 
	 * @return information about the underlying system
	 */
	public SystemInfo getSystemInfo();

	/**
	 * Returns information about the version of the stream.
	 * 
	 * @return version of the stream
	 */
	public ProfilingVersion getVersion();

	/**
	 * Reads the next {@link ProfilingPacket} from the stream.
	 * 
	 * @return the read {@link ProfilingPacket}
	 * @throws IOException
	 *             in case of any problems during reading the packet
	 */
	public ProfilingPacket nextPacket() throws IOException;

	/**
	 * Returns the number of bytes read from the stream so far.
	 * 
	 * @return a number of bytes
	 */
	public long getNrOfReadBytes();

	/**
	 * Returns the number of packets read from the stream so far.
	 * 
	 * @return a number of packets
	 */
	public long getNrOfReadPackets();

	/**
	 * Returns the size of the full stream in packets.
	 * 
	 * @return size of the full stream
	 */
	public long getNrOfPacketsToRead();

	/**
	 * Returns the timestamp of the last read packet from the stream.
	 * 
	 * @return last read timestamp
	 */
	public long getLastlyReadTimestamp();

	/**
	 * Registers an {@link AllocationEventHandler} for receiving the allocation events during the
	 * whole lifetime of the stream.
	 * 
	 * @param handler
	 *            the handler for allocation events in the stream
	 */
	public void registerAllocationEventHandler(AllocationEventHandler handler);

	/**
	 * Registers an {@link TimeBasedSamplingEventHandler} for receiving the sampling for full stack
	 * traces over time during the whole lifetime of the stream.
	 * 
	 * @param handler
	 *            the handler for sampling regularly full stack traces
	 */
	public void registerTimeBasedSamplingEventHandler(TimeBasedSamplingEventHandler handler);

	/**
	 * Registers an {@link HeartBeatEventHandler} for receiving the heart beat events during the
	 * lifetime of the stream.
	 * 
	 * @param handler
	 *            the handler for heart beat events
	 */
	public void registerHeartBeatEventHandler(HeartBeatEventHandler handler);

	/**
	 * Registers an {@link MethodParameterEventHandler} for receiving the event triggered when a
	 * method with an event is hit during the whole lifetime of the stream.
	 * 
	 * @param handler
	 *            the handler for method parameter events
	 */
	public void registerMethodParameterEventHandler(MethodParameterEventHandler handler);

	/**
	 * Registers an {@link ExceptionEventHandler} for receiving the occurrence of exceptions during
	 * the whole lifetime of the stream.
	 * 
	 * @param handler
	 *            the handler for exception events
	 */
	public void registerExceptionEventHandler(ExceptionEventHandler handler);

	/**
	 * Registers an {@link AlertEventHandler} for receiving the alerts during the whole lifetime of the
	 * stream.
	 * 
	 * @param handler
	 *            the handler for alert events
	 */
	public void registerAlertEventHandler(AlertEventHandler handler);

	/**
	 * Registers an {@link IOEventHandler} for receiving the IO operations that has been observed in
	 * the whole stream.
	 * 
	 * @param handler
	 *            the handler for IO events
	 */
	public void registerIOEventHandler(IOEventHandler handler);

	/**
	 * Registers an {@link SynchronizationEventHandler} for receiving synchronization events in the
	 * whole stream.
	 * 
	 * @param handler
	 *            the handler for synchronization events
	 */
	public void registerSynchronizationEventHandler(SynchronizationEventHandler handler);

	/**
	 * Registers an {@link NetworkEventHandler} for receiving network events in the whole stream.
	 * 
	 * @param handler
	 *            the handler for network events
	 */
	public void registerNetworkEventHandler(NetworkEventHandler handler);

	/**
	 * Registers an {@link SnapshotMarkerHandler} for handling markers in the stream.
	 * 
	 * @param handler
	 *            the handler for markers
	 */
	public void registerSnapshotMarkHandler(SnapshotMarkerHandler handler);

	/**
	 * Registers an {@link MethodToTraceHandler} for handling methods to trace event.
	 * 
	 * @param handler
	 *            the handler for methods to trace events.
	 */
	public void registerMethodToTraceHandler(MethodToTraceHandler handler);

	/**
	 * Registers an {@link HprofDumpEventHandler} for handling hprof dump events in the stream.
	 * 
	 * @param handler
	 *            the handler for hprof dump events.
	 */
	public void registerHprofDumpEventHandler(HprofDumpEventHandler handler);

	/**
	 * Registers an {@link GcEventHandler} for receiving Gc statistic events in the whole stream.
	 * 
	 * @param handler
	 *            the handler for Gc events
	 */
	public void registerGcEventHandler(GcEventHandler handler);

	/**
	 * Registers a {@link ClassStatisticEventHandler} for receiving class statistic events in the
	 * full stream.
	 * 
	 * @param handler
	 *            the handler for class statistic events
	 */
	public void registerClassStatisticEventHandler(ClassStatisticEventHandler handler);

	/**
	 * Registers a {@link ThreadDumpEventHandler} for receiving thread statistic events in the full
	 * stream.
	 * 
	 * @param handler
	 *            the handler for thread statistic events
	 */
	public void registerThreadDumpEventHandler(ThreadDumpEventHandler handler);

	/**
	 * Registers an {@link TestContentEventHandler} for receiving test content events in the whole
	 * stream.
	 * 
	 * @param handler
	 *            the handler for test content events
	 */
	public void registerTestContentEventHandler(TestContentEventHandler handler);

	/**
	 * Registers an {@link MonitoringEventHandler} for receiving monitoring board events in the
	 * whole stream.
	 * 
	 * @param handler
	 *            the handler for monitoring board events
	 */
	public void registerMonitoringEventHandler(MonitoringEventHandler handler);

	/**
	 * Creates a new {@link Bookmark} for the current position of the reader.
	 * 
	 * @return the bookmark for this position of the reader
	 */
	public Bookmark createBookmark();

	/**
	 * Returns whether the provided {@link Bookmark} is before the current position in the
	 * original stream.
	 * 
	 * @param pos
	 *            the bookmark to be checked
	 * @return true if the bookmark is before the current position of the reader
	 */
	public boolean isBeforeBookmark(Bookmark pos);

	/**
	 * Returns whether the provided {@link Bookmark} is after the current position in the
	 * original stream.
	 * 
	 * @param pos
	 *            the bookmark to be checked
	 * @return true if the bookmark is after the current position of the reader
	 */
	public boolean isAfterBookmark(Bookmark pos);

	/**
	 * Closes the {@link ProfilingReader} and frees the resources that has been acquired of the
	 * underlying streams.
	 */
	public void close();
}
