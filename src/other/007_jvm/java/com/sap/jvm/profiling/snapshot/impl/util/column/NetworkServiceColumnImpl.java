/*
 * Stores network service entries column-wise: port, side type and socket type go into three long
 * columns of the base class, and service names go into a separate StringColumn. fromList fills
 * both stores and get rebuilds a NetworkService from one row of each. read and write handle the
 * version, then the long columns, then the names, so both must keep that order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionSideType;
import com.sap.jvm.profiling.snapshot.net.NetworkService;
import com.sap.jvm.profiling.snapshot.net.NetworkServiceColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NetworkServiceColumnImpl extends LongColumnBase implements SerializableColumn<NetworkService>,
                                                                        NetworkServiceColumn {
	private static final int VERSION = 1;

	private static final int PORT_COLUMN          = 0;
	private static final int SERVER_CLIENT_COLUMN = 1;
	private static final int SOCKET_TYPE_COLUMN   = 2;
	private static final int NR_OF_COLUMNS        = 3;
	
	/**
	 * Socket type encoding. On read, only a stored 1 counts as a stream, so any other value comes
	 * back as datagram.
	 */
	private static final int STREAM_VALUE = 1;
	private static final int DATAGRAM_VALUE = 0;
	
	private final StringColumn          serviceNameColumn = new StringColumn();
	private final LongValueColumnImpl    portColumn        = new LongValueColumnImpl(this, PORT_COLUMN);
	private final LongValueColumnImpl    sideColumn        = new LongValueColumnImpl(this, SERVER_CLIENT_COLUMN);
	private final LongValueColumnImpl    socketTypeColumn  = new LongValueColumnImpl(this, SOCKET_TYPE_COLUMN);
	
	public NetworkServiceColumnImpl() {
		super(NR_OF_COLUMNS);
		
	}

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
			// The side type is stored as its numeric value and turned back into the enum through
			// NetworkConnectionSideType.get on read.
			values[SERVER_CLIENT_COLUMN][i] = list.get(i).getSideType().getValue();
		}
		convertColumnIfPossible(SERVER_CLIENT_COLUMN);
		
		values[SOCKET_TYPE_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[SOCKET_TYPE_COLUMN][i] = list.get(i).isStream() ? STREAM_VALUE : DATAGRAM_VALUE;
		}
		convertColumnIfPossible(SOCKET_TYPE_COLUMN);
		
		// Service names are copied into their own list so the string column can be built in one
		// fromList call.
		List<String> serviceNames = new ArrayList<String>(nrOfRows);
		
		for (int i = 0; i < nrOfRows; i++) {
			serviceNames.add(list.get(i).getServiceName());
		}
		
		serviceNameColumn.fromList(serviceNames);
	}

	@Override
	public NetworkService get(int index) {
		// The port is narrowed to char, a 16-bit unsigned value, so a stored port such as 8080
		// comes back unchanged while anything above 65535 wraps.
		return new NetworkService(serviceNameColumn.get(index), 
									 (char)         getValue(PORT_COLUMN, index),
									 NetworkConnectionSideType.get( (int) getValue(SERVER_CLIENT_COLUMN, index)),
									 getValue(SOCKET_TYPE_COLUMN, index) == STREAM_VALUE);
	}

	@Override
	public void read(ResourceReader in, ProgressReporter reporter) throws IOException {
		in.readVersion(VERSION);
		readColumns(in, reporter);
		// The names follow the long columns in the stream, in the same place write puts them.
		serviceNameColumn.read(in, reporter);
	}

	@Override
	public void write(ResourceWriter out, ProgressReporter reporter) throws IOException {
		out.writeVersion(VERSION);
		writeColumns(out, reporter);
		serviceNameColumn.write(out, reporter);
	}

	@Override
	public long getWork(int size) {
		// The reported work covers both the long columns and the name column, since read and write
		// handle both.
		return super.getWork(size) + serviceNameColumn.getWork(size);
	}

	@Override
	public StringColumn getServiceNameColumn() {
		return this.serviceNameColumn;
	}

	@Override
	public LongValueColumn getPortColumn() {
		return this.portColumn;
	}

	@Override
	public LongValueColumn getServerClientColumn() {
		return this.sideColumn;
	}

	@Override
	public LongValueColumn getSocketTypeColumn() {
		return this.socketTypeColumn;
	}

}
