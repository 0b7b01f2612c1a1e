package com.sap.jvm.profiling.core;

import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.core.event.HeartBeatEventHandler;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.core.event.TestContentEventHandler;
import com.sap.jvm.profiling.core.event.ThreadEventHandler;
import com.sap.jvm.profiling.core.type.FileManager;
import com.sap.jvm.profiling.core.type.SocketManager;
import com.sap.jvm.profiling.core.type.ThreadManager;
import com.sap.jvm.profiling.exception.event.ExceptionEventHandler;
import com.sap.jvm.profiling.io.event.IOEventHandler;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.memory.event.GcHistoryFileDumpEventHandler;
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
 * The Profiling Reader reads all packets of a profiling stream.
 * Reading a packet may cause events to be fired (calling all registered listeners).
 * To read the packets call the {@link #nextPacket()}-method which reads the next packet.
 */

public interface ProfilingReader extends SessionAssociated
{
  /**
   * The Thread Manager stores absolutely neccessary information to read the stream.
   *
   * @return The Thread Manager of this session
   */
  public ThreadManager getThreadManager();

  /**
   * The File Manager stores absolutely neccessary information to read the stream.
   *
   * @return The File Manager of this session
   */
  public FileManager getFileManager();

  /**
   * The Socket Manager stores absolutely neccessary information to read the stream.
   *
   * @return The Socket Manager of this session
   */
  public SocketManager getSocketManager();

  /**
   * Stores which system and which VM are used.
   *
   * @return The system info
   */
  public SystemInfo getSystemInfo();

  /**
   * The profiling version of the Profiling Reader. 
   * It is set to the version of the opened profiling data stream.
   * 
   * @return the version of the target VM
   */
  public ProfilingVersion getVersion();

  /**
   * Reads the next packet from the stream and fires a corresponding event to all listeners (not for requests and
   * responses).
   *
   * @return The profiling packet or null if there is no next packet
   * @throws IOException If any read errors occur
   */

  public ProfilingPacket nextPacket() throws IOException;

  /**
   * Returns the number of already read bytes.
   *
   * @return The number if read bytes.
   */
  public long getNrOfReadBytes();

  /**
   * Returns the number of read packets.
   *
   * @return The number of read packets.
   */
  public long getNrOfReadPackets();

  /**
   * Returns the amount of packets that are available for reading when the stream
   * is opened.
   *
   * @return the number of packets that are avail to read
   */
  long getNrOfPacketsToRead();

  /**
   * The timestamp of the packet that was processed the last time (or read).
   *
   * @return The timestamp of the packet
   */
  public long getLastlyReadTimestamp();

  /**
   * Fires an event for each allocation
   *
   * @param handler The Allocation Event Listener
   */
  public void registerAllocationEventHandler(
      AllocationEventHandler handler);

  /**
   * Fires an event for each time based sample
   *
   * @param handler The Time Based Sampling Event Listener
   */
  public void registerTimeBasedSamplingEventHandler(
      TimeBasedSamplingEventHandler handler);

  /**
   * Fires an event for each heart beat
   *
   * @param handler The Heart Beat Event Listener
   */
  public void registerHeartBeatEventHandler(HeartBeatEventHandler handler);

  /**
   * Fires and event for each method parameter information
   *
   * @param handler The MethodParameterEventListener
   */

  public void registerMethodParameterEventHandler(MethodParameterEventHandler handler);

  /**
   * Fires an event for each exception
   *
   * @param handler The ExceptionHandler
   */
  public void registerExceptionEventHandler(ExceptionEventHandler handler);

  /**
   * Fires events for each triggered alert
   *
   * @param handler The AlertHandler
   */
  public void registerAlertEventHandler(AlertEventHandler handler);

  /**
   * Fires an event for each IO event
   *
   * @param handler The IOEventHandler
   */
  public void registerIOEventHandler(IOEventHandler handler);

  /**
   * Fires an event for each synchronization event
   *
   * @param handler The SynchronizationEventHandler
   */
  public void registerSynchronizationEventHandler(SynchronizationEventHandler handler);

  /**
   * Fires an event for each network IO event
   *
   * @param handler The NetworkEventHandler
   */
  public void registerNetworkEventHandler(NetworkEventHandler handler);

  /**
   * Registers a handler for the snapshot mark
   *
   * @param handler The SnapshotMarkerHandler
   */
  public void registerSnapshotMarkHandler(SnapshotMarkerHandler handler);

  /**
   * Fires an event for each changed selection in the Method To Profile Tree
   *
   * @param handler The Method To Profile Tree Handler
   */
  public void registerMethodToTraceHandler(MethodToTraceHandler handler);

  /**
   * Fires an event for the hprof dump request response
   *
   * @param handler The Hprof Dump Handler
   */
  public void registerHprofDumpEventHandler(HprofDumpEventHandler handler);

  /**
   * Remove a already registered event handler
   *
   * @param handler The event handler
   */
  public void unregisterHprofDumpEventHandler(HprofDumpEventHandler handler);

  /**
   * Fires an event for each Gc event
   *
   * @param handler The GcEventHandler
   */
  public void registerGcEventHandler(GcEventHandler handler);

  /**
   * Fires an event for each calculated class statistic
   *
   * @param handler The ClassStatisticEventHandler
   */
  public void registerClassStatisticEventHandler(ClassStatisticEventHandler handler);

  /**
   * Remove a already registered event handler
   *
   * @param handler The event handler
   */
  public void unregisterClassStatisticEventHandler(ClassStatisticEventHandler handler);

  /**
   * Fires an event for a thread dump request
   *
   * @param handler The thread dump event handler
   */
  public void registerThreadDumpEventHandler(ThreadDumpEventHandler handler);

  /**
   * Remove a already registered event handler
   *
   * @param handler The event handler
   */
  public void unregisterThreadDumpEventHandler(ThreadDumpEventHandler handler);

  /**
   * Fires an event for a test content
   *
   * @param handler The test content event handler
   */
  public void registerTestContentEventHandler(TestContentEventHandler handler);

  /**
   * Fires an event for each application specific data
   *
   * @param handler The {@link MonitoringEventHandler}
   */
  public void registerMonitoringEventHandler(MonitoringEventHandler handler);

  /**
   * Fires an event for each Thread event
   *
   * @param handler The {@link ThreadEventHandler}
   */
  public void registerThreadEventHandler(ThreadEventHandler handler);

  /**
   * Fires an event for a gc history dump.
   * @param handler The GcHistoryFileDumpEventHandler.
   */
  public void registerGcHistoryFileDumpEventHandler(GcHistoryFileDumpEventHandler handler);

  /**
   * Removes an already registered event handler.
   * @param handler The event handler.
   */
  public void unregisterGcHistoryFileDumpEventHandler(GcHistoryFileDumpEventHandler handler);
  

  /**
   * Creates an internal bookmark for the stream.
   *
   * @return The bookmark to the current position
   */
  public Bookmark createBookmark();

  /**
   * Determines if the current position of this reader is before the bookmark.
   *
   * @param bookmark A bookmark of the same stream
   * @return <code>true</code> if the current position is before the bookmark.
   */
  public boolean isBeforeBookmark(Bookmark bookmark);

  /**
   * Determines if the current position of this reader is after the bookmark.
   *
   * @param bookmark A bookmark of the same stream
   * @return <code>true</code> if the current position is after the bookmark, <code>false</code> if they are at the
   *         same position or if the current position is before the bookmark.
   */
  public boolean isAfterBookmark(Bookmark bookmark);

  /**
   * Closing the reader.
   */
  public void close();
}
