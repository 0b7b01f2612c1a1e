/*
 * Carries an annotation key and accepted values as a general thread filter. The class adds only
 * the ThreadFilterElement marker, and both constructors delegate to
 * AbstractFilterByThreadAnnotation.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class FilterByThreadAnnotation extends AbstractFilterByThreadAnnotation implements ThreadFilterElement {

	private static final String TAG = "filter by thread annotations";
	
	public FilterByThreadAnnotation(String annotationKey,
			String[] annotationValues) {
		super(annotationKey, annotationValues);
	}

	public FilterByThreadAnnotation(ResourceReader resourceReader) throws IOException {
		super(resourceReader);
	}
}
