package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

/**
 * A collection of I/O operations, providing the number of I/O resources opened and closed 
 * as well as the number of read and written bytes, the time spent reading and writing, 
 * and the number of read and write operations. 
 *
 */
public final class IOOperations implements Value<IOOperations> {

	/** Empty I/O operation object */
	public static final IOOperations EMPTY = new IOOperations(0, 0, 0, 0, 0, 0, 0, 0);
	
    /**
     * Written ahead of the fields and passed as both arguments of readVersion. Adding, removing or
     * reordering a field needs write() and the reader constructor changed together.
     */
    private static final int VERSION = 0;
	
	private final long openCount; // the number of opened I/O resources
	private final long closeCount; // the number of closed I/O resources
	private final long readBytes; // the number of read bytes
	private final long writtenBytes; // the number of written bytes
	private final long readTime; // the time spent reading
	private final long writeTime; // the time spent writing
	private final long readOperations; // the number of read operations
	private final long writeOperations; // the number of write operations
	
	/**
	 * Creates a new I/O operation object holding the given values.
	 * Negative read or write times are replaced by 0.
	 * @param openCount open count
	 * @param closeCount close count
	 * @param readBytes bytes read
	 * @param writtenBytes bytes written
	 * @param readTime time spent reading
	 * @param writeTime time spent writing
	 * @param readOperations number of read operations
	 * @param writeOperations number of write operations
	 */
	public IOOperations(long openCount, long closeCount, long readBytes, long writtenBytes, long readTime, long writeTime, long readOperations, long writeOperations) {
		this.openCount = openCount;
		this.closeCount = closeCount;
		this.readBytes = readBytes;
		this.writtenBytes = writtenBytes;
		
		// A negative time is stored as 0 and only traced, never thrown. Both getSum variants build
		// their result through this constructor, so a sum below zero also ends up as 0. Example:
		// readTime 10 plus readTimeToAdd -15 gives -5, which is stored as 0.
		if (readTime < 0) {
			this.readTime = 0;
			Trace.warn("Found negative read duration!", new IllegalArgumentException("readTime=" + readTime));
		} else {
			this.readTime = readTime;
		}
		
		if (writeTime < 0) {
			this.writeTime = 0;
			Trace.warn("Found negative write duration!", new IllegalArgumentException("writeTime=" + writeTime));
		} else {
			this.writeTime = writeTime;
		}
				
		this.readOperations = readOperations;
		this.writeOperations = writeOperations;
	}
	
	/**
	 * Creates a new I/O operations object reading I/O operations from the given resource reader.
	 * @param reader the resource reader to read I/O operations from
	 * @throws IOException if an I/O error occurs
	 */
	public IOOperations(ResourceReader reader) throws IOException {
		// Fields are taken exactly as read. The negative-time clamp of the other constructor is
		// not applied on this path.
		reader.readVersion(VERSION, VERSION);
		
		// Read order must match the write order in write(): opens, closes, read bytes, written
		// bytes, read time, write time, read ops, write ops.
		this.openCount = reader.readInt64();
		this.closeCount = reader.readInt64();
		this.readBytes = reader.readInt64();
		this.writtenBytes = reader.readInt64();
		this.readTime = reader.readInt64();
		this.writeTime = reader.readInt64();
		this.readOperations = reader.readInt64();
		this.writeOperations = reader.readInt64();
	}
	
	/**
	 * Retrieves the number of opened I/O resources
	 * @return the number of open events
	 */
	public long getOpenCount() {
		return this.openCount;
	}
	
	/**
	 * Retrieves the number of closed I/O resources
	 * @return the number of close events
	 */
	public long getCloseCount() {
		return this.closeCount;
	}
	
	/**
	 * Retrieves the number of read bytes
	 * @return the number of read bytes
	 */
	public long getReadBytes() {
		return this.readBytes;
	}
	
	/**
	 * Retrieves the number of written bytes
	 * @return the number of written bytes
	 */
	public long getWrittenBytes() {
		return this.writtenBytes;
	}
	
	/**
	 * Retrieves the time spent reading
	 * @return the read time
	 */
	public long getReadTime() {
		return this.readTime;
	}

	/**
	 * Retrieves the time spent writing
	 * @return the write time
	 */
	public long getWriteTime() {
		return this.writeTime;
	}
	
