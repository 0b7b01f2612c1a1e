/*
 * Persistable form of a plain string entry: it writes the wrapped string through the resource
 * writer and reads it back, and the static reader instance serves as the prototype whose read
 * builds new entries.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NormalStringPers extends NormalString implements PersistableProviderEntry {

	/**
	 * Instance used to read persisted entries.
	 */
	static final NormalStringPers readerInstance = new NormalStringPers("");

	/**
	 * Constructor.
	 * 
	 * @param string
	 *            the string
	 */
	public NormalStringPers(String string) {
		super(string);
	}

	/** {@inheritDoc} */
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		// Reads exactly one string, matching the single string that write emits.
		return new NormalStringPers(reader.readString());
	}

	/** {@inheritDoc} */
	public void write(ResourceWriter writer) throws IOException {
		writer.writeString(getString());
	}

}
