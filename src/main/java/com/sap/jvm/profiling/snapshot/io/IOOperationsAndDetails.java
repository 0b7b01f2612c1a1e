package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

/**
 * A combination of {@link IOOperations} and {@link IODetails} in a single 
 * object, holding the operations and details as fields of its own instead of 
 * as separate members.   
 *
 */
public final class IOOperationsAndDetails implements Value<IOOperationsAndDetails> {

	/** Empty I/O operation and details object */
	public static final IOOperationsAndDetails EMPTY = new IOOperationsAndDetails(0, 0, 0, null, 0, 0, null, 0, 0, 0, 0, 0, 0);
		
	/**
	 * Versions this class's own stream layout, which is independent of the VERSION in
	 * IOOperations. A layout change needs write() and the reader constructor updated together.
	 */
	private static final int VERSION = 0;
	/**
	 * Returned by the name getters when a name is null. The field stays null, so getSum and
	 * write() can still tell an unknown name apart from a known one.
	 */
	private static final UTF8String MISSING = UTF8Creator.create(""); 
	
	private final long fd; // the FD of the I/O resource
	private final long openTimestamp; // the open timestamp of the I/O resource
	private final long closeTimestamp; // the close timestamp of the I/O resource
	private final long openingThreadId; // the thread ID of the thread opening the I/O resource
	private final UTF8String openingThreadName; // the name of the thread opening the I/O resource
	private final long closingThreadId; // the thread ID of the thread closing the I/O resource
	private final UTF8String closingThreadName; // the name of the thread closing the I/O resource
	
	private final long readBytes; // the number of read bytes
	private final long writtenBytes; // the number of written bytes
	private final long readTime; // the time spent reading
	private final long writeTime; // the time spent writing
	private final long readOperations; // the number of read operations
	private final long writeOperations; // the number of write operations
	
