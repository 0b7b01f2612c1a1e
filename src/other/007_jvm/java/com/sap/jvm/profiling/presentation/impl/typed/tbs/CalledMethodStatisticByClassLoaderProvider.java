/*
 * Shows a flat table of time statistics grouped by class loader by wrapping a
 * CalledMethodStatisticByClassLoader in the table-provider base. The constructor prepends a single
 * class-loader column to the self-and-total columns. Because of that column, getEntry and
 * getColumn map visible column 0 to the row key and shift all other indices down by one.
 * getStatisticName swaps the last element of the resource name for a parameterless
 * statistic-creation element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledMethodStatisticByClassLoaderProvider extends
		PerformanceHotspotTableProvider<CalledMethodStatisticByClassLoader> {
	public CalledMethodStatisticByClassLoaderProvider(ResourceName resourceName) {
		super(
				resourceName,
				I18n._t(I18n.TextType.XTBS, "Class Loaders"),
				"types/class_loader.gif",
				ProviderUtils
						.getSelfAndTotalSpec(
								resourceName,
								I18n.__(
										"Entity (plural), ex: total time {0} were running",
										"methods of this class loader"), true,
								true)
						.prepend(
							I18n._t(I18n.TextType.XCOL, "Class loader"),
							I18n._t(I18n.TextType.XTOL,
									"The class loader"),
							1, true, NormalClassLoader.class, "class_loader", true, true));
	}

	@Override
	public ProviderEntry getEntry(int row, int column) {
	    // Column 0 wraps the row's class-loader key. Every other index drops by one, so visible
	    // column 1 reads statistic column 0.
	    if (column == 0) {
	        return new NormalClassLoader(statistic.getKey(row));
	    } else {
	        return ProviderUtils.getEntry(row, column - 1, statistic, this);
	    }
	}

    @Override
    public Column getColumn(int column) {
        // Mirrors the index shift in getEntry so that column metadata matches the entries.
        if (column == 0) {
            return statistic.getKeyColumn();
        } else {
            return ProviderUtils.getColumn(statistic, column - 1);
        }
    }

	@Override
	protected ResourceName getStatisticName() {
		// No data is read from the dropped last element; the new element has no parameters.
		return getResourceName().stripLastElement().addElement(
				new Elements.CreateCalledMethodStatisticByClassLoader()
						);
	}
}
