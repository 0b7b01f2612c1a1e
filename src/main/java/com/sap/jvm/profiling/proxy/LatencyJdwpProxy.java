/*
 * Forwards one JDWP debugger to a JVM over a debugging connection and adds a fixed delay to
 * packets in both directions. The client side reads each command, records its id's command set and
 * command in two maps, sleeps and writes to the connection. A BackendReaderThread reads VM
 * packets, looks up the set and command of the request each one answers, sleeps and writes to the
 * client. With fast_suspend, listed commands pass with no delay while isSuspended is set. The two
 * threads share the maps and flags.
 */
package com.sap.jvm.profiling.proxy;

import com.sap.jvm.profiling.DebuggingConnection;
import com.sap.jvm.profiling.ProfilingFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A debugging proxy which can be used to measure different latency organizations.
 */
public class LatencyJdwpProxy {

    private int proxyDebuggingPort;

    private String debugHost;
    private int debugPort;

    /**
     * Milliseconds slept before each delayed packet, once for each direction.
     */
    private int latency;
    private DebuggingConnection connection;

    /**
     * Set by the fast_suspend option and by a received packet with set 1, command 8. Cleared when
     * the client sends set 1, command 9 or set 11, command 3.
     */
    private boolean isSuspended;
    private boolean useFastSuspendedCalls;
    private boolean dumpSlowCommands;

    /**
     * Keys are ids of client commands and values are their set and command bytes. A reply carries
     * an error code in those header bytes, so it is matched to its request through these maps.
     */
    private HashMap<Integer, Integer> idToSet = new HashMap<Integer, Integer>();
    private HashMap<Integer, Integer> idToCommand = new HashMap<Integer, Integer>();

    public static void main(String[] args) throws Exception {
        // These defaults are never used after parsing: a bad or missing argument prints the usage
        // text and returns.
        int proxyDebuggingPort = -1;
        String debugHost = null;
        int debugPort = -1;
        int latency = 0;

        try {
            proxyDebuggingPort  = Integer.parseInt(args[0]);
            debugHost           = args[1];
            debugPort           = Integer.parseInt(args[2]);
            latency             = Integer.parseInt(args[3]);
        }
        catch (Exception ex) {
            System.out.println("The syntax for starting the debugging/profiling proxy is:");
            System.out.println("LatencyJdwpProxy <proxyDebuggingPort> <debugHost> <debugPort> <latency in ms> [<debug>] [<fast_suspend>]");
            return;
        }

        LatencyJdwpProxy latencyJdwpProxy = new LatencyJdwpProxy(proxyDebuggingPort, debugHost, debugPort, latency);

        // Scans every argument, the four required ones included, for the optional words.
        // fast_suspend also starts in the suspended state, so the first listed commands are
        // already fast.
        for (String arg: args) {
            if ("debug".equals(arg))
                latencyJdwpProxy.dumpSlowCommands = true;
            else if ("fast_suspend".equals(arg)) {
                latencyJdwpProxy.useFastSuspendedCalls = true;
                latencyJdwpProxy.isSuspended = true;
            }
        }

        latencyJdwpProxy.start();
    }

    /**
     * Creates the proxy object with given ports.
     * @param proxyDebuggingPort port where proxy listens for debugging connections
     * @param debugHost the debugging host, where the JVM runs
     * @param debugPort the debugging port, where the JVM listens for incoming connects from the proxy
     * @param latency the latency in milliseconds added to forwarded packets
     */
    public LatencyJdwpProxy(int proxyDebuggingPort, String debugHost, int debugPort, int latency) {
        this.proxyDebuggingPort = proxyDebuggingPort;
        this.debugHost = debugHost;
        this.debugPort = debugPort;
        this.latency = latency;
    }

