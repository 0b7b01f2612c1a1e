package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.util.Statistic;
import com.sap.jvm.util.pair.IntPair;

/**
 * Abstract table provider for tables that are based on an array length
 * histogram statistic.
 * 
 * @param <T>
 *            the statistic type on which this table is based
 */
public abstract class AbstractArrayLengthHistogramProvider<T extends Statistic<IntPair>>
		extends AllocationValueSetProvider<T, IntPair> {

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            the resource name of this provider
	 * @param spec
	 *            the column specification that fits to this provider
	 * @param title
	 *            the title of this provider
	 * @param iconKey
	 *            the icon key of this provider
	 */
	public AbstractArrayLengthHistogramProvider(ResourceName name, TypedColumnSpec spec, String title, String iconKey) {
		super(spec, title, iconKey, name);
	}

	@Override
	public int getNrOfRows() {
		return statistic.size();
	}

	@Override
	public String getRowColorTag(int row) {
		// One color tag per row index: row 3 gives "graph.arrays.3".
		return "graph.arrays." + row;
	}

	@Override
	public String getRowName(int row) {
		return getShortRange(getRowType(row));
	}

	@Override
	public String getRowToolTip(int row) {
		return getToolTipForRange(getRowType(row));
	}

	/*
	 * Returns a short description of the given range that fits to the row's name.
	 */
	public static String getShortRange(IntPair range) {
		// A second bound of Integer.MAX_VALUE marks the open-ended last range: (1000, MAX_VALUE)
		// gives "[1k-]".
		if (range.getSecond() == Integer.MAX_VALUE) {
			return I18n.formatText(I18n.___2("[{0}-]"), new Object[] { getShortLength(range.getFirst()) });
		} else if (range.getFirst() + 1 == range.getSecond()) {
			return I18n.formatText(I18n.___2("[{0}]"), new Object[] { getShortLength(range.getFirst()) });
		} else {
			return I18n.formatText(I18n.___2("[{0}-{1}]"),
					new Object[] { getShortLength(range.getFirst()), getShortLength(range.getSecond()) });
		}
	}

	/*
	 * Returns a tool-tip description of the given range that fits to the row's
	 * name.
	 */
	public static String getToolTipForRange(IntPair range) {
		if (range.getSecond() == Integer.MAX_VALUE) { // last row
			return I18n.___2("Arrays with a length of {0} or more", new Object[] { Integer.valueOf(range.getFirst()) });
		}
		// The upper bound is exclusive here as well, matching the tooltip below.
		if (range.getFirst() + 1 == range.getSecond()) { // length = 0, 1, 2,...
			return I18n.___2("Arrays with a length of exactly {0}", new Object[] { Integer.valueOf(range.getFirst()) });
		}

		return I18n.___2("Arrays with a length between {0} and {1} (excluding)",
				new Object[] { Integer.valueOf(range.getFirst()), Integer.valueOf(range.getSecond()) });
	}

	/*
	 * Returns a short description of a range border (a length, from the snapshot
	 * quite large in many cases) to save space on screen.
	 */
	private static String getShortLength(int length) {
		// Uses a suffix only for exact multiples. 2000000 gives "2M", 2500000 gives "2500k", 1500
		// gives "1500", and 0 gives "0" because the checks need a quotient above zero.
		int millions = length / 1000000;
		if (millions > 0 && length % 1000000 == 0) {
			return millions + "M";
		} else {
			int thousands = length / 1000;
			if (thousands > 0 && length % 1000 == 0) {
				return thousands + "k";
			} else {
				return Integer.toString(length);
			}
		}
	}

	@Override
	public IntPair getRowType(int row) {
		return (statistic).getKey(row);
	}

}
