package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * <p>Creator of the calling thread id statistic provider for the performance hotspot trace.</p>
 * 
 */
public final class CreateCallingThreadIdStatisticProvider implements ResourceNameElement {

	/** The string tag of this element. */
	private static final String TAG = "create calling thread id statistic provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * <p>Creates a calling thread id statistic provider creator.</p>
	 */
	public CreateCallingThreadIdStatisticProvider() {
	}

	/**
	 * <p>Reads a calling thread id statistic provider creator from a resource input stream.</p>
	 * 
	 * @param resourceReader The resource input stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public CreateCallingThreadIdStatisticProvider(final ResourceReader resourceReader) throws IOException {
	}

	/**
	 * <p>Checks for equality.</p>
	 * 
	 * @param object Another object.
	 * @return <i>True</i> if that other object is a calling thread id statistic provider creator.
	 */
	@Override
	public boolean equals(final Object object) {
		// The class holds no state. write emits nothing and the reading constructor reads nothing,
		// so any two instances are equal; instanceof also yields false for null.
		return object instanceof CreateCallingThreadIdStatisticProvider;
	}

	/**
	 * <p>Returns the hash code of this calling thread id statistic provider creator.</p>
	 * 
	 * @return The hash code of the description.
	 */
	@Override
	public int hashCode() {
		// Every instance hashes to the same value, taken from the fixed description, which keeps
		// hashCode consistent with equals.
		return toString().hashCode();
	}

	/**
	 * <p>Returns a description of this element.</p>
	 * 
	 * @return The description of this element.
	 */
	@Override
	public String toString() {
		// This text feeds hashCode, so editing it changes the hash of every instance but never the
		// outcome of equals.
		return "calling thread id statistic provider for the performance hotspot trace";
	}

	/**
	 * <p>Writes this calling thread id statistic provider creator to a resource output stream.</p>
	 * 
	 * @param resourceWriter The resource output stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public void write(final ResourceWriter resourceWriter) throws IOException {
	}
}
