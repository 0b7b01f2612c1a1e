package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Creates the statistic provider for the blocking called filter function in a synchronization trace.
 */
public final class CreateBlockingCalledFilterStatisticProvider extends ElementWithMethodFilters implements ResourceNameElement {
	
	/**
	 * The tag for this statistic provider.
	 */
	private static final String TAG = "create blocking called filter statistic provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}
	
	/**
	 * Constructs a new statistic provider for a blocking called filter function given the method <tt>filters</tt>.
	 * 
	 * @param filters the method filters of this statistic provider.
	 */
	public CreateBlockingCalledFilterStatisticProvider( MethodFilter[] filters ) {
		super( filters );
	}
	
	/**
	 * Reads a {@link CreateBlockingCalledFilterStatisticProvider} from a resource reader.
	 * 
	 * @param reader the reader to read from.
	 * @throws IOException if reading from <tt>reader</tt> failed.
	 */
	public CreateBlockingCalledFilterStatisticProvider( ResourceReader reader ) throws IOException {
		super( reader );
	}
	
	@Override
	public boolean equals( Object object ) {
		// Only this exact class passes before the inherited filter comparison. A tree provider
		// with the same filters is therefore never equal to this one.
		if ( object instanceof CreateBlockingCalledFilterStatisticProvider ) {
			return super.equals( object );
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A class-specific constant is mixed into the inherited hash. This makes providers of
		// other classes with identical filters likely to hash differently.
		return 0x78644a1 ^ super.hashCode();
	}
	
	@Override
	public String toString() {
		// The text includes the filter count and every filter, so its length grows with the number
		// of filters.
		return "the blocking called filter statistic provider for the synchronization trace " +
				"containing the following " +
				getFilters().length + " filters:" + getFiltersAsString( true );
	}
	
	public void write( ResourceWriter writer ) throws IOException {
		// The stored form is only the filters. The reader constructor passes the reader to the
		// superclass to read them back.
		writeFilters( writer );
	}
	
}
