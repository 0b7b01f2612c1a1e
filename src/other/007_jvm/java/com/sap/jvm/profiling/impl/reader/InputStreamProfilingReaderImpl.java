/*
 * Reads profiling data from any input stream while counting the bytes taken from it. The counting
 * stream is wrapped in a BufferedInputStream and a ContinuedPacketReader, and these go inside a
 * ResourceReaderImpl that is handed to the base reader. System info is read during construction,
 * and the version is derived from that system info. The byte count is measured below the buffer,
 * so it includes bytes read ahead but not yet parsed.
 */
package com.sap.jvm.profiling.impl.reader;

import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.impl.session.InputStreamProfilingSessionImpl;
import com.sap.jvm.profiling.util.persistence.ContinuedPacketReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reader implementation working on a byte counting input stream.
 */
public final class InputStreamProfilingReaderImpl extends AbstractProfilingReaderImpl {

    private final CountingInputStream is;

    public InputStreamProfilingReaderImpl(CountingInputStream is, InputStreamProfilingSessionImpl session) throws IOException {
        super(session, new ResourceReaderImpl(session, session.getMapInfo(), new ContinuedPacketReader(
            new BufferedInputStream(is), true)), null);

        // System info is read while the stream is being set up and before is is assigned, so
        // getVersion can rely on it once construction succeeds.
        systemInfo = readSystemInfo();
        this.is = is;
    }

    public ProfilingVersion getVersion() {
        // All three version parts, micro included, come from the system info.
        return new ProfilingVersion(systemInfo.getMajorVersion(), systemInfo.getMinorVersion(), systemInfo.getMicroVersion());
    }

    @Override
    public long getNrOfReadBytes() {
        // Counts what the buffer has pulled from the underlying stream, which can be ahead of what
        // has been decoded.
        return is.getReadBytes();
    }

    /**
     * Adds up the bytes that the wrapped stream returns. Only the read methods are overridden.
     * InputStream's default skip reads through read(byte[], int, int), so skipped bytes are
     * counted as well.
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
            // A negative result means end of stream and is not counted.
            if (res >= 0) {
                readBytes += 1;
            }
            return res;
        }

        @Override
        public int read(byte[] b) throws IOException {
            int result = is.read(b);
            // The result is -1 at end of stream, or 0 for a zero-length request, so only positive
            // results add to the total.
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
