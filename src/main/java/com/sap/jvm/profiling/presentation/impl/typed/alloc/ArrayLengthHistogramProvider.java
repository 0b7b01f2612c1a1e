package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.ArrayLengthHistogram;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

/**
 * A provider for a {@link ArrayLengthHistogram}s that displays object sizes
 * and numbers of instances per range of array length.
 */
public class ArrayLengthHistogramProvider extends AbstractArrayLengthHistogramProvider<ArrayLengthHistogram> {

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            the resource name of this provider
	 */
	public ArrayLengthHistogramProvider(ResourceName name) {
		super(name,
				ProviderUtils.getBytesAndObjectsSpec(name), I18n._t(I18n.TextType.XTBS, "Array Length Histogram"),
				"decorators/bar_chart.gif");
	}

	/*
	 * The statistic is derived from the parent of this provider's resource name.
	 */
	@Override
	protected ResourceName getStatisticName() {
		// The statistic is a sibling of this resource: the last name element is replaced by
		// CreateArrayLengthHistogram.
		ResourceName baseName = getResourceName().stripLastElement();
		return baseName.addElement(new Elements.CreateArrayLengthHistogram());
	}

	@Override
	public Quantity getEntry(int row, int column) {
		// The cast requires the statistic to be a ValueStatistic, and the columns must match the
		// bytes-and-objects spec.
		return ProviderUtils.getEntry(row, column, (ValueStatistic) statistic, this);
	}
}
