/*
 * Immutable pair of a socket's NetworkConnection and the side it played. NetworkConnectionOracle
 * stores one per socket id and writes and reads it field by field in its writeData and readData.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.snapshot.net.NetworkConnection;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionSideType;

/**
 * Value of the {@link NetworkConnectionOracle}.
 */
public class NetworkConnectionAndType {

  private final NetworkConnection connection;
  private final NetworkConnectionSideType side;

  public NetworkConnectionAndType(NetworkConnection connection, NetworkConnectionSideType side) {
    super();
    this.connection = connection;
    this.side = side;
  }

  public NetworkConnection getConnection() {
    return this.connection;
  }

  public NetworkConnectionSideType getSide() {
    return this.side;
  }

}
