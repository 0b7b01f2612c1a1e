/*
 * Relays JDWP between one local client and a DebuggingConnection, sleeping for a fixed latency
 * before forwarding each packet in either direction. The client-to-target loop records each
 * command's set and command under its packet id, and the target-to-client thread looks them up to
 * classify replies. getSendLatency and getReceiveLatency decide each delay. In fast_suspend mode
 * they skip it for a listed group of commands while the VM counts as suspended, which the
 * isSuspended flag tracks and both directions read and write.
 */
package com.sap.jvm.profiling.proxy;

import com.sap.jvm.profiling.DebuggingConnection;
import com.sap.jvm.profiling.ProfilingFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;

/**
 * JDWP proxy that delays the forwarded packets by a configurable latency.
 * 
 */
public class LatencyJdwpProxy {
	private int proxyDebuggingPort;
	private String debugHost;
	private int debugPort;
	private int latency;
	private DebuggingConnection connection;
	/**
	 * Set by a reply to VirtualMachine.Suspend or by the fast_suspend option, and cleared when a
	 * resume command is sent; the listed commands go without delay only while it is true.
	 */
	private boolean isSuspended;
	private boolean useFastSuspendedCalls;
	/**
	 * When true, the set and command of every packet that will be delayed are printed to standard
	 * output, in both directions.
	 */
	private boolean dumpSlowCommands;

	/**
	 * Keyed by packet id; entries are written for every client command and are not removed here,
	 * and a reused id overwrites the earlier entry.
	 */
	private HashMap<Integer, Integer> idToSet = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> idToCommand = new HashMap<Integer, Integer>();

	public static void main(String[] args) throws Exception {
		int proxyDebuggingPort = -1;
		String debugHost = null;
		int debugPort = -1;
		int latency = 0;

		try {
			proxyDebuggingPort = Integer.parseInt(args[0]);
			debugHost = args[1];
			debugPort = Integer.parseInt(args[2]);
			latency = Integer.parseInt(args[3]);
		} catch (Exception ex) {
			System.out.println("The syntax for starting the debugging/profiling proxy is:");
			System.out.println(
					"DebuggingProfilingProxy <proxyDebuggingPort> <debugHost> <debugPort> <latency in ms> [<debug>] [<fast_suspend>]");
		}
		LatencyJdwpProxy proxy = new LatencyJdwpProxy(proxyDebuggingPort, debugHost, debugPort, latency);
		// Optional flags may appear anywhere after the four positional arguments, e.g. "8000 host
		// 8001 200 debug fast_suspend"; fast_suspend also starts out suspended, so listed commands
		// go undelayed until the first resume is sent.
		for (String arg : args) {
			if ("debug".equals(arg)) {
				proxy.dumpSlowCommands = true;
			} else if ("fast_suspend".equals(arg)) {			
				proxy.useFastSuspendedCalls = true;
				proxy.isSuspended = true;
			}
		}
		proxy.start();
	}

	public LatencyJdwpProxy(int proxyDebuggingPort, String debugHost, int debugPort, int latency) {
		super();
		this.proxyDebuggingPort = proxyDebuggingPort;
		this.debugHost = debugHost;
		this.debugPort = debugPort;
		this.latency = latency;
	}

	/**
	 * Starts the debugging/profiling proxy.
	 * 
	 * @throws Exception
	 */
	public void start() throws Exception {
		// The connection must be made before the client is served, since both relay directions use
		// it.
		connection = ProfilingFactory.createDebuggingConnection(debugHost, debugPort, false);

		AttachThread debuggingThread = new AttachThread();
		// run is called directly, so the client session runs on the calling thread and start
		// returns only after that session ends.
		debuggingThread.run();

		debuggingThread.join();
	}

	private byte[] readPacket(DataInputStream inputStream) throws IOException {
		int packetLength = inputStream.readInt();
		if (packetLength < 11) {
			throw new IOException("JDWP Packet under 11 bytes");
		}

		ByteArrayOutputStream packet = new ByteArrayOutputStream(Math.min(packetLength, 8192));
		packet.write(packetLength >>> 24 & 0xFF);
		packet.write(packetLength >>> 16 & 0xFF);
		packet.write(packetLength >>> 8 & 0xFF);
		packet.write(packetLength >>> 0 & 0xFF);

		int remaining = packetLength - 4;
		byte[] chunk = new byte[Math.min(remaining, 8192)];
		while (remaining > 0) {
			int count = Math.min(remaining, chunk.length);
			inputStream.readFully(chunk, 0, count);
			packet.write(chunk, 0, count);
			remaining -= count;
		}

		return packet.toByteArray();
	}

	private class AttachThread extends Thread {

