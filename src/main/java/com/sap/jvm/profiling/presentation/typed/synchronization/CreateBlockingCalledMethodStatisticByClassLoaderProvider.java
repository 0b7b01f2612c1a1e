package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A statistic provider for blocking called methods grouped by the class loaders of their classes in a synchronization trace.
 */
public final class CreateBlockingCalledMethodStatisticByClassLoaderProvider implements ResourceNameElement {
	
	private static final String TAG = "create blocking called method statistic by class loader provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Constructs a new {@link CreateBlockingCalledMethodStatisticByClassLoaderProvider}.
	 */
	public CreateBlockingCalledMethodStatisticByClassLoaderProvider() {
	}
	
	/**
	 * Reads a {@link CreateBlockingCalledMethodStatisticByClassLoaderProvider} from a resource.
	 * 
	 * @param reader the reader to read from.
	 * @throws IOException if reading from the reader failed.
	 */
	public CreateBlockingCalledMethodStatisticByClassLoaderProvider( ResourceReader reader ) throws IOException {
	}
	
	@Override
	public boolean equals( Object object ) {
		// With no fields, any two instances are equal, and the final class keeps the check
		// symmetric.
		return object instanceof CreateBlockingCalledMethodStatisticByClassLoaderProvider;
	}
	
	@Override
	public int hashCode() {
		// The hash is taken from the constant toString text, so all instances share it, consistent
		// with equals.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "blocking called method statistic by class loader provider for the synchronization trace";
	}
	
	/**
	 * Nothing is written because the reader constructor reads nothing. Both must change together
	 * if state is added.
	 */
	public void write( ResourceWriter writer ) throws IOException {
	}

}
