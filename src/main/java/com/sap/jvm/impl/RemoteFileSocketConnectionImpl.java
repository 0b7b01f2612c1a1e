/*
 * Bridges a local TCP client to a process's profiling server, which is reached through a
 * FileSocket. createFileSocketConnection looks up the server identifier for the pid, tries up to
 * NUM_CONNECTION_TRIALS times to connect the file socket, then opens a server socket and returns
 * its port. A background thread accepts one client within thirty seconds and starts two
 * Socket2SocketAdapter copiers, one per direction. Every failure in the calling thread ends as a
 * -1 return, because RemoteException is itself an IOException.
 */
package com.sap.jvm.impl;

import com.sap.jvm.inspector.InspectorInfo;
import com.sap.jvm.inspector.filesocket.FileSocket;
import com.sap.jvm.inspector.filesocket.FileSocketAdapter;
import com.sap.jvm.inspector.filesocket.FileSocketAddress;
import com.sap.jvm.inspector.filesocket.Socket2SocketAdapter;
import com.sap.jvm.inspector.filesocket.remote.RemoteFileSocketConnection;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sap.jvm.util.misc.SocketAdapterFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Timer;
import java.util.TimerTask;

public class RemoteFileSocketConnectionImpl extends UnicastRemoteObject implements RemoteFileSocketConnection {
    final int NUM_CONNECTION_TRIALS = 10;
    private static final long serialVersionUID = 2736091420784880427L;
    /**
     * Null when the no-argument constructor is used, in which case a plain ServerSocket is opened
     * instead.
     */
    private RMIServerSocketFactory ssf;

    public RemoteFileSocketConnectionImpl() throws RemoteException {
        super();
    }

    public RemoteFileSocketConnectionImpl(RMIClientSocketFactory csf, RMIServerSocketFactory ssf) throws RemoteException {
        super(0, csf, ssf);
        this.ssf = ssf;
    }

    public int createFileSocketConnection(int pid, int timeoutMs) throws RemoteException {
        int port = -1;
        try {
            final FileSocket fileSocket = new FileSocket();
            String socketIdentifier = InspectorInfo.getProfilingServerIdentifier(pid);
            if (socketIdentifier == null || socketIdentifier.length() == 0) {
                // No identifier means the process has no attachable profiling server.
                return -1;
            }
            FileSocketAddress profilingServerAddr = new FileSocketAddress(socketIdentifier);
            // The wait is split into twenty slices: each of the ten trials is one connect timeout
            // plus one sleep. With timeoutMs 2000 the slice is 100, so the worst case is 10 × (100
            // + 100) = 2000 ms. Values below 20 give a slice of 0.
            int fraqTimeoutMs = timeoutMs / 20;
            IOException lastError = null;
            for (int num = 1; num <= NUM_CONNECTION_TRIALS && !fileSocket.isConnected(); num++) {
                try {
                    fileSocket.connect(profilingServerAddr, fraqTimeoutMs);
                } catch (IOException e) {
                    lastError = e;
                } finally {
                    // The sleep happens only after a failed attempt, so a successful connect ends
                    // the loop at once; interrupts are swallowed and the next trial runs.
                    try {
                        // no successfull connects --> sleep
                        if (!fileSocket.isConnected())
                            Thread.sleep(fraqTimeoutMs);
                    } catch (InterruptedException e) {
                    }
                }
            }
            if (!fileSocket.isConnected()) {
                // Only the last attempt's message is kept; the outer catch turns this exception
                // into a -1 return.
                throw new RemoteException(lastError.getMessage());
            }
            final ServerSocket server;
            try {
                server = (ssf != null) ? ssf.createServerSocket(0) : new ServerSocket(0);
            } catch (IOException e) {
                // No bridge will own the file socket now, so it is closed here before the error
                // goes to the outer catch.
                fileSocket.close();
                throw e;
            }
            if (server == null) {
                fileSocket.close();
                return -1;
            }
            port = server.getLocalPort();
            new Thread() {
                public void run() {
                    try {

                        /*
                         * The connection only makes sense if it is established quickly,
                         * to prevent leaking of resources we set rigid timeout.
                         */
                        Timer t = new Timer(true);
                        // Closing the server makes a pending accept throw, which sends the thread
                        // to the catch that closes the file socket. If the bridge has already
                        // started, the server is already closed and this close does nothing.
                        t.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    server.close();
                                } catch (IOException e) {
                                    //we already closed the socket in the normal course
                                    //of the thread execution.
                                }
                            }
                        }, 30000L);

                        // Only one client is accepted; the finally block closes the server
                        // afterwards in every case.
                        Socket clientSocket = server.accept();
                        SocketAdapter fromSocket = new FileSocketAdapter(fileSocket);
                        SocketAdapter toSocket = SocketAdapterFactory.getForSocket(clientSocket);
                        Socket2SocketAdapter downStreamAdapter = new Socket2SocketAdapter(fromSocket, toSocket);
                        downStreamAdapter.start();
                        // The second adapter copies in the reverse direction, and together they
                        // make the bridge full duplex.
                        Socket2SocketAdapter upStreamAdapter = new Socket2SocketAdapter(toSocket, fromSocket);
                        upStreamAdapter.start();
                    } catch (IOException e) {
                        // the server socket is closed below, the file socket here
                        try {
                            // Reached when accept times out or the adapter setup fails, so the
                            // file socket does not outlive the bridge.
                            fileSocket.close();
                        } catch (IOException ignoreable) {
                        }
                    } finally {
                        try {
                            server.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }.start();
        } catch (IOException e) {
            port = -1;
        }
        return port;
    }
}
