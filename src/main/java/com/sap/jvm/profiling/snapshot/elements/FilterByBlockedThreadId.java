/*
 * Carries thread ids together with thread names as a filter for blocked threads. Storage and
 * stream reading stay in AbstractFilterByThreadId, and this class adds only the
 * BlockedThreadFilterElement marker.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class FilterByBlockedThreadId extends AbstractFilterByThreadId 
	implements BlockedThreadFilterElement {

	private static final String TAG = "filter by blocked thread id";

	public FilterByBlockedThreadId(long[] threadIds, UTF8String[] threadNames) {
		super(threadIds, threadNames);
	}

	public FilterByBlockedThreadId(ResourceReader resourceReader) throws IOException {
		super(resourceReader);
	}

}
