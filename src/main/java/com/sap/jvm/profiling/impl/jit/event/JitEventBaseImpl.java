/*
 * Holds the time stamp shared by JIT events and keeps read and write order in step: the base
 * constructor runs before any subclass reads, so the time stamp is always read first.
 */
package com.sap.jvm.profiling.impl.jit.event;

import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.jit.event.JitEvent;
import com.sap.jvm.profiling.resource.PacketResourceReader;
import com.sap.jvm.profiling.resource.PacketResourceWriter;

import java.io.IOException;

/**
 * Base of the JIT events: the time stamp every JIT event starts with. Subclasses read and write
 * their own fields after it.
 */
public abstract class JitEventBaseImpl extends ProfilingPacketImpl implements JitEvent {

  /** Sub event type indices, see {@link JitSubEventBaseImpl}. */
  protected static final int JIT_SUBEVENT_COMP_METHOD_INLINED = JitSubEventBaseImpl.JIT_SUBEVENT_COMP_METHOD_INLINED;
  /**
   * Copies of the sub event indices, so subclasses can use them without naming
   * JitSubEventBaseImpl.
   */
  protected static final int JIT_SUBEVENT_COMP_LAST = JitSubEventBaseImpl.JIT_SUBEVENT_COMP_LAST;

  private final long timestamp;

  /**
   * Reads the time stamp; it must be the first thing a JIT event packet holds.
   */
  protected JitEventBaseImpl(PacketResourceReader reader) throws IOException {
    timestamp = reader.readInt64();
  }

  /**
   * Writes the time stamp, after the packet has been initialized by the subclass.
   */
  @Override
  public void write(PacketResourceWriter writer) throws IOException {
    // An override should call this before writing its own fields, so the written order matches the
    // read order.
    writer.writeInt64(timestamp);
  }

  @Override
  public long getTimestamp() {
    return timestamp;
  }
}
