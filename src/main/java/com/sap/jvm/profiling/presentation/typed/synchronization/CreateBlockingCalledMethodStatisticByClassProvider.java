package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A statistic provider for blocking called methods grouped by their classes in a synchronization trace.
 */
public final class CreateBlockingCalledMethodStatisticByClassProvider implements ResourceNameElement {
	
	private static final String TAG = "create blocking called method statistic by class provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Constructs a new {@link CreateBlockingCalledMethodStatisticByClassProvider}.
	 */
	public CreateBlockingCalledMethodStatisticByClassProvider() {
	}
	
	/**
	 * Reads a {@link CreateBlockingCalledMethodStatisticByClassProvider} from a resource.
	 * 
	 * @param reader the reader to read from.
	 * @throws IOException if reading from the reader failed.
	 */
	public CreateBlockingCalledMethodStatisticByClassProvider( ResourceReader reader ) throws IOException {
	}
	
	@Override
	public boolean equals( Object object ) {
		// Equality is by type only because the class carries no state.
		return object instanceof CreateBlockingCalledMethodStatisticByClassProvider;
	}
	
	@Override
	public int hashCode() {
		// Derived from the fixed toString text, so the hash is identical for every instance and
		// agrees with equals.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "blocking called method statistic by class provider for the synchronization trace";
	}
	
	/**
	 * Writes nothing to match the reader constructor, which reads nothing. Keep the two in the
	 * same order when adding fields.
	 */
	public void write( ResourceWriter writer ) throws IOException {
	}

}
