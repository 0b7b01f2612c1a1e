/*
 * Starts a JVM whose JDK debugging agent and profiling agent each listen on their own free
 * loopback port, and waits until the profiling port accepts connections. It then builds a remote
 * controller on files in a temporary folder and gives it to the connector, which is pointed at the
 * profiling port only. The VirtualMachine that attach returns must see the target's classes and
 * threads, and the same controller must begin receiving heartbeat data. The VirtualMachine is
 * disposed in a finally block before the TestJvm is closed.
 */
package com.sap.jvm.profiling.ui.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sap.jvm.inspector.TestJvm;
import com.sap.jvm.profiling.controller.ControllerFactory;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.Connector;

/**
 * The Profiling Application launch's connection, without its UI: its attach connector, with host
 * and port as the Connect tab gives them, attaches the debugger and the remote controller over one
 * connection to the debugging port of a JVM that runs the JDK's JDWP agent and the profiling server
 * stand-in's debugging port with the profiling command set.
 */
public class ProfilingAttachConnectorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 60000)
    public void attachesDebuggerAndProfiler() throws Exception {
        // jdwp goes only to the JDK agent's command line, and port goes to both the profiling
        // agent and the connector, so a working debugger can only come through the profiling port.
        int jdwp = freePort(), port = freePort();
        // The code source of TestJvm is a directory or jar; its parent directory is expected to
        // hold profiling-server-agent.jar.
        File target = new File(TestJvm.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        try (TestJvm jvm = new TestJvm("-agentlib:jdwp=transport=dt_socket,server=y,suspend=n,quiet=y,address=127.0.0.1:" + jdwp,
                "-javaagent:" + new File(target, "profiling-server-agent.jar") + "=jdwp=" + port)) {
            // Attaching before the agent listens would meet a refused connection, so this polls
            // every 100 ms; the test's 60-second timeout bounds the wait.
            while (!listens(port)) {
                Thread.sleep(100);
            }
            // The session file and the work and tmp folders sit under the JUnit temporary folder,
            // so every run starts without earlier state.
            RemoteController controller = ControllerFactory.createRemoteController(new File(tmp.getRoot(), "session.prf").getPath(),
                    tmp.newFolder("work").getPath(), tmp.newFolder("tmp"), true);
            ProfilingAttachConnector connector = new ProfilingAttachConnector(controller);
            // Only hostname and port are changed; every other default argument keeps its value.
            Map<String, Connector.Argument> args = connector.defaultArguments();
            args.get("hostname").setValue("127.0.0.1");
            args.get("port").setValue(String.valueOf(port));
            VirtualMachine vm = connector.attach(args);
            try {
                // Exactly one loaded class with TestJvm's name shows that the debugger is talking
                // to the target JVM.
                assertEquals(1, vm.classesByName(TestJvm.class.getName()).size());
                assertTrue(vm.allThreads().stream().anyMatch(t -> t.name().equals("main")));
                // Heartbeats come over the same connection; polling every 20 ms until the first
                // one arrives is bounded by the test timeout.
                while (!controller.getHeartBeatInfo().isDataReceived()) {
                    Thread.sleep(20);
                }
                assertTrue(controller.getHeartBeatInfo().getHeapSize() > 0);
            } finally {
                vm.dispose();
            }
        }
    }

    /**
     * True as soon as a loopback connection succeeds, and the probe socket is closed at once. Only
     * ConnectException means "not listening yet"; any other I/O error propagates and fails the
     * test.
     */
    private static boolean listens(int port) throws Exception {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            return true;
        } catch (ConnectException e) {
            return false;
        }
    }

    /**
     * Port 0 lets the operating system pick a free port, and the socket is closed before returning
     * so the JVM can bind that port.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
