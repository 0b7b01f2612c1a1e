package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.sync.MonitorObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds a set of monitor identification definitions that are used for monitor filtering
 */
public final class MonitorFilter {

	/**
	 * Kept sorted by MonitorObject's comparator, which matches() and equals() rely on.
	 */
	private final MonitorObject[] monitors;
	private int hashCode;

	/**
	 * Creates a new monitor filter based on the provided array of monitor definitions
	 * 
	 * @param monitors
	 *            an array containing monitor objects
	 */
	public MonitorFilter(final MonitorObject[] monitors) {
		this.monitors = monitors;
		// Sorts and keeps the caller's array itself, not a copy. The caller must not reorder or
		// change it afterwards, or binary search and equals break.
		Arrays.sort(this.monitors, MonitorObject.getComparator());
	}

	/**
	 * Creates a new monitor filter based on the data provided by the given resource reader
	 * 
	 * @param reader
	 *            the resource reader to get the data from
	 * @throws IOException
	 *             if the reader reports one
	 */
	public MonitorFilter(final ResourceReader reader) throws IOException {
		// The count read first must match the number of entries that follow, as written by
		// write(). Entries are re-sorted after reading.
		this.monitors = new MonitorObject[reader.readInt32()];

		for (int i = 0; i < this.monitors.length; i++) {
			this.monitors[i] = MonitorObject.read(reader);
		}
		Arrays.sort(this.monitors, MonitorObject.getComparator());
	}

	/**
	 * Provides the monitors that are contained in this filter
	 * 
	 * @return an array containing monitor definitions
	 */
	public MonitorObject[] getMonitors() {
		MonitorObject[] result = new MonitorObject[this.monitors.length];

		// Returns a copy, so callers cannot disturb the sorted order.
		System.arraycopy(this.monitors, 0, result, 0, this.monitors.length);

		return result;
	}

	/**
	 * Tests whether the given monitor object is part of this filter
	 * 
	 * @param monitor
	 *            the monitor object to look for
	 * @return <code>true</code> if the given monitor object is part of this filter, otherwise <code>false</code>
	 */
	public boolean matches(final MonitorObject monitor) {
		// use binary search as array was already sorted at construction time
		return Arrays.binarySearch(this.monitors, monitor, MonitorObject.getComparator()) >= 0;
	}

	/**
	 * Creates a new filter that matches all monitors matched by both this and the given filter
	 * 
	 * @param other
	 *            the other monitor filter to take into account
	 * @return the new monitor filter
	 */
	public MonitorFilter narrow(final MonitorFilter other) {
		return this.narrow(new MonitorFilter[] { other });
	}

	/**
	 * Creates a new filter that matches all monitors matched by both this and the given filters
	 * 
	 * @param others
	 *            the other monitor filters to take into account
	 * @return the new monitor filter
	 */
	public MonitorFilter narrow(final MonitorFilter[] others) {
		// Set operations use MonitorObject equals/hashCode, while sorting uses its comparator. The
		// new filter re-sorts the result. An empty others array yields a copy of this filter's
		// monitors.
		Set<MonitorObject> filters = new HashSet<MonitorObject>();
		filters.addAll(Arrays.asList(this.monitors));
		for (MonitorFilter mf : others) {
			filters.retainAll(Arrays.asList(mf.monitors));
		}
		return new MonitorFilter(filters.toArray(new MonitorObject[filters.size()]));
	}

	/**
	 * Creates a new filter that matches all monitors matched by either this or the given filter
	 * 
	 * @param other
	 *            the other monitor filter to take into account
	 * @return the new monitor filter
	 */
	public MonitorFilter widen(final MonitorFilter other) {
		return this.widen(new MonitorFilter[] { other });
	}

	/**
	 * Creates a new filter that matches all monitors matched by either this or the given filters
	 * 
	 * @param others
	 *            the other monitor filters to take into account
	 * @return the new monitor filter
	 */
	public MonitorFilter widen(final MonitorFilter[] others) {
		Set<MonitorObject> filters = new HashSet<MonitorObject>();
		filters.addAll(Arrays.asList(this.monitors));
		for (MonitorFilter mf : others) {
			filters.addAll(Arrays.asList(mf.monitors));
		}
		return new MonitorFilter(filters.toArray(new MonitorObject[filters.size()]));
	}

	/**
	 * Writes the data of this monitor filter definition by the given resource writer. For reading the data, see the constructor
	 * {@link #MonitorFilter(ResourceReader)}
	 * 
	 * @param writer
	 *            the resource writer to write the data to
	 * @throws IOException
	 *             if the writer reports one
	 */
	public void write(final ResourceWriter writer) throws IOException {
		writer.writeInt32(this.monitors.length);

		for (MonitorObject m : this.monitors) {
			m.write(writer);
		}
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof MonitorFilter) {
			MonitorFilter filter = (MonitorFilter) obj;
			int h1 = this.hashCode;
			int h2 = filter.hashCode;
			// 0 means "hash not yet computed", since hashCode() never caches 0. Equal arrays have
			// equal hashes, so two different cached nonzero values prove inequality without
			// comparing elements.
			if ((h1 == h2) || (h1 == 0) || (h2 == 0)) {
				return Arrays.equals(this.monitors, filter.monitors);
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		if (this.hashCode == 0) {
			this.hashCode = Arrays.hashCode(this.monitors);
			// Maps a real hash of 0 to 1 so 0 can keep meaning "not computed".
			this.hashCode = (this.hashCode == 0) ? 1 : this.hashCode;
		}
		return this.hashCode;
	}

	@Override
	public String toString() {
		return Arrays.toString(this.monitors);
	}
}
