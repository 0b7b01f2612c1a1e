package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Resource name element requesting a calling method statistic by package
 * provider for the performance hotspot trace.
 */
public final class CreateCallingMethodStatisticByPackageProvider implements ResourceNameElement {

	private static final String TAG = "create calling method statistic by package provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a new instance.
	 */
	public CreateCallingMethodStatisticByPackageProvider() {
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 */
	public CreateCallingMethodStatisticByPackageProvider(ResourceReader reader) throws IOException {
	}

	/**
	 * Carries no state, so all instances of this class are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodStatisticByPackageProvider;
	}

	@Override
	public int hashCode() {
		// Hashes the constant toString text, keeping equal instances consistent. Changing that
		// text changes the hash code.
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return "calling method statistic by package provider for the performance hotspot trace";
	}

	/**
	 * Writes nothing. This mirrors the reader constructor, which reads nothing; the two must
	 * change together.
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException {
	}
}
