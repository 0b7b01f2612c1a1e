/*
 * Stores network connections column by column: the two ports and the socket type go into long
 * columns in the inherited base, and the local and remote addresses go into two separate address
 * columns. fromList splits each connection into these columns row by row, so row i of every column
 * belongs to list element i, and get rebuilds a connection from a row index. Serialization writes
 * a version, the long columns, then the local and then the remote addresses; read consumes them in
 * the same order, so the two must change together.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NetworkConnectionColumnImpl extends LongColumnBase
                                        implements SerializableColumn<NetworkConnection>, NetworkConnectionColumn {

    private static final int VERSION = 1;

    /**
     * Indexes into the inherited long arrays; NR_OF_COLUMNS is passed to the base constructor and
     * must cover each of these indexes.
     */
    private static final int LOCAL_PORT_COLUMN = 0;
    private static final int REMOTE_PORT_COLUMN = 1;
    private static final int SOCKET_TYPE_COLUMN = 2;

    private static final int NR_OF_COLUMNS = 3;

    /**
     * Stream sockets are stored as 1 and datagram sockets as 0; get treats only 1 as a stream, so
     * any other stored value comes back as a datagram.
     */
    private static final int STREAM_VALUE = 1;
    private static final int DATAGRAM_VALUE = 0;

    private final NetworkIpAddressColumn localAddressColumn = new NetworkIpAddressColumn();
    /**
     * Each of these is built with this object and one of the column indexes above, and is what the
     * matching getter returns.
     */
    private final LongValueColumnImpl localPortColumn = new LongValueColumnImpl(this, LOCAL_PORT_COLUMN);
    private final NetworkIpAddressColumn remoteAddressColumn = new NetworkIpAddressColumn();
    private final LongValueColumnImpl remotePortColumn = new LongValueColumnImpl(this, REMOTE_PORT_COLUMN);
    private final LongValueColumnImpl socketTypeColumn = new LongValueColumnImpl(this, SOCKET_TYPE_COLUMN);

    public NetworkConnectionColumnImpl() {
        super(NR_OF_COLUMNS);
    }

    @Override
    public void fromList(final List<NetworkConnection> list) {
        final int nrOfRows = list.size();
        // setNrOfRows returns the base's per-column arrays; each column is allocated and filled
        // before convertColumnIfPossible is called on its index.
        long[][] values = setNrOfRows(nrOfRows);

        values[LOCAL_PORT_COLUMN] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[LOCAL_PORT_COLUMN][i] = list.get(i).getLocalPort();
        }
        convertColumnIfPossible(LOCAL_PORT_COLUMN);

        values[REMOTE_PORT_COLUMN] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
                values[REMOTE_PORT_COLUMN][i] = list.get(i).getRemotePort();
        }
        convertColumnIfPossible(REMOTE_PORT_COLUMN);

        values[SOCKET_TYPE_COLUMN] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
                values[SOCKET_TYPE_COLUMN][i] = (list.get(i).isStreamSocket()) ? STREAM_VALUE : DATAGRAM_VALUE;
        }
        convertColumnIfPossible(SOCKET_TYPE_COLUMN);

        // Both address lists are filled in one pass in row order, so their index i lines up with
        // row i of the long columns.
        List<IpAddress> localAddresses = new ArrayList<IpAddress>(nrOfRows);
        List<IpAddress> remoteAddresses = new ArrayList<IpAddress>(nrOfRows);

        for (int i = 0; i < nrOfRows; i++) {
            localAddresses.add(list.get(i).getLocalAddress());
            remoteAddresses.add(list.get(i).getRemoteAddress());

        }
        localAddressColumn.fromList(localAddresses);
        remoteAddressColumn.fromList(remoteAddresses);
    }

    @Override
    public NetworkConnection get(final int index) {
         // Ports are read back as longs and cast to char, an unsigned 16-bit type, so a stored
         // 8080 returns as 8080 while a value above 65535 would wrap, e.g. 65536 becomes 0.
         return new NetworkConnection(localAddressColumn.get(index),(char)getValue(LOCAL_PORT_COLUMN, index), remoteAddressColumn.get(index),(char)getValue(REMOTE_PORT_COLUMN, index), getValue(SOCKET_TYPE_COLUMN, index)==STREAM_VALUE);
    }

    @Override
    public void read(final ResourceReader reader, final ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        this.readColumns(reader, reporter);
        this.localAddressColumn.read(reader, reporter);
        this.remoteAddressColumn.read(reader, reporter);
    }

    @Override
    public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        this.writeColumns(writer,reporter);
        this.localAddressColumn.write(writer, reporter);
        this.remoteAddressColumn.write(writer, reporter);
    }

    @Override
    public long getWork(int size) {
        // The base counts the long columns; the two address columns are counted as twice the local
        // column's work, which for NetworkIpAddressColumn equals size, so size 10 adds 20.
        return super.getWork(size) + 2*localAddressColumn.getWork(size);
    }


    @Override
    public NetworkIpAddressColumn getLocalAddressColumn() {
        return localAddressColumn;
    }


    @Override
    public LongValueColumn getLocalPortColumn() {
        return localPortColumn;
    }


    @Override
    public NetworkIpAddressColumn getRemoteAddressColumn() {
        return remoteAddressColumn;
    }


    @Override
    public LongValueColumn getRemotePortColumn() {
        return remotePortColumn;
    }


    @Override
    public LongValueColumn getSocketTypeColumn() {
        return socketTypeColumn;
    }

}
