/*
 * Carries an annotation key and its accepted values as a filter for blocked threads. The class
 * adds only the BlockedThreadFilterElement marker, and both constructors hand their input straight
 * to AbstractFilterByThreadAnnotation.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class FilterByBlockedThreadAnnotation extends AbstractFilterByThreadAnnotation implements BlockedThreadFilterElement {

	private static final String TAG = "filter by blocked thread annotations";

	public FilterByBlockedThreadAnnotation(String annotationKey,
			String[] annotationValues) {
		super(annotationKey, annotationValues);
	}

	public FilterByBlockedThreadAnnotation(ResourceReader resourceReader) throws IOException {
		super(resourceReader);
	}
}
