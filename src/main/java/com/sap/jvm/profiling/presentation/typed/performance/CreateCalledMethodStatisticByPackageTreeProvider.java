package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Resource name element requesting a called method statistic by package tree
 * provider for the performance hotspot trace.
 */
public final class CreateCalledMethodStatisticByPackageTreeProvider implements ResourceNameElement {

	private static final String TAG = "create called method statistic by package tree provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * Creates a new instance.
	 */
	public CreateCalledMethodStatisticByPackageTreeProvider() {
	}

	/**
	 * Constructor from a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            the {@link ResourceReader} used to read the resource info
	 */
	public CreateCalledMethodStatisticByPackageTreeProvider(ResourceReader reader) throws IOException {
	}

	/**
	 * Carries no state, so all instances of this class are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateCalledMethodStatisticByPackageTreeProvider;
	}

	@Override
	public int hashCode() {
		// Based on the fixed toString text so that equal instances share a hash code. Rewording
		// the text changes the hash.
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		return "called method statistic by paqckage tree provider for the performance hotspot trace";
	}

	/**
	 * Empty serialized form. This must mirror the reader constructor, which reads nothing; change
	 * both together.
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException {
	}
}
