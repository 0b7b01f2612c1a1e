/*
 * Serves a table of blocking statistics grouped by the class loader of the calling method. The
 * loader is shown in column 0, and the blocking self-and-total columns built by ProviderUtils
 * follow it. Cells and columns after 0 are delegated to ProviderUtils with the index shifted down
 * by one. The statistic is named from this provider's resource name with its last element
 * replaced.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import static com.sap.jvm.profiling.i18n.I18n.__;
import static com.sap.jvm.profiling.i18n.I18n._t;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XCOL;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTBS;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTOL;

import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider implementation for calling method regarding class loaders
 */
public final class BlockingCallingMethodStatisticByClassLoaderProvider extends SynchronizationTableProvider<BlockingCallingMethodStatisticByClassLoader> {

	/**
	 * Constructor with the given resource name
	 * @param resName name of the resource
	 */
	public BlockingCallingMethodStatisticByClassLoaderProvider(final ResourceName resName) {
		// Unlike the thread providers, this one passes true and SumBehavior.SUM_NONE to the spec,
		// as do the other calling-method providers. The prepended Loader column is the one treated
		// as column 0 below.
		super(resName, _t(XTBS, "Blocking Class Loaders"), "types/class_loader.gif", 
				ProviderUtils.getBlockingSelfAndTotalSpec(resName, __("Entity, ex: total time {0} was running", "any method loaded by this class loader"), __("blocked Entity, ex: something was blocking {0}", "another method"), true, SumBehavior.SUM_NONE).prepend(_t(XCOL, "Loader"), _t(XTOL, "The class loader"), 41, NormalClassLoader.class, "class_loader"));
	}

	@Override
	public ProviderEntry getEntry(final int key, final int column) {
		if(column == 0) {
			// The row key is wrapped as a NormalClassLoader for display.
			return new NormalClassLoader(statistic.getKey(key));
		}
		// Table column 1 maps to spec column 0; for example, table column 3 reads spec column 2.
		return ProviderUtils.getEntry(key, column-1, (SelfAndTotalValueStatistic) statistic, this);
	}

	@Override
	public Column getColumn(final int columnIndex) {
		if(columnIndex == 0) {
			// Column 0 is backed by the statistic's key column.
			return statistic.getKeyColumn();
		}
		// Uses the same one-column shift as getEntry, so headers and cells stay aligned.
		return ProviderUtils.getColumn(columnIndex-1, (SelfAndTotalValueStatistic) statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		// Replaces the last element of this provider's resource name with the element that creates
		// the per-class-loader statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCallingMethodStatisticByClassLoader());
	}
}
