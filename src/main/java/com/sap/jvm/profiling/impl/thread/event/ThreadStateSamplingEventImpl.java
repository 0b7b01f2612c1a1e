/*
 * Carries one thread state sample: a timestamp plus, for each sampled thread, a 16-bit thread
 * index and its ThreadStatus. The constructor decodes these from a ResourceReader into two
 * parallel arrays of equal length, and write encodes them back in the same order inside a packet
 * of type 531. The accessors index those arrays directly, so callers must keep the index between
 * zero and getNrOfThreads minus one.
 */
package com.sap.jvm.profiling.impl.thread.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.thread.ThreadStatus;
import com.sap.jvm.profiling.thread.event.ThreadStateSamplingEvent;

import java.io.IOException;

public final class ThreadStateSamplingEventImpl extends ProfilingPacketImpl implements ThreadStateSamplingEvent {
  
  // interface methods
  @Override
  public ProfilingPacketType getType() {
    
    return ProfilingPacketType.THREAD_STATE_SAMPLING_EVENT;
  }
  
  public static ThreadStateSamplingEventImpl read( final ResourceReader resourceReader ) throws IOException {
    
    return new ThreadStateSamplingEventImpl( resourceReader );
  }
 
  @Override
  public String getPacketName() {
    return "thread state sampling event";
  }

  @Override
  public void print( final ProfilingPrintStream stream ) {
    stream.printlnPacketHeader( this );    
  }
  
  @Override
  public void write( final PacketResourceWriter resourceWriter ) throws IOException {
    
    resourceWriter.initializePacket( (short) 531 );
    resourceWriter.writeInt64( timeStamp );
    
    // The count goes first so the reader can size both arrays before the pairs arrive; each pair
    // is a 16-bit index and a 16-bit state, so 3 threads give a 4-byte count plus 12 bytes of
    // pairs after the timestamp.
    resourceWriter.writeInt32(threadIndices.length);
    for(int i = 0; i < threadIndices.length; ++i) {
      resourceWriter.writeUint16(threadIndices[i]);
      // The state is narrowed to short to match readInt16 in the constructor, which maps it back
      // through ThreadStatus.getThreadState.
      resourceWriter.writeInt16((short)threadStateInfo[i].getValue());
    }
    
    resourceWriter.finalizePacket();
  }
  
  @Override
  public long getTimeStamp() {
    return timeStamp;
  }
  
  @Override
  public int getNrOfThreads() {
    return threadIndices.length;
  }
  
  @Override
  public char getThreadIndex(final int index) {
    return threadIndices[index];
  }
  
  @Override
  public ThreadStatus getThreadStateInfo(final int index) {
    return threadStateInfo[index];
  }
  
  // implementation
  public ThreadStateSamplingEventImpl( final ResourceReader resourceReader ) throws IOException {
    
    timeStamp = resourceReader.readInt64();
    // A negative count makes the array allocation throw NegativeArraySizeException; zero yields an
    // event with no threads.
    final int nrOfThreads = resourceReader.readInt32();
    threadIndices = new char[nrOfThreads];
    threadStateInfo = new ThreadStatus[nrOfThreads];

    for(int i = 0; i < nrOfThreads; ++i) {
      threadIndices[i] = resourceReader.readUint16();
      threadStateInfo[i] = ThreadStatus.getThreadState(resourceReader.readInt16());
    }
  }
  
  private final long timeStamp;
  private final char[] threadIndices;
  private final ThreadStatus[] threadStateInfo;
}
