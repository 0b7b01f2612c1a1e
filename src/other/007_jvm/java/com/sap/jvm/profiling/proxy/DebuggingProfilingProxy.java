/*
 * Relays JDWP between two local listening ports and one DebuggingConnection to the target: start
 * opens the connection, then runs one AttachThread per port. Each AttachThread accepts one client,
 * echoes the JDWP handshake and copies whole packets from the client into the shared connection.
 * Its BackendReaderThread copies packets the other way, taking debugging or profiling packets
 * according to the port. The connection field is set in start before any thread runs, and all four
 * relay threads share it.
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

/**
 * Proxy that forwards JDWP packets between a debugging client, a profiling
 * client and a single debugging connection.
 * 
 */
public class DebuggingProfilingProxy 
{
	private int proxyDebuggingPort;
	private int proxyProfilingPort;
	private String debugHost;
	private int debugPort;
	private DebuggingConnection connection;
	
	public static void main(String[] args)
		{
		int proxyDebuggingPort = -1;
		int proxyProfilingPort = -1;
		String debugHost = null;
		int debugPort = -1;
	
		// Arguments are positional: debugging port, profiling port, debug host, debug port; a
		// missing or non-numeric one prints the usage, and the variables keep their -1 or null
		// values.
		try
			{
			proxyDebuggingPort = Integer.parseInt(args[0]);
			proxyProfilingPort = Integer.parseInt(args[1]);
			debugHost = args[2];
			debugPort = Integer.parseInt(args[3]);
			}
		catch(Exception ex)
			{
			System.out.println("The syntax for starting the debugging/profiling proxy is:");
			System.out.println("DebuggingProfilingProxy <proxyDebuggingPort> <proxyProfilingPort> <debugHost> <debugPort>");
			}
			try
				{
				DebuggingProfilingProxy debuggingProfilingProxy = new DebuggingProfilingProxy(proxyDebuggingPort, proxyProfilingPort, debugHost, debugPort);
				debuggingProfilingProxy.start();
				}
			catch (IOException ex) 
				{
				ex.printStackTrace();
				}
		}
	
	public DebuggingProfilingProxy(int proxyDebuggingPort, int proxyProfilingPort, String debugHost, int debugPort)
		{
		super();
		this.proxyDebuggingPort = proxyDebuggingPort;
		this.proxyProfilingPort = proxyProfilingPort;
		this.debugHost = debugHost;
		this.debugPort = debugPort;
		}
	
	/**
	 * Starts the debugging/profiling proxy.
	 * 
	 * @throws IOException
	 */
	public void start() throws IOException
		{
		// The connection must exist before either AttachThread starts, because their loops use it
		// as soon as a client has shaken hands.
		connection = ProfilingFactory.createDebuggingConnection(debugHost, debugPort, false);
		
		// One thread per port; the boolean picks the listening port and which of the connection's
		// packet streams is relayed back.
		AttachThread debuggingThread = new AttachThread(false);
		debuggingThread.start();
		
		AttachThread profilingThread = new AttachThread(true);
		profilingThread.start();
		
		try 
			{
			// start returns only after both client sessions have ended; an interrupt ends the wait
			// early without stopping the threads.
			debuggingThread.join();
			profilingThread.join();
			}
		catch (InterruptedException ex) 
			{
			// ignore
			}
		}
	
	/**
	 * Reads one JDWP packet whose first four bytes give its total length, themselves included, and
	 * returns it with those length bytes restored at the front so it can be forwarded unchanged.
	 */
	private byte[] readPacket(DataInputStream inputStream) throws IOException
		{  
		int packetLength = inputStream.readInt();
		// 11 bytes is the JDWP header size: length, id, flags, then command set and command or an
		// error code; anything shorter cannot be a packet.
		if( packetLength < 11 )
			{
			throw new IOException("JDWP Packet under 11 bytes");
			}
		
		// The initial capacity is capped at 8192, so a huge declared length allocates nothing up
		// front; the stream grows as data arrives.
		ByteArrayOutputStream packet = new ByteArrayOutputStream(Math.min(packetLength, 8192));
		// Big-endian write of the length, e.g. 300 becomes 00 00 01 2C, matching how readInt
		// decoded it.
		packet.write(packetLength >>> 24 & 0xFF);
		packet.write(packetLength >>> 16 & 0xFF);
		packet.write(packetLength >>> 8 & 0xFF);
		packet.write(packetLength >>> 0 & 0xFF);
		
		// The body is copied in chunks of at most 8192 bytes, e.g. a length of 20000 leaves 19996
		// bytes, read as 8192, 8192 and 3612; readFully throws EOFException if the client closes
		// mid-packet.
		int remaining = packetLength - 4;
		byte[] chunk = new byte[Math.min(remaining, 8192)];
		while (remaining > 0)
			{
			int count = Math.min(remaining, chunk.length);
			inputStream.readFully(chunk, 0, count);
			packet.write(chunk, 0, count);
			remaining -= count;
			}
		
		return packet.toByteArray();
		}
	
