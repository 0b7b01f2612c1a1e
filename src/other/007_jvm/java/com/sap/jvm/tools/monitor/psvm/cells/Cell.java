package com.sap.jvm.tools.monitor.psvm.cells;

/**
 * Formats a value once and sorts it; a null value shows as "?".
 */
public abstract class Cell {

	private final Object value;
	private String formatted = null;

	protected abstract String getFormattedString(final Object value);

	protected Cell(final Object v) {
		value = v;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// The text is cached on first use, and value is final, so the cached text always matches
		// the value.
		if (formatted == null) {
			if (value == null) {
				formatted = "?";
			} else {
				formatted = getFormattedString(value);
			}
		}
		return formatted;
	}

	/**
	 * Compares itself to another cell value.
	 * 
	 * @param v The other cell.
	 * @param ascending Indicates the sort order. True if this cell value should
	 *            be sorted ascending.
	 * @return -1 if ascending=true and this object is lesser than the other
	 *         object. 0 if this object is equals to the other one.
	 */
	public final int compareTo(final Cell v, final boolean ascending) {
		final int result;

		// Null sorts before any non-null value; descending order negates this, so nulls then come
		// last.
		if (value == null && v.value != null) {
			result = -1;
		} else if (value != null && v.value == null) {
			result = 1;
		} else if (value == null && v.value == null) {
			result = 0;
		} else {
			// Non-null values must be mutually Comparable, or a ClassCastException is thrown.
			@SuppressWarnings("rawtypes")
			final Comparable me = (Comparable) value;
			@SuppressWarnings("unchecked")
			final Comparable him = (Comparable) v.value;
			result = me.compareTo(him);
		}

		return ascending ? result : -result;
	}

}
