/*
 * When loaded in a JVM, start finds the JDWP agent's socket address among the VM arguments and
 * launches a separate java process that runs main with four arguments: the port, the agent's host,
 * the agent's port and the profiling socket path. That process ends when its stdin pipe from the
 * JVM closes, and it serves one loopback debugger at a time. For each debugger, serve checks the
 * handshake and then connects to the agent, retrying every 100 ms up to 51 tries, and to the Unix
 * domain profiling socket. One thread copies VM packets to the debugger, and another wraps
 * profiling bytes in command set 0x80 packets (command 1 for the 6-byte version, command 2 for
 * data). The calling thread sends the 0x80 command payloads from the debugger, without their
 * 11-byte header, to the profiling socket and sends every other packet to the VM. Both pump
 * threads write to the debugger's stream, so each write holds a lock on that stream.
 */
package com.sap.jvm.impl.profiling;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the vendor JVM's debugging port with its JDWP profiling command set (0x80), which
 * the vendor JVM's JDWP agent serves (the host, not rebuilt). The profiling server agent
 * ({@link ProfilingServer}) opens it with the option {@code jdwp=<port>} in a JVM that also runs the
 * JDK's JDWP agent as a socket server ({@code -agentlib:jdwp=transport=dt_socket,server=y,...}).
 * <p>
 * The port is served by a small process of its own that the agent starts (and that ends with the
 * JVM): a thread of the JVM would be suspended with the JVM's threads whenever the debugger
 * suspends them, and JDWP would stop. It listens on the loopback address, one debugger at a time,
 * does the JDWP handshake, connects to the JDK's agent and forwards each JDWP packet both ways
 * unchanged. The command set 0x80 goes to a session of the JVM's profiling server, over its socket:
 * the payloads of the client's 0x80 command packets are the profiling commands; the session's
 * version goes to the client in a 0x80 packet of command 1, and its deflated profiling packets in
 * 0x80 packets of command 2, as the project's debugging connection reads them. These packets have
 * ids of their own (from 0x80000000 up), apart from those of the JDK agent's events; the client's
 * requests and their replies keep their ids.
 */
public final class JdwpProfilingPort {

    private static final byte[] HANDSHAKE = "JDWP-Handshake".getBytes(StandardCharsets.US_ASCII);
    private static final int PROFILING_COMMAND_SET = 0x80;
    private static final AtomicInteger IDS = new AtomicInteger(Integer.MIN_VALUE);

    /** The process that serves the port; its input is a pipe from the JVM, which ends with it. */
    private static Process server;

    private JdwpProfilingPort() {
    }

    /** In the JVM: starts the process that serves the port, if the JDK's JDWP agent listens on a socket. */
    static void start(int port, File profilingServerSocket) throws IOException {
        String address = address(ManagementFactory.getRuntimeMXBean().getInputArguments());
        if (address == null) {
            System.err.println("Profiling server: no debugging port " + port + " with the profiling command set: this JVM runs no"
                    + " JDWP agent as a socket server (-agentlib:jdwp=transport=dt_socket,server=y,address=<port>,...)");
            return;
        }
        int colon = address.lastIndexOf(':');
        String host = colon <= 0 || address.startsWith("*") ? InetAddress.getLoopbackAddress().getHostAddress() : address.substring(0, colon);
        String classes;
        try {
            classes = Paths.get(JdwpProfilingPort.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        server = new ProcessBuilder(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-XX:-UsePerfData",
                "-Xmx32m", "-cp", classes, JdwpProfilingPort.class.getName(), String.valueOf(port), host,
                address.substring(colon + 1), profilingServerSocket.getPath()))
                .redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    }

    /** The address ({@code [<host>:]<port>}) of the JDK's JDWP agent among the JVM's arguments if it listens on a socket, else null. */
    public static String address(List<String> vmArgs) {
        String agent = vmArgs.stream().filter(a -> a.startsWith("-agentlib:jdwp=") || a.startsWith("-Xrunjdwp:")).findFirst().orElse("");
        return agent.contains("server=y") ? Arrays.stream(agent.substring(agent.indexOf(agent.startsWith("-X") ? ':' : '=') + 1)
                .split(",")).filter(o -> o.startsWith("address=")).map(o -> o.substring(8)).findFirst().orElse(null) : null;
    }

    /** The process that serves the port: {@code <port> <JDWP agent's host> <its port> <profiling server socket>}. */
    public static void main(String[] args) throws IOException {
        Thread watch = new Thread(() -> {
            try {
                while (System.in.read() >= 0) {
                    // nothing comes: the pipe ends with the JVM
                }
            } catch (IOException e) {
                // the same
            }
            System.exit(0);
        }, "JVM watch");
        watch.setDaemon(true);
        watch.start();
        try (ServerSocket port = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress())) {
            while (true) {
                try (Socket client = port.accept()) {
                    serve(client, args[1], Integer.parseInt(args[2]), args[3]);
                } catch (IOException e) {
                    // this client is gone; the next may come
                }
            }
        }
    }

