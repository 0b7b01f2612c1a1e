package com.sap.jvm.profiling.impl.reader;

import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.event.SystemInfoImpl;
import com.sap.jvm.profiling.impl.session.AbstractProfilingSessionImpl;
import com.sap.jvm.profiling.resource.PacketResourceReader;

import java.io.IOException;

/**
 * Implementation of a {@link com.sap.jvm.profiling.ProfilingReader} which supports only a part of all profiling capabilities as the higher level session
 * is responsible for shutting the whole profiling itself down. This reader does not allow modifying the heart beat interval or flushing the profiling
 * data.
 */
public final class PartProfilingReaderImpl extends AbstractProfilingReaderImpl {
    
    public PartProfilingReaderImpl(AbstractProfilingSessionImpl session, PacketResourceReader reader, ThreadFilter threadFilter) throws IOException {
        super(session, reader, threadFilter);
        // Copied so IDs resolved by this reader do not change the session's mapping. Without a
        // session mapping, the field keeps whatever the superclass set.
        if (session.getMapInfo() != null) {
            this.mapInfo = session.getMapInfo().copy();
        }
        // Both writers stay null; the higher level session owns flushing and heart beat handling.
        this.eventWriter = null;
        this.heartBeatWriter = null;
    }

    @Override
    public SystemInfoImpl getSystemInfo() {
        return session.getSystemInfo();
    }

    @Override
    public ProfilingVersion getVersion() {
        return session.getVersion();
    }
    
    @Override
    public ProfilingPacketImpl nextPacket() throws IOException {
        ProfilingPacketImpl retValue = null;
        // Loops while getNextEventPacket yields null, so packets that produce no event are
        // skipped.
        while (retValue == null) {
            int type = getNextEventPacketType();
            // 1023 marks the end of the profiling data
            if (type == -1 || type == 1023) {
                return null;
            }
            // The type is peeked before the packet is advanced, so an end marker is never
            // consumed.
            boolean hasNext = reader.nextPacket();
            assert hasNext;
            retValue = getNextEventPacket();
        }
        return retValue;
    }
}
