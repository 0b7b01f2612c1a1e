/*
 * Stores one long array per row and serializes the column as a version, the row count, a
 * run-length table of array lengths, and then every element row by row. read consumes exactly the
 * layout write produces. Null and empty rows are both written with length 0, so after a round trip
 * they come back as null, which get turns into a shared empty array.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.List;

public class LongArrayColumn implements SerializableColumn<long[]> {
    private static final int VERSION = 0;
    /**
     * Every null row that get returns gets this same instance, so callers must not write into it.
     */
    private static final long[] EMPTY_ARRAY = new long[0];

    private long[][] values = new long[0][];

    public void fromList(List<long[]> list) {
        this.values = list.toArray(new long[list.size()][]);
    }

    public long[] get(int index) {
        if (this.values[index] == null) {
            return EMPTY_ARRAY;
        } else {
            return this.values[index];
        }
    }

    /**
     * Progress is reported once per row, after that row's values, which matches the one unit per
     * row that getWork counts.
     */
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        // Rows start out null; only rows whose run in the table has a positive length get an
        // array.
        values = new long[reader.readInt32()][];
        for (int i = 0; i < values.length;) {
            // The mask reads the run count as unsigned, 0 to 255, which matches the cap write
            // uses.
            final int runLength = reader.readInt8() & 0xFF;
            final int arrayLength = reader.readInt32();
            if (arrayLength > 0) {
                for (int ii = 0; ii < runLength; ii++) {
                    this.values[i + ii] = new long[arrayLength];
                }
            }
            i += runLength;
        }
        // This second pass fills the arrays allocated above; null rows take no values from the
        // stream.
        for (int i = 0; i < values.length; i++) {
            final int length = this.values[i] == null ? 0 : this.values[i].length;
            for (int ii = 0; ii < length; ii++) {
                this.values[i][ii] = reader.readInt64();
            }
            reporter.reportNextOrThrow();
        }
    }

    public int size() {
        return values.length;
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(this.values.length);
        int currentLenght = -1;
        int count = 0;
        for (int i = 0; i < this.values.length; i++) {
            final int length = this.values[i] == null ? 0 : this.values[i].length;
            // A new length closes the previous run. currentLenght is -1 only before the first row,
            // so nothing is written then. Example: lengths 3,3,0,2 give the runs (2,3), (1,0) and
            // (1,2), followed by 3+3+2 = 8 longs.
            if (length != currentLenght) {
                if (currentLenght != -1) {
                    writer.writeInt8(count);
                    writer.writeInt32(currentLenght);
                }
                currentLenght = length;
                count = 1;
            } else {
                // A run is flushed at 255 rows so its count fits the one-byte field; count
                // restarts at 0 and the next equal row raises it to 1.
                if (++count == 255) {
                    writer.writeInt8(count);
                    writer.writeInt32(currentLenght);
                    count = 0;
                }
            }
        }
        if (count > 0) {
            writer.writeInt8(count);
            writer.writeInt32(currentLenght);
        }
        for (int i = 0; i < this.values.length; i++) {
            final int length = this.values[i] == null ? 0 : this.values[i].length;
            for (int ii = 0; ii < length; ii++) {
                writer.writeInt64(this.values[i][ii]);
            }
            reporter.reportNextOrThrow();
        }
    }

    public long getWork(int size) {
        return size;
    }

    public void setList(long[][] valuesList) {
        this.values = valuesList;
    }
}
