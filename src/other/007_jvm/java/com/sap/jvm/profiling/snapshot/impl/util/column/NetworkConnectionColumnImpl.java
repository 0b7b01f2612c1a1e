/*
 * Stores a list of NetworkConnection objects as three long columns, for local port, remote port
 * and socket type, plus two NetworkIpAddressColumn instances for the local and remote addresses.
 * fromList splits each connection across these five columns, and get joins one row back together.
 * read and write handle the version, then the long columns, then the two address columns, in a
 * fixed order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NetworkConnectionColumnImpl extends LongColumnBase implements SerializableColumn<NetworkConnection>,
		NetworkConnectionColumn
{
	private static final int VERSION = 1;
	private static final int LOCAL_PORT_COLUMN = 0;
	private static final int REMOTE_PORT_COLUMN = 1;
	private static final int SOCKET_TYPE_COLUMN = 2;
	private static final int NR_OF_COLUMNS = 3;
	/**
	 * The socket type column stores 1 for a stream socket and 0 for a datagram socket. get treats
	 * only 1 as stream, so any other stored value reads back as datagram.
	 */
	private static final int STREAM_VALUE = 1;
	private static final int DATAGRAM_VALUE = 0;
	
	private final NetworkIpAddressColumn localAddressColumn = new NetworkIpAddressColumn();
	private final LongValueColumnImpl localPortColumn = new LongValueColumnImpl(this, LOCAL_PORT_COLUMN);
	
	private final NetworkIpAddressColumn remoteAddressColumn = new NetworkIpAddressColumn();
	private final LongValueColumnImpl remotePortColumn = new LongValueColumnImpl(this, REMOTE_PORT_COLUMN);
	
	private final LongValueColumnImpl socketTypeColumn = new LongValueColumnImpl(this, SOCKET_TYPE_COLUMN);
	
	public NetworkConnectionColumnImpl()
	{
		super(NR_OF_COLUMNS);
	}

	/**
	 * Fills the three long columns one after another, converting each once it is complete. It then
	 * collects both address lists in a single pass, so that row i of every column describes list
	 * element i.
	 */
	public void fromList(List<NetworkConnection> list)
	{
		int nrOfRows;
		
		nrOfRows = list.size();
		
		long[][] dataColumns;
		dataColumns = setNrOfRows(nrOfRows);

		dataColumns[LOCAL_PORT_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[LOCAL_PORT_COLUMN][i] = list.get(i).getLocalPort();
		}
		convertColumnIfPossible(LOCAL_PORT_COLUMN);

		dataColumns[REMOTE_PORT_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[REMOTE_PORT_COLUMN][i] = list.get(i).getRemotePort();
		}
		convertColumnIfPossible(REMOTE_PORT_COLUMN);
		
		dataColumns[SOCKET_TYPE_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[SOCKET_TYPE_COLUMN][i] = list.get(i).isStreamSocket() ? STREAM_VALUE : DATAGRAM_VALUE;
		}
		convertColumnIfPossible(SOCKET_TYPE_COLUMN);
		
		List<IpAddress> localAddressList;
		localAddressList = new ArrayList<IpAddress>(nrOfRows);
		List<IpAddress> remoteAddressList;
		remoteAddressList = new ArrayList<IpAddress>(nrOfRows);
		for (int row = 0; row < nrOfRows; row++)
		{
			localAddressList.add(list.get(row).getLocalAddress());
			remoteAddressList.add(list.get(row).getRemoteAddress());
		}
		this.localAddressColumn.fromList(localAddressList);
		this.remoteAddressColumn.fromList(remoteAddressList);
	}
	
	/**
	 * Ports come back through a char cast, which keeps the low 16 bits as an unsigned value from 0
	 * to 65535. A stored port of 8080 returns 8080, while a value above 65535 would wrap.
	 */
	@Override
	public NetworkConnection get(int index)
	{
		return new NetworkConnection(this.localAddressColumn.get(index), (char) getValue(LOCAL_PORT_COLUMN, index),
									this.remoteAddressColumn.get(index), (char) getValue(REMOTE_PORT_COLUMN, index),
									getValue(SOCKET_TYPE_COLUMN, index) == STREAM_VALUE);
	}
	
	/**
	 * The address columns follow the long columns in the stream, so read must consume them in
	 * exactly the order that write produced them.
	 */
	@Override
	public void read(ResourceReader reader, ProgressReporter reporter) throws IOException
	{
		reader.readVersion(VERSION);
		
		readColumns(reader, reporter);
		this.localAddressColumn.read(reader, reporter);
		this.remoteAddressColumn.read(reader, reporter);
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
	{
		writer.writeVersion(VERSION);

		writeColumns(writer, reporter);
		this.localAddressColumn.write(writer, reporter);
		this.remoteAddressColumn.write(writer, reporter);
	}
	
	/**
	 * Adds the base-class work to twice the local address column's estimate, letting that estimate
	 * stand for both address columns, which fromList fills with the same number of rows.
	 */
	@Override
	public long getWork(int numberOfValues)
	{
		return super.getWork(numberOfValues) + 2 * this.localAddressColumn.getWork(numberOfValues);
	}
	
	public NetworkIpAddressColumn getLocalAddressColumn()
	{
		return this.localAddressColumn;
	}
	
	public LongValueColumn getLocalPortColumn()
	{
		return this.localPortColumn;
	}
	
	public NetworkIpAddressColumn getRemoteAddressColumn()
	{
		return this.remoteAddressColumn;
	}
	
	public LongValueColumn getRemotePortColumn()
	{
		return this.remotePortColumn;
	}
	
	public LongValueColumn getSocketTypeColumn()
	{
		return this.socketTypeColumn;
	}
}
