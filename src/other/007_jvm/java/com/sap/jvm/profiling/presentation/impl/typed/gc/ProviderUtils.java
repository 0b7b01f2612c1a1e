/*
 * Builds the column specifications for the GC statistic table and the GC event table, and reads
 * single table cells from a statistic. Each spec starts with a '|'-joined list of column tags
 * visible by default and then gets one column per element, each with flags, type, tag and a
 * VisibilitySet in group "Group_1". Cell lookup turns a column index or element into an attribute
 * entry, built from the row's value and the statistic's whole value passed as the sum value.
 */
package com.sap.jvm.profiling.presentation.impl.typed.gc;

import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.gc.GcEventAttribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcStatisticAttribute;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcEventValueStatistic;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValuesColumn;
import com.sap.jvm.profiling.snapshot.gc.StatisticValueElement;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

import java.util.ArrayList;
import java.util.List;

public class ProviderUtils {
	/** {@link StatisticValueElement}s shown in the GC statistics table by default. */
	private static final StatisticValueElement[] DEFAULT_COLUMNS_GC_STATISTIC = {
				GcStatisticValueElement.MAX_PAUSE_TIME,
				GcStatisticValueElement.TIME_STAMP,
				GcStatisticValueElement.GC_CAUSE,
				GcStatisticValueElement.GC_TYPE,
				GcStatisticValueElement.PROMOTION_FAILURES,
				GcStatisticValueElement.BYTES_IN_NON_PERM_BEFORE_AND_AFTER,
				GcStatisticValueElement.BYTES_IN_NON_PERM_DIFFERENCE};

	/**
	 * Adds one column per GcStatisticValueElement in enum order; comparing the loop index with
	 * ordinal() works only because values() returns the constants in ordinal order. The resName
	 * argument is not read.
	 */
	public static TypedColumnSpec getGcValueSpec(ResourceName resName) {
		GcStatisticValueElement[] elements = GcStatisticValueElement.values();


		TypedColumnSpec spec = new TypedColumnSpec(
				getColumnVisibility(DEFAULT_COLUMNS_GC_STATISTIC));

		for (int i=0; i<elements.length; ++i) {
			GcStatisticAttribute attr = GcStatisticAttribute.getAttributeForElement(elements[i]);
			// Every column starts with flag 2; the listed elements get extra bits ORed in, so
			// MAX_PAUSE_TIME ends up with 2|0x100|4 and GC_TYPE with 2|8.
			int flags = 2;
			if (i==GcStatisticValueElement.MAX_PAUSE_TIME.ordinal()) flags |= 0x100;
			if (i==GcStatisticValueElement.DURATION.ordinal()
				|| i==GcStatisticValueElement.MAX_PAUSE_TIME.ordinal()
				|| i==GcStatisticValueElement.PROMOTION_FAILURES.ordinal()) {
				flags |= 4;
			}
			if (i==GcStatisticValueElement.GC_TYPE.ordinal()
				|| i==GcStatisticValueElement.GC_CAUSE.ordinal()) {
				flags |= 8;
			}
			spec.appendColumn(attr.getColumnName(), attr.getLongDescription(), flags, attr.getType(), elements[i].getColumnTag(),
							new VisibilitySet(elements[i].getColumnTag(),
								"Group_1", //$NON-NLS-1$
								attr.getColumnName(),
								"types/fixme.gif", //$NON-NLS-1$
								attr.getLongDescription()));
		}

		return spec;
	}

