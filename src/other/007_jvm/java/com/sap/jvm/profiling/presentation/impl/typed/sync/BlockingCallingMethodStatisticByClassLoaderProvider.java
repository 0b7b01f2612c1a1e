/*
 * Shows a blocking statistic keyed by class loader, with the loader in column 0 ahead of the
 * shared blocking self-and-total spec. Unlike the thread providers, this one requests the spec
 * with its final flag set to true, and its entity text speaks of any method loaded by the loader.
 * getEntry and getColumn treat column 0 as the key and subtract one from every later index before
 * delegating to ProviderUtils. The statistic is named by swapping the last resource-name element
 * for a class-loader calling-method statistic element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingCallingMethodStatisticByClassLoaderProvider extends SynchronizationTableProvider<BlockingCallingMethodStatisticByClassLoader> {

	public BlockingCallingMethodStatisticByClassLoaderProvider(final ResourceName resourceName) {
		super(
			resourceName, 
			I18n._t(I18n.TextType.XTBS, "Blocking Class Loaders"), 
			"types/class_loader.gif", 
			ProviderUtils.getBlockingSelfAndTotalSpec(resourceName, 
					I18n.__("Entity, ex: total time {0} was running", "any method loaded by this class loader"), 
					I18n.__("blocked Entity, ex: something was blocking {0}", "another method"),
					true)
				.prepend(
						I18n._t(I18n.TextType.XCOL, "Loader"), 
						I18n._t(I18n.TextType.XTOL, "The class loader"), 
						1, true, NormalClassLoader.class, "class_loader", true, true)
			);
	}

	@Override
	public ProviderEntry getEntry(final int row, final int column) {
		if (column == 0) {
			return new NormalClassLoader(this.statistic.getKey(row));
		} else {
			// For example, table column 2 is read as spec column 1.
			return ProviderUtils.getEntry(row, column - 1, this.statistic, this);
		}
	}

	@Override
	public Column getColumn(final int columnNumber) {
		if (columnNumber == 0) {
			return ((BlockingCallingMethodStatisticByClassLoader) this.statistic).getKeyColumn();
		} else {
			return ProviderUtils.getColumn(columnNumber - 1, this.statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCallingMethodStatisticByClassLoader());
	}
}
