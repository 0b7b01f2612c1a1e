package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Resource name element requesting a calling method statistic by class loader
 * provider for the performance hotspot trace.
 */
public final class CreateCallingMethodStatisticByClassLoaderProvider implements ResourceNameElement {

	private static final String TAG = "create calling method statistic by class loader provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a new instance.
	 */
	public CreateCallingMethodStatisticByClassLoaderProvider() {
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 */
	public CreateCallingMethodStatisticByClassLoaderProvider(ResourceReader reader) throws IOException {
	}

	/**
	 * Has no fields, so every instance of this class equals every other one.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodStatisticByClassLoaderProvider;
	}

	@Override
	public int hashCode() {
		// Derived from the constant toString text so that equal instances hash alike. Editing that
		// text changes the hash.
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return "calling method statistic by class loader provider for the performance hotspot trace";
	}

	/**
	 * Writes nothing, matching the reader constructor, which reads nothing. Any added data needs
	 * both sides.
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException {
	}
}
