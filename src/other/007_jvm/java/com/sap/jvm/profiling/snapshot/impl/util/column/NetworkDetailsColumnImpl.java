/*
 * Stores a list of NetworkDetails objects as five long columns, for the fd, the open and close
 * timestamps and the opening and closing thread ids, plus two UTF8StringColumn instances for the
 * thread names. fromList spreads each element across these columns, and get rebuilds one element
 * from a row. read and write pass the version, then the long columns, then the two name columns,
 * in a fixed order. Each getter returns the column view or name column that was created with the
 * object.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkDetails;
import com.sap.jvm.profiling.snapshot.net.NetworkDetailsColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

import java.io.IOException;
import java.util.List;

public class NetworkDetailsColumnImpl extends LongColumnBase implements SerializableColumn<NetworkDetails>,
		NetworkDetailsColumn
{
	private static final int VERSION = 1;
	/**
	 * Indices 0 to 4 into the base storage. The field views below are declared in a different
	 * order, but each one is tied to its column only by the index it is given.
	 */
	private static final int FD_COLUMN = 0;
	private static final int OPEN_TIMESTAMP_COLUMN = 1;
	private static final int OPENING_THREAD_ID_COLUMN = 2;
	private static final int CLOSE_TIMESTAMP_COLUMN = 3;
	private static final int CLOSING_THREAD_ID_COLUMN = 4;
	private static final int NR_OF_COLUMNS = 5;
	
	private final LongValueColumnImpl fdColumn = new LongValueColumnImpl(this, FD_COLUMN);
	private final LongValueColumnImpl openTimestampColumn = new LongValueColumnImpl(this, OPEN_TIMESTAMP_COLUMN);
	private final LongValueColumnImpl closeTimestampColumn = new LongValueColumnImpl(this, CLOSE_TIMESTAMP_COLUMN);
	private final LongValueColumnImpl openingThreadIdColumn = new LongValueColumnImpl(this, OPENING_THREAD_ID_COLUMN);
	private final UTF8StringColumn openingThreadNameColumn = new UTF8StringColumn();
	private final LongValueColumnImpl closingThreadIdColumn = new LongValueColumnImpl(this, CLOSING_THREAD_ID_COLUMN);
	private final UTF8StringColumn closingThreadNameColumn = new UTF8StringColumn();
	
	public NetworkDetailsColumnImpl()
	{
		super(NR_OF_COLUMNS);
	}

	/**
	 * Fills the long columns in index order, converting each once its rows are complete. It then
	 * copies both thread names of each element into two arrays of the same length and hands them
	 * to setList, so row i in every column refers to list element i. An empty list gives
	 * zero-length columns and empty name arrays.
	 */
	public void fromList(List<NetworkDetails> list)
	{
		int nrOfRows;
		
		nrOfRows = list.size();
		
		long[][] dataColumns;
		dataColumns = setNrOfRows(nrOfRows);

		dataColumns[FD_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[FD_COLUMN][i] = list.get(i).getFd();
		}
		convertColumnIfPossible(FD_COLUMN);

		dataColumns[OPEN_TIMESTAMP_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[OPEN_TIMESTAMP_COLUMN][i] = list.get(i).getOpenTimestamp();
		}
		convertColumnIfPossible(OPEN_TIMESTAMP_COLUMN);

		dataColumns[OPENING_THREAD_ID_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[OPENING_THREAD_ID_COLUMN][i] = list.get(i).getOpeningThreadId();
		}
		convertColumnIfPossible(OPENING_THREAD_ID_COLUMN);

		dataColumns[CLOSE_TIMESTAMP_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[CLOSE_TIMESTAMP_COLUMN][i] = list.get(i).getCloseTimestamp();
		}
		convertColumnIfPossible(CLOSE_TIMESTAMP_COLUMN);

		dataColumns[CLOSING_THREAD_ID_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			dataColumns[CLOSING_THREAD_ID_COLUMN][i] = list.get(i).getClosingThreadId();
		}
		convertColumnIfPossible(CLOSING_THREAD_ID_COLUMN);
		
		UTF8String[] utf8OpeningThreadNames = new UTF8String[nrOfRows];
		UTF8String[] utf8ClosingThreadNames = new UTF8String[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		{
			utf8OpeningThreadNames[i] = list.get(i).getOpeningThreadName();
			utf8ClosingThreadNames[i] = list.get(i).getClosingThreadName();
		}
		
		this.openingThreadNameColumn.setList(utf8OpeningThreadNames);
		this.closingThreadNameColumn.setList(utf8ClosingThreadNames);
	}
	
	/**
	 * Reads each long column and both name columns at the same index. The NetworkDetails
	 * constructor receives them in the order fd, open timestamp, opening thread id and name, close
	 * timestamp, closing thread id and name.
	 */
	@Override
	public NetworkDetails get(int index)
	{
		return new NetworkDetails(getValue(FD_COLUMN, index), getValue(OPEN_TIMESTAMP_COLUMN, index),
								  getValue(OPENING_THREAD_ID_COLUMN, index), this.openingThreadNameColumn.get(index),
								  getValue(CLOSE_TIMESTAMP_COLUMN, index), getValue(CLOSING_THREAD_ID_COLUMN, index),
								  this.closingThreadNameColumn.get(index));
	}
	
	/**
	 * Reads the version, then the long columns, then the opening and closing name columns. This is
	 * the same order write uses, so any change must be made to both methods.
	 */
	@Override
	public void read(ResourceReader reader, ProgressReporter reporter) throws IOException
	{
		reader.readVersion(VERSION);
		
		readColumns(reader, reporter);
		this.openingThreadNameColumn.read(reader, reporter);
		this.closingThreadNameColumn.read(reader, reporter);
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
	{
		writer.writeVersion(VERSION);

		writeColumns(writer, reporter);
		this.openingThreadNameColumn.write(writer, reporter);
		this.closingThreadNameColumn.write(writer, reporter);
	}
	
	/**
	 * Counts the base-class work plus twice the opening name column's estimate, letting that
	 * estimate stand for the closing name column as well.
	 */
	@Override
	public long getWork(int numberOfValues)
	{
		return super.getWork(numberOfValues) + 2 * this.openingThreadNameColumn.getWork(numberOfValues);
	}
	
	public LongValueColumn getCloseTimestampColumn()
	{
		return this.closeTimestampColumn;
	}
	
	public LongValueColumn getClosingThreadIdColumn()
	{
		return this.closingThreadIdColumn;
	}
	
	public UTF8StringColumn getClosingThreadNameColumn()
	{
		return this.closingThreadNameColumn;
	}
	
	public LongValueColumn getFdColumn()
	{
		return this.fdColumn;
	}
	
	public LongValueColumn getOpenTimestampColumn()
	{
		return this.openTimestampColumn;
	}
	
	public LongValueColumn getOpeningThreadIdColumn()
	{
		return this.openingThreadIdColumn;
	}
	
	public UTF8StringColumn getOpeningThreadNameColumn()
	{
		return this.openingThreadNameColumn;
	}
}
