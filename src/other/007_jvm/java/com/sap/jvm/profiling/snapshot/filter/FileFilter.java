/*
 * Restricts entries by file name and by numeric file id, each criterion with its own on/off flag,
 * so a criterion only rejects entries while its flag is set. filterNames and filterIds replace one
 * criterion's content and switch it on, narrow intersects it with another filter's, and remove
 * switches both off. Ids are kept in ascending order because contains finds them by binary search.
 * applies is the actual check, while asString and toString render the current state.
 */
package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.util.UTF8Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public final class FileFilter {

	public static final String NO_FILTER = "**";

	/**
	 * Names compared by UTF8String equality; only consulted while filteringNames is true.
	 */
	private HashSet<UTF8String> names = new HashSet<UTF8String>();
	/**
	 * Must stay ascending for binarySearch in contains; while filteringIds is false the list is
	 * empty, so narrow can append another sorted list without re-sorting.
	 */
	private ArrayList<Long> sortedIds = new ArrayList<Long>();
	/**
	 * Kept apart from the collections so an active filter with an empty set matches nothing,
	 * whereas an inactive one matches everything.
	 */
	private boolean filteringIds = false;
	private boolean filteringNames = false;

	public FileFilter() {
	}

	/**
	 * Switches name filtering on immediately; id filtering stays off.
	 */
	public FileFilter(UTF8String[] filenames) {
		this();
		this.filterNames(filenames);
	}

	public boolean isFiltering() {
		return this.filteringIds || this.filteringNames;
	}

	public boolean isFilteringId() {
		return this.filteringIds;
	}

	public boolean isFilteringNames() {
		return this.filteringNames;
	}

	/**
	 * Names come before ids; with neither criterion active the result is an empty string.
	 */
	public String asString() {
		StringBuilder buffer = new StringBuilder();

		if (this.filteringNames) {
			this.appendFileNames(buffer);
		}

		if (this.filteringIds) {
			this.appendFileIds(buffer);
		}

		return buffer.toString();
	}

	/**
	 * Each name is decoded as UTF-8, with "???" if that charset is unavailable; order follows
	 * HashSet iteration and is not defined.
	 */
	public String[] getFileNames() {
		String[] result = new String[this.names.size()];

		int idx = 0;
		for (UTF8String name : this.names) {
			try {
				result[idx] = new String(name.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				result[idx] = "???";
			}

			idx++;
		}

		return result;
	}

	/**
	 * New collections are built so later changes to either filter do not touch the other, though
	 * the UTF8String elements themselves are shared.
	 */
	public FileFilter copy() {
		FileFilter result = new FileFilter();

		result.names = new HashSet<UTF8String>(this.names);
		result.sortedIds = new ArrayList<Long>(this.sortedIds);

		result.filteringIds = this.filteringIds;
		result.filteringNames = this.filteringNames;

		return result;
	}

	/**
	 * Intersection per criterion: e.g. ids [1,3,5] narrowed by [3,4,5] give [3,5]; if this side is
	 * inactive it adopts the other's ids and flag, and if the other is inactive this side is
	 * unchanged.
	 */
	public void narrow(FileFilter otherFilter) {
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

		if (!this.filteringNames) {
			this.filteringNames = otherFilter.filteringNames;
			this.names.addAll(otherFilter.names);
		} else if (otherFilter.filteringNames) {
			HashSet<UTF8String> tmpNames = new HashSet<UTF8String>();
			for (UTF8String name : this.names) {
				if (otherFilter.names.contains(name)) {
					tmpNames.add(name);
				}
			}
			this.names = tmpNames;
		}
	}

	public void remove() {
		this.filteringIds = false;
		this.filteringNames = false;

		this.names = new HashSet<UTF8String>();
		this.sortedIds = new ArrayList<Long>();
	}

	/**
	 * Duplicates collapse in the set; an empty array still turns filtering on and then no name
	 * matches.
	 */
	public void filterNames(UTF8String[] fileNames) {
		this.names.clear();

		for (UTF8String name : fileNames) {
			this.names.add(name);
		}

		this.filteringNames = true;
	}

	/**
	 * Input order is free, e.g. {7,2,5} is stored as [2,5,7]; duplicates are kept.
	 */
	public void filterIds(long[] fileIds) {
		this.sortedIds.clear();

		for (int i = 0; i < fileIds.length; i++) {
			this.sortedIds.add(fileIds[i]);
		}

		Collections.sort(this.sortedIds);

		this.filteringIds = true;
	}

	public boolean applies(UTF8String name, long id) {
		// An id of -1 skips the id test entirely, leaving only the name test to decide.
		if (this.filteringIds && (id != -1) && !this.contains(id)) {
			return false;
		}

		if (this.filteringNames && !this.names.contains(name)) {
			return false;
		}

		return true;
	}

	private boolean contains(long fileId) {
		// binarySearch yields a non-negative index only on a hit, otherwise a negative insertion
		// point.
		return Collections.binarySearch(this.sortedIds, fileId) >= 0;
	}

	@Override
	public int hashCode() {
		// Since + binds tighter than ^, the flag constants are added to the id-list hash before
		// the XOR with the name hash.
		return this.names.hashCode() ^ this.sortedIds.hashCode() + (this.filteringIds ? 3 : 5) + (this.filteringNames ? 7 : 11);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if ((obj == null) || !(obj instanceof FileFilter)) {
			return false;
		} else {
			FileFilter tmpFilter = (FileFilter) obj;

			return this.names.equals(tmpFilter.names) && this.sortedIds.equals(tmpFilter.sortedIds) && this.filteringIds == tmpFilter.filteringIds
					&& this.filteringNames == tmpFilter.filteringNames;
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("Filter file names (");
		// "X" marks an active criterion, e.g. "Filter file names (X): [...], file ids ( ): []".
		builder.append(this.filteringNames ? "X): " : " ): ");
		builder.append(this.names.toString());

		builder.append(", file ids (");
		builder.append(this.filteringIds ? "X): " : " ): ");
		builder.append(this.sortedIds);

		return builder.toString();
	}

	/**
	 * An active but empty name set is rendered as a phrase saying no name matches; otherwise each
	 * name is decoded through UTF8Util and written with a "name=" prefix.
	 */
	private void appendFileNames(StringBuilder buffer) {
		if (this.names.isEmpty()) {
			buffer.append("matching no file name");
		} else {
			boolean firstEntry = false;
			for (UTF8String nextFileName : this.names) {
				if (!firstEntry) {
					buffer.append(" || ");
				}

				String name = UTF8Util.asString(nextFileName.getBytes());

				buffer.append("name=").append(name);
				firstEntry = false;
			}
		}
	}

	private void appendFileIds(StringBuilder buffer) {
		if (this.sortedIds.isEmpty()) {
			buffer.append("matching no file id");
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
