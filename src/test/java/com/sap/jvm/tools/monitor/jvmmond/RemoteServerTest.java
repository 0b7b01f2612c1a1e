/*
 * Runs RemoteServer.main with -port on a daemon thread and waits until its captured output
 * announces the port. Then it lists the RMI registry on that port and checks the four bound names
 * and that the internals provider's stub has the expected interface.
 */
package com.sap.jvm.tools.monitor.jvmmond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.internals.RemoteInternalsProvider;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;

import org.junit.Test;

/**
 * The command-line jvmmond (-port): it starts an RMI registry on the port, binds its four remote
 * services (profiling connection, board provider, cluster, internals provider) and reports that it
 * listens. The server runs until the test VM ends.
 */
public class RemoteServerTest {

    @Test(timeout = 20000)
    public void bindsItsServicesAndListens() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Thread server = new Thread(() -> RemoteServer.main(new String[] { "-port", String.valueOf(port) }));
            server.setDaemon(true);
            server.start();
            // The loop ends on the message or when the thread dies; the assertion after it tells
            // the two apart.
            while (!out.toString().contains("jvmmond listening on port:" + port) && server.isAlive()) {
                Thread.sleep(20);
            }
        } finally {
            System.setOut(oldOut);
        }
        assertTrue(out.toString(), out.toString().contains("jvmmond listening on port:" + port));

        String[] names = LocateRegistry.getRegistry("127.0.0.1", port).list();
        // Registry.list gives no defined order, so the names are sorted before comparing them with
        // the alphabetical list.
        Arrays.sort(names);
        assertEquals(Arrays.asList("RemoteBoardProvider", "RemoteCluster", "RemoteInternalsProvider",
                "RemoteProfilingConnection"), Arrays.asList(names));
        assertTrue(LocateRegistry.getRegistry("127.0.0.1", port).lookup("RemoteInternalsProvider") instanceof RemoteInternalsProvider);
    }
}
