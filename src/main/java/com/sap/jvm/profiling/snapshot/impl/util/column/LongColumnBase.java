package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.util.LongToIntConverter;
import com.sap.jvm.profiling.util.thread.RunWaiter;
import com.sap.jvm.profiling.util.thread.ThreadRunner;

import java.io.IOException;

/**
 * Smartly compressed column of long values.
 *
 * Currently, the column is compressed into a format where the minimum value is
 * subtracted from all values, which are then encoded with minimum bits
 * necessary to represent the range between the minimum and maximum value.
 */
public class LongColumnBase {
	private static final int VERSION = 2; // Increment for layout changes
	/**
	 * These byte codes are stored in the file, so their values must not change without raising
	 * VERSION.
	 */
	private static final byte RAW_FORMAT = 0, INT_FORMAT = 1, CHAR_FORMAT = 2,
			BYTE_FORMAT = 3, CONSTANT_FORMAT = 4;	// Encodings used when writing
	private int nrOfRows;							// The number of rows
	private final int nrOfColumns;					// The number of columns
	private final long[][] uncompressed;			// The column values
	private final int[][] compressed;				// Columns with large values,
													// encoded by the converter
	private final int[][] bits;						// Columns compressed using bit sequences
	private final int[] nrOfBits;					// The number of bits for each column
	private final long[] offsets;					// The offset for the columns
	private final long[] minValues;					// The minimum values in each column
	private final long[] maxValues;					// The maximum values in each column
	private final LongToIntConverter converter;		// Converter from long to int
	private int[] nonZeroColumns;					// Indices of the non-constant columns
	private long zeroColumnOffset;					// Sum of the values of constant columns

	/**
	 * Creates a column span with the specified number of columns.
	 *
	 * @param nrOfColumns The number of columns.
	 */
	public LongColumnBase(int nrOfColumns) {
		this.nrOfColumns = nrOfColumns;
		this.uncompressed = new long[nrOfColumns][];
		this.compressed = new int[nrOfColumns][];
		this.bits = new int[nrOfColumns][];
		this.nrOfBits = new int[nrOfColumns];
		this.offsets = new long[nrOfColumns];
		this.minValues = new long[nrOfColumns];
		this.maxValues = new long[nrOfColumns];
		this.converter = new LongToIntConverter();
	}

	/**
	 * Sets the number of rows and returns long array where values are to be
	 * added in. Subclass is responsible for ensuring the number of columns of
	 * the column set matches the dimensions of the long array.
	 *
	 * @param nrOfRows The number of rows
	 * @return The long values to be filled in, as uncompressed[column][row].
	 */
	public long[][] setNrOfRows(int nrOfRows) {
		// The returned array is the internal one, and its entries stay null until the caller
		// stores a long[nrOfRows] per column. Each filled column still needs
		// convertColumnIfPossible, followed by createNonZeroColumnInfo.
		this.nrOfRows = nrOfRows;
		return uncompressed;
	}

	/**
	 * Extracts the non-zero columns into nonZeroColumns.
	 */
	public void createNonZeroColumnInfo() {
		int[] columns = new int[nrOfColumns];
		int nrOfNonZeroColumns = 0;
		for (int i = 0; i < nrOfColumns; i++) {
			// A column counts as non-constant while any representation is present. A column never
			// filled in or converted counts as constant with offset 0.
			if (uncompressed[i] != null || compressed[i] != null || bits[i] != null) {
				columns[nrOfNonZeroColumns] = i;
				nrOfNonZeroColumns++;
			} else {
				// zeroColumnOffset is added to here and never reset, so each call adds the
				// constant columns once more.
				zeroColumnOffset += offsets[i];
			}
		}

		// Create array and copy the non-zero columns into it
		nonZeroColumns = new int[nrOfNonZeroColumns];
		System.arraycopy(columns, 0, nonZeroColumns, 0, nrOfNonZeroColumns);
	}

	/**
	 * Reads the data for all columns.
	 */
	protected void readColumns(ResourceReader reader, ProgressReporter reporter)
			throws IOException {
		// The read order must match writeColumns: version, row count, then per column a format
		// byte, an offset unless the format is RAW, and the samples.
		reader.readVersion(VERSION);

		nrOfRows = reader.readInt32();
		for (int column = 0; column < nrOfColumns; column++) {
			uncompressed[column] = new long[nrOfRows];
			long[] values = uncompressed[column];
			byte format = reader.readInt8();
			if (format == RAW_FORMAT) {
				for (int i = 0; i < nrOfRows; i++) {
					reporter.reportNextOrThrow();
					values[i] = reader.readInt64();
				}
			} else if (format == INT_FORMAT) {
				long off = reader.readInt64();
				for (int i = 0; i < nrOfRows; i++) {
					reporter.reportNextOrThrow();
					values[i] = off + reader.readInt32();
				}
			} else if (format == CHAR_FORMAT) {
				long off = reader.readInt64();
				for (int i = 0; i < nrOfRows; i++) {
					reporter.reportNextOrThrow();
					values[i] = off + reader.readUint16();
				}
			} else if (format == BYTE_FORMAT) {
				long off = reader.readInt64();
				for (int i = 0; i < nrOfRows; i++) {
					reporter.reportNextOrThrow();
					values[i] = off + reader.readUint8();
				}
			} else {
				// With assertions disabled, any unknown format byte is read as a constant column.
				assert(format == CONSTANT_FORMAT);
				long off = reader.readInt64();
				for (int i = 0; i < nrOfRows; i++) {
					reporter.reportNextOrThrow();
					values[i] = off;
				}
			}
			// The in-memory form comes from the values just read, not from the format byte. A
			// column read as RAW can therefore end up bit-packed or constant.
			convertColumnIfPossible(column);
		}
		// This must follow conversion of every column, since a column counts as non-constant while
		// any of its arrays is set.
		createNonZeroColumnInfo();
	}

	/**
	 * @return the number of rows in the column set
	 */
	public int size() {
		return nrOfRows;
	}

	/**
	 * Writes all columns to the stream in raw or compressed mode.
	 */
	public void writeColumns(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);

