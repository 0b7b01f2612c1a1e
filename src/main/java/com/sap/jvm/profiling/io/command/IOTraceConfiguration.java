package com.sap.jvm.profiling.io.command;

import com.sap.jvm.profiling.core.ThreadFilter;

import java.io.Serializable;

/**
 * Configuration for the I/O tracing.
 * 
 * @see EnableIOTraceCommand
 */
public final class IOTraceConfiguration implements Serializable {
	/**
	 * Fixed stream identifier for serialized instances; changing it makes streams written with the
	 * old value unreadable.
	 */
	private static final long serialVersionUID = -3765481312163068313L;

	private ThreadFilter threadFilter;

	/**
	 * Creates an instance of this class.
	 */
	public IOTraceConfiguration() {
		// threadFilter is never null: the constructor and setter both supply a new ThreadFilter,
		// which equals and hashCode rely on.
		this.threadFilter = new ThreadFilter();
	}

	/**
	 * Set the thread filter for I/O tracing.
	 * @param filter The new {@link ThreadFilter} for I/O tracing.
	 */
	public void setThreadFilter(ThreadFilter filter) {
		// Null resets to a new default ThreadFilter, never stores null.
		this.threadFilter = filter == null ? new ThreadFilter() : filter;
	}

	/**
	 * Return the thread filter for I/O tracing.
	 * @return The {@link ThreadFilter} for I/O tracing.
	 */
	public ThreadFilter getThreadFilter() {
		return threadFilter;
	}

	@Override
	/**
	 * Returns <code>true</code> if two objects are equal.
	 * @param obj The object to compare
	 * @return <code>true</code> if this instance is equal to <code>obj</code>
	 */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof IOTraceConfiguration)) {
			return false;
		}

		IOTraceConfiguration config = (IOTraceConfiguration) obj;
		// Equality rests only on the thread filter.
		return config.threadFilter.equals(threadFilter);
	}

	@Override
	public int hashCode() {
		return threadFilter.hashCode();
	}
}
