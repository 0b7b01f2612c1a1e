/*
 * RMI client socket factory that, for every socket requested, fetches a token from
 * SecureSocketFactoryProvider using the stored registry port and the target host, then opens an
 * XorSocket to the host and port carrying that token.
 */
package com.sap.jvm.impl.monitor.remoteCluster.secure;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

/**
 * Client socket factory xor obfuscation.
 */
public class XorClientSocketFactory implements RMIClientSocketFactory, Serializable {
  private static final long serialVersionUID = -5573689050992708756L;
  private final int regPort;
  
  public XorClientSocketFactory(int regPort) {
    this.regPort = regPort;
  }
  

  /* (non-Javadoc)
   * @see java.rmi.server.RMIClientSocketFactory#createSocket(java.lang.String, int)
   */
  @Override
  public Socket createSocket(String host, int port) throws IOException {
    // ask token from provider
    String token = SecureSocketFactoryProvider.lookupToken(this.regPort, host);
    
    // return socket
    return new XorSocket(host, port, token);
    
  }

  @Override
  public int hashCode() {
    return regPort;
  }

  @Override
  public boolean equals(Object obj) {
    // Two factories of the same class are equal when their registry ports match, which agrees with
    // hashCode returning the port itself.
    if (obj == null || this.getClass() != obj.getClass()) {
      return false;
    }
    else {
      return (this.regPort == ((XorClientSocketFactory) obj).regPort);
    }
      
  }
}
