/*
 * Decodes the response to an enable I/O trace request, which may carry a thread filter, and passes
 * it to each I/O event handler. The filter is stored in an IOTraceConfiguration. ResponseImpl
 * reads and writes the shared response fields, and this class appends the thread filter after
 * them.
 */
package com.sap.jvm.profiling.impl.io.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.io.command.IOTraceConfiguration;
import com.sap.jvm.profiling.io.event.IOEventHandler;
import com.sap.jvm.profiling.io.response.EnableIOTraceResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class EnableIOTraceResponseImpl extends ResponseImpl implements EnableIOTraceResponse {

    public static EnableIOTraceResponseImpl read(ResourceReader reader, IOEventHandler[] handlers)
            throws IOException {
        EnableIOTraceResponseImpl retValue = new EnableIOTraceResponseImpl(reader);
        for (IOEventHandler handler : handlers) {
            handler.handle(retValue);
        }
        return retValue;
    }

    private EnableIOTraceResponseImpl(ResourceReader reader) throws IOException {
        super("enable io trace response", reader);
        // The filter is optional on input: if the reader has no more data, the configuration keeps
        // its default filter. The configuration field is already set at this point, because field
        // initializers run right after the super constructor returns.
        if (reader.hasNext()) {
            configuration.setThreadFilter(reader.readNewThreadFilter());
        }
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        writer.initializePacket((short)0x0415);
        writeInternal(writer);
        // A filter is always written, even when none was read, so the output can be longer than
        // the input.
        writer.writeNewThreadFilter(configuration.getThreadFilter());
        writer.finalizePacket();
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.ENABLE_IO_TRACE_RESPONSE;
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnResponseHeader(this);
        stream.formatln("Thread filter         : %s", configuration.getThreadFilter().asString());
    }

    @Override
    public IOTraceConfiguration getConfiguration() {
        return configuration;
    }

    private final IOTraceConfiguration configuration = new IOTraceConfiguration();
}
