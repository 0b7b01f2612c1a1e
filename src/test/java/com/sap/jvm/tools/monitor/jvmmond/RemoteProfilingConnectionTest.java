/*
 * Starts RemoteServer on a daemon thread and waits for its listening message. Then it starts a
 * TestJvm with profiling-server-agent.jar from the test classes' parent directory and connects to
 * that JVM's profiling server through jvmmond by pid, host and port. Over that connection it reads
 * the system info, enables thread dumps and waits for the first ThreadDumpsEvent, whose items must
 * include the sleeping main thread.
 */
package com.sap.jvm.tools.monitor.jvmmond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.sap.jvm.inspector.TestJvm;
import com.sap.jvm.profiling.CommandHandler;
import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.OnlineProfilingSession;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.command.ThreadDumpConfiguration;
import com.sap.jvm.profiling.thread.event.ThreadDumpsEvent;

/**
 * jvmmond's profiling connection: a remote profiler asks it (as the profiling controller's remote
 * connect does, by pid, host and jvmmond's port) for the profiling server of a JVM that runs the
 * stand-in as its agent, and jvmmond relays the session: the handshake, and a thread dump of that
 * JVM.
 */
public class RemoteProfilingConnectionTest {

    @Test(timeout = 60000)
    public void relaysAProfilingSession() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // A daemon thread, so that the server's main, which runs until the test VM ends, does
            // not keep the VM alive.
            Thread server = new Thread(() -> RemoteServer.main(new String[] { "-port", String.valueOf(port) }));
            server.setDaemon(true);
            server.start();
            // Polls the captured output every 20 ms; the loop also ends if the server thread dies,
            // so a failed start does not wait out the timeout.
            while (!out.toString().contains("jvmmond listening on port:" + port) && server.isAlive()) {
                Thread.sleep(20);
            }
        } finally {
            System.setOut(oldOut);
        }

        // The agent jar is looked up in the parent directory of the location the test classes were
        // loaded from.
        File target = new File(TestJvm.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        try (TestJvm jvm = new TestJvm("-javaagent:" + new File(target, "profiling-server-agent.jar"))) {
            Connection connection = ProfilingFactory.createSocketConnection(
                    ProfilingFactory.createSocket(jvm.pid(), "localhost", port), null);
            OnlineProfilingSession session = ProfilingFactory.createSession(connection);
            assertEquals(jvm.pid(), session.getSystemInfo().getPid());
            CommandHandler commands = ProfilingFactory.createCommandHandler(connection);
            commands.sendCommand(ProfilingFactory.createThreadCommandFactory().createEnableThreadDumpsCommand(
                    new ThreadDumpConfiguration(1, 0, 0)));
            ProfilingPacket packet;
            // Packets before the first ThreadDumpsEvent, such as the command's response, are read
            // and dropped.
            while (!((packet = session.getReader().nextPacket()) instanceof ThreadDumpsEvent)) {
                // the response to the command
            }
            // The session is closed before the dump items are walked; they are read from the event
            // already received.
            session.close();
            List<String> threads = new ArrayList<String>();
            for (ThreadDumpItem item : ((ThreadDumpsEvent) packet).getThreadDump().getThreadDumpItems()) {
                threads.add(item.getName() + " " + item.getStatus());
            }
            assertTrue(threads.toString(), threads.contains("main THREAD_STATUS_SLEEPING"));
        }
    }
}
