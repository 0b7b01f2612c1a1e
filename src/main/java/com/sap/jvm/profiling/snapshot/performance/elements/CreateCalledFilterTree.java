package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Recording trigger for a method tree with leaf method filters.
 * @see ElementWithMethodFilters#getFilters()
 */
public final class CreateCalledFilterTree extends ElementWithMethodFilters implements ResourceNameElement{

	private static final String TAG = "create called filter tree for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for a called filter tree with a given set of filters.
	 * @param filters the filter set of the called filter tree recording trigger
	 */
	public CreateCalledFilterTree(MethodFilter[] filters) {
		super(filters);
	}
	
	/**
	 * Constructs a recording trigger for capturing the called filter tree from a resource given
	 * by a {@link ResourceReader}
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCalledFilterTree(ResourceReader in) throws IOException {
		super(in);
	}

	/**
	 * Only another CreateCalledFilterTree can match. Since the class is final, that means the
	 * exact class, and the filter comparison is left to the superclass.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof CreateCalledFilterTree) {
			return super.equals(obj);
		}else{
			return false;
		}
	}

	public int hashCode() {
		// The per-class constant makes this hash differ from a CreateCalledFilterStatistic's
		// whenever both get the same super.hashCode(). XOR with two different constants never
		// gives the same result.
		return 0x32874624 ^ super.hashCode();
	}

	public String toString() {
		return "the called filter tree  for the performance hotspot trace containing the following "
				+ getFilters().length + " filters:" + getFiltersAsString(true);
	}

	/**
	 * Only the filters are written, and the reader constructor hands all reading to the
	 * superclass.
	 */
	public void write(ResourceWriter out) throws IOException {
		writeFilters(out);
	}
}
