package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Recording trigger for a method statistics report with called method filters.
 * @see ElementWithMethodFilters#getFilters()
 */
public final class CreateCalledFilterStatistic extends ElementWithMethodFilters implements ResourceNameElement{

	private static final String TAG = "create called filter statistic for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for a called filter statistic with a given set of filters.
	 * @param filters the filter set of the called filter statistic recording trigger
	 */
	public CreateCalledFilterStatistic(MethodFilter[] filters) {
		super(filters);
	}
	
	/**
	 * Constructs a recording trigger for capturing the called filter statistic from a resource given
	 * by a {@link ResourceReader}
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCalledFilterStatistic(ResourceReader in) throws IOException {
		super(in);
	}

	/**
	 * Only another CreateCalledFilterStatistic can match, and the filter comparison is left to the
	 * superclass. The class is final, so instanceof here means the exact class.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof CreateCalledFilterStatistic) {
			return super.equals(obj);
		}else{
			return false;
		}
	}

	public int hashCode() {
		// XOR with a per-class constant makes this hash differ from a CreateCalledFilterTree's
		// whenever both get the same super.hashCode(). The two constants differ only in the last
		// digit.
		return 0x32874623 ^ super.hashCode();
	}

	public String toString() {
		return "the called filter statistic  for the performance hotspot trace containing the following "
				+ getFilters().length + " filters:" + getFiltersAsString(true);
	}

	/**
	 * Only the filters are written. The reader constructor leaves all reading to the superclass,
	 * so the two stay in step.
	 */
	public void write(ResourceWriter out) throws IOException {
		writeFilters(out);
	}
}
