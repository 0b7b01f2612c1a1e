package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A statistic provider for blocking called methods arranged in a tree of the packages of their classes in a synchronization trace.
 */
public final class CreateBlockingCalledMethodStatisticByPackageTreeProvider implements ResourceNameElement {
	
	private static final String TAG = "create blocking called method statistic by package tree provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Constructs a new {@link CreateBlockingCalledMethodStatisticByPackageTreeProvider}.
	 */
	public CreateBlockingCalledMethodStatisticByPackageTreeProvider() {
	}
	
	/**
	 * Reads a {@link CreateBlockingCalledMethodStatisticByPackageTreeProvider} from a resource.
	 * 
	 * @param reader the reader to read from.
	 * @throws IOException if reading from the reader failed.
	 */
	public CreateBlockingCalledMethodStatisticByPackageTreeProvider( ResourceReader reader ) throws IOException {
	}
	
	@Override
	public boolean equals( Object object ) {
		// Type alone decides equality, since there are no fields, and the final class keeps it
		// symmetric.
		return object instanceof CreateBlockingCalledMethodStatisticByPackageTreeProvider;
	}
	
	@Override
	public int hashCode() {
		// All instances hash alike because the hash comes from the fixed toString text, which is
		// what equals requires.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "blocking called method statistic by paqckage tree provider for the synchronization trace";
	}
	
	/**
	 * Writes no data, mirroring the reader constructor, which consumes none. Any added field must
	 * be handled in both places in the same order.
	 */
	public void write( ResourceWriter writer ) throws IOException {
	}
	
}
