package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventBase;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.EOFException;
import java.io.IOException;

/**
 * Abstract base class for all other custom alert events.
 */
public abstract class AlertEventBaseImpl extends ProfilingPacketImpl implements AlertEventBase {

    /** the analysis tag when written inside a resource file */
    private final short packetTag;
    /**
     * The timestamp and id are read in this order in the constructor and written back in the same
     * order by writeWithoutFinalizer, so the two must stay in step.
     */
    private final long timeStamp;
    private final long id;

    /**
     * Creates a new instance of common profiling event properties.
     * 
     * @param reader The resource reader to read from resource file. Must not be <code>null</code>.
     * @param profilingEventErrorOccuredTag The analysis tag when written inside a resource file
     * @param id the id of the event, or -1 to read it from the resource file
     * 
     * @throws EOFException If the end of the input data was reached before all data could be read
     */
    protected AlertEventBaseImpl(ResourceReader reader, short profilingEventErrorOccuredTag, long id) throws EOFException
    {
        this.packetTag = profilingEventErrorOccuredTag;
        
        // The timestamp always comes first in the stream, before the optional id.
        this.timeStamp = reader.readInt64();
        
        // Any id above zero is kept as given and no id is read; 0, -1 or any other non-positive
        // value makes the next 64-bit field the id.
        if (id > 0) {
            this.id = id;
        } else {
            this.id = reader.readInt64();
        }
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.ALERT_EVENT;
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        stream.formatln("package tag " + packetTag);
        stream.formatln("Timestamp             : %*t", this.timeStamp);
        stream.formatln("ID                    : " + this.id);
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        writeWithoutFinalizer(writer);
        writer.finalizePacket();
    }

    /**
     * Opens the packet and writes the common fields but leaves it open, so a subclass can append
     * its own fields and then call finalizePacket itself.
     */
    public void writeWithoutFinalizer(PacketResourceWriter writer) throws IOException {
        writer.initializePacket(packetTag);
        writer.writeInt64(timeStamp);
        writer.writeInt64(id);
    }
    
}
