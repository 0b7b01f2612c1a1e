/*
 * Decodes a packet that renames a known thread. Construction reads the thread index and new name,
 * finds the thread's ThreadInfoImpl in the shared MappingInformation and renames it immediately.
 * Handlers reached through read therefore see the mapping already showing the new name. write
 * emits packet type 525 with the index and name.
 */
package com.sap.jvm.profiling.impl.core.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.ThreadEventHandler;
import com.sap.jvm.profiling.core.event.ThreadNameChanged;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.ThreadInfoImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class ThreadNameChangedImpl extends ProfilingPacketImpl implements ThreadNameChanged {
    private final char threadIndex;
    private final UTF8String name;
    
    private final ThreadInfoImpl threadInfo;
    
    public static ThreadNameChangedImpl read(ResourceReader reader, MappingInformation mapInfo, ThreadEventHandler[] eventHandlers) throws IOException {
        ThreadNameChangedImpl retValue = new ThreadNameChangedImpl(reader, mapInfo);
        for (ThreadEventHandler handler : eventHandlers) {
            handler.handle(retValue, mapInfo);
        }
        return retValue;
    }

    /**
     * Field order index then name must match write; this requires mapInfo to already hold a
     * ThreadInfoImpl for the index, normally one registered by ThreadStartedImpl.
     */
    private ThreadNameChangedImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
        threadIndex = reader.readUint16();
        name = reader.readUTF();
        
        threadInfo = mapInfo.getThreadInfo(threadIndex);
        
        // The rename happens during construction, before any handler runs, so it takes effect
        // whether or not handlers are supplied.
        threadInfo.changeName(name);
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.THREAD_NAME_CHANGED_EVENT;
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnPacketHeader(this);
        stream.formatln("Thread index    : %d", (int)threadIndex);
        // The thread id is not carried by this packet; it comes from the ThreadInfoImpl looked up
        // at construction.
        stream.formatln("Thread id       : %d", threadInfo.getThreadId());
        stream.formatln("New thread name : %s", name.toString());
    }

    @Override
    public char getThreadIndex() {
        return threadIndex;
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        writer.initializePacket((short) 525);
        writer.writeUint16(threadIndex);
        writer.writeUTF(name);
        writer.finalizePacket();
    }

    @Override
    public String getPacketName() {
        return "thread name changed event";
    }
}
