/*
 * Stores a table of network services. Port, client or server side, and socket kind are kept as
 * three long columns in the LongColumnBase superclass, while service names go to a separate
 * StringColumn indexed by the same row. fromList fills all four from the list, and get rebuilds a
 * NetworkService from one row. read and write handle the version, then the long columns, then the
 * names, and getWork adds the work of both parts.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionSideType;
import com.sap.jvm.profiling.snapshot.net.NetworkService;
import com.sap.jvm.profiling.snapshot.net.NetworkServiceColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the {@link NetworkServiceColumn}.
 *
 */
public class NetworkServiceColumnImpl extends LongColumnBase implements SerializableColumn<NetworkService>,
  NetworkServiceColumn {
  
  /**
   * Current version of the {@link NetworkServiceColumnImpl} serialization format.
   */
  private static final int VERSION = 1;

  /**
   * Column holding the port.
   */
  private static final int PORT_COLUMN = 0;

  /**
   * Column holding the server/client side.
   */
  private static final int SERVER_CLIENT_COLUMN = 1;

  /**
   * Column holding the socket type.
   */
  private static final int SOCKET_TYPE_COLUMN = 2;

  /**
   * Number of columns in the array.
   */
  private static final int NR_OF_COLUMNS = 3;
  
  /**
   * The stream value for the socket type attribute.
   */
  private static final int STREAM_VALUE = 1;
  
  /**
   * The datagram value for the socket type column.
   */
  private static final int DATAGRAM_VALUE = 0;
  
  /**
   * Column holding the service names.
   */
  private final StringColumn serviceNameColumn = new StringColumn();
  
  /**
   * Column holding the ports.
   */
  private final LongValueColumnImpl portColumn = new LongValueColumnImpl(this, PORT_COLUMN);

  /**
   * Column holding the server/client side.
   */
  private final LongValueColumnImpl serverClientColumn = new LongValueColumnImpl(this, SERVER_CLIENT_COLUMN);

  /**
   * Column holding the socket types.
   */
  private final LongValueColumnImpl socketTypeColumn = new LongValueColumnImpl(this, SOCKET_TYPE_COLUMN);
  
  /**
   * Creates a new, empty column.
   */
  public NetworkServiceColumnImpl() {
    // Only the three numeric columns live in the base class; the names are held outside it in
    // serviceNameColumn.
    super(NR_OF_COLUMNS);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void fromList(List<NetworkService> list) {
    int nrOfRows = list.size();
    long[][] values = setNrOfRows(nrOfRows);
    
    values[PORT_COLUMN] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; i++) {
      values[PORT_COLUMN][i] = list.get(i).getPort();
    }
    
    convertColumnIfPossible(PORT_COLUMN);

    values[SERVER_CLIENT_COLUMN] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; i++) {
      // The side type is stored as its getValue number and turned back by
      // NetworkConnectionSideType.get in get, so the two mappings must stay inverse.
      values[SERVER_CLIENT_COLUMN][i] = list.get(i).getSideType().getValue();
    }
    
    convertColumnIfPossible(SERVER_CLIENT_COLUMN);

    values[SOCKET_TYPE_COLUMN] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; i++) {
      // A stream socket is stored as 1 and a datagram as 0.
      values[SOCKET_TYPE_COLUMN][i] = list.get(i).isStream() ? STREAM_VALUE : DATAGRAM_VALUE;
    }
    
    convertColumnIfPossible(SOCKET_TYPE_COLUMN);

    List<String> serviceNames = new ArrayList<String>(nrOfRows);
    for (int i = 0; i < nrOfRows; i++) {
      serviceNames.add(list.get(i).getServiceName());
    }
    
    // Names are filled from a list in the same row order as the numeric columns, so row i of every
    // column describes list element i.
    serviceNameColumn.fromList(serviceNames);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public NetworkService get(int index) {
    // The port is narrowed to char, which holds 0 to 65535, and any socket type value other than
    // STREAM_VALUE reads back as datagram.
    return new NetworkService(serviceNameColumn.get(index), (char)getValue(PORT_COLUMN, index),
      NetworkConnectionSideType.get((int)getValue(SERVER_CLIENT_COLUMN, index)), getValue(SOCKET_TYPE_COLUMN, index) == STREAM_VALUE);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
    reader.readVersion(VERSION );

    readColumns(reader, reporter);
    
    // The name column follows the numeric columns in the stream, matching write, so both methods
    // must change together.
    serviceNameColumn.read(reader, reporter);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    writer.writeVersion(VERSION );

    writeColumns(writer, reporter);

    serviceNameColumn.write(writer, reporter);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public long getWork(int size) {
    // Sums the work of the numeric columns and of the name column, since read and write process
    // both.
    return super.getWork(size) + serviceNameColumn.getWork(size);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public StringColumn getServiceNameColumn() {
    return serviceNameColumn;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LongValueColumn getPortColumn() {
    return portColumn;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LongValueColumn getServerClientColumn() {
    return serverClientColumn;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LongValueColumn getSocketTypeColumn() {
    return socketTypeColumn;
  }
}
