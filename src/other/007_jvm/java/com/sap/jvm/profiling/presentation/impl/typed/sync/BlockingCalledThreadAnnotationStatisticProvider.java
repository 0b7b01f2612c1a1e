/*
 * Shows a blocking statistic keyed by thread annotation as a table. Column 0 holds the annotation,
 * and every later column comes from the shared blocking self-and-total spec. The constructor
 * prepends that key column to the spec, so getEntry and getColumn both subtract one from any index
 * above zero before handing it to ProviderUtils, and the three must change together. The statistic
 * is found by swapping the last element of the resource name for one built from the annotation
 * slot read out of that same name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingCalledThreadAnnotationStatisticProvider extends SynchronizationTableProvider<BlockingCalledThreadAnnotationStatistic> {

	/**
	 * Annotation context looked up from the resource name and handed to each annotation entry
	 * built for column 0.
	 */
	private final ThreadAnnotationContext context;
	
	public BlockingCalledThreadAnnotationStatisticProvider(ResourceName resourceName) {
		super(
			resourceName, 
			ThreadAnnotationUtil.getBlockingAnnotationTitle(resourceName), 
			ThreadAnnotationUtil.getAnnotationIconKey(resourceName), 
			ProviderUtils.getBlockingSelfAndTotalSpec(resourceName,
					ThreadAnnotationUtil.getContext(resourceName).getActiveEntityText(), ThreadAnnotationUtil.getContext(resourceName).getAffectingAnotherText(), false)
				.prepend(
					ThreadAnnotationUtil.getContext(resourceName).getColumnDescription(), 
					ThreadAnnotationUtil.getContext(resourceName).getToolTip(), 
					1, true, 
					NormalThreadAnnotation.class, 
					ThreadAnnotationUtil.getContext(resourceName).getKey(), true, true)
		);
		this.context = ThreadAnnotationUtil.getContext(resourceName);
	}

	@Override
	public ProviderEntry getEntry(int row, int column) {
		if (column == 0) {
			return new NormalThreadAnnotation(this.statistic.getKey(row).toString(), context);
		} else {
			// For example, table column 3 is read as spec column 2.
			return ProviderUtils.getEntry(row, column - 1, this.statistic, this);
		}
	}

	@Override
	public Column getColumn(int columnNumber) {
		if (columnNumber == 0) {
			return ((BlockingCalledThreadAnnotationStatistic) this.statistic).getKeyColumn();
		} else {
			return ProviderUtils.getColumn(columnNumber - 1, this.statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		int slot = SnapshotResouceUtil.getAnnotationSlot(getResourceName());
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCalledThreadAnnotationStatistic(slot));
	}
}
