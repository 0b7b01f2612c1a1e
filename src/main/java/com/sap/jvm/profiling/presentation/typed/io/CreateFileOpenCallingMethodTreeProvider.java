/*
 * Stands, by its type alone, for the provider of the file open calling method tree within resource
 * names. It carries no state: the reading constructor consumes nothing and write emits nothing, so
 * its stored form is empty.
 */
package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Provider for file open calling method tree data.
 */
public final class CreateFileOpenCallingMethodTreeProvider implements ResourceNameElement {

	/** The tag in the resource names. */
	private static final String TAG = "create file open calling method tree provider for the io trace";

	public String getTag() {
		return TAG;
	}

	public CreateFileOpenCallingMethodTreeProvider() {}

	public CreateFileOpenCallingMethodTreeProvider(ResourceReader reader) throws IOException {}

	/**
	 * Every instance equals every other, and hashCode derives from the constant toString text, so
	 * all instances hash alike.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateFileOpenCallingMethodTreeProvider;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "file open calling method tree provider for the I/O trace";
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {}

}
