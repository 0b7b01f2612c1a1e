package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This resource name element creates an called open file statistic for the I/O
 * trace.
 */
public final class CreateCalledOpenFileStatistic implements
		ResourceNameElement {
	private static final String TAG = "create called open file statistic for the io trace";

	public String getTag() {
		return TAG;
	}
	private final ResourceName openFileFilterName;

	/**
	 * Creates a CreateCalledOpenFileStatistic.
	 * 
	 * @param openFileFilterName
	 *            Filter name for open file events.
	 */
	public CreateCalledOpenFileStatistic(ResourceName openFileFilterName) {
		super();
		// Stored without a check. It must not be null, because equals, hashCode and write all
		// dereference it.
		this.openFileFilterName = openFileFilterName;
	}

	/**
	 * Creates a CreateCalledOpenFileStatistic from the given reader.
	 * 
	 * @param reader
	 *            Reader.
	 * @throws IOException
	 */
	public CreateCalledOpenFileStatistic(ResourceReader reader)
			throws IOException {
		super();
		// Reads the single resource name that write stores, so the serialized form consists of
		// that name alone.
		this.openFileFilterName = reader.readResourceName();
	}

	/**
	 * Returns the filter name for open file event.
	 * 
	 * @return Filter name for open file events.
	 */
	public ResourceName getOpenFileFilterName() {
		return openFileFilterName;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CreateCalledOpenFileStatistic)) {
			return false;
		}
		CreateCalledOpenFileStatistic other = (CreateCalledOpenFileStatistic) obj;
		// Two instances are equal exactly when their filter names are equal, since the class adds
		// no other state.
		return openFileFilterName.equals(other.openFileFilterName);
	}

	@Override
	public int hashCode() {
		// Combines the constant hash of the class text with the filter name's hash. Int overflow
		// simply wraps.
		return 37 * toString().hashCode() + openFileFilterName.hashCode();
	}

	@Override
	public String toString() {
		return "called open file statistic for the I/O trace";
	}

	public void write(ResourceWriter writer) throws IOException {
		openFileFilterName.write(writer);
	}
}
