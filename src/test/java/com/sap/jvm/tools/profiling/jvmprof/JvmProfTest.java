/*
 * Runs JvmProf.main in-process against a fake controller on a loopback ServerSocket. The fake's
 * accept-read-reply logic runs in a CompletableFuture while main blocks on the client side of the
 * same connection. Each test sends System.err to a buffer while main runs and restores it in
 * finally. It then checks the lines the fake received and the failure text JvmProf printed. The
 * future is started before main so the accept is pending when jvmprof connects.
 */
package com.sap.jvm.tools.profiling.jvmprof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * jvmprof with a command file (-pid, -cmd, -dest, -port) runs non-interactively: it hands the
 * request to the controller on the given port (handshake, then the settings section) and reports
 * the controller's error answer. The controller's side is played by the test on loopback.
 */
public class JvmProfTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 20000)
    public void commandFileRequestGoesToController() throws Exception {
        // The command file is left empty; only its path is checked, as it arrives in the settings
        // section.
        File cmd = tmp.newFile("commands.txt");
        // The destination file is never created; only its path is expected to be forwarded.
        File dest = new File(tmp.getRoot(), "out.prf");
        // Port 0 lets the system pick a free port, which is read back with getLocalPort for the
        // -port argument. A backlog of 1 suffices because jvmprof opens a single connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<List<String>> received = CompletableFuture.supplyAsync(() -> {
                List<String> lines = new ArrayList<String>();
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    Writer out = new OutputStreamWriter(s.getOutputStream());
                    // The first line from jvmprof is its handshake id, so "jvmprof" is the first
                    // expected entry.
                    lines.add(in.readLine());
                    // Echoes the id back, as the controller test shows the real controller doing.
                    out.write("jvmprof\n");
                    out.flush();
                    String line;
                    while ((line = in.readLine()) != null) {
                        lines.add(line);
                        // Stops at the section end instead of reading to end of stream. jvmprof
                        // waits for the reply before closing, so reading until null would leave
                        // both sides waiting until the timeout.
                        if (line.equals("end settings")) {
                            break;
                        }
                    }
                    // The answer is "error" followed by the reason; the reason reappears in
                    // JvmProf's stderr after "Failure during command processing: ".
                    out.write("error\nno such VM\n");
                    out.flush();
                } catch (Exception e) {
                    // Records the exception as a list entry, so the final assertEquals shows it
                    // rather than the future failing silently.
                    lines.add(e.toString());
                }
                return lines;
            });

            PrintStream oldErr = System.err;
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            // The stream autoflushes, so everything JvmProf printed is in the buffer once main
            // returns.
            System.setErr(new PrintStream(err, true));
            try {
                JvmProf.main(new String[] { "-pid", "4711", "-cmd", cmd.getPath(), "-dest", dest.getPath(),
                        "-port", String.valueOf(server.getLocalPort()) });
            } finally {
                // Restored even if main throws, so later tests write to the real stderr.
                System.setErr(oldErr);
            }
            // The wait is bounded at 10 s to stay inside the 20 s test timeout.
            List<String> lines = received.get(10, TimeUnit.SECONDS);
            // The expected order is: handshake id, "settings", pid, destination, command file,
            // "end settings". The destination comes before the command file although the command
            // line gives them the other way round.
            assertEquals(java.util.Arrays.asList("jvmprof", "settings", "4711", dest.getPath(), cmd.getPath(), "end settings"), lines);
            assertTrue(err.toString(), err.toString().contains("Failure during command processing: no such VM"));
        }
    }

    /** A controller that closes the connection without any reply is reported as a failure, not a crash. */
    @Test(timeout = 20000)
    public void controllerClosingWithoutReplyIsReported() throws Exception {
        File cmd = tmp.newFile("commands.txt");
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<Void> controller = CompletableFuture.runAsync(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    in.readLine();
                    // Writes the handshake reply as raw bytes in the platform charset, without a
                    // Writer.
                    s.getOutputStream().write("jvmprof\n".getBytes());
                    // Consumes the settings section up to "end settings" or end of stream. Leaving
                    // the try then closes the socket without sending any reply.
                    for (String line = in.readLine(); line != null && !line.equals("end settings"); line = in.readLine()) {
                    }
                } catch (Exception e) {
                    // Wrapped so the failure surfaces from controller.get as an ExecutionException
                    // and fails the test.
                    throw new RuntimeException(e);
                }
            });

            PrintStream oldErr = System.err;
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            System.setErr(new PrintStream(err, true));
            try {
                JvmProf.main(new String[] { "-pid", "4711", "-cmd", cmd.getPath(), "-dest",
                        new File(tmp.getRoot(), "out.prf").getPath(), "-port", String.valueOf(server.getLocalPort()) });
            } finally {
                System.setErr(oldErr);
            }
            // Waits for the fake to finish so any exception it hit fails this test instead of
            // being lost.
            controller.get(10, TimeUnit.SECONDS);
            assertTrue(err.toString(), err.toString().contains("Failure during command processing: Controller closed the connection"));
        }
    }
}
