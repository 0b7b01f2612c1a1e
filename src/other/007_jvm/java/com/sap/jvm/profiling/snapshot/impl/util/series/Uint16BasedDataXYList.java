/*
 * Stores a series of (x, y) points on disk in compact form, with x non-decreasing, plus an
 * emphasis flag and a variable-length byte payload for each point; the payloads go in a second
 * file. Each point takes four bytes in the main file. The first two hold x as an unsigned 16-bit
 * offset from the current supporting point, scaled by 2^xLog. The last two hold y as a 15-bit
 * offset from minY, scaled by 2^yLog, with the top bit as the emphasis flag. In-memory
 * supporting-point arrays map each x bucket to its first point index and payload bytes, so lookups
 * binary-search them, then seek or scan forward. The builder constructor writes both files; write
 * and the reader constructor store and restore the header, arrays and files in one fixed order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.profiling.resource.BasicResourceReader;
import com.sap.jvm.profiling.resource.BasicResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.util.dataset.XLongPredicate;
import com.sap.jvm.profiling.util.dataset.XYList;
import com.sap.jvm.profiling.util.dataset.XYListIterator;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * A variant of {@link Uint16BasedXYList} that can store format specific data
 * with each data point.
 * 
 * Internally, the user data is stored in a separate data file and needs to be
 * correlated to the navigation data by the way the supporting points are
 * stored. Space optimisation is paid by slower access via {@link #getData(long, long)}.
 * 
 */
public class Uint16BasedDataXYList implements WritableTimeSeries, XYList {

	/**
	 * Format version written first by write and checked by the reader constructor.
	 */
	private static final int VERSION = 0;

	private final long minX;
	private final long maxX;
	private final long minY;
	private final long maxY;
	private final int xLog;
	private final int yLog;
	private final int size;
	/**
	 * Ascending x of the first point in each occupied bucket, followed by one sentinel entry.
	 */
	private final long[] supportingPoints;
	/**
	 * Index of the point that starts each supporting point's bucket; the last entry is the point
	 * count, so entry k+1 always marks where bucket k ends.
	 */
	private final int[] supportingPointIndices;
	/**
	 * Per supporting point, the payload bytes written since the previous supporting point; summing
	 * entries 0..k gives the data-file offset of bucket k's first record.
	 */
	private final int[] supportingPointDataSizes;
	private final File filename;
	private final File dataFilename;
	private final DataConverter converter;

