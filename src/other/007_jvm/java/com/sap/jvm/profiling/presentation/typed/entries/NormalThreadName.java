/*
 * Represents a thread name as an aggregation key that can carry an optional label. Entries without
 * a usable name show a missing-name message instead, and that displayed text, not the raw name,
 * drives ordering, equality and hashing. write stores either the name or the message behind a
 * flag, followed by the optional label, and read on readerInstance rebuilds an entry from that
 * layout.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Aggregation entry for thread names.
 */
public final class NormalThreadName implements ModifiableKeyEntry {
	
	/**
	 * Receiver for read, created with an empty name.
	 */
	final static NormalThreadName readerInstance = new NormalThreadName(UTF8Creator.create(""));

	private final UTF8String name;
	private final String missingMessage;
	String label = null;
	
	/**
	 * Create the entry for the given thread name. 
	 */
	public NormalThreadName(UTF8String name) {
		// Uses the default unknown-thread message for null or empty names.
		this(name, I18n.___2("<unknown thread>"));
	}
	
	/**
	 * Create the entry for the given parameters. 
	 * @param name The thread name.
	 * @param missingMessage The message to be displayed if name is null or empty.
	 */
	public NormalThreadName(UTF8String name, String missingMessage) {
		this.name = name;
		this.missingMessage = missingMessage;
	}
	
	public UTF8String getName() {
		return name;
	}
	
	public String getDisplayThreadName() {
		// Null and empty names both fall back to missingMessage, so two unnamed threads with the
		// same message compare equal.
		if (name == null || name.length() == 0) {
			return missingMessage;
		}
		return name.toString();
	}

	public int compareTo(ProviderEntry other, EntryContext context) {
		NormalThreadName otherThread = (NormalThreadName)other;
		// Case is ignored, so "Main" and "main" tie here and the label decides.
		int result = getDisplayThreadName().compareToIgnoreCase(otherThread.getDisplayThreadName());
		if (result == 0) {
			// Reference equality covers two null labels; equal but distinct label strings fall
			// through to compareTo, which returns 0.
			if (label == otherThread.label) {
				return 0;
			}
			if (label != null) {
				if (otherThread.label == null) {
					return 1;
				}
				// Labels compare case-sensitively, unlike the names.
				return label.compareTo(otherThread.label);
			}
			// unlabeled entries sort before labeled ones
			return -1;
		}
		return result;
	}

	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		boolean haveName = reader.readBoolean();
		NormalThreadName result;
		if (haveName) {
			UTF8String readName = reader.readInternedUTF();
			result = new NormalThreadName(readName);
		} else {
			// A nameless entry keeps its stored message so it displays the same after reading.
			String readMissingMsg = reader.readString();
			result = new NormalThreadName(null, readMissingMsg);
		}
		boolean hasLabel = reader.readBoolean();
		if (hasLabel) {
			result.label = reader.readString();
		}
		return result;
	}

	public void write(ResourceWriter writer) throws IOException {
		// An empty name is written as missing, so after reading it has a null name and the stored
		// message.
		boolean haveName = name != null && name.length() > 0;
		writer.writeBoolean(haveName);
		if (haveName) {
			writer.writeUTF(name);
		} else {
			writer.writeString(missingMessage);
		}
		writer.writeBoolean(label != null);
		if (label != null) {
			writer.writeString(label);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NormalThreadName)) {
			return false;
		}
		return compareTo((NormalThreadName)obj, null) == 0;
	}
	
	@Override
	public int hashCode() {
		// Folds case the same way compareToIgnoreCase does, so equal entries hash alike.
		String display = getDisplayThreadName();
		int hc = 0;
		for (int i = 0; i < display.length(); ) {
			int cp = display.codePointAt(i);
			hc = 31 * hc + Character.toLowerCase(Character.toUpperCase(cp));
			i += Character.charCount(cp);
		}
		if (label != null) {
			// The label is mixed in with its own multiplier; unlabeled entries hash by display
			// name alone.
			hc = hc * 53 + label.hashCode();
		}
		return hc;
	}

	public NormalThreadName getModifiedEntry(String newLabel) {
		// Keeps the name and message; this entry itself is not changed.
		NormalThreadName modified = new NormalThreadName(name, missingMessage);
		modified.label = newLabel;
		return modified;
	}

	public String getModificationLabel() {
		return label;
	}
}
