/*
 * Stores a list of NetworkLatencies objects column by column, in twelve long columns of the
 * LongColumnBase storage. Each of the read-write, write-read and default latency groups gets a
 * min, a max, a sum and a count column. fromList fills the storage from objects, get rebuilds one
 * object from a row, and read and write move the same storage through a resource stream behind a
 * version number. Per-column getters expose single columns, while the three average getters
 * compute a fresh one-column result from a sum and a count column on every call.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkLatencies;
import com.sap.jvm.profiling.snapshot.net.NetworkLatenciesColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

import java.io.IOException;
import java.util.List;

/**
 * Extends LongColumnBase with NR_OF_COLUMNS long columns; the serialized form is VERSION followed
 * by the base-class columns and nothing else.
 */
public class NetworkLatenciesColumnImpl extends LongColumnBase implements SerializableColumn<NetworkLatencies>,
		NetworkLatenciesColumn
{
	/**
	 * A count of zero marks a row without samples, and the average getters then store this value
	 * rather than dividing. An average of 0 can therefore mean either no samples or a real result
	 * that truncated to zero.
	 */
	private static final long INVALID = 0;
	/**
	 * Written ahead of the column data by write and handed to readVersion by read, so both sides
	 * agree on the layout that follows.
	 */
	private static final int VERSION = 1;
	/**
	 * Indices into the long[][] storage of the base class. They run from 0 to 11 without gaps, and
	 * NR_OF_COLUMNS must stay one above the highest so the constructor reserves a slot for each.
	 */
	private static final int MIN_READ_WRITE_LATENCY_COLUMN = 0;
	private static final int MAX_READ_WRITE_LATENCY_COLUMN = 1;
	private static final int READ_WRITE_LATENCY_SUM_COLUMN = 2;
	private static final int READ_WRITE_LATENCY_COUNT_COLUMN = 3;
	private static final int MIN_WRITE_READ_LATENCY_COLUMN = 4;
	private static final int MAX_WRITE_READ_LATENCY_COLUMN = 5;
	private static final int WRITE_READ_LATENCY_SUM_COLUMN = 6;
	private static final int WRITE_READ_LATENCY_COUNT_COLUMN = 7;
	private static final int MIN_DEFAULT_LATENCY_COLUMN = 8;
	private static final int MAX_DEFAULT_LATENCY_COLUMN = 9;
	private static final int DEFAULT_LATENCY_SUM_COLUMN = 10;
	private static final int DEFAULT_LATENCY_COUNT_COLUMN = 11;
	private static final int NR_OF_COLUMNS = 12;
	
	/**
	 * Each view is built at construction from this object and one column index, before any rows
	 * exist; the getters below hand out these same instances rather than new ones.
	 */
	private final LongValueColumnImpl minReadWriteLatencyColumn = new LongValueColumnImpl(this, MIN_READ_WRITE_LATENCY_COLUMN);
	private final LongValueColumnImpl maxReadWriteLatencyColumn = new LongValueColumnImpl(this, MAX_READ_WRITE_LATENCY_COLUMN);
	private final LongValueColumnImpl readWriteLatencySumColumn = new LongValueColumnImpl(this, READ_WRITE_LATENCY_SUM_COLUMN);
	private final LongValueColumnImpl readWriteLatencyCountColumn = new LongValueColumnImpl(this, READ_WRITE_LATENCY_COUNT_COLUMN);
	private final LongValueColumnImpl minWriteReadLatencyColumn = new LongValueColumnImpl(this, MIN_WRITE_READ_LATENCY_COLUMN);
	private final LongValueColumnImpl maxWriteReadLatencyColumn = new LongValueColumnImpl(this, MAX_WRITE_READ_LATENCY_COLUMN);
	private final LongValueColumnImpl writeReadLatencySumColumn = new LongValueColumnImpl(this, WRITE_READ_LATENCY_SUM_COLUMN);
	private final LongValueColumnImpl writeReadLatencyCountColumn = new LongValueColumnImpl(this, WRITE_READ_LATENCY_COUNT_COLUMN);
	private final LongValueColumnImpl minDefaultLatencyColumn = new LongValueColumnImpl(this, MIN_DEFAULT_LATENCY_COLUMN);
	private final LongValueColumnImpl maxDefaultLatencyColumn = new LongValueColumnImpl(this, MAX_DEFAULT_LATENCY_COLUMN);
	private final LongValueColumnImpl defaultLatencySumColumn = new LongValueColumnImpl(this, DEFAULT_LATENCY_SUM_COLUMN);
	private final LongValueColumnImpl defaultLatencyCountColumn = new LongValueColumnImpl(this, DEFAULT_LATENCY_COUNT_COLUMN);
	
	/**
	 * Only reserves the column slots; rows are supplied later by fromList or read.
	 */
	public NetworkLatenciesColumnImpl()
	{
		super(NR_OF_COLUMNS);
	}

	/**
	 * Replaces the whole content with one row per list element, in list order. setNrOfRows
	 * supplies the column array, and each column then gets a fresh long array that is filled for
	 * every row and passed to convertColumnIfPossible before the next column starts. An empty list
	 * gives twelve zero-length columns, and a null element fails with a NullPointerException at
	 * its first getter call.
	 */
	public void fromList(List<NetworkLatencies> list)
	{
		int nrOfRows;
		
		nrOfRows = list.size();
		
		long[][] dataColumns;
		dataColumns = setNrOfRows(nrOfRows);

		dataColumns[MIN_READ_WRITE_LATENCY_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[MIN_READ_WRITE_LATENCY_COLUMN][i] = list.get(i).getMinReadWriteLatency();
		}
		convertColumnIfPossible(MIN_READ_WRITE_LATENCY_COLUMN);

		dataColumns[MAX_READ_WRITE_LATENCY_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[MAX_READ_WRITE_LATENCY_COLUMN][i] = list.get(i).getMaxReadWriteLatency();
		}
		convertColumnIfPossible(MAX_READ_WRITE_LATENCY_COLUMN);

		dataColumns[READ_WRITE_LATENCY_SUM_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[READ_WRITE_LATENCY_SUM_COLUMN][i] = list.get(i).getReadWriteLatencySum();
		}
		convertColumnIfPossible(READ_WRITE_LATENCY_SUM_COLUMN);

		dataColumns[READ_WRITE_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[READ_WRITE_LATENCY_COUNT_COLUMN][i] = list.get(i).getReadWriteLatencyCount();
		}
		convertColumnIfPossible(READ_WRITE_LATENCY_COUNT_COLUMN);

		dataColumns[MIN_WRITE_READ_LATENCY_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[MIN_WRITE_READ_LATENCY_COLUMN][i] = list.get(i).getMinWriteReadLatency();
		}
		convertColumnIfPossible(MIN_WRITE_READ_LATENCY_COLUMN);

		dataColumns[MAX_WRITE_READ_LATENCY_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[MAX_WRITE_READ_LATENCY_COLUMN][i] = list.get(i).getMaxWriteReadLatency();
		}
		convertColumnIfPossible(MAX_WRITE_READ_LATENCY_COLUMN);

		dataColumns[WRITE_READ_LATENCY_SUM_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[WRITE_READ_LATENCY_SUM_COLUMN][i] = list.get(i).getWriteReadLatencySum();
		}
		convertColumnIfPossible(WRITE_READ_LATENCY_SUM_COLUMN);

		dataColumns[WRITE_READ_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[WRITE_READ_LATENCY_COUNT_COLUMN][i] = list.get(i).getWriteReadLatencyCount();
		}
		convertColumnIfPossible(WRITE_READ_LATENCY_COUNT_COLUMN);

		dataColumns[MIN_DEFAULT_LATENCY_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[MIN_DEFAULT_LATENCY_COLUMN][i] = list.get(i).getMinDefaultLatency();
		}
		convertColumnIfPossible(MIN_DEFAULT_LATENCY_COLUMN);

		dataColumns[MAX_DEFAULT_LATENCY_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[MAX_DEFAULT_LATENCY_COLUMN][i] = list.get(i).getMaxDefaultLatency();
		}
		convertColumnIfPossible(MAX_DEFAULT_LATENCY_COLUMN);

		dataColumns[DEFAULT_LATENCY_SUM_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[DEFAULT_LATENCY_SUM_COLUMN][i] = list.get(i).getDefaultLatencySum();
		}
		convertColumnIfPossible(DEFAULT_LATENCY_SUM_COLUMN);

		dataColumns[DEFAULT_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[DEFAULT_LATENCY_COUNT_COLUMN][i] = list.get(i).getDefaultLatencyCount();
		}
		convertColumnIfPossible(DEFAULT_LATENCY_COUNT_COLUMN);
	}
	
	/**
	 * Reassembles the row at index by reading all twelve columns in index order, which is also the
	 * argument order the NetworkLatencies constructor receives.
	 */
	@Override
	public NetworkLatencies get(int index)
	{
		return new NetworkLatencies(getValue(MIN_READ_WRITE_LATENCY_COLUMN, index), getValue(MAX_READ_WRITE_LATENCY_COLUMN, index),
									getValue(READ_WRITE_LATENCY_SUM_COLUMN, index), getValue(READ_WRITE_LATENCY_COUNT_COLUMN, index),
									getValue(MIN_WRITE_READ_LATENCY_COLUMN, index), getValue(MAX_WRITE_READ_LATENCY_COLUMN, index),
									getValue(WRITE_READ_LATENCY_SUM_COLUMN, index), getValue(WRITE_READ_LATENCY_COUNT_COLUMN, index),
									getValue(MIN_DEFAULT_LATENCY_COLUMN, index), getValue(MAX_DEFAULT_LATENCY_COLUMN, index),
									getValue(DEFAULT_LATENCY_SUM_COLUMN, index), getValue(DEFAULT_LATENCY_COUNT_COLUMN, index));
	}
	
	/**
	 * Reads the version first and then the base-class columns, mirroring the order that write
	 * produces.
	 */
	@Override
	public void read(ResourceReader reader, ProgressReporter reporter) throws IOException
	{
		reader.readVersion(VERSION);
		
		readColumns(reader, reporter);
	}

	/**
	 * Writes VERSION before the columns so that read can check it before consuming any column
	 * data.
	 */
	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
	{
		writer.writeVersion(VERSION);

		writeColumns(writer, reporter);
	}
	
	public LongValueColumn getMinReadWriteLatencyColumn()
	{
		return this.minReadWriteLatencyColumn;
	}
	
	public LongValueColumn getMaxReadWriteLatencyColumn()
	{
		return this.maxReadWriteLatencyColumn;
	}
	
	public LongValueColumn getReadWriteLatencySumColumn()
	{
		return this.readWriteLatencySumColumn;
	}
	
	public LongValueColumn getReadWriteLatencyCountColumn()
	{
		return this.readWriteLatencyCountColumn;
	}

	/**
	 * Builds a new one-column LongColumnBase whose row i is the read-write sum divided by the
	 * count. Long division truncates toward zero, so sum 10 and count 3 give 3. A count equal to
	 * INVALID gives INVALID instead of a division by zero. The result is not cached, so every call
	 * costs a pass over all rows.
	 */
	public LongValueColumn getAverageReadWriteLatencyColumn()
	{
		LongColumnBase resultColumn = new LongColumnBase(1);
		int nrOfRows = size();
		long[][] dataColumns = resultColumn.setNrOfRows(nrOfRows);
		dataColumns[0] = new long[nrOfRows];
		
		for (int i = 0; i < nrOfRows; i++)
		{
			long count = getValue(READ_WRITE_LATENCY_COUNT_COLUMN, i);
			dataColumns[0][i] = (count == INVALID) ? INVALID : getValue(READ_WRITE_LATENCY_SUM_COLUMN, i) / count;
		}
		// The single column is completely filled before this conversion, just as each column is in
		// fromList.
		resultColumn.convertColumnIfPossible(0);
		
		// Wraps column 0 of the temporary base, which stays reachable only through the returned
		// view.
		return new LongValueColumnImpl(resultColumn, 0);
	}
	
	public LongValueColumn getMinWriteReadLatencyColumn()
	{
		return this.minWriteReadLatencyColumn;
	}
	
	public LongValueColumn getMaxWriteReadLatencyColumn()
	{
		return this.maxWriteReadLatencyColumn;
	}
	
	public LongValueColumn getWriteReadLatencySumColumn()
	{
		return this.writeReadLatencySumColumn;
	}
	
	public LongValueColumn getWriteReadLatencyCountColumn()
	{
		return this.writeReadLatencyCountColumn;
	}

	/**
	 * Same computation as getAverageReadWriteLatencyColumn, but over the write-read sum and count
	 * columns; a row with sum 7 and count 2 yields 3.
	 */
	public LongValueColumn getAverageWriteReadLatencyColumn()
	{
		LongColumnBase resultColumn = new LongColumnBase(1);
		int nrOfRows = size();
		long[][] dataColumns = resultColumn.setNrOfRows(nrOfRows);
		dataColumns[0] = new long[nrOfRows];
		
		for (int i = 0; i < nrOfRows; i++)
		{
			long count = getValue(WRITE_READ_LATENCY_COUNT_COLUMN, i);
			dataColumns[0][i] = (count == INVALID) ? INVALID : getValue(WRITE_READ_LATENCY_SUM_COLUMN, i) / count;
		}
		resultColumn.convertColumnIfPossible(0);
		
		return new LongValueColumnImpl(resultColumn, 0);
	}
	
	public LongValueColumn getMinDefaultLatencyColumn()
	{
		return this.minDefaultLatencyColumn;
	}
	
	public LongValueColumn getMaxDefaultLatencyColumn()
	{
		return this.maxDefaultLatencyColumn;
	}
	
	public LongValueColumn getDefaultLatencySumColumn()
	{
		return this.defaultLatencySumColumn;
	}
	
	public LongValueColumn getDefaultLatencyCountColumn()
	{
		return this.defaultLatencyCountColumn;
	}
	
	/**
	 * Same computation again, over the default sum and count columns; a row with count 0 yields
	 * INVALID whatever its sum is.
	 */
	public LongValueColumn getAverageDefaultLatencyColumn()
	{
		LongColumnBase resultColumn = new LongColumnBase(1);
		int nrOfRows = size();
		long[][] dataColumns = resultColumn.setNrOfRows(nrOfRows);
		dataColumns[0] = new long[nrOfRows];
		
		for (int i = 0; i < nrOfRows; i++)
		{
			long count = getValue(DEFAULT_LATENCY_COUNT_COLUMN, i);
			dataColumns[0][i] = (count == INVALID) ? INVALID : getValue(DEFAULT_LATENCY_SUM_COLUMN, i) / count;
		}
		resultColumn.convertColumnIfPossible(0);
		
		return new LongValueColumnImpl(resultColumn, 0);
	}
}