	/**
	 * Puts all GC statistic columns first, then the event columns in list order, so the event
	 * element at list position k has column index numStat + k. Default visibility comes from the
	 * caller's tag list rather than a fixed array.
	 */
	public static TypedColumnSpec getGcEventValueSpec(ResourceName resName, List<GcEventStatisticValueElement> elements, List<String> columnDefaultSelection) {
		final GcStatisticValueElement[] statisticElements = GcStatisticValueElement.values();
		final TypedColumnSpec spec = new TypedColumnSpec(getColumnVisibility(columnDefaultSelection));
		final int numStat = statisticElements.length;
		final int numEvent = elements.size();

		/* Add columns for the GC statistic data. */
		for (int i=0; i<numStat; ++i) {
			GcStatisticAttribute attr = GcStatisticAttribute.getAttributeForElement(statisticElements[i]);
			// Unlike getGcValueSpec, statistic columns here only get the extra 8 bit for type and
			// cause; the duration-related bits go to the event columns.
			int flags = 2;
			if (i==GcStatisticValueElement.GC_TYPE.ordinal()
				|| i==GcStatisticValueElement.GC_CAUSE.ordinal()) {
				flags |= 8;
			}
			spec.appendColumn(attr.getColumnName(), attr.getLongDescription(), flags,
							attr.getType(), statisticElements[i].getColumnTag(),
							new VisibilitySet(statisticElements[i].getColumnTag(),
								"Group_1", //$NON-NLS-1$
								attr.getColumnName(),
								"types/fixme.gif", //$NON-NLS-1$
								attr.getLongDescription()));
		}

		/* Add columns for the GC event data. */
		for (int i=0; i<numEvent; ++i) {
			final GcEventStatisticValueElement element = elements.get(i);
			final GcEventAttribute attr = GcEventAttribute.getAttributeForElement(element);
			int flags = 2;

			// Only one branch applies per element: DURATION gets 0x100 and 4, CPU_TIME gets 4,
			// EVENT_TYPE gets 8, all others keep 2.
			if (element==GcEventStatisticValueElement.DURATION) {
				flags|= 0x100 | 4;
			} else if (element==GcEventStatisticValueElement.CPU_TIME) {
				flags|= 4;
			} else if (element==GcEventStatisticValueElement.EVENT_TYPE) {
				flags |= 8;
			}

			spec.appendColumn(attr.getColumnName(), attr.getLongDescription(), flags,
							attr.getType(), element.getColumnTag(),
							new VisibilitySet(element.getColumnTag(),
								"Group_1", //$NON-NLS-1$
								attr.getColumnName(),
								"types/fixme.gif", //$NON-NLS-1$
								attr.getLongDescription()));
		}

		return spec;
	}

	public static Column getColumn(ValueStatistic<?, GcStatisticValue> statistic, int columnIdx) {
		// The statistic's value column must be a GcStatisticValuesColumn, otherwise the cast
		// throws ClassCastException.
		return ((GcStatisticValuesColumn)statistic.getValueColumn()).getColumn(columnIdx);
	}

	private static ProviderEntry getEntry(GcStatisticValue value, int columnIdx, GcStatisticValue sumValue) {
		// The column index is used as a GcStatisticValueElement ordinal, so it must lie in 0 to
		// values().length - 1, or the array access throws.
		GcStatisticValueElement statisticElement = GcStatisticValueElement.values()[columnIdx];
		return GcStatisticAttribute.getEntry(statisticElement, value, sumValue);
	}
	/**
	 * The row value and the statistic's no-argument value are passed on to the private overload;
	 * the provider argument is not read.
	 */
	public static ProviderEntry getEntry(int row, int columnIdx, ValueStatistic<?, GcStatisticValue> statistic, GcProvider provider) {
		return getEntry(statistic.getValue(row), columnIdx, statistic.getValue());
	}
	public static ProviderEntry getEntry(int row, StatisticValueElement element, GcEventValueStatistic statistic, GcEventValueStatisticProvider statisticProvider) {
		/* If the element is a part of the GC statistic delegate to the GC statistic attributes. */
		final GcEventStatisticValue value = statistic.getValue(row);
		final GcEventStatisticValue sumValue = statistic.getValue();

		// Statistic elements are answered from the GC statistic data nested in the event values;
		// all other elements must be GcEventStatisticValueElement, or the cast throws
		// ClassCastException.
		if (element instanceof GcStatisticValueElement) {
			return GcStatisticAttribute.getEntry((GcStatisticValueElement)element,
					value.getGcStatisticData(), sumValue.getGcStatisticData());
		} else {
			return GcEventAttribute.getEntry((GcEventStatisticValueElement)element,
					statistic.getValue(row), statistic.getValue());
		}
	}

	/**
	 * Assemble a '|' separated list of columns which should be shown by default
	 * @param columnTags The tags which are actually shown by default.
	 * @return The list
	 */
	private static String getColumnVisibility(List<String> columnTags) {
		// Joins the tags with '|' and no leading or trailing separator: ["a","b","c"] gives
		// "a|b|c", one tag gives just that tag, and an empty list gives "".
		StringBuilder result = new StringBuilder();
		boolean isFirst = true;
		for (String tag : columnTags) {
			if (!isFirst) { result.append("|"); } //$NON-NLS-1$
			result.append(tag);
			isFirst = false;
		}
		return result.toString();
	}
	/**
	 * Assemble a '|' separated list of columns which should be shown by default
	 * @param columnElements The elements whose columns are shown by default.
	 * @return The list
	 */
	private static String getColumnVisibility(StatisticValueElement[] columnElements) {
		// Collects each element's column tag in array order and joins them with the list overload.
		ArrayList<String> tags = new ArrayList<String>(columnElements.length);
		for (StatisticValueElement element : columnElements) {
			tags.add(element.getColumnTag());
		}
		return getColumnVisibility(tags);
	}
}
