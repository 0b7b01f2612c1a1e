package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Resource name element requesting a calling method tree provider for the
 * performance hotspot trace.
 */
public final class CreateCallingMethodTreeProvider implements ResourceNameElement {
	private static final String TAG = "create calling method tree provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a new instance.
	 */
	public CreateCallingMethodTreeProvider() {
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 */
	public CreateCallingMethodTreeProvider(ResourceReader reader) throws IOException {
	}

	/**
	 * Has no state, so any two instances of this class are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCallingMethodTreeProvider;
	}

	@Override
	public int hashCode() {
		// Hashes the fixed toString text so that equal instances share a hash. Changing the text
		// changes it.
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return "calling method tree provider for the performance hotspot trace";
	}

	/**
	 * The serialized form is empty. It must mirror the reader constructor, which consumes nothing.
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException {
	}
}
