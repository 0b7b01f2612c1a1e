/*
 * Declares one entry of a thread dump tree: its value and item type, plus accessors for a method
 * location with frame index, a monitor, the monitors it is blocked by, or socket data.
 */
package com.sap.jvm.profiling.snapshot.thread;

import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.Serializer;
import com.sap.jvm.profiling.thread.SocketObject;

import java.io.IOException;
import java.util.List;

public interface ThreadDumpTreeItem extends SessionAssociated {

    ThreadDumpValue getValue();
    ThreadDumpTreeItemType getThreadDumpTreeItemType();

    MethodLocation getMethodLocation();
    int getFrameIndex();

    MonitorObject getMonitorObject();

    List<MonitorObject> getBlockingMonitorObjects();

    SocketObject getSocketInfo();

    boolean isRootItem();

    /**
     * Writes the item and delegates the encoding of its value to the given serializer.
     */
    void write(ResourceWriter rw, Serializer<ThreadDumpValue> valueSerializer) throws IOException;

}