    /**
     * Starts listening to debugger. This is a blocking call.
     * @throws Exception something happened
     */
    public void start() throws Exception {

        // The connection must exist before the attach code runs, because both sides use it without
        // checking it.
        connection = ProfilingFactory.createDebuggingConnection(debugHost, debugPort, false);

        // run is called directly, so the attach work happens on the calling thread and start
        // blocks there. The join that follows returns at once, because this thread was never
        // started.
        AttachThread debuggingThread = new AttachThread();
        debuggingThread.run();

        debuggingThread.join();
    }

    /**
     * Reads one length-prefixed JDWP packet. It rejects lengths under the 11-byte header, restores
     * the 4 length bytes in big-endian order and loops until the rest arrives. It throws
     * EOFException if the stream ends first.
     */
    private byte[] readPacket(DataInputStream inputStream) throws IOException {
        int packetLength = inputStream.readInt();

        // jdwp packet too small
        if (packetLength < 11)
            throw new IOException("JDWP Packet under 11 bytes");

        // read the data
        ByteArrayOutputStream packet = new ByteArrayOutputStream(Math.min(packetLength, 8192));

        packet.write((packetLength >>> 24) & 0xff);
        packet.write((packetLength >>> 16) & 0xff);
        packet.write((packetLength >>> 8) & 0xff);
        packet.write((packetLength >>> 0) & 0xff);

        byte[] buffer = new byte[8192];
        int remaining = packetLength - 4;
        while (remaining > 0) {
            int len = inputStream.read(buffer, 0, Math.min(buffer.length, remaining));
            if (len < 0)
                throw new EOFException();
            packet.write(buffer, 0, len);
            remaining -= len;
        }

        return packet.toByteArray();
    }

    /**
     * A thread which listens for incoming connections from the debugger.
     */
    private class AttachThread extends Thread {

        @Override
        public void run() {

            try {
                int port = proxyDebuggingPort;

                // Accepts a single client and then closes the server socket, so a new debugger
                // session needs a new proxy.
                ServerSocket serverSocket = new ServerSocket(port);
                Socket socket = serverSocket.accept();
                serverSocket.close();

                InputStream inputStream = socket.getInputStream();
                OutputStream outputStream = socket.getOutputStream();

                // handshake
                byte[] handshakeFromBackend = new byte[JdwpPacket.JDWP_HANDSHAKE.length];
                int offset = 0;

                while (offset < handshakeFromBackend.length) {
                    int len = inputStream.read(handshakeFromBackend, offset, handshakeFromBackend.length - offset);
                    if (len < 0) {
                        throw new IOException("Error during reading JDWP handshake.");
                    }

                    offset += len;
                }
                
                // A wrong handshake closes the streams. The IOException is caught in run with no
                // output, so the proxy simply stops.
                if (!Arrays.equals(handshakeFromBackend, JdwpPacket.JDWP_HANDSHAKE)) {
                    outputStream.close();
                    inputStream.close();
                    throw new IOException("Illegal handshake received.");
                }

                // Echoes the handshake before any packet is relayed, as JDWP requires.
                outputStream.write(JdwpPacket.JDWP_HANDSHAKE);
                outputStream.flush();

                // Started before read blocks, so replies flow back while commands go out.
                BackendReaderThread backendReaderThread =
                    new BackendReaderThread(outputStream);
                backendReaderThread.start();

                read(new DataInputStream(inputStream));

                backendReaderThread.join();
            }
            catch (IOException ex) {
            } catch (InterruptedException ex) { }
        }

        private void read(DataInputStream inputStream) {
            while (true) {
                try {
                    byte[] packet = readPacket(inputStream);
                    // The id is in bytes 4 to 7 and is assembled here with byte 4 lowest.
                    // BackendReaderThread assembles it the same way, so a reply's key matches its
                    // request's key.
                    int id = (packet[4] & 0xFF);
                    id += (packet[5] & 0xFF) << 8;
                    id += (packet[6] & 0xFF) << 16;
                    id += (packet[7] & 0xFF) << 24;

                    // Bytes 9 and 10 of a command are its set and command. Example: id 5 with set
                    // 1, command 9 stores 5 to 1 and 5 to 9.
                    idToSet.put(id, (int)packet[9]);
                    idToCommand.put(id, (int)packet[10]);

                    // Called for every command before the write, so a command that clears
                    // isSuspended does so before the VM sees it.
                    int realLatency = getSendLatency(packet[9], packet[10]);

                    if (realLatency > 0) {
                        try {
                            // One thread does the sleeping, so each delay also holds back every
                            // later command. Delays add up in order instead of overlapping.
                            Thread.sleep(realLatency);
                        } catch (InterruptedException ex) { }
                    }
                    connection.write(packet);
                }
                catch (IOException ex) {
                    break;
                }
            }
        }
    }

