/*
 * Shows a called array length histogram, with one row per array length range from the shared
 * histogram base class. Values come from a self-and-total statistic whose column spec is labelled
 * by array length and uses SUM_SELF.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledArrayLengthHistogram;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Provider that displays a {@link CalledArrayLengthHistogram}.
 */
public class CalledArrayLengthHistogramProvider
		extends AbstractArrayLengthHistogramProvider<CalledArrayLengthHistogram> {

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            The resource name that refers to this provider
	 */
	public CalledArrayLengthHistogramProvider(ResourceName name) {
		super(name,
				ProviderUtils.getSelfAndTotalSpec(name, I18n.___2("array length"), false, false, SumBehavior.SUM_SELF),
				I18n._t(I18n.TextType.XTBS, "Array Length Histogram"), "decorators/bar_chart.gif");
	}

	@Override
	protected ResourceName getStatisticName() {
		// The statistic is found beside this provider: the last name element is replaced by the
		// element that creates the histogram.
		ResourceName baseName = getResourceName().stripLastElement();
		return baseName.addElement(new Elements.CreateCalledArrayLengthHistogram());
	}

	@Override
	public Quantity getEntry(int row, int column) {
		// The self-and-total cast matches the spec built in the constructor.
		return ProviderUtils.getEntry(row, column, (SelfAndTotalValueStatistic) statistic, this);
	}
}
