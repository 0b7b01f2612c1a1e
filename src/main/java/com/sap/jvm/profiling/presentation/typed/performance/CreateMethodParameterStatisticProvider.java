package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * <p>Creator of the method parameter statistic provider for the performance hotspot trace.</p>
 * 
 */
public final class CreateMethodParameterStatisticProvider implements ResourceNameElement {

	/** The string tag of this element. */
	private static final String TAG = "create method parameter statistic provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * <p>Creates a method parameter statistic provider creator.</p>
	 */
	public CreateMethodParameterStatisticProvider() {
	}

	/**
	 * <p>Reads a method parameter statistic provider creator from a resource input stream.</p>
	 * 
	 * @param resourceReader The resource input stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public CreateMethodParameterStatisticProvider(final ResourceReader resourceReader) throws IOException {
	}

	/**
	 * <p>Checks for equality.</p>
	 * 
	 * @param object Another object.
	 * @return <i>True</i> if that other object is a method parameter statistic provider creator.
	 */
	@Override
	public boolean equals(final Object object) {
		// No state is held and nothing is read or written, so every instance equals every other.
		// instanceof gives false for null.
		return object instanceof CreateMethodParameterStatisticProvider;
	}

	/**
	 * <p>Returns the hash code of this method parameter statistic provider creator.</p>
	 * 
	 * @return The hash code of the description.
	 */
	@Override
	public int hashCode() {
		// Hashing the constant description yields one hash code for all instances, as equals
		// requires.
		return toString().hashCode();
	}

	/**
	 * <p>Returns a description of this element.</p>
	 * 
	 * @return The description of this element.
	 */
	@Override
	public String toString() {
		// This string is the input to hashCode, so changing its text changes every hash value.
		return "method parameter statistic provider for the performance hotspot trace";
	}

	/**
	 * <p>Writes this method parameter statistic provider creator to a resource output stream.</p>
	 * 
	 * @param resourceWriter The resource output stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public void write(final ResourceWriter resourceWriter) throws IOException {
	}
}
