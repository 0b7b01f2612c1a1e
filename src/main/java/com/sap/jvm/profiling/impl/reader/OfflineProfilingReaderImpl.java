/*
 * Reads a profiling file through a profiling input stream, a buffer and a continued-packet reader.
 * The version comes from the file stream itself rather than from the system info, which is read
 * from the data during construction. Read-byte counts and the chunked-file flag are delegated to
 * the file stream.
 */
package com.sap.jvm.profiling.impl.reader;

import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.impl.session.OfflineProfilingSessionImpl;
import com.sap.jvm.profiling.impl.util.ProfilingFileInputStream;
import com.sap.jvm.profiling.impl.util.ProfilingInputStream;
import com.sap.jvm.util.persistence.ContinuedPacketReader;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Implementation of a {@link com.sap.jvm.profiling.ProfilingReader} for profiling files.
 * Allows to read the version from the read profiling file.
 */
public final class OfflineProfilingReaderImpl extends AbstractProfilingReaderImpl {
    private final ProfilingVersion version;
    private ProfilingFileInputStream inputStream;
        
    public OfflineProfilingReaderImpl(ProfilingFileInputStream fileInputStream, OfflineProfilingSessionImpl session) throws IOException {
        super(session, new ResourceReaderImpl(session, session.getMapInfo(), new ContinuedPacketReader(new BufferedInputStream(new ProfilingInputStream(fileInputStream)), true)), null);
        version = fileInputStream.getVersion();
        this.systemInfo = readSystemInfo();
        this.inputStream = fileInputStream;
    }

    /**
     * The version of the JVM agent in the format: major.minor.micro
     */
    @Override
    public ProfilingVersion getVersion() {
        return version;
    }
    
    @Override
    public long getNrOfReadBytes() {
        // Delegates to the file stream's own counter; the BufferedInputStream above it may have
        // read ahead of the parser.
        return inputStream.getNrOfReadBytes();
    }
    
    public boolean usesChunkedFile() {
        return inputStream.usesChunkedFile();
    }
}
