package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A statistic provider for blocking called methods grouped by the packages of their classes in a synchronization trace.
 */
public final class CreateBlockingCalledMethodStatisticByPackageProvider implements ResourceNameElement {
	
	private static final String TAG = "create blocking called method statistic by package provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Constructs a new {@link CreateBlockingCalledMethodStatisticByPackageProvider}.
	 */
	public CreateBlockingCalledMethodStatisticByPackageProvider() {
	}
	
	/**
	 * Reads a {@link CreateBlockingCalledMethodStatisticByPackageProvider} from a resource.
	 * 
	 * @param reader the reader to read from.
	 * @throws IOException if reading from the reader failed.
	 */
	public CreateBlockingCalledMethodStatisticByPackageProvider( ResourceReader reader ) throws IOException {
	}
	
	@Override
	public boolean equals( Object object ) {
		// Any instance of this final, stateless class equals any other.
		return object instanceof CreateBlockingCalledMethodStatisticByPackageProvider;
	}
	
	@Override
	public int hashCode() {
		// The hash of the constant toString text is shared by all instances. Editing that text
		// changes the hash.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "blocking called method statistic by paqckage provider for the synchronization trace";
	}
	
	/**
	 * An empty payload matches the empty reader constructor. New state must be written and read in
	 * the same order.
	 */
	public void write( ResourceWriter writer ) throws IOException {
	}
	
}