	/**
	 * Constructor for a new series from given data
	 * 
	 * @param builder
	 *            the list builder holding the data
	 * @throws IOException
	 */
	public Uint16BasedDataXYList(DataXYListBuilder builder, ProgressReporter reporter) throws IOException {
		this.minX = builder.getMinX();
		this.maxX = builder.getMaxX();
		this.minY = builder.getMinY();
		this.maxY = builder.getMaxY();
		this.xLog = Uint16BasedXYList.getLogForScale(builder.getMinimumXSeparation() / 65536 / 2);
		this.yLog = Uint16BasedXYList.getLogForScale((maxY - minY) / 16384);
		this.size = builder.getSize();
		this.filename = builder.getFilename();
		this.dataFilename = builder.getDataFilename();
		this.converter = builder.getConverter();

		// One slot per bucket of width 2^(xLog+16) across the x range, e.g. range 1,000,000 with
		// xLog 2 gives 1000000 >>> 18 = 3, so 4 slots; only occupied buckets are filled.
		long[] sp = new long[(1 + (int) ((maxX - minX) >>> (xLog + 16)))];
		int[] spi = new int[sp.length];
		int[] spds = this.dataFilename != null ? new int[sp.length] : null;
		int nrOfPoints = 0;
		int lastPointNr = -1;
		DataInputStream dis = builder.getInputStream();
		DataOutputStream dos = new DataOutputStream(
				new BufferedOutputStream(new FileOutputStream(this.filename)));
		DataInputStream ddis = builder.getDataInputStream();
		DataOutputStream ddos = new DataOutputStream(
				new BufferedOutputStream(new FileOutputStream(this.dataFilename)));
		long xOff = 0;
		int dataOffset = 0;
		int dataSize = 0;

		try {
			long lastX = Long.MIN_VALUE;
			for (int i = 0; i < size; i++) {
				reporter.reportNextOrThrow();
				long x = dis.readLong();
				long y = dis.readLong();
				// The emphasis flag is kept as the top bit of the y char, which is why compressed
				// y must stay below 32768.
				char emphasized = dis.readByte() != 0 ? (char) 0x8000 : 0;
				
				// This local size shadows the field only inside the loop body; the loop bound
				// above still uses the point count. A length byte of 0xff means a 4-byte int
				// length follows, so a 10-byte payload takes 11 bytes and a 300-byte payload takes
				// 305.
				int size = 0xff & ddis.readByte();
				dataSize = 1 + size;
				if (size == 0xff) {
					size = ddis.readInt();
					dataSize = 5 + size;
				}
				byte[] data = new byte[size];
				ddis.readFully(data);
				// Re-encodes the record in the same length-prefix format, so dataSize matches the
				// bytes actually written.
				if (size < 0xff) {
					ddos.writeByte(size);
					ddos.write(data);
				}
				else {
					ddos.writeByte((byte) 0xff);
					ddos.writeInt(size);
					ddos.write(data);
				}

				assert (x >= minX && x <= maxX);
				// Bucket number of x relative to minX, e.g. minX 1000, xLog 2, x 301000 gives
				// 300000 >>> 18 = 1.
				int pointNr = (int) ((x - minX) >>> (xLog + 16));
				// The first point in a new bucket becomes a supporting point and the base for the
				// x offsets that follow.
				if (pointNr > lastPointNr) {
					lastPointNr = pointNr;
					sp[nrOfPoints] = x;
					spi[nrOfPoints] = i;
					if (spds != null) {
						// Stores the payload bytes of the previous bucket, then restarts the count
						// for this one.
						spds[nrOfPoints] = dataOffset;
						dataOffset = 0;
					}
					xOff = x;
					nrOfPoints++;
				}

				// x and xOff lie in the same 2^(xLog+16)-wide bucket, so the shifted difference
				// fits in 16 bits.
				int xCompressed = (int) ((x - xOff) >>> xLog);
				int yCompressed = (int) ((y - minY) >>> yLog);
				assert (xCompressed < 65536 && xCompressed >= 0);
				assert (yCompressed < 32768 && yCompressed >= 0);
				assert (x >= lastX);
				lastX = x;
				// Added after any bucket switch, so the current record counts toward the bucket it
				// belongs to.
				dataOffset += dataSize;
				
				dos.writeChar((char) xCompressed);
				dos.writeChar((char) yCompressed | emphasized);
			}
		} finally {
			dos.close();
			if (ddos != null) {
				ddos.close();
			}
		}

		// trailing sentinel so that lookups never run past the last supporting point
		long[] tmp1 = new long[nrOfPoints + 1];
		System.arraycopy(sp, 0, tmp1, 0, nrOfPoints);
		tmp1[nrOfPoints] = 0x7ffffffffffffffeL;
		sp = null;
		this.supportingPoints = tmp1;

		int[] tmp2 = new int[nrOfPoints + 1];
		System.arraycopy(spi, 0, tmp2, 0, nrOfPoints);
		tmp2[nrOfPoints] = size;
		spi = null;
		this.supportingPointIndices = tmp2;
		
		int[] tmp3 = new int[nrOfPoints + 1];
		System.arraycopy(spds, 0, tmp3, 0, nrOfPoints);
		tmp3[nrOfPoints] = size;
		spds = null;
		this.supportingPointDataSizes = tmp3;
		
		// Reads back the first and last x from the file that was just closed, checking that
		// decoding stays within the range.
		if (this.size > 0) {
			assert (getX(0) >= this.minX);
			assert (getX(0) <= this.maxX);
			assert (getX(this.size - 1) >= this.minX);
			assert (getX(this.size - 1) <= this.maxX);
		}
	}

