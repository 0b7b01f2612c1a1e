package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * <p>Creator of the method invocation statistic provider for the performance hotspot trace.</p>
 * 
 */
public final class CreateMethodInvocationStatisticProvider implements ResourceNameElement {

	/** The string tag of this element. */
	private static final String TAG = "create method invocation statistic provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * <p>Creates a method invocation statistic provider creator.</p>
	 */
	public CreateMethodInvocationStatisticProvider() {
	}

	/**
	 * <p>Reads a method invocation statistic provider creator from a resource input stream.</p>
	 * 
	 * @param resourceReader The resource input stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public CreateMethodInvocationStatisticProvider(final ResourceReader resourceReader) throws IOException {
	}

	/**
	 * <p>Checks for equality.</p>
	 * 
	 * @param object Another object.
	 * @return <i>True</i> if that other object is a method invocation statistic provider creator.
	 */
	@Override
	public boolean equals(final Object object) {
		// The class has no state and an empty stream form, since write emits nothing and the
		// reading constructor reads nothing. Any two instances are therefore equal, and null is
		// rejected by instanceof.
		return object instanceof CreateMethodInvocationStatisticProvider;
	}

	/**
	 * <p>Returns the hash code of this method invocation statistic provider creator.</p>
	 * 
	 * @return The hash code of the description.
	 */
	@Override
	public int hashCode() {
		// Every instance shares the hash of the fixed description, which keeps hashCode consistent
		// with equals.
		return this.toString().hashCode();
	}

	/**
	 * <p>Returns a description of this element.</p>
	 * 
	 * @return The description of this element.
	 */
	@Override
	public String toString() {
		// This text feeds hashCode, so editing it changes hash values but not equality.
		return "method invocation statistic provider for the performance hotspot trace";
	}

	/**
	 * <p>Writes this method invocation statistic provider creator to a resource output stream.</p>
	 * 
	 * @param resourceWriter The resource output stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public void write(final ResourceWriter resourceWriter) throws IOException {
	}
}
