package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.memory.GcHistoryFileDumpImpl;
import com.sap.jvm.profiling.memory.GcHistoryFileDump;
import com.sap.jvm.profiling.memory.event.GcHistoryFileDumpEvent;
import com.sap.jvm.profiling.memory.event.GcHistoryFileDumpEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implements the access to the Java SAP Profiling related GC event on 
 * GC history file dump.
 */
public final class GcHistoryFileDumpEventImpl extends ProfilingPacketImpl 
                                              implements GcHistoryFileDumpEvent {
  /** Java SAP Profiling session. */
  private final ProfilingSession session;
  /** Java SAP Profiling packet containing dump file path. */
  private final GcHistoryFileDumpImpl hcHistoryFileDump;
  
  /**
   * Creates and fills the Java SAP Profiling event packet 
   * for GC history file dump from the given resource reader and notifies 
   * all listeners.
   * @param resourceReader
   *          reader to be used to obtain information about the packet contents.
   * @param listeners
   *          listeners to notify after creation of the packet.
   * @return the Java SAP Profiling packet with information about the GC event 
   *         on GC history file dump.
   * @throws IOException 
   *         if an IO error occurs.
   */
  public static GcHistoryFileDumpEventImpl
             read(final ResourceReader resourceReader, 
                  final GcHistoryFileDumpEventHandler[] listeners)
             throws IOException {
    // Listeners are notified only after the packet is fully read, so an IOException while reading
    // reaches no listener.
    GcHistoryFileDumpEventImpl result = 
      new GcHistoryFileDumpEventImpl(resourceReader);
    // Every listener gets the same instance, in array order; with an empty array the packet is
    // only returned.
    for (GcHistoryFileDumpEventHandler listener : listeners) {
      listener.handle(result);      
    }
    return result;
  }  
  
  /**
   * Creates and fills the Java SAP Profiling event packet 
   * for GC history file dump from the given resource reader.
   * @param resourceReader
   *          reader to be used to obtain information about the packet contents.
   * @throws IOException 
   *         if an IO error occurs
   */
  public GcHistoryFileDumpEventImpl(ResourceReader resourceReader) 
             throws IOException {
    this.session = resourceReader.getSession();
    // All packet contents are read by GcHistoryFileDumpImpl, so this constructor consumes exactly
    // what that class reads.
    this.hcHistoryFileDump = new GcHistoryFileDumpImpl(resourceReader);
  }
  
  
  @Override
  public ProfilingPacketType getType() {
    return ProfilingPacketType.GC_HISTORY_FILE_DUMP_EVENT;
  }  
  
  @Override
  public void write(PacketResourceWriter resourceWriter) throws IOException {
    resourceWriter.initializePacket((short) 766);
    // The payload is just the dump's own layout, so it must stay symmetric with the
    // GcHistoryFileDumpImpl read in the constructor.
    hcHistoryFileDump.write(resourceWriter);
    resourceWriter.finalizePacket();
  }
  
  @Override
  public String getPacketName() {
    return "gc history file dump event";
  }
  
  @Override
  public void print(ProfilingPrintStream stream) {
    hcHistoryFileDump.print(stream);
  }
  
  @Override
  public GcHistoryFileDump getDumpFile() {
    return hcHistoryFileDump;
  }
  
  @Override
  public long getDumpTime() {
    return hcHistoryFileDump.getDumpTime();
  }
}
