package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.ProfilingBaseEvent;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Abstract base class for all custom profiling events triggered by the profiler, maybe replayed as well.
 */
public abstract class ProfilingBaseEventImpl extends ProfilingPacketImpl implements ProfilingBaseEvent {

    /** the analysis tag when written inside a resource file */
    private final short packetTag;
    private final long timeStamp;
    private final long id;
    private final short bufferBaseTyp;
    private final int stackTraceId;
    private final char threadIndex;
    private final UTF8String bufferBaseInformation;
    /** id of the session that caused the event */
    private final long profilingSessionId;
    private final boolean replayedEvent;

    /**
     * Creates a new instance of common profiling event properties.
     * 
     * @param reader The resource reader to read from resource file. Must not be <code>null</code>.
     * @param packetTag The analysis tag when written inside a resource file
     * @param id the id of the event, or -1 if no id was stored
     * 
     * @throws IOException If the end of the input data was reached before all data could be read
     */
    protected ProfilingBaseEventImpl(ResourceReader reader, short packetTag, long id) throws IOException {
        this.packetTag = packetTag;

        this.timeStamp = reader.readInt64();
        // The session id lies between the timestamp and the optional id, whereas in the debugging
        // events the id directly follows the timestamp.
        this.profilingSessionId = reader.readInt64();
        // An id above zero is kept as given and no id is read; 0 or -1 makes the next 64-bit field
        // the id.
        if(id > 0) {
            this.id = id;
        }
        else {
            this.id = reader.readInt64();
        }
        // The constructor then reads the buffer type, buffer information, thread index, stack
        // trace index and replayed flag, in that order.
        this.bufferBaseTyp = reader.readInt16();
        this.bufferBaseInformation = reader.readUTF();
        this.threadIndex = reader.readUint16();
        this.stackTraceId = reader.readStackTraceIndex();
        this.replayedEvent = reader.readBoolean();
    }

    @Override
    public char getThreadIndex() {
        return this.threadIndex;
    }

    @Override
    public long getStackTraceIndex() {
        // The stored int index is widened to long by the return type.
        return this.stackTraceId;
    }

    @Override
    public long getTimeStamp() {
        return this.timeStamp;
    }

    @Override
    public long getId() {
        return this.id;
    }
    
    @Override
    public short getOutputBufferTyp() {
        return this.bufferBaseTyp;
    }
    
    @Override
    public UTF8String getClientIdentifier() {
        // Returns the buffer base information string read from the stream.
        return this.bufferBaseInformation;
    }
    
    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.ALERT_EVENT;
    }

    /**
     * Returns the replayed flag, which is the last field read; print labels it "Replayed".
     */
    public boolean wasSessionAlreadyActive() {
        return this.replayedEvent;
    }
    
    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnPacketHeader(this);
        // Only the printed value is scaled, so a stored 1234 is formatted as 1234000; write keeps
        // the raw value.
        stream.formatln("Timestamp              : %*t", this.timeStamp * 1000);
        stream.formatln("SessionID              : " + this.profilingSessionId);
        stream.formatln("ID                     : " + this.id);
        stream.formatln("Buffer base typ        : " + this.bufferBaseTyp);
        stream.formatln("Buffer base information: " + this.bufferBaseInformation);
        stream.formatln("Thread                 : %*T", getThreadIndex());
        stream.formatln("Stack Trace ID         : " + getStackTraceIndex());
        stream.formatln("Replayed               : " + wasSessionAlreadyActive()); 
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        writer.initializePacket(packetTag);
        writer.writeInt64(timeStamp);
        // The session id and the id are always written, whichever way the constructor obtained the
        // id.
        writer.writeInt64(profilingSessionId);
        writer.writeInt64(id);
        writer.writeInt16(bufferBaseTyp);
        writer.writeUTF(bufferBaseInformation);
        writer.writeUint16(threadIndex);
        writer.writeInt32(stackTraceId);
        writer.writeBoolean(replayedEvent);
        writer.finalizePacket();
    }

    @Override
    public long getSessionId() {
        return this.profilingSessionId;
    } 
    
}
