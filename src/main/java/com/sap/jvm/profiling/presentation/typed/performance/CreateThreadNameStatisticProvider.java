package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * <p>Creator of the thread name statistic provider for the performance hotspot trace.</p>
 * 
 */
public final class CreateThreadNameStatisticProvider implements ResourceNameElement {

	/** The string tag of this element. */
	private static final String TAG = "create thread name statistic provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * <p>Creates a thread name statistic provider creator.</p>
	 */
	public CreateThreadNameStatisticProvider() {
	}

	/**
	 * <p>Reads a thread name statistic provider creator from a resource input stream.</p>
	 * 
	 * @param resourceReader The resource input stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public CreateThreadNameStatisticProvider(final ResourceReader resourceReader) throws IOException {
	}

	/**
	 * <p>Checks for equality.</p>
	 * 
	 * @param object Another object.
	 * @return <i>True</i> if that other object is a thread name statistic provider creator.
	 */
	@Override
	public boolean equals(final Object object) {
		// No state is kept and nothing is written or read, so any two instances are equal. null
		// yields false through instanceof.
		return object instanceof CreateThreadNameStatisticProvider;
	}

	/**
	 * <p>Returns the hash code of this thread name statistic provider creator.</p>
	 * 
	 * @return The hash code of the description.
	 */
	@Override
	public int hashCode() {
		// The constant description gives all instances one shared hash code, matching equals.
		return this.toString().hashCode();
	}

	/**
	 * <p>Returns a description of this element.</p>
	 * 
	 * @return The description of this element.
	 */
	@Override
	public String toString() {
		// This string feeds hashCode, so changing it changes the hash of every instance but never
		// equality.
		return "thread name statistic provider for the performance hotspot trace";
	}

	/**
	 * <p>Writes this thread name statistic provider creator to a resource output stream.</p>
	 * 
	 * @param resourceWriter The resource output stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public void write(final ResourceWriter resourceWriter) throws IOException {
	}
}
