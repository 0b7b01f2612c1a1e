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
 * This class implements x/y series as objects. Each value is stored as a compressed 16-bit value in a file.
 * The x values are stored relative to supporting points kept in memory, the y values relative to minY.
 * <p>
 * Index-based access such as getX(int), getY(int) and getIterator(int,int) opens the file on each call,
 * so mass accesses should use the iterator.
 */
public class Uint16BasedXYList implements WritableTimeSeries, XYList {

	private static final int VERSION = 0;
	
	/* Each value is stored in 16 bits of a potentially larger range of values. The number range is reflected by a log value. 
	 * Both logs must be stored because if the value range is large the values xLog/yLog are also large. */
	private final long minX, maxX;
	private final long minY, maxY;
	private final int xLog;
	private final int yLog;
	private final int size;
	
	/* The supporting points hold the x offsets the compressed x values are based on, the supporting point indices
	 * hold the index of the first value that is based on the respective supporting point. */
	private final long[] supportingPoints;
	private final int[] supportingPointIndices;

	private final File filename;

	/**
	 * Constructs the series by reading data from the builder. The builder remains open.
	 * 
	 * @param builder the builder.
	 * @param reporter the progress reporter.
	 * @throws IOException thrown if something unexpected occurs.
	 */
	public Uint16BasedXYList(XYListBuilder builder, ProgressReporter reporter) throws IOException {
		minX = builder.getMinX();
		maxX = builder.getMaxX();
		minY = builder.getMinY();
		maxY = builder.getMaxY();
		// The x step is 2^xLog, sized from the smallest gap between x values. For example, a gap
		// of 1,000,000 gives 1,000,000/131072 = 7, so xLog = 3 and x is kept in steps of 8.
		xLog = getLogForScale(builder.getMinimumXSeparation() / (1 << 17));
		// For example, a y range of 1,000,000 gives 1,000,000/32768 = 30, so yLog = 5 and the
		// largest compressed y is 1,000,000>>5 = 31250. Dividing by 2^15 keeps every compressed y
		// below 2^16, even after rounding down.
		yLog = getLogForScale((maxY-minY) / (1 << 15));
		size = builder.getSize();
		filename = builder.getFilename();
		
		/* build file first. we have to collect supporting points and store the file. we always have to write in this loop. */
		long[] sp = new long[1+(int)((maxX-minX)>>>(xLog+16))];
		int[] spi = new int[sp.length];
		int nrOfPoints = 0;
		int lastPointNr = -1;
		
		DataInputStream dis = builder.getInputStream();
		DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filename)));
		
		long xOff = 0;
		try {
			long lastX = Long.MIN_VALUE;
			for (int i=0; i<size; i++) {
				reporter.reportNextOrThrow();
				
				long x = dis.readLong();
				long y = dis.readLong();
				assert (x >= minX && x <= maxX);
				
				/* supporting point */
				int pointNr = (int)((x-minX)>>>(xLog+16));
				// The first x that falls into a new span becomes that span's supporting point.
				// This relies on x arriving in ascending order.
				if (pointNr > lastPointNr) {
					lastPointNr = pointNr;
					sp[nrOfPoints] = x;
					spi[nrOfPoints] = i;
					xOff = x;
					nrOfPoints++;
				}

				/* entry */
				int xCompressed = (int)((x-xOff)>>>xLog); 
				int yCompressed = (int)((y-minY)>>>yLog);
				assert(xCompressed < (1<<16) && xCompressed >= 0 && yCompressed < (1<<16) && yCompressed >=0);

				assert lastX <= x; lastX = x; // Check if the values are in ascending order
				
				// Each entry takes 4 bytes, x char then y char, so entry i starts at byte 4*i.
				dos.writeChar((char)xCompressed);
				dos.writeChar((char)yCompressed);
			}
		} finally {
			dos.close();
		}
		
		/* the last supporting point is a sentinel above any x value, its index is the size */
		long[] copiedPoints = new long[nrOfPoints+1];
		System.arraycopy(sp, 0, copiedPoints, 0, nrOfPoints);
		// The iterator reads supportingPointIndices[supportingPointIndex+1] without a bounds
		// check. It relies on this sentinel entry being there.
		copiedPoints[nrOfPoints] = 0x7FFFFFFFFFFFFFFEl;
		sp = null;
		supportingPoints = copiedPoints;
		
		int[] copiedIndices = new int[nrOfPoints+1];
		System.arraycopy(spi, 0, copiedIndices, 0, nrOfPoints);
		copiedIndices[nrOfPoints] = size;
		spi = null;
		supportingPointIndices = copiedIndices;
		
		// getX opens the file, so these checks can only run after the stream is closed and both
		// arrays are set.
		if (size > 0) {
			assert getX(0) >= minX;
			assert getX(0) <= maxX;
			assert getX(size-1) >= minX;
			assert getX(size-1) <= maxX;
		}
	}

	/**
	 * Constructor to read the object from a resource. The data is copied into the given file.
	 * 
	 * @throws IOException thrown if something unexpected occurs.
	 */
	public Uint16BasedXYList(File filename, BasicResourceReader reader, ProgressReporter reporter) throws IOException {
 
		this.filename = filename;
		
		// Fields are read in the same order that write() stores them. The supporting point arrays
		// include the sentinel.
		reader.readVersion(VERSION);
		
		minX = reader.readInt64();
		maxX = reader.readInt64();
		minY = reader.readInt64();
		maxY = reader.readInt64();
		xLog = reader.readInt32();
		yLog = reader.readInt32();
		size = reader.readInt32();
		
		supportingPoints = new long[reader.readInt32()];
		supportingPointIndices = new int[supportingPoints.length];
		for (int i=0; i<supportingPoints.length; i++) {
			reporter.reportNextOrThrow();
			supportingPoints[i] = reader.readInt64();
			supportingPointIndices[i] = reader.readInt32();
		}
		
		long fileLength = reader.readInt64();
		
		/* copy the compressed values into the file */
		RandomAccessFile file = new RandomAccessFile(filename, "rw");
		try {
			byte[] buffer = new byte[8192];
			while (fileLength > 0) {
				int toRead = (int)Math.min(buffer.length, fileLength);
				reporter.reportWorkOrThrow(toRead);
				reader.readBytes(buffer,0,toRead);
				file.write(buffer,0,toRead);
				fileLength -= toRead;
			}
		} finally {
			file.close();
		}
	}

	/**
	 * @return see interface
	 */
	public long getMinX() {
		return minX;
	}
	
	/**
	 * @return see interface
	 */
	public long getMaxX() {
		return maxX;
	}
	
	/**
	 * @return see interface
	 */
	public long getMinY() {
		return minY;
	}
	
	/**
	 * @return see interface
	 */
	public long getMaxY() {
		return maxY;
	}
	
	/**
	 * @return see interface
	 */
	public int getSize() {
		return size;
	}

	/**
	 * @return see interface
	 */
	public int getIndexOfX(long x) {
		// For an empty list, an x above maxX returns -1.
		if (x < minX) return 0;
		if (x > maxX) return size-1;
		
		int pos = Arrays.binarySearch(supportingPoints, x);
		
		int index;
		if (pos >= 0) {
			return supportingPointIndices[pos];
		} else {
			assert pos < -1;
			// This gives the insertion point minus one, which is the last supporting point below
			// x. The first supporting point is the first x, which is minX, so pos cannot be -1.
			pos = -pos-2;
			index = supportingPointIndices[pos];
		}
		
		/* Not an exact supporting point value. We must go through the values until the x value is found.
		 * We know that index points to a supporting point with x value < x. */
		assert getX(index) < x;
		// The scan compares decoded x values, which are rounded down. A match therefore means
		// equality after compression.
		XYListIterator it = getIterator(index, size-1); // linear search over the file
		while (it.next()) {
			if (it.x >= x) {
				/* If the exact x value is found return its index, otherwise the index before. */  
				assert(index > 0);
				it.close();
				if (it.x == x) {
					return index; 
				} else {
					// This is the last index whose x is below the searched x.
					return index-1;
				}
			}
			index++;
		}
		it.close();
		
		/* If no value is larger than x we return the last index. */  
		return size-1;
	}

	/**
	 * @return see interface
	 */
	public long getX(int index) {
		RandomAccessFile file = null;
		try{
			file = new RandomAccessFile(filename, "r");
			return getXFromFile(file, index);
		}catch(IOException e){
			throw new RuntimeException(e);
		}finally{
			try{
				if(file != null){
					file.close();
				}
			}catch(IOException e1){
				throw new RuntimeException(e1);
			}
		}
	}
	
	private long getXFromFile(RandomAccessFile file, int index) throws IOException {
		// readChar reads 2 bytes big-endian, matching writeChar in the constructor.
		file.seek(index*4l);

		/* Look up the supporting point that is responsible for the index. */
		int supportingPointIndex = Arrays.binarySearch(supportingPointIndices, index);
		
		/* The responsible supporting point is either the one being hit or the largest one with a smaller index. */ 
		if (supportingPointIndex < 0){
			// Indices below the first supporting point fall back to point 0.
			supportingPointIndex = Math.max(0, -supportingPointIndex-2);
		}
		char raw = file.readChar();
		return supportingPoints[supportingPointIndex] + ( ((long)raw) << xLog );
	}

	/**
	 * @return see interface
	 */
	public long getY(int index) {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(filename, "r");
			// The extra 2 bytes skip the x char of the entry.
			file.seek(2l+index*4l);
			char raw = file.readChar();
			return minY + ( ((long)raw) << yLog );
		} catch(IOException e) {
			throw new RuntimeException(e);
		}finally{
			try{
				if(file != null){
					file.close();
				}
			}catch(IOException e1){
				throw new RuntimeException(e1);
			}
		}
	}

	/**
	 * @return see interface
	 */
	public boolean isEmphasized(int index) {
		return false; // emphasized are not supported now
	}

	/**
	 * @return see interface
	 */
	public int getLowest(int start, XLongPredicate predicate) {
		RandomAccessFile file = null;
		try{
			int to;
			file = new RandomAccessFile(filename, "r");
			// Walks downward while the predicate holds. If it already fails at start, the result
			// is start+1.
			for (to = start; to>=0; to--) {
				if (!predicate.applies(getXFromFile(file, to))) break;
			}
			return to+1;
		}catch(IOException e){
			throw new RuntimeException(e);
		}finally{
			try{
				if(file != null){
					file.close();
				}
			}catch(IOException e1){
				throw new RuntimeException(e1);
			}
		}
	}

	/**
	 * @return see interface
	 */
	public int getHighest(int start, XLongPredicate predicate) {
		RandomAccessFile file = null;
		try{
			int to;
			file = new RandomAccessFile(filename, "r");
			// Walks upward while the predicate holds. If it already fails at start, the result is
			// start-1.
			for (to = start; to<size; to++) {
				if (!predicate.applies(getXFromFile(file, to))) break;
			}
			return to-1;
		}catch(IOException e){
			throw new RuntimeException(e);
		}finally{
			try{
				if(file != null){
					file.close();
				}
			}catch(IOException e1){
				throw new RuntimeException(e1);
			}
		}
	}

	/**
	 * @return see interface
	 */
	public XYListIterator getIterator(int firstIndex, int lastIndex) {
		try {
			// The caller must close the iterator to release the file.
			return new ListIterator(firstIndex, lastIndex); // inclusive end point
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	class ListIterator extends XYListIterator {
		private int index; // index of the next x and y to return
		private int lastIndex; // last index to return, inclusive
		private RandomAccessFile file; // may be null
		private byte[] buffer;
		private char[] cache;
		private int cacheIndex;
		private int cacheSize;
		private int supportingPointIndex;
		private int nextSupportingPointIndex;
		private long xOff;
		
		public ListIterator(int firstIndex, int lastIndex) throws IOException {
			this.index = firstIndex;
			this.buffer = new byte[8192]; // 8k buffer
			this.cache = new char[8192 / 2]; // 8k buffer
			this.cacheIndex = 0;
			// A cacheSize of -1 forces a file read on the first next().
			this.cacheSize = -1;
			this.lastIndex = lastIndex;
			// An empty range opens no file. next() then returns false, and close() accepts a null
			// file.
			if (index <= lastIndex) {
			
				/* Find first supporting point based on which the first value is to be delivered. */
				int spi = Arrays.binarySearch(supportingPointIndices, index);
				supportingPointIndex = spi < 0 ? Math.max(0, -spi-2) : spi; /* responsible supporting point */
				nextSupportingPointIndex = supportingPointIndices[supportingPointIndex+1]; /* Next supporting point to watch for at next == nextSupportingPointIndex */
				xOff = supportingPoints[supportingPointIndex]; /* Offset of coded number represented by the supporting point. */
				
				file = new RandomAccessFile(filename, "r");
			}
		}

		@Override
		public boolean next() {
			try {
				if (index > lastIndex) {
					return false;
				} else {
					if(cacheIndex >= cacheSize){
						// Every refill seeks to the current entry, so the cache always starts at
						// an x char.
						file.seek(index*4L);
						int read = file.read(buffer);
						if(read <= 0){
							throw new RuntimeException("Could not read data");
						}
						if( (read & 0x1) == 1) { 
							//read is uneven, we read only a half character
							file.seek(file.getFilePointer() - 1);
						}
						int nrOfChars = (read / 2);
						for (int i = 0; i < nrOfChars; i++) {
							cache[i] = (char) ((buffer[i * 2] & 0xFF) << 8 | (buffer[(i * 2) + 1] & 0xFF));
						}
						cacheIndex = 0;
						cacheSize = nrOfChars;
					}
					/* Read the data for the current index, update supporting point index if relevant. */
					if (index == nextSupportingPointIndex) {
						supportingPointIndex++;
						nextSupportingPointIndex = supportingPointIndices[supportingPointIndex+1]; /* Next supporting point to watch for at 'next' == 'nextSupportingPointIndex' */
						xOff = supportingPoints[supportingPointIndex]; /* Offset of coded number represented by the supporting point. */
					}
					
					/* Decode the values (x by the offset defined by the responsible supporting point): */
					x = xOff + ( ((long)cache[cacheIndex]) << xLog );
					y = minY + ( ((long)cache[cacheIndex+1]) << yLog );

					/* Advance index and cache */
					index++;
					// Two chars per entry, x and y.
					cacheIndex+=2;
					
					return true;
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		
		@Override
		public void close(){
			try{
				if(file != null){
					file.close();
				    file = null;
				}
			}catch(IOException e1){
				throw new RuntimeException(e1);
			}
		}
	}

	/**
	 * @return see interface
	 */
	public Object getData(long x, long y) {
		return null; // no data stored
	}

	/**
	 * @return see interface
	 */
	public long caclulateWriteAndReadWork() {
		// One unit per file byte plus one per supporting point. This matches the reporting done in
		// write() and in the reading constructor.
		return filename.length()+supportingPoints.length;
	}
	
	/**
	 * See interface.
	 */
	public void write(BasicResourceWriter writer, ProgressReporter reporter) throws IOException {

		/* write the header */
		writer.writeVersion(VERSION);

		writer.writeInt64(minX);
		writer.writeInt64(maxX);
		writer.writeInt64(minY);
		writer.writeInt64(maxY);
		writer.writeInt32(xLog);
		writer.writeInt32(yLog);
		writer.writeInt32(size);
		
		/* supporting points with their indices */
		writer.writeInt32(supportingPoints.length);
		for (int i=0; i<supportingPoints.length; i++) {
			reporter.reportNextOrThrow();
			writer.writeInt64(supportingPoints[i]);
			writer.writeInt32(supportingPointIndices[i]);
		}

		// The length prefix tells the reading constructor exactly how many bytes to copy.
		long left = filename.length();
		writer.writeInt64(left);
		
		/* write the data in the file */
		RandomAccessFile file = new RandomAccessFile(filename, "r");
		try {
			byte[] buffer = new byte[8192];
			while (left > 0) {
				int toRead = (int)Math.min(buffer.length, left);
				reporter.reportWorkOrThrow(toRead);
				file.readFully(buffer,0,toRead);
				writer.writeBytes(buffer,0,toRead);
				left -= toRead;
			}
		} finally {
			file.close();
		}
	}
	
	/**
	 * Returns the smallest r with 2^r >= scale. A scale of 1 or less gives 0, and a scale of 7
	 * gives 3.
	 */
	static int getLogForScale(long scale) {
		int result = 0;
		while ( (1l << result) < scale) {
			result++;
		}
		return result;
	}
	
}
