/*
 * Carries UTF8String thread names as a general thread filter. The class adds only the
 * ThreadFilterElement marker, and both constructors delegate to AbstractFilterByThreadName.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class FilterByThreadName extends AbstractFilterByThreadName 
	implements ThreadFilterElement {

	private static final String TAG = "filter by thread names";
	
	public FilterByThreadName(UTF8String[] threadNames) {
		super(threadNames);
	}

	public FilterByThreadName(ResourceReader resourceReader) throws IOException {
		super(resourceReader);
	}

}
