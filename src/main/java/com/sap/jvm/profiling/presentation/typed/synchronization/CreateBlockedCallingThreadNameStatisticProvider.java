package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a statistic provider for the blocked calling thread name dimension in a synchronization trace.
 */
public final class CreateBlockedCallingThreadNameStatisticProvider implements ResourceNameElement {
	
	private static final String TAG = "create blocked calling thread name statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Constructs a new {@link CreateBlockedCallingThreadNameStatisticProvider}.
	 */
	public CreateBlockedCallingThreadNameStatisticProvider() {
	}
	
	/**
	 * Reads a {@link CreateBlockedCallingThreadNameStatisticProvider} from the passed resource reader.
	 * 
	 * @param reader the resource reader to read {@code this} object from.
	 * @throws IOException if reading from the resource reader failed.
	 */
	public CreateBlockedCallingThreadNameStatisticProvider( ResourceReader reader ) throws IOException {
	}
	
	/**
	 * Instances hold no state, so any two are equal. The class is final, which keeps this type
	 * check symmetric.
	 */
	@Override
	public boolean equals( Object object ) {
		return object instanceof CreateBlockedCallingThreadNameStatisticProvider;
	}
	
	/**
	 * Hashes the fixed toString text, so every instance gets the same hash, as equals requires.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "blocked calling thread name statistic provider for the synchronization trace";
	}
	
	/**
	 * Writes nothing, to match the reader constructor, which reads nothing. A new field must be
	 * added to both, in the same order.
	 */
	public void write( ResourceWriter writer ) throws IOException {
	}

}
