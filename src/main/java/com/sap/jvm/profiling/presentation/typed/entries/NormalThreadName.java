package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Normal content of the column containing the name of the thread.
 */
public final class NormalThreadName implements ModifiableKeyEntry {
	static final NormalThreadName readerInstance = new NormalThreadName(UTF8Creator.create(""));

	/**
	 * The name of the thread.
	 */
	private final UTF8String name;
	
	/**
	 * Message displayed when the name is missing.
	 */
	private final String missingMessage;
	
	private boolean bold;

	/**
	 * Modification label of the entry.
	 */
	String label = null;

	/**
	 * Constructor.
	 * 
	 * @param name	The name of the thread
	 */
	public NormalThreadName(UTF8String name) {
		this(name, false);
	}

	/**
	 * Constructor.
	 * 
	 * @param name	The name of the thread
	 * @param bold	Whether the thread name should be bold
	 */
	public NormalThreadName(UTF8String name, boolean bold) {
		this(name, I18n.___2("<unknown thread>"));
		// Set after delegating, because the two-argument constructor leaves bold false.
		this.bold = bold;
	}
	
	/**
	 * Full constructor.
	 * @param name	The name of the thread
	 * @param missingMessage	Message displayed when the name is missing
	 */
	public NormalThreadName(UTF8String name, String missingMessage) {
		this.name = name;
		this.missingMessage = missingMessage;
	}

	/**
	 * @return	The name of the thread.
	 */
	public UTF8String getName() {
		return name;
	}
	
	/**
	 * Returns whether the thread name should be bold
	 * @return Whether the thread name should be bold
	 */
	public boolean isBold() {
		return bold;
	}

	public String getDisplayThreadName() {
		// A null or empty name displays missingMessage instead, which by default is the "<unknown
		// thread>" text.
		if(name != null && name.length() != 0) {
			return name.toString();
		} else {
			return missingMessage;
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public int compareTo(ProviderEntry other, EntryContext context) {
		NormalThreadName otherThread = (NormalThreadName) other;
		// Compares the displayed text ignoring case, so a missing name sorts by its message. Ties
		// are broken by label: an unlabeled entry sorts before a labeled one.
		int result = getDisplayThreadName().compareToIgnoreCase(otherThread.getDisplayThreadName());
		if (result == 0) {
			// The reference check covers the case where both labels are null. Distinct but equal
			// strings fall through to compareTo and still give 0.
			if (label == otherThread.label) {
				return 0;
			} else if (label != null) {
				if (otherThread.label == null) {
					return 1;
				} else {
					return label.compareTo(otherThread.label);
				}
			} else {
				// only the other entry has a label
				return -1;
			}
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		// The layout is a flag, then the name or the message, then a flag, then the label if
		// present. write must emit the same sequence.
		boolean haveName = reader.readBoolean();
		
		final NormalThreadName result;
		if(haveName) {
			UTF8String readName = reader.readInternedUTF();
			result = new NormalThreadName(readName);
		} else {
			String readMissingMsg = reader.readString();
			result = new NormalThreadName(null, readMissingMsg);
		}
		
		boolean hasLabel = reader.readBoolean();
		if (hasLabel) {
			result.label = reader.readString();
		}
		
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void write(ResourceWriter writer) throws IOException {
		// An empty name is stored like a missing one, so it reads back with a null name and the
		// message text.
		boolean haveName = name != null && name.length() > 0;
		writer.writeBoolean(haveName);
		
		if(haveName) {
			writer.writeUTF(name);
		} else {
			writer.writeString(missingMessage);
		}
		
		writer.writeBoolean(label != null);
		if (label != null) {
			writer.writeString(label);
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof NormalThreadName)) {
			return false;
		}

		// Equality follows compareTo, which ignores its context argument, so passing null is
		// enough.
		return this.compareTo((NormalThreadName) obj, null) == 0;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		// Folds case the same way compareToIgnoreCase does, so equal entries hash alike.
		String display = this.getDisplayThreadName();
		int hc = 0;
		for (int i = 0; i < display.length(); ) {
			int cp = display.codePointAt(i);
			hc = 31 * hc + Character.toLowerCase(Character.toUpperCase(cp));
			i += Character.charCount(cp);
		}

		if (this.label != null) {
			hc = hc * 53 + this.label.hashCode();
		}

		return hc;
	}

	/** {@inheritDoc} */
	public NormalThreadName getModifiedEntry(String newLabel) {
		// Builds a new entry, leaving this one and its label unchanged.
		NormalThreadName modified = new NormalThreadName(name, missingMessage);
		modified.label = newLabel;
		return modified;
	}

	/** {@inheritDoc} */
	public String getModificationLabel() {
		return this.label;
	}
}
