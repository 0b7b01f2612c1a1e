package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Resource name element requesting a called thread name statistic provider for
 * the performance hotspot trace.
 */
public final class CreateCalledThreadNameStatisticProvider implements ResourceNameElement {
	private static final String TAG = "create called thread name statistic provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a new instance.
	 */
	public CreateCalledThreadNameStatisticProvider() {
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 * @throws IOException
	 *             if the {@link ResourceReader} object cannot be used
	 */
	public CreateCalledThreadNameStatisticProvider(ResourceReader reader) throws IOException {
	}

	/**
	 * Holds no state, so all instances of this class are equal to one another.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCalledThreadNameStatisticProvider;
	}

	@Override
	public int hashCode() {
		// Taken from the fixed toString text, keeping equal instances on one hash. Rewording the
		// text alters the hash code.
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return "called thread name statistic provider for the performance hotspot trace";
	}

	/**
	 * The serialized form is empty. It must mirror the reader constructor, which consumes nothing;
	 * change both together.
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException {
	}
}