	/**
	 * Constructor for an existing series from given files
	 * 
	 * @param filename
	 *            the filename in which the actual data stream is stored
	 * @param dataFilename
	 *            the filename in which the supplementary data stream is stored
	 * @param reader
	 *            the resource reader containing management data
	 * @throws IOException
	 */
	public Uint16BasedDataXYList(File filename, File dataFilename, DataConverter converter,
			BasicResourceReader reader, ProgressReporter reporter) throws IOException {
		this.filename = filename;
		this.dataFilename = dataFilename;
		this.converter = converter;
		reader.readVersion(VERSION);

		this.minX = reader.readInt64();
		this.maxX = reader.readInt64();
		this.minY = reader.readInt64();
		this.maxY = reader.readInt64();
		this.xLog = reader.readInt32();
		this.yLog = reader.readInt32();
		this.size = reader.readInt32();

		// The stored count includes the sentinel entry, because write emits the full arrays.
		this.supportingPoints = new long[reader.readInt32()];
		this.supportingPointIndices = new int[this.supportingPoints.length];
		this.supportingPointDataSizes = new int[this.supportingPoints.length];
		for (int i = 0; i < this.supportingPoints.length; i++) {
			reporter.reportNextOrThrow();
			this.supportingPoints[i] = reader.readInt64();
			this.supportingPointIndices[i] = reader.readInt32();
			this.supportingPointDataSizes[i] = reader.readInt32();
		}

		// The main file's bytes follow as a length-prefixed block, copied in chunks of at most
		// 8192 bytes with each chunk reported as work.
		long fileLength = reader.readInt64();
		RandomAccessFile file = new RandomAccessFile(filename, "rw");
		byte[] buffer = new byte[8192];
		try {
			while (fileLength > 0) {
				int toRead = (int) Math.min(buffer.length, fileLength);
				reporter.reportWorkOrThrow(toRead);
				reader.readBytes(buffer, 0, toRead);
				file.write(buffer, 0, toRead);
				fileLength -= toRead;
			}
		} finally {
			file.close();
		}

		// The payload file follows in the same length-prefixed layout.
		fileLength = reader.readInt64();
		file = new RandomAccessFile(dataFilename, "rw");
		try {
			while (fileLength > 0) {
				int toRead = (int) Math.min(buffer.length, fileLength);
				reporter.reportWorkOrThrow(toRead);
				reader.readBytes(buffer, 0, toRead);
				file.write(buffer, 0, toRead);
				fileLength -= toRead;
			}
		} finally {
			file.close();
		}
	}

	@Override
	public long getMinX() {
		return this.minX;
	}

	@Override
	public long getMaxX() {
		return this.maxX;
	}

	@Override
	public long getMinY() {
		return this.minY;
	}

	@Override
	public long getMaxY() {
		return this.maxY;
	}

	@Override
	public int getSize() {
		return this.size;
	}

	@Override
	public int getIndexOfX(long x) {
		if (x < this.minX) {
			return 0;
		}
		if (x > this.maxX) {
			return this.size - 1;
		}

		int pos = Arrays.binarySearch(this.supportingPoints, x);
		if (pos >= 0) {
			return this.supportingPointIndices[pos];
		}

		/*
		 * Need to iterate: compression may not be accurate enough to really
		 * know if the absolute x found is smaller or larger than the value
		 * searched for
		 */

		assert (pos < -1);
		// Turns the insertion point into the last supporting point below x: a result of -3
		// (insertion point 2) gives pos 1.
		pos = -pos - 2;
		int index = this.supportingPointIndices[pos];
		assert (getX(index) < x);
		XYListIterator it = getIterator(index, size - 1);
		while (it.next()) {
			if (it.x >= x) {
				assert (index > 0);
				it.close();
				// index counts the points already passed, so this is either the matching point or
				// the one before it.
				return it.x == x ? index : index - 1;
			}
			index++;
		}

		it.close();
		return size - 1;
	}

