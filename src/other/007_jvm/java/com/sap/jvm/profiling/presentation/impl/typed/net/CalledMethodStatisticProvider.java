/*
 * Shows the called-method statistic as a flat table, one row per method, with a Method column
 * ahead of the self and total value columns. getStatisticName tells the inherited base which
 * statistic resource to load into `statistic`, and getEntry reads cells from it by entry id.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledMethodStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for the called method statistic.
 */
public final class CalledMethodStatisticProvider extends NetworkTableProvider<CalledMethodStatistic> {
	
	/**
	 * Creates a provider instance.
	 * @param resourceName the resource name
	 */
	public CalledMethodStatisticProvider(ResourceName resourceName) {
		// Same layout as the package tree view, but the entity text reads "this method" and the
		// first column holds NormalMethod entries.
		super(resourceName, I18n._t(I18n.TextType.XTBS, "Methods (Flat)"), "views/method_statistic_called.png", ProviderUtils.getSelfAndTotalSpec(resourceName, true, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}","this method")).prepend(I18n._t(I18n.TextType.XCOL, "Method"), I18n._t(I18n.TextType.XTOL, "The method name"), 1, true, NormalMethod.class, "method", true, true));
	}
	
	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		// Column 0 wraps the method key stored for this entry id.
		if(column == 0)
			return new NormalMethod(statistic.getKey(entryId));
		// The index drops by one because of the prepended Method column, and the statistic is cast
		// so the shared helper can read its self and total values.
		return ProviderUtils.getEntry(entryId, column-1, (SelfAndTotalValueStatistic)statistic, this);
	}
	
	@Override
	public Column getColumn(int columnIndex) {
		return null;
	}

	@Override
	protected ResourceName getStatisticName() {		
		// Replaces the last element of this provider's resource name with the element that creates
		// the called-method statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatistic());
	}
}