    /**
     * Fast commands are checked first and return 0 without touching the state. Set 1, command 9
     * and set 11, command 3 clear isSuspended and are still delayed themselves. Example: while
     * suspended, set 11, command 1 gets 0 ms. Then set 1, command 9 gets the full latency and ends
     * the suspended state.
     */
    private int getSendLatency(int set, int command) {
        if (isSuspended && isFastSuspendCommand(set, command))
            return 0;

        if (set == 0x01 && command == 0x09)
            isSuspended = false;

        if (set == 0x0b && command == 0x03)
            isSuspended = false;

        // With debug on, prints only the commands that get the delay.
        if (dumpSlowCommands)
            System.out.println(set + " " + command);

        return latency;
    }

    /**
     * Example: the client sends set 1, command 8 with id 7. The reply with id 7 maps back to 1 and
     * 8, so with fast_suspend it sets isSuspended and passes with 0 ms.
     */
    private int getReceiveLatency(int set, int command) {
        if (useFastSuspendedCalls && set == 0x01 && command == 0x08) {
            isSuspended = true;
            return 0;
        }

        if (isSuspended && isFastSuspendCommand(set, command))
            return 0;

        if (dumpSlowCommands)
            System.out.println(set + " " + command);

        return latency;
    }

    // commands that are forwarded without latency while the VM is suspended
    private boolean isFastSuspendCommand(int set, int command) {
        // Any set not listed here, and any command not named for a listed set, is delayed.
        // Example: set 0x0c, command 0x03 gets the full latency.
        if (set == 0x0b) {
            return (command == 0x01 || command == 0x04 || command == 0x05);
        }

        if (set == 0x0c) {
            return (command == 0x01 || command == 0x02);
        }

        if (set == 0x02) {
            return (command == 0x0a || command == 0x0e);
        }

        if (set == 0x03) {
            return (command == 0x01);
        }

        if (set == 0x06) {
            // Method
            return (command == 0x01); // Line Table
        }

        if (set == 0x09) {
            // Object Reference
            return (command == 0x01); // Reference Type
        }

        return false;
    }

    /**
     * A thread to read packets from the backend (vm) and send it
     * back to the front end (debugger).
     */
    private class BackendReaderThread extends Thread {

        private OutputStream outputStream;

        public BackendReaderThread(OutputStream outputStream) {
            this.outputStream = outputStream;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    byte[] packet;

                    // Reply ids are looked up in maps that the client thread fills, so a reply is
                    // only matched if its request was recorded first.
                    packet = connection.readDebuggingPacket();
                    int id = (packet[4] & 0xFF);
                    id += (packet[5] & 0xFF) << 8;
                    id += (packet[6] & 0xFF) << 16;
                    id += (packet[7] & 0xFF) << 24;

                    Integer set = idToSet.get(id);
                    Integer command = idToCommand.get(id);

                    // An event from the VM answers no request: its own header holds set and command.
                    int realLatency = set == null ? getReceiveLatency(packet[9], packet[10]) : getReceiveLatency(set, command);
                    // Sleeping on this single thread delays every later VM packet as well, events
                    // included.
                    if (realLatency > 0) {
                        try {
                            Thread.sleep(realLatency);
                        } catch (InterruptedException ex) { }
                    }

                    outputStream.write(packet);
                }
                catch (IOException ex) {
                    break;
                }
            }
        }
    }
}
