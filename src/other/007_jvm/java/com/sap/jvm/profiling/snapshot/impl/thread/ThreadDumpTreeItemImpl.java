/*
 * Describes one node of a thread dump tree: a value plus a node kind, which is one of root or sub
 * thread description, stack frame, locked, blocked or waiting monitor, list of blocking monitors,
 * or socket info. Each builder constructor fills only the fields its kind uses and sets the others
 * to null, or -1 for the frame index. write and the reader constructor store the same layout in
 * the same order: version, value through the given serializer, kind as an int8, frame index as an
 * int32, then, for each of method location, monitor, blocking list and socket info, a presence
 * flag followed by the data when the flag is true.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.MonitorObjectUsage;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.Serializer;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItem;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItemType;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.thread.SocketInfo;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ThreadDumpTreeItemImpl<V extends Value<V> & SessionAssociated> implements ThreadDumpTreeItem<V> {
  
  /**
   * Format version written first by write and checked first by the reader constructor.
   */
  private static final int VERSION = 0;

  private final V value;

  private final ThreadDumpTreeItemType treeItemType;

  private final MethodLocation methodLocation;

  private final int frameIndex;

  private final MonitorObject monitorObject;

  private final List<MonitorObject> blockingMonitors;

  private SocketInfo socketInfo;

  /**
   * Threaddump tree item builder for thread items.
   * 
   * @param threadDumpValue
   *          the corresponding thread dump value
   * @param root
   *          true if root item, else false.
   */
  public ThreadDumpTreeItemImpl(final V threadDumpValue, final boolean root) {
    this.value = threadDumpValue;
    this.methodLocation = null;
    this.frameIndex = -1;
    this.monitorObject = null;
    this.blockingMonitors = null;
    this.socketInfo = null;

    // Only the root description counts as a root in isRootItem; a sub description is any thread
    // item built with false.
    this.treeItemType = root ? ThreadDumpTreeItemType.THREAD_ROOT_DESCRIPTION
        : ThreadDumpTreeItemType.THREAD_SUB_DESCRIPTION;
  }

  /**
   * Threaddump tree item builder for stack frame items.
   * 
   * @param threadDumpValue
   *          the corresponding thread dump value
   * @param methodLocation
   *          method location of the corresponding stack frame
   * @param frameIndex
   *          frame index of the corresponding stack frame
   */
  public ThreadDumpTreeItemImpl(final V threadDumpValue,
      final MethodLocation methodLocation, final int frameIndex) {
    this.value = threadDumpValue;
    this.methodLocation = methodLocation;
    this.frameIndex = frameIndex;
    this.monitorObject = null;
    this.blockingMonitors = null;
    this.socketInfo = null;

    this.treeItemType = ThreadDumpTreeItemType.THREAD_STACKFRAME;
  }

  /**
   * Threaddump tree item builder for monitor items.
   * 
   * @param threadDumpValue
   *          the corresponding thread dump value
   * @param monitorObject
   *          the monitor object
   * @param monitorUsage
   *          the monitor usage
   */
  public ThreadDumpTreeItemImpl(final V threadDumpValue,
      final MonitorObject monitorObject, final MonitorObjectUsage monitorUsage) {

    this.value = threadDumpValue;
    this.methodLocation = null;
    this.frameIndex = -1;
    this.monitorObject = monitorObject;
    this.blockingMonitors = null;
    this.socketInfo = null;

    // A usage other than LOCKED, BLOCKED or WAITING, null included, gives the UNKNOWN kind rather
    // than an exception.
    if (monitorUsage == MonitorObjectUsage.LOCKED) {
      this.treeItemType = ThreadDumpTreeItemType.THREAD_LOCKED;
    } else if (monitorUsage == MonitorObjectUsage.BLOCKED) {
      this.treeItemType = ThreadDumpTreeItemType.THREAD_BLOCKED;
    } else if (monitorUsage == MonitorObjectUsage.WAITING) {
      this.treeItemType = ThreadDumpTreeItemType.THREAD_WAITING;
    } else {
      this.treeItemType = ThreadDumpTreeItemType.UNKNOWN;
    }
  }

  /**
   * Threaddump tree item builder for blocked list items.
   * 
   * @param threadDumpValue
   *          the corresponding thread dump value
   * @param blockingMonitors
   *          the blocking monitors
   */
  public ThreadDumpTreeItemImpl(final V threadDumpValue,
      final List<MonitorObject> blockingMonitors) {
    this.value = threadDumpValue;
    this.methodLocation = null;
    this.frameIndex = -1;
    this.monitorObject = null;
    this.blockingMonitors = blockingMonitors;
    this.socketInfo = null;

    this.treeItemType = ThreadDumpTreeItemType.THREAD_BLOCKEDLIST;
  }

  /**
   * Threaddump tree item builder for socket info items.
   * 
   * @param threadDumpValue
   *          the corresponding thread dump value
   * @param socketInfo
   *          the socket info
   */
  public ThreadDumpTreeItemImpl(final V threadDumpValue,
      final SocketInfo socketInfo) {
    this.value = threadDumpValue;
    this.methodLocation = null;
    this.frameIndex = -1;
    this.monitorObject = null;
    this.blockingMonitors = null;
    this.socketInfo = socketInfo;

    this.treeItemType = ThreadDumpTreeItemType.THREAD_SOCKETINFO;
  }

  /**
   * Reads back what write produced, field by field in the same order; the serializer must be the
   * one used for writing or the value bytes will not line up.
   */
  public ThreadDumpTreeItemImpl(final ResourceReader reader,
      final Serializer<V> serializer) throws IOException {
    reader.readVersion(ThreadDumpTreeItemImpl.VERSION);
    this.value = serializer.read(reader);

    // A kind byte that getThreadDumpTreeItemType rejects is traced and read as UNKNOWN, so an
    // unknown kind does not stop the rest of the item from being read.
    ThreadDumpTreeItemType itemType = ThreadDumpTreeItemType.UNKNOWN;
    try {
      itemType = ThreadDumpTreeItemType.getThreadDumpTreeItemType(reader
          .readInt8());
    } catch (final IllegalArgumentException e) {
      Trace.error(e.getMessage());
    }
    this.treeItemType = itemType;

    // The frame index is always present in the stream, -1 for items that are not stack frames. The
    // method location that follows is optional.
    this.frameIndex = reader.readInt32();
    if (reader.readBoolean()) {
      this.methodLocation = reader.readMethodLocation();
    } else {
      this.methodLocation = null;
    }

    if (reader.readBoolean()) {
      this.monitorObject = MonitorObject.read(reader);
    } else {
      this.monitorObject = null;
    }

    // The list is stored as a size followed by that many monitors. A false flag restores null
    // rather than an empty list, keeping the null and empty cases apart.
    if (reader.readBoolean()) {
      final int listSize = reader.readInt32();
      this.blockingMonitors = new ArrayList<MonitorObject>(listSize);
      for (int i = 0; i < listSize; i++) {
        blockingMonitors.add(MonitorObject.read(reader));
      }
    } else {
      this.blockingMonitors = null;
    }

    if (reader.readBoolean()) {
      this.socketInfo = new SocketInfo(reader);
    } else {
      this.socketInfo = null;
    }
  }

  public MethodLocation getMethodLocation() {
    return this.methodLocation;
  }

  public int getFrameIndex() {
    return this.frameIndex;
  }

  public MonitorObject getMonitorObject() {
    return this.monitorObject;
  }

  public List<MonitorObject> getBlockingMonitorObjects() {
    return this.blockingMonitors;
  }

  public SocketInfo getSocketInfo() {
    return this.socketInfo;
  }

  public ProfilingSession getSession() {
    return value.getSession();
  }

  public ThreadDumpTreeItemType getThreadDumpTreeItemType() {
    return this.treeItemType;
  }

  public boolean isRootItem() {
    return this.treeItemType == ThreadDumpTreeItemType.THREAD_ROOT_DESCRIPTION;
  }

  /**
   * For a stack frame item this writes the version, the value, the kind and the frame index, then
   * true with the method location, then false for the monitor, the blocking list and the socket
   * info.
   */
  public void write(final ResourceWriter writer,
      final Serializer<V> serializer) throws IOException {
    writer.writeVersion(ThreadDumpTreeItemImpl.VERSION);
    serializer.write(value, writer);
    writer.writeInt8(treeItemType.getValue());
    writer.writeInt32(frameIndex);
    writer.writeBoolean(methodLocation != null);
    if (methodLocation != null) {
      writer.writeMethodLocation(methodLocation);
    }

    writer.writeBoolean(monitorObject != null);
    if (monitorObject != null) {
      monitorObject.write(writer);
    }

    writer.writeBoolean(blockingMonitors != null);
    if (blockingMonitors != null) {
      writer.writeInt32(blockingMonitors.size());
      for (final MonitorObject monitor : blockingMonitors) {
        // Each list entry must be non-null, because the reader reads back exactly the size it was
        // given and has no per-entry flag.
        assert monitor != null;
        monitor.write(writer);
      }
    }

    writer.writeBoolean(socketInfo != null);
    if (socketInfo != null) {
      socketInfo.write(writer);
    }
  }

  public V getValue() {
    return value;
  }
}
