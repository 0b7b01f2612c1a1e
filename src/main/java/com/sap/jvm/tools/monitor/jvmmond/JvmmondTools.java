/*
 * Reads an optional port range once, at class load, into the shared static fromPort and toPort,
 * and supplies an RMI server socket factory that binds the first free port inside that range.
 * hasPortRange lets callers use the factory only when a nonzero bound was configured.
 */
package com.sap.jvm.tools.monitor.jvmmond;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Port range handling for the SAP JVM tools, configured by the system property
 * "com.sap.jvm.tools.portRange".
 */
public class JvmmondTools {

  /**
   * This class contains a server socket factory, which tries to start the server on a port,
   * starting from the value of 'fromPort' and up to the value of toPort, inclusive.
   * 
   */
  public static class ToolsServerSocketFactory implements RMIServerSocketFactory {

    /**
     * Port of this factory's latest successful bind, or -1 before the first one.
     */
    private int lastPort;

    /** Constructor. */
    public ToolsServerSocketFactory() {
      lastPort = -1;
    }

    @Override
    public ServerSocket createServerSocket(int port) throws IOException {

      int testPort = fromPort;
      // A positive requested port must lie in the range and starts the scan there; a port of 0 or
      // less starts the scan at fromPort.
      if (port > 0) {
        if (fromPort > port || port > toPort) {
          throw new IOException("Port " + port + " is outside the configured port range "
              + fromPort + "-" + toPort);
        }
        testPort = port;
      }

      IOException lastException = null;

      // Returns the first port that binds: in 5000-5002 with 5000 busy, it returns a socket on
      // 5001 and records 5001 in lastPort. If every port fails, the last bind error is thrown.
      for (; testPort <= toPort; testPort += 1) {

        try {
          ServerSocket resultServer = new ServerSocket(testPort);
          lastPort = testPort;
          return resultServer;
        } catch (IOException e) {
          lastException = e;
        }
      }

      throw lastException;
    }

    /**
     * Gets last port.
     * 
     * @return
     *         Port that the server is listening to.
     */
    public int getLastPort() {
      return lastPort;
    }

  }

  /** Start port. */
  private static int fromPort = 0;

  /** End port. */
  private static int toPort = 0;

  private static final int MAX_PORT_NUMBER = 65534;
  
  // CHECKSTYLE:OFF
  static {

    AccessController.doPrivileged(new PrivilegedAction<Void>() {
      @Override
      public Void run() {

        String portRange = System.getProperty("com.sap.jvm.tools.portRange");
        if (portRange == null) {
          return null;
        }

        // Once the property is set, the upper bound defaults to MAX_PORT_NUMBER, so "5000" yields
        // a range from 5000 up to that maximum.
        toPort = MAX_PORT_NUMBER;

        try {

          // A dash after the first character splits "5000-5010" into 5000 and 5010; otherwise the
          // whole text becomes the lower bound.
          int index = portRange.lastIndexOf("-");

          if (index > 0) {
            fromPort = Integer.parseInt(portRange.substring(0, index).trim());
            toPort = Integer.parseInt(portRange.substring(index + 1, portRange.length()).trim());
          } else {
            fromPort = Integer.parseInt(portRange.trim());
          }

        } catch (NumberFormatException e) {
          // malformed range, keep the values parsed so far
        } catch (Exception e) {
          e.printStackTrace();
        }

        // Clamp first, then swap, so "6000-5000" ends as 5000 to 6000.
        fromPort = Math.min(fromPort, MAX_PORT_NUMBER);
        toPort = Math.min(toPort, MAX_PORT_NUMBER);

        if (fromPort > toPort) {
          int tmp = fromPort;
          fromPort = toPort;
          toPort = tmp;
        }

        assert 0 <= fromPort && fromPort <= toPort;

        return null;
      }

    });

  }
  // CHECKSTYLE:ON
  
  /**
   * Checks whether a port range property was set.
   * @return
   *           <code>true</code> in case a port range property is set,
   *         otherwise <code>false</code> is returned.
   */
  public static boolean hasPortRange() {
    return fromPort > 0 || toPort > 0;
  }

}
