package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Creates the tree provider for the blocking called filter function in a synchronization trace.
 */
public final class CreateBlockingCalledFilterTreeProvider extends ElementWithMethodFilters implements ResourceNameElement {
	
	/**
	 * The tag for this tree provider.
	 */
	private static final String TAG = "create blocking called filter tree provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Constructs a new tree provider for a blocking called filter function given the method <tt>filters</tt>.
	 * 
	 * @param filters the method filters of this tree provider.
	 */
	public CreateBlockingCalledFilterTreeProvider( MethodFilter[] filters ) {
		super( filters );
	}
	
	/**
	 * Reads a {@link CreateBlockingCalledFilterTreeProvider} from a resource reader.
	 * 
	 * @param reader the reader to read from.
	 * @throws IOException if reading from <tt>reader</tt> failed.
	 */
	public CreateBlockingCalledFilterTreeProvider( ResourceReader reader ) throws IOException {
		super( reader );
	}
	
	@Override
	public boolean equals( Object object ) {
		// The exact type must match before the inherited filter comparison. This keeps a statistic
		// provider with the same filters from comparing equal.
		if ( object instanceof CreateBlockingCalledFilterTreeProvider ) {
			return super.equals( object );
		}
		return false;
	}

	@Override
	public int hashCode() {
		// XOR with a class-specific constant separates this hash from other filter-based providers
		// holding the same filters.
		return 0x2378623 ^ super.hashCode();
	}
	
	@Override
	public String toString() {
		// Lists the filter count and then each filter, so the text grows with the filter array.
		return "the blocking called filter tree provider for the synchronization trace " +
				"containing the following " +
				getFilters().length + " filters: " + getFiltersAsString( true );
	}
	
	public void write( ResourceWriter writer ) throws IOException {
		// Serializes only the filters. The reader constructor relies on the superclass to read the
		// same data back.
		super.writeFilters( writer );
	}
}
