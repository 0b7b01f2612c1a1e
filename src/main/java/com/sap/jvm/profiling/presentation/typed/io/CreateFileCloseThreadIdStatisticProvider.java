/*
 * Stands, by its type alone, for the provider of file close statistics keyed by thread id within
 * resource names. It carries no state: the reading constructor consumes nothing and write emits
 * nothing, so its stored form is empty.
 */
package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Provider for file close thread id statistic data.
 */
public final class CreateFileCloseThreadIdStatisticProvider implements ResourceNameElement {

	/** The tag in the resource names. */
	private static final String TAG = "create file close thread id statistic provider";

	public String getTag() {
		return TAG;
	}

	public CreateFileCloseThreadIdStatisticProvider() {}

	public CreateFileCloseThreadIdStatisticProvider(ResourceReader reader) throws IOException {}

	/**
	 * Any two instances are equal, and hashCode comes from the fixed toString text, so equal
	 * instances share one hash.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateFileCloseThreadIdStatisticProvider;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "file close thread id statistic provider";
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {}

}
