/*
 * Lets one JDWP debugger and one profiler share a single debugging connection to a JVM. start
 * opens that connection and then runs two AttachThreads, each on its own port. Each AttachThread
 * accepts one client, checks the JDWP handshake and writes the client's packets to the shared
 * connection. Its BackendReaderThread reads either debugging or profiling packets from the same
 * connection and writes them back to that client. The connection field is set in start before any
 * thread runs, and all four threads use it.
 */
package com.sap.jvm.profiling.proxy;

import com.sap.jvm.profiling.DebuggingConnection;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.ProfilingVersion;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A debugging proxy which can be used for profiling and debugging over a
 * single debugging connection to the JVM.
 */
public class DebuggingProfilingProxy {

    private int proxyDebuggingPort;
    private int proxyProfilingPort;

    private String debugHost;
    private int debugPort;

    private DebuggingConnection connection;

    /**
     * Starts a debugging/profiling proxy to a specific host at a specific port.
     * @param args [proxyDebuggingPort] [proxyProfilingPort] [debugHost] [debugPort]
     */
    public static void main(String[] args) {
        // These defaults are never used after parsing. A missing argument or a non-numeric port
        // throws inside the try, and main then prints the usage text and returns.
        int proxyDebuggingPort = -1;
        int proxyProfilingPort = -1;
        String debugHost = null;
        int debugPort = -1;

        try {
            proxyDebuggingPort  = Integer.parseInt(args[0]);
            proxyProfilingPort  = Integer.parseInt(args[1]);
            debugHost           = args[2];
            debugPort           = Integer.parseInt(args[3]);
        }
        catch (Exception ex) {
            System.out.println("The syntax for starting the debugging/profiling proxy is:");
            System.out.println("DebuggingProfilingProxy <proxyDebuggingPort> <proxyProfilingPort> <debugHost> <debugPort>");
            return;
        }

        try {
            DebuggingProfilingProxy debuggingProfilingProxy =
                new DebuggingProfilingProxy(
                    proxyDebuggingPort, proxyProfilingPort, debugHost, debugPort);
            // start blocks until both relays end. An IOException, for example when the connection
            // to the JVM cannot be opened, is printed and main returns.
            debuggingProfilingProxy.start();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the proxy object with given ports.
     * @param proxyDebuggingPort port where proxy listens for debugging connections
     * @param proxyProfilingPort port where proxy listens for profiling connections
     * @param debugHost the debugging host, where the JVM runs
     * @param debugPort the debugging port, where the JVM listens for incoming connects from the proxy
     */
    public DebuggingProfilingProxy(
        int proxyDebuggingPort, int proxyProfilingPort, String debugHost, int debugPort) {

        this.proxyDebuggingPort = proxyDebuggingPort;
        this.proxyProfilingPort = proxyProfilingPort;
        this.debugHost = debugHost;
        this.debugPort = debugPort;
    }

    /**
     * Starts listening to debugger/profiler. This is a blocking call.
     * @throws IOException something happened
     */
    public void start() throws IOException {

        // The connection must exist before the threads start, because both thread classes use it
        // without checking it.
        connection = ProfilingFactory.createDebuggingConnection(debugHost, debugPort, false);

        AttachThread debuggingThread = new AttachThread(false);
        debuggingThread.start();

        AttachThread profilingThread = new AttachThread(true);
        profilingThread.start();

        // Waits for the debugger side first and then the profiler side. An interrupt ends the wait
        // and start returns.
        try {
            debuggingThread.join();
            profilingThread.join();
        }
        catch (InterruptedException ex) { }
    }

    private byte[] readPacket(DataInputStream inputStream) throws IOException {
        // Every JDWP packet starts with a 4-byte big-endian length that counts the whole packet.
        // The JDWP header alone is 11 bytes (length 4, id 4, flags 1, then 2 more), so anything
        // shorter is rejected.
        int packetLength = inputStream.readInt();

        // jdwp packet too small
        if (packetLength < 11)
            throw new IOException("JDWP Packet under 11 bytes");

        // read the data
        ByteArrayOutputStream packet = new ByteArrayOutputStream(Math.min(packetLength, 8192));

        // Writes the length back in big-endian order, so the returned array is the complete
        // packet, header included, and can be forwarded unchanged.
        packet.write((packetLength >>> 24) & 0xff);
        packet.write((packetLength >>> 16) & 0xff);
        packet.write((packetLength >>> 8) & 0xff);
        packet.write((packetLength >>> 0) & 0xff);

        byte[] buffer = new byte[8192];
        // readInt already consumed 4 bytes. read can return fewer bytes than asked for, which is
        // why this loops, and it throws EOFException on end of stream. Example: a packet of length
        // 11 has 7 bytes left, and the 8192-byte buffer takes them in one or more reads.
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
     * A thread which listens for incoming connections from the debugger or
     * profiler.
     */
    private class AttachThread extends Thread {

        /**
         * Selects the listening port here, and which of the connection's two streams the
         * BackendReaderThread serves.
         */
        private boolean isProfiling;

        public AttachThread(boolean isProfiling) {
            this.isProfiling = isProfiling;
        }

        @Override
        public void run() {

            try {
                int port = (isProfiling ? proxyProfilingPort : proxyDebuggingPort);

                // The server socket is closed right after accept, so each thread serves exactly
                // one client. A second connection to the port is refused.
                ServerSocket serverSocket = new ServerSocket(port);
                Socket socket = serverSocket.accept();
                serverSocket.close();

                InputStream inputStream = socket.getInputStream();
                OutputStream outputStream = socket.getOutputStream();

                // handshake
                byte[] handshakeFromBackend = new byte[JdwpPacket.JDWP_HANDSHAKE.length];
                int offset = 0;

                // Loops because read may deliver the handshake in pieces. The client must send
                // exactly the JDWP handshake bytes before anything else.
                while (offset < handshakeFromBackend.length) {
                    int len = inputStream.read(handshakeFromBackend, offset, handshakeFromBackend.length - offset);
                    if (len < 0) {
                        throw new IOException("Error during reading JDWP handshake.");
                    }

                    offset += len;
                }
                
                // A wrong handshake closes this client's streams and ends only this thread through
                // the catch below. The other port keeps working.
                if (!Arrays.equals(handshakeFromBackend, JdwpPacket.JDWP_HANDSHAKE)) {
                    outputStream.close();
                    inputStream.close();
                    throw new IOException("Illegal handshake received.");
                }

                // Echoes the handshake back, as JDWP requires, before any packet is relayed.
                outputStream.write(JdwpPacket.JDWP_HANDSHAKE);
                outputStream.flush();

                if (isProfiling) {
                    // the connection took the VM's profiling version packet in: the profiler gets it first
                    ProfilingVersion v = connection.getVersion();
                    // The packet is 4+4+1+1+1+2+2+2 = 17 bytes: length 17, id 0, flags 0, the
                    // bytes 0x80 and 1, then the major, minor and micro versions each cut to a
                    // short.
                    outputStream.write(ByteBuffer.allocate(17).putInt(17).putInt(0).put((byte) 0).put((byte) 0x80).put((byte) 1)
                        .putShort((short) v.getMajorVersion()).putShort((short) v.getMinorVersion()).putShort((short) v.getMicroVersion()).array());
                }

                // The reader is started before read blocks, so VM replies reach the client while
                // its commands are still being forwarded. join then waits for the backend side
                // after the client side ends.
                BackendReaderThread backendReaderThread =
                    new BackendReaderThread(isProfiling, outputStream);
                backendReaderThread.start();

                read(new DataInputStream(inputStream));

                backendReaderThread.join();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            } catch (InterruptedException ex) { }
        }

        /**
         * Forwards each client packet whole to the shared connection. Any IOException ends the
         * loop silently, including end of stream and a packet under 11 bytes.
         */
        private void read(DataInputStream inputStream) {
            while (true) {
                try {
                    byte[] packet = readPacket(inputStream);
                    connection.write(packet);
                }
                catch (IOException ex) {
                    break;
                }
            }
        }
    }

    /**
     * A thread to read packets from the backend (profiler or vm) and send it
     * back to the front end (profiler or debugger).
     */
    private class BackendReaderThread extends Thread {

        private boolean isProfiling;
        private OutputStream outputStream;

        public BackendReaderThread(boolean isProfiling, OutputStream outputStream) {
            this.isProfiling = isProfiling;
            this.outputStream = outputStream;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    byte[] packet;

                    // Each thread reads only its own stream from the shared connection, so
                    // debugging and profiling replies reach the right client.
                    if (isProfiling)
                        packet = connection.readProfilingPacket();
                    else
                        packet = connection.readDebuggingPacket();

                    if (packet == null) // end of the profiling stream
                        break;
                    outputStream.write(packet);
                }
                catch (IOException ex) {
                    break;
                }
            }
        }
    }
}
