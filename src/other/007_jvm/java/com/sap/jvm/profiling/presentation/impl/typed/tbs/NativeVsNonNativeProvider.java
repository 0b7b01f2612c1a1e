/*
 * Presents time-based samples split into native and non-native methods as a two-row value set.
 * getStatisticName builds two method filters from the session of the parent resource name and
 * appends a statistic-creation element built from them to that name. The filters are stored in a
 * field that getRowType reads, so getRowType returns null until getStatisticName has succeeded.
 * Row 0 is native and row 1 is non-native for the color tags, names, tool tips and filters alike.
 * Entries are delegated to ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.FilterParseException;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.MethodTypeStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.tracing.Trace;

/**
 * The NativeVsNonNativeProvider serves the data from 
 * <code>MethodTypeStatistic</code>.
 * 
 * @see com.sap.jvm.profiling.snapshot.tbs.MethodTypeStatistic
 */
public class NativeVsNonNativeProvider extends
		PerformanceHotspotValueSetProvider<MethodTypeStatistic, MethodFilter> {

	/**
	 * The filters for native and non-native methods.
	 */
	private MethodFilter[] filters;

	/**
	 * Creates a <code>NativeVsNonNativeProvider</code>.
	 * 
	 * @param resourceName
	 *            The resource name.
	 */
	public NativeVsNonNativeProvider(ResourceName resourceName) {
		// The sample description fills the entity "methods" into the localized pattern; the title,
		// icon path and resource name go to the superclass.
		super(ProviderUtils.getSampleSpec(resourceName, I18n.__(
				"Entity, ex: ... affected by {0}, ... time spent in {0}", //$NON-NLS-1$
				"methods")), I18n._t(TextType.XTBS, "Native Vs. Non-Native"), //$NON-NLS-1$ //$NON-NLS-2$
				"profiling/native_vs_nonnative.gif", //$NON-NLS-1$
				resourceName);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.presentation.impl.typed.tbs.PerformanceHotspotValueSetProvider#getStatisticName()
	 */

	protected ResourceName getStatisticName() {
		// Dropping the last element of this provider's resource name gives the name that the
		// statistic element is appended to, and the session needed to parse the filters.
		ResourceName statisticName = this.getResourceName().stripLastElement();
		ProfilingSession session = statisticName.getSession();
		try {
			// Array order fixes row order: index 0 is native and index 1 is non-native, matching
			// the literal arrays in the row methods below; each call replaces the field.
			this.filters = new MethodFilter[] {
					new MethodFilter(session, "native", "is_native"), //$NON-NLS-1$ //$NON-NLS-2$
					new MethodFilter(session, "non-native", "!is_native") }; //$NON-NLS-1$ //$NON-NLS-2$

			// The array handed to the statistic element is the same one kept in the field, so
			// statistic rows and getRowType agree in order.
			return statisticName.addElement(new Elements.CreateMethodTypeStatistic(
					this.filters));
		} catch (FilterParseException e) {
			// A parse failure is only traced; the field keeps its earlier value, which is null on
			// the first call.
			Trace.error("Could not create method filter", e); //$NON-NLS-1$
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see ValueSetProvider#getNrOfRows()
	 */
	public int getNrOfRows() {
		// The count comes from the statistic, but the row lookups below only accept 0 or 1; any
		// other index throws ArrayIndexOutOfBoundsException.
		return this.statistic.size();
	}

	/*
	 * (non-Javadoc)
	 * @see ValueSetProvider#getRowColorTag(int)
	 */
	public String getRowColorTag(int row) {
		return new String[] { "performance.graph.native", //$NON-NLS-1$
				"performance.graph.non-native" } [row]; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see ValueSetProvider#getRowName(int)
	 */
	public String getRowName(int row) {
		// Localized names are looked up again on every call.
		return new String[] {
				I18n._t(TextType.XCOL, "Native"),
				I18n._t(TextType.XCOL, "Non Native") } [row]; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see ValueSetProvider#getRowToolTip(int)
	 */
	public String getRowToolTip(int row) {
		return new String[] { I18n._t(TextType.XTOL, "Time spent in native methods"),
				I18n._t(TextType.XTOL, "Time spent in non-native methods")} [row]; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see ValueSetProvider#getRowType(int)
	 */
	public MethodFilter getRowType(int row) {
		// Null until getStatisticName has filled the field.
		return this.filters[row];
	}

	/*
	 * (non-Javadoc)
	 * @see Provider#getEntry(int, int)
	 */
	public Quantity getEntry(int row, int column) {
		// The statistic is cast to ValueStatistic, and this provider is passed along to
		// ProviderUtils.
		return (Quantity) ProviderUtils.getEntry(row, column,
				(ValueStatistic) this.statistic, this);
	}
}
