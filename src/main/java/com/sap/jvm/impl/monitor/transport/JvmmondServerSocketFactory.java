/*
 * Creates RMI server sockets for Jvmmond, either plain ServerSockets or JvmmondServerSockets whose
 * accept screens each connection. When a port range is set and the requested port is 0 or less,
 * createServerSocket tries each port of the range in turn and keeps the first one that binds.
 * accept then checks, in order, that the peer is local, that it passes password authentication,
 * and whether it completes the new protocol handshake. A socket that completes the handshake goes
 * to the NewProtocolHandlerStarter, and accept waits for the next connection.
 */
package com.sap.jvm.impl.monitor.transport;

import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIServerSocketFactory;
import java.util.concurrent.Semaphore;

/**
 * This factory creates server sockets for Jvmmond. It records the last used
 * port and creates instances of JvmmondServerSocket, which optionally enforce
 * local connections, password authentication or the new Jvmmond protocol handshake.
 */
public class JvmmondServerSocketFactory implements RMIServerSocketFactory {

	private final PortRange portRange;
    /**
     * Set only when a port range is configured; it stays -1 otherwise.
     */
    private int lastPort = -1;

	private final String password;
	private final boolean enforceLocal;
	private final boolean usePlainSocket;
	private final NewProtocolHandlerStarter nphs;
	
	// delay before each password authentication attempt
    private final static int authenticationRequestThrottleMs = 100;
    /**
     * No more than 10 password checks run at once, across all factories.
     */
    private static final Semaphore authenticationRequestSemaphore = new Semaphore(10);
    /**
     * How long accept waits for a client's answers to the password check and the new protocol
     * handshake, so a client that sends nothing does not hold up the accepting thread.
     */
    private final static int handshakeTimeoutMs = 5000;



	public JvmmondServerSocketFactory(String password, boolean enforceLocal, NewProtocolHandlerStarter nphs, PortRange portRange) {
		// Password authentication and the new protocol handshake cannot be combined in one
		// factory.
		if (password != null && nphs != null) {
			throw new IllegalArgumentException("Socket password authentication and new protocol handshaking not allowed in one server socket.");
		}

		this.password = password;
		this.enforceLocal = enforceLocal;
		this.nphs = nphs;
		this.portRange = portRange;
		
		// With none of the checks enabled, accept needs no screening, so plain ServerSockets are
		// used.
		usePlainSocket = password == null && !enforceLocal && nphs == null;
	}
	
	public int getLastPort() {
	    return lastPort;
	}

	@Override
	public ServerSocket createServerSocket(int port) throws IOException {
	    if (this.portRange != null) {
	        Tracer trc = Trace.get(this.getClass());
	        
	        // An explicit positive port bypasses the range, but it is still recorded in lastPort.
	        if (port > 0) {
	            trc.debug(() -> "Trying to open server on port " + port + "...");
	            ServerSocket resultServer = usePlainSocket ? new ServerSocket(port) : new JvmmondServerSocket(port); 
	            lastPort = port;
	            return resultServer;
	        } else {
	            IOException lastException = null;
	            int testPort = portRange.getFromPort();
	            // Example: for range 5000..5002 with 5000 busy, the bind on 5000 throws, 5001 is
	            // tried and bound, and lastPort becomes 5001.
	            while (testPort <= portRange.getToPort()) {
	                try {
	                    final int currPort = testPort;
	                    trc.debug(() -> "Trying to open server on port " + currPort + "...");
	                    ServerSocket resultServer = usePlainSocket ? new ServerSocket(testPort) : new JvmmondServerSocket(testPort); 
	                    lastPort = testPort;
	                    return resultServer;
	                } catch (IOException e) {
	                    trc.debug(() -> "Not successful: " + e.getMessage() + ".");
	                    lastException = e;
	                }
                    testPort++;
	            }
                trc.error(() -> "Port range seems to be exhausted.");
	            // Rethrows the failure from the last port tried.
	            throw lastException;
	        }
	    } else {
    		Trace.get(this.getClass()).debug(() -> "Opening server socket on port " + port + "...");
    		return usePlainSocket ? new ServerSocket(port) : new JvmmondServerSocket(port);
	    }
	}
	
	@Override
	public int hashCode() {
		// Uses only password and enforceLocal, the same fields equals compares, so equal factories
		// get equal hash codes.
		return password == null ? Boolean.hashCode(enforceLocal) : password.hashCode();
	}
	
	@Override
    public boolean equals(Object obj) {
		if (obj == null || this.getClass() != obj.getClass()) {
			return false;
		}

		// call equals for the private members
		JvmmondServerSocketFactory jsf = (JvmmondServerSocketFactory)obj;
		
		return enforceLocal == jsf.enforceLocal &&
               (password == null ? jsf.password == null : password.equals(jsf.password));
	}
	
	public class JvmmondServerSocket extends ServerSocket {

		public JvmmondServerSocket(int port) throws IOException {
			super(port);
		}
		
		@Override
		public Socket accept() throws IOException {
			
			if (JvmmondServerSocketFactory.this.usePlainSocket) {
				return super.accept();
			}
			
			// sockets handed over to the new protocol handler are not returned; keep accepting
			while (true) {
				JvmmondSocket s = new JvmmondSocket(JvmmondServerSocketFactory.this.password, JvmmondServerSocketFactory.this.nphs != null);
				implAccept(s);
				// The timeout bounds the password check and the handshake reads.
				s.setSoTimeout(handshakeTimeoutMs);
	
				// check local				
				if (JvmmondServerSocketFactory.this.enforceLocal && !JvmmondSocketTools.isLocalAddress(s.getInetAddress())) {
					s.close();
					String message = "blocked extern connection request."; 
					Trace.get(this.getClass()).debug(message);
					throw new IOException(message);
				}
					
				// password authentication
				if (JvmmondServerSocketFactory.this.password != null) {
					boolean authenticationSuccess = false;
					try {
						authenticationRequestSemaphore.acquire();
						
						/**
						 * This sleep throttles password authentication attempts.
						 */
						Thread.sleep(authenticationRequestThrottleMs);
						
						// Each attempt first waits 100 ms while holding a permit, so the permit
						// count also caps how often attempts run.
						authenticationSuccess = s.authenticationRequest();
					}
					catch (InterruptedException e) {
					}
					finally {
						authenticationRequestSemaphore.release();
					}
					
					// An interrupt during the wait or the acquire leaves this false, so the
					// connection is rejected.
					if (authenticationSuccess == false) {
						s.close();
						String message = "blocked connection request with wrong password."; 
						Trace.get(this.getClass()).debug(message);
						throw new IOException(message);
					}
				}
				
				if (JvmmondServerSocketFactory.this.nphs != null) {
					// If the handshake fails, the socket falls through and is returned as an
					// ordinary connection.
					if (JvmmondSocketTools.newProtocolHandshake(s)) {
						// The timeout is cleared before the hand-off, so the handler's later reads
						// do not time out after 5 seconds.
						s.setSoTimeout(0);
						JvmmondServerSocketFactory.this.nphs.start(s);
						continue;
					}
				}
				
				s.setSoTimeout(0);
				return s;
			}
			
		}
		
	}
	
	public interface NewProtocolHandlerStarter {
		/**
		 * Receives the handshaken socket with no read timeout; accept never returns this socket to
		 * RMI.
		 */
		void start(Socket newProtocolHandshake) throws IOException;
	}
	
}
