package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * <p>Creator of the compiled vs. interpreted provider for the performance hotspot trace.</p>
 * 
 */
public class CreateCompiledVsInterpretedProvider implements ResourceNameElement {

	/** The string tag of this element. */
	private static final String TAG = "compiled vs. interpreted provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * <p>Creates a compiled vs. interpreted provider creator.</p>
	 */
	public CreateCompiledVsInterpretedProvider() {
	}

	/**
	 * <p>Reads a compiled vs. interpreted provider creator from a resource input stream.</p>
	 * 
	 * @param resourceReader The resource input stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public CreateCompiledVsInterpretedProvider(final ResourceReader resourceReader) throws IOException {
	}

	/**
	 * <p>Checks for equality.</p>
	 * 
	 * @param object Another object.
	 * @return <i>True</i> if that other object is a compiled vs. interpreted provider creator.
	 */
	@Override
	public boolean equals(final Object object) {
		// No state is kept and nothing is written or read, so all instances are equal. The class
		// is not final, so an instance of a subclass also compares equal; null yields false.
		return object instanceof CreateCompiledVsInterpretedProvider;
	}

	/**
	 * <p>Returns the hash code of this compiled vs. interpreted provider creator.</p>
	 * 
	 * @return The hash code of the description.
	 */
	@Override
	public int hashCode() {
		// One fixed description gives every instance the same hash code, matching equals.
		return this.toString().hashCode();
	}

	/**
	 * <p>Returns a description of this element.</p>
	 * 
	 * @return The description of this element.
	 */
	@Override
	public String toString() {
		// This text feeds hashCode, so editing it changes the hash value but not equality.
		return "the compiled vs. interpreted provider for the performance hotspot trace";
	}

	/**
	 * <p>Writes this compiled vs. interpreted provider creator to a resource output stream.</p>
	 * 
	 * @param resourceWriter The resource output stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public void write(final ResourceWriter resourceWriter) throws IOException {
	}
}
