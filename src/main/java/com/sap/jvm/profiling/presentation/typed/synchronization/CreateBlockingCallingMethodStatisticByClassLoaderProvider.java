package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A statistic provider for blocking calling methods grouped by the class loaders of their classes in a synchronization trace.
 */
public final class CreateBlockingCallingMethodStatisticByClassLoaderProvider implements ResourceNameElement {
	
	private static final String TAG = "create blocking calling method statistic by class loader provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Constructs a new {@link CreateBlockingCallingMethodStatisticByClassLoaderProvider}.
	 */
	public CreateBlockingCallingMethodStatisticByClassLoaderProvider() {
	}
	
	/**
	 * Reads a {@link CreateBlockingCallingMethodStatisticByClassLoaderProvider} from a resource.
	 * 
	 * @param reader the reader to read from.
	 * @throws IOException if reading from the reader failed.
	 */
	public CreateBlockingCallingMethodStatisticByClassLoaderProvider( ResourceReader reader ) throws IOException {
	}
	
	@Override
	public boolean equals( Object object ) {
		// Equality is by type alone because this final class has no fields to compare.
		return object instanceof CreateBlockingCallingMethodStatisticByClassLoaderProvider;
	}
	
	@Override
	public int hashCode() {
		// Every instance returns the hash of the same constant text, so equal objects hash alike.
		// Changing toString changes the hash.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "blocking calling method statistic by class loader provider for the synchronization trace";
	}
	
	/**
	 * No payload is written, just as the reader constructor reads none. Any new field must be
	 * written and read in the same order.
	 */
	public void write( ResourceWriter writer ) throws IOException {
	}

}
