package com.sap.jvm.profiling.snapshot.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Recoding trigger for the default called thread name statistic report.
 */
public final class CreateCalledThreadNameStatistic implements ResourceNameElement{

	private static final String TAG = "create called thread name statistic for the performance hotspot trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Creates a recording trigger for a called thread name statistic.
	 */
	public CreateCalledThreadNameStatistic() {
	}
	
	/**
	 * Constructs a recording trigger for capturing the called thread name statistic from a resource given
	 * by a {@link ResourceReader}.
	 * @param in the resource reader to load the trigger from
	 * @throws IOException if there is an I/O error during reading the trigger from the resource 
	 */
	public CreateCalledThreadNameStatistic(ResourceReader in) throws IOException {
	}

	/**
	 * There is no state, so equality depends only on the type, and all instances match.
	 */
	public boolean equals(Object anObject) {
		return anObject instanceof CreateCalledThreadNameStatistic;
	}

	public int hashCode() {
		// Because toString never varies, every instance has the same hash, which keeps it
		// consistent with equals. Editing the text alters the hash.
		return toString().hashCode();
	}

	public String toString() {
		return "called thread name statistic for the performance hotspot trace";
	}

	/**
	 * Writes nothing, mirroring the reader constructor that reads nothing. New state would need
	 * matching write and read steps.
	 */
	public void write(ResourceWriter out) throws IOException {
	}
	
	
}
