/*
 * Models one label in a thread dump tree: a thread description (root or sub), a stack frame, a
 * monitor that is locked, blocked on or waited on, or socket info. Each in-memory constructor
 * fills only the fields its kind needs and sets the rest to null or -1, and the kind fixes the
 * item type for good. The reader constructor and write() mirror each other field by field. The
 * order is the version, the value through the supplied serializer, a type byte, the frame index,
 * then four presence flags, each followed by its payload only when true, so a change to one side
 * must be matched on the other.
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

public final class ThreadDumpTreeItemImpl implements ThreadDumpTreeItem
{
        
    //Serialization Version Management
    private static final int VERSION = 0;
    
    /** The value corresponding to this tree item */
    private final ThreadDumpValue value; 

    /**
     * Chosen by the constructor that built the item, or read from the stream; isRootItem() depends
     * on it alone.
     */
    private final ThreadDumpTreeItemType treeItemType;
    
    /** Per-method metadata for this tree item */
    private final MethodLocation methodLocation;
    /**
     * Holds -1 for every kind except stack frames, and is still written as a 32-bit int for all
     * kinds.
     */
    private final int frameIndex;
    private final MonitorObject monitorObject;
    /**
     * None of the in-memory constructors sets this list; only the reader constructor can fill it,
     * when the stream's presence flag is true.
     */
    private final List<MonitorObject> blockingMonitors;
    /**
     * Non-null only for socket items, or for read items whose socket flag was true.
     */
    private SocketObject socketInfo;
    
    
    /**
     * The root flag selects THREAD_ROOT_DESCRIPTION or THREAD_SUB_DESCRIPTION; only the former
     * makes isRootItem() return true.
     */
    public ThreadDumpTreeItemImpl(ThreadDumpValue threadDumpValue, boolean root) 
    {
        value = threadDumpValue;
        methodLocation = null;
        frameIndex = -1;
        monitorObject = null;
        blockingMonitors = null;
        socketInfo = null;
        treeItemType = root ? ThreadDumpTreeItemType.THREAD_ROOT_DESCRIPTION : ThreadDumpTreeItemType.THREAD_SUB_DESCRIPTION;
    }
    
    public ThreadDumpTreeItemImpl(ThreadDumpValue threadDumpValue, MethodLocation methodLocation, int frameIndex) 
    {
        value = threadDumpValue;
        this.methodLocation = methodLocation;
        this.frameIndex = frameIndex;
        monitorObject = null;
        blockingMonitors = null;
        socketInfo = null;
        treeItemType = ThreadDumpTreeItemType.THREAD_STACKFRAME;
    }
    
    /**
     * Maps the monitor usage onto the item type. Any other usage, including null, falls through to
     * UNKNOWN, because each branch compares by identity.
     */
    public ThreadDumpTreeItemImpl(ThreadDumpValue threadDumpValue, MonitorObject monitorObject, MonitorObjectUsage monitorUsage) 
    {
        value = threadDumpValue;
        methodLocation = null;
        frameIndex = -1;
        this.monitorObject = monitorObject;
        this.blockingMonitors = null;
        socketInfo = null;
        if (monitorUsage == MonitorObjectUsage.LOCKED) {
        	treeItemType = ThreadDumpTreeItemType.THREAD_LOCKED;
        } else if (monitorUsage == MonitorObjectUsage.BLOCKED) {
        	treeItemType = ThreadDumpTreeItemType.THREAD_BLOCKED;
        } else if (monitorUsage == MonitorObjectUsage.WAITING){
        	treeItemType = ThreadDumpTreeItemType.THREAD_WAITING;
        } else {
        	treeItemType = ThreadDumpTreeItemType.UNKNOWN;
        } 
    }
    
    public ThreadDumpTreeItemImpl(ThreadDumpValue threadDumpValue, SocketObject socketInfo) 
    {
        value = threadDumpValue;
        methodLocation = null;
        frameIndex = -1;
        this.monitorObject = null;
        this.blockingMonitors = null;
        this.socketInfo = socketInfo;
        treeItemType = ThreadDumpTreeItemType.THREAD_SOCKETINFO;
    }
    
    public ThreadDumpTreeItemImpl(ResourceReader reader, Serializer<ThreadDumpValue> serializer) throws IOException {
       //Currently no backward compatibility included
       reader.readVersion(VERSION);
       value = serializer.read(reader);
       ThreadDumpTreeItemType itemType = ThreadDumpTreeItemType.UNKNOWN;
       // An unrecognized type byte is logged and the item keeps UNKNOWN, so reading goes on with
       // the remaining fields instead of aborting.
       try {
           itemType = ThreadDumpTreeItemType.getThreadDumpTreeItemType(reader.readInt8());
       } catch(IllegalArgumentException e) {
           Trace.error(e.getMessage());
       }
       treeItemType = itemType;
       frameIndex = reader.readInt32();
       if (reader.readBoolean()){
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
           // The count comes before the elements. For example, a count of 2 makes the loop read
           // two MonitorObjects back to back, and an empty list reads none.
           int listSize = reader.readInt32();
           blockingMonitors = new ArrayList<MonitorObject>(listSize);
           for (int i = 0; i < listSize; i++) {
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
    
    public MethodLocation getMethodLocation() 
    {
        return methodLocation;
    }

    public int getFrameIndex() 
    {
        return frameIndex;
    }

    public MonitorObject getMonitorObject() 
    {
        return monitorObject;
    }
    
    public List<MonitorObject> getBlockingMonitorObjects()
    {
        return blockingMonitors;
    }
    
    public SocketObject getSocketInfo() 
    {
        return socketInfo;
    }
    
    /**
     * Delegates to the value, so an item built with a null value fails here.
     */
    public ProfilingSession getSession() 
    {
        return value.getSession();
    }

    public ThreadDumpTreeItemType getThreadDumpTreeItemType() 
    {
        return treeItemType;
    }

    public boolean isRootItem() {
    	
    	return treeItemType == ThreadDumpTreeItemType.THREAD_ROOT_DESCRIPTION;

    }
    
    /**
     * Each nullable field is preceded by a boolean flag, so that the reader knows whether a
     * payload follows.
     */
    public void write(ResourceWriter writer, Serializer<ThreadDumpValue> serializer) throws IOException 
    {
       writer.writeVersion(VERSION);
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
           // The size is written first so that the reader can size the list and know how many
           // monitors to read.
           writer.writeInt32(blockingMonitors.size());
           for (MonitorObject monitor : blockingMonitors) {
               // Entries carry no per-element presence flag, so a null monitor could not be read
               // back. This is checked only when assertions are enabled.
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
		return this.value;
	}
}
