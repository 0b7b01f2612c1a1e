package com.sap.jvm.profiling.presentation.impl.typed.alerts;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.presentation.typed.alerts.AlertsTypedModel;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotElement;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionListener;
import com.sap.jvm.profiling.ui.graph.axes.InvalidSelectionRange;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxisModelListener;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.tracing.Trace;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Keeps the view state of a telemetry editor (X axis range, horizontal selection, graph undo
 * stack, tree selection, expanded nodes and sorting) so it can be written and read back. As a
 * listener on the graph it keeps these fields current while the editor is open.
 */
public class AlertsTypedModelImpl extends AbstractResource
		implements TypedModel, AlertsTypedModel, XYGraphAxisModelListener, LineGraphSelectionListener {

	/** The title of this model */
	private String title;
	/** The default title of this model */
	private final String defaultTitle;

	/** The graph's undo stack */
	private byte[] graphUndoStack = new byte[0];

	/** The X-Axis's min-value of the graph */
	private double axisMinX;
	/** The X-Axis's max-value of the graph */
	private double axisMaxX;

	/** The selection min x */
	private double selMin;

	/** The selection max x */
	private double selMax;

	/** The saved path of the selected node */
	private long[] selectionPath;

	/** The cached expansion states of the expanded nodes of the tree */
	private Set<Path> expansionCache = new HashSet<>();

	/** The sorted column */
	private int sortedColumn;

	/** The sort direction */
	private int sortingDirection;

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            The resource name of this resource
	 */
	public AlertsTypedModelImpl(ResourceName name) {
		super(name);

		// Only the first name element decides the default title, so the name must have at least
		// one element.
		ResourceNameElement[] elements = name.getElements();
		if (elements[0] instanceof SnapshotElement) {
			this.defaultTitle = I18n._t(I18n.TextType.XGRP, "Snapshot Telemetry");
		} else {
			this.defaultTitle = I18n._t(I18n.TextType.XGRP, "Telemetry");
		}

		this.title = defaultTitle;
	}

	@Override
	public void setSorting(int column, int direction) {
		this.sortedColumn = column;
		this.sortingDirection = direction;
	}

	@Override
	public int getSortedColumn() {
		return sortedColumn;
	}

	@Override
	public int getSortDirection() {
		return sortingDirection;
	}

	@Override
	public void saveExpansionState(long[] path, boolean expansion) {
		Path item = new Path(path);

		if (expansion) {
			this.expansionCache.add(item);
		} else {
			this.expansionCache.remove(item);
		}
	}

	@Override
	public List<long[]> getExpanded() {
		// Returns null, not an empty list, when no node is expanded.
		if (this.expansionCache.isEmpty()) {
			return null;
		}

		List<long[]> list = new ArrayList<>(this.expansionCache.size());

		Iterator<Path> i = this.expansionCache.iterator();
		while (i.hasNext()) {
			list.add(i.next().path);
		}

		return list;
	}

	@Override
	public long[] getSelectionPath() {
		return selectionPath;
	}

	@Override
	public void setSelectionPath(long[] path) {
		this.selectionPath = path;
	}

	@Override
	public boolean restoreHeartBeatGraphState(LineGraphChart graph) {
		// Equal min and max (both 0 until something is saved or read) means no axis range was
		// kept, so the graph is left as it is. The listeners are registered in both branches, so
		// later changes are captured either way.
		if (axisMaxX != axisMinX) {
			graph.adjustXAxis(axisMinX, axisMaxX, false);

			// A zero-width selection, as left by selectionReset(), counts as no selection and is
			// not restored.
			if (selMax != selMin) {
				graph.selectHorizontal(selMin, selMax);
			}

			// A failed undo stack import is only traced. The axis range and selection applied
			// above stay in place.
			try {
				graph.importUndoStack(graphUndoStack);
			} catch (IOException e) {
				Trace.error("Could not import the UnDo stack!", e);
			}

			// Registered only after the restore calls, so those calls are not reported back to
			// this model.
			graph.addAxisListener(AlertsTypedModelImpl.this);
			graph.addLineGraphSelectionListener(AlertsTypedModelImpl.this);

			return true;
		}

		graph.addAxisListener(this);
		graph.addLineGraphSelectionListener(this);

		return false;
	}

	@Override
	public long calculateWriteWork() {
		return 0;
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) {
		// The field order here is the stream format and must match read() exactly. An IOException
		// is only traced, which can leave a partly written record.
		try {
			writer.writeString(this.title);

			writer.writeDouble(this.axisMinX);
			writer.writeDouble(this.axisMaxX);

			writer.writeDouble(this.selMin);
			writer.writeDouble(this.selMax);

			writeByteArray(writer, this.graphUndoStack);

			// selectionPath may be null. writeLongArray stores that as length -1.
			writeLongArray(writer, selectionPath);

			writer.writeInt32(expansionCache.size());
			for (Path p : expansionCache) {
				writeLongArray(writer, p.path);
			}

			writer.writeInt32(sortedColumn);
			writer.writeInt32(sortingDirection);
		} catch (IOException e) {
			Trace.error(e.getMessage(), e);
		}
	}

	@Override
	public void read(ResourceReader reader, ProgressReporter reporter) {
		// Reads fields in the same order as write(). Only EOFException is caught. On a short
		// stream, the fields read so far are replaced and the rest keep their earlier values.
		try {
			this.title = reader.readString();

			this.axisMinX = reader.readDouble();
			this.axisMaxX = reader.readDouble();

			this.selMin = reader.readDouble();
			this.selMax = reader.readDouble();

			this.graphUndoStack = readByteArray(reader);

			this.selectionPath = readLongArray(reader);

			// Cleared first, so the read paths replace the earlier expansion state instead of
			// merging with it.
			this.expansionCache.clear();
			int size = reader.readInt32();
			for (int i = 0; i < size; i++) {
				Path p = new Path(readLongArray(reader));
				expansionCache.add(p);
			}

			this.sortedColumn = reader.readInt32();
			this.sortingDirection = reader.readInt32();
		} catch (EOFException e) {
			Trace.error(e.getMessage(), e);
		}
	}

	/**
	 * Writes a byte-array to the given writer.
	 * 
	 * @param writer
	 *            The writer
	 * @param array
	 *            The array to write
	 * 
	 * @throws IOException
	 *             in case of an {@link IOException}
	 */
	private void writeByteArray(ResourceWriter writer, byte[] array) throws IOException {
		// Writes a length prefix, then one int8 per byte. The array must not be null:
		// graphUndoStack starts as an empty array and readByteArray never returns null.
		writer.writeInt32(array.length);
		for (int i = 0; i < array.length; i++) {
			writer.writeInt8(array[i]);
		}
	}

	/**
	 * Reads a byte-array from the given reader.
	 * 
	 * @param reader
	 *            The reader
	 * 
	 * @return The read array
	 * 
	 * @throws EOFException
	 *             in case of an {@link EOFException}
	 */
	private byte[] readByteArray(ResourceReader reader) throws EOFException {
		byte[] result = new byte[reader.readInt32()];

		for (int i = 0; i < result.length; i++) {
			result[i] = reader.readInt8();
		}

		return result;
	}

	/**
	 * Writes a long-array to the given writer.
	 * 
	 * @param writer
	 *            The writer
	 * @param array
	 *            The array to write
	 * 
	 * @throws IOException
	 *             in case of an {@link IOException}
	 */
	private void writeLongArray(ResourceWriter writer, long[] array) throws IOException {
		// -1 marks null, distinct from 0, which is an empty array. readLongArray reverses this.
		if (array == null) {
			writer.writeInt32(-1);
		} else {
			writer.writeInt32(array.length);
			for (int i = 0; i < array.length; i++) {
				writer.writeInt64(array[i]);
			}
		}
	}

	/**
	 * Reads a long-array from the given reader.
	 * 
	 * @param reader
	 *            The reader
	 * 
	 * @return The read array
	 * 
	 * @throws EOFException
	 *             in case of an {@link EOFException}
	 */
	private long[] readLongArray(ResourceReader reader) throws EOFException {
		int size = reader.readInt32();

		if (size == -1) {
			return null;
		}

		long[] result = new long[size];

		for (int i = 0; i < result.length; i++) {
			result[i] = reader.readInt64();
		}

		return result;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		// Passing null resets the title to the default.
		this.title = title == null ? defaultTitle : title;
	}

	@Override
	public String getIconKey() {
		return "decorators/telemetry_editor.png";
	}

	@Override
	public boolean isModifiable() {
		return true;
	}

	@Override
	public ResourceName[] getDependents() {
		return null;
	}

	@Override
	public void adjustedXAxis(XYGraphAxesModel source) {
		// Only the X range is kept. The Y axis is not persisted.
		this.axisMinX = source.getMinX();
		this.axisMaxX = source.getMaxX();
	}

	@Override
	public void adjustedYAxis(XYGraphAxesModel source) {
		// Nothing to save here
	}

	@Override
	public void adjustedBothAxis(XYGraphAxesModel source) {
		this.axisMinX = source.getMinX();
		this.axisMaxX = source.getMaxX();
	}

	@Override
	public void undoStackChanged(XYGraphAxesModel source) {
		this.graphUndoStack = source.exportUndoStack();
	}

	@Override
	public void selectionReset() {
		// Both bounds set to 0 form a zero-width selection, which restoreHeartBeatGraphState
		// skips.
		this.selMax = 0;
		this.selMin = 0;
	}

	@Override
	public void horizontalRangeSelectionChanged(double min, double max, List<InvalidSelectionRange> ranges) {
		this.selMin = min;
		this.selMax = max;
	}

	@Override
	public void horizontalRangeSelected(double min, double max, List<InvalidSelectionRange> ranges) {
		this.selMin = min;
		this.selMax = max;
	}

	@Override
	public void rectangleRangeSelectionChanged(double minX, double maxX, double minY, double maxY) {
		// Nothing to save here
	}

	@Override
	public void rectangleRangeSelected(double minX, double maxX, double minY, double maxY) {
		// Nothing to save here
	}

	@Override
	public void graphSelected(LineGraphDataSet graph) {
		// Nothing to save here
	}

	@Override
	public void valueSelected(LineGraphDataSet graph, List<Value2D> values) {
		// Nothing to save here
	}

	@Override
	public void selectionClickedOn() {
		// Nothing to save here
	}

	/**
	 * Private helper class used as a wrapper around an array of long values. The
	 * class defines the {@link #equals(Object)} and {@link #hashCode()} methods so
	 * that equal arrays will be also treated as equal if wrapped by this class.
	 */
	private class Path {
		/** The hashCode */
		int hash;
		/** The path */
		long[] path;

		/**
		 * Constructor.
		 * 
		 * @param path
		 *            The wrapped path
		 */
		public Path(long[] path) {
			// The array is stored, not copied. It must not change while this Path is in a set,
			// because the hash is cached.
			this.path = path;
		}

		@Override
		public int hashCode() {
			// The hash is computed on first use and then cached. A content hash of 0, which is
			// also the result for a null path, is recomputed on each call.
			if (hash == 0) {
				hash = Arrays.hashCode(path);
			}

			return hash;
		}

		@Override
		public boolean equals(Object obj) {
			// Compares contents, so two distinct arrays holding the same ids are one set entry.
			return obj instanceof Path ? Arrays.equals(path, ((Path) obj).path) : false;
		}
	}
}
