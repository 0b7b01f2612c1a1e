/*
 * Builds the general thread filter from parallel id and name arrays, or reads it from a resource
 * stream. AbstractFilterByThreadId does all of the work, and this class adds only the
 * ThreadFilterElement marker.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Filters by the combination of thread IDs and thread names.
 */
public final class FilterByThreadId extends AbstractFilterByThreadId 
	implements ThreadFilterElement {

	private static final String TAG = "filter by thread id";
	
	public FilterByThreadId(long[] threadIds, UTF8String[] threadNames) {
		super(threadIds, threadNames);
	}

	public FilterByThreadId(ResourceReader resourceReader) throws IOException {
		super(resourceReader);
	}

}
