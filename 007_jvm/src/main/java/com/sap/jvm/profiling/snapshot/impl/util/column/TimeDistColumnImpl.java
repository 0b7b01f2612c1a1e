package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.tbs.SimpleTimeDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeDistColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

import java.io.IOException;
import java.util.List;

/**
 * Each row has eleven long columns that split time into interpreted, inlined and compiled, each
 * with a native variant. Tier 1 has inlined and compiled variants, and there is one "other"
 * column. Totals come from the base through totalColumn.
 */
public class TimeDistColumnImpl extends LongColumnBase implements SerializableColumn<TimeDist>, TimeDistColumn {

    private static final int VERSION = 2;
    private static final int INTERPRETER_TIME_COLUMN = 0;
    private static final int NATIVE_INTERPRETER_TIME_COLUMN = INTERPRETER_TIME_COLUMN + 1;
    private static final int INLINED_TIME_COLUMN = NATIVE_INTERPRETER_TIME_COLUMN + 1;
    private static final int NATIVE_INLINED_TIME_COLUMN = INLINED_TIME_COLUMN + 1;
    private static final int COMPILED_TIME_COLUMN = NATIVE_INLINED_TIME_COLUMN + 1;
    private static final int NATIVE_COMPILED_TIME_COLUMN = COMPILED_TIME_COLUMN + 1;

    /**
     * The index order defines the order inside values. It must match the literal indices used in
     * fromList.
     */
    private static final int INLINED_TIER_1_TIME_COLUMN = NATIVE_COMPILED_TIME_COLUMN + 1;
    private static final int NATIVE_INLINED_TIER_1_TIME_COLUMN = INLINED_TIER_1_TIME_COLUMN + 1;
    private static final int COMPILED_TIER_1_TIME_COLUMN = NATIVE_INLINED_TIER_1_TIME_COLUMN + 1;
    private static final int NATIVE_COMPILED_TIER_1_TIME_COLUMN = COMPILED_TIER_1_TIME_COLUMN + 1;

    private static final int OTHER_TIME_COLUMN = NATIVE_COMPILED_TIER_1_TIME_COLUMN + 1;
    private static final int NR_OF_COLUMNS = OTHER_TIME_COLUMN + 1;

    /**
     * The fields are declared in a different order from the indices. Each field is bound only by
     * its index constant, so declaration order does not matter.
     */
    private final LongValueColumnImpl interpertedColumn = new LongValueColumnImpl(this, INTERPRETER_TIME_COLUMN);
    private final LongValueColumnImpl nativeInterpertedColumn = new LongValueColumnImpl(this, NATIVE_INTERPRETER_TIME_COLUMN);
    private final LongValueColumnImpl compiledColumn = new LongValueColumnImpl(this, COMPILED_TIME_COLUMN);
    private final LongValueColumnImpl nativeCompiledColumn = new LongValueColumnImpl(this, NATIVE_COMPILED_TIME_COLUMN);
    private final LongValueColumnImpl inlinedColumn = new LongValueColumnImpl(this, INLINED_TIME_COLUMN);
    private final LongValueColumnImpl nativeInlinedColumn = new LongValueColumnImpl(this, NATIVE_INLINED_TIME_COLUMN);
    private final LongValueColumnImpl compiledTier1Column = new LongValueColumnImpl(this, COMPILED_TIER_1_TIME_COLUMN);
    private final LongValueColumnImpl nativeCompiledTier1Column = new LongValueColumnImpl(this, NATIVE_COMPILED_TIER_1_TIME_COLUMN);
    private final LongValueColumnImpl inlinedTier1Column = new LongValueColumnImpl(this, INLINED_TIER_1_TIME_COLUMN);
    private final LongValueColumnImpl nativeInlinedTier1Column = new LongValueColumnImpl(this, NATIVE_INLINED_TIER_1_TIME_COLUMN);

    private final LongValueColumnImpl otherColumn = new LongValueColumnImpl(this, OTHER_TIME_COLUMN);

    /**
     * This column reads getTotalValue of this base. It is not a stored column, so NR_OF_COLUMNS
     * does not count it.
     */
    private final TotalLongValueColumn totalColumn = new TotalLongValueColumn(this);

    public TimeDistColumnImpl() {
        super(NR_OF_COLUMNS);
    }

    @Override
    public void fromList(List<TimeDist> list) {
        // An empty list gives zero-length arrays for all eleven columns. A null element throws
        // NullPointerException at the first getter call.
        int nrOfRows = list.size();
        long[][] values = setNrOfRows(nrOfRows);
        values[0] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[0][i] = list.get(i).getInterpreterTime();
        }
        convertColumnIfPossible(0);
        values[1] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[1][i] = list.get(i).getNativeInterpreterTime();
        }
        convertColumnIfPossible(1);
        values[2] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[2][i] = list.get(i).getInlinedTime();
        }
        convertColumnIfPossible(2);
        values[3] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[3][i] = list.get(i).getNativeInlinedTime();
        }
        convertColumnIfPossible(3);
        values[4] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[4][i] = list.get(i).getCompiledTime();
        }
        convertColumnIfPossible(4);
        values[5] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[5][i] = list.get(i).getNativeCompiledTime();
        }
        convertColumnIfPossible(5);
        values[6] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[6][i] = list.get(i).getInlinedTier1Time();
        }
        convertColumnIfPossible(6);
        values[7] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[7][i] = list.get(i).getNativeInlinedTier1Time();
        }
        convertColumnIfPossible(7);
        values[8] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[8][i] = list.get(i).getCompiledTier1Time();
        }
        convertColumnIfPossible(8);
        values[9] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[9][i] = list.get(i).getNativeCompiledTier1Time();
        }
        convertColumnIfPossible(9);
        values[10] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[10][i] = list.get(i).getOtherTime();
        }
        // This must come last, after every one of the NR_OF_COLUMNS arrays is set, so that it sees
        // all of them.
        createNonZeroColumnInfo();
    }

    @Override
    public TimeDist get(final int index) {
        // The anonymous view captures only index. Every getter reads the live columns, so results
        // follow later fromList or read calls.
        return new TimeDist() {

            @Override
            public void write(ResourceWriter writer) throws IOException {
                // write and getSum first copy this row into SimpleTimeDist, so serialisation and
                // summing follow that class.
                new SimpleTimeDist(this).write(writer);
            }

            @Override
            public long getTotalTime() {
                // The total comes from totalColumn, not from one of the eleven stored columns.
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
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        // The layout is the version followed by the eleven long columns. Unlike
        // TimeAndDistColumnImpl, nothing else follows.
        reader.readVersion(VERSION);
        readColumns(reader, reporter);
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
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

    @Override
    public LongValueColumn getTotalTimeColumn() {
        return totalColumn;
    }

}
