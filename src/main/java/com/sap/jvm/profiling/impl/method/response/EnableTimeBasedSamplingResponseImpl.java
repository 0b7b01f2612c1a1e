/*
 * Decodes, re-encodes and prints the response to a request that enables time-based sampling
 * without parameter tracing. The static read parses the packet through the private constructor.
 * The constructor resets the sampling state in the shared MappingInformation and fills one
 * TimeBasedSamplingConfiguration, and read then passes the result to each handler. write emits the
 * fields in the order the constructor reads them and always adds the optional trailing fields.
 */
package com.sap.jvm.profiling.impl.method.response;

import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.method.command.TimeBasedSamplingConfiguration;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEventHandler;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class EnableTimeBasedSamplingResponseImpl extends ResponseImpl implements EnableTimeBasedSamplingResponse {
    
    /**
     * Stays false when the packet ends before this flag.
     */
    private boolean smoothRequestedButFailed;
    private final TimeBasedSamplingConfiguration configuration = new TimeBasedSamplingConfiguration();
    
    /**
     * Handlers run in array order after parsing, and an empty array returns the response
     * unchanged.
     */
    public static EnableTimeBasedSamplingResponseImpl read(ResourceReader reader, MappingInformation mapInfo, ProfilingCapabilities capabilities, TimeBasedSamplingEventHandler[] handlers) throws IOException {
        EnableTimeBasedSamplingResponseImpl retValue = new EnableTimeBasedSamplingResponseImpl(reader, mapInfo, capabilities);
        for (TimeBasedSamplingEventHandler handler : handlers) {
            handler.handle(retValue);
        }
        return retValue;
    }
    
    /**
     * Constructor.
     * 
     * @param reader The input
     * @param capabilities The profiling capabilities, defines whether thread filter is supported.
     * @throws IOException If the input cannot be read.
     */
    private EnableTimeBasedSamplingResponseImpl(ResourceReader reader, MappingInformation mapInfo, ProfilingCapabilities capabilities) throws IOException {
        super("enable time based sampling response", reader);
        
        // The reset comes before any field is read, as in the combined sampling and tracing
        // response, so the last timestamp is -1 when sampling events for this run arrive.
        mapInfo.setLastTbsTimeStamp(-1);
        mapInfo.resetAverageTbsSampleDiff();
        this.configuration.setMaxStackTraceSize(reader.readInt32());
        this.configuration.setIgnoreSleepingThreads(reader.readBoolean());
        // Without the thread filter capability no filter is present. Asking to sample sleeping
        // threads then throws before the rest is read.
        if (capabilities.hasThreadFilterInTimeBasedSampling()) {
            this.configuration.setThreadFilter(reader.readThreadFilter());
        } else if (!this.configuration.ignoreSleepingThreads()) {
            throw new UnsupportedOperationException("Sampling of sleeping threads is not supported by the profiled VM. In order to sample sleeping threads update the profiled VM to a current version.");
        }
        // Trailing fields are optional: each is read only while input remains, and the new-form
        // filter overrides the one read earlier.
        if (capabilities.hasAnnotationThreadFilter() && reader.hasNext()) {
            this.configuration.setThreadFilter(reader.readNewThreadFilter());
            if (reader.hasNext()) {
                this.configuration.setSmooth(reader.readBoolean());
            }
            if (reader.hasNext()) {
                this.smoothRequestedButFailed = reader.readBoolean();
            }
        }
    }
    
    @Override
    public TimeBasedSamplingConfiguration getConfiguration() {
        return this.configuration;
    }
    
    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.ENABLE_TIME_BASED_SAMPLING_RESPONSE;
    }

    @Override
    public boolean smoothRequestedButFailed() {
        return this.smoothRequestedButFailed;
    }
    
    @Override
    public void print(ProfilingPrintStream stream) {
        ThreadFilter threadFilter = this.configuration.getThreadFilter();
        
        stream.printlnResponseHeader(this);
        stream.formatln("Max stack trace size    : %d", this.configuration.getMaxStackTraceSize());
        stream.formatln("Ignore sleeping threads : %s", this.configuration.ignoreSleepingThreads());
        // A null filter is shown as "**".
        stream.formatln("Thread filter           : %s", threadFilter == null ? "**" : threadFilter.asString());
        stream.formatln("Smooth                  : %s", this.configuration.getSmooth());
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // Both the old-form and the new-form filter are written whatever the capabilities are, and
        // the smooth flags are always included.
        writer.initializePacket((short) 1018);
        writeInternal(writer);
        writer.writeInt32(this.configuration.getMaxStackTraceSize());
        writer.writeBoolean(this.configuration.ignoreSleepingThreads());
        writer.writeThreadFilter(this.configuration.getThreadFilter());
        writer.writeNewThreadFilter(this.configuration.getThreadFilter());
        writer.writeBoolean(this.configuration.getSmooth());
        writer.writeBoolean(this.smoothRequestedButFailed);
        writer.finalizePacket();
    }
}