		@Override
		public void run() {
			try {

				ServerSocket serverSocket = new ServerSocket(proxyDebuggingPort);

				Socket socket = serverSocket.accept();

				InputStream inputStream = socket.getInputStream();
				OutputStream outputStream = socket.getOutputStream();

				byte[] handshakeFromBackend = new byte[JdwpPacket.JDWP_HANDSHAKE.length];

				int offset = 0;
				while (offset < handshakeFromBackend.length) {
					int read = inputStream.read(handshakeFromBackend, offset, handshakeFromBackend.length - offset);
					if (read < 0) {
						throw new IOException("Error during reading JDWP handshake.");
					}
					offset += read;
				}

				if (Arrays.equals(handshakeFromBackend, JdwpPacket.JDWP_HANDSHAKE)) {
					// handshake is ok. send it back to the backend
					outputStream.write(JdwpPacket.JDWP_HANDSHAKE);
					outputStream.flush();
				} else {
					// illegal handshake. terminate
					outputStream.close();
					inputStream.close();
					throw new IOException("Illegal handshake received.");
				}

				BackendReaderThread backendReaderThread = new BackendReaderThread(outputStream);
				backendReaderThread.start();

				read(new DataInputStream(inputStream));

				backendReaderThread.join();
			} catch (IOException ex) {
				// ignore
			} catch (InterruptedException ex) {
				// ignore
			}
		}

		private void read(DataInputStream inputStream) {
			try {
				while (true) {
					byte[] packet = readPacket(inputStream);

					// Packet id from header bytes 4 to 7, with byte 4 as the lowest; the reply
					// reader builds its key the same way, so a reply finds its command's entry.
					int id = packet[4] & 0x000000FF;
					id += (packet[5] & 0x000000FF) << 8;
					id += (packet[6] & 0x000000FF) << 16;
					id += (packet[7] & 0x000000FF) << 24;

					// In a command packet, bytes 9 and 10 hold the command set and command; they
					// are stored because a reply carries an error code in those bytes instead.
					idToSet.put(id, (int) packet[9]);
					idToCommand.put(id, (int) packet[10]);

					// Decided before the sleep, so a resume command clears isSuspended even while
					// it is itself being delayed.
					int realLatency = getSendLatency(packet[9], packet[10]);

					if (realLatency > 0) {
						try {
							Thread.sleep(realLatency);
						} catch (InterruptedException e) {
							// ignore
						}
					}

					// The packet is forwarded unchanged; only its timing is altered.
					connection.write(packet);
				}
			} catch (IOException ex) {
				// ignore
			}
		}
	}

	/**
	 * e.g. in fast_suspend mode after a suspend reply, set 11 command 1 returns 0, while set 1
	 * command 9 clears the flag and still waits the full latency.
	 */
	private int getSendLatency(int set, int command) {
		// No resume pair is in the listed group, so this early return never skips the resume
		// checks below.
		if (isSuspended && isFastSuspendCommand(set, command)) {
			return 0;
		}

		if (set == 1 && command == 9) {
			// VirtualMachine.Resume leaves the suspended state
			isSuspended = false;
		}

		if (set == 11 && command == 3) {
			// ThreadReference.Resume leaves the suspended state
			isSuspended = false;
		}

		// Only commands that are about to be delayed reach this print.
		if (dumpSlowCommands) {
			System.out.println(set + " " + command);
		}

		return latency;
	}

	/**
	 * Same decision for packets from the target, using the recorded command for replies; it is
	 * also the only place that enters the suspended state at run time.
	 */
	private int getReceiveLatency(int set, int command) {
		// Entering the suspended state needs the fast_suspend option; without it isSuspended stays
		// false and every packet gets the full latency.
		if (useFastSuspendedCalls && set == 1 && command == 8) {
			// reply to VirtualMachine.Suspend: no latency, set flag
			isSuspended = true;
			return 0;
		}		
		
		if (isSuspended && isFastSuspendCommand(set, command)) {
			return 0;
		}

		if (dumpSlowCommands) {
			System.out.println(set + " " + command);
		}

		return latency;
	}

	/**
	 * Set and command pairs that pass without delay while suspended; any set not listed gives
	 * false.
	 */
	private boolean isFastSuspendCommand(int set, int command) {
		if (set == 11) {
			return command == 1 || command == 4 || command == 5;
		}
		if (set == 12) {
			return command == 1 || command == 2;
		}
		if (set == 2) {
			return command == 10 || command == 14;
		}
		if (set == 3) {
			return command == 1;
		}
		if (set == 6) {
			return command == 1;
		}
		if (set == 9) {
			return command == 1;
		}
		return false;
	}

	private class BackendReaderThread extends Thread {
		private OutputStream outputStream;

		public BackendReaderThread(OutputStream outputStream) {
			super();
			this.outputStream = outputStream;
		}

		public void run() {
			try {
				while (true) {

					byte[] packet = connection.readDebuggingPacket();

					int id = packet[4] & 0x000000FF;
					id += (packet[5] & 0x000000FF) << 8;
					id += (packet[6] & 0x000000FF) << 16;
					id += (packet[7] & 0x000000FF) << 24;

					// Looked up by the id a reply shares with its command; packets that answer no
					// recorded command find no entry.
					Integer set = idToSet.get(id);
					Integer command = idToCommand.get(id);
					if (set == null || command == null) {
						// packet does not answer a recorded command (e.g. an event): its header holds set and command
						set = (int) packet[9];
						command = (int) packet[10];
					}
					// e.g. the reply to a recorded VirtualMachine.Suspend, set 1 command 8, enters
					// the suspended state here and is forwarded without delay.
					int realLatency = getReceiveLatency(set, command);
					if (realLatency > 0) {
						try {
							Thread.sleep(realLatency);
						} catch (InterruptedException e) {
							// ignore
						}
					}

					// Forwarded unchanged; a failing write or read ends this thread silently.
					outputStream.write(packet);
				}
			} catch (IOException ex) {
				// ignore
			}
		}
	}
}
