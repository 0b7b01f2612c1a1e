/*
 * Carries a set of UTF8String thread names as a filter for blocking threads. The class adds only
 * the BlockingThreadFilterElement marker, and both constructors pass through to
 * AbstractFilterByThreadName.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class FilterByBlockingThreadName extends AbstractFilterByThreadName 
	implements BlockingThreadFilterElement {

	private static final String TAG = "filter by blocking thread names";
	
	public FilterByBlockingThreadName(UTF8String[] threadNames) {
		super(threadNames);
	}

	public FilterByBlockingThreadName(ResourceReader resourceReader) throws IOException {
		super(resourceReader);
	}

}