	@Override
	public long getX(int index) {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(this.filename, "r");
			return getXFromFile(file, index);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (file != null) {
					file.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Leaves the file pointer at the point's x char; a miss in the index search maps to the bucket
	 * that holds the index, e.g. indices [0,5,9,…] and index 7 give -3, so 3-2 = 1.
	 */
	private long getXFromFile(RandomAccessFile file, int index) throws IOException {

		file.seek(4L * index);
		int supportingPointIndex = Arrays.binarySearch(this.supportingPointIndices, index);
		if (supportingPointIndex < 0) {
			supportingPointIndex = Math.max(0, -supportingPointIndex - 2);
		}
		char xCompressed = file.readChar();
		return this.supportingPoints[supportingPointIndex] + (((long) xCompressed) << this.xLog);
	}

	@Override
	public long getY(int index) {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(this.filename, "r");
			// The y char sits two bytes into the point's 4-byte record; masking drops the emphasis
			// bit.
			file.seek(2 + 4L * index);
			char yCompressed = (char) (file.readChar() & 0x7fff);
			return this.minY + (((long) yCompressed) << this.yLog);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (file != null) {
					file.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	@Override
	public boolean isEmphasized(int index) {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(this.filename, "r");
			file.seek(2 + 4L * index);
			char yCompressed = (char) (file.readChar() & 0x8000);
			return yCompressed != 0;
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (file != null) {
					file.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public int getLowest(int start, XLongPredicate predicate) {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(this.filename, "r");
			while (start >= 0) {
				long x = getXFromFile(file, start);
				if (predicate.applies(x)) {
					start--;
				} else {
					break;
				}
			}
			return start + 1;
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (file != null) {
					file.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public int getHighest(int start, XLongPredicate predicate) {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(this.filename, "r");
			while (start < this.size) {
				long x = getXFromFile(file, start);
				if (predicate.applies(x)) {
					start++;
				} else {
					break;
				}
			}
			return start - 1;
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (file != null) {
					file.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public XYListIterator getIterator(int firstIndex, int lastIndex) {
		try {
			return new ListIterator(firstIndex, lastIndex);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Streams points in order, decoding them from a chunk cache instead of seeking once per point,
	 * and moves to the next supporting point's base as the index crosses each bucket boundary.
	 */
	class ListIterator extends XYListIterator {

		private int index;
		private int lastIndex;
		private RandomAccessFile file;
		private byte[] buffer;
		private char[] cache;
		private int cacheIndex;
		private int cacheSize;
		private int supportingPointIndex;
		private int nextSupportingPointIndex;
		private long xOff;

		public ListIterator(int firstIndex, int lastIndex) throws IOException {
			this.index = firstIndex;
			this.buffer = new byte[8192];
			this.cache = new char[4096];
			this.cacheIndex = 0;
			// A negative size forces a file read on the first call to next.
			this.cacheSize = -1;
			this.lastIndex = lastIndex;
			// An empty range opens no file, so next returns false at once and close does nothing.
			if (this.index <= lastIndex) {
				int spi = Arrays.binarySearch(supportingPointIndices, this.index);
				this.supportingPointIndex = (spi < 0 ? Math.max(0, -spi - 2) : spi);
				// The sentinel entry at the end of the indices guarantees this +1 lookup stays in
				// bounds.
				this.nextSupportingPointIndex = supportingPointIndices[this.supportingPointIndex + 1];
				this.xOff = supportingPoints[this.supportingPointIndex];
				this.file = new RandomAccessFile(filename, "r");
			}
		}

		@Override
		public boolean next() {
			try {
				if (index > lastIndex) {
					return false;
				}

				if (cacheIndex >= cacheSize) {
					// Refills from the current point's record; writeChar stores big-endian, so
					// each pair of bytes is combined high byte first.
					file.seek(4L * index);
					int read = file.read(buffer);
					if (read <= 0) {
						throw new RuntimeException("Could not read data");
					}
					if ((read & 1) == 1) {
						file.seek(file.getFilePointer() - 1);
					}
					int nrOfChars = read / 2;

					for (int i = 0; i < nrOfChars; i++) {
						cache[i] = (char) ((buffer[i * 2] & 0xff) << 8 | buffer[i * 2 + 1] & 0xff);
					}
					cacheSize = nrOfChars;
					cacheIndex = 0;
				}

				// Switches the x base before decoding, so the first point of a bucket is offset
				// from its own supporting point.
				if (index == nextSupportingPointIndex) {
					supportingPointIndex++;
					nextSupportingPointIndex = supportingPointIndices[supportingPointIndex + 1];
					xOff = supportingPoints[supportingPointIndex];
				}

				char rawY = cache[cacheIndex + 1];
				char maskedY = (char)(rawY & 0x7fff);
				x = xOff + (((long) cache[cacheIndex]) << xLog);
				y = minY + (((long) maskedY) << yLog);
				emphasized = rawY != maskedY;

				index++;
				// Each point uses two cache chars, x then y.
				cacheIndex += 2;
				return true;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void close() {
			try {
				if (file != null) {
					file.close();
					file = null;
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

	}

	@Override
	public long caclulateWriteAndReadWork() {
		// Counts one unit per byte of each file and one per supporting point, matching what write
		// and the reader constructor report.
		return this.filename.length() + this.dataFilename.length() + this.supportingPoints.length;
	}

	@Override
	public void write(BasicResourceWriter writer, ProgressReporter reporter) throws IOException {
		// The order of fields here must match the reader constructor exactly.
		writer.writeVersion(VERSION);

		writer.writeInt64(this.minX);
		writer.writeInt64(this.maxX);
		writer.writeInt64(this.minY);
		writer.writeInt64(this.maxY);
		writer.writeInt32(this.xLog);
		writer.writeInt32(this.yLog);
		writer.writeInt32(this.size);

		writer.writeInt32(this.supportingPoints.length);
		for (int i = 0; i < this.supportingPoints.length; i++) {
			reporter.reportNextOrThrow();
			writer.writeInt64(this.supportingPoints[i]);
			writer.writeInt32(this.supportingPointIndices[i]);
			writer.writeInt32(this.supportingPointDataSizes[i]);
		}

		long left = this.filename.length();
		writer.writeInt64(left);

		RandomAccessFile file = new RandomAccessFile(this.filename, "r");
		try {
			byte[] buffer = new byte[8192];
			while (left > 0) {
				int toRead = (int) Math.min(buffer.length, left);
				reporter.reportWorkOrThrow(toRead);
				file.readFully(buffer, 0, toRead);
				writer.writeBytes(buffer, 0, toRead);
				left -= toRead;
			}
		} finally {
			file.close();
		}

		left = this.dataFilename.length();
		writer.writeInt64(left);

		file = new RandomAccessFile(this.dataFilename, "r");
		try {
			byte[] buffer = new byte[8192];
			while (left > 0) {
				int toRead = (int) Math.min(buffer.length, left);
				reporter.reportWorkOrThrow(toRead);
				file.readFully(buffer, 0, toRead);
				writer.writeBytes(buffer, 0, toRead);
				left -= toRead;
			}
		} finally {
			file.close();
		}
	}

	@Override
	public Object getData(long x, long y) {
		int pos = Arrays.binarySearch(supportingPoints, x);
		if (pos < 0) {
			pos = Math.max(0, -pos - 2);
		}
		int index = supportingPointIndices[pos];
		int startIndex = index;
		XYListIterator it = getIterator(index, this.size - 1);

		// Moves index past every point whose x is below the requested x.
		while (it.next()) {
			if (x <= it.x) {
				break;
			}
			index++;
		}
		it.close();

		long offset = 0;
		// Prefix sum of per-bucket byte counts gives the data-file offset of the first record in
		// bucket pos.
		for (int i = 0; i <= pos; i++) {
			offset += supportingPointDataSizes[i];
		}

		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(dataFilename, "r");
			file.seek(offset);

			// Skips the length-prefixed records of the points before the target within its bucket.
			for (int i = startIndex; i < index; i++) {
				int size = 0xff & file.readByte();
				if (size == 0xff) {
					size = file.readInt();
				}
				file.skipBytes(size);
			}

			int size = 0xff & file.readByte();
			if (size == 0xff) {
				size = file.readInt();
			}
			if (size == 0) {
				return null;
			}
			
			byte[] result = new byte[size];
			file.readFully(result);

			return converter.convert(result);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
