package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * <p>Creator of the thread id statistic provider for the performance hotspot trace.</p>
 * 
 */
public final class CreateThreadIdStatisticProvider implements ResourceNameElement {

	/** The string tag of this element. */
	private static final String TAG = "create thread id statistic provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * <p>Creates a thread id statistic provider creator.</p>
	 */
	public CreateThreadIdStatisticProvider() {
	}

	/**
	 * <p>Reads a thread id statistic provider creator from a resource input stream.</p>
	 * 
	 * @param resourceReader The resource input stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public CreateThreadIdStatisticProvider(final ResourceReader resourceReader) throws IOException {
	}

	/**
	 * <p>Checks for equality.</p>
	 * 
	 * @param object Another object.
	 * @return <i>True</i> if that other object is a thread id statistic provider creator.
	 */
	@Override
	public boolean equals(final Object object) {
		// The class holds no state, and write and the reading constructor move no data, so all
		// instances are equal. instanceof rejects null.
		return object instanceof CreateThreadIdStatisticProvider;
	}

	/**
	 * <p>Returns the hash code of this thread id statistic provider creator.</p>
	 * 
	 * @return The hash code of the description.
	 */
	@Override
	public int hashCode() {
		// Every instance gets the hash of the fixed description, keeping hashCode consistent with
		// equals.
		return this.toString().hashCode();
	}

	/**
	 * <p>Returns a description of this element.</p>
	 * 
	 * @return The description of this element.
	 */
	@Override
	public String toString() {
		// hashCode is computed from this text, so editing it changes every hash value but not
		// equality.
		return "thread id statistic provider for the performance hotspot trace";
	}

	/**
	 * <p>Writes this thread id statistic provider creator to a resource output stream.</p>
	 * 
	 * @param resourceWriter The resource output stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public void write(final ResourceWriter resourceWriter) throws IOException {
	}
}
