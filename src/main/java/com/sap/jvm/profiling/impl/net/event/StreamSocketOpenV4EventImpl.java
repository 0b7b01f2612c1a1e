package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Internally used implementation of a {@link com.sap.jvm.profiling.net.event.StreamSocketOpenV4Event}
 */
public class StreamSocketOpenV4EventImpl extends SocketOpenEventBase {
    /**
     * Reads a socket open event by using the information the given resource reader provides.
     * Calls {@link com.sap.jvm.profiling.net.event.NetworkEventHandler#handle(com.sap.jvm.profiling.net.event.NetworkEvent)}
     * on all given {@link com.sap.jvm.profiling.net.event.NetworkEventHandler NetworkEventHandlers}.
     * @param reader the resource reader to read the socket open event from
     * @param networkEventHandlers all network event handlers, which have to be called
     * @param mapInfo the mapping information being used for resolving profiling object IDs
     * @return the read socket open event
     * @throws IOException if an error occurs when reading from the profiling stream
     */
    public static StreamSocketOpenV4EventImpl read(ResourceReader reader, NetworkEventHandler[] networkEventHandlers, MappingInformation mapInfo) throws IOException {
        // The event is fully read before any handler sees it. If reading throws an IOException, no
        // handler is called.
        StreamSocketOpenV4EventImpl result = new StreamSocketOpenV4EventImpl(reader, mapInfo);
        for (NetworkEventHandler networkEventHandler : networkEventHandlers) {
            networkEventHandler.handle(result);
        }
        return result;
    }

    protected StreamSocketOpenV4EventImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
        super(reader, mapInfo);
    }
    
    @Override
    public boolean isIPv4() {
        // Fixed by the class, so nothing is read from the stream to decide the address family. The
        // IPv6 variant returns false.
        return true;
    }

    @Override
    public boolean isStreamSocket() {
        return true;
    }

    @Override
    protected short getPacketType() {
        // Type code for this event. The IPv6 stream socket open event uses 632.
        return 631;
    }
}
