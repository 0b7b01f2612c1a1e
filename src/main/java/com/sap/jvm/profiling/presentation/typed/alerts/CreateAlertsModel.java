/*
 * Stateless resource-name element marking an alerts model: it reads and writes nothing, any two
 * instances are equal, and its tag is fixed.
 */
package com.sap.jvm.profiling.presentation.typed.alerts;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateAlertsModel implements ResourceNameElement{
	private static final String TAG = "create alerts model";
	
	public CreateAlertsModel() {
	}
	
	/**
	 * Consumes nothing from the reader, matching the empty write below.
	 */
	public CreateAlertsModel(final ResourceReader resourceReader) throws IOException{
	}
	
	public boolean equals(final Object object) {
		return (object instanceof CreateAlertsModel);
	}

	/**
	 * Derived from the constant toString, so every instance hashes alike, consistent with equals.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}

	public String toString() {
		return "a alerts model";
	}

	public void write(final ResourceWriter resourceWriter) throws IOException {
	}

	public String getTag() {
		return TAG;
	}

}
