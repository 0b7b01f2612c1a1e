package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a {@link TreeProvider} offering the possibility to calculate a called
 * method tree during resource loading.
 * <p>
 * An instance of {@link CreateCalledMethodTreeProvider} has no
 * {@link MethodFilter} during the creation.
 */
public final class CreateCalledMethodTreeProvider implements ResourceNameElement {
	private static final String TAG = "create performance called method tree provider";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a new instance.
	 */
	public CreateCalledMethodTreeProvider() {
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 */
	public CreateCalledMethodTreeProvider(ResourceReader reader) throws IOException {
	}

	/**
	 * Has no state, so every instance of this class equals every other.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodTreeProvider;
	}

	@Override
	public int hashCode() {
		// Derived from the fixed toString text, so equal instances hash alike. Rewording that text
		// changes the hash code.
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return "called method tree provider for the performance hotspot trace";
	}

	/**
	 * The serialized form is empty. It must stay in step with the reader constructor, which
	 * consumes nothing.
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException {
	}
}
