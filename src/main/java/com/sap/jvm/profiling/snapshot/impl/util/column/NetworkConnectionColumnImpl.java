/*
 * Stores network connection rows column-wise: local port, remote port and socket type share the
 * long columns of the LongColumnBase part, and the local and remote IP addresses each have their
 * own NetworkIpAddressColumn. fromList splits every connection across these five columns by row
 * index, and get joins them back into a new NetworkConnection. read and write handle a version
 * number, the long columns, the local addresses and then the remote addresses, in that same order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NetworkConnectionColumnImpl extends LongColumnBase implements SerializableColumn<NetworkConnection>, NetworkConnectionColumn {
    private static final int VERSION = 1;

    /**
     * These are indices into the long-column array from setNrOfRows, and NR_OF_COLUMNS must stay
     * one more than the highest index.
     */
    private static final int LOCAL_PORT_COLUMN = 0;
    private static final int REMOTE_PORT_COLUMN = 1;
    private static final int SOCKET_TYPE_COLUMN = 2;
    private static final int NR_OF_COLUMNS = 3;
    
    /**
     * The socket type is stored as a number, with stream sockets as 1 and datagram sockets as 0.
     */
    private static final int STREAM_VALUE = 1;
    private static final int DATAGRAM_VALUE = 0;
    
    private final NetworkIpAddressColumn localAddressColumn;
    private final LongValueColumnImpl localPortColumn;
    private final NetworkIpAddressColumn remoteAddressColumn;
    private final LongValueColumnImpl remotePortColumn;
    private final LongValueColumnImpl socketTypeColumn;
    
    public NetworkConnectionColumnImpl() {
        super(NR_OF_COLUMNS);
        
        localAddressColumn = new NetworkIpAddressColumn();
        // Each LongValueColumnImpl is bound to this base and one column index, so its values are
        // the ones fromList stores at that index.
        localPortColumn = new LongValueColumnImpl(this, LOCAL_PORT_COLUMN);
        remoteAddressColumn = new NetworkIpAddressColumn();
        remotePortColumn = new LongValueColumnImpl(this, REMOTE_PORT_COLUMN);
        socketTypeColumn = new LongValueColumnImpl(this, SOCKET_TYPE_COLUMN);
    }

    @Override
    public void fromList(final List<NetworkConnection> list) {
        final int nrOfRows = list.size();
        final long[][] columns = setNrOfRows(nrOfRows);
        
        // Each long column gets a fresh array of nrOfRows entries and is filled completely before
        // convertColumnIfPossible runs on it.
        columns[LOCAL_PORT_COLUMN] = new long[nrOfRows];
        for (int rowIndex = 0; rowIndex < nrOfRows; ++rowIndex) {
            columns[LOCAL_PORT_COLUMN][rowIndex] = list.get(rowIndex).getLocalPort();
        }
        this.convertColumnIfPossible(LOCAL_PORT_COLUMN);
        
        columns[REMOTE_PORT_COLUMN] = new long[nrOfRows];
        for (int rowIndex = 0; rowIndex < nrOfRows; ++rowIndex) {
            columns[REMOTE_PORT_COLUMN][rowIndex] = list.get(rowIndex).getRemotePort();
        }
        this.convertColumnIfPossible(REMOTE_PORT_COLUMN);
        
        columns[SOCKET_TYPE_COLUMN] = new long[nrOfRows];
        for (int rowIndex = 0; rowIndex < nrOfRows; ++rowIndex) {
            columns[SOCKET_TYPE_COLUMN][rowIndex] = list.get(rowIndex).isStreamSocket() ? STREAM_VALUE : DATAGRAM_VALUE;
        }
        this.convertColumnIfPossible(SOCKET_TYPE_COLUMN);
        
        // The addresses are gathered into lists sized to nrOfRows, so both address columns end up
        // with the same row count as the long columns.
        List<IpAddress> localAddresses = new ArrayList<IpAddress>(nrOfRows);
        List<IpAddress> remoteAddresses = new ArrayList<IpAddress>(nrOfRows);
        for (int rowIndex = 0; rowIndex < nrOfRows; ++rowIndex) {
            localAddresses.add(list.get(rowIndex).getLocalAddress());
            remoteAddresses.add(list.get(rowIndex).getRemoteAddress());
        }
        
        localAddressColumn.fromList(localAddresses);
        remoteAddressColumn.fromList(remoteAddresses);
    }

    @Override
    public NetworkConnection get(int index) {
        // Ports come back as long values and are cast to char, an unsigned 16-bit type, so stored
        // values from 0 to 65535 come back unchanged; 8080 returns as 8080. The socket type counts
        // as stream only when the stored value equals 1, so 0 or any other value gives a datagram
        // connection.
        return new NetworkConnection(localAddressColumn.get(index),
                (char)this.getValue(LOCAL_PORT_COLUMN, index),
                remoteAddressColumn.get(index),
                (char)this.getValue(REMOTE_PORT_COLUMN, index),
                this.getValue(SOCKET_TYPE_COLUMN, index) == STREAM_VALUE);
    }

    @Override
    public void read(ResourceReader resourceReader, ProgressReporter progressReporter) throws IOException {
        resourceReader.readVersion(VERSION);
        this.readColumns(resourceReader, progressReporter);
        localAddressColumn.read(resourceReader, progressReporter);
        remoteAddressColumn.read(resourceReader, progressReporter);
    }
    
    @Override
    public void write(ResourceWriter resourceWriter, ProgressReporter progressReporter) throws IOException {
        resourceWriter.writeVersion(VERSION);
        this.writeColumns(resourceWriter, progressReporter);
        localAddressColumn.write(resourceWriter, progressReporter);
        remoteAddressColumn.write(resourceWriter, progressReporter);
    }

    @Override
    public long getWork(int nrOfRows) {
        // NetworkIpAddressColumn.getWork returns nrOfRows, so doubling the local column's work
        // covers both address columns. With 100 rows this adds 200 to the long-column work.
        return super.getWork(nrOfRows) + 2*localAddressColumn.getWork(nrOfRows);
    }
    
    @Override
    public NetworkIpAddressColumn getLocalAddressColumn() {
        return this.localAddressColumn;
    }
    
    @Override
    public LongValueColumn getLocalPortColumn() {
        return this.localPortColumn;
    }
    
    @Override
    public NetworkIpAddressColumn getRemoteAddressColumn() {
        return this.remoteAddressColumn;
    }
    
    @Override
    public LongValueColumn getRemotePortColumn() {
        return this.remotePortColumn;
    }

    @Override
    public LongValueColumn getSocketTypeColumn() {
        return this.socketTypeColumn;
    }
}