	/**
	 * Retrieves the number of read operations
	 * @return the number of read operations
	 */
	public long getReadOperations() {
		return this.readOperations;
	}

	/**
	 * Retrieves the number of write operations
	 * @return the number of write operations
	 */
	public long getWriteOperations() {
		return this.writeOperations;
	}
	
	/**
	 * Returns a new I/O operation object with the sum of this and the given I/O
	 * operations object.
	 * 
	 * @param toAdd the I/O operations to add
	 * @return a new I/O operation object with the summed up values of this and
	 * 			the given I/O operation object.
	 */
	public IOOperations getSum(IOOperations toAdd) {
		// Checked only when assertions are enabled. The third check catches long overflow, since
		// two non-negative times whose sum passes Long.MAX_VALUE wrap to a negative value. Without
		// assertions, the constructor turns that value into 0.
		assert this.writeTime >= 0;
		assert toAdd.writeTime >= 0;
		assert this.writeTime + toAdd.writeTime >= 0;
		// Counts and byte totals are added without any checks, so a negative input lowers the
		// total. Only the two times are clamped, and that happens in the constructor.
		return new IOOperations(
				this.openCount + toAdd.openCount, 
				this.closeCount + toAdd.closeCount, 
				this.readBytes + toAdd.readBytes, 
				this.writtenBytes + toAdd.writtenBytes, 
				this.readTime + toAdd.readTime,
				this.writeTime + toAdd.writeTime,
				this.readOperations + toAdd.readOperations,
				this.writeOperations + toAdd.writeOperations);
	}
	
	/**
	 * Returns a new I/O operation object with the sum of this I/O operations and
	 * the given values.
	 * 
	 * @param openCountToAdd the open count to add
	 * @param closeCountToAdd the close count to add
	 * @param readBytesToAdd the read bytes to add
	 * @param writtenBytesToAdd the written bytes to add
	 * @param readTimeToAdd the read time to add
	 * @param writeTimeToAdd the write time to add
	 * @param readOperationsToAdd the read operations to add
	 * @param writeOperationsToAdd the write operations to add
	 * @return a new I/O operation object with the summed up values of this and
	 * 			the given values.
	 */
	public IOOperations getSum(
			long openCountToAdd, 
			long closeCountToAdd, 
			long readBytesToAdd, 
			long writtenBytesToAdd,
			long readTimeToAdd,
			long writeTimeToAdd,
			long readOperationsToAdd,
			long writeOperationsToAdd) {
		// Takes raw deltas instead of another object. Negative deltas are accepted, and the time
		// sums are again clamped to 0 by the constructor.
		return new IOOperations(
				this.openCount + openCountToAdd, 
				this.closeCount + closeCountToAdd, 
				this.readBytes + readBytesToAdd, 
				this.writtenBytes + writtenBytesToAdd, 
				this.readTime + readTimeToAdd,
				this.writeTime + writeTimeToAdd,
				this.readOperations + readOperationsToAdd,
				this.writeOperations + writeOperationsToAdd);
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.openCount);
		builder.append(" open events, ");
		builder.append(this.closeCount);
		builder.append(" close events, ");
		builder.append(this.readBytes);
		builder.append(" read bytes, ");
		builder.append(this.writtenBytes);
		builder.append(" written bytes, ");
		builder.append(this.readTime);
		builder.append(" read time, ");
		builder.append(this.writeTime);
		builder.append(" write time, ");
		builder.append(this.readOperations);
		builder.append(" read operations, ");
		builder.append(this.writeOperations);
		builder.append(" write operations");
		return builder.toString();
	}
	
	/**
	 * Writes the I/O operation object to the given resource writer.
	 * @param writer resource writer
	 * @throws IOException if an I/O error occurs
	 */
	public void write(ResourceWriter writer) throws IOException {
		// Layout is the version first and then the eight counters as 64-bit values. The order must
		// stay in step with the reader constructor.
		writer.writeVersion(VERSION);
		
		writer.writeInt64(this.openCount);
		writer.writeInt64(this.closeCount);
		writer.writeInt64(this.readBytes);
		writer.writeInt64(this.writtenBytes);
		writer.writeInt64(this.readTime);
		writer.writeInt64(this.writeTime);
		writer.writeInt64(this.readOperations);
		writer.writeInt64(this.writeOperations);
	}
}
