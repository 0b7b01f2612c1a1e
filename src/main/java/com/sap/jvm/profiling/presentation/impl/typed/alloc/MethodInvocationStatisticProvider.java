/*
 * Presents a method-invocation allocation statistic as a table. An id column and an
 * invocation-count column sit before the self-and-total columns from ProviderUtils, which sum with
 * SUM_SELF and word their labels around "this method". The spec built in the constructor, getEntry
 * and getColumn share one index layout. Column 0 is the key, column 1 is the entry's invocation
 * count, and every later column is forwarded with two subtracted.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodInvocationId;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.alloc.MethodInvocationStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class MethodInvocationStatisticProvider extends AllocationTableProvider<MethodInvocationStatistic> {

	public MethodInvocationStatisticProvider(final ResourceName resourceName) {
		super(
		    resourceName,
		    I18n._t(I18n.TextType.XTBS, "Method Invocations"),
		    "views/method_invocation_statistic.gif",
		    ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this method"), false, false, SumBehavior.SUM_SELF)
		        .prepend(
		    	    I18n._t(I18n.TextType.XCOL, "Invocations"),
		    	    I18n._t(I18n.TextType.XTOL, "The number of method invocations"),
		    	    69,
		    	    NrOfInvocations.class,
			        "nr_method_invocations"
		        ).prepend(
		    	    I18n._t(I18n.TextType.XCOL, "Id"),
		    	    I18n._t(I18n.TextType.XTOL, "The id of the method invocation"),
		    	    41,
		    	    NormalMethodInvocationId.class,
			        "method_invocation_index"
		        )
		);
	}

	@Override public ProviderEntry getEntry(final int entryId, final int column) {
		if(column == 0) {
			return new NormalMethodInvocationId(this.statistic.getKey(entryId));
		}
		if(column == 1) {
			// The first argument is the entry's invocation total; the second is the same total
			// read from getOther() with no entry id.
			return NrOfInvocations.PROTOTYPE.create(this.statistic.getOther(entryId).getTotalInvocations(), this.statistic.getOther().getTotalInvocations());
		}
		return ProviderUtils.getEntry(entryId, column - 2, this.statistic, this);
	}

	@Override public Column getColumn(final int columnIndex) {
		if(columnIndex == 0) {
			return this.statistic.getKeyColumn();
		}
		if(columnIndex == 1) {
			// Invocation counts come from the statistic's other column, so sorting or filtering on
			// index 1 uses that column rather than the key.
			return this.statistic.getOtherColumn();
		}
		return ProviderUtils.getColumn(this.statistic, columnIndex - 2);
	}

	@Override protected ResourceName getStatisticName() {
		// The statistic is found by replacing the last element of this provider's resource name
		// with a method-invocation creation element.
		return this.getResourceName().stripLastElement().addElement(new Elements.CreateMethodInvocationStatistic());
	}
}
