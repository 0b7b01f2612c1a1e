package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Resource name element requesting a called method statistic provider for the
 * performance hotspot trace.
 */
public final class CreateCalledMethodStatisticProvider implements ResourceNameElement {
	private static final String TAG = "create performance called method statistic provider";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a new instance.
	 */
	public CreateCalledMethodStatisticProvider() {
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 */
	public CreateCalledMethodStatisticProvider(ResourceReader reader) throws IOException {
	}

	/**
	 * Stateless, so any two instances of this class compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodStatisticProvider;
	}

	@Override
	public int hashCode() {
		// Hashes the constant toString text, keeping equal instances on one hash. Changing the
		// text changes it.
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return "called method statistic provider for the performance hotspot trace";
	}

	/**
	 * Writes nothing, matching the reader constructor, which reads nothing. Adding data requires
	 * both sides.
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException {
	}
}
