/*
 * Decodes the packet that announces a new thread: index, initial name, user and Java id.
 * Construction builds a fresh ThreadInfoImpl with six annotation slots and registers it in the
 * shared MappingInformation under the index, so later name or annotation change packets for that
 * index can find it. read then hands the event to each handler. write emits packet type 523 with
 * the four fields; the annotation slots are rebuilt on reading, not transmitted.
 */
package com.sap.jvm.profiling.impl.core.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.ThreadEventHandler;
import com.sap.jvm.profiling.core.event.ThreadStarted;
import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.ThreadAnnotationImpl;
import com.sap.jvm.profiling.impl.core.ThreadInfoImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class ThreadStartedImpl extends ProfilingPacketImpl implements ThreadStarted {
    private final char threadIndex;
    private final UTF8String name;
    private final UTF8String user;
    private final long javaId;
    
    private final ThreadInfoImpl threadInfo;

    public static ThreadStartedImpl read(ResourceReader reader, MappingInformation mapInfo, ThreadEventHandler[] handlers) throws IOException {
        ThreadStartedImpl retValue = new ThreadStartedImpl(reader, mapInfo);
        for (ThreadEventHandler handler : handlers) {
            handler.handle(retValue, mapInfo);
        }
        return retValue;
    }
    
    private ThreadStartedImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
        threadIndex = reader.readUint16();
        name = reader.readUTF();
        user = reader.readUTF();
        javaId = reader.readInt64();
        
        // Six slots, indexed 0 to 5, which ThreadAnnotationChangedImpl addresses by its slot
        // number.
        ThreadAnnotationImpl annotations[] = new ThreadAnnotationImpl[6];
        
        // the first annotation is always the user
        annotations[0] = new ThreadAnnotationImpl((short)0, user, mapInfo);
        
        // Slots 1 to 5 start as empty strings, so every slot holds a value from the start.
        for (int i =  0;i < 5; i++) {
            annotations[i + 1] = new ThreadAnnotationImpl((short)(i + 1), UTF8Creator.create(""), mapInfo);
        }
        
        // The change count given to the new thread is one more than the mapping's current count;
        // for example a count of 4 gives 5.
        threadInfo = ThreadInfoImpl.createNew(threadIndex, javaId, name, annotations, mapInfo.getThreadChangeCount() + 1L);
        
        // Registration happens inside the constructor, so by the time read calls the handlers the
        // new thread is already visible through mapInfo.
        mapInfo.setThreadInfo(threadIndex, threadInfo);
    }    

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.THREAD_STARTED_EVENT;
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnPacketHeader(this);
        stream.formatln("Thread index : %d", (int)threadIndex);
        stream.formatln("Thread id    : %d", javaId);
        stream.formatln("Initial name : %s", name.toString());
        stream.formatln("Initial user : %s", user.toString());
    }

    @Override
    public long getJavaId() {
        return javaId;
    }

    @Override
    public UTF8String getName() {
        return name;
    }

    @Override
    public char getThreadIndex() {
        return threadIndex;
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        writer.initializePacket((short) 523);
        writer.writeUint16(threadIndex);
        writer.writeUTF(name);
        writer.writeUTF(user);
        writer.writeInt64(javaId);
        writer.finalizePacket();
    }

    @Override
    public int getStackTraceIndex() {
        // Always 0; this packet neither reads nor writes a stack trace index.
        return 0; 
    }
    
    @Override
    public String getPacketName() {
        return "thread started event";
    }
}
