/*
 * Stands, by its type alone, for the provider of file open statistics keyed by thread name within
 * resource names. It carries no state: the reading constructor reads nothing and write writes
 * nothing, so its stored form is empty.
 */
package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Provider for file open thread name statistic data.
 */
public final class CreateFileOpenThreadNameStatisticProvider implements ResourceNameElement {

	/** The tag in the resource names. */
	private static final String TAG = "create file open thread name statistic provider";

	public String getTag() {
		return TAG;
	}

	public CreateFileOpenThreadNameStatisticProvider() {}

	public CreateFileOpenThreadNameStatisticProvider(ResourceReader reader) throws IOException {}

	/**
	 * Any two instances compare equal, and hashCode is taken from the fixed toString text, so
	 * equal instances share a hash.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateFileOpenThreadNameStatisticProvider;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "file open thread name statistic provider";
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {}

}
