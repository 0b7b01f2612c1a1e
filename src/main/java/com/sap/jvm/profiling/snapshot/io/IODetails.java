package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.Value;

/**
 * A list of details of an I/O resource, comprising of file descriptor,
 * timestamp of opening the file, thread ID and name of thread that opened the
 * file, timestamp of closing the file, thread ID and name of thread that
 * closed the file.
 *
 */
public final class IODetails implements Value<IODetails> {
	/** Empty I/O details object */
	public static final IODetails EMPTY = new IODetails(0, 0, 0, null, 0, 0, null);
	/**
	 * Returned by the name getters in place of a null name, so callers of those getters never
	 * receive null. The fields themselves stay null, and toString and getSum read the fields.
	 */
	private static final UTF8String MISSING = UTF8Creator.create(""); 
	private final long fd; // the FD of the I/O resource
	private final long openTimestamp; // the open timestamp of the I/O resource
	private final long closeTimestamp; // the close timestamp of the I/O resource
	private final long openingThreadId; // the thread ID of the thread opening the I/O resource
	private final UTF8String openingThreadName; // the name of the thread opening the I/O resource
	private final long closingThreadId; // the thread ID of the thread closing the I/O resource
	private final UTF8String closingThreadName; // the name of the thread closing the I/O resource
	
	/**
	 * Creates a new I/O details object copying given values.
	 * @param fd file descriptor
	 * @param openTimestamp opening time
	 * @param openingThreadId thread which opened the file
	 * @param openingThreadName name of thread which opened the file
	 * @param closeTimestamp closing time
	 * @param closingThreadId thread which closed the file
	 * @param closingThreadName name of thread which closed the file
	 */
	public IODetails(long fd, long openTimestamp, long openingThreadId, UTF8String openingThreadName, long closeTimestamp, long closingThreadId,
			UTF8String closingThreadName) {
		// Values are stored as given, without checks. A null name or a zero id, timestamp or fd
		// means "not known". Because getSum treats those values as unset, EMPTY merges as a no-op
		// on either side.
		this.fd = fd;
		this.openTimestamp = openTimestamp;
		this.openingThreadId = openingThreadId;
		this.openingThreadName = openingThreadName;
		this.closeTimestamp = closeTimestamp;
		this.closingThreadId = closingThreadId;
		this.closingThreadName = closingThreadName;
	}
	
	/**
	 * Retrieves the file descriptor of the I/O resource
	 * @return the file descriptor
	 */
	public long getFd() {
		return this.fd;
	}
	
	/**
	 * Retrieves the thread ID of the thread which has opened the I/O resource
	 * @return the opening thread ID
	 */
	public long getOpeningThreadId() {
		return this.openingThreadId;
	}
	
	/**
	 * Retrieves the name of the thread which has opened the I/O resource
	 * @return the name of the opening thread
	 */
	public UTF8String getOpeningThreadName() {
		// Substitutes MISSING only on the way out; the null stays in the field so that getSum can
		// still tell an unknown name apart from a known one.
		return (this.openingThreadName == null ? MISSING : this.openingThreadName);
	}
	
	/**
	 * Retrieves the opening time of the I/O resource
	 * @return the opening time
	 */
	public long getOpenTimestamp() {
		return this.openTimestamp;
	}
	
	/**
	 * Retrieves the thread ID of the thread which has closed the I/O resource
	 * @return the closing thread ID
	 */
	public long getClosingThreadId() {
		return this.closingThreadId;
	}
	
	/**
	 * Retrieves the name of the thread which has closed the I/O resource
	 * @return the name of the closing thread
	 */
	public UTF8String getClosingThreadName() {
		return (this.closingThreadName == null ? MISSING : this.closingThreadName);
	}
	
	/**
	 * Retrieves the closing time of the I/O resource
	 * @return the closing time
	 */
	public long getCloseTimestamp() {
		return this.closeTimestamp;
	}
	
	/**
	 * Returns a new I/O details object combining the details of this object
	 * with the details provided by the given other value.
	 * The thread names will be set to the given thread names if those are not
	 * <code>null</code>. Otherwise, existing thread names will be used.
	 * The thread IDs and timestamps will be set to the given values as long as
	 * these are positive, and the file descriptor as long as it is non-zero.
	 * Otherwise, existing values will be used.
	 * 
	 * @param toAdd details to add to this I/O details object
	 * @return a new I/O details object containing the combined details
	 */
	public IODetails getSum(IODetails toAdd) {
		// Merge rule: a field of toAdd replaces this object's field only when it is set. Example:
		// this fd=5 and toAdd fd=0 give 5, while toAdd fd=7 gives 7.
		long newFd = this.fd;
		// The fd only has to be non-zero, so a negative fd from toAdd still wins. Ids and
		// timestamps below must be strictly positive.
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
		
		// Name and id are merged separately, so the result can pair a name from this object with
		// an id from toAdd.
		UTF8String newOpeningThreadName = this.openingThreadName;
		if (toAdd.openingThreadName != null) {
			newOpeningThreadName = toAdd.openingThreadName;
		}
		
		UTF8String newClosingThreadName = this.closingThreadName;
		if (toAdd.closingThreadName != null) {
			newClosingThreadName = toAdd.closingThreadName;
		}
		
		return new IODetails(newFd, newOpenTimestamp, newOpeningThreadId, newOpeningThreadName, newCloseTimestamp, newClosingThreadId, newClosingThreadName);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("fd=");
		builder.append(this.fd);
		builder.append(", opened by ");
		// Appends the raw field, so an unknown name prints as "null" rather than MISSING.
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
		return builder.toString();
	}
		
}
