package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.DebuggingBaseEvent;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Abstract base class for all custom debugging alert events triggered by the profiling API, maybe replayed as well.
 */
public abstract class DebuggingBaseEventImpl extends ProfilingPacketImpl implements DebuggingBaseEvent {

    /** the analysis tag when written inside a resource file */
    private final short packetTag;
    private final long  timeStamp;
    private final long  id;
    private final short port;
    private final int stackTraceId;
    private final char threadIndex;    
    /** file location, socket address or client identifier */
    private final UTF8String fileSocketOrClientIdentifier;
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
    protected DebuggingBaseEventImpl(ResourceReader reader, short packetTag, long id) throws IOException {
        this.packetTag = packetTag;
        
        this.timeStamp = reader.readInt64();
        // An id above zero is kept as given and no id is read; 0 or -1 makes the next 64-bit field
        // the id.
        if(id > 0) {
            this.id = id;
        }
        else {
            this.id = reader.readInt64();
        }
        // After the id the constructor reads the port, identifier, thread index, stack trace index
        // and replayed flag, in that order.
        this.port = reader.readInt16();
        this.fileSocketOrClientIdentifier = reader.readUTF();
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
    public UTF8String getClientIdentifier() {
        return this.fileSocketOrClientIdentifier;
    }
    
    @Override
    public short getPortNumber() {
        return this.port;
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
        stream.formatln("Timestamp             : %*t", this.timeStamp * 1000);
        stream.formatln("ID                    : " + this.id);
        stream.formatln("Port                  : " + this.port);
        stream.formatln("Client                : " + this.fileSocketOrClientIdentifier);
        stream.formatln("Thread                : %*T", getThreadIndex());
        stream.formatln("Stack Trace ID        : " + getStackTraceIndex());
        stream.formatln("Replayed              : " + wasSessionAlreadyActive());
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // The id is always written, whichever way the constructor obtained it.
        writer.initializePacket(packetTag);
        writer.writeInt64(timeStamp);
        writer.writeInt64(id);
        writer.writeInt16(port);
        writer.writeUTF(fileSocketOrClientIdentifier);
        writer.writeUint16(threadIndex);
        writer.writeInt32(stackTraceId);
        writer.writeBoolean(replayedEvent);
        writer.finalizePacket();
    }
    
}
