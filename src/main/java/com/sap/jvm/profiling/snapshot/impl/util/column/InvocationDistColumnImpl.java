/*
 * Stores a list of InvocationDist rows as eleven parallel long columns in a LongColumnBase, one
 * per invocation counter, and serialises them behind a version marker. fromList fills the columns
 * from the list one counter at a time. get hands out lightweight row views that read straight from
 * these columns. The accessors at the end expose each counter column, plus a total, as a
 * LongValueColumn view. The index constants are shared by the storage array, the row view and the
 * column views, so they must stay in step with NR_OF_COLUMNS.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.mpt.InvocationDistColumn;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.SimpleInvocationDist;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

import java.io.IOException;
import java.util.List;

/**
 * A CPM column for the invocation distribution
 * 
 */
public class InvocationDistColumnImpl extends LongColumnBase implements SerializableColumn<InvocationDist>, InvocationDistColumn {

	/**
	 * Format version written ahead of the column data and passed to readVersion when reading, so
	 * both directions use the same number.
	 */
	private static final int VERSION = 2;

	/**
	 * Indices into the long[][] storage, one per counter; each named column view and each row
	 * getter uses the matching index. The values run from 0 to 10 without gaps, and NR_OF_COLUMNS
	 * (11) sizes the base, so a new counter needs a new index here and a larger count.
	 */
	private static final int INTERPRETER_INVOCATIONS = 0;
	private static final int NATIVE_INTERPRETER_INVOCATIONS = 1;
	private static final int INLINED_INVOCATIONS = 2;
	private static final int NATIVE_INLINED_INVOCATIONS = 3;
	private static final int COMPILED_INVOCATIONS = 4;
	private static final int NATIVE_COMPILED_INVOCATIONS = 5;
	private static final int INLINED_TIER_1_INVOCATIONS = 6;
	private static final int NATIVE_INLINED_TIER_1_INVOCATIONS = 7;
	private static final int COMPILED_TIER_1_INVOCATIONS = 8;
	private static final int NATIVE_COMPILED_TIER_1_INVOCATIONS = 9;
	private static final int OTHER_INVOCATIONS = 10;
	private static final int NR_OF_COLUMNS = 11;

	/**
	 * Column views bound to this base; each keeps only the base and an index, so it reads whatever
	 * data the base holds at call time, including data loaded later by fromList or read.
	 */
	private final LongValueColumnImpl interpreterInvocationsColumn = new LongValueColumnImpl(this, INTERPRETER_INVOCATIONS);
	private final LongValueColumnImpl nativeInterpreterInvocationsColumn = new LongValueColumnImpl(this, NATIVE_INTERPRETER_INVOCATIONS);
	private final LongValueColumnImpl inlinedInvocationsColumn = new LongValueColumnImpl(this, INLINED_INVOCATIONS);
	private final LongValueColumnImpl nativeInlinedInvocationsColumn = new LongValueColumnImpl(this, NATIVE_INLINED_INVOCATIONS);
	private final LongValueColumnImpl compiledInvocationsColumn = new LongValueColumnImpl(this, COMPILED_INVOCATIONS);
	private final LongValueColumnImpl nativeCompiledInvocationsColumn = new LongValueColumnImpl(this, NATIVE_COMPILED_INVOCATIONS);
	private final LongValueColumnImpl inlinedTier1InvocationsColumn = new LongValueColumnImpl(this, INLINED_TIER_1_INVOCATIONS);
	private final LongValueColumnImpl nativeInlinedTier1InvocationsColumn = new LongValueColumnImpl(this, NATIVE_INLINED_TIER_1_INVOCATIONS);
	private final LongValueColumnImpl compiledTier1InvocationsColumn = new LongValueColumnImpl(this, COMPILED_TIER_1_INVOCATIONS);
	private final LongValueColumnImpl nativeCompiledTier1InvocationsColumn = new LongValueColumnImpl(this, NATIVE_COMPILED_TIER_1_INVOCATIONS);
	private final LongValueColumnImpl otherInvocationsColumn = new LongValueColumnImpl(this, OTHER_INVOCATIONS);
	/**
	 * Total view over all counters; it is given only this base, so how the total is formed is
	 * decided by TotalLongValueColumn and getTotalValue.
	 */
	private final TotalLongValueColumn totalInvocationsColumn = new TotalLongValueColumn(this);
	

