/*
 * Reads a profiling file by wrapping the file stream in ProfilingInputStream, a
 * BufferedInputStream and a ContinuedPacketReader inside a ResourceReaderImpl. The version comes
 * from the file stream and can be null, and system info is read at construction. Byte counts and
 * the chunked-file flag are taken from the file stream itself.
 */
package com.sap.jvm.profiling.impl.reader;

import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.impl.session.OfflineProfilingSessionImpl;
import com.sap.jvm.profiling.impl.util.ProfilingFileInputStream;
import com.sap.jvm.profiling.impl.util.ProfilingInputStream;
import com.sap.jvm.profiling.util.persistence.ContinuedPacketReader;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Offline reader implementation.
 */
public final class OfflineProfilingReaderImpl extends AbstractProfilingReaderImpl {

    private final ProfilingVersion version;

    private ProfilingFileInputStream inputStream;

    public OfflineProfilingReaderImpl(ProfilingFileInputStream fileInputStream, OfflineProfilingSessionImpl session) throws IOException {
        super(session, new ResourceReaderImpl(session, session.getMapInfo(), new ContinuedPacketReader(new BufferedInputStream(
            new ProfilingInputStream(fileInputStream)), true)), null);

        // The version is taken from the file stream before any data is read. When it is null,
        // getVersion returns null, and the session builds its own version from the system info.
        version = fileInputStream.getVersion();
        systemInfo = readSystemInfo();
        this.inputStream = fileInputStream;
    }

    public ProfilingVersion getVersion() {
        return version;
    }

    @Override
    public long getNrOfReadBytes() {
        // Counting happens at the file stream, beneath the buffering layers.
        return inputStream.getNrOfReadBytes();
    }

    public boolean usesChunkedFile() {
        return inputStream.usesChunkedFile();
    }

}
