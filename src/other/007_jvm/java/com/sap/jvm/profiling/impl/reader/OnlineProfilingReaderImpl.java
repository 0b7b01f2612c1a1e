/*
 * Reads profiling data live from the session's connection. The connection's profiling input stream
 * is wrapped in ProfilingInputStream and a ContinuedPacketReader, with no extra buffering. The
 * version comes from the connection, and system info is read during construction.
 */
package com.sap.jvm.profiling.impl.reader;

import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.impl.session.OnlineProfilingSessionImpl;
import com.sap.jvm.profiling.util.persistence.ContinuedPacketReader;
import com.sap.jvm.profiling.util.persistence.ProfilingInputStream;

import java.io.IOException;

/**
 * Online reader implementation.
 */
public final class OnlineProfilingReaderImpl extends AbstractProfilingReaderImpl {

    private final ProfilingVersion version;

    public OnlineProfilingReaderImpl(OnlineProfilingSessionImpl session) throws IOException {
        super(session, new ResourceReaderImpl(session, session.getMapInfo(), new ContinuedPacketReader(new ProfilingInputStream(session
            .getConnection().getProfilingInputStream()), true)), null);

        // The version is taken from the connection, not from the system info as in the
        // stream-based reader.
        version = session.getConnection().getVersion();
        systemInfo = readSystemInfo();
    }

    public ProfilingVersion getVersion() {
        return version;
    }

}