	/**
	 * Creates a new I/O operation object holding the given values.
	 * Negative read or write times are replaced by 0.
	 * 
	 * @param fd the file descriptor
	 * @param openTimestamp the open time
	 * @param openingThreadId the opening thread ID
	 * @param openingThreadName the opening thread name
	 * @param closeTimestamp the close time
	 * @param closingThreadId the closing thread ID
	 * @param closingThreadName the closing thread name
	 * @param readBytes the read bytes
	 * @param writtenBytes the written bytes
	 * @param readTime time spent reading
	 * @param writeTime time spent writing
	 * @param readOperations number of read operations
	 * @param writeOperations number of write operations
	 */
	public IOOperationsAndDetails(long fd, long openTimestamp, long openingThreadId, UTF8String openingThreadName, long closeTimestamp, long closingThreadId,
			UTF8String closingThreadName, long readBytes, long writtenBytes, long readTime, long writeTime, long readOperations, long writeOperations) {
		// Detail fields are stored as given. A zero fd, a zero id or timestamp, and a null name
		// count as unset in getSum. Unlike IOOperations, this class has no open or close counts.
		this.fd = fd;
		this.openTimestamp = openTimestamp;
		this.openingThreadId = openingThreadId;
		this.openingThreadName = openingThreadName;
		this.closeTimestamp = closeTimestamp;
		this.closingThreadId = closingThreadId;
		this.closingThreadName = closingThreadName;
		
		this.readBytes = readBytes;
		this.writtenBytes = writtenBytes;
		
		// A negative time is replaced by 0 and traced, never thrown. Since getSum builds its
		// result here, a summed time below zero also becomes 0.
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
	public IOOperationsAndDetails(ResourceReader reader) throws IOException {
		// Values are kept exactly as read; negative times from the stream are not clamped here.
		reader.readVersion(VERSION, VERSION);
		
		// Read order must mirror write(): fd, open timestamp, opening id, opening name, close
		// timestamp, closing id, closing name, then the six counters.
		this.fd = reader.readInt64();
		this.openTimestamp = reader.readInt64();
		this.openingThreadId = reader.readInt64();
		// A presence flag comes before each name. When the flag is false, no string follows and
		// the name stays null, so a null name survives a write/read round trip as null.
		if (reader.readBoolean()) {
			this.openingThreadName = reader.readUTF();
		} else {
			this.openingThreadName = null;
		}
		this.closeTimestamp = reader.readInt64();
		this.closingThreadId = reader.readInt64();
		if (reader.readBoolean()) {
			this.closingThreadName = reader.readUTF();
		} else {
			this.closingThreadName = null;
		}
		
		this.readBytes = reader.readInt64();
		this.writtenBytes = reader.readInt64();
		this.readTime = reader.readInt64();
		this.writeTime = reader.readInt64();
		this.readOperations = reader.readInt64();
		this.writeOperations = reader.readInt64();
	}
	
	/**
	 * Retrieves the file descriptor of the I/O resource
	 * @return the file descriptor
	 */
	public long getFd() {
		return this.fd;
	}
	
	/**
	 * Retrieves the thread ID of the thread which opened the I/O resource
	 * @return the opening thread ID
	 */
	public long getOpeningThreadId() {
		return this.openingThreadId;
	}
	
	/**
	 * Retrieves the name of the thread which opened the I/O resource
	 * @return the name of the opening thread
	 */
	public UTF8String getOpeningThreadName() {
		// Substitutes MISSING only for callers; the field keeps its null.
		return (this.openingThreadName == null ? MISSING : this.openingThreadName);
	}
	
	/**
	 * Retrieves the timestamp of opening the I/O resource
	 * @return the opening timestamp
	 */
	public long getOpenTimestamp() {
		return this.openTimestamp;
	}
	
	/**
	 * Retrieves the thread ID of the thread which closed the I/O resource
	 * @return the closing thread ID
	 */
	public long getClosingThreadId() {
		return this.closingThreadId;
	}
	
	/**
	 * Retrieves the name of the thread which closed the I/O resource
	 * @return the name of the closing thread
	 */
	public UTF8String getClosingThreadName() {
		return (this.closingThreadName == null ? MISSING : this.closingThreadName);
	}
	
	/**
	 * Retrieves the timestamp of closing the I/O resource
	 * @return the closing timestamp
	 */
	public long getCloseTimestamp() {
		return this.closeTimestamp;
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
	 * Returns a new I/O operations and details object which results from adding
	 * this I/O operations and details object to the given I/O operations
	 * and details object. In the result object, the resource is identified by
	 * the file descriptor of the given value if it is non-zero, or otherwise 
	 * by that of this object. Similarly, the thread names, ids and timestamps 
	 * are set to those of this object if given values are not positive or 
	 * <code>null</code>, respectively, else to those of given values. 
	 * The number of read and written bytes, the read and write times, and the 
	 * read and write operations of the result are the summed up values of both 
	 * objects.
	 * 
	 * @param toAdd the I/O operations to add
	 * @return a new I/O operation object with the summed up values of this and
	 * 			the given I/O operation object.
	 */
	public IOOperationsAndDetails getSum(IOOperationsAndDetails toAdd) {
		// Detail fields follow the merge rule of IODetails.getSum, where a set value in toAdd
		// wins. The counters are summed instead. Example: this fd=3, readBytes=100 and toAdd fd=0,
		// readBytes=50 give fd=3, readBytes=150.
		long newFd = this.fd;
		// The fd only has to be non-zero to replace, while ids and timestamps must be greater than
		// 0.
		if (toAdd.fd != 0) {
			newFd = toAdd.fd;
		}
		
		long newOpeningThreadId = this.openingThreadId;
		if (toAdd.openingThreadId > 0) {
			newOpeningThreadId = toAdd.openingThreadId;
		}
		long newClosingThreadId = this.closingThreadId;
		if (toAdd.closingThreadId > 0) {
			newClosingThreadId = toAdd.closingThreadId;
		}
		
		long newOpenTimestamp = this.openTimestamp;
		if (toAdd.openTimestamp > 0) {
			newOpenTimestamp = toAdd.openTimestamp;
		}
		long newCloseTimestamp = this.closeTimestamp;
		if (toAdd.closeTimestamp > 0) {
			newCloseTimestamp = toAdd.closeTimestamp;
		}
		
		// A null name in toAdd keeps this object's name, even when toAdd supplies a new thread id.
		UTF8String newOpeningThreadName = this.openingThreadName;
		if (toAdd.openingThreadName != null) {
			newOpeningThreadName = toAdd.openingThreadName;
		}
		
		UTF8String newClosingThreadName = this.closingThreadName;
		if (toAdd.closingThreadName != null) {
			newClosingThreadName = toAdd.closingThreadName;
		}
		
		// Sums are not checked for overflow. A time that wraps below zero is stored as 0 by the
		// constructor.
		return new IOOperationsAndDetails(
				newFd, newOpenTimestamp, newOpeningThreadId, newOpeningThreadName, newCloseTimestamp, newClosingThreadId, newClosingThreadName, 
				this.readBytes + toAdd.readBytes, 
				this.writtenBytes + toAdd.writtenBytes, 
				this.readTime + toAdd.readTime,
				this.writeTime + toAdd.writeTime,
				this.readOperations + toAdd.readOperations,
				this.writeOperations + toAdd.writeOperations);
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("fd=");
		builder.append(this.fd);
		builder.append(", opened by ");
		// Uses the raw field, so an unknown name prints as "null".
		builder.append(this.openingThreadName);
		builder.append(" [");
		builder.append(this.openingThreadId);
		builder.append("] at ");
		builder.append(this.openTimestamp);
		builder.append(", closed by ");
		builder.append(this.closingThreadName);
		builder.append(" [");
		builder.append(this.closingThreadId);
		builder.append("] at ");
		builder.append(this.closeTimestamp);
		builder.append(", ");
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
		// Layout: the version, fd, open timestamp and opening id, a flag with the opening name if
		// present, then close timestamp and closing id, a flag with the closing name if present,
		// and finally six 64-bit counters.
		writer.writeVersion(VERSION);
		
		writer.writeInt64(this.fd);
		
		writer.writeInt64(this.openTimestamp);
		
		writer.writeInt64(this.openingThreadId);
		// The flag must be written even when the name is null, because the reader always consumes
		// one boolean at this position.
		writer.writeBoolean(this.openingThreadName != null);
		if (this.openingThreadName != null) {
			writer.writeUTF(this.openingThreadName);
		}
		
		writer.writeInt64(this.closeTimestamp);
		
		writer.writeInt64(this.closingThreadId);
		writer.writeBoolean(this.closingThreadName != null);
		if (this.closingThreadName != null) {
			writer.writeUTF(this.closingThreadName);
		}
		
		writer.writeInt64(this.readBytes);
		writer.writeInt64(this.writtenBytes);
		writer.writeInt64(this.readTime);
		writer.writeInt64(this.writeTime);
		writer.writeInt64(this.readOperations);
		writer.writeInt64(this.writeOperations);
	}
}
