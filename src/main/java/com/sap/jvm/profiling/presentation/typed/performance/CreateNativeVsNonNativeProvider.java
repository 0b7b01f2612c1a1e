package com.sap.jvm.profiling.presentation.typed.performance;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * <p>Creator of the native vs. non-native provider for the performance hotspot trace.</p>
 * 
 */
public final class CreateNativeVsNonNativeProvider implements ResourceNameElement {

	/** The string tag of this element. */
	private static final String TAG = "native vs. non-native provider for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}

	/**
	 * <p>Creates a native vs. non-native provider creator.</p>
	 */
	public CreateNativeVsNonNativeProvider() {
	}

	/**
	 * <p>Reads a native vs. non-native provider creator from a resource input stream.</p>
	 * 
	 * @param resourceReader The resource input stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public CreateNativeVsNonNativeProvider(final ResourceReader resourceReader) throws IOException {
	}

	/**
	 * <p>Checks for equality.</p>
	 * 
	 * @param object Another object.
	 * @return <i>True</i> if that other object is a native vs. non-native provider creator.
	 */
	@Override
	public boolean equals(final Object object) {
		// There is no state: write emits nothing and the reading constructor consumes nothing, so
		// all instances are equal. instanceof makes this false for null.
		return object instanceof CreateNativeVsNonNativeProvider;
	}

	/**
	 * <p>Returns the hash code of this native vs. non-native provider creator.</p>
	 * 
	 * @return The hash code of the description.
	 */
	@Override
	public int hashCode() {
		// All instances share one hash code taken from the fixed description, matching equals.
		return this.toString().hashCode();
	}

	/**
	 * <p>Returns a description of this element.</p>
	 * 
	 * @return The description of this element.
	 */
	@Override
	public String toString() {
		// hashCode depends on this text, so editing it changes the hash of every instance but not
		// equality.
		return "the native vs. non-native provider for the performance hotspot trace";
	}

	/**
	 * <p>Writes this native vs. non-native provider creator to a resource output stream.</p>
	 * 
	 * @param resourceWriter The resource output stream.
	 * @throws IOException Thrown in the case of I/O problems.
	 */
	@SuppressWarnings("unused")
	public void write(final ResourceWriter resourceWriter) throws IOException {
	}
}
