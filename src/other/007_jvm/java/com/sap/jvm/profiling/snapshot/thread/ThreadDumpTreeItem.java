/*
 * One entry of a thread dump tree. It carries a value, its ThreadDumpTreeItemType, and detail
 * accessors for a method location with frame index, monitor objects, and socket information. write
 * serializes the entry, using the given Serializer for the value of type V.
 */
package com.sap.jvm.profiling.snapshot.thread;

import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.Serializer;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.thread.SocketInfo;

import java.io.IOException;
import java.util.List;

public interface ThreadDumpTreeItem<V extends Value<V> & SessionAssociated> extends SessionAssociated {

	public V getValue();

	public ThreadDumpTreeItemType getThreadDumpTreeItemType();

	public MethodLocation getMethodLocation();

	public int getFrameIndex();

	public MonitorObject getMonitorObject();

	public List<MonitorObject> getBlockingMonitorObjects();

	public SocketInfo getSocketInfo();

	public boolean isRootItem();

	public void write(ResourceWriter writer, Serializer<V> serializer) throws IOException;

}
