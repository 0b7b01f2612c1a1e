/*
 * Identifies itself only through its class: no fields, equals by type, a hash taken from the
 * constant display string, and an empty serialized form.
 */
package com.sap.jvm.profiling.presentation.typed.synchronization;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingCallingMethodTreeProvider implements
		ResourceNameElement {

	private static final String TAG = "create blocking calling method tree provider for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingCallingMethodTreeProvider() {
	}

	public CreateBlockingCallingMethodTreeProvider(final ResourceReader reader)
			throws IOException {
	}

	@Override
	public boolean equals(final Object arg) {
		return (arg instanceof CreateBlockingCallingMethodTreeProvider);
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "blocking calling method tree provider for the synchronization trace";
	}

	/**
	 * Writes nothing, so a reader positioned after this element stays where it was; the reader
	 * constructor relies on that by reading nothing.
	 */
	public void write(final ResourceWriter writer) throws IOException {
	}
}
