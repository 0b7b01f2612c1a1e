/*
 * Key of one thread dump tree node. Each item is a root or sub thread description, a stack frame,
 * a monitor tagged locked, blocked or waiting, or a socket, and treeItemType tells which. Each
 * constructor sets only the fields of its kind and leaves the rest null or -1. Every item carries
 * the ThreadDumpValue of the thread it belongs to. write stores a version, the value, a type byte
 * and the frame index, then each optional field behind a presence flag; the reading constructor
 * consumes the same order. blockingMonitors is only ever non-null when read from a stream.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.MonitorObjectUsage;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.Serializer;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItem;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItemType;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.thread.SocketObject;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ThreadDumpTreeItemImpl
    implements
    ThreadDumpTreeItem {

  /**
   * Written first by write and checked first by the reading constructor.
   */
  private static final int VERSION = 0;

  private final ThreadDumpValue value;
  private final ThreadDumpTreeItemType treeItemType;

  // set for stackframe items together with frameIndex
  private final MethodLocation methodLocation;

  /**
   * Position of the frame among the thread's children, counted from 0; -1 for every non-frame
   * item.
   */
  private final int frameIndex;
  // lock object
  private final MonitorObject monitorObject;
  // lock of object stored in stackframe with line number == -1
  private final List<MonitorObject> blockingMonitors;

  // socket info pointer
  private SocketObject socketInfo;

  /** root or sub description item */
  public ThreadDumpTreeItemImpl(ThreadDumpValue threadDumpValue, boolean root) {
    // The flag decides the type: true gives a root description, false a sub description.
    this.value = threadDumpValue;
    methodLocation = null;
    frameIndex = -1;
    monitorObject = null;
    blockingMonitors = null;
    socketInfo = null;
    treeItemType = root ? ThreadDumpTreeItemType.THREAD_ROOT_DESCRIPTION
        : ThreadDumpTreeItemType.THREAD_SUB_DESCRIPTION;
  }

  /** stackframe */
  public ThreadDumpTreeItemImpl(ThreadDumpValue threadDumpValue, MethodLocation methodLocation, int frameIndex) {
    this.value = threadDumpValue;
    this.methodLocation = methodLocation;
    this.frameIndex = frameIndex;
    monitorObject = null;
    blockingMonitors = null;
    socketInfo = null;
    treeItemType = ThreadDumpTreeItemType.THREAD_STACKFRAME;
  }

  /** monitor object */
  public ThreadDumpTreeItemImpl(ThreadDumpValue threadDumpValue, MonitorObject monitorObject, MonitorObjectUsage monitorUsage) {
    this.value = threadDumpValue;
    this.methodLocation = null;
    this.frameIndex = -1;
    this.monitorObject = monitorObject;
    this.blockingMonitors = null;
    this.socketInfo = null;
    // LOCKED, BLOCKED and WAITING map to their own item types; any other usage gives UNKNOWN.
    if (monitorUsage == MonitorObjectUsage.LOCKED) {
      treeItemType = ThreadDumpTreeItemType.THREAD_LOCKED;
    } else if (monitorUsage == MonitorObjectUsage.BLOCKED) { 
      treeItemType = ThreadDumpTreeItemType.THREAD_BLOCKED;
    } else if (monitorUsage == MonitorObjectUsage.WAITING) {
      treeItemType = ThreadDumpTreeItemType.THREAD_WAITING;
    } else {
      treeItemType = ThreadDumpTreeItemType.UNKNOWN;
    }
  }

  /** socket info */
  public ThreadDumpTreeItemImpl(ThreadDumpValue threadDumpValue, SocketObject socketInfo) {
    this.value = threadDumpValue;
    this.methodLocation = null;
    this.frameIndex = -1;
    this.monitorObject = null;
    this.blockingMonitors = null;
    this.socketInfo = socketInfo;
    treeItemType = ThreadDumpTreeItemType.THREAD_SOCKETINFO;
  }
  
  /** read from stream */
  public ThreadDumpTreeItemImpl(ResourceReader reader, Serializer<ThreadDumpValue> serializer)
      throws IOException {
    reader.readVersion(VERSION);
    this.value = serializer.read(reader);
    ThreadDumpTreeItemType itemType = ThreadDumpTreeItemType.UNKNOWN;
    // If the type byte has no matching type and the lookup throws IllegalArgumentException, the
    // error is traced and the item stays UNKNOWN. Reading goes on with the frame index, so the
    // stream remains aligned for the following fields.
    try {
        itemType = ThreadDumpTreeItemType.getThreadDumpTreeItemType(reader.readInt8());      
    } catch(IllegalArgumentException e) {
        Trace.error(e.getMessage());
    }
    treeItemType = itemType;
    frameIndex = reader.readInt32();
    // Each optional field is preceded by a boolean presence flag, matching the order used in
    // write.
    if (reader.readBoolean()) {
      methodLocation = reader.readMethodLocation();
    } else {
      methodLocation = null;
    }
    if (reader.readBoolean()) {
      monitorObject = MonitorObject.read(reader);
    } else {
      monitorObject = null;
    }
    if (reader.readBoolean()) {
      // The list is stored as an int32 count followed by that many monitors.
      int listSize = reader.readInt32();
      blockingMonitors = new ArrayList<MonitorObject>(listSize);
      for (int i=0; i < listSize; i++) {
        blockingMonitors.add(MonitorObject.read(reader));
      }
    } else {
      blockingMonitors = null;
    }
    if (reader.readBoolean()) {
      socketInfo = new SocketObject(reader);
    } else {
      socketInfo = null;
    }
  }
  
  @Override
  public MethodLocation getMethodLocation() {
    return methodLocation;
  }

  @Override
  public int getFrameIndex() {
    return frameIndex;
  }
  
  @Override
  public MonitorObject getMonitorObject() {
    return monitorObject;
  }
  
  @Override
  public List<MonitorObject> getBlockingMonitorObjects() {
    return blockingMonitors;
  }
  
  @Override
  public SocketObject getSocketInfo() {
    return socketInfo;
  }
  
  @Override
  public ProfilingSession getSession() {
    // The session is not stored in the item; it comes from the thread's value.
    return value.getSession();
  }
  
  @Override
  public ThreadDumpTreeItemType getThreadDumpTreeItemType() {
    return treeItemType;
  }

  @Override
  public boolean isRootItem() {
    // Only THREAD_ROOT_DESCRIPTION counts; sub descriptions created under locked or blocked
    // monitors do not.
    return treeItemType == ThreadDumpTreeItemType.THREAD_ROOT_DESCRIPTION;
  }

  @Override
  public void write(ResourceWriter writer, Serializer<ThreadDumpValue> valueSerializer)
      throws IOException {
    // The field order here must stay identical to the reading constructor, or every later field in
    // the stream is misread.
    writer.writeVersion(VERSION);
    valueSerializer.write(value, writer);
    // Written as one byte; the reading constructor turns it back with getThreadDumpTreeItemType.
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
      for (MonitorObject monitor:blockingMonitors) {
        assert monitor != null;
        monitor.write(writer);
      }
    }
    writer.writeBoolean(socketInfo != null);
    if (socketInfo != null) {
      socketInfo.write(writer);
    }
  }

  @Override
  public ThreadDumpValue getValue() {
    return value;
  }
  

}
