package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;

/**
 * Normal content of the column containing the unique identifier of the
 * synchronization event.
 */
public class NormalSynchronizationEventId implements UniqueEntry {
	/**
	 * The id of the event.
	 */
	private final long id;

	/**
	 * The sequential index of the event.
	 */
	private final long index;

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            the id of the event
	 */
	public NormalSynchronizationEventId(SynchronizationEventId id) {
		this(id.getId(), id.getIndex());
	}

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            the id of the event
	 */
	public NormalSynchronizationEventId(long id, long index) {
		this.id = id;
		this.index = index;
	}

	/**
	 * @return the id of the event.
	 */
	public long getId() {
		return id;
	}

	/**
	 * Returns the index of the event.
	 * 
	 * @return the index of the event
	 */
	public long getIndex() {
		return index;
	}

	/** {@inheritDoc} */
	@Override
	public int compareToUnique(UniqueEntry other) {
		// Ordering uses only index, never id, so two events with the same index compare as 0 even
		// when their ids differ. Any other entry type throws ClassCastException here.
		NormalSynchronizationEventId otherInvocation = (NormalSynchronizationEventId) other;
		// Explicit comparisons avoid the overflow that subtracting two longs and narrowing to int
		// could cause.
		return index < otherInvocation.index ? -1 : (index > otherInvocation.index ? 1 : 0);
	}

	/** {@inheritDoc} */
	@Override
	public int compareTo(ProviderEntry other, EntryContext context) {
		return compareToUnique((NormalSynchronizationEventId) other);
	}

	/** {@inheritDoc} */
	@Override
	public PersistableProviderEntry getPersistable() {
		return new NormalSynchronizationEventIdPers(id, index);
	}
}
