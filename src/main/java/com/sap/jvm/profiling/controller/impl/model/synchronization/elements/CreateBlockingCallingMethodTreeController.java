/*
 * Carries no data of its own. The class is known only by its type, its tag and its text, and its
 * serialized form is empty in both directions.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingMethodTreeController implements ResourceNameElement {
	
	static private final String TAG = "create blocking calling method tree controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingCallingMethodTreeController() {
	}


	public CreateBlockingCallingMethodTreeController(ResourceReader reader) throws IOException {
	}
	
	
	/**
	 * Because the class is final and has no fields, any two instances compare equal, and null is
	 * rejected by instanceof.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockingCallingMethodTreeController;
	}

	
	/**
	 * The hash comes from the unchanging toString string, so it is identical for all instances, as
	 * equals requires.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode ();
	}


	@Override
	public String toString() {
		return "a blocking calling method tree controller for the synchronization trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
	
}
