package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stored selection of GC event value columns, together with the tags of the columns shown by
 * default.
 */
public class GcEventColumnsElement implements ResourceNameElement {

	/** The type tag */
	private static final String TAG = "select gc event value columns";

	/** The version */
	private final static int VERSION = 1;

	/** The value elements */
	private final List<GcEventStatisticValueElement> valueElements;

	/** Tags of columns that should be visible by default */
	private final List<String> defaultVisibleColumnTags;

	/**
	 * Constructs an empty Gc event columns element.
	 */
	public GcEventColumnsElement() {
		this(Collections.<GcEventStatisticValueElement> emptyList(), Collections.<String> emptyList());
	}

	/**
	 * Constructs a GC event columns element.
	 * 
	 * @param columns the value elements
	 * @param defaultVisibleColumnTags the tags of columns that should be visible by default
	 */
	public GcEventColumnsElement(List<GcEventStatisticValueElement> columns, List<String> defaultVisibleColumnTags) {
		// Both lists are kept as given, not copied. The default constructor passes immutable empty
		// lists.
		valueElements = columns;
		this.defaultVisibleColumnTags = defaultVisibleColumnTags;
	}

	/**
	 * Constructs a GC event columns element.
	 * 
	 * @param reader the source
	 * 
	 * @throws IOException if an I/O error occurs
	 */
	public GcEventColumnsElement(ResourceReader reader) throws IOException {
		// Versions 0 and 1 are both accepted and read with the same layout below.
		reader.readVersion(0, VERSION);

		int size = reader.readInt32();
		valueElements = new ArrayList<GcEventStatisticValueElement>(size);
		for (int i = 0; i < size; i++) {
			String elementName = reader.readString();
			// Elements are stored by enum constant name. valueOf throws IllegalArgumentException
			// for an unknown name, so renaming a constant breaks reading of stored columns.
			GcEventStatisticValueElement element = GcEventStatisticValueElement.valueOf(elementName);
			valueElements.add(element);
		}

		size = reader.readInt32();
		defaultVisibleColumnTags = new ArrayList<String>(size);
		for (int i = 0; i < size; i++) {
			String tag = reader.readString();
			defaultVisibleColumnTags.add(tag);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);

		// The layout is a count then the column names, followed by a count then the tags. The
		// reader consumes them in the same order.
		writer.writeInt32(valueElements.size());
		for (int i = 0; i < valueElements.size(); i++) {
			GcEventStatisticValueElement element = valueElements.get(i); 
			writer.writeString(element.name());
		}

		writer.writeInt32(defaultVisibleColumnTags.size());
		for (int i = 0; i < defaultVisibleColumnTags.size(); i++) {
			writer.writeString(defaultVisibleColumnTags.get(i));
		}
	}

	/**
	 * Getter.
	 * 
	 * @return the columns
	 */
	public List<GcEventStatisticValueElement> getValueElements() {
		return valueElements;
	}

	/**
	 * @return Tags of columns that should be visible by default
	 */
	public List<String> getDefaultVisibleColumnTags() {
		return defaultVisibleColumnTags;
	}

	/** {@inheritDoc} */
	@Override
	public String getTag() {
		return TAG;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof GcEventColumnsElement) {
			GcEventColumnsElement other = (GcEventColumnsElement) obj;
			return other.valueElements.equals(valueElements)
				&& other.defaultVisibleColumnTags.equals(defaultVisibleColumnTags);
		}
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		// The hash is the sum of both list hashes, consistent with equals comparing both lists in
		// order.
		return valueElements.hashCode() + defaultVisibleColumnTags.hashCode(); 
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Only the value columns appear here; the default-visible tags are left out.
		return "select gc event value columns: " + Arrays.toString(valueElements.toArray());
	}
}
