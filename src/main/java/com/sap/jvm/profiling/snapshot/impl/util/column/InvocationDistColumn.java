package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.SimpleInvocationDist;

import java.io.IOException;
import java.util.List;

/**
 * Column oriented representation of invocation distributions.
 * Call <code>fromList</code> to convert the list of invocation distributions into a column instance.
 * Call <code>get(row)</code> to obtain a flyweight view of a single row.
 * There is no support for adding additional rows to a given column instance. 
 */
public class InvocationDistColumn extends LongColumnBase implements Column<InvocationDist> {
	/** Version number set for externalization. */
	private static final int VERSION = 2;
	/** Index of the <code>interpreterInvocations</code> value within a row of this column. */
	private static final int INTERPRETER_INVOCATIONS = 0;
	/** Index of the <code>nativeInterpreterInvocations</code> value within a row of this column. */
	private static final int NATIVE_INTERPRETER_INVOCATIONS = 1;
	/** Index of the <code>inlinedInvocations</code> value within a row of this column. */
	private static final int INLINED_INVOCATIONS = 2;
	/** Index of the <code>nativeInlinedInvocations</code> value within a row of this column. */
	private static final int NATIVE_INLINED_INVOCATIONS = 3;
	/** Index of the <code>compiledInvocations</code> value within a row of this column. */
	private static final int COMPILED_INVOCATIONS = 4;
	/** Index of the <code>nativeCompiledInvocations</code> value within a row of this column. */
	private static final int NATIVE_COMPILED_INVOCATIONS = 5;
	/** Index of the <code>inlinedTier1Invocations</code> value within a row of this column. */
	private static final int INLINED_TIER_1_INVOCATIONS = 6;
	/** Index of the <code>nativeInlinedTier1Invocations</code> value within a row of this column. */
	private static final int NATIVE_INLINED_TIER_1_INVOCATIONS = 7;
	/** Index of the <code>compiledTier1Invocations</code> value within a row of this column. */
	private static final int COMPILED_TIER_1_INVOCATIONS = 8;
	/** Index of the <code>nativeCompiledTier1Invocations</code> value within a row of this column. */
	private static final int NATIVE_COMPILED_TIER_1_INVOCATIONS = 9;
	/** Index of the <code>otherInvocations</code> value within a row of this column. */
	private static final int OTHER_INVOCATIONS = 10;
	/** Total number of column values. */
	private static final int NR_OF_COLUMNS = 11;
	
	/**
	 * Creates an empty column to be filled later.
	 */
	public InvocationDistColumn() {
		// The base holds one value array per index constant above, so all eleven slots exist from
		// construction on.
		super(NR_OF_COLUMNS);
	}
	
	/** {@inheritDoc} */
	public void fromList(List<InvocationDist> list) {
		// An empty list gives zero rows. Each row is read once per value column, so the list must
		// not change while this runs.
		int nrOfRows = list.size();
		// The arrays built below are stored into the array returned by setNrOfRows. Each one must
		// be filled before convertColumnIfPossible is called for its index.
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
		// This runs only after all eleven columns have been filled and passed to
		// convertColumnIfPossible, so it must stay the last step.
		createNonZeroColumnInfo();
	}

	/** {@inheritDoc} */
	public InvocationDist get(int index) {
		// Each call makes a new view that keeps only the column and the row, and reads its values
		// through the column. The index is not checked here.
		return new ColumnInvocationDist(this, index);
	}

	/** {@inheritDoc} */
	public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
		// The version is read before the columns, in the same order that write stores them.
		reader.readVersion(VERSION);
		readColumns(reader, reporter);
	}

	/** {@inheritDoc} */
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		// The version comes first and the columns follow, the order that read expects.
		writer.writeVersion(VERSION);
		writeColumns(writer, reporter);
	}
	
	/**
	 * Flyweight invocation distribution implementation with a reference to the column and its row.
	 */
	private static final class ColumnInvocationDist implements InvocationDist {
		/** Invocation distribution column. */
		private final InvocationDistColumn column;
		
		/** Row number. */
		private final int row;
		
		/**
		 * Creates a new flyweight view for the given row.
		 * @param column the invocation distribution column
		 * @param row the row number
		 */
		public ColumnInvocationDist(InvocationDistColumn column, int row) {
			// No values are copied here. A view shows whatever the column holds at the time of
			// each getter call.
			this.column = column;
			this.row = row;
		}

		/**
		 * {@inheritDoc}
		 */
		public long getCompiledTier1Invocations() {
			return column.getValue(COMPILED_TIER_1_INVOCATIONS, row);
		}

		/**
		 * {@inheritDoc}
		 */
		public long getCompiledInvocations() {
			return column.getValue(COMPILED_INVOCATIONS, row);
		}

		/**
		 * {@inheritDoc}
		 */
		public long getInlinedTier1Invocations() {
			return column.getValue(INLINED_TIER_1_INVOCATIONS, row);
		}

		/**
		 * {@inheritDoc}
		 */
		public long getInlinedInvocations() {
			return column.getValue(INLINED_INVOCATIONS, row);
		}

		/**
		 * {@inheritDoc}
		 */
		public long getInterpreterInvocations() {
			return column.getValue(INTERPRETER_INVOCATIONS, row);
		}

		/**
		 * {@inheritDoc}
		 */
		public long getNativeCompiledTier1Invocations() {
			return column.getValue(NATIVE_COMPILED_TIER_1_INVOCATIONS, row);
		}

		/**
		 * {@inheritDoc}
		 */
		public long getNativeCompiledInvocations() {
			return column.getValue(NATIVE_COMPILED_INVOCATIONS, row);
		}

		/**
		 * {@inheritDoc}
		 */
		public long getNativeInlinedTier1Invocations() {
			return column.getValue(NATIVE_INLINED_TIER_1_INVOCATIONS, row);
		}

		/**
		 * {@inheritDoc}
		 */
		public long getNativeInlinedInvocations() {
			return column.getValue(NATIVE_INLINED_INVOCATIONS, row);
		}

		/**
		 * {@inheritDoc}
		 */
		public long getNativeInterpreterInvocations() {
			return column.getValue(NATIVE_INTERPRETER_INVOCATIONS, row);
		}

		/**
		 * {@inheritDoc}
		 */
		public long getOtherInvocations() {
			return column.getValue(OTHER_INVOCATIONS, row);
		}

		/**
		 * {@inheritDoc}
		 */
		public InvocationDist getSum(InvocationDist toAdd) {
			// The addition is done by SimpleInvocationDist, built from this view, so the summing
			// rules are kept in one place.
			return new SimpleInvocationDist(this).getSum(toAdd);
		}

		/**
		 * {@inheritDoc}
		 */
		public long getTotalInvocations() {
			// The total comes from the base class over the whole row, not from the getters in this
			// view.
			return column.getTotalValue(row);
		}

		/**
		 * {@inheritDoc}
		 */
		public void write(ResourceWriter writer) throws IOException {
			(new SimpleInvocationDist(this)).write(writer);
		}
	}
}
