/*
 * Stores one long[] per row and serializes the whole set in two passes: first the row lengths
 * run-length encoded as pairs of an 8-bit run count and a 32-bit length, then every element of
 * every row as 64-bit values in row order. A null row and an empty array are both written with
 * length 0; a row of length 0 is read back as null, and get turns null into a shared empty array.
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
	 * Shared result for rows stored as null; callers must not write into it, since every empty row
	 * returns this same instance.
	 */
	private static final long[] EMPTY_ARRAY = new long[0];

	private long[][] values = new long[0][];

	public void fromList(List<long[]> list) {
		values = list.toArray(new long[list.size()][]);
	}

	/**
	 * Example: after reading rows of lengths 3, 3 and 0, get(2) finds null and returns this shared
	 * empty array instead.
	 */
	public long[] get(int index) {
		if (values[index] == null) {
			return EMPTY_ARRAY;
		}
		return values[index];
	}

	public void read(ResourceReader reader, ProgressReporter reporter)
			throws IOException {
		reader.readVersion(VERSION);
		// The first int is the row count; rows with a run length of 0 stay null.
		values = new long[reader.readInt32()][];
		for (int i = 0; i < values.length;) {
			// The run count is masked to 0 to 255 because write emits it as one byte; a run never
			// spans more than 255 rows.
			int runLength = reader.readInt8() & 0xFF;
			int arrayLength = reader.readInt32();
			if (arrayLength > 0) {
				for (int ii = 0; ii < runLength; ii++) {
					values[i + ii] = new long[arrayLength];
				}
			}
			i += runLength;
		}

		// Example: runs (2, 3) and (1, 0) give rows of length 3, 3 and null, so exactly six 64-bit
		// values follow.
		for (int i = 0; i < values.length; i++) {
			int length = values[i] == null ? 0 : values[i].length;
			for (int ii = 0; ii < length; ii++) {
				values[i][ii] = reader.readInt64();
			}
			reporter.reportNextOrThrow();
		}
	}

	public int size() {
		return values.length;
	}

	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		writer.writeVersion(VERSION);
		writer.writeInt32(values.length);

		// Starts at -1 so that the first row, even one of length 0, opens a new run instead of
		// extending a nonexistent one.
		int currentLenght = -1;
		int count = 0;
		for (int i = 0; i < values.length; i++) {
			int length = values[i] == null ? 0 : values[i].length;
			if (length != currentLenght) {
				if (currentLenght != -1) {
					writer.writeInt8(count);
					writer.writeInt32(currentLenght);
				}
				currentLenght = length;
				count = 1;
			} else {
				// Flushes a run when it reaches 255 rows, the largest count the reader's masked
				// byte can carry, and starts counting the same length again from zero.
				if (++count == 255) {
					writer.writeInt8(count);
					writer.writeInt32(currentLenght);
					count = 0;
				}
			}
		}

		// Emits the final run, which the loop only writes when a different length follows.
		if (count > 0) {
			writer.writeInt8(count);
			writer.writeInt32(currentLenght);
		}

		for (int i = 0; i < values.length; i++) {
			int length = values[i] == null ? 0 : values[i].length;
			for (int ii = 0; ii < length; ii++) {
				writer.writeInt64(values[i][ii]);
			}
			reporter.reportNextOrThrow();
		}

	}

	/**
	 * One unit of work per row, matching the single reportNextOrThrow per row in read and write.
	 */
	public long getWork(int size) {
		return size;
	}

	public void setList(long[][] valuesList) {
		values = valuesList;
	}
}
