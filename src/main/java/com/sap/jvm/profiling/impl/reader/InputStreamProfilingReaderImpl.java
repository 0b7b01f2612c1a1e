/*
 * Reads profiling data from an arbitrary input stream while counting the bytes taken from it. The
 * caller's CountingInputStream is wrapped in a buffer and a continued-packet reader that back the
 * resource reader. The agent's system info is read from the stream during construction, and the
 * version is then derived from that system info.
 */
package com.sap.jvm.profiling.impl.reader;

import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.impl.session.InputStreamProfilingSessionImpl;
import com.sap.jvm.util.persistence.ContinuedPacketReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of a {@link com.sap.jvm.profiling.ProfilingReader} for Java's {@link InputStream InputStreams}. It allows getting the number of read bytes from the {@link InputStream}.
 */
public final class InputStreamProfilingReaderImpl extends AbstractProfilingReaderImpl {
    private final CountingInputStream is;
    
    public InputStreamProfilingReaderImpl(CountingInputStream is, InputStreamProfilingSessionImpl session) throws IOException {
        // The buffer sits above the counter, so the count reflects bytes the buffer has pulled,
        // which can run ahead of what has been parsed.
        super(session, new ResourceReaderImpl(session, session.getMapInfo(), new ContinuedPacketReader(new BufferedInputStream(is), true)), null);
        this.systemInfo = readSystemInfo();
        this.is = is;
    }
    
    /**
     * The version of the JVM agent in the format: major.minor.micro
     */
    @Override
    public ProfilingVersion getVersion() {
        return new ProfilingVersion(systemInfo.getMajorVersion(), systemInfo.getMinorVersion(), systemInfo.getMicroVersion());
    }
    
    @Override
    public long getNrOfReadBytes() {
        return is.getReadBytes();
    }
    
    /**
     * Helper class to count the number of read bytes.
     */
    public static class CountingInputStream extends InputStream {
        private final InputStream is;
        private long readBytes;
        
        public CountingInputStream(InputStream is) {
            this.is = is;
        }
        
        public long getReadBytes() {
            return readBytes;
        }
        
        @Override
        public int read() throws IOException {
            int res = is.read();
            // read() returns -1 at end of stream, so only a real byte raises the count.
            if (res >= 0) {
                readBytes++;
            }
            return res;
        }

        @Override
        public int read(byte[] b) throws IOException {
            int result = is.read(b);
            // End of stream (-1) and empty reads (0) add nothing; a read that fills 300 of 512
            // requested bytes adds 300.
            if (result > 0) {
                readBytes += result;
            }
            return result;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int result = is.read(b, off, len);
            if (result > 0) {
                readBytes += result;
            }
            return result;
        }   
    }
}
