package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
 * The memory usage of an {@link com.sap.jvm.profiling.core.event.Event} before and after the event happened.
 */
public class MemoryUsageBeforeAndAfter implements Quantity {

	private long before;
	private long after;
	private long max;
	
	public MemoryUsageBeforeAndAfter(long before, long after, long max) {
		this.before = before;
		this.after = after;
		this.max = max;
	}

	/**
	 * @return the memory used by the JVM before the event happened
	 */
	public long getBefore() {
		return before;
	}

	/**
	 * @return the memory used by the JVM after the event happened
	 */
	public long getAfter() {
		return after;
	}

	/**
	 * @return the maximum memory that the JVM wants to use
	 */
	public long getMax() {
		return max;
	}

	/**
	 * Orders by growth (after minus before), then by the before value. The sign is mapped to -1 or
	 * 1 instead of being cast from long to int. The other entry must also be a
	 * MemoryUsageBeforeAndAfter.
	 */
	@Override
	public int compareTo(ProviderEntry other, EntryContext ectx) {
		MemoryUsageBeforeAndAfter otherUsage = (MemoryUsageBeforeAndAfter) other;
		
		long diffQuantity = getQuantity() - otherUsage.getQuantity();
		
		if(diffQuantity != 0) {
			return diffQuantity < 0 ? -1 : 1;
		} else {
			return before < otherUsage.before ? -1 : before > otherUsage.before ? 1 : 0; 
		}
	}
	
	/**
	 * The change in usage. For example, before 100 and after 40 gives -60, so freed memory is
	 * negative.
	 */
	@Override
	public long getQuantity() {
		return after - before;
	}
}