	/**
	 * Serves one listening port for a single client: after the handshake it starts the reverse
	 * relay and then runs the client-to-target relay on its own thread until the client stream
	 * ends.
	 */
	private class AttachThread extends Thread
		{		
		private boolean isProfiling;
		
		public AttachThread(boolean isProfiling)
			{
			super();
			this.isProfiling = isProfiling;
			}

		@Override
		public void run() 
		{
		try
			{
			int port = this.isProfiling ? proxyProfilingPort : proxyDebuggingPort;
			ServerSocket serverSocket = new ServerSocket(port);
			
			// Only one client is accepted per port; no further accept is made.
			Socket socket = serverSocket.accept();
			
			InputStream inputStream = socket.getInputStream();
			OutputStream outputStream = socket.getOutputStream();
			
			byte[] handshakeFromBackend = new byte[JdwpPacket.JDWP_HANDSHAKE.length];
			
			// read may return fewer bytes than asked, so this loops until the full handshake
			// length has arrived; -1 before then means the client left.
			int offset = 0;
			while (offset < handshakeFromBackend.length)
				{			
				int read = inputStream.read(handshakeFromBackend, offset, handshakeFromBackend.length - offset);
				if (read < 0)
					{
					throw new IOException("Error during reading JDWP handshake.");
					}
				offset += read;
				}
			
			// The client must send the exact JDWP handshake bytes; the proxy answers with the same
			// bytes itself, and the handshake is not passed on to the connection.
			if (Arrays.equals(handshakeFromBackend, JdwpPacket.JDWP_HANDSHAKE))
				{
				// handshake is ok. send it back to the backend
				outputStream.write(JdwpPacket.JDWP_HANDSHAKE);
				outputStream.flush();
				}
			else 
				{
				// illegal handshake. terminate
				outputStream.close();
				inputStream.close();
				throw new IOException("Illegal handshake received.");
				}
			
			// The reverse relay starts only after the handshake reply is flushed, so no target
			// packet can reach the client ahead of it.
			BackendReaderThread backendReaderThread = new BackendReaderThread(this.isProfiling, outputStream);
			backendReaderThread.start();
			
			// Runs on this thread until the client stream fails or ends; any IOException, end of
			// stream included, stops the loop silently.
			read(new DataInputStream(inputStream));
			
			// Waits for the reverse relay, which stops only when reading from the connection or
			// writing to the client throws.
			backendReaderThread.join();
			}
		catch (IOException ex) 
			{
			ex.printStackTrace();
			}
		catch (InterruptedException ex) 
			{
			// ignore
			}
		}
		
		private void read(DataInputStream inputStream)
			{
			try 
				{
				while (true)
					{
					byte[] packet = readPacket(inputStream);
					connection.write(packet);
					}
				} 
			catch (IOException ex) 
				{
				// ignore
				}			
			}
		}
	
	private class BackendReaderThread extends Thread
		{
		private boolean isProfiling;
		private OutputStream outputStream;
		
		public BackendReaderThread(boolean isProfiling, OutputStream outputStream)
			{
			super();
			this.isProfiling = isProfiling;
			this.outputStream = outputStream;
			}

		public void run()
			{
			try
				{
				while (true)
					{
					// The flag fixed at construction picks which of the connection's two read
					// methods feeds this client, so debugging and profiling packets reach their
					// own ports.
					byte[] packet = this.isProfiling ? connection.readProfilingPacket() : connection.readDebuggingPacket();
					outputStream.write(packet);
					}
				}
			catch (IOException ex)
				{
				// ignore
				}
			}		
		}
}
