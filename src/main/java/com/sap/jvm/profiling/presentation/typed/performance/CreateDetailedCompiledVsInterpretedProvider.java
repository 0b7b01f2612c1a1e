package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * <p>Creator of the detailed compiled vs. interpreted provider for the performance hotspot trace.</p>
 * 
 */
public class CreateDetailedCompiledVsInterpretedProvider implements ResourceNameElement {

	/** The string tag of this element. */
	private static final String TAG = "detailed compiled vs. interpreted provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * <p>Creates a detailed compiled vs. interpreted provider creator.</p>
	 */
	public CreateDetailedCompiledVsInterpretedProvider() {
	}

	/**
	 * <p>Reads a detailed compiled vs. interpreted provider creator from a resource input stream.</p>
	 * 
	 * @param resourceReader The resource input stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public CreateDetailedCompiledVsInterpretedProvider(final ResourceReader resourceReader) throws IOException {
	}

	/**
	 * <p>Checks for equality.</p>
	 * 
	 * @param object Another object.
	 * @return <i>True</i> if that other object is a detailed compiled vs. interpreted provider creator.
	 */
	@Override
	public boolean equals(final Object object) {
		// All instances are equal because there is no state, and write and the reading constructor
		// move no data. The class is not final, so a subclass instance also counts as equal; null
		// yields false.
		return object instanceof CreateDetailedCompiledVsInterpretedProvider;
	}

	/**
	 * <p>Returns the hash code of this detailed compiled vs. interpreted provider creator.</p>
	 * 
	 * @return The hash code of the description.
	 */
	@Override
	public int hashCode() {
		// Hashing the constant description gives one shared hash code, consistent with equals.
		return this.toString().hashCode();
	}

	/**
	 * <p>Returns a description of this element.</p>
	 * 
	 * @return The description of this element.
	 */
	@Override
	public String toString() {
		// hashCode is derived from this string, so changing it changes the hash of every instance.
		return "the detailed compiled vs. interpreted provider for the performance hotspot trace";
	}

	/**
	 * <p>Writes this detailed compiled vs. interpreted provider creator to a resource output stream.</p>
	 * 
	 * @param resourceWriter The resource output stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public void write(final ResourceWriter resourceWriter) throws IOException {
	}
}
