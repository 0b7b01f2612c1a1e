package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a statistic provider for the blocking called thread name dimension in a synchronization trace.
 */
public final class CreateBlockingCalledThreadNameStatisticProvider implements ResourceNameElement {
	
	private static final String TAG = "create blocking called thread name statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Constructs a new {@link CreateBlockingCalledThreadNameStatisticProvider}.
	 */
	public CreateBlockingCalledThreadNameStatisticProvider() {
	}
	
	/**
	 * Reads a {@link CreateBlockingCalledThreadNameStatisticProvider} from the passed resource reader.
	 * 
	 * @param reader the resource reader to read {@code this} object from.
	 * @throws IOException if reading from the resource reader failed.
	 */
	public CreateBlockingCalledThreadNameStatisticProvider( ResourceReader reader ) throws IOException {
	}
	
	@Override
	public boolean equals( Object object ) {
		// The class holds no fields, so the type check alone decides equality, and finality keeps
		// it symmetric.
		return object instanceof CreateBlockingCalledThreadNameStatisticProvider;
	}
	
	@Override
	public int hashCode() {
		// All instances share the hash of the fixed toString text. Editing that text changes the
		// hash.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "blocking called thread name statistic provider for the synchronization trace";
	}
	
	/**
	 * Empty, to match the reader constructor, which consumes nothing. The two must stay in step if
	 * state is added.
	 */
	public void write( ResourceWriter writer ) throws IOException {
	}
	
}
