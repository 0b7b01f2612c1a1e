/*
 * Starts JvmProfController.main on a daemon thread with a port found free beforehand, then plays
 * jvmprof's side over loopback. After the exchange it waits for the thread to end and reads the
 * log file the controller wrote. java.io.tmpdir points to the temporary folder before the
 * controller starts, so the log lands there. That property, System.out and System.err are saved
 * first and put back in finally, so changes made while the controller runs do not outlive the
 * test.
 */
package com.sap.jvm.tools.profiling.jvmprof.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jvmprof controller process as jvmprof starts it (-port): it echoes the handshake id, answers a
 * request whose settings section is malformed with "error" and the reason, logs the failure to its
 * log file in java.io.tmpdir and, with no target connection left open, ends.
 */
public class JvmProfControllerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 20000)
    public void handshakeThenErrorReplyForBadSettings() throws Exception {
        int port;
        // The socket is bound and closed only to learn a free port number; the controller binds
        // that port itself.
        try (ServerSocket probe = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        String oldTmp = System.getProperty("java.io.tmpdir");
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
        Thread controller = new Thread(() -> JvmProfController.main(new String[] { "-port", String.valueOf(port) }));
        // Daemon, so a controller that never returns cannot keep the JVM alive after the timeout
        // fires.
        controller.setDaemon(true);
        try {
            controller.start();
            // Goes through connect because the controller thread may not be listening yet when
            // start returns.
            try (Socket socket = connect(port)) {
                Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                out.write("jvmprof\n");
                out.flush();
                assertEquals("jvmprof", in.readLine());
                // Any first line other than the expected settings header makes the controller
                // reply with the read error below.
                out.write("no settings\n");
                out.flush();
                assertEquals("error", in.readLine());
                assertEquals("Error during reading the settings section", in.readLine());
            }
            // The join is bounded at 10 s. The isAlive check then shows the controller ended on
            // its own after the failed request.
            controller.join(10000);
            assertFalse("controller still listening", controller.isAlive());
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
            System.setProperty("java.io.tmpdir", oldTmp);
        }
        // Matched by prefix because only the start of the log name is fixed; exactly one such file
        // must exist in the fresh folder.
        File[] logs = tmp.getRoot().listFiles((dir, name) -> name.startsWith("jvmProfController_"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("java.io.IOException: Error during reading the settings section"));
    }

    /**
     * Retries connecting while the port refuses: 101 attempts 50 ms apart, about 5 s in all, then
     * rethrows the last ConnectException. Any other exception propagates at once.
     */
    private static Socket connect(int port) throws Exception {
        for (int i = 0;; i++) {
            try {
                return new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (ConnectException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }
}
