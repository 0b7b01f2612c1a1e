/*
 * Restricts socket data to specific connections, each given by a local address and port, a remote
 * address and port, and a stream flag. The connection array is kept for display and serialization,
 * and a SocketFilter built through filterConnections does the matching. Both constructors build
 * that filter the same way, so equality and hashing, which use only the filter, give the same
 * result before and after a round trip. The stream holds a version, a count, and one record per
 * connection.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.net.event.IpAddressUtil;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.SocketFilter;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;

import java.io.IOException;
import java.util.Arrays;

public final class FilterBySocketConnection implements SocketFilterElement {
  private static final String TAG = "filter by socket connections";
  private static final int VERSION = 0;
  private final NetworkConnection[] connections;
  private final SocketFilter filter;
  
  public FilterBySocketConnection(final NetworkConnection[] connections) {
    this.connections = connections;
    filter = new SocketFilter();
    filter.filterConnections(connections);
  }

  public FilterBySocketConnection(final ResourceReader reader) throws IOException {
    reader.readVersion(0, VERSION);
    
    // Each record is read as local address, local port, remote address, remote port and stream
    // flag. Java's left-to-right evaluation of constructor arguments keeps these reads in the
    // order write produced them.
    connections = new NetworkConnection[reader.readInt32()];
    for (int i = 0; i < connections.length; i++) {
      connections[i] = new NetworkConnection(IpAddressUtil.read(reader), reader.readUint16(), 
          IpAddressUtil.read(reader), reader.readUint16(), reader.readBoolean());
    }
    
    filter = new SocketFilter();
    filter.filterConnections(connections);
  }
  
  public NetworkConnection[] getConnections() {
    return connections;
  }

  public SocketFilter getFilter() {
    return filter;
  }
  
  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof FilterBySocketConnection)) {
      return false;
    }
    
    final FilterBySocketConnection other = (FilterBySocketConnection)obj;
    // Compares the derived filters, since the connection arrays would only compare by identity.
    return other.filter.equals(filter);
  }

  @Override
  public int hashCode() {
    return filter.hashCode();
  }

  @Override
  public String toString() {
    return "a filter by socket connections: " + Arrays.toString(connections);
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    // The count comes first so the reader can size its array before it decodes the records.
    writer.writeInt32(connections.length);
    for (NetworkConnection connection : connections) {
      IpAddressUtil.write(writer, connection.getLocalAddress());
      writer.writeUint16(connection.getLocalPort());
      IpAddressUtil.write(writer, connection.getRemoteAddress());
      writer.writeUint16(connection.getRemotePort());
      writer.writeBoolean(connection.isStreamSocket());
    }
  }

  @Override
  public String getTag() {
    return TAG;
  }
}
