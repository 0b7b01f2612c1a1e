/*
 * Stores a column of invocation distributions as eleven parallel long slots in the LongColumnBase
 * storage, one slot per invocation kind, each addressed by the index constants below. fromList
 * splits every InvocationDist across those slots. get hands back a lightweight row view that reads
 * values back through getValue. read and write put this class's version in front of the base
 * column data. Each kind is also exposed as a LongValueColumn bound to its slot, alongside a total
 * column built from this same object.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.mpt.InvocationDistColumn;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.SimpleInvocationDist;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

public class InvocationDistColumnImpl extends LongColumnBase implements SerializableColumn<InvocationDist>, InvocationDistColumn {
    /**
     * Written before the base column data and checked by readVersion when loading.
     */
    private static final int VERSION = 2;

    /**
     * Slot indices into the base storage. Each row-view getter and each LongValueColumnImpl field
     * uses the matching constant, so renumbering one changes which values it sees.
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

    /**
     * Passed to the base constructor; it must be one more than the highest slot index, here 10 +
     * 1.
     */
    private static final int NR_OF_COLUMNS = 11;

    /**
     * Each field is a column view bound to this object and one slot; the getters at the end of the
     * class hand these same instances out.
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
     * Built from this object as a whole rather than from a single slot, unlike the eleven fields
     * above.
     */
    private final TotalLongValueColumn totalInvocationsColumn = new TotalLongValueColumn(this);

    public InvocationDistColumnImpl() {
        // The base storage is set up for all eleven slots before any field initializer's view is
        // used.
        super(NR_OF_COLUMNS);
    }

    @Override
    public void fromList(List<InvocationDist> list) {
        // setNrOfRows returns the per-slot array of the base storage, and each slot gets a fresh
        // array of nrOfRows values below.
        int nrOfRows = list.size();
        long[][] invocations = setNrOfRows(nrOfRows);
        // Each block copies one getter's value for every row, then passes the finished slot to
        // convertColumnIfPossible before the next slot is built. For a two-element list, slot 0
        // becomes {first.getInterpreterInvocations(), second.getInterpreterInvocations()}.
        invocations[INTERPRETER_INVOCATIONS] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            invocations[INTERPRETER_INVOCATIONS][i] = list.get(i).getInterpreterInvocations();
        }
        this.convertColumnIfPossible(INTERPRETER_INVOCATIONS);
        invocations[NATIVE_INTERPRETER_INVOCATIONS] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            invocations[NATIVE_INTERPRETER_INVOCATIONS][i] = list.get(i).getNativeInterpreterInvocations();
        }
        this.convertColumnIfPossible(NATIVE_INTERPRETER_INVOCATIONS);
        invocations[INLINED_INVOCATIONS] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            invocations[INLINED_INVOCATIONS][i] = list.get(i).getInlinedInvocations();
        }
        this.convertColumnIfPossible(INLINED_INVOCATIONS);
        invocations[NATIVE_INLINED_INVOCATIONS] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            invocations[NATIVE_INLINED_INVOCATIONS][i] = list.get(i).getNativeInlinedInvocations();
        }
        this.convertColumnIfPossible(NATIVE_INLINED_INVOCATIONS);
        invocations[COMPILED_INVOCATIONS] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            invocations[COMPILED_INVOCATIONS][i] = list.get(i).getCompiledInvocations();
        }
        this.convertColumnIfPossible(COMPILED_INVOCATIONS);
        invocations[NATIVE_COMPILED_INVOCATIONS] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            invocations[NATIVE_COMPILED_INVOCATIONS][i] = list.get(i).getNativeCompiledInvocations();
        }
        this.convertColumnIfPossible(NATIVE_COMPILED_INVOCATIONS);
        invocations[INLINED_TIER_1_INVOCATIONS] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            invocations[INLINED_TIER_1_INVOCATIONS][i] = list.get(i).getInlinedTier1Invocations();
        }
        this.convertColumnIfPossible(INLINED_TIER_1_INVOCATIONS);
        invocations[NATIVE_INLINED_TIER_1_INVOCATIONS] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            invocations[NATIVE_INLINED_TIER_1_INVOCATIONS][i] = list.get(i).getNativeInlinedTier1Invocations();
        }
        this.convertColumnIfPossible(NATIVE_INLINED_TIER_1_INVOCATIONS);
        invocations[COMPILED_TIER_1_INVOCATIONS] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            invocations[COMPILED_TIER_1_INVOCATIONS][i] = list.get(i).getCompiledTier1Invocations();
        }
        this.convertColumnIfPossible(COMPILED_TIER_1_INVOCATIONS);
        invocations[NATIVE_COMPILED_TIER_1_INVOCATIONS] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            invocations[NATIVE_COMPILED_TIER_1_INVOCATIONS][i] = list.get(i).getNativeCompiledTier1Invocations();
        }
        this.convertColumnIfPossible(NATIVE_COMPILED_TIER_1_INVOCATIONS);
        invocations[OTHER_INVOCATIONS] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            invocations[OTHER_INVOCATIONS][i] = list.get(i).getOtherInvocations();
        }
        this.convertColumnIfPossible(OTHER_INVOCATIONS);
        // Called once, after all eleven slots are filled and converted; keep it last if slots are
        // added.
        createNonZeroColumnInfo();
    }

    /**
     * A new view is created on each call. It holds no values of its own and reads them from this
     * column when asked.
     */
    @Override
    public InvocationDist get(int index) {
        return new ColumnInvocationDist(this, index);
    }

    /**
     * Row view: every getter forwards to getValue with its slot constant and the stored row, so it
     * reads whatever the column's storage holds at that moment.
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
            return this.column.getValue(COMPILED_TIER_1_INVOCATIONS, this.row);
        }

        @Override
        public long getCompiledInvocations() {
            return this.column.getValue(COMPILED_INVOCATIONS, this.row);
        }

        @Override
        public long getInlinedTier1Invocations() {
            return this.column.getValue(INLINED_TIER_1_INVOCATIONS, this.row);
        }

        @Override
        public long getInlinedInvocations() {
            return this.column.getValue(INLINED_INVOCATIONS, this.row);
        }

        @Override
        public long getInterpreterInvocations() {
            return this.column.getValue(INTERPRETER_INVOCATIONS, this.row);
        }

        @Override
        public long getNativeCompiledTier1Invocations() {
            return this.column.getValue(NATIVE_COMPILED_TIER_1_INVOCATIONS, this.row);
        }

        @Override
        public long getNativeCompiledInvocations() {
            return this.column.getValue(NATIVE_COMPILED_INVOCATIONS, this.row);
        }

        @Override
        public long getNativeInlinedTier1Invocations() {
            return this.column.getValue(NATIVE_INLINED_TIER_1_INVOCATIONS, this.row);
        }

        @Override
        public long getNativeInlinedInvocations() {
            return this.column.getValue(NATIVE_INLINED_INVOCATIONS, this.row);
        }

        @Override
        public long getNativeInterpreterInvocations() {
            return this.column.getValue(NATIVE_INTERPRETER_INVOCATIONS, this.row);
        }

        @Override
        public long getOtherInvocations() {
            return this.column.getValue(OTHER_INVOCATIONS, this.row);
        }

        /**
         * getSum and write first copy the values into a SimpleInvocationDist and let it do the
         * work, so the view needs no summing or serialization logic of its own.
         */
        @Override
        public InvocationDist getSum(InvocationDist toAdd) {
            return new SimpleInvocationDist(this).getSum(toAdd);
        }

        /**
         * Asks the base class for this row's total instead of adding up the getters here.
         */
        @Override
        public long getTotalInvocations() {
            return this.column.getTotalValue(this.row);
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            new SimpleInvocationDist(this).write(writer);
        }
    }

    /**
     * The layout is this class's version followed by the base column data; it must stay in step
     * with write.
     */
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
     * Each column getter returns the same slot-bound instance on every call.
     */
    @Override
    public LongValueColumn getCompiledInvocationsColumn() {
        return this.compiledInvocationsColumn;
    }

    @Override
    public LongValueColumn getCompiledTier1InvocationsColumn() {
        return this.compiledTier1InvocationsColumn;
    }

    @Override
    public LongValueColumn getInlinedInvocationsColumn() {
        return this.inlinedInvocationsColumn;
    }

    @Override
    public LongValueColumn getInlinedTier1InvocationsColumn() {
        return this.inlinedTier1InvocationsColumn;
    }

    @Override
    public LongValueColumn getInterpreterInvocationsColumn() {
        return this.interpreterInvocationsColumn;
    }

    @Override
    public LongValueColumn getNativeCompiledInvocationsColumn() {
        return this.nativeCompiledInvocationsColumn;
    }

    @Override
    public LongValueColumn getNativeCompiledTier1InvocationsColumn() {
        return this.nativeCompiledTier1InvocationsColumn;
    }

    @Override
    public LongValueColumn getNativeInlinedInvocationsColumn() {
        return this.nativeInlinedInvocationsColumn;
    }

    @Override
    public LongValueColumn getNativeInlinedTier1InvocationsColumn() {
        return this.nativeInlinedTier1InvocationsColumn;
    }

    @Override
    public LongValueColumn getNativeInterpreterInvocationsColumn() {
        return this.nativeInterpreterInvocationsColumn;
    }

    @Override
    public LongValueColumn getOtherInvocationsColumn() {
        return this.otherInvocationsColumn;
    }

    @Override
    public LongValueColumn getTotalInvocationsColumn() {
        return this.totalInvocationsColumn;
    }
}
