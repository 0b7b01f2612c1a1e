/*
 * Holds the accepting side of the same daemon handshake, plus small helpers. createRegistry starts
 * an RMI registry whose server sockets peek at each new connection. A client that sends the
 * handshake gets it echoed byte by byte and is passed to the callback. Other clients are rewound
 * and returned to RMI as usual. The remaining helpers build fixed byte messages and relay data
 * between streams on background threads.
 */
package com.sap.jvm.inspector.jvmmon;

import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.util.misc.UTF8Util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

public class JvmmondUtils {

	/**
	 * Sent and echoed as single bytes; client and server compare it char by char.
	 */
	public final static char[] HANDSHAKE = { 's', 'a', 'p', 'j', 'v', 'm', 'm', 'o', 'n', 'd', 't', 'e', 's', 't' };
	
	/**
	 * Only gates printing of stack traces in the relay threads.
	 */
	private final static boolean DEBUG = "true".equals(System.getProperty("com.sap.jvm.inspector.jvmmon.JvmmondUtils.debug"));
	
	/**
	 * How long accept waits for a client's first bytes, so a client that sends nothing does not
	 * hold up the accepting thread.
	 */
	private final static int HANDSHAKE_TIMEOUT_MS = 5000;
	
	private static class ServerSocketFactory implements RMIServerSocketFactory {

		private final NewProtocollCallback callback;
		
		public ServerSocketFactory(NewProtocollCallback callback) {
			this.callback = callback;
		}
		
		/**
		 * Called by RMI for each listening port; every socket it makes is a ServerSocketWrapper
		 * sharing the one callback.
		 */
		public ServerSocket createServerSocket(int port) throws IOException {
			return new ServerSocketWrapper(port, callback);
		}
	}
	
	private static class ClientSocketFactory implements RMIClientSocketFactory {

		/**
		 * The registry's outgoing side uses plain sockets and sends no handshake.
		 */
		public Socket createSocket(String host, int port) throws IOException {
			return new Socket(host, port);
		}
	}
	
	/**
	 * Peeks at each accepted connection. Clients that send the whole handshake go to the callback,
	 * and accept keeps waiting. Any other client, also one that sends nothing within
	 * HANDSHAKE_TIMEOUT_MS, is returned to RMI with its input rewound.
	 */
	private static class ServerSocketWrapper extends ServerSocket {

		private final NewProtocollCallback callback;
		
		public ServerSocketWrapper(int port, NewProtocollCallback callback) throws IOException {
			super(port);
			this.callback = callback; 
		}
		
		@Override
		public Socket accept() throws IOException {
			
			while (true) {
				
				// The wrapper keeps one buffered stream, so bytes peeked here stay available to
				// RMI after reset.
				ClientSocketWrapper client = new ClientSocketWrapper();
				implAccept(client);
				// The timeout covers only the handshake reads and is cleared to 0 in finally.
				client.setSoTimeout(HANDSHAKE_TIMEOUT_MS);
				
				BufferedInputStream bis = client.getInputStream();
	
				boolean isNewProtocol = false;
				// Marks the start so the reset in finally can rewind what was read from a client
				// that is not using the handshake.
				bis.mark(4);
				
				try {
					boolean isNotNewProtocol = false;
		
					for (int i = 0; i < HANDSHAKE.length; ++i) {
						int mark = bis.read();
						if (mark != HANDSHAKE[i]) {
							isNotNewProtocol = true;
							break;
						}
						else {
							try {
								// Each matching byte is echoed at once, which is what the client
								// constructor reads back; a failed echo is only printed.
								client.getOutputStream().write(HANDSHAKE[i]);
							}
							catch (IOException io) {
								io.printStackTrace();
							}
						}
					}
					if (isNotNewProtocol) {
						// Returning runs finally first, so the client leaves with timeout 0 and a
						// rewound stream.
						return client;
					}
					isNewProtocol = true;
				}
				catch (SocketTimeoutException e) {
					// A client that stays silent goes to RMI, which reads it on its own thread.
					return client;
				}
				finally {
					client.setSoTimeout(0);
					if (!isNewProtocol) {
						bis.reset();
					}
				}
				
				// Runs on the accepting thread with the stream positioned just after the
				// handshake, so no further connection is accepted until it returns.
				this.callback.newProtocolDetected(client);
			}
		}
	}

	private static class ClientSocketWrapper extends Socket {
		
        /**
         * volatile for the double-checked creation below; every call returns the same instance.
         */
        private volatile BufferedInputStream bis;
        
		@Override
        public BufferedInputStream getInputStream() throws IOException {
            if (bis == null) {
                InputStream is = super.getInputStream();
                // Locks only while the field is unset, so two threads cannot create separate
                // buffers and split the incoming data between them.
                synchronized (this) {
                    if (bis == null) {
                        bis = new BufferedInputStream(is);
                    }
                }
            }
            return bis;
		}
	}
	
	public static Registry createRegistry(int port, NewProtocollCallback callback) throws RemoteException {
		// Listening sockets come from ServerSocketFactory with the callback; RMI uses
		// ClientSocketFactory for outgoing ones.
		return LocateRegistry.createRegistry(port, new ClientSocketFactory(), new ServerSocketFactory(callback));
	}

	public static byte[] getChangeToDebuggingCommand(SuspendPolicy sp) {
		// The policy index is truncated to a byte and goes last; the first four bytes are fixed.
		return new byte[] { 0, 72, 0, 5, (byte) sp.getIndex() };
	}
	
	public static byte[] getJdwpHandshake() {
		return UTF8Util.modifiedUTF8("JDWP-Handshake");
	}
	
	/**
	 * Starts two threads, one per direction, so data from is1 reaches os2 and data from is2
	 * reaches os1.
	 */
	public static void connect(final InputStream is1, final OutputStream os1, final InputStream is2, final OutputStream os2) {
		connect(is1, os2);
		connect(is2, os1);
	}
	
	/**
	 * Returns at once. The thread copies in 8 KB chunks until end of stream or an IOException,
	 * then closes the input and, whatever that does, the output.
	 */
	public static void connect(final InputStream is, final OutputStream os) {
		new Thread(new Runnable() {

			public void run() {
				byte[] buffer = new byte[8192];
				try {
					while (true) {
						int read = is.read(buffer);
						// A read of 0 copies nothing and loops again.
						if (read > 0) {
							os.write(buffer, 0, read);
						}
						else if (read < 0) {
							return;
						}
					}
				}
				catch (IOException e) {
					if (DEBUG) {
						e.printStackTrace();
					}
				}
				finally {
					try {
						is.close();
					}
					catch (IOException e) {
						if (DEBUG) {
							e.printStackTrace();
						}
					}
					finally {
						try {
							os.close();
						}
						catch (IOException e) {
							if (DEBUG) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}).start();
	}
}
