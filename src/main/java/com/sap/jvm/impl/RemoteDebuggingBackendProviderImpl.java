/*
 * Lets a remote RMI caller start a debugging backend on a fresh local server socket and learn
 * which port to connect to. createDebuggingBackend opens the socket, hands it to the first
 * DebuggingBackendService the loader finds on a daemon thread, and returns the port at once. A
 * shared timer closes the socket after thirty seconds unless startBackend returns normally first
 * and cancels that close.
 */
package com.sap.jvm.impl;

import com.sap.jvm.inspector.debugging.DebuggingBackendService;
import com.sap.jvm.inspector.debugging.DebuggingBackendServiceLoader;
import com.sap.jvm.inspector.debugging.RemoteDebuggingBackendProvider;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Timer;
import java.util.TimerTask;

/**
 * RMI implementation of {@link RemoteDebuggingBackendProvider}.
 *
 */
public class RemoteDebuggingBackendProviderImpl extends UnicastRemoteObject implements RemoteDebuggingBackendProvider {

    /**
     * Resolved once when the class loads, and shared by every call; null when the loader finds no
     * service.
     */
    private static final DebuggingBackendService theDebuggingBackendService = DebuggingBackendServiceLoader.load(DebuggingBackendService.class).findFirst().orElse(null);
    private static final long serialVersionUID = 2733950682648580427L;

    /* Connection establishment times-out after this time.
     * Set time-out to 30 seconds.
     */
    private static final long CONNECTION_TIMEOUT_MS = 30000;

    /**
     * One timer for all instances and calls; each call schedules one close task on it.
     */
    private static final Timer timer = new Timer();

    public RemoteDebuggingBackendProviderImpl() throws RemoteException {
        super();
    }

    public RemoteDebuggingBackendProviderImpl(RMIClientSocketFactory csf, RMIServerSocketFactory ssf) throws RemoteException {
        super(0, csf, ssf);
    }

    @Override
    public int createDebuggingBackend(final String debuggeeHost, final int debugeePort, final boolean waitForStart) throws RemoteException {
        try {
            // Port 0 asks the system for any free port, so each call returns a different port.
            final ServerSocket socket = new ServerSocket(0);
            int port = socket.getLocalPort();
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The backend may already have closed the socket itself, so there is nothing
                    // left to close.
                    if (socket.isClosed())
                        return;
                    try {
                        socket.close();
                    } catch (IOException e) {
                        Trace.error(e, "Error while closing debugging backend server socket.");
                    }
                }
            };
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        theDebuggingBackendService.startBackend(socket, debuggeeHost, debugeePort, waitForStart, true);
                        // Reached only if startBackend returns normally; after an IOException the
                        // close task stays armed and still fires.
                        task.cancel();
                    } catch (IOException e) {
                        Trace.error(e, "Caught IOException when starting debugging backend.");
                    }
                }

            }, "Debugging-Backend-RMI-Creation-Thread");
            thread.setDaemon(true);
            // Scheduled before the thread starts, so a quick start cannot cancel the task first.
            timer.schedule(task, CONNECTION_TIMEOUT_MS);
            thread.start();
            // Returned before the backend has started; the client must connect within
            // CONNECTION_TIMEOUT_MS.
            return port;
        } catch (IOException e) {
            throw new RemoteException("Caught IOException opening server socket for debugging backend.", e);
        }
    }

}
