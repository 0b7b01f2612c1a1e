/*
 * Represents a profiling packet that carries a single 64-bit duration value. The reading
 * constructor takes that value from a ResourceReader. write frames it as packet type 501 between
 * initializePacket and finalizePacket, so the value round-trips unchanged, and print shows it
 * under the packet header.
 */
package com.sap.jvm.profiling.impl.core.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.ProfilingBufferDumped;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class ProfilingBufferDumpedImpl extends ProfilingPacketImpl implements ProfilingBufferDumped {
    private final long duration;

    public ProfilingBufferDumpedImpl(ResourceReader reader) throws IOException {
        duration = reader.readInt64();
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.PROFILING_BUFFER_DUMPED_EVENT;
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnPacketHeader(this);
        stream.formatln("Duration : %*D", duration);
    }
    
    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // Type code 501 plus one int64 is the whole payload; the reading constructor consumes
        // exactly one int64 to match.
        writer.initializePacket((short) 501);
        writer.writeInt64(duration);
        writer.finalizePacket();
    }

    @Override
    public String getPacketName() {
        return "profiling buffer dump event";
    }
}
