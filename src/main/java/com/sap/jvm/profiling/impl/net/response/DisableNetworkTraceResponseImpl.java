package com.sap.jvm.profiling.impl.net.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.net.response.DisableNetworkTraceResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Internally used implementation of a {@link DisableNetworkTraceResponse}.
 */
public final class DisableNetworkTraceResponseImpl extends ResponseImpl implements DisableNetworkTraceResponse {
    /**
     * Reads a disable network trace response by using the information the given resource reader provides.
     * Calls {@link com.sap.jvm.profiling.net.event.NetworkEventHandler#handle(DisableNetworkTraceResponse)}
     * on all given {@link com.sap.jvm.profiling.net.event.NetworkEventHandler NetworkEventHandlers} when the response is completely
     * read.
     * @param reader the resource reader to read the response from
     * @param handlers all network handlers which have to be called
     * @param mapInfo the mapping information
     * @return the read response
     * @throws IOException if an error occurs when reading from the profiling stream
     */
    public static DisableNetworkTraceResponseImpl read(ResourceReader reader, NetworkEventHandler[] handlers, MappingInformation mapInfo) throws IOException {
        // The response is read first, so a failing read leaves the mapping information untouched.
        final DisableNetworkTraceResponseImpl retValue = new DisableNetworkTraceResponseImpl(reader);
        // clearSocketEvents runs before any handler is notified, so handlers reacting to the
        // disable already see the cleared mapping state.
        mapInfo.clearSocketEvents();
        for(NetworkEventHandler handler : handlers) {
            handler.handle(retValue);
        }
        return retValue;
    }
    
    /**
     * Constructor.
     * The constructor reads the response from the given resource reader.
     * @param reader the resource reader to read the data from
     * @throws IOException if an error occurs when reading from the profiling stream
     */
    private DisableNetworkTraceResponseImpl(ResourceReader reader) throws IOException {
        // This response carries no payload beyond the common fields ResponseImpl reads.
        super("disable network trace response", reader);
    }

    @Override
    public void write(PacketResourceWriter packetResourceWriter) throws IOException {
        // Writes the same shape that read consumes: type 1050 followed by the common response
        // fields only.
        packetResourceWriter.initializePacket((short) 1050);
        writeInternal(packetResourceWriter);
        packetResourceWriter.finalizePacket();
    }
    
    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.DISABLE_NETWORK_TRACE_RESPONSE;
    }

    @Override
    public void print(ProfilingPrintStream printStream) {
        // Only the header is printed because the response has no further content.
        printStream.printlnResponseHeader(this);
    }
}
