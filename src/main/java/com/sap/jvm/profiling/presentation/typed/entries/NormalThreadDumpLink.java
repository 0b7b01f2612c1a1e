/*
 * Persistable link to a thread dump, carrying display text and the dump's index; entries sort by
 * index only.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NormalThreadDumpLink implements PersistableProviderEntry {
	private String text;
	private int dumpIndex;

	public NormalThreadDumpLink(String text, int dumpIndex) {
		this.text = text;
		this.dumpIndex = dumpIndex;
	}

	@Override
	public int compareTo(ProviderEntry other, EntryContext context) {
		NormalThreadDumpLink otherLink = (NormalThreadDumpLink) other;
		// Ascending by dumpIndex, ignoring the text: index 2 against another's 5 gives -1, and
		// equal indices give 0.
		return otherLink.dumpIndex > dumpIndex ? -1 : (otherLink.dumpIndex == dumpIndex ? 0 : 1);
	}

	/** {@inheritDoc} */
	@Override
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		// Reads the text first and then the index, the order write emits; Java evaluates the
		// arguments left to right.
		return new NormalThreadDumpLink(reader.readString(), reader.readInt32());
	}

	/** {@inheritDoc} */
	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeString(getText());
		writer.writeInt32(getDumpIndex());
	}

	public String getText() {
		return text;
	}

	public int getDumpIndex() {
		return dumpIndex;
	}
}
