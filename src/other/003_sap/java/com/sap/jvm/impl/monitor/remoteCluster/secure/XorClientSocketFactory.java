/*
 * Serializable RMI client socket factory that carries only the registry port. Each createSocket
 * call looks up a token for that port and the target host, then opens an XorSocket with it.
 * Because only regPort is stored and compared, every factory made for the same registry port is
 * equal to the others.
 */
package com.sap.jvm.impl.monitor.remoteCluster.secure;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

/**
 * This class implements a RMI Client Socket Factory producing XOR Sockets
 * The appropriate token is looked up when a socket is created. 
 */
public class XorClientSocketFactory implements RMIClientSocketFactory, Serializable {

  private static final long serialVersionUID = -5573689050992708756L;

  /**
   * The port is needed for equals and hashCode()
   */
  private final int regPort;
    
  /**
   * Constructs a Client Socket Factory for the given registry port.
   * @param regPort The port number of the RMI registry to communicate with.
   */
  public XorClientSocketFactory(int regPort) {
   // Only the port is kept, so the token is never serialized with the factory.
   this.regPort = regPort;
  }
  
  public Socket createSocket(String host, int port) throws IOException {
    // looks up the appropriate token
    String token = com.sap.jvm.monitor.remoteCluster.SecureSocketFactoryProvider.lookupToken(regPort, host);
    return new XorSocket(host, port, token);
  }
  
  /**
   * Returns a hash code value for this <code>XorClientSocketFactory</code>.
   * @return  a hash code value for this <code>XorClientSocketFactory</code>.
   */
  public int hashCode() {
    // The port itself serves as the hash code, which agrees with equals because equal factories
    // have the same port.
    return regPort;
  }

  /**
   * Two client socket factories are equal if they have the same registry port.
   * @return  <code>true</code> if and only if the socket factories are the same;
   *          <code>false</code> otherwise.
   */
  public boolean equals(Object obj) {
    return (obj != null && getClass() == obj.getClass() && 
            this.regPort == ((XorClientSocketFactory)obj).regPort);
  }
}
