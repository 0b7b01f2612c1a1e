/*
 * Stores network service descriptions as three long columns in LongColumnBase (port, side type,
 * socket type) plus a separate StringColumn for service names. fromList splits each NetworkService
 * across both parts and get reassembles one row. read and write handle the numeric columns first
 * and the names second, so the two must keep the same order, and getWork adds the cost of both
 * parts.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionSideType;
import com.sap.jvm.profiling.snapshot.net.NetworkService;
import com.sap.jvm.profiling.snapshot.net.NetworkServiceColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements NetworkServiceColumn.
 * @see NetworkService
 * @see NetworkServiceColumn
 */
public class NetworkServiceColumnImpl extends LongColumnBase implements SerializableColumn<NetworkService>, NetworkServiceColumn {

    private static final int VERSION = 1;

    private static final int PORT_COLUMN = 0;
    private static final int SERVER_CLIENT_COLUMN = 1;
    private static final int SOCKET_TYPE_COLUMN = 2;

    private static final int NR_OF_COLUMNS = 3;

    // Enumerated type: 0 is DATAGRAM, 1 is STREAM
    private static final int STREAM_VALUE = 1;
    private static final int DATAGRAM_VALUE = 0;

    /**
     * Kept outside the long[][] table with its own row storage, so it must be filled, read and
     * written alongside the numeric columns to keep row indexes aligned.
     */
    private final StringColumn serviceNameColumn = new StringColumn();
    private final LongValueColumnImpl portColumn = new LongValueColumnImpl(this, PORT_COLUMN);
    private final LongValueColumnImpl serverClientColumn = new LongValueColumnImpl(this, SERVER_CLIENT_COLUMN);
    private final LongValueColumnImpl socketTypeColumn = new LongValueColumnImpl(this, SOCKET_TYPE_COLUMN);

    /** Creates a new instance containing zero rows. */
    public NetworkServiceColumnImpl() {
        super(NR_OF_COLUMNS);
    }

    /**
     * {@inheritDoc}
     * @see SerializableColumn#fromList
     */
    public void fromList(List<NetworkService> list) {
        int nrOfRows = list.size();
        long[][] values = setNrOfRows(nrOfRows);

        values[PORT_COLUMN] = new long[nrOfRows];
        for(int i=0; i<nrOfRows; ++i) {
            values[PORT_COLUMN][i] = list.get(i).getPort();
        }
        convertColumnIfPossible(PORT_COLUMN);

        values[SERVER_CLIENT_COLUMN] = new long[nrOfRows];
        for(int i=0; i<nrOfRows; ++i) {
            // Stores the side type's numeric value, which get turns back with
            // NetworkConnectionSideType.get, so the two mappings must agree; a null side type
            // throws NullPointerException.
            values[SERVER_CLIENT_COLUMN][i] = list.get(i).getSideType().getValue();
        }
        convertColumnIfPossible(SERVER_CLIENT_COLUMN);

        values[SOCKET_TYPE_COLUMN] = new long[nrOfRows];
        for(int i=0; i<nrOfRows; ++i) {
            // The boolean becomes 1 for stream and 0 for datagram.
            values[SOCKET_TYPE_COLUMN][i] = list.get(i).isStream() ? STREAM_VALUE : DATAGRAM_VALUE;
        }
        convertColumnIfPossible(SOCKET_TYPE_COLUMN);

        // serviceNameColumn:
        List<String> serviceNames = new ArrayList<String>(nrOfRows);
        for(int i=0; i<nrOfRows; ++i) {
            serviceNames.add(list.get(i).getServiceName());
        }
        serviceNameColumn.fromList(serviceNames);
    }

    /**
     * {@inheritDoc}
     * @see SerializableColumn#get
     */
    public NetworkService get(int index) {
        // The port is cast to char, keeping only the low 16 bits, so a stored 65536 reads back as
        // 0; the socket type is stream only when the stored value equals STREAM_VALUE, and any
        // other value comes back as a datagram.
        return new NetworkService(
            serviceNameColumn.get(index), //serviceName
            (char)getValue(PORT_COLUMN, index), //port
            NetworkConnectionSideType.get((int)getValue(SERVER_CLIENT_COLUMN, index)), //sideType
            getValue(SOCKET_TYPE_COLUMN, index) == STREAM_VALUE //isStream
        );
    }

    /**
     * {@inheritDoc}
     * @see SerializableColumn#read
     */
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        readColumns(reader, reporter);
        // Names come after the numeric columns, matching the order write uses.
        serviceNameColumn.read(reader, reporter);
    }

    /**
     * {@inheritDoc}
     * @see SerializableColumn#write
     */
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writeColumns(writer, reporter);
        serviceNameColumn.write(writer, reporter);
    }


    /**
     * {@inheritDoc}
     * @see SerializableColumn#getWork
     */
    @Override
    public long getWork(int size) {
        // Adds the name column's work to the base class's work for the same size, so progress
        // covers both parts of the stream.
        return super.getWork(size) + serviceNameColumn.getWork(size);
    }

    /**
     * {@inheritDoc}
     * @see NetworkServiceColumn#getServiceNameColumn
     */
    public StringColumn getServiceNameColumn() {
        return serviceNameColumn;
    }

    /**
     * {@inheritDoc}
     * @see NetworkServiceColumn#getPortColumn
     */
    public LongValueColumn getPortColumn() {
        return portColumn;
    }

    /**
     * {@inheritDoc}
     * @see NetworkServiceColumn#getServerClientColumn
     */
    public LongValueColumn getServerClientColumn() {
        return serverClientColumn;
    }

    /**
     * {@inheritDoc}
     * @see NetworkServiceColumn#getSocketTypeColumn
     */
    public LongValueColumn getSocketTypeColumn() {
        return socketTypeColumn;
    }
}