	/**
	 * Reserves NR_OF_COLUMNS long columns in the base.
	 */
	public InvocationDistColumnImpl() {
		super(NR_OF_COLUMNS);
	}

	@Override
	public void fromList(List<InvocationDist> list) {
		int nrOfRows = list.size();
		// Must come before the arrays are assigned, since the filled arrays go into the array it
		// returns.
		long[][] invocations = setNrOfRows(nrOfRows);
		
		invocations[INTERPRETER_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[INTERPRETER_INVOCATIONS][i] = list.get(i).getInterpreterInvocations();
		}
		convertColumnIfPossible(INTERPRETER_INVOCATIONS);
		
		invocations[NATIVE_INTERPRETER_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[NATIVE_INTERPRETER_INVOCATIONS][i] = list.get(i).getNativeInterpreterInvocations();
		}
		convertColumnIfPossible(NATIVE_INTERPRETER_INVOCATIONS);
		
		invocations[INLINED_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[INLINED_INVOCATIONS][i] = list.get(i).getInlinedInvocations();
		}
		convertColumnIfPossible(INLINED_INVOCATIONS);
		
		invocations[NATIVE_INLINED_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[NATIVE_INLINED_INVOCATIONS][i] = list.get(i).getNativeInlinedInvocations();
		}
		convertColumnIfPossible(NATIVE_INLINED_INVOCATIONS);

		invocations[COMPILED_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[COMPILED_INVOCATIONS][i] = list.get(i).getCompiledInvocations();
		}
		convertColumnIfPossible(COMPILED_INVOCATIONS);
		
		invocations[NATIVE_COMPILED_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[NATIVE_COMPILED_INVOCATIONS][i] = list.get(i).getNativeCompiledInvocations();
		}
		convertColumnIfPossible(NATIVE_COMPILED_INVOCATIONS);

		invocations[INLINED_TIER_1_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[INLINED_TIER_1_INVOCATIONS][i] = list.get(i).getInlinedTier1Invocations();
		}
		convertColumnIfPossible(INLINED_TIER_1_INVOCATIONS);
		
		invocations[NATIVE_INLINED_TIER_1_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[NATIVE_INLINED_TIER_1_INVOCATIONS][i] = list.get(i).getNativeInlinedTier1Invocations();
		}
		convertColumnIfPossible(NATIVE_INLINED_TIER_1_INVOCATIONS);

		invocations[COMPILED_TIER_1_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[COMPILED_TIER_1_INVOCATIONS][i] = list.get(i).getCompiledTier1Invocations();
		}
		convertColumnIfPossible(COMPILED_TIER_1_INVOCATIONS);
		
		invocations[NATIVE_COMPILED_TIER_1_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[NATIVE_COMPILED_TIER_1_INVOCATIONS][i] = list.get(i).getNativeCompiledTier1Invocations();
		}
		convertColumnIfPossible(NATIVE_COMPILED_TIER_1_INVOCATIONS);
		
		invocations[OTHER_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[OTHER_INVOCATIONS][i] = list.get(i).getOtherInvocations();
		}
		convertColumnIfPossible(OTHER_INVOCATIONS);
		
		// Runs last because it needs every column filled.
		createNonZeroColumnInfo();
	}

	@Override
	public InvocationDist get(int index) {
		return new ColumnInvocationDist(this, index);
	}

	@Override
	public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
		reader.readVersion(VERSION);

