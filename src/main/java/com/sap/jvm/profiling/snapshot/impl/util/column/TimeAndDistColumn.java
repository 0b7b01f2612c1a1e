/*
 * Stores a list of TimeAndDist records column by column, as 25 parallel long arrays in the
 * LongColumnBase storage, and hands rows back as lightweight views. fromList fills the arrays one
 * field at a time across all rows: total, CPU and sleeping time, then the wall-time distribution,
 * then the CPU-time distribution. get returns a ColumnTimeAndDist whose getters read the shared
 * column storage at the given row on every call, and whose distributions are two further view
 * classes over the same storage. read and write frame the base class's column data with a version
 * number.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.performance.SimpleTimeAndDist;
import com.sap.jvm.profiling.snapshot.performance.SimpleTimeDist;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;
import com.sap.jvm.profiling.snapshot.performance.TimeDist;

import java.io.IOException;
import java.util.List;

public class TimeAndDistColumn extends LongColumnBase implements Column<TimeAndDist> {
    /**
     * Written ahead of the column data by write and passed to readVersion by read, so both sides
     * of a stored column must agree on this number.
     */
    private static final int VERSION = 1;
    
    /**
     * Each constant is a slot index into the column array; indices 0 to 2 hold the scalar times, 3
     * to 13 the wall-time distribution and 14 to 24 the CPU-time distribution, with both
     * distributions listing their categories in the same order.
     */
    private static final int TIME_COLUMN = 0;
    private static final int CPU_TIME_COLUMN = 1;
    private static final int SLEEPING_TIME_COLUMN = 2;
    private static final int INTERPRETER_TIME_COLUMN = 3;
    private static final int NATIVE_INTERPRETER_TIME_COLUMN = 4;
    private static final int INLINED_TIME_COLUMN = 5;
    private static final int NATIVE_INLINED_TIME_COLUMN = 6;
    private static final int COMPILED_TIME_COLUMN = 7;
    private static final int NATIVE_COMPILED_TIME_COLUMN = 8;
    private static final int INLINED_TIER_1_TIME_COLUMN = 9;
    private static final int NATIVE_INLINED_TIER_1_TIME_COLUMN = 10;
    private static final int COMPILED_TIER_1_TIME_COLUMN = 11;
    private static final int NATIVE_COMPILED_TIER_1_TIME_COLUMN = 12;
    private static final int OTHER_TIME_COLUMN = 13;
    private static final int INTERPRETER_CPU_TIME_COLUMN = 14;
    private static final int NATIVE_INTERPRETER_CPU_TIME_COLUMN = 15;
    private static final int INLINED_CPU_TIME_COLUMN = 16;
    private static final int NATIVE_INLINED_CPU_TIME_COLUMN = 17;
    private static final int COMPILED_CPU_TIME_COLUMN = 18;
    private static final int NATIVE_COMPILED_CPU_TIME_COLUMN = 19;
    private static final int INLINED_TIER_1_CPU_TIME_COLUMN = 20;
    private static final int NATIVE_INLINED_TIER_1_CPU_TIME_COLUMN = 21;
    private static final int COMPILED_TIER_1_CPU_TIME_COLUMN = 22;
    private static final int NATIVE_COMPILED_TIER_1_CPU_TIME_COLUMN = 23;
    private static final int OTHER_CPU_TIME_COLUMN = 24;

    /**
     * Must stay one more than the highest slot index (24), since it sizes the storage passed to
     * the base constructor and every slot from 0 to 24 is filled by fromList.
     */
    private static final int NR_OF_COLUMNS = 25;
    
    public TimeAndDistColumn() {
        super(NR_OF_COLUMNS);
    }

    @Override
    public void fromList(List<TimeAndDist> list) {
        // A null list fails here with a NullPointerException; an empty list gives zero rows, so
        // every slot becomes a zero-length array.
        int nrOfRows = list.size();
        
        // setNrOfRows returns the base class's per-column array of arrays; each slot is then
        // assigned a fresh array of exactly nrOfRows entries, so slot i row j holds field i of
        // list element j.
        long[][] values = setNrOfRows(nrOfRows);
        values[TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[TIME_COLUMN][i] = list.get(i).getTime();
        }
        // Called only after every row of this slot is written, so it always sees the complete
        // column; the same fill-then-convert pair repeats for each of the 25 slots.
        convertColumnIfPossible(TIME_COLUMN);
        
        values[CPU_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[CPU_TIME_COLUMN][i] = list.get(i).getCpuTime();
        }
        convertColumnIfPossible(CPU_TIME_COLUMN);
        
        values[SLEEPING_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[SLEEPING_TIME_COLUMN][i] = list.get(i).getSleepingTime();
        }
        convertColumnIfPossible(SLEEPING_TIME_COLUMN);
        
        // From here on each value goes through getTimeDistribution, so an element that returns
        // null for it fails with a NullPointerException partway through filling the columns.
        values[INTERPRETER_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[INTERPRETER_TIME_COLUMN][i] = list.get(i).getTimeDistribution().getInterpreterTime();
        }
        convertColumnIfPossible(INTERPRETER_TIME_COLUMN);
        
        values[NATIVE_INTERPRETER_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[NATIVE_INTERPRETER_TIME_COLUMN][i] = list.get(i).getTimeDistribution().getNativeInterpreterTime();
        }
        convertColumnIfPossible(NATIVE_INTERPRETER_TIME_COLUMN);
        
        values[INLINED_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[INLINED_TIME_COLUMN][i] = list.get(i).getTimeDistribution().getInlinedTime();
        }
        convertColumnIfPossible(INLINED_TIME_COLUMN);
        
        values[NATIVE_INLINED_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[NATIVE_INLINED_TIME_COLUMN][i] = list.get(i).getTimeDistribution().getNativeInlinedTime();
        }
        convertColumnIfPossible(NATIVE_INLINED_TIME_COLUMN);
        
        values[COMPILED_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[COMPILED_TIME_COLUMN][i] = list.get(i).getTimeDistribution().getCompiledTime();
        }
        convertColumnIfPossible(COMPILED_TIME_COLUMN);
        
        values[NATIVE_COMPILED_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[NATIVE_COMPILED_TIME_COLUMN][i] = list.get(i).getTimeDistribution().getNativeCompiledTime();
        }
        convertColumnIfPossible(NATIVE_COMPILED_TIME_COLUMN);
        
        values[INLINED_TIER_1_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[INLINED_TIER_1_TIME_COLUMN][i] = list.get(i).getTimeDistribution().getInlinedTier1Time();
        }
        convertColumnIfPossible(INLINED_TIER_1_TIME_COLUMN);
        
        values[NATIVE_INLINED_TIER_1_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[NATIVE_INLINED_TIER_1_TIME_COLUMN][i] = list.get(i).getTimeDistribution().getNativeInlinedTier1Time();
        }
        convertColumnIfPossible(NATIVE_INLINED_TIER_1_TIME_COLUMN);
        
        values[COMPILED_TIER_1_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[COMPILED_TIER_1_TIME_COLUMN][i] = list.get(i).getTimeDistribution().getCompiledTier1Time();
        }
        convertColumnIfPossible(COMPILED_TIER_1_TIME_COLUMN);
        
        values[NATIVE_COMPILED_TIER_1_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[NATIVE_COMPILED_TIER_1_TIME_COLUMN][i] = list.get(i).getTimeDistribution().getNativeCompiledTier1Time();
        }
        convertColumnIfPossible(NATIVE_COMPILED_TIER_1_TIME_COLUMN);
        
        // Last wall-time distribution slot; together with slots 3 to 12 this gives the eleven
        // categories that ColumnTimeDist exposes.
        values[OTHER_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[OTHER_TIME_COLUMN][i] = list.get(i).getTimeDistribution().getOtherTime();
        }
        convertColumnIfPossible(OTHER_TIME_COLUMN);
        
        // The CPU-time distribution uses getCpuTimeDistribution with the same getters as the
        // wall-time block above; mixing up the two sources here would silently swap wall and CPU
        // figures in every row.
        values[INTERPRETER_CPU_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[INTERPRETER_CPU_TIME_COLUMN][i] = list.get(i).getCpuTimeDistribution().getInterpreterTime();
        }
        convertColumnIfPossible(INTERPRETER_CPU_TIME_COLUMN);
        
        values[NATIVE_INTERPRETER_CPU_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[NATIVE_INTERPRETER_CPU_TIME_COLUMN][i] = list.get(i).getCpuTimeDistribution().getNativeInterpreterTime();
        }
        convertColumnIfPossible(NATIVE_INTERPRETER_CPU_TIME_COLUMN);
        
        values[INLINED_CPU_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[INLINED_CPU_TIME_COLUMN][i] = list.get(i).getCpuTimeDistribution().getInlinedTime();
        }
        convertColumnIfPossible(INLINED_CPU_TIME_COLUMN);
        
        values[NATIVE_INLINED_CPU_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[NATIVE_INLINED_CPU_TIME_COLUMN][i] = list.get(i).getCpuTimeDistribution().getNativeInlinedTime();
        }
        convertColumnIfPossible(NATIVE_INLINED_CPU_TIME_COLUMN);
        
        values[COMPILED_CPU_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[COMPILED_CPU_TIME_COLUMN][i] = list.get(i).getCpuTimeDistribution().getCompiledTime();
        }
        convertColumnIfPossible(COMPILED_CPU_TIME_COLUMN);
        
        values[NATIVE_COMPILED_CPU_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[NATIVE_COMPILED_CPU_TIME_COLUMN][i] = list.get(i).getCpuTimeDistribution().getNativeCompiledTime();
        }
        convertColumnIfPossible(NATIVE_COMPILED_CPU_TIME_COLUMN);
        
        values[INLINED_TIER_1_CPU_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[INLINED_TIER_1_CPU_TIME_COLUMN][i] = list.get(i).getCpuTimeDistribution().getInlinedTier1Time();
        }
        convertColumnIfPossible(INLINED_TIER_1_CPU_TIME_COLUMN);
        
        values[NATIVE_INLINED_TIER_1_CPU_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[NATIVE_INLINED_TIER_1_CPU_TIME_COLUMN][i] = list.get(i).getCpuTimeDistribution().getNativeInlinedTier1Time();
        }
        convertColumnIfPossible(NATIVE_INLINED_TIER_1_CPU_TIME_COLUMN);
        
        values[COMPILED_TIER_1_CPU_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[COMPILED_TIER_1_CPU_TIME_COLUMN][i] = list.get(i).getCpuTimeDistribution().getCompiledTier1Time();
        }
        convertColumnIfPossible(COMPILED_TIER_1_CPU_TIME_COLUMN);
        
        values[NATIVE_COMPILED_TIER_1_CPU_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[NATIVE_COMPILED_TIER_1_CPU_TIME_COLUMN][i] = list.get(i).getCpuTimeDistribution().getNativeCompiledTier1Time();
        }
        convertColumnIfPossible(NATIVE_COMPILED_TIER_1_CPU_TIME_COLUMN);
        
        // Final slot, index 24; adding a new field means a new index, a bigger NR_OF_COLUMNS, a
        // fill block here and a getter in a view class.
        values[OTHER_CPU_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0;i<nrOfRows;++i){
            values[OTHER_CPU_TIME_COLUMN][i] = list.get(i).getCpuTimeDistribution().getOtherTime();
        }
        convertColumnIfPossible(OTHER_CPU_TIME_COLUMN);
        
    }

    @Override
    public TimeAndDist get(int index) {
        // Builds a new view on each call rather than caching one; the index is not range-checked
        // here, so an out-of-range row only fails when a getter reads it.
        return new ColumnTimeAndDist(this, index);
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        // The version is read before the columns, matching the order write uses, so a stored
        // column with a different version is handled by readVersion before any column data is
        // consumed.
        reader.readVersion(VERSION);
        readColumns(reader, reporter);
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        // Writes the version first and then the base class's column data, the order read expects.
        writeColumns(writer, reporter);        
    }

    /**
     * Row view over the column: it keeps only the column and row index and fetches every value
     * from the shared storage when a getter is called.
     */
    private static final class ColumnTimeAndDist implements TimeAndDist {
        private final TimeAndDistColumn column;
        private final int row;
        
        public ColumnTimeAndDist(TimeAndDistColumn column, int row){
            this.column = column;
            this.row = row;
        }

        @Override
        public long getCpuTime() {
            return column.getValue(CPU_TIME_COLUMN, row);
        }

        @Override
        public TimeDist getCpuTimeDistribution() {
            return new ColumnCpuTimeDist(column, row);
        }

        @Override
        public long getMaxTime() {
            // Takes the larger of wall and CPU time and adds sleeping time; for example time 50,
            // CPU 70 and sleeping 10 give max(50, 70) + 10 = 80.
            return Math.max(getTime(), getCpuTime())+getSleepingTime();
        }

        @Override
        public long getSleepingTime() {
            return column.getValue(SLEEPING_TIME_COLUMN, row);
        }

        @Override
        public TimeAndDist getSum(TimeAndDist toAdd) {
            // Summing is delegated to SimpleTimeAndDist, built from this view, so the column
            // classes need no arithmetic of their own.
            return new SimpleTimeAndDist(this).getSum(toAdd);
        }

        @Override
        public long getTime() {
            return column.getValue(TIME_COLUMN, row);
        }

        @Override
        public TimeDist getTimeDistribution() {
            // Each call returns a new view over the wall-time distribution slots 3 to 13 of the
            // same row.
            return new ColumnTimeDist(column, row);
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            // Output goes through SimpleTimeAndDist, so a row written from a column is written the
            // same way as a SimpleTimeAndDist built from these values.
            new SimpleTimeAndDist(this).write(writer);
        }
        
    }
    
    /**
     * Wall-time distribution view for one row, mapping each TimeDist getter to its slot among
     * indices 3 to 13.
     */
    private static final class ColumnTimeDist implements TimeDist {
        private final TimeAndDistColumn column;
        private final int row;
        
        public ColumnTimeDist(TimeAndDistColumn column, int row){
            this.column = column;
            this.row = row;
        }

        @Override
        public long getCompiledTier1Time() {
            return column.getValue(COMPILED_TIER_1_TIME_COLUMN, row);
        }

        @Override
        public long getCompiledTime() {
            return column.getValue(COMPILED_TIME_COLUMN, row);
        }

        @Override
        public long getInlinedTier1Time() {
            return column.getValue(INLINED_TIER_1_TIME_COLUMN, row);
        }

        @Override
        public long getInlinedTime() {
            return column.getValue(INLINED_TIME_COLUMN, row);
        }

        @Override
        public long getInterpreterTime() {
            return column.getValue(INTERPRETER_TIME_COLUMN, row);
        }

        @Override
        public long getNativeCompiledTier1Time() {
            return column.getValue(NATIVE_COMPILED_TIER_1_TIME_COLUMN, row);
        }

        @Override
        public long getNativeCompiledTime() {
            return column.getValue(NATIVE_COMPILED_TIME_COLUMN, row);
        }

        @Override
        public long getNativeInlinedTier1Time() {
            return column.getValue(NATIVE_INLINED_TIER_1_TIME_COLUMN, row);
        }

        @Override
        public long getNativeInlinedTime() {
            return column.getValue(NATIVE_INLINED_TIME_COLUMN, row);
        }

        @Override
        public long getNativeInterpreterTime() {
            return column.getValue(NATIVE_INTERPRETER_TIME_COLUMN, row);
        }

        @Override
        public long getOtherTime() {
            // Returns slot 13, the last category of the wall-time distribution.
            return column.getValue(OTHER_TIME_COLUMN, row);
        }

        @Override
        public TimeDist getSum(TimeDist toAdd) {
            // As with the row view, summing is delegated to SimpleTimeDist built from this view.
            return new SimpleTimeDist(this).getSum(toAdd);
        }

        @Override
        public long getTotalTime() {
            // The total is computed by SimpleTimeDist from this view's category getters rather
            // than read from a stored slot, since no slot holds a distribution total.
            return new SimpleTimeDist(this).getTotalTime();
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            // Writing uses SimpleTimeDist, so this distribution is written the same way as a
            // SimpleTimeDist built from these values.
            new SimpleTimeDist(this).write(writer);
        }
        
    }

    /**
     * CPU-time counterpart of ColumnTimeDist: the same getters, each reading the CPU slot (14 to
     * 24) for the same category.
     */
    private static final class ColumnCpuTimeDist implements TimeDist {
        private final TimeAndDistColumn column;
        private final int row;
        
        public ColumnCpuTimeDist(TimeAndDistColumn column, int row){
            this.column = column;
            this.row = row;
        }

        @Override
        public long getCompiledTier1Time() {
            // Returns slot 22; each getter in this class must pair with the CPU slot of the same
            // name, or CPU figures would be reported under the wrong category.
            return column.getValue(COMPILED_TIER_1_CPU_TIME_COLUMN, row);
        }

        @Override
        public long getCompiledTime() {
            return column.getValue(COMPILED_CPU_TIME_COLUMN, row);
        }

        @Override
        public long getInlinedTier1Time() {
            return column.getValue(INLINED_TIER_1_CPU_TIME_COLUMN, row);
        }

        @Override
        public long getInlinedTime() {
            return column.getValue(INLINED_CPU_TIME_COLUMN, row);
        }

        @Override
        public long getInterpreterTime() {
            return column.getValue(INTERPRETER_CPU_TIME_COLUMN, row);
        }

        @Override
        public long getNativeCompiledTier1Time() {
            return column.getValue(NATIVE_COMPILED_TIER_1_CPU_TIME_COLUMN, row);
        }

        @Override
        public long getNativeCompiledTime() {
            return column.getValue(NATIVE_COMPILED_CPU_TIME_COLUMN, row);
        }

        @Override
        public long getNativeInlinedTier1Time() {
            return column.getValue(NATIVE_INLINED_TIER_1_CPU_TIME_COLUMN, row);
        }

        @Override
        public long getNativeInlinedTime() {
            return column.getValue(NATIVE_INLINED_CPU_TIME_COLUMN, row);
        }

        @Override
        public long getNativeInterpreterTime() {
            return column.getValue(NATIVE_INTERPRETER_CPU_TIME_COLUMN, row);
        }

        @Override
        public long getOtherTime() {
            // Returns slot 24, the last CPU slot.
            return column.getValue(OTHER_CPU_TIME_COLUMN, row);
        }

        @Override
        public TimeDist getSum(TimeDist toAdd) {
            return new SimpleTimeDist(this).getSum(toAdd);
        }

        @Override
        public long getTotalTime() {
            // The CPU total is likewise computed by SimpleTimeDist from slots 14 to 24 of this
            // row.
            return new SimpleTimeDist(this).getTotalTime();
        }

        @Override
        public void write(ResourceWriter writer) throws IOException {
            // Writing again goes through SimpleTimeDist, so wall and CPU distributions are written
            // the same way.
            new SimpleTimeDist(this).write(writer);
        }
        
    }
}
