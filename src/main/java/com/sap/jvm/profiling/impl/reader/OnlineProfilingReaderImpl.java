/*
 * Reads live profiling data from the session's connection, wrapping its profiling input stream for
 * the continued-packet reader without an extra buffer. The version is taken from the connection,
 * and the system info is then read from the stream during construction.
 */
package com.sap.jvm.profiling.impl.reader;

import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.impl.session.OnlineProfilingSessionImpl;
import com.sap.jvm.util.persistence.ContinuedPacketReader;
import com.sap.jvm.util.persistence.ProfilingInputStream;

import java.io.IOException;

/**
 * Implementation of a {@link com.sap.jvm.profiling.ProfilingReader} for online profiling. Allows to read the version from the network stream.
 */
public final class OnlineProfilingReaderImpl extends AbstractProfilingReaderImpl {
    
    private final ProfilingVersion version;

    public OnlineProfilingReaderImpl(OnlineProfilingSessionImpl session) throws IOException {
        super(session, new ResourceReaderImpl(session, session.getMapInfo(), new ContinuedPacketReader(new ProfilingInputStream(session.getConnection().getProfilingInputStream()), true)), null);
        this.version = session.getConnection().getVersion();
        this.systemInfo = readSystemInfo();
    }

    @Override
    public ProfilingVersion getVersion() {
        // Reports the connection's version, not one rebuilt from the system info.
        return version;
    }
    
}
