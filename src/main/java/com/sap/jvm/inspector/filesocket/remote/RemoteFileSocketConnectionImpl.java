/*
 * Bridges a local profiling server, reached by a file socket, to a TCP port that a remote caller
 * can connect to. createFileSocketConnection looks up the server identifier for a process ID and
 * retries the file-socket connect several times. It then opens a TCP server socket on a free port
 * and returns that port at once. A background thread accepts one client and starts two
 * Socket2SocketAdapter copies, one for each direction. Any failure before the thread starts yields
 * -1.
 */
package com.sap.jvm.inspector.filesocket.remote;

import com.sap.jvm.inspector.filesocket.FileSocket;
import com.sap.jvm.inspector.filesocket.FileSocketAddress;
import com.sap.jvm.inspector.filesocket.adapter.FileSocketAdapterImpl;
import com.sap.jvm.inspector.filesocket.adapter.Socket2SocketAdapter;
import com.sap.jvm.inspector.filesocket.adapter.SocketAdapter;
import com.sap.jvm.inspector.filesocket.adapter.SocketAdapterImpl;
import com.sap.jvm.inspector.natives.InspectorNatives;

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

    /**
     * Ten tries, each with a connect timeout of timeoutMs/20 plus an equal sleep, span about
     * timeoutMs in total.
     */
    final int NUM_CONNECTION_TRIALS = 10;
    private static final long serialVersionUID = 2736091420784880427L;

    public RemoteFileSocketConnectionImpl() throws RemoteException {
        super();
    }

    public RemoteFileSocketConnectionImpl(RMIClientSocketFactory csf, RMIServerSocketFactory ssf) throws RemoteException {
        // Port 0 exports this object on an anonymous port, using the given RMI socket factories.
        super(0, csf, ssf);
    }

    public int createFileSocketConnection(final int pid, final int timeoutMs) throws RemoteException {
        int port = -1;
        try {
            final FileSocket fileSocket = new FileSocket();
            String socketIdentifier = InspectorNatives.getProfilingServerIdentifier(pid);

            if (socketIdentifier == null || socketIdentifier.length() == 0) {
                // No profiling server identifier available
                return -1;
            }
            final FileSocketAddress profilingServerAddr = new FileSocketAddress(socketIdentifier);
            // For example, timeoutMs = 2000 gives 100 ms per connect attempt and 100 ms of sleep
            // after each failed one.
            int fraqTimeoutMs = timeoutMs / 20;
            IOException lastError = null;

            // Try to connect a given number of times to the server
            for (int num = 1; num <= NUM_CONNECTION_TRIALS && fileSocket.isConnected() == false; num++) {
                try {
                    fileSocket.connect(profilingServerAddr, fraqTimeoutMs);
                } catch (IOException e) {
                    lastError = e;
                } finally {
                    // Anyway, if fileSocket is not yet connected, then wait until this trial expired
                    try {
                        // The sleep is skipped once connected, so the loop ends without further
                        // delay.
                        if (fileSocket.isConnected() == false)
                            Thread.sleep(fraqTimeoutMs);
                    } catch (InterruptedException e) {
                    }
                }
            }

            if (fileSocket.isConnected() == false) {
                // RemoteException is an IOException, so the outer catch below turns this into a
                // return value of -1.
                throw new RemoteException(lastError.getMessage());
            }

            final ServerSocket server;
            try {
                // Port 0 lets the operating system pick a free port, which is returned to the
                // caller.
                server = new ServerSocket(0);
            } catch (IOException e) {
                // The file socket is already connected here, so it is closed before the error is
                // rethrown.
                fileSocket.close();
                throw e;
            }
            port = server.getLocalPort();

            new Thread() {
                @Override
                public void run() {
                    try {
                        // Schedule a close of socket after 5 sec -> if noone has established connection
                        Timer t = new Timer(true);
                        // The daemon timer does not keep the JVM alive. If no client arrives
                        // within 5000 ms, closing the server makes accept throw, and the catch
                        // block then closes the file socket.
                        t.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    server.close();
                                } catch (IOException e) {
                                }
                            }
                        }, 5000);

                        // Blocks, but afterwards connection will be handled in different threads
                        Socket clientSocket = server.accept();

                        SocketAdapter fromSocket = new FileSocketAdapterImpl(fileSocket);
                        SocketAdapter toSocket = new SocketAdapterImpl(clientSocket);

                        // Each adapter copies one direction: downstream from the file socket to
                        // the TCP client, upstream back again.
                        Socket2SocketAdapter downStreamAdapter = new Socket2SocketAdapter(fromSocket, toSocket);
                        downStreamAdapter.start();

                        Socket2SocketAdapter upStreamAdapter = new Socket2SocketAdapter(toSocket, fromSocket);
                        upStreamAdapter.start();

                    } catch (IOException e) {
                        try {
                            fileSocket.close();
                        } catch (IOException ignoreable) {
                        }
                    } finally {
                        try {
                            // Closing the listener after the single accept refuses later clients.
                            // The accepted socket stays open.
                            server.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        } catch (IOException e) {
            // Covers a failed lookup, a failed connect or a failed server socket, and reports each
            // as -1.
            port = -1;
        }
        return port;
    }
}
