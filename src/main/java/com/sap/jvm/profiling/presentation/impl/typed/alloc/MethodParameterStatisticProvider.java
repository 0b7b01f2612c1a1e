/*
 * Presents allocation figures per method parameter definition as a table. A definition-name column
 * and an invocation-count column come before the self-and-total columns that ProviderUtils builds
 * with SUM_SELF. The constructor's spec, getEntry and getColumn share one index layout. Index 0 is
 * the key, index 1 is the invocation count taken from the statistic's other value, and indexes 2
 * onward map to the spec's own columns with two subtracted.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterSpec;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.alloc.MethodParameterStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class MethodParameterStatisticProvider extends AllocationTableProvider<MethodParameterStatistic> {

	public MethodParameterStatisticProvider(final ResourceName resourceName) {
		super(
		    resourceName,
		    I18n._t(I18n.TextType.XTBS, "Method Parameters"),
		    "views/method_parameter_statistic.gif",
		    ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this method"), false, false, SumBehavior.SUM_SELF)
		        .prepend(
		    	    I18n._t(I18n.TextType.XCOL, "Invocations"),
		    	    I18n._t(I18n.TextType.XTOL, "The number of method invocations"),
		    	    69,
		    	    NrOfInvocations.class,
			        "nr_method_invocations"
		        ).prepend(
		    	    I18n._t(I18n.TextType.XCOL, "Parameter Definition"),
		    	    I18n._t(I18n.TextType.XTOL, "The name of the parameter definition"),
		    	    41,
		    	    NormalParameterSpec.class,
			        "method_parameter_definition"
		        )
		);
	}

	@Override public ProviderEntry getEntry(final int entryId, final int column) {
		if(column == 0) {
			// Only the key's name is shown, while getColumn still hands back the whole key column
			// for index 0.
			return new NormalParameterSpec(this.statistic.getKey(entryId).getName());
		}
		if(column == 1) {
			// Pairs the entry's invocation total with the total that getOther() returns when
			// called without an entry id.
			return NrOfInvocations.PROTOTYPE.create(this.statistic.getOther(entryId).getTotalInvocations(), this.statistic.getOther().getTotalInvocations());
		}
		// Index 2 here becomes index 0 of the self-and-total spec.
		return ProviderUtils.getEntry(entryId, column - 2, this.statistic, this);
	}

	@Override public Column getColumn(final int columnIndex) {
		if(columnIndex == 0) {
			return this.statistic.getKeyColumn();
		}
		if(columnIndex == 1) {
			return this.statistic.getOtherColumn();
		}
		return ProviderUtils.getColumn(this.statistic, columnIndex - 2);
	}

	@Override protected ResourceName getStatisticName() {
		// The statistic's name is this provider's resource name with its last element swapped for
		// a method-parameter creation element.
		return this.getResourceName().stripLastElement().addElement(new Elements.CreateMethodParameterStatistic());
	}
}
