package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Resource name element requesting a calling method statistic by class
 * provider for the performance hotspot trace.
 */
public final class CreateCallingMethodStatisticByClassProvider implements ResourceNameElement {

	private static final String TAG = "create calling method statistic by class provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a new instance.
	 */
	public CreateCallingMethodStatisticByClassProvider() {
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 */
	public CreateCallingMethodStatisticByClassProvider(ResourceReader reader) throws IOException {
	}

	/**
	 * Stateless, so any two instances of this class compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodStatisticByClassProvider;
	}

	@Override
	public int hashCode() {
		// Based on the fixed toString text so that equal instances share a hash. Rewording the
		// text changes the hash code.
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return "calling method statistic by class provider for the performance hotspot trace";
	}

	/**
	 * The serialized form is empty. It must stay in step with the reader constructor, which
	 * consumes nothing.
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException {
	}
}
