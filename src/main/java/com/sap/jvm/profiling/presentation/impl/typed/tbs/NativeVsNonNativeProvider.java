package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.FilterParseException;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.MethodTypeStatistic;
import com.sap.jvm.tracing.Trace;

/**
 * Provider showing a simple native / non-native breakdown of the profiling data
 * 
 */
public class NativeVsNonNativeProvider extends PerformanceHotspotValueSetProvider<MethodTypeStatistic, MethodFilter> {

	/**
	 * Assigned only in getStatisticName. getRowType and getEntry read it, so they rely on that
	 * method having run and on the filter creation having succeeded.
	 */
	private MethodFilter[] filters;

	/**
	 * Creates a new instance
	 * 
	 * @param sourceResourceName the source resource name
	 */
	public NativeVsNonNativeProvider(ResourceName sourceResourceName) {
		super(ProviderUtils.getSampleSpec(sourceResourceName, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "methods")), I18n._t(I18n.TextType.XTBS, "Native Vs. Non-Native"), "profiling/native_vs_nonnative.gif", sourceResourceName);
	}

	@Override
	protected ResourceName getStatisticName() {
		ResourceName snapshotName = getResourceName().stripLastElement();
		ProfilingSession session = snapshotName.getSession();
		try {
			// The array order fixes the row order: row 0 is native and row 1 is non-native,
			// matching the color tag, name and tooltip arrays.
			this.filters = new MethodFilter[] { new MethodFilter(session, "native", "is_native"), new MethodFilter(session, "non-native", "!is_native") };

			return (snapshotName.addElement(new Elements.CreateMethodTypeStatistic(this.filters)));
		} catch (FilterParseException e) {
			Trace.error("Could not create method filter", e);

			return null;
		}
	}

	@Override
	public int getNrOfRows() {
		// The count comes from the statistic built from the two filters, while the label arrays
		// below hold exactly two entries.
		return statistic.size();
	}

	@Override
	public String getRowColorTag(int row) {
		return (new String[] { "performance.graph.native", "performance.graph.non-native" })[row];
	}

	@Override
	public String getRowName(int row) {
		return (new String[] { I18n._t(I18n.TextType.XCOL, "Native"), I18n._t(I18n.TextType.XCOL, "Non Native") })[row];
	}

	@Override
	public String getRowToolTip(int row) {
		return (new String[] { I18n._t(I18n.TextType.XTOL, "Time spent in native methods"), I18n._t(I18n.TextType.XTOL, "Time spent in non-native methods") })[row];
	}

	@Override
	public MethodFilter getRowType(int row) {
		return filters[row];
	}

	@Override
	public Quantity getEntry(int row, int column) {
		assert (row == 0 || row == 1);
		int orderedRow = row;
		// since we don't know the ordering of the statistic (==the snapshot has an arbitrary order), compare the filters and use the order in the statistics as we use it when creating the graph
		if (statistic.getKey(0) != getRowType(0)) {
			// The check is a reference comparison against the native filter instance. For example,
			// if the statistic lists non-native first, row 0 (Native) reads statistic index 1 and
			// row 1 reads index 0.
			orderedRow = 1 - row;
		}
		// The cast relies on ProviderUtils returning a Quantity for every column of this
		// provider's spec.
		return (Quantity) ProviderUtils.getEntry(orderedRow, column, statistic, this);
	}
}
