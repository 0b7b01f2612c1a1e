package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Resource name element requesting a calling method statistic by package tree
 * provider for the performance hotspot trace.
 */
public final class CreateCallingMethodStatisticByPackageTreeProvider implements ResourceNameElement {

	private static final String TAG = "create calling method statistic by package tree provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a new instance.
	 */
	public CreateCallingMethodStatisticByPackageTreeProvider() {
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 */
	public CreateCallingMethodStatisticByPackageTreeProvider(ResourceReader reader) throws IOException {
	}

	/**
	 * No fields exist, so every instance of this class equals every other.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodStatisticByPackageTreeProvider;
	}

	@Override
	public int hashCode() {
		// Taken from the fixed toString text so that equal instances agree on a hash. Editing the
		// text changes the hash code.
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return "calling method statistic by package tree provider for the performance hotspot trace";
	}

	/**
	 * The serialized form is empty. It must stay the counterpart of the reader constructor, which
	 * consumes nothing.
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException {
	}
}