    /** Serves one debugger: the handshake, then its packets until one side ends. */
    private static void serve(Socket client, String host, int jdwpPort, String profilingServerSocket) throws IOException {
        DataInputStream fromClient = new DataInputStream(client.getInputStream());
        OutputStream toClient = client.getOutputStream();
        byte[] handshake = new byte[HANDSHAKE.length];
        fromClient.readFully(handshake);
        if (!Arrays.equals(handshake, HANDSHAKE)) {
            return;
        }
        try (Socket vm = connect(host, jdwpPort);
                SocketChannel profiling = SocketChannel.open(UnixDomainSocketAddress.of(profilingServerSocket))) {
            DataInputStream fromVm = new DataInputStream(vm.getInputStream());
            OutputStream toVm = vm.getOutputStream();
            toVm.write(HANDSHAKE);
            fromVm.readFully(handshake);
            toClient.write(HANDSHAKE);
            start("JDWP from the VM", () -> {
                while (true) {
                    byte[] packet = readPacket(fromVm);
                    synchronized (toClient) {
                        toClient.write(packet);
                    }
                }
            }, client);
            start("Profiling packets", () -> {
                // the server's protocol version (the client has its own), then the version of the
                // packets, after the client's start and flush commands, then the packets
                read(profiling, ByteBuffer.allocate(4));
                send(toClient, 1, read(profiling, ByteBuffer.allocate(6)));
                ByteBuffer data = ByteBuffer.allocate(1 << 16);
                while (profiling.read(data.clear()) >= 0) {
                    send(toClient, 2, data.flip());
                }
            }, null);
            while (true) {
                byte[] packet = readPacket(fromClient);
                if ((packet[8] & 0x80) == 0 && (packet[9] & 0xFF) == PROFILING_COMMAND_SET) {
                    try {
                        ByteBuffer command = ByteBuffer.wrap(packet, 11, packet.length - 11);
                        while (command.hasRemaining()) {
                            profiling.write(command);
                        }
                    } catch (IOException e) {
                        // the profiling session has ended (stop profiling): its commands go nowhere
                    }
                } else {
                    toVm.write(packet);
                }
            }
        }
    }

    /** Connects to the JDK's JDWP agent, which listens again a moment after its last debugger has gone. */
    private static Socket connect(String host, int port) throws IOException {
        for (int i = 0;; i++) {
            try {
                return new Socket(host, port);
            } catch (java.net.ConnectException e) {
                if (i == 50) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
    }

    private interface Pump {
        void run() throws IOException;
    }

    /** Runs a pump in a thread of its own; when it fails, the socket (if any) is closed. */
    private static void start(String name, Pump pump, Socket closeOnEnd) {
        Thread t = new Thread(() -> {
            try {
                pump.run();
            } catch (IOException e) {
                try {
                    if (closeOnEnd != null) {
                        closeOnEnd.close();
                    }
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }

    private static ByteBuffer read(SocketChannel channel, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                throw new IOException("The profiling session ended");
            }
        }
        return buffer.flip();
    }

    /** Sends bytes to the client in a 0x80 packet of the given command, with an id of this port's own. */
    private static void send(OutputStream toClient, int command, ByteBuffer payload) throws IOException {
        byte[] packet = new byte[11 + payload.remaining()];
        ByteBuffer.wrap(packet).putInt(packet.length).putInt(IDS.getAndIncrement()).put((byte) 0)
                .put((byte) PROFILING_COMMAND_SET).put((byte) command).put(payload);
        synchronized (toClient) {
            toClient.write(packet);
        }
    }

    private static byte[] readPacket(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 11) {
            throw new IOException("JDWP packet under 11 bytes");
        }
        byte[] packet = new byte[length];
        ByteBuffer.wrap(packet).putInt(length);
        in.readFully(packet, 4, length - 4);
        return packet;
    }
}
