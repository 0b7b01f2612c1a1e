/*
 * Stores TimeDist rows column-wise as eleven long columns in one LongColumnBase. There is one
 * column per time category: interpreter, inlined and compiled, their tier-1 variants, a native
 * counterpart for each of these, and an other-time column. fromList fills the columns in index
 * order. get returns an anonymous view that reads a row through the per-column LongValueColumnImpl
 * fields, and read and write move all eleven columns behind a version number. A row's total time
 * comes from a TotalLongValueColumn built on this same base, so it is whatever the base reports as
 * that row's total.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.tbs.SimpleTimeDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeDistColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

public class TimeDistColumnImpl extends LongColumnBase implements
		SerializableColumn<TimeDist>, TimeDistColumn {
	/**
	 * Passed to the stream before the columns; TimeAndDistColumnImpl nests two of these columns,
	 * and each writes this version on its own.
	 */
	private static final int VERSION = 2;

	/**
	 * These constants fix each category's slot in the values array; renumbering them changes which
	 * array slot every getter and view reads.
	 */
	private static final int INTERPRETER_TIME_COLUMN = 0;
	private static final int NATIVE_INTERPRETER_TIME_COLUMN = 1;
	private static final int INLINED_TIME_COLUMN = 2;
	private static final int NATIVE_INLINED_TIME_COLUMN = 3;
	private static final int COMPILED_TIME_COLUMN = 4;
	private static final int NATIVE_COMPILED_TIME_COLUMN = 5;
	private static final int INLINED_TIER_1_TIME_COLUMN = 6;
	private static final int NATIVE_INLINED_TIER_1_TIME_COLUMN = 7;
	private static final int COMPILED_TIER_1_TIME_COLUMN = 8;
	private static final int NATIVE_COMPILED_TIER_1_TIME_COLUMN = 9;
	private static final int OTHER_TIME_COLUMN = 10;
	private static final int NR_OF_COLUMNS = 11;

	/**
	 * Each view is bound to this base and a column index; the field order here differs from the
	 * index order, so the constant passed in decides what the view reads.
	 */
	private final LongValueColumnImpl interpertedColumn = new LongValueColumnImpl(
			this, INTERPRETER_TIME_COLUMN);
	private final LongValueColumnImpl nativeInterpertedColumn = new LongValueColumnImpl(
			this, NATIVE_INTERPRETER_TIME_COLUMN);
	private final LongValueColumnImpl compiledColumn = new LongValueColumnImpl(
			this, COMPILED_TIME_COLUMN);
	private final LongValueColumnImpl nativeCompiledColumn = new LongValueColumnImpl(
			this, NATIVE_COMPILED_TIME_COLUMN);
	private final LongValueColumnImpl inlinedColumn = new LongValueColumnImpl(
			this, INLINED_TIME_COLUMN);
	private final LongValueColumnImpl nativeInlinedColumn = new LongValueColumnImpl(
			this, NATIVE_INLINED_TIME_COLUMN);
	private final LongValueColumnImpl compiledTier1Column = new LongValueColumnImpl(
			this, COMPILED_TIER_1_TIME_COLUMN);
	private final LongValueColumnImpl nativeCompiledTier1Column = new LongValueColumnImpl(
			this, NATIVE_COMPILED_TIER_1_TIME_COLUMN);
	private final LongValueColumnImpl inlinedTier1Column = new LongValueColumnImpl(
			this, INLINED_TIER_1_TIME_COLUMN);
	private final LongValueColumnImpl nativeInlinedTier1Column = new LongValueColumnImpl(
			this, NATIVE_INLINED_TIER_1_TIME_COLUMN);
	private final LongValueColumnImpl otherColumn = new LongValueColumnImpl(
			this, OTHER_TIME_COLUMN);
	/**
	 * Not one of the eleven stored columns: it asks the base for each row's total, so nothing is
	 * read or written for it.
	 */
	private final TotalLongValueColumn totalColumn = new TotalLongValueColumn(
			this);

	public TimeDistColumnImpl() {
		super(NR_OF_COLUMNS);
	}

	/**
	 * All eleven arrays are sized to list.size(), and each category is filled by its own pass, so
	 * the list is traversed eleven times and each row's getters are called once per pass.
	 */
	@Override
	public void fromList(List<TimeDist> list) {
		int nrOfRows = list.size();
		long[][] values = setNrOfRows(nrOfRows);

		// Each category array is filled and then passed to convertColumnIfPossible before the next
		// one starts, going in ascending index order.
		values[INTERPRETER_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[INTERPRETER_TIME_COLUMN][i] = list.get(i)
					.getInterpreterTime();
		}
		convertColumnIfPossible(INTERPRETER_TIME_COLUMN);

		values[NATIVE_INTERPRETER_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[NATIVE_INTERPRETER_TIME_COLUMN][i] = list.get(i)
					.getNativeInterpreterTime();
		}
		convertColumnIfPossible(NATIVE_INTERPRETER_TIME_COLUMN);

		values[INLINED_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[INLINED_TIME_COLUMN][i] = list.get(i).getInlinedTime();
		}
		convertColumnIfPossible(INLINED_TIME_COLUMN);

		values[NATIVE_INLINED_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[NATIVE_INLINED_TIME_COLUMN][i] = list.get(i)
					.getNativeInlinedTime();
		}
		convertColumnIfPossible(NATIVE_INLINED_TIME_COLUMN);

		values[COMPILED_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[COMPILED_TIME_COLUMN][i] = list.get(i).getCompiledTime();
		}
		convertColumnIfPossible(COMPILED_TIME_COLUMN);

		values[NATIVE_COMPILED_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[NATIVE_COMPILED_TIME_COLUMN][i] = list.get(i)
					.getNativeCompiledTime();
		}
		convertColumnIfPossible(NATIVE_COMPILED_TIME_COLUMN);

		values[INLINED_TIER_1_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[INLINED_TIER_1_TIME_COLUMN][i] = list.get(i)
					.getInlinedTier1Time();
		}
		convertColumnIfPossible(INLINED_TIER_1_TIME_COLUMN);

		values[NATIVE_INLINED_TIER_1_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[NATIVE_INLINED_TIER_1_TIME_COLUMN][i] = list.get(i)
					.getNativeInlinedTier1Time();
		}
		convertColumnIfPossible(NATIVE_INLINED_TIER_1_TIME_COLUMN);

		values[COMPILED_TIER_1_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[COMPILED_TIER_1_TIME_COLUMN][i] = list.get(i)
					.getCompiledTier1Time();
		}
		convertColumnIfPossible(COMPILED_TIER_1_TIME_COLUMN);

		values[NATIVE_COMPILED_TIER_1_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[NATIVE_COMPILED_TIER_1_TIME_COLUMN][i] = list.get(i)
					.getNativeCompiledTier1Time();
		}
		convertColumnIfPossible(NATIVE_COMPILED_TIER_1_TIME_COLUMN);

		values[OTHER_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[OTHER_TIME_COLUMN][i] = list.get(i).getOtherTime();
		}

		// Runs once after all eleven arrays are filled, so it sees the final contents of every
		// column.
		createNonZeroColumnInfo();
	}

	/**
	 * Anonymous view over one row; nothing is copied, so each getter reads the current column
	 * contents, and getSum and write first build a SimpleTimeDist snapshot from these getters.
	 */
	@Override
	public TimeDist get(final int index) {
		return new TimeDist() {
			@Override
			public void write(ResourceWriter writer) throws IOException {
				new SimpleTimeDist(this).write(writer);
			}

			// The total comes from totalColumn, which delegates to the base's per-row total; it is
			// not summed from the getters here.
			@Override
			public long getTotalTime() {
				return totalColumn.get(index);
			}

			@Override
			public TimeDist getSum(TimeDist toAdd) {
				return new SimpleTimeDist(this).getSum(toAdd);
			}

			@Override
			public long getOtherTime() {
				return otherColumn.get(index);
			}

			@Override
			public long getNativeInterpreterTime() {
				return nativeInterpertedColumn.get(index);
			}

			@Override
			public long getNativeInlinedTime() {
				return nativeInlinedColumn.get(index);
			}

			@Override
			public long getNativeInlinedTier1Time() {
				return nativeInlinedTier1Column.get(index);
			}

			@Override
			public long getNativeCompiledTime() {
				return nativeCompiledColumn.get(index);
			}

			@Override
			public long getNativeCompiledTier1Time() {
				return nativeCompiledTier1Column.get(index);
			}

			@Override
			public long getInterpreterTime() {
				return interpertedColumn.get(index);
			}

			@Override
			public long getInlinedTime() {
				return inlinedColumn.get(index);
			}

			@Override
			public long getInlinedTier1Time() {
				return inlinedTier1Column.get(index);
			}

			@Override
			public long getCompiledTime() {
				return compiledColumn.get(index);
			}

			@Override
			public long getCompiledTier1Time() {
				return compiledTier1Column.get(index);
			}
		};
	}

	/**
	 * Only the version and the eleven base columns are read, because the total column holds no
	 * stored data.
	 */
	@Override
	public void read(ResourceReader reader, ProgressReporter reporter)
			throws IOException {
		reader.readVersion(VERSION);
		readColumns(reader, reporter);
	}

	/**
	 * Mirror of read: the version first, then the columns, in the order read expects.
	 */
	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		writer.writeVersion(VERSION);
		writeColumns(writer, reporter);
	}

	@Override
	public LongValueColumn getCompiledTier1TimeColumn() {
		return compiledTier1Column;
	}

	@Override
	public LongValueColumn getCompiledTimeColumn() {
		return compiledColumn;
	}

	@Override
	public LongValueColumn getInlinedTier1TimeColumn() {
		return inlinedTier1Column;
	}

	@Override
	public LongValueColumn getInlinedTimeColumn() {
		return inlinedColumn;
	}

	@Override
	public LongValueColumn getInterpreterTimeColumn() {
		return interpertedColumn;
	}

	@Override
	public LongValueColumn getNativeCompiledTier1TimeColumn() {
		return nativeCompiledTier1Column;
	}

	@Override
	public LongValueColumn getNativeCompiledTimeColumn() {
		return nativeCompiledColumn;
	}

	@Override
	public LongValueColumn getNativeInlinedTier1TimeColumn() {
		return nativeInlinedTier1Column;
	}

	@Override
	public LongValueColumn getNativeInlinedTimeColumn() {
		return nativeInlinedColumn;
	}

	@Override
	public LongValueColumn getNativeInterpreterTimeColumn() {
		return nativeInterpertedColumn;
	}

	@Override
	public LongValueColumn getOtherTimeColumn() {
		return otherColumn;
	}

	/**
	 * Hands out the derived total view, whose min, max and sorts each rebuild a temporary column
	 * of totals.
	 */
	@Override
	public LongValueColumn getTotalTimeColumn() {
		return totalColumn;
	}
}
