/*
 * Decodes a packet that sets one annotation slot of a known thread to a new string. Construction
 * reads the thread index, slot and annotation, then looks up the thread's ThreadInfoImpl in the
 * shared MappingInformation and applies the change at once. The shared thread state is therefore
 * already updated when read passes the event, with the same mapping, to each handler. write
 * re-emits the three fields as packet type 557.
 */
package com.sap.jvm.profiling.impl.core.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.ThreadAnnotationChanged;
import com.sap.jvm.profiling.core.event.ThreadEventHandler;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.ThreadInfoImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class ThreadAnnotationChangedImpl extends ProfilingPacketImpl implements ThreadAnnotationChanged {
    private final char threadIndex;
    private final short slot;
    private final UTF8String annotation;
    
    private final ThreadInfoImpl threadInfo;

    public static ThreadAnnotationChangedImpl read(ResourceReader reader,
                                                   MappingInformation mapInfo,
                                                   ThreadEventHandler[] eventHandlers) throws IOException {
        ThreadAnnotationChangedImpl retValue = new ThreadAnnotationChangedImpl(reader, mapInfo);
        for (ThreadEventHandler handler : eventHandlers) {
            handler.handle(retValue, mapInfo);
        }
        return retValue;
    }

    /**
     * Requires that mapInfo already holds a ThreadInfoImpl for this index, such as one registered
     * by ThreadStartedImpl; the lookup result is used directly.
     */
    private ThreadAnnotationChangedImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
        // readUint16 is kept in a char, Java's unsigned 16-bit type, so indexes 0 to 65535 keep
        // their value.
        threadIndex = reader.readUint16();
        slot = reader.readInt16();
        annotation = reader.readUTF();

        threadInfo = mapInfo.getThreadInfo(threadIndex);
        
        threadInfo.changeAnnotation(slot, annotation);
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.THREAD_ANNOTATION_CHANGED_EVENT;
    }

    @Override
    public char getThreadIndex() {
        return threadIndex;
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnPacketHeader(this);
        // The char is cast to int so it is formatted as a number.
        stream.formatln("Thread index    : %d", (int)threadIndex);
        // The thread id is not part of this packet; it comes from the ThreadInfoImpl found at
        // construction.
        stream.formatln("Thread id       : %d", threadInfo.getThreadId());
        stream.formatln("Annotation slot : %s", slot);
        stream.formatln("New annotation  : %s", annotation.toString());
    }
    
    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        writer.initializePacket((short) 557);
        writer.writeUint16(threadIndex);
        writer.writeInt16(slot);
        writer.writeUTF(annotation);
        writer.finalizePacket();
    }

    @Override
    public String getPacketName() {
        return "thread annotation changed event";
    }
}
