/*
 * Supplies RMI with server sockets that check a connection token, by handing each creation to a
 * JvmmondServerSocketFactory built from the stored token and local flag. Equality and hashing
 * depend only on the token and the flag, so RMI can recognise two factories built from the same
 * token string and flag as interchangeable.
 */
package com.sap.jvm.impl.monitor.remoteCluster.secure;

import com.sap.jvm.impl.monitor.transport.JvmmondServerSocketFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

/**
 * This class implements a RMI Server Socket Factory producing XOR Server Sockets.
 * The sockets are signed with the token given when constructing the server socket factory 
 */
public class XorServerSocketFactory implements RMIServerSocketFactory {

  /**
   * The token to use when signing the XOR sockets.
   * The token is used also for equals and hashCode() 
   */
  private final String token;
  
  /** 
   * Passed to the created server sockets; also used for equals.
   */
  private final boolean local;
  
  /**
   * Constructs a server socket factory capable of handling XOR streams.
   * @param token The token to use when signing the streams. 
   */
  public XorServerSocketFactory(String token, boolean local) {
    // The token must not be null, because hashCode dereferences it.
    this.token = token;
    this.local = local;
  }
  
  /**
   * A fresh delegate factory is built on every call from the stored token and flag, with null for
   * its last two arguments.
   */
  public ServerSocket createServerSocket(int port) throws IOException {
    // The token-checking server socket of the jvmmond transport; the XorClientSocketFactory
    // connects with its counterpart, JvmmondSocket.
    return new JvmmondServerSocketFactory(token, local, null, null).createServerSocket(port);
  }
  
  /**
   * Returns a hash code value for this <code>XorServerSocketFactory</code>.
   * @return  a hash code value for this <code>XorServerSocketFactory</code>.
   */
  public int hashCode() {
    // This agrees with equals, since equal factories hold the same token reference; the local flag
    // is left out, so factories that differ only in it share a hash code but stay unequal.
    return token.hashCode();
  }

  /**
   * Two server socket factories are equal if they are based on the same token (string reference)
   * @return  <code>true</code> if and only if the socket factories are the same;
   *          <code>false</code> otherwise.
   */
  public boolean equals(Object obj) {
    // The token is compared with ==, so two distinct but equal strings give unequal factories; the
    // getClass check also keeps subclasses from equalling this class.
    return (obj != null && getClass() == obj.getClass() && 
            this.local == ((XorServerSocketFactory)obj).local &&
            this.token == ((XorServerSocketFactory)obj).token);
  }
}
