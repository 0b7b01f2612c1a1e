package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Resource name element requesting a called method statistic by class loader
 * provider for the performance hotspot trace.
 */
public final class CreateCalledMethodStatisticByClassLoaderProvider implements ResourceNameElement {

	private static final String TAG = "create called method statistic by class loader provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a new instance.
	 */
	public CreateCalledMethodStatisticByClassLoaderProvider() {
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 */
	public CreateCalledMethodStatisticByClassLoaderProvider(ResourceReader reader) throws IOException {
	}

	/**
	 * Holds no state, so all instances of this class compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodStatisticByClassLoaderProvider;
	}

	@Override
	public int hashCode() {
		// Hashes the constant toString text so that equal instances agree. Rewording the text
		// changes the hash.
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return "called method statistic by class loader provider for the performance hotspot trace";
	}

	/**
	 * Nothing is written, matching the reader constructor, which reads nothing. Adding data
	 * requires changing both.
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException {
	}
}
