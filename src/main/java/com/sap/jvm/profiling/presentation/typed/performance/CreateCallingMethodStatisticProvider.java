package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Resource name element requesting a calling method statistic provider for the
 * performance hotspot trace.
 */
public final class CreateCallingMethodStatisticProvider implements ResourceNameElement {

	private static final String TAG = "create calling method statistic provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a new instance.
	 */
	public CreateCallingMethodStatisticProvider() {
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 */
	public CreateCallingMethodStatisticProvider(ResourceReader reader) throws IOException {
	}

	/**
	 * Stateless, so every instance of this class compares equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodStatisticProvider;
	}

	@Override
	public int hashCode() {
		// Derived from the constant toString text, so equal instances hash alike. Rewording the
		// text alters it.
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return "calling method statistic provider for the performance hotspot trace";
	}

	/**
	 * Writes nothing, matching the reader constructor, which reads nothing. Adding data requires
	 * both sides.
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException {
	}
}
