package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Resource name element requesting a called method statistic by class provider
 * for the performance hotspot trace.
 */
public final class CreateCalledMethodStatisticByClassProvider implements ResourceNameElement {

	private static final String TAG = "create called method statistic by class provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a new instance.
	 */
	public CreateCalledMethodStatisticByClassProvider() {
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 */
	public CreateCalledMethodStatisticByClassProvider(ResourceReader reader) throws IOException {
	}

	/**
	 * Stateless, so any instance equals any other instance of this class.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodStatisticByClassProvider;
	}

	@Override
	public int hashCode() {
		// The hash comes from the fixed toString text, keeping equal instances consistent. Editing
		// the text changes it.
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return "called method statistic by class provider for the performance hotspot trace";
	}

	/**
	 * The serialized form is empty. It must stay the counterpart of the reader constructor, which
	 * consumes nothing.
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException {
	}
}
