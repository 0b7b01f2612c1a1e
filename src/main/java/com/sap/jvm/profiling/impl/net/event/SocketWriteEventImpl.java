package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.net.event.SocketWriteEvent;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Internally used implementation of a {@link SocketWriteEvent} 
 */
public class SocketWriteEventImpl extends SocketTransferEventBase implements SocketWriteEvent {
    /**
     * Reads a socket write event by using the information the given resource reader provides.
     * Calls {@link com.sap.jvm.profiling.net.event.NetworkEventHandler#handle(SocketWriteEvent)} on all
     * given {@link com.sap.jvm.profiling.net.event.NetworkEventHandler NetworkEventHandlers}.
     * @param reader the resource reader to read the socket write event from
     * @param networkEventHandlers all network event handlers, which have to be called
     * @param mapInfo the mapping information being used for resolving profiling object IDs
     * @return the read socket write event
     * @throws IOException if an error occurs when reading from the profiling stream
     */
    public static SocketWriteEventImpl read(ResourceReader reader, NetworkEventHandler[] networkEventHandlers, MappingInformation mapInfo) throws IOException {
        // The event is fully read before any handler sees it. If reading throws an IOException, no
        // handler is called.
        SocketWriteEventImpl result = new SocketWriteEventImpl(reader, mapInfo);
        // Handlers run in array order. An exception from one of them skips the remaining handlers,
        // and the event is not returned.
        for (NetworkEventHandler networkEventHandler : networkEventHandlers) {
            networkEventHandler.handle(result);
        }
        return result;
    }

    protected SocketWriteEventImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
        super(reader, mapInfo);
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.SOCKET_WRITE_EVENT;
    }

    @Override
    public int getNrOfWrittenBytes() {
        // Written bytes are the transferred byte count kept by SocketTransferEventBase.
        return getNrOfTransferredBytes();
    }
    
    @Override
    protected short getPacketType() {
        // Type code this event is tagged with in the profiling stream.
        return 647;
    }

    @Override
    public String getPacketName() {
        return "socket write event";
    }
}
