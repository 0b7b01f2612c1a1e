package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Creates a {@link StatisticProvider} offering the possibility to execute a
 * called filter statistic by using the specified filters as input.
 * <p>
 * An instance of {@link CreateCalledFilterStatisticProvider} must have one
 * {@link MethodFilter} array during the creation.
 */
public final class CreateCalledFilterStatisticProvider extends ElementWithMethodFilters implements ResourceNameElement {

	private static final String TAG = "create called filter statistic provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Constructor from a {@link MethodFilter} array.
	 * 
	 * @param filters
	 *            {@link MethodFilter} array
	 */
	public CreateCalledFilterStatisticProvider(MethodFilter[] filters) {
		super(filters);
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 */
	public CreateCalledFilterStatisticProvider(ResourceReader reader) throws IOException {
		super(reader);
	}

	/**
	 * Equal only to this exact class with filters the superclass judges equal. The tree provider
	 * built on the same filters is never equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CreateCalledFilterStatisticProvider) {
			return super.equals(obj);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The XOR with a class-specific constant keeps this hash apart from other filter elements
		// built on the same filters.
		return 0x252822 ^ super.hashCode();
	}

	@Override
	public String toString() {
		return "the called filter statistic provider for the performance hotspot trace containing the following "
				+ getFilters().length + " filters:" + getFiltersAsString(true);
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		// The serialized form is only the filter list. It must stay the counterpart of
		// super(reader) in the reader constructor.
		writeFilters(writer);
	}
}
