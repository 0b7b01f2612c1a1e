/*
 * Carries an annotation key and its accepted values as a filter for blocking threads. The class
 * adds only the BlockingThreadFilterElement marker, and both constructors pass through to
 * AbstractFilterByThreadAnnotation.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class FilterByBlockingThreadAnnotation extends AbstractFilterByThreadAnnotation implements BlockingThreadFilterElement {

	private static final String TAG = "filter by blocking thread annotations";

	public FilterByBlockingThreadAnnotation(String annotationKey,
			String[] annotationValues) {
		super(annotationKey, annotationValues);
	}

	public FilterByBlockingThreadAnnotation(ResourceReader resourceReader) throws IOException {
		super(resourceReader);
	}
}
