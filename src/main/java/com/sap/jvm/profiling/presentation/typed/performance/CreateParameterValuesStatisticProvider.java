package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * <p>Creator of the parameter values statistic provider for the performance hotspot trace.</p>
 * 
 */
public final class CreateParameterValuesStatisticProvider implements ResourceNameElement {

	/** The string tag of this element. */
	private static final String TAG = "create parameter values statistic provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * <p>Creates a parameter values statistic provider creator.</p>
	 */
	public CreateParameterValuesStatisticProvider() {
	}

	/**
	 * <p>Reads a parameter values statistic provider creator from a resource input stream.</p>
	 * 
	 * @param resourceReader The resource input stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public CreateParameterValuesStatisticProvider(final ResourceReader resourceReader) throws IOException {
	}

	/**
	 * <p>Checks for equality.</p>
	 * 
	 * @param object Another object.
	 * @return <i>True</i> if that other object is a parameter values statistic provider creator.
	 */
	@Override
	public boolean equals(final Object object) {
		// The class keeps no state and adds nothing to the stream, so any two instances are equal.
		// A null argument yields false through instanceof.
		return object instanceof CreateParameterValuesStatisticProvider;
	}

	/**
	 * <p>Returns the hash code of this parameter values statistic provider creator.</p>
	 * 
	 * @return The hash code of the description.
	 */
	@Override
	public int hashCode() {
		// Hashing the fixed description gives every instance the same hash code, consistent with
		// equals.
		return toString().hashCode();
	}

	/**
	 * <p>Returns a description of this element.</p>
	 * 
	 * @return The description of this element.
	 */
	@Override
	public String toString() {
		// This string feeds hashCode, so changing its text changes every hash value but never
		// equality.
		return "parameter values statistic provider for the performance hotspot trace";
	}

	/**
	 * <p>Writes this parameter values statistic provider creator to a resource output stream.</p>
	 * 
	 * @param resourceWriter The resource output stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public void write(final ResourceWriter resourceWriter) throws IOException {
	}
}
