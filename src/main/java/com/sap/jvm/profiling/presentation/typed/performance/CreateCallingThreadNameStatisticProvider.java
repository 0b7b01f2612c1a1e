package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * <p>Creator of the calling thread name statistic provider for the performance hotspot trace.</p>
 * 
 */
public final class CreateCallingThreadNameStatisticProvider implements ResourceNameElement {

	/** The string tag of this element. */
	private static final String TAG = "create calling thread name statistic provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * <p>Creates a calling thread name statistic provider creator.</p>
	 */
	public CreateCallingThreadNameStatisticProvider() {
	}

	/**
	 * <p>Reads a calling thread name statistic provider creator from a resource input stream.</p>
	 * 
	 * @param resourceReader The resource input stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public CreateCallingThreadNameStatisticProvider(final ResourceReader resourceReader) throws IOException {
	}

	/**
	 * <p>Checks for equality.</p>
	 * 
	 * @param object Another object.
	 * @return <i>True</i> if that other object is a calling thread name statistic provider creator.
	 */
	@Override
	public boolean equals(final Object object) {
		// There is no state and no stream content, since write emits nothing and the reading
		// constructor consumes nothing. Any two instances are therefore equal, and null gives
		// false through instanceof.
		return object instanceof CreateCallingThreadNameStatisticProvider;
	}

	/**
	 * <p>Returns the hash code of this calling thread name statistic provider creator.</p>
	 * 
	 * @return The hash code of the description.
	 */
	@Override
	public int hashCode() {
		// Hashing the fixed description gives all instances one hash code, as equals requires.
		return toString().hashCode();
	}

	/**
	 * <p>Returns a description of this element.</p>
	 * 
	 * @return The description of this element.
	 */
	@Override
	public String toString() {
		// This string is the source of hashCode, so changing its text changes every hash value but
		// not equality.
		return "calling thread name statistic provider for the performance hotspot trace";
	}

	/**
	 * <p>Writes this calling thread name statistic provider creator to a resource output stream.</p>
	 * 
	 * @param resourceWriter The resource output stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public void write(final ResourceWriter resourceWriter) throws IOException {
	}
}
