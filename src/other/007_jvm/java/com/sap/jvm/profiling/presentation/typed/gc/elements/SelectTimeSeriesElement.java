/*
 * Serializes a grouped selection of GC time series as a resource name element and rebuilds it from
 * a reader. The write method and the reader constructor share one layout: a version, a group
 * count, and then for each group its title, an index count and that many 32-bit indices. Because
 * of this, both must change together. Equality rests only on the held selection, and the tag text
 * is the same for every instance.
 */
package com.sap.jvm.profiling.presentation.typed.gc.elements;

import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.EOFException;
import java.io.IOException;
import java.util.List;

public final class SelectTimeSeriesElement implements ResourceNameElement {

	private static final int		VERSION	= 0;

	private static final String		tag		= "select gc time series"; //$NON-NLS-1$
	private GcTimeSeriesSelection	selection;

	public SelectTimeSeriesElement(GcTimeSeriesSelection selection) {
		this.selection = selection;
	}

	/**
	 * Reads the layout that write produces and adds each group to a fresh selection in stream
	 * order. A group count of zero yields an empty selection.
	 */
	public SelectTimeSeriesElement(ResourceReader reader) throws IOException {

		reader.readVersion(VERSION);

		selection = new GcTimeSeriesSelection();

		int groupsCount = reader.readInt32();
		for (int i = 0; i < groupsCount; i++) {
			String groupTitle = reader.readString();
			int[] indices = readTimeSeries(reader);

			selection.addGroup(groupTitle, indices);
		}

	}

	public void write(ResourceWriter writer) throws IOException {

		writer.writeVersion(VERSION);

		// Groups are written in list order, so a round trip adds them back in the same sequence.
		List<GcTimeSeriesSelection.Group> groups = selection.getGroups();

		writer.writeInt32(groups.size());

		for (GcTimeSeriesSelection.Group group : groups) {

			writer.writeString(group.getTitle());

			writeTimeSeries(writer, group.getTimeSeries());
		}

	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SelectTimeSeriesElement) {
			SelectTimeSeriesElement other = (SelectTimeSeriesElement) obj;
			return selection.equals(other.selection);
		}
		return false;
	}

	public GcTimeSeriesSelection getSelection() {
		return selection;
	}

	@Override
	public int hashCode() {
		// The tag is one constant for all instances, so the hash varies only with the selection
		// and stays consistent with equals.
		return tag.hashCode() ^ selection.hashCode();
	}

	@Override
	public String toString() {
		return tag;
	}

	public String getTag() {
		return tag;
	}

	private int[] readTimeSeries(ResourceReader reader) throws EOFException {

		// The length prefix comes first: a prefix of 3 means three more int32 values follow, and 0
		// gives an empty array.
		int size = reader.readInt32();
		int[] result = new int[size];

		for (int i = 0; i < size; i++) {

			result[i] = reader.readInt32();
		}

		return result;
	}

	private void writeTimeSeries(ResourceWriter writer, int[] indices) throws IOException {

		writer.writeInt32(indices.length);

		for (int i = 0; i < indices.length; i++) {

			writer.writeInt32(indices[i]);
		}

	}
}
