/*
 * Stores TimeAndDist rows column-wise: elapsed, CPU and sleeping time sit as three long columns in
 * this LongColumnBase, while the elapsed and CPU time distributions each go into their own nested
 * TimeDistColumnImpl. fromList splits every row into these five parts, and get returns a
 * lightweight row view that reads them back on demand. read and write handle the base columns
 * first and then the elapsed and CPU distribution columns, and both methods must keep that order
 * for stored data to load back. getWork adds the nested columns' work to the base's.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.tbs.SimpleTimeAndDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDistColumn;
import com.sap.jvm.profiling.snapshot.tbs.TimeDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeDistColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.AbstractList;
import java.util.List;

public class TimeAndDistColumnImpl extends LongColumnBase implements
		SerializableColumn<TimeAndDist>, TimeAndDistColumn {

	/**
	 * Sent before the columns and passed to the reader on read; it covers only this class's three
	 * base columns, since each nested distribution column writes its own version.
	 */
	private static final int VERSION = 3;
	private static final int TIME_COLUMN = 0;
	private static final int CPU_TIME_COLUMN = 1;
	private static final int SLEEPING_TIME_COLUMN = 2;
	private static final int NR_OF_COLUMNS = 3;

	/**
	 * Views handed out by the getters, each bound to this base and one column index.
	 */
	private final LongValueColumn elapsedTimeColumn = new LongValueColumnImpl(
			this, TIME_COLUMN);
	private final LongValueColumn cpuTimeColumn = new LongValueColumnImpl(this,
			CPU_TIME_COLUMN);
	private final LongValueColumn sleepingTimeColumn = new LongValueColumnImpl(
			this, SLEEPING_TIME_COLUMN);
	/**
	 * Separate column stores outside this base's three columns, which is why read, write and
	 * getWork call them explicitly.
	 */
	private final TimeDistColumnImpl elapsedDistColumn = new TimeDistColumnImpl();
	private final TimeDistColumnImpl cpuDistColumn = new TimeDistColumnImpl();

	public TimeAndDistColumnImpl() {
		super(NR_OF_COLUMNS);
	}

	/**
	 * The list is walked three times for the scalar columns and twice more through the adapters
	 * below, so each row must return the same values on every call.
	 */
	@Override
	public void fromList(final List<TimeAndDist> list) {
		final int nrOfRows = list.size();
		long[][] values = setNrOfRows(nrOfRows);

		values[TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[TIME_COLUMN][i] = list.get(i).getTime();
		}
		convertColumnIfPossible(TIME_COLUMN);

		values[CPU_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[CPU_TIME_COLUMN][i] = list.get(i).getCpuTime();
		}
		convertColumnIfPossible(CPU_TIME_COLUMN);

		values[SLEEPING_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[SLEEPING_TIME_COLUMN][i] = list.get(i)
					.getSleepingTime();
		}
		convertColumnIfPossible(SLEEPING_TIME_COLUMN);

		// The adapter exposes each row's distribution as a List without copying, letting
		// TimeDistColumnImpl.fromList pull values straight from the input rows.
		elapsedDistColumn.fromList(new AbstractList<TimeDist>() {
			@Override
			public TimeDist get(int index) {
				return list.get(index).getTimeDistribution();
			}

			@Override
			public int size() {
				return list.size();
			}
		});

		cpuDistColumn.fromList(new AbstractList<TimeDist>() {
			@Override
			public TimeDist get(int index) {
				return list.get(index).getCpuTimeDistribution();
			}

			@Override
			public int size() {
				return list.size();
			}
		});
	}

	/**
	 * Returns a view tied to this column and row rather than a copy; its getters read the stored
	 * columns each time they are called.
	 */
	@Override
	public TimeAndDist get(int index) {
		return new ColumnTimeAndDist(this, index);
	}

	@Override
	public void read(ResourceReader reader, ProgressReporter reporter)
			throws IOException {
		reader.readVersion(VERSION);
		readColumns(reader, reporter);
		elapsedDistColumn.read(reader, reporter);
		cpuDistColumn.read(reader, reporter);
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		writer.writeVersion(VERSION);
		writeColumns(writer, reporter);
		elapsedDistColumn.write(writer, reporter);
		cpuDistColumn.write(writer, reporter);
	}

	/**
	 * Per-row view with no values of its own; getSum and write first build a SimpleTimeAndDist
	 * from this view's getters.
	 */
	private static final class ColumnTimeAndDist implements TimeAndDist {
		private final TimeAndDistColumnImpl column;
		private final int row;

		public ColumnTimeAndDist(TimeAndDistColumnImpl column, int row) {
			this.column = column;
			this.row = row;
		}

		@Override
		public long getCpuTime() {
			return column.getValue(CPU_TIME_COLUMN, row);
		}

		@Override
		public TimeDist getCpuTimeDistribution() {
			return column.cpuDistColumn.get(row);
		}

		/**
		 * Larger of elapsed and CPU time plus sleeping time; for example elapsed 10, CPU 12 and
		 * sleeping 3 give max(10, 12) + 3 = 15.
		 */
		@Override
		public long getMaxTime() {
			return Math.max(getTime(), getCpuTime()) + getSleepingTime();
		}

		@Override
		public long getSleepingTime() {
			return column.getValue(SLEEPING_TIME_COLUMN, row);
		}

		@Override
		public TimeAndDist getSum(TimeAndDist toAdd) {
			return new SimpleTimeAndDist(this).getSum(toAdd);
		}

		@Override
		public long getTime() {
			return column.getValue(TIME_COLUMN, row);
		}

		@Override
		public TimeDist getTimeDistribution() {
			return column.elapsedDistColumn.get(row);
		}

		@Override
		public void write(ResourceWriter writer) throws IOException {
			new SimpleTimeAndDist(this).write(writer);
		}
	}

	@Override
	public LongValueColumn getCpuTimeColumn() {
		return cpuTimeColumn;
	}

	@Override
	public TimeDistColumn getCpuTimeDistributionColumn() {
		return cpuDistColumn;
	}

	@Override
	public LongValueColumn getSleepingTimeColumn() {
		return sleepingTimeColumn;
	}

	@Override
	public LongValueColumn getTimeColumn() {
		return elapsedTimeColumn;
	}

	@Override
	public TimeDistColumn getTimeDistributionColumn() {
		return elapsedDistColumn;
	}
	
	/**
	 * The estimate covers the base columns and both nested distribution columns, the same three
	 * parts that read and write process.
	 */
	@Override
	public long getWork(int estimatedSize) {
		return super.getWork(estimatedSize) + elapsedDistColumn.getWork(estimatedSize) + cpuDistColumn.getWork(estimatedSize);
	}
}
