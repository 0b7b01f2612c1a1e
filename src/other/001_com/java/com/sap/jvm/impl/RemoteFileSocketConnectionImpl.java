package com.sap.jvm.impl;

import com.sap.jdk.ext.filesocket.FileSocket;
import com.sap.jdk.ext.filesocket.FileSocketAddress;
import com.sap.jvm.inspector.InspectorInfo;
import com.sap.jvm.inspector.filesocket.FileSocketAdapter;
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

/**
 * This remote implementation of a file socket connection as an RMI object is nothing more but
 * a wrapper for a Java socket and an object to forward the data flow between a file socket
 * and a TCP socket.
 * 
 */
public class RemoteFileSocketConnectionImpl extends UnicastRemoteObject implements RemoteFileSocketConnection {
  /**
   * define how often the RMI target of the JVM should try to establish the
   * connection to the local server
   */
  final int NUM_CONNECTION_TRIALS = 10;

  /**
   * RMI may serialize this class, and a fixed value keeps its serialized form compatible when the
   * class changes.
   */
  private static final long serialVersionUID = 2736091420784880427L;

  private RMIServerSocketFactory ssf; // used to create the server socket for the data exchange

  /**
   * Creates a new instance of {@link RemoteFileSocketConnectionImpl}.
   * 
   * @throws RemoteException
   *           in case of any communication problems
   */
  public RemoteFileSocketConnectionImpl() throws RemoteException {
    // nothing to do here
  }

  /**
   * Creates a new instance of {@link RemoteFileSocketConnectionImpl}. If CSF and SSF are not null they provide socket
   * factories to create a socket for RMI connections. Actually the SSF is recorded for later usage to create a server
   * socket for
   * data exchange with the respective local VM.
   * 
   * @param csf
   *          creates sockets to establish an RMI communication channel
   * @param ssf
   *          receives server socket requests to establish an RMI communication channel and is also used to create
   *          the server socket for the data exchange
   * @throws RemoteException
   *           in case of any communication problems
   */
  public RemoteFileSocketConnectionImpl(RMIClientSocketFactory csf, RMIServerSocketFactory ssf) throws RemoteException {
    // Port 0 lets RMI export this object on any free port. If csf or ssf is null, RMI falls back
    // to its default socket factories.
    super(0, csf, ssf);
    // Kept so createFileSocketConnection opens its data server socket through the same factory as
    // the RMI channel.
    this.ssf = ssf;
  }

  /**
   * This RMI method is called from the tools side. It establishes a connection to the local
   * file socket based profiling server of the VM given by the PID, creates a server socket and
   * forwards the data between the file socket and the first client connecting to that server socket.
   * 
   * If the file socket connection or the creation of the server socket fails, -1 is returned.
   * 
   * @param pid
   *          the PID of the VM whose profiling server should be connected
   * @param timeout 
   *          the timeout for creating a connection in milliseconds
   * @return the port of the created server socket, or -1 if no connection could be established
   * @throws RemoteException
   *           in case of a communication problems
   */
  public int createFileSocketConnection(int pid, int timeout) throws RemoteException {
    // Try to create a SocketAdaptor from a file socket (onto the shared memory file)
    // to the real socket based server socket (the main RMI application of a VC Tool)
    int port = -1;
    try {
      final FileSocket fileSocket = new FileSocket();
      // establish the connection to the local server ...
      String socketIdentifier = InspectorInfo.getProfilingServerIdentifier(pid);
      // Without an identifier there is no profiling server to reach, so this returns -1 before any
      // connect attempt.
      if (socketIdentifier == null || socketIdentifier.length() == 0) {
        return -1;
      }
      
      // the timeout is split into a connect timeout and a sleep time for every trial
      FileSocketAddress profilingServerAddr = new FileSocketAddress(socketIdentifier);
      // Each trial may spend one slice connecting and one slice sleeping. Example: timeout 2000
      // with 10 trials gives 100 ms per slice, so all trials together take about 2000 ms. Integer
      // division makes timeouts below 20 give 0.
      int fraqTimeoutMs = timeout / ( NUM_CONNECTION_TRIALS * 2 );
      
      IOException lastError = null;
      // The loop ends at the first successful connect, after at most NUM_CONNECTION_TRIALS
      // attempts.
      for ( int num = 1; num <= NUM_CONNECTION_TRIALS && !fileSocket.isConnected(); num++ ) {
        try {
          // try to connect to the local server given by the socketIdentifier
          fileSocket.connect( profilingServerAddr, fraqTimeoutMs );
        }
        catch ( IOException e ) {
          // remember the error and retry after a short sleep
          lastError = e;
        }
        finally {
          try {
            if (!fileSocket.isConnected()) {
              // Sleeps only after a failed attempt, so a success adds no delay. An interrupt cuts
              // the sleep short and the next trial starts at once.
              Thread.sleep(fraqTimeoutMs);
            }
          }
          catch ( InterruptedException e ) {
            // nothing to do here ...
          }
        }
      }
      
      if (!fileSocket.isConnected()) {
        // RemoteException is an IOException, so the catch at the end of this method turns this
        // into a return value of -1.
        throw new RemoteException(lastError.getMessage());
      }
      // here we try to create a server socket and wait for the socket connection from tool site, start local ss
      final ServerSocket server;
      try {
        server = ssf != null ? ssf.createServerSocket(0) : new ServerSocket(0);
      }
      catch ( IOException e ) {
        fileSocket.close();
        throw e;
      }
      // Handles a factory that returns null instead of throwing.
      if (server == null) {
        fileSocket.close();
        return -1;
      }
      // The real port chosen for port 0 is read back here and returned, so the tool side knows
      // where to connect.
      port = server.getLocalPort();

      // accept one client connection in the background and forward its data
      new Thread() {
        // Runs on its own thread so the RMI call returns the port at once instead of blocking in
        // accept.
        public void run() {
          try {
            // close the server socket if no client connects within 30 seconds
            Timer t = new Timer( true );
            // This daemon timer closes the server socket after 30 s, which makes a pending accept
            // throw, so the thread does not wait forever for a client. Being a daemon, it does not
            // keep the JVM alive.
            t.schedule( new TimerTask()
            {
              public void run() {
                try {
                  server.close();
                }
                catch (IOException ignoreable) {
                  // nothing to do here ...
                }
              }
            }, 30000 );
            // Only one client is accepted. The finally block closes the server socket right after,
            // so later connects to this port fail.
            Socket clientSocket = server.accept();
            // forward the data in both directions between the accepted client socket and the
            // already established local file socket
            SocketAdapter fromSocket = new FileSocketAdapter(fileSocket);
            SocketAdapter toSocket = SocketAdapterFactory.getForSocket(clientSocket);
            Socket2SocketAdapter downStreamAdapter = new Socket2SocketAdapter(fromSocket, toSocket);
            downStreamAdapter.start();
            Socket2SocketAdapter upStreamAdapter = new Socket2SocketAdapter(toSocket, fromSocket);
            // Both directions are started, so data flows file socket to client and client to file
            // socket.
            upStreamAdapter.start();
          }
          catch ( IOException e ) {
            // the server socket is closed below, the file socket here
            try {
              fileSocket.close();
            }
            catch ( IOException ignoreable ) {
              // nothing to do here ...
            }
          }
          finally {
            try {
              // Closing the listening socket does not close the accepted client socket, so
              // forwarding carries on.
              server.close();
            }
            catch ( IOException ignoreable ) {
              ignoreable.printStackTrace();
            }
          }
        }
      }.start();
    }
    catch ( IOException ignoreable ) {
      // nothing to do here ...
      port = -1;
    }
  
    return port;
  }
}
