/*
 * Compares input lines by their cached sort strings in String's natural order. The order is
 * therefore only as current as each line's last call to setSortString.
 */
package com.sap.rca.FlameGraphLibrary;

import java.util.Comparator;

/**
 * Sorts flame graph input lines by their joined frames, so that stacks sharing a prefix follow
 * each other and their frames can be merged.
 */
class stackTracesComparator implements Comparator<StackTraceInfo> {

	public int compare(StackTraceInfo a, StackTraceInfo b) {
		return a.getSortString().compareTo(b.getSortString());
	}
}
