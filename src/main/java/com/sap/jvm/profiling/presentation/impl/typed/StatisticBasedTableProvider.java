/*
 * A base for typed table providers whose rows come from a Statistic. The row count is fixed to the
 * statistic's size, and subclasses cannot override it.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTableProvider;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.util.Statistic;

/**
 * Abstract extension of {@link TypedTableProvider}, which is backed by a {@link Statistic} object.
 * 
 */
public abstract class StatisticBasedTableProvider<T extends Statistic> extends TypedTableProvider<T> {

	protected StatisticBasedTableProvider(final ResourceName name, final String title, final String iconKey, final TypedColumnSpec columnSpec) {
		super(name, title, iconKey, columnSpec);
	}

	@Override
	public final int getNrOfRows() {
		// Each element of the inherited statistic field counts as one table row.
		return this.statistic.size();
	}

}
