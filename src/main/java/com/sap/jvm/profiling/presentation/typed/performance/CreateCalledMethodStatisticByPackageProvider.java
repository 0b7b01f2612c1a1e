package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Resource name element requesting a called method statistic by package
 * provider for the performance hotspot trace.
 */
public final class CreateCalledMethodStatisticByPackageProvider implements ResourceNameElement {

	private static final String TAG = "create called method statistic by package provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a new instance.
	 */
	public CreateCalledMethodStatisticByPackageProvider() {
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 */
	public CreateCalledMethodStatisticByPackageProvider(ResourceReader reader) throws IOException {
	}

	/**
	 * No fields exist, so every instance of this class is equal to every other.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodStatisticByPackageProvider;
	}

	@Override
	public int hashCode() {
		// Taken from the constant toString text, so equal instances hash alike. Any change to that
		// text alters the hash.
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return "called method statistic by paqckage provider for the performance hotspot trace";
	}

	/**
	 * Writes nothing. The reader constructor reads nothing, and the two must stay in step.
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException {
	}
}
