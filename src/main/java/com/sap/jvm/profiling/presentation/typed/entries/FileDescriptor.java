package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A file descriptor number kept as a long. The same value serves as its quantity and is persisted
 * as one 64-bit integer.
 */
public final class FileDescriptor implements Quantity, PersistableProviderEntry {
	/**
	 * Prototype for reading.
	 */
	static final FileDescriptor readerInstance = new FileDescriptor(0);

	private long fd;

	/**
	 * Creates a file descriptor with the given {@link #getFd() value}.
	 *
	 * @param fd the fd
	 */
	public FileDescriptor(long fd) {
		this.fd = fd;
	}

	/**
	 * @return the fd
	 */
	public long getFd() {
		return this.fd;
	}

	/**
	 * {@inheritDoc}
	 * @see #getFd()
	 */
	@Override
	public long getQuantity() {
		return this.fd;
	}

	/**
	 * {@inheritDoc}
	 * {@link FileDescriptor} instances are compared to each other by {@link #getFd() value}.
	 */
	@Override
	public int compareTo(ProviderEntry other, EntryContext context) {
		FileDescriptor otherFd = (FileDescriptor) other;
		// Compares explicitly instead of subtracting, because the difference of two longs can
		// overflow an int result.
		return this.fd < otherFd.fd ? -1 : ((this.fd > otherFd.fd) ? 1 : 0);
	}

	@Override
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		// Reads exactly one int64, mirroring write.
		return new FileDescriptor(reader.readInt64());
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(getFd());
	}

	/**
	 * {@inheritDoc}
	 * @see #getFd()
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof FileDescriptor) {
			FileDescriptor other = (FileDescriptor)obj;
			return this.fd == other.fd;
		}

		return false;
	}

	/**
	 * {@inheritDoc}
	 * @see #getFd()
	 */
	@Override
	public int hashCode() {
		// Folds the high 32 bits into the low ones, the same mix as Long.hashCode, so equal fds
		// hash equally.
		return (int)( this.fd ^ (this.fd >>> 32) );
	}
}
