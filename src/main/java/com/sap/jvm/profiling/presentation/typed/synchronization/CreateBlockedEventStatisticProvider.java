package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a statistic provider for the blocked event statistic in a synchronization trace.
 */
public final class CreateBlockedEventStatisticProvider implements ResourceNameElement {
	
	private static final String TAG = "create blocked event statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Constructs a new {@link CreateBlockedEventStatisticProvider}.
	 */
	public CreateBlockedEventStatisticProvider() {
	}
	
	/**
	 * Reads a {@link CreateBlockedEventStatisticProvider} from a resource.
	 * 
	 * @param reader the resource reader to read {@link CreateBlockedEventStatisticProvider} from.
	 * @throws IOException if reading failed.
	 */
	public CreateBlockedEventStatisticProvider( ResourceReader reader ) throws IOException {
	}
	
	/**
	 * Equality depends on type alone because the class has no fields to compare.
	 */
	@Override
	public boolean equals( Object object ) {
		return object instanceof CreateBlockedEventStatisticProvider;
	}
	
	@Override
	public int hashCode() {
		// Every instance hashes the same constant text, so equal objects always hash alike.
		// Editing toString changes this hash.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "blocked event statistic provider for the synchronization trace";
	}

	/**
	 * Empty, to match the reader constructor, which consumes nothing from the resource.
	 */
	public void write(ResourceWriter writer) throws IOException {
	}

}
