/*
 * Handles each connection detected as using the new protocol by serving it on its own thread
 * through NewRemoteServerHandler, which receives the password.
 */
package com.sap.jvm.tools.monitor.jvmmond;

import com.sap.jvm.inspector.jvmmon.NewProtocollCallback;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This class represents the "new" remote jvmmond server, which sends/receives boards without RMI.
 */
public class NewRemoteServer implements NewProtocollCallback {

  /**
   * Constructor.
   * @param password The password to be used
   */
  public NewRemoteServer(String password) {
    this.password = password;
  }

  @Override
  public void newProtocolDetected(Socket socket) {
    // With a password, a peer is accepted only if a server socket can be bound to its address,
    // which holds for addresses of this host; any other peer is logged and its socket closed.
    if (password != null) {
      InetAddress addr = socket.getInetAddress();
      try {
        new ServerSocket(0, 10, addr).close();
      } catch (Exception e) {
        System.err.println(addr+" is not a local address");
        try {
          socket.close();
        } catch (IOException e2) {
          // close anyway - nothing to do
        }
        return;
      }
    }
    // If the handler thread cannot be created or started, the socket is closed rather than left
    // open.
    try {
      new Thread(new NewRemoteServerHandler(password, socket)).start();
    } catch (Throwable e) {
      e.printStackTrace();      
      try {
        socket.close();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    }
  }
  
  private final String password;
}
