/*
 * Immutable index pair; end minus start is the match length, e.g. start 2 and end 5 cover three
 * characters.
 */
package com.sap.jvm.profiling.util;

/**
 * One match of a {@link Glob} in an input string: the characters from
 * start (inclusive) to end (exclusive).
 */
public final class GlobMatch {

	private final int start;
	private final int end;

	public GlobMatch(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
