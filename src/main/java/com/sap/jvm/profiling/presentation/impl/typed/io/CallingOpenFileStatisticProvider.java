/*
 * Shows I/O statistics per opened file name for one filter. The filter is carried in the last
 * element of this provider's resource name. getStatisticName reads it from there and passes it to
 * the snapshot-side creation element, so the resource name must end with the presentation-side
 * provider element. Column 0 is the file name and later columns are self-and-total values.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.io.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingOpenFileStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingOpenFileStatisticProvider extends IOTableProvider<CallingOpenFileStatistic> {

	public CallingOpenFileStatisticProvider(ResourceName resourceName) {
		// The false flag differs from the method and package views and is handed unchanged to the
		// spec builder. The file phrase fills the {0} placeholder.
		super(resourceName, I18n._t(TextType.XTBS, "Open Files"), "views/io_file_statistic.png",
                ProviderUtils.getSelfAndTotalSpec(resourceName, false, SumBehavior.SUM_NONE,
                I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this file")).prepend(
                I18n._t(TextType.XCOL, "Name"), I18n._t(TextType.XTOL, "The name of the file"), 73, NormalFileName.class, "file_name"));
	}
	
	@Override
	public ProviderEntry getEntry(int node, int column) {
		if (column == 0) {
			// The key of the row is wrapped as a file name cell. Other indices drop by one to
			// address the value columns.
			return new NormalFileName(statistic.getKey(node));
		} else {
			// The cast throws ClassCastException if the statistic is not a
			// SelfAndTotalValueStatistic.
			return ProviderUtils.getEntry(node, column - 1, (SelfAndTotalValueStatistic)statistic, this);
		}
	}

	@Override
	public Column getColumn(int column) {
		if (column == 0) {
			return statistic.getKeyColumn();
		} else {
			return ProviderUtils.getColumn(column - 1, (SelfAndTotalValueStatistic)statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		// Two Elements classes are involved: the imported presentation one names this provider,
		// and the fully qualified snapshot one creates the statistic. The cast throws
		// ClassCastException if the resource name ends with any other element.
		Elements.CreateCallingOpenFileStatisticProvider createElement = (Elements.CreateCallingOpenFileStatisticProvider) getResourceName().getLastElement();
		ResourceName filterName = createElement.getName();
		// The last element is replaced, so the filter name is kept only inside the new creation
		// element.
		return getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.io.Elements.CreateCallingOpenFileStatistic(filterName));
	}
	
}
