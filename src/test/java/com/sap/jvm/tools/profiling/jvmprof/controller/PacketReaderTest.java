/*
 * A profiling stream is produced by closing a SimpleProfilingWriter at once, then trimmed and
 * wrapped so that its end throws instead of returning -1. A dynamic proxy stands in for the
 * Connection, a started ConnectionState is put into the handler's private map by reflection, and
 * the controller's static log is swapped for a discarding stream. PacketReader.run is then called
 * on the test thread and the state is checked after it returns.
 */
package com.sap.jvm.tools.profiling.jvmprof.controller;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.SimpleProfilingWriter;
import com.sap.jvm.profiling.core.ProfilingVersion;

/**
 * The connection to the profiled VM drops in the middle of the stream (a read fails): the reader
 * reports the closed connection, so the connection's profiling state is reset.
 */
public class PacketReaderTest {

    @Test(timeout = 20000)
    public void readErrorReportsTheClosedConnection() throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        new SimpleProfilingWriter(file, 1, 8, 0, false).close();
        // the packets without the file's lead byte and header; then the read fails
        byte[] packets = Arrays.copyOfRange(file.toByteArray(), 13, file.size());
        InputStream dropped = new FilterInputStream(new ByteArrayInputStream(packets)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                // End of data becomes an IOException, so the reader sees a failed read rather than
                // a normal end of stream.
                if (n == -1) {
                    throw new IOException("Connection reset");
                }
                return n;
            }
        };
        // Unlisted methods answer null; hashCode and equals go by identity so the proxy can serve
        // as a key of the handler's map.
        Connection connection = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class<?>[] { Connection.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getProfilingInputStream":
                        return dropped;
                    case "getVersion":
                        // Same version the writer was created with.
                        return new ProfilingVersion(1, 8, 0);
                    case "isOpen":
                        return true;
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    default:
                        return null;
                    }
                });
        ControllerConnectionHandler handler = new ControllerConnectionHandler();
        ConnectionState state = new ConnectionState();
        // Marked as started so that a reset can be seen afterwards.
        state.profilingStarted();
        Field states = ControllerConnectionHandler.class.getDeclaredField("connectionStates");
        states.setAccessible(true);
        ((Map<Connection, ConnectionState>) states.get(handler)).put(connection, state);
        Field log = JvmProfController.class.getDeclaredField("logWriter");
        log.setAccessible(true);
        // logWriter is static; the old value is restored in finally so that later tests log as
        // before.
        Object oldLog = log.get(null);
        log.set(null, new PrintStream(new ByteArrayOutputStream()));
        try {
            // run is called directly, so it runs on the test thread and returns once the stream
            // fails; the timeout bounds a hang.
            new PacketReader(connection, handler).run();
        } finally {
            log.set(null, oldLog);
        }
        assertFalse(state.isProfilingStarted());
    }
}
