/*
 * Carries thread ids with their names as a filter for blocking threads. The class adds only the
 * BlockingThreadFilterElement marker, and both constructors pass through to
 * AbstractFilterByThreadId unchanged.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class FilterByBlockingThreadId extends AbstractFilterByThreadId 
	implements BlockingThreadFilterElement {

	private static final String TAG = "filter by blocking thread id";
	
	public FilterByBlockingThreadId(long[] threadIds, UTF8String[] threadNames) {
		super(threadIds, threadNames);
	}

	public FilterByBlockingThreadId(ResourceReader resourceReader) throws IOException {
		super(resourceReader);
	}

}
