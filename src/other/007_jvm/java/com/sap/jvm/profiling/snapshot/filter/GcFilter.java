/*
 * Restricts GC statistics to a set of GC numbers. filterIds installs the numbers and switches
 * filtering on, narrow intersects with another GcFilter, and remove switches it off. The list is
 * kept ascending because contains uses binary search, and applies tests each GcStatistic by its
 * getGcNr value.
 */
package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.memory.event.GcStatistic;

import java.util.ArrayList;
import java.util.Collections;

public final class GcFilter {

	private ArrayList<Long> sortedIds = new ArrayList<Long>();
	private boolean filteringIds = false;

	public GcFilter() {
	}

	public boolean isFiltering() {
		return this.filteringIds;
	}

	public boolean isFilteringId() {
		return this.filteringIds;
	}

	public String asString() {
		StringBuilder buffer = new StringBuilder();

		if (this.filteringIds) {
			this.appendGcIds(buffer);
		}

		return buffer.toString();
	}

	public GcFilter copy() {
		GcFilter result = new GcFilter();

		result.sortedIds = new ArrayList<Long>(this.sortedIds);

		result.filteringIds = this.filteringIds;

		return result;
	}

	/**
	 * Inactive side adopts the other's ids and flag; two active sides keep the common ids, e.g.
	 * [2,4,6] and [4,6,8] give [4,6].
	 */
	public void narrow(GcFilter otherFilter) {
		if (!this.filteringIds) {
			this.filteringIds = otherFilter.filteringIds;
			this.sortedIds.addAll(otherFilter.sortedIds);
		} else if (otherFilter.filteringIds) {
			ArrayList<Long> tmpIds = new ArrayList<Long>();
			for (long id : this.sortedIds) {
				if (otherFilter.contains(id)) {
					tmpIds.add(id);
				}
			}

			this.sortedIds = tmpIds;
			Collections.sort(this.sortedIds);
		}
	}

	public void remove() {
		this.filteringIds = false;

		this.sortedIds = new ArrayList<Long>();
	}

	/**
	 * Sorting lets unordered input such as {9,1} be stored as [1,9].
	 */
	public void filterIds(long[] gcIds) {
		this.sortedIds.clear();

		for (int i = 0; i < gcIds.length; i++) {
			this.sortedIds.add(gcIds[i]);
		}

		Collections.sort(this.sortedIds);

		this.filteringIds = true;
	}

	public boolean applies(GcStatistic gcInfo) {
		// With filtering off every statistic passes; with filtering on and an empty list none
		// does.
		if (this.filteringIds && !this.contains(gcInfo.getGcNr())) {
			return false;
		}

		return true;
	}

	private boolean contains(long gcId) {
		return Collections.binarySearch(this.sortedIds, gcId) >= 0;
	}

	@Override
	public int hashCode() {
		// Flag constants make equal id lists with different flags hash differently.
		return this.sortedIds.hashCode() + (this.filteringIds ? 3 : 5);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if ((obj == null) || !(obj instanceof GcFilter)) {
			return false;
		} else {
			GcFilter tmpFilter = (GcFilter) obj;

			return this.sortedIds.equals(tmpFilter.sortedIds) && this.filteringIds == tmpFilter.filteringIds;
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("Filter GC ids (");
		builder.append(this.filteringIds ? "X): " : " ): ");
		builder.append(this.sortedIds);

		return builder.toString();
	}

	/**
	 * An active but empty list renders as a phrase saying no GC id matches; otherwise ids appear
	 * with an "id=" prefix.
	 */
	private void appendGcIds(StringBuilder buffer) {
		if (this.sortedIds.isEmpty()) {
			buffer.append("matching no GC id");
		} else {
			boolean firstEntry = false;
			for (long id : this.sortedIds) {
				if (!firstEntry) {
					buffer.append(" || ");
				}

				buffer.append("id=").append(id);
				firstEntry = false;
			}
		}
	}
}