		readColumns(reader, reporter);
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);

		writeColumns(writer, reporter);
	}
	
	/**
	 * Row view that answers each getter with getValue on the matching index, so it holds no
	 * counter values of its own.
	 */
	private static final class ColumnInvocationDist implements InvocationDist {
		
		private final InvocationDistColumnImpl column;
		private final int row;

		public ColumnInvocationDist(InvocationDistColumnImpl column, int row) {
			this.column = column;
			this.row = row;
		}

		@Override
		public long getCompiledTier1Invocations() {
			return column.getValue(COMPILED_TIER_1_INVOCATIONS, row);
		}

		@Override
		public long getCompiledInvocations() {
			return column.getValue(COMPILED_INVOCATIONS, row);
		}

		@Override
		public long getInlinedTier1Invocations() {
			return column.getValue(INLINED_TIER_1_INVOCATIONS, row);
		}

		@Override
		public long getInlinedInvocations() {
			return column.getValue(INLINED_INVOCATIONS, row);
		}

		@Override
		public long getInterpreterInvocations() {
			return column.getValue(INTERPRETER_INVOCATIONS, row);
		}

		@Override
		public long getNativeCompiledTier1Invocations() {
			return column.getValue(NATIVE_COMPILED_TIER_1_INVOCATIONS, row);
		}

		@Override
		public long getNativeCompiledInvocations() {
			return column.getValue(NATIVE_COMPILED_INVOCATIONS, row);
		}

		@Override
		public long getNativeInlinedTier1Invocations() {
			return column.getValue(NATIVE_INLINED_TIER_1_INVOCATIONS, row);
		}

		@Override
		public long getNativeInlinedInvocations() {
			return column.getValue(NATIVE_INLINED_INVOCATIONS, row);
		}

		@Override
		public long getNativeInterpreterInvocations() {
			return column.getValue(NATIVE_INTERPRETER_INVOCATIONS, row);
		}

		@Override
		public long getOtherInvocations() {
			return column.getValue(OTHER_INVOCATIONS, row);
		}

		@Override
		public InvocationDist getSum(InvocationDist toAdd) {
			return new SimpleInvocationDist(this).getSum(toAdd);
		}

		@Override
		public long getTotalInvocations() {
			return column.getTotalValue(row);
		}

		@Override
		public void write(ResourceWriter writer) throws IOException {
			new SimpleInvocationDist(this).write(writer);
		}
		
	}

	/**
	 * Each column accessor returns the same final view object on every call.
	 */
	@Override
	public LongValueColumn getCompiledInvocationsColumn() {
		return compiledInvocationsColumn;
	}

	@Override
	public LongValueColumn getCompiledTier1InvocationsColumn() {
		return compiledTier1InvocationsColumn;
	}

	@Override
	public LongValueColumn getInlinedInvocationsColumn() {
		return inlinedInvocationsColumn;
	}

	@Override
	public LongValueColumn getInlinedTier1InvocationsColumn() {
		return inlinedTier1InvocationsColumn;
	}

	@Override
	public LongValueColumn getInterpreterInvocationsColumn() {
		return interpreterInvocationsColumn;
	}

	@Override
	public LongValueColumn getNativeCompiledInvocationsColumn() {
		return nativeCompiledInvocationsColumn;
	}

	@Override
	public LongValueColumn getNativeCompiledTier1InvocationsColumn() {
		return nativeCompiledTier1InvocationsColumn;
	}

	@Override
	public LongValueColumn getNativeInlinedInvocationsColumn() {
		return nativeInlinedInvocationsColumn;
	}

	@Override
	public LongValueColumn getNativeInlinedTier1InvocationsColumn() {
		return nativeInlinedTier1InvocationsColumn;
	}

	@Override
	public LongValueColumn getNativeInterpreterInvocationsColumn() {
		return nativeInterpreterInvocationsColumn;
	}

	@Override
	public LongValueColumn getOtherInvocationsColumn() {
		return otherInvocationsColumn;
	}

	@Override
	public LongValueColumn getTotalInvocationsColumn() {
		return totalInvocationsColumn;
	}

}
