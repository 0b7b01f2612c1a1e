/*
 * Stores a list of time distributions column by column. Each of the eleven time categories is one
 * row-indexed long column in the inherited column base, and a further derived column gives the
 * per-row total. fromList fills the columns, get returns a view object that reads row values from
 * them on demand, and read and write move the columns through a resource stream behind a version
 * number. The typed accessors hand out the per-category column objects, each built over this
 * object and one slot index.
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
	 * This version tag is written before the columns and is passed to the reader when reading, so
	 * the stream layout is tied to it.
	 */
	private static final int VERSION = 2;
	
	/**
	 * These are slot indices into the base storage, each below NR_OF_COLUMNS. Every category field
	 * and getter below is bound to one of them, so the indices must stay distinct.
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
	/**
	 * This value is passed to the base constructor as the slot count, so it must equal the number
	 * of indices above.
	 */
	private static final int NR_OF_COLUMNS = 11;
	
	/**
	 * Each value column is built over this base and one slot index. It is the object that both get
	 * and the typed column accessors use for that category.
	 */
	private final LongValueColumnImpl interpertedColumn = new LongValueColumnImpl(this,INTERPRETER_TIME_COLUMN);
	private final LongValueColumnImpl nativeInterpertedColumn = new LongValueColumnImpl(this,NATIVE_INTERPRETER_TIME_COLUMN);
	private final LongValueColumnImpl compiledColumn = new LongValueColumnImpl(this,COMPILED_TIME_COLUMN);
	private final LongValueColumnImpl nativeCompiledColumn = new LongValueColumnImpl(this,NATIVE_COMPILED_TIME_COLUMN);
	private final LongValueColumnImpl inlinedColumn = new LongValueColumnImpl(this, INLINED_TIME_COLUMN);
	private final LongValueColumnImpl nativeInlinedColumn = new LongValueColumnImpl(this,NATIVE_INLINED_TIME_COLUMN);
	private final LongValueColumnImpl compiledTier1Column = new LongValueColumnImpl(this,COMPILED_TIER_1_TIME_COLUMN);
	private final LongValueColumnImpl nativeCompiledTier1Column = new LongValueColumnImpl(this,NATIVE_COMPILED_TIER_1_TIME_COLUMN);
	private final LongValueColumnImpl inlinedTier1Column = new LongValueColumnImpl(this, INLINED_TIER_1_TIME_COLUMN);
	private final LongValueColumnImpl nativeInlinedTier1Column = new LongValueColumnImpl(this, NATIVE_INLINED_TIER_1_TIME_COLUMN);
	private final LongValueColumnImpl otherColumn = new LongValueColumnImpl(this, OTHER_TIME_COLUMN);
	/**
	 * The per-row total is read from the base rather than stored in a slot, so it needs no index
	 * and does not count toward NR_OF_COLUMNS.
	 */
	private final TotalLongValueColumn totalColumn = new TotalLongValueColumn(this);
	
	public TimeDistColumnImpl() {
		super(NR_OF_COLUMNS);
	}
	
	@Override
	public void fromList(List<TimeDist> list) {
		final int nrOfRows = list.size();
		// setNrOfRows supplies the slot array. Each slot is then given a new array of exactly
		// nrOfRows values before it is filled.
		long[][] valuesArray = setNrOfRows(nrOfRows);
		valuesArray[INTERPRETER_TIME_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i) {
			valuesArray[INTERPRETER_TIME_COLUMN][i] = list.get(i).getInterpreterTime();
		}
		// Each column is offered to convertColumnIfPossible right after it is filled and before
		// the next one is built.
		convertColumnIfPossible(INTERPRETER_TIME_COLUMN);
		//----------------------------------------------------------------
		valuesArray[NATIVE_INTERPRETER_TIME_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i) {
			valuesArray[NATIVE_INTERPRETER_TIME_COLUMN][i] = list.get(i).getNativeInterpreterTime();
		}
		convertColumnIfPossible(NATIVE_INTERPRETER_TIME_COLUMN);
		//----------------------------------------------------------------
		valuesArray[INLINED_TIME_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i) {
			valuesArray[INLINED_TIME_COLUMN][i] = list.get(i).getInlinedTime();
		}
		convertColumnIfPossible(INLINED_TIME_COLUMN);;
		//----------------------------------------------------------------
		valuesArray[NATIVE_INLINED_TIME_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i) {
			valuesArray[NATIVE_INLINED_TIME_COLUMN][i] = list.get(i).getNativeInlinedTime();
		}
		convertColumnIfPossible(NATIVE_INLINED_TIME_COLUMN);
		//----------------------------------------------------------------
		valuesArray[COMPILED_TIME_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i) {
			valuesArray[COMPILED_TIME_COLUMN][i] = list.get(i).getCompiledTime();
		}
		convertColumnIfPossible(COMPILED_TIME_COLUMN);
		//----------------------------------------------------------------
		valuesArray[NATIVE_COMPILED_TIME_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i) {
			valuesArray[NATIVE_COMPILED_TIME_COLUMN][i] = list.get(i).getNativeCompiledTime();
		}
		convertColumnIfPossible(NATIVE_COMPILED_TIME_COLUMN);
		//----------------------------------------------------------------
		valuesArray[INLINED_TIER_1_TIME_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i) {
			valuesArray[INLINED_TIER_1_TIME_COLUMN][i] = list.get(i).getInlinedTier1Time();
		}
		convertColumnIfPossible(INLINED_TIER_1_TIME_COLUMN);
		//----------------------------------------------------------------
		valuesArray[NATIVE_INLINED_TIER_1_TIME_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i) {
			valuesArray[NATIVE_INLINED_TIER_1_TIME_COLUMN][i] = list.get(i).getNativeInlinedTier1Time();
		}
		convertColumnIfPossible(NATIVE_INLINED_TIER_1_TIME_COLUMN);
		//----------------------------------------------------------------
		valuesArray[COMPILED_TIER_1_TIME_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i) {
			valuesArray[COMPILED_TIER_1_TIME_COLUMN][i] = list.get(i).getCompiledTier1Time();
		}
		convertColumnIfPossible(COMPILED_TIER_1_TIME_COLUMN);
		//----------------------------------------------------------------
		valuesArray[NATIVE_COMPILED_TIER_1_TIME_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i) {
			valuesArray[NATIVE_COMPILED_TIER_1_TIME_COLUMN][i] = list.get(i).getNativeCompiledTier1Time();
		}
		convertColumnIfPossible(NATIVE_COMPILED_TIER_1_TIME_COLUMN);
		//----------------------------------------------------------------
		valuesArray[OTHER_TIME_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i) {
			valuesArray[OTHER_TIME_COLUMN][i] = list.get(i).getOtherTime();
		}
		// This runs once, after all eleven slots hold data.
		createNonZeroColumnInfo();
	}

	@Override
	public TimeDist get(final int index) {
		return new TimeDist() {
			@Override
			public void write(ResourceWriter writer) throws IOException {
				// Writing and summing go through a SimpleTimeDist built from this view, so both
				// reuse its logic instead of reading the columns directly.
				new SimpleTimeDist(this).write(writer);
			}
			@Override
			public long getTotalTime() {
				// The total comes from the base's per-row total rather than from adding up the
				// getters below.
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

	@Override
	public void read(ResourceReader reader, ProgressReporter reporter)
			throws IOException {
	  // Read in the same order that write uses: the version first, then the columns.
	  reader.readVersion(VERSION);
		readColumns(reader, reporter);
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
  	// This mirrors read: the version goes first, so read can check it before the columns.
  	writer.writeVersion(VERSION);
		writeColumns(writer, reporter);
	}


	/**
	 * The accessors return the same column instances that get reads, so callers see this object's
	 * current data.
	 */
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
	 * This is the derived TotalLongValueColumn, which has no storage slot of its own.
	 */
	@Override
	public LongValueColumn getTotalTimeColumn() {
		return totalColumn;
	}

}
