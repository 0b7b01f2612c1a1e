/*
 * Runs on its own thread, reading packets from a profiling session over one connection and
 * forwarding each response to a RequestHandler. The constructor opens the session. run reads until
 * the stream ends, then hands the handler a null response as an end marker, and finally closes the
 * connection and the session. Capabilities come from the same session, so they can be read once
 * the constructor returns.
 */
package com.sap.jvm.profiling.tools.jvmprof.controller;

import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.tools.jvmprof.JvmProf;

import java.io.IOException;

/** Listens to a profiling connection and notifies the response handler whenever a response is received. */
public final class PacketReader extends Thread {
	private Connection connection;
	/**
	 * Receives every response together with the connection it came on.
	 */
	private RequestHandler connectionHandler;
	private ProfilingSession session;
	
	/**
	 * Creates a new packet reader.
	 * 
	 * @param connection connection
	 * @param connectionHandler connection handler
	 * 
	 * @throws IOException if an I/O exception occurs
	 */
	public PacketReader(Connection connection, RequestHandler connectionHandler) throws IOException {
		this.connection = connection;
		this.connectionHandler = connectionHandler;
		
		try {
			// On failure the connection is closed here, with errors from that close only logged,
			// and the original exception is rethrown so no half-built reader is returned.
			this.session = ProfilingFactory.createSession(connection);
		} catch (IOException ex) {
			ex.printStackTrace(JvmProf.getLogWriter());
			if (JvmProf.DEBUG) JvmProf.getLogWriter().println("JvmProf: Closing connection.");
			try {
				connection.close();
			} catch (IOException ex2) {
				ex2.printStackTrace(JvmProf.getLogWriter());
			}
			if (JvmProf.DEBUG) JvmProf.getLogWriter().println("JvmProf: Connection closed.");
			throw ex;
		}
	}
	
	public ProfilingCapabilities getCapabilities() {
		return session.getCapabilities();
	}

	@Override
	public void run() {
		if (JvmProf.DEBUG) {
			JvmProf.getLogWriter().println("JvmProf: Packet Reader started.");
		}
		
		try {
			ProfilingReader reader = session.getReader();
			
			ProfilingPacket packet = null;
			// Ends when nextPacket returns null; packets that are not responses are dropped
			// without notice.
			while ((packet = reader.nextPacket()) != null) {
				if (packet instanceof Response) {
					connectionHandler.receivedResponse(connection, (Response)packet);
				}
			}
			// A null response tells the handler the stream has ended; it is sent only on a normal
			// end, not after an IOException.
			connectionHandler.receivedResponse(connection, null);
			
			if (JvmProf.DEBUG) {
				JvmProf.getLogWriter().println("JvmProf: Packet Reader stopped.");
			}
		} catch (IOException ex) {
			ex.printStackTrace(JvmProf.getLogWriter());
		} finally {
			try {
				if (JvmProf.DEBUG) JvmProf.getLogWriter().println("JvmProf: Closing connection.");
				connection.close();
				if (JvmProf.DEBUG) JvmProf.getLogWriter().println("JvmProf: Connection closed.");
			} catch (IOException ex) {
				ex.printStackTrace(JvmProf.getLogWriter());
			}

			// The connection is closed before the session, and the field is cleared afterwards.
			if (session != null) {
				if (JvmProf.DEBUG) JvmProf.getLogWriter().println("JvmProf: Closing session.");
				session.close();
				if (JvmProf.DEBUG) JvmProf.getLogWriter().println("JvmProf: Session closed.");
			}
			session = null;
		}
	}
}