		writer.writeInt32(nrOfRows);
		for (int column = 0; column < nrOfColumns; column++) {
			if (uncompressed[column] != null) {
				writer.writeInt8(RAW_FORMAT);
				for (long value: uncompressed[column]) {
					reporter.reportNextOrThrow();
					writer.writeInt64(value);
				}
			} else if (compressed[column] != null) {
				writer.writeInt8(RAW_FORMAT);
				for (int raw: compressed[column]) {
					reporter.reportNextOrThrow();
					writer.writeInt64(converter.getValue(raw));
				}
			} else if (bits[column] != null) {
				// Widths up to 8 bits are written as one byte per sample, and 16 bits as one
				// unsigned 16-bit value per sample. The file is therefore not packed the way
				// memory is.
				if (nrOfBits[column] == 1) {	// Write 1 bit samples
					writeBits1(column, writer, reporter);
				} else if (nrOfBits[column] == 2) {
					writeBits2(column, writer, reporter);
				} else if (nrOfBits[column] == 4) {
					writeBits4(column, writer, reporter);
				} else if (nrOfBits[column] == 8) {
					writeBits8(column, writer, reporter);
				} else if (nrOfBits[column] == 16) {
					writeBits16(column, writer, reporter);
				} else {
					assert(nrOfBits[column] == 32);
					long offset = offsets[column];
					// A 32-bit column is written as its biased signed ints together with the
					// matching offset, so reading adds them back to the same values.
					writer.writeInt8(INT_FORMAT);
					writer.writeInt64(offset);
					for (int raw: bits[column]) {
						writer.writeInt32(raw);
					}
				}
			} else {	// Constant column, write the value as the offset
				writer.writeInt8(CONSTANT_FORMAT);
				writer.writeInt64(offsets[column]);
				// The skipped rows are reported in one step, so progress totals match the per-row
				// reports of the other formats.
				reporter.reportWorkOrThrow(nrOfRows);
			}
		}
	}

	/**
	 * Writes the specified column as a bit-column using 1 bit/sample.
	 *
	 * @param column The column to write
	 * @param writer The writer to write to
	 * @throws IOException if an I/O error occurs.
	 */
	private void writeBits1(int column, ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		writer.writeInt8(BYTE_FORMAT);
		writer.writeInt64(offsets[column]);
		// Starting with index -1 and shift 32 forces the first iteration to load raw[0]. Every
		// packed walk below uses the same pattern.
		int index = -1;
		int shift = 32;
		final int[] raw = bits[column];
		int value = 0;
		for (int i = 0; i < nrOfRows; i++) {
			if (shift >= 32) {
				index++;
				shift = 0;
				value = raw[index];
				// One report is made per loaded int, covering the 32 samples it holds.
				reporter.reportWorkOrThrow(32);
			}
			writer.writeInt8((byte)((value >>> shift) & 0x01));
			shift += 1;
		}
	}

	/**
	 * Writes the specified column as a bit-column using 2 bits/sample.
	 *
	 * @param column The column to write
	 * @param writer The writer to write to
	 * @throws IOException if an I/O error occurs.
	 */
	private void writeBits2(int column, ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		writer.writeInt8(BYTE_FORMAT);
		writer.writeInt64(offsets[column]);
		int index = -1;
		int shift = 32;
		final int[] raw = bits[column];
		int value = 0;
		for (int i = 0; i < nrOfRows; i++) {
			if (shift >= 32) {
				index++;
				shift = 0;
				value = raw[index];
				reporter.reportWorkOrThrow(16);
			}
			writer.writeInt8((byte)((value >>> shift) & 0x03));
			shift += 2;
		}
	}

	/**
	 * Writes the specified column as a bit-column using 4 bits/sample.
	 *
	 * @param column The column to write
	 * @param writer The writer to write to
	 * @throws IOException if an I/O error occurs.
	 */
	private void writeBits4(int column, ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		writer.writeInt8(BYTE_FORMAT);
		writer.writeInt64(offsets[column]);
		int index = -1;
		int shift = 32;
		final int[] raw = bits[column];
		int value = 0;
		for (int i = 0; i < nrOfRows; i++) {
			if (shift >= 32) {
				index++;
				shift = 0;
				value = raw[index];
				reporter.reportWorkOrThrow(8);
			}
			writer.writeInt8((byte)((value >>> shift) & 0x0F));
			shift += 4;
		}
	}

	/**
	 * Writes the specified column as a bit-column using 8 bits/sample.
	 *
	 * @param column The column to write
	 * @param writer The writer to write to
	 * @throws IOException if an I/O error occurs.
	 */
	private void writeBits8(int column, ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		writer.writeInt8(BYTE_FORMAT);
		writer.writeInt64(offsets[column]);
		int index = -1;
		int shift = 32;
		final int[] raw = bits[column];
		int value = 0;
		for (int i = 0; i < nrOfRows; i++) {
			if (shift >= 32) {
				index++;
				shift = 0;
				value = raw[index];
				reporter.reportWorkOrThrow(4);
			}
			// Samples above 127 become negative bytes here. readColumns reads them back with
			// readUint8, which restores 0..255.
			writer.writeInt8((byte)((value >>> shift) & 0x0FF));
			shift += 8;
		}
	}

	/**
	 * Writes the specified column as a bit-column using 16 bits/sample.
	 *
	 * @param column The column to write
	 * @param writer The writer to write to
	 * @throws IOException if an I/O error occurs.
	 */
	private void writeBits16(int column, ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		writer.writeInt8(CHAR_FORMAT);
		writer.writeInt64(offsets[column]);
		int index = -1;
		int shift = 32;
		final int[] raw = bits[column];
		int value = 0;
		for (int i = 0; i < nrOfRows; i++) {
			if (shift >= 32) {
				index++;
				shift = 0;
				value = raw[index];
				reporter.reportWorkOrThrow(2);
			}
			writer.writeUint16((char)((value >>> shift) & 0x0FFFF));
			shift += 16;
		}
	}

	/**
	 * Converts the column if feasible, that is, converts long column to either
	 * int column or bit column. This method should be called after filling in
	 * the values of the column. It is automatically called by the reader after
	 * reading the file.
	 *
	 * @param column The index of the column of samples to convert.
	 */
	public void convertColumnIfPossible(int column) {
		int overflowRows = 0;
		// With zero rows, min and max keep these start values and max - min wraps to 1. The column
		// then becomes an empty 1-bit column, while the stored minimum and maximum stay at these
		// extremes.
		long min = Long.MAX_VALUE;
		long max = Long.MIN_VALUE;
		for (long value: uncompressed[column]) {
			max = Math.max(max, value);
			min = Math.min(min, value);
			// This count of values too large for an int feeds the converter decision below.
			if (value > Integer.MAX_VALUE) {
				overflowRows++;
			}
		}
		minValues[column] = min;
		maxValues[column] = max;

		// A constant column keeps none of its three arrays, and its value is held in offsets.
		// Every other method recognises a constant column by this all-null state.
		if (min == max) {
			// Compress constant column
			uncompressed[column] = null;
			offsets[column] = min;

			return;
		}
		// Bits needed for the range max - min. Example: min 10 and max 17 give a range of 7, which
		// needs 3 bits.
		int bitsUsed = 64 - Long.numberOfLeadingZeros(max - min);

		// Round up to a power of two
		bitsUsed = Integer.highestOneBit(2 * bitsUsed - 1);
		if (bitsUsed < 32) {
			// Compress bit column
			int index = 0;
			int off = 0;
			final long[] values = uncompressed[column];
			// Ints needed for the packed samples, with rows rounded up to a multiple of 32.
			// Shifting by 5 - log2(bitsUsed) divides by the number of samples per int, which is 32
			// / bitsUsed. Example: 100 rows at 4 bits give 131 >> 3 = 16 ints.
			final int len = (nrOfRows + 31) >> (5 - Integer.numberOfTrailingZeros(bitsUsed));
			final int[] raw = new int[len];
			assert(nrOfRows < (1 << 26) - 1); // Ensures no overflows
			for (int i = 0; i < nrOfRows; i++) {
				// value - min is below 2^bitsUsed, so after the cast it only fills its own
				// bitsUsed-bit slot. Since bitsUsed divides 32, off returns to exactly 0 when
				// moving to the next int.
				raw[index] |= (int)(values[i] - min) << off;
				off += bitsUsed;
				if (off >= 32) {
					off -= 32;
					index++;
				}
			}
			bits[column] = raw;
			nrOfBits[column] = bitsUsed;
			offsets[column] = min;
			uncompressed[column] = null;
		} else if (bitsUsed == 32) {
			// Compress int column
			final long[] values = uncompressed[column];
			final int[] raw = new int[nrOfRows];

			for (int i = 0; i < nrOfRows; i++) {
				// Biasing by Integer.MIN_VALUE maps value - min, which lies in 0..2^32-1, onto the
				// whole signed int range in the same order. Raw ints therefore compare like the
				// values, and the int sort paths can compare them directly. Example: with min 0,
				// the value 3000000000 is stored as 852516352.
				raw[i] = (int)(values[i] - min + Integer.MIN_VALUE);
			}
			bits[column] = raw;
			nrOfBits[column] = bitsUsed;
			// Adding this offset to the stored signed int gives the value back, e.g. 2147483648 +
			// 852516352 = 3000000000. The INT_FORMAT writer stores this offset, so a reader adding
			// the signed int gets the same result.
			offsets[column] = min - Integer.MIN_VALUE;
			uncompressed[column] = null;
		} else {
			final double minSmallFraction = 0.45d; // If fewer are small, skip compression
			// The converter is used only when no value is negative and fewer than 45% of rows
			// exceed Integer.MAX_VALUE, e.g. at most 449 of 1000 rows. Otherwise the column stays
			// uncompressed as longs.
			if (min >= 0 && overflowRows < minSmallFraction * nrOfRows) {
				compressed[column] = new int[nrOfRows];
				for (int i = 0; i < nrOfRows; i++) {
					// The stored ints are converter codes. Every reader decodes them with
					// converter.getValue, and the sort paths compare the decoded values.
					compressed[column][i] = converter.add(0, uncompressed[column][i]);
				}
				uncompressed[column] = null;
			}
		}
	}

	/**
	 * @param column The column index
	 * @return the minimum value in the specified column.
	 */
	public long getMinValue(int column) {
		return minValues[column];
	}

	/**
	 * @param column The column index
	 * @return the maximum value in the specified column.
	 */
	public long getMaxValue(int column) {
		return maxValues[column];
	}

	/**
	 * @param column The column index
	 * @param row The row index
	 * @return the value of the column at the specified row.
	 */
	public long getValue(int column, int row) {
		if (uncompressed[column] != null) {
			return uncompressed[column][row];
		} else if (compressed[column] != null) {
			return converter.getValue(compressed[column][row]);
		} else if (bits[column] != null) {
			int bitsUsed = nrOfBits[column];
			if (bitsUsed == 32) {	// Raw int column
				// For 32-bit columns, offsets holds min - Integer.MIN_VALUE, so the signed stored
				// int is added as is.
				return offsets[column] + bits[column][row];
			} else {
				int index, shift, mask;
				if (bitsUsed == 1) {
					index = row >> 5;
					shift = row & 31;
					mask = 0x1;
				} else if (bitsUsed == 2) {
					index = row >> 4;
					shift = (row & 15) << 1;
					mask = 0x3;
				} else if (bitsUsed == 4) {
					// Example: row 13 at 4 bits lies in int 13 >> 3 = 1, at bit (13 & 7) << 2 =
					// 20.
					index = row >> 3;
					shift = (row & 7) << 2;
					mask = 0xF;
				} else if (bitsUsed == 8) {
					index = row >> 2;
					shift = (row & 3) << 3;
					mask = 0xFF;
				} else {
					assert(nrOfBits[column] == 16);
					index = row >> 1;
					shift = (row & 1) << 4;
					mask = 0xFFFF;
				}
				// The unsigned shift keeps the sign bit of a packed int from leaking into the
				// extracted sample.
				return offsets[column] + ((bits[column][index] >>> shift) & mask);
			}
		}
		// Constant column
		return offsets[column];
	}

	/**
	 * @param row The row index
	 * @return the total of all columns at the specified row.
	 */
	public long getTotalValue(int row) {
		long result = 0l;
		// nonZeroColumns is set only by createNonZeroColumnInfo, so that must have run before
		// this.
		for (int column: nonZeroColumns) {
			result += getValue(column, row);
		}
		// Constant columns are skipped in the loop and added once through their precomputed sum.
		return result + zeroColumnOffset;
	}

	/**
	 * @param size The number of values
	 * @return An estimate of how much work an operation taking a value for
	 * each column of a column span of the specified size is.
	 */
	public long getWork(int size) {
		// Example: 3 columns and 100 rows give 3 * 131 = 393. The long cast keeps the product from
		// overflowing int.
		return (long)nrOfColumns * (size + 31);
	}

	/**
	 * Sorts the specified input array of indices (typically [0, 1, 2, ...])
	 * so that getValue(column, input[0]) is the smallest value, then
	 * getValue(column, input[1]). The sort method utilizes the compressed
	 * representation of the values for each column for fast seek.
	 *
	 * @param initialOrder Initial order of indices to sort
	 * @param column the sort column
	 * @param nrOfThreads The number of threads that can be used
	 * @return The sorted values, or initialOrder with updated values
	 */
	public int[] sortAscending(int[] initialOrder, int column, int nrOfThreads) {
		// A constant column leaves the order unchanged.
		if (uncompressed[column] == null && compressed[column] == null && bits[column] == null) {
			// Constant column, do nothing
		} else if (uncompressed[column] != null) {
			// Ascending input is left alone, and descending or all-equal input is reversed stably.
			// Both cases skip the merge sort.
			int order = getSortDirectionUncompressed(initialOrder, 0, initialOrder.length, column);
			if (order == -1) {
				stableReverseUncompressed(initialOrder, 0, initialOrder.length, column);
			} else if (order == 0) {
				mergeSortAscendingUncompressed(
						initialOrder, 0, initialOrder.length, uncompressed[column], nrOfThreads);
			}
			assert(getSortDirectionUncompressed(initialOrder, 0, initialOrder.length, column) == 1);
		} else if (compressed[column] != null) {
			int order = getSortDirectionCompressed(initialOrder, 0, initialOrder.length, column);
			if (order == -1) {
				stableReverseCompressed(initialOrder, 0, initialOrder.length, column);
			} else if (order == 0) {
				mergeSortAscendingCompressed(initialOrder, 0, initialOrder.length,
						compressed[column], nrOfThreads);
			}
			assert(getSortDirectionCompressed(initialOrder, 0, initialOrder.length, column) == 1);
		} else if (nrOfBits[column] == 32) {
			int order = getSortDirectionInt(initialOrder, 0, initialOrder.length, column);
			if (order == -1) {
				stableReverseInt(initialOrder, 0, initialOrder.length, column);
			} else if (order == 0) {
				mergeSortAscendingInt(initialOrder, 0, initialOrder.length, bits[column], nrOfThreads);
			}
			assert(getSortDirectionInt(initialOrder, 0, initialOrder.length, column) == 1);
		} else if (nrOfBits[column] == 16) {
			// Bucket sorts return a new array, while the other paths rearrange initialOrder in
			// place. Callers must therefore use the returned array.
			return bucketSort16Bit(initialOrder, column, true);
		} else if (nrOfBits[column] == 8){
			return bucketSort8Bit(initialOrder, column, true);
		} else if (nrOfBits[column] == 4){
			return bucketSort4Bit(initialOrder, column, true);
		} else if (nrOfBits[column] == 2){
			return bucketSort2Bit(initialOrder, column, true);
		} else {
			assert(nrOfBits[column] == 1);
			return bucketSort1Bit(initialOrder, column, true);
		}
		return initialOrder;
	}

	/**
	 * Merges input order after sorting lists.
	 *
	 * @param values The values corresponding to the entries in in
	 * @param in Input order of indices
	 * @param from index of first element (inclusive)
	 * @param to index of last element (exclusive)
	 * @param nrOfThreads The maximum number of threads allowed
	 */
	private void mergeSortAscendingUncompressed(final int[] in, final int from, final int to,
			final long[] values, int nrOfThreads) {
		// Each recursion level halves the thread count. With 4 threads, the first two levels split
		// work across threads and deeper levels run on one.
		assert((nrOfThreads & (nrOfThreads - 1)) == 0); // Require power of 2
		final int len = to - from;
		if (len < 16) {
			// Insertion sort, lowest first
			for (int i = from + 1; i < to; i++) {
				int lo = from;
				int hi = i;
				final long val = values[in[i]];
				while (lo < hi) {
					final int mid = (lo + hi) / 2;
					// Moving past equal values places the new element after them, which keeps the
					// insertion sort stable.
					if (val >= values[in[mid]]) {
						lo = mid + 1;
					} else {
						hi = mid;
					}
				}
				final int tmp = in[i];
				System.arraycopy(in, lo, in, lo + 1, i - lo);
				in[lo] = tmp;
			}
			return;
		}
		final int mid = len / 2 + from;
		if (nrOfThreads > 1) {
			// Start running in another thread
			RunWaiter<Void> w = ThreadRunner.run(new Runnable() { public void run() {
				mergeSortAscendingUncompressed(in, from, mid, values, nrOfThreads / 2);
			}});

			// Run the second half in this thread
			mergeSortAscendingUncompressed(in, mid, to, values, nrOfThreads / 2);
			
			// Wait for the other thread to finish
			w.waitOnFinish();
		} else {
			// nrOfThreads == 1
			mergeSortAscendingUncompressed(in, from, mid, values, nrOfThreads);
			mergeSortAscendingUncompressed(in, mid, to, values, nrOfThreads);
		}

		// Merge results in place
		final int half = mid - from;
		// Only the left half is copied. Writes at i stay behind p2, so the right half can be
		// merged from its place in in.
		final int[] copy = new int[half];
		System.arraycopy(in, from, copy, 0, half);
		int p1 = 0;
		int p2 = mid;
		long v1 = values[copy[p1]];
		long v2 = values[in[p2]];
		for (int i = from; i < to; i++) {
			// Taking the left element on ties keeps the merge stable.
			if (v1 <= v2) {
				in[i] = copy[p1];
				if (++p1 >= half) {
					// When the left half runs out, i + 1 already equals p2, so the remaining right
					// elements are already in place.
					System.arraycopy(in, p2, in, i + 1, to - i - 1);
					break;
				}
				v1 = values[copy[p1]];
			} else {
				in[i] = in[p2];
				if (++p2 >= to) {
					// When the right half runs out, the rest of the copied left half fills the
					// tail.
					System.arraycopy(copy, p1, in, i + 1, to - i - 1);
					break;
				}
				v2 = values[in[p2]];
			}
		}
	}

	/**
	 * Merges input order after sorting lists.
	 *
	 * @param values The values corresponding to the entries in in
	 * @param in Input order of indices
	 * @param from index of first element (inclusive)
	 * @param to index of last element (exclusive)
	 * @param nrOfThreads The maximum number of threads allowed
	 */
	private void mergeSortAscendingInt(final int[] in, final int from, final int to,
			final int[] values, int nrOfThreads) {
		assert((nrOfThreads & (nrOfThreads - 1)) == 0); // Require power of 2
		final int len = to - from;
		if (len < 16) {
			// Insertion sort
			for (int i = from + 1; i < to; i++) {
				int lo = from;
				int hi = i;
				final int val = values[in[i]];
				while (lo < hi) {
					final int mid = (lo + hi) / 2;
					if (val >= values[in[mid]]) {
						lo = mid + 1;
					} else {
						hi = mid;
					}
				}
				final int tmp = in[i];
				System.arraycopy(in, lo, in, lo + 1, i - lo);
				in[lo] = tmp;
			}
			return;
		}
		final int mid = len / 2 + from;
		if (nrOfThreads > 1) {
			// Start running in another thread
			RunWaiter<Void> w = ThreadRunner.run(new Runnable() { public void run() {
				mergeSortAscendingInt(in, from, mid, values, nrOfThreads / 2);
			}});

			// Run the second half in this thread
			mergeSortAscendingInt(in, mid, to, values, nrOfThreads / 2);
			
			// Wait for the other thread to finish
			w.waitOnFinish();
		} else {
			// nrOfThreads == 1
			mergeSortAscendingInt(in, from, mid, values, nrOfThreads);
			mergeSortAscendingInt(in, mid, to, values, nrOfThreads);
		}

		// Merge results in place
		final int half = mid - from;
		final int[] copy = new int[half];
		System.arraycopy(in, from, copy, 0, half);
		int p1 = 0;
		int p2 = mid;
		int v1 = values[copy[p1]];
		int v2 = values[in[p2]];
		for (int i = from; i < to; i++) {
			if (v1 <= v2) {
				in[i] = copy[p1];
				if (++p1 >= half) {
					System.arraycopy(in, p2, in, i + 1, to - i - 1);
					break;
				}
				v1 = values[copy[p1]];
			} else {
				in[i] = in[p2];
				if (++p2 >= to) {
					System.arraycopy(copy, p1, in, i + 1, to - i - 1);
					break;
				}
				v2 = values[in[p2]];
			}
		}
	}

	/**
	 * Merges input order after sorting lists.
	 *
	 * @param values The values corresponding to the entries in in
	 * @param in Input order of indices
	 * @param from index of first element (inclusive)
	 * @param to index of last element (exclusive)
	 * @param nrOfThreads The maximum number of threads allowed
	 */
	private void mergeSortAscendingCompressed(final int[] in, final int from, final int to,
			final int[] values, int nrOfThreads) {
		assert((nrOfThreads & (nrOfThreads - 1)) == 0); // Require power of 2
		final int len = to - from;
		if (len < 16) {
			// Insertion sort, lowest first
			for (int i = from + 1; i < to; i++) {
				int lo = from;
				int hi = i;
				// The comparisons use the decoded long values of the converter codes.
				final long val = converter.getValue(values[in[i]]);
				while (lo < hi) {
					final int mid = (lo + hi) / 2;
					if (val >= converter.getValue(values[in[mid]])) {
						lo = mid + 1;
					} else {
						hi = mid;
					}
				}
				final int tmp = in[i];
				System.arraycopy(in, lo, in, lo + 1, i - lo);
				in[lo] = tmp;
			}
			return;
		}
		final int mid = len / 2 + from;
		if (nrOfThreads > 1) {
			// Start running in another thread
			RunWaiter<Void> w = ThreadRunner.run(new Runnable() { public void run() {
				mergeSortAscendingCompressed(in, from, mid, values, nrOfThreads / 2);
			}});

			// Run the second half in this thread
			mergeSortAscendingCompressed(in, mid, to, values, nrOfThreads / 2);
			
			// Wait for the other thread to finish
			w.waitOnFinish();
		} else {
			// nrOfThreads == 1
			mergeSortAscendingCompressed(in, from, mid, values, nrOfThreads);
			mergeSortAscendingCompressed(in, mid, to, values, nrOfThreads);
		}

		// Merge results in place
		final int half = mid - from;
		final int[] copy = new int[half];
		System.arraycopy(in, from, copy, 0, half);
		int p1 = 0;
		int p2 = mid;
		long v1 = converter.getValue(values[copy[p1]]);
		long v2 = converter.getValue(values[in[p2]]);
		for (int i = from; i < to; i++) {
			if (v1 <= v2) {
				in[i] = copy[p1];
				if (++p1 >= half) {
					System.arraycopy(in, p2, in, i + 1, to - i - 1);
					break;
				}
				v1 = converter.getValue(values[copy[p1]]);
			} else {
				in[i] = in[p2];
				if (++p2 >= to) {
					System.arraycopy(copy, p1, in, i + 1, to - i - 1);
					break;
				}
				v2 = converter.getValue(values[in[p2]]);
			}
		}
	}

	/**
	 * Sorts the specified input array of indices (typically [0, 1, 2, ...])
	 * so that getValue(column, input[0]) is the largest value, then
	 * getValue(column, input[1]). The sort method utilizes the compressed
	 * representation of the values for each column for fast seek.
	 *
	 * @param initialOrder Initial order of indices to sort
	 * @param column the sort column
	 * @param nrOfThreads The number of threads that can be used
	 * @return The sorted values, or initialOrder with updated values
	 */
	public int[] sortDescending(int[] initialOrder, int column, int nrOfThreads) {
		if (uncompressed[column] == null && compressed[column] == null && bits[column] == null) {
			// Constant column, do nothing
		} else if (uncompressed[column] != null) {
			int order = getSortDirectionUncompressed(initialOrder, 0, initialOrder.length, column);
			if (order == 1) {
				stableReverseUncompressed(initialOrder, 0, initialOrder.length, column);
			} else if (order == 0) {
				mergeSortDescendingUncompressed(
						initialOrder, 0, initialOrder.length, uncompressed[column], nrOfThreads);
			}
			assert(getSortDirectionUncompressed(initialOrder, 0, initialOrder.length, column) == -1);
		} else if (compressed[column] != null) {
			int order = getSortDirectionCompressed(initialOrder, 0, initialOrder.length, column);
			if (order == 1) {
				stableReverseCompressed(initialOrder, 0, initialOrder.length, column);
			} else if (order == 0) {
				mergeSortDescendingCompressed(initialOrder, 0, initialOrder.length,
						compressed[column], nrOfThreads);
			}
			assert(getSortDirectionCompressed(initialOrder, 0, initialOrder.length, column) == -1);
		} else if (nrOfBits[column] == 32) {
			int order = getSortDirectionInt(initialOrder, 0, initialOrder.length, column);
			if (order == 1) {
				stableReverseInt(initialOrder, 0, initialOrder.length, column);
			} else if (order == 0) {
				mergeSortDescendingInt(initialOrder, 0, initialOrder.length, bits[column], nrOfThreads);
			}
			assert(getSortDirectionInt(initialOrder, 0, initialOrder.length, column) == -1);
		} else if (nrOfBits[column] == 16) {
			return bucketSort16Bit(initialOrder, column, false);
		} else if (nrOfBits[column] == 8){
			return bucketSort8Bit(initialOrder, column, false);
		} else if (nrOfBits[column] == 4){
			return bucketSort4Bit(initialOrder, column, false);
		} else if (nrOfBits[column] == 2){
			return bucketSort2Bit(initialOrder, column, false);
		} else {
			assert(nrOfBits[column] == 1);
			return bucketSort1Bit(initialOrder, column, false);
		}
		return initialOrder;
	}

	/**
	 * Merges input order after sorting lists.
	 *
	 * @param values The values corresponding to the entries in in
	 * @param in Input order of indices
	 * @param from index of first element (inclusive)
	 * @param to index of last element (exclusive)
	 * @param nrOfThreads The maximum number of threads allowed
	 */
	private void mergeSortDescendingUncompressed(final int[] in, final int from, final int to,
			final long[] values, int nrOfThreads) {
		assert((nrOfThreads & (nrOfThreads - 1)) == 0); // Require power of 2
		final int len = to - from;
		if (len < 16) {
			// Insertion sort for small ranges, highest first
			for (int i = from + 1; i < to; i++) {
				int lo = from;
				int hi = i;
				final long val = values[in[i]];
				while (lo < hi) {
					final int mid = (lo + hi) / 2;
					// Moving past equal values in descending order keeps equal elements in their
					// input order.
					if (val <= values[in[mid]]) {
						lo = mid + 1;
					} else {
						hi = mid;
					}
				}
				final int tmp = in[i];
				System.arraycopy(in, lo, in, lo + 1, i - lo);
				in[lo] = tmp;
			}
			return;
		}
		final int mid = len / 2 + from;
		if (nrOfThreads > 1) {
			// Start running in another thread
			RunWaiter<Void> w = ThreadRunner.run(new Runnable() { public void run() {
				mergeSortDescendingUncompressed(in, from, mid, values, nrOfThreads / 2);
			}});

			// Run the second half in this thread
			mergeSortDescendingUncompressed(in, mid, to, values, nrOfThreads / 2);
			
			// Wait for the other thread to finish
			w.waitOnFinish();
		} else {
			// nrOfThreads == 1
			mergeSortDescendingUncompressed(in, from, mid, values, nrOfThreads);
			mergeSortDescendingUncompressed(in, mid, to, values, nrOfThreads);
		}

		// Merge results in place
		final int half = mid - from;
		final int[] copy = new int[half];
		System.arraycopy(in, from, copy, 0, half);
		int p1 = 0;
		int p2 = mid;
		long v1 = values[copy[p1]];
		long v2 = values[in[p2]];
		for (int i = from; i < to; i++) {
			// Taking the left element on ties keeps the descending merge stable.
			if (v1 >= v2) {
				in[i] = copy[p1];
				if (++p1 >= half) {
					System.arraycopy(in, p2, in, i + 1, to - i - 1);
					break;
				}
				v1 = values[copy[p1]];
			} else {
				in[i] = in[p2];
				if (++p2 >= to) {
					System.arraycopy(copy, p1, in, i + 1, to - i - 1);
					break;
				}
				v2 = values[in[p2]];
			}
		}
	}

	/**
	 * Merges input order after sorting lists.
	 *
	 * @param values The values corresponding to the entries in in
	 * @param in Input order of indices
	 * @param from index of first element (inclusive)
	 * @param to index of last element (exclusive)
	 * @param nrOfThreads The maximum number of threads allowed
	 */
	private void mergeSortDescendingInt(final int[] in, final int from, final int to,
			final int[] values, int nrOfThreads) {
		assert((nrOfThreads & (nrOfThreads - 1)) == 0); // Require power of 2
		final int len = to - from;
		if (len < 16) {
			// Insertion sort for small ranges, highest first
			for (int i = from + 1; i < to; i++) {
				int lo = from;
				int hi = i;
				final int val = values[in[i]];
				while (lo < hi) {
					final int mid = (lo + hi) / 2;
					if (val <= values[in[mid]]) {
						lo = mid + 1;
					} else {
						hi = mid;
					}
				}
				final int tmp = in[i];
				System.arraycopy(in, lo, in, lo + 1, i - lo);
				in[lo] = tmp;
			}
			return;
		}
		final int mid = len / 2 + from;
		if (nrOfThreads > 1) {
			// Start running in another thread
			RunWaiter<Void> w = ThreadRunner.run(new Runnable() { public void run() {
				mergeSortDescendingInt(in, from, mid, values, nrOfThreads / 2);
			}});

			// Run the second half in this thread
			mergeSortDescendingInt(in, mid, to, values, nrOfThreads / 2);
			
			// Wait for the other thread to finish
			w.waitOnFinish();
		} else {
			// nrOfThreads == 1
			mergeSortDescendingInt(in, from, mid, values, nrOfThreads);
			mergeSortDescendingInt(in, mid, to, values, nrOfThreads);
		}

		// Merge results in place
		final int half = mid - from;
		final int[] copy = new int[half];
		System.arraycopy(in, from, copy, 0, half);
		int p1 = 0;
		int p2 = mid;
		int v1 = values[copy[p1]];
		int v2 = values[in[p2]];
		for (int i = from; i < to; i++) {
			if (v1 >= v2) {
				in[i] = copy[p1];
				if (++p1 >= half) {
					System.arraycopy(in, p2, in, i + 1, to - i - 1);
					break;
				}
				v1 = values[copy[p1]];
			} else {
				in[i] = in[p2];
				if (++p2 >= to) {
					System.arraycopy(copy, p1, in, i + 1, to - i - 1);
					break;
				}
				v2 = values[in[p2]];
			}
		}
	}

	/**
	 * Merges input order after sorting lists.
	 *
	 * @param values The values corresponding to the entries in in
	 * @param in Input order of indices
	 * @param from index of first element (inclusive)
	 * @param to index of last element (exclusive)
	 * @param nrOfThreads The maximum number of threads allowed
	 */
	private void mergeSortDescendingCompressed(final int[] in, final int from, final int to,
			final int[] values, int nrOfThreads) {
		assert((nrOfThreads & (nrOfThreads - 1)) == 0); // Require power of 2
		final int len = to - from;
		if (len < 16) {
			// Insertion sort for small ranges, highest first
			for (int i = from + 1; i < to; i++) {
				int lo = from;
				int hi = i;
				final long val = converter.getValue(values[in[i]]);
				while (lo < hi) {
					final int mid = (lo + hi) / 2;
					if (val <= converter.getValue(values[in[mid]])) {
						lo = mid + 1;
					} else {
						hi = mid;
					}
				}
				final int tmp = in[i];
				System.arraycopy(in, lo, in, lo + 1, i - lo);
				in[lo] = tmp;
			}
			return;
		}
		final int mid = len / 2 + from;
		if (nrOfThreads > 1) {
			// Start running in another thread
			RunWaiter<Void> w = ThreadRunner.run(new Runnable() { public void run() {
				mergeSortDescendingCompressed(in, from, mid, values, nrOfThreads / 2);
			}});

			// Run the second half in this thread
			mergeSortDescendingCompressed(in, mid, to, values, nrOfThreads / 2);
			
			// Wait for the other thread to finish
			w.waitOnFinish();
		} else {
			// nrOfThreads == 1
			mergeSortDescendingCompressed(in, from, mid, values, nrOfThreads);
			mergeSortDescendingCompressed(in, mid, to, values, nrOfThreads);
		}

		// Merge results in place
		final int half = mid - from;
		final int[] copy = new int[half];
		System.arraycopy(in, from, copy, 0, half);
		int p1 = 0;
		int p2 = mid;
		long v1 = converter.getValue(values[copy[p1]]);
		long v2 = converter.getValue(values[in[p2]]);
		for (int i = from; i < to; i++) {
			if (v1 >= v2) {
				in[i] = copy[p1];
				if (++p1 >= half) {
					System.arraycopy(in, p2, in, i + 1, to - i - 1);
					break;
				}
				v1 = converter.getValue(values[copy[p1]]);
			} else {
				in[i] = in[p2];
				if (++p2 >= to) {
					System.arraycopy(copy, p1, in, i + 1, to - i - 1);
					break;
				}
				v2 = converter.getValue(values[in[p2]]);
			}
		}
	}

	/**
	 * @param in the values
	 * @param from lower bound of range to check (inclusive)
	 * @param to upper bound of range to check (exclusive)
	 * @param column The sort column
	 * @return 1 if the range is in ascending order, -1 if it is in
	 * descending order (or all values are equal), 0 if it is unsorted.
	 */
	private int getSortDirectionUncompressed(int[] in, int from, int to, int column) {
		final long[] values = uncompressed[column];
		int ltCount = 0;
		int gtCount = 0;
		// in[from] is read before the loop, so the range must hold at least one index.
		long v1 = values[in[from]];
		for (int i = from + 1; i < to; i++) {
			final long v2 = values[in[i]];
			if (v1 < v2) {
				if (gtCount > 0) {
					return 0;
				}
				ltCount++;
			} else if (v1 > v2) {
				if (ltCount > 0) {
					return 0;
				}
				gtCount++;
			}
			v1 = v2;
		}
		// A range with no increase gives -1, including one of all equal values. Callers then apply
		// stableReverse, which leaves an all-equal range as it was.
		return ltCount > 0 ? 1 : -1;
	}

	/**
	 * Sorts using bucket sort on 1 bit per sample
	 *
	 * @param in Sample indices to sort according to column
	 * @param column The column to sort according to
	 * @param ascending true to sort ascending, false to sort descending
	 * @return The sorted values
	 */
	private int[] bucketSort1Bit(final int[] in, final int column, boolean ascending) {
		assert(nrOfBits[column] == 1);
		final int[] raw = bits[column];
		int index = -1;
		int shift = 32;
		int value = 0;
		// Count number of occurrences
		final int[] counts = new int[0x10000]; // One count per 16-bit value
		// Counts come from every row, not from in. in must therefore hold each row 0..nrOfRows-1
		// exactly once, so the offsets fill result exactly.
		for (int i = 0; i < nrOfRows; i++) {
			if (shift >= 32) {
				index++;
				shift = 0;
				value = raw[index];
			}
			counts[(char)((value >>> shift) & 0x01)]++;
			shift += 1;
		}
		
		// Rearrange order
		int offset = 0;
		if (ascending) {
			for (int i = 0; i < counts.length; i++) {
				final int newOffset = offset + counts[i];
				counts[i] = offset;
				offset = newOffset;
			}
		} else {
			// Descending order assigns starting offsets from the highest key down, so larger
			// values come first.
			for (int i = counts.length - 1; i >= 0; i--) {
				final int newOffset = offset + counts[i];
				counts[i] = offset;
				offset = newOffset;
			}
		}

		// Create sort order
		final int[] result = new int[in.length];
		// Walking in in order and filling each bucket upwards keeps equal values in their order
		// from in.
		for (int pos: in) {
			index = pos >> 5;
			shift = pos & 31;
			final int mask = 0x1;
			final int offsetIndex = (raw[index] >>> shift) & mask;
			result[counts[offsetIndex]] = pos;
			counts[offsetIndex]++;
		}
		return result;
	}

	/**
	 * Sorts using bucket sort on 2 bits per sample
	 *
	 * @param in Sample indices to sort according to column
	 * @param column The column to sort according to
	 * @param ascending true to sort ascending, false to sort descending
	 * @return The sorted values
	 */
	private int[] bucketSort2Bit(final int[] in, final int column, boolean ascending) {
		assert(nrOfBits[column] == 2);
		final int[] raw = bits[column];
		int index = -1;
		int shift = 32;
		int value = 0;
		// Count number of occurrences
		final int[] counts = new int[0x10000]; // One count per 16-bit value
		for (int i = 0; i < nrOfRows; i++) {
			if (shift >= 32) {
				index++;
				shift = 0;
				value = raw[index];
			}
			counts[(char)((value >>> shift) & 0x03)]++;
			shift += 2;
		}
		
		// Rearrange order
		int offset = 0;
		if (ascending) {
			for (int i = 0; i < counts.length; i++) {
				final int newOffset = offset + counts[i];
				counts[i] = offset;
				offset = newOffset;
			}
		} else {
			for (int i = counts.length - 1; i >= 0; i--) {
				final int newOffset = offset + counts[i];
				counts[i] = offset;
				offset = newOffset;
			}
		}

		// Create sort order
		final int[] result = new int[in.length];
		for (int pos: in) {
			index = pos >> 4;
			shift = (pos & 15) << 1;
			final int mask = 0x3;
			final int offsetIndex = (raw[index] >>> shift) & mask;
			result[counts[offsetIndex]] = pos;
			counts[offsetIndex]++;
		}
		return result;
	}

	/**
	 * Sorts using bucket sort on 4 bits per sample
	 *
	 * @param in Sample indices to sort according to column
	 * @param column The column to sort according to
	 * @param ascending true to sort ascending, false to sort descending
	 * @return The sorted values
	 */
	private int[] bucketSort4Bit(final int[] in, final int column, boolean ascending) {
		assert(nrOfBits[column] == 4);
		final int[] raw = bits[column];
		int index = -1;
		int shift = 32;
		int value = 0;
		// Count number of occurrences
		final int[] counts = new int[0x10000]; // One count per 16-bit value
		for (int i = 0; i < nrOfRows; i++) {
			if (shift >= 32) {
				index++;
				shift = 0;
				value = raw[index];
			}
			counts[(char)((value >>> shift) & 0x0F)]++;
			shift += 4;
		}
		
		// Rearrange order
		int offset = 0;
		if (ascending) {
			for (int i = 0; i < counts.length; i++) {
				final int newOffset = offset + counts[i];
				counts[i] = offset;
				offset = newOffset;
			}
		} else {
			for (int i = counts.length - 1; i >= 0; i--) {
				final int newOffset = offset + counts[i];
				counts[i] = offset;
				offset = newOffset;
			}
		}

		// Create sort order
		final int[] result = new int[in.length];
		for (int pos: in) {
			index = pos >> 3;
			shift = (pos & 7) << 2;
			final int mask = 0xF;
			final int offsetIndex = (raw[index] >>> shift) & mask;
			result[counts[offsetIndex]] = pos;
			counts[offsetIndex]++;
		}
		return result;
	}

	/**
	 * Sorts using bucket sort on 8 bits per sample
	 *
	 * @param in Sample indices to sort according to column
	 * @param column The column to sort according to
	 * @param ascending true to sort ascending, false to sort descending
	 * @return The sorted values
	 */
	private int[] bucketSort8Bit(final int[] in, final int column, boolean ascending) {
		assert(nrOfBits[column] == 8);
		final int[] raw = bits[column];
		int index = -1;
		int shift = 32;
		int value = 0;
		// Count number of occurrences
		final int[] counts = new int[0x10000]; // One count per 16-bit value
		for (int i = 0; i < nrOfRows; i++) {
			if (shift >= 32) {
				index++;
				shift = 0;
				value = raw[index];
			}
			counts[(char)((value >>> shift) & 0x0FF)]++;
			shift += 8;
		}
		
		// Rearrange order
		int offset = 0;
		if (ascending) {
			for (int i = 0; i < counts.length; i++) {
				final int newOffset = offset + counts[i];
				counts[i] = offset;
				offset = newOffset;
			}
		} else {
			for (int i = counts.length - 1; i >= 0; i--) {
				final int newOffset = offset + counts[i];
				counts[i] = offset;
				offset = newOffset;
			}
		}

		// Create sort order
		final int[] result = new int[in.length];
		for (int pos: in) {
			index = pos >> 2;
			shift = (pos & 3) << 3;
			final int mask = 0xFF;
			final int offsetIndex = (raw[index] >>> shift) & mask;
			result[counts[offsetIndex]] = pos;
			counts[offsetIndex]++;
		}
		return result;
	}

	/**
	 * Sorts using bucket sort on 16 bits per sample
	 *
	 * @param in Sample indices to sort according to column
	 * @param column The column to sort according to
	 * @param ascending true to sort ascending, false to sort descending
	 * @return The sorted values
	 */
	private int[] bucketSort16Bit(final int[] in, final int column, boolean ascending) {
		assert(nrOfBits[column] == 16);
		final int[] raw = bits[column];
		int index = -1;
		int shift = 32;
		int value = 0;
		// Count number of occurrences
		final int[] counts = new int[0x10000]; // One count per 16-bit value
		for (int i = 0; i < nrOfRows; i++) {
			if (shift >= 32) {
				index++;
				shift = 0;
				value = raw[index];
			}
			counts[(char)((value >>> shift) & 0x0FFFF)]++;
			shift += 16;
		}
		
		// Rearrange order
		int offset = 0;
		if (ascending) {
			for (int i = 0; i < counts.length; i++) {
				final int newOffset = offset + counts[i];
				counts[i] = offset;
				offset = newOffset;
			}
		} else {
			for (int i = counts.length - 1; i >= 0; i--) {
				final int newOffset = offset + counts[i];
				counts[i] = offset;
				offset = newOffset;
			}
		}

		// Create sort order
		final int[] result = new int[in.length];
		for (int pos: in) {
			index = pos >> 1;
			shift = (pos & 1) << 4;
			final int mask = 0x0FFFF;
			final int offsetIndex = (raw[index] >>> shift) & mask;
			result[counts[offsetIndex]] = pos;
			counts[offsetIndex]++;
		}
		return result;
	}

	/**
	 * @param in the values
	 * @param from lower bound of range to check (inclusive)
	 * @param to upper bound of range to check (exclusive)
	 * @param column The sort column
	 * @return 1 if the range is in ascending order, -1 if it is in
	 * descending order (or all values are equal), 0 if it is unsorted.
	 */
	private int getSortDirectionInt(int[] in, int from, int to, int column) {
		assert(nrOfBits[column] == 32);
		int ltCount = 0;
		int gtCount = 0;
		final int[] values = bits[column];
		int v1 = values[in[from]];
		for (int i = from + 1; i < to; i++) {
			final int v2 = values[in[i]];
			if (v1 < v2) {
				if (gtCount > 0) {
					return 0;
				}
				ltCount++;
			} else if (v1 > v2) {
				if (ltCount > 0) {
					return 0;
				}
				gtCount++;
			}
			v1 = v2;
		}
		return ltCount > 0 ? 1 : -1;
	}

	/**
	 * @param in the values
	 * @param from lower bound of range to check (inclusive)
	 * @param to upper bound of range to check (exclusive)
	 * @param column The sort column
	 * @return 1 if the range is in ascending order, -1 if it is in
	 * descending order (or all values are equal), 0 if it is unsorted.
	 */
	private int getSortDirectionCompressed(int[] in, int from, int to, int column) {
		int ltCount = 0;
		int gtCount = 0;
		final int[] values = compressed[column];
		long v1 = converter.getValue(values[in[from]]);
		for (int i = from + 1; i < to; i++) {
			final long v2 = converter.getValue(values[in[i]]);
			if (v1 < v2) {
				if (gtCount > 0) {
					return 0;
				}
				ltCount++;
			} else if (v1 > v2) {
				if (ltCount > 0) {
					return 0;
				}
				gtCount++;
			}
			v1 = v2;
		}
		return ltCount > 0 ? 1 : -1;
	}

	/**
	 * Reverses input in the range from to to
	 * 
	 * @param in The values to reverse
	 * @param from The range to reverse, inclusive lower bound
	 * @param to The range to reverse, exclusive upper bound
	 * @param column The sort column
	 */
	private void stableReverseUncompressed(int[] in, int from, int to, int column) {
		final long[] values = uncompressed[column];
		// Callers always pass from = 0, so this half-length is also the index where the first half
		// ends.
		int mid = (to - from) / 2;
		int p = to - 1;
		// Reversing the whole range turns descending into ascending, but it also reverses runs of
		// equal values. The pass below reverses each such run back, so equal elements keep their
		// original order. Example: 2a, 1a, 1b becomes 1b, 1a, 2a and then 1a, 1b, 2a.
		for (int i = from; i < mid; i++, p--) {
			final int tmp = in[i];
			in[i] = in[p];
			in[p] = tmp;
		}
		int start = from;
		long v1 = values[in[start]];
		long v2 = 0l;
		while (start < to) {
			// Find range [start, end) of equal values
			int end = start + 1;
			// v2 is assigned in the condition, so after the loop it holds the first value of the
			// next run, which then becomes v1.
			while (end < to && (v2 = values[in[end]]) == v1) {
				end++;
			}

			// Reverse [start, end)
			mid = (start + end) >> 1;
			p = end - 1;
			for (int i = start; i < mid; i++, p--) {
				final int tmp = in[i];
				in[i] = in[p];
				in[p] = tmp;
			}
			start = end;
			v1 = v2;
		}
	}

	/**
	 * Reverses input in the range from to to
	 * 
	 * @param in The values to reverse
	 * @param from The range to reverse, inclusive lower bound
	 * @param to The range to reverse, exclusive upper bound
	 * @param column The sort column
	 */
	private void stableReverseInt(int[] in, int from, int to, int column) {
		assert(nrOfBits[column] == 32);
		int mid = (to - from) / 2;
		int p = to - 1;
		for (int i = from; i < mid; i++, p--) {
			final int tmp = in[i];
			in[i] = in[p];
			in[p] = tmp;
		}
		final int[] values = bits[column];
		int start = from;
		int v1 = values[in[start]];
		int v2 = 0;
		while (start < to) {
			// Find range [start, end) of equal values
			int end = start + 1;
			while (end < to && (v2 = values[in[end]]) == v1) {
				end++;
			}

			// Reverse [start, end)
			mid = (start + end) >> 1;
			p = end - 1;
			for (int i = start; i < mid; i++, p--) {
				final int tmp = in[i];
				in[i] = in[p];
				in[p] = tmp;
			}
			start = end;
			v1 = v2;
		}
	}

	/**
	 * Reverses input in the range from to to
	 * 
	 * @param in The values to reverse
	 * @param from The range to reverse, inclusive lower bound
	 * @param to The range to reverse, exclusive upper bound
	 * @param column The sort column
	 */
	private void stableReverseCompressed(int[] in, int from, int to, int column) {
		int mid = (to - from) / 2;
		int p = to - 1;
		for (int i = from; i < mid; i++, p--) {
			final int tmp = in[i];
			in[i] = in[p];
			in[p] = tmp;
		}
		int start = from;
		final int[] values = compressed[column];
		long v1 = converter.getValue(values[in[start]]);
		long v2 = 0;
		while (start < to) {
			// Find range [start, end) of equal values
			int end = start + 1;
			while (end < to && (v2 = converter.getValue(values[in[end]])) == v1) {
				end++;
			}

			// Reverse [start, end)
			mid = (start + end) >> 1;
			p = end - 1;
			for (int i = start; i < mid; i++, p--) {
				final int tmp = in[i];
				in[i] = in[p];
				in[p] = tmp;
			}
			start = end;
			v1 = v2;
		}
	}
}
