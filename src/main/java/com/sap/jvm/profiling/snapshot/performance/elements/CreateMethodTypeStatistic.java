package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Recording trigger for a method type statistic report.
 */
public class CreateMethodTypeStatistic extends ElementWithMethodFilters implements ResourceNameElement{

	private static final String TAG = "create method type statistic for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for a method type statistic with a given set of filters.
	 */
	public CreateMethodTypeStatistic(MethodFilter[] filters) {
		// The filter array goes to the superclass, which alone holds it.
		super(filters);
	}
	
	/**
	 * Constructs a recording trigger for capturing the method type statistic from a resource given
	 * by a {@link ResourceReader}.
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateMethodTypeStatistic(ResourceReader in) throws IOException {
		super(in);
	}

	/**
	 * Equality needs a CreateMethodTypeStatistic and then defers to the superclass for the
	 * filters. This class is not final, so instanceof also admits subclasses.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof CreateMethodTypeStatistic) {
			return super.equals(obj);
		}else{
			return false;
		}
	}

	public int hashCode() {
		// XOR with a constant that differs from those of the called filter triggers keeps this
		// hash apart from theirs whenever super.hashCode() is the same.
		return 0x32874223^super.hashCode();
	}

	public String toString() {
		return "the method type statistic  for the performance hotspot trace containing the following "
				+ getFilters().length + " filters:" + getFiltersAsString(true);
	}

	/**
	 * Only the filters are written, and the reader constructor leaves all reading to the
	 * superclass, so the two stay in step.
	 */
	public void write(ResourceWriter out) throws IOException {
		writeFilters(out);
	}

}
