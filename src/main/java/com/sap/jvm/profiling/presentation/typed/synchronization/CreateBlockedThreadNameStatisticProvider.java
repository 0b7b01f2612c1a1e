package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Creates a statistic provider for blocked thread name entries in a synchronization trace.
 */
public final class CreateBlockedThreadNameStatisticProvider implements ResourceNameElement {
	
	private static final String TAG = "create blocked thread name statistic provider";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Constructs a new {@link CreateBlockedThreadNameStatisticProvider}.
	 */
	public CreateBlockedThreadNameStatisticProvider() {
	}
	
	/**
	 * Reads a {@link CreateBlockedThreadNameStatisticProvider} from a resource.
	 * 
	 * @param reader the reader to read the {@link CreateBlockedThreadNameStatisticProvider} from.
	 * @throws IOException if reading the resource failed.
	 */
	public CreateBlockedThreadNameStatisticProvider( ResourceReader reader ) throws IOException {
	}
	
	@Override
	public boolean equals( Object object ) {
		// Equality is decided by type alone, since there are no fields.
		return object instanceof CreateBlockedThreadNameStatisticProvider;
	}
	
	@Override
	public int hashCode() {
		// The hash of the fixed toString text, identical for all instances, as equals demands.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "blocked thread name statistic provider";
	}
	
	/**
	 * An empty payload mirrors the empty reader constructor. Any new state must be written and
	 * read in the same order.
	 */
	public void write(ResourceWriter writer) throws IOException {
	}

}
