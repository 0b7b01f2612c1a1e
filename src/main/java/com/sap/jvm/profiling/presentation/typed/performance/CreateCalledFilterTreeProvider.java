package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Creates a {@link TreeProvider} offering the possibility to execute a called
 * filter tree by using the specified filters.
 * <p>
 * An instance of {@link CreateCalledFilterTreeProvider} must have one
 * {@link MethodFilter} array during the creation.
 */
public final class CreateCalledFilterTreeProvider extends ElementWithMethodFilters implements ResourceNameElement {
	private static final String TAG = "create called filter tree provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Constructor from a {@link MethodFilter} array.
	 * 
	 * @param filters
	 *            {@link MethodFilter} array
	 */
	public CreateCalledFilterTreeProvider(MethodFilter[] filters) {
		super(filters);
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 */
	public CreateCalledFilterTreeProvider(ResourceReader reader) throws IOException {
		super(reader);
	}

	/**
	 * Requires this exact class before the superclass compares filters. The statistic provider
	 * with identical filters therefore stays unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CreateCalledFilterTreeProvider) {
			return super.equals(obj);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The XOR with a class-specific constant separates this hash from other elements sharing
		// the same filters and superclass hash.
		return 0x8766233 ^ super.hashCode();
	}

	@Override
	public String toString() {
		return "the called filter tree provider for the performance hotspot trace containing the following "
				+ getFilters().length + " filters: " + getFiltersAsString(true);
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		// Emits only the filters. Whatever is written here must match what super(reader) consumes
		// on the way back.
		writeFilters(writer);
	}
}
