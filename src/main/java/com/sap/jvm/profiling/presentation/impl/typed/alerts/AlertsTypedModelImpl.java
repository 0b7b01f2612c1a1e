/*
 * Keeps the per-resource view state of an alerts editor and persists it through a resource writer
 * and reader. The state is the title, the X-axis range, the horizontal selection, the graph's undo
 * stack, the selected tree path, the expanded tree paths and the sort settings. While a chart is
 * shown, the class is registered as its axis and selection listener, so graph events update the
 * fields. restoreHeartBeatGraphState pushes the stored values back into a chart and then registers
 * these listeners. write and read use one fixed field order that must stay the same in both.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alerts;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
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

public class AlertsTypedModelImpl extends AbstractResource implements TypedModel, AlertsTypedModel, XYGraphAxisModelListener, LineGraphSelectionListener {

  // The title of the resource
  private String title;

  // The serialized selection and cut settings
  private byte[] graphUndoStack = new byte[0];

  // Axis settings
  private double axisMinX;
  /**
   * The X-axis range last reported by the chart; while min equals max (both 0.0 on a fresh
   * instance), restoreHeartBeatGraphState treats the state as empty and restores nothing.
   */
  private double axisMaxX;
  /**
   * The horizontal selection; equal bounds mean no selection, which is also the state
   * selectionReset leaves behind.
   */
  private double selMin;
  private double selMax;

  // The selected tree node path
  private long[] selectionPath;

  // The cache of all expanded nodes
  private Set<Path> expansionCache = new HashSet<Path>();
  
  // The column that is currently used for sorting
  private int sortedColumn;
  
  // The direction used for sorting
  private int sortingDirection;

  /**
   * Resource constructor
   * @param name The name of this resource
   */
  public AlertsTypedModelImpl(ResourceName name) {
    super(name);
    // The first name element decides the title: a snapshot-based name gets "Alerts", any other
    // gets "All Alerts". The code assumes the name has at least one element.
    ResourceNameElement[] elements = name.getElements();
    if (elements[0] instanceof SnapshotElement) {
      this.title = I18n._t(I18n.TextType.XGRP, "Alerts");
    } else {
      this.title = I18n._t(I18n.TextType.XGRP, "All Alerts");
    }
  }
  
  public void setSorting(int column, int direction){
    this.sortedColumn = column;
    this.sortingDirection = direction;
  }
  
  public int getSortedColumn(){
    return this.sortedColumn;
  }
  
  public int getSortDirection(){
    return this.sortingDirection;
  }

  /**
   * Paths are wrapped in Path so the set compares array contents, not array identity; collapsing
   * with a fresh array equal to a stored one still removes the entry.
   */
  public void saveExpansionState(long[] path, boolean expansion) {
    Path item = new Path(path);
    if (expansion) {
      expansionCache.add(item);
    } else {
      expansionCache.remove(item);
    }
  }

  public List<long[]> getExpanded() {
    // An empty cache yields null rather than an empty list, so callers must check for null.
    if (expansionCache.isEmpty()) {
      return null;
    }
    List<long[]> list = new ArrayList<long[]>(expansionCache.size());
    for (Iterator<Path> i = expansionCache.iterator(); i.hasNext();) {
      // The stored arrays themselves are handed out, so changes made by a caller also change the
      // cached paths.
      list.add(i.next().path);
    }
    return list;
  }

  public long[] getSelectionPath() {
    return this.selectionPath;
  }

  public void setSelectionPath(long[] path) {
    this.selectionPath = path;
  }

  /**
   * Returns true only when a non-empty axis range was stored and applied to the graph. In both
   * branches the listeners are added after any restore calls, and later axis and selection changes
   * on the graph flow back into this model.
   */
  public boolean restoreHeartBeatGraphState(LineGraphChart graph) {
    if (axisMaxX != axisMinX) {
      graph.adjustXAxis(axisMinX, axisMaxX, false);
      // Applied only when the range is non-empty; a selection of 2.0 to 2.0 would be skipped.
      if (selMax != selMin) {
        graph.selectHorizontal(selMin, selMax);
      }
      // A failed undo-stack import is only traced; the axis range and selection already applied
      // stay in effect and true is still returned.
      try {
        graph.importUndoStack(graphUndoStack);
      } catch (IOException e) {
        Trace.error("Could not import the UnDo stack!", e);
      }
      graph.addAxisListener(this);
      graph.addLineGraphSelectionListener(this);
      return true;
    } else {
      graph.addAxisListener(this);
      graph.addLineGraphSelectionListener(this);
      return false;
    }
  }

  public long calculateWriteWork() {
    return 0;
  }

  /**
   * Field order here is the format read() expects: title, four doubles, byte array, selection
   * path, expansion count with its paths, then the two sort ints. Any change must be made in both
   * methods.
   */
  public void write(ResourceWriter writer, ProgressReporter reporter) {
    try {
      writer.writeString(title);
      writer.writeDouble(axisMinX);
      writer.writeDouble(axisMaxX);
      writer.writeDouble(selMin);
      writer.writeDouble(selMax);
      writeByteArray(writer, graphUndoStack);
      writeLongArray(writer, selectionPath);
      // The count precedes the paths so read() knows how many length-prefixed arrays follow.
      writer.writeInt32(expansionCache.size());
      for (Path p : expansionCache) {
        writeLongArray(writer, p.path);
      }
      writer.writeInt32(this.sortedColumn);
      writer.writeInt32(this.sortingDirection);
    } catch (IOException e) {
      // An IOException stops writing part-way and is only traced, so the output can be truncated.
      Trace.error(e.getMessage(), e);
    }
  }

  public void read(ResourceReader reader, ProgressReporter reporter) {
    try {
      title = reader.readString();
      axisMinX = reader.readDouble();
      axisMaxX = reader.readDouble();
      selMin = reader.readDouble();
      selMax = reader.readDouble();
      graphUndoStack = readByteArray(reader);
      selectionPath = readLongArray(reader);
      // Cleared first so paths from earlier state do not mix with the ones being loaded.
      expansionCache.clear();
      int size = reader.readInt32();
      for (int i = 0; i < size; ++i) {
        Path p = new Path(readLongArray(reader));
        expansionCache.add(p);
      }
      this.sortedColumn = reader.readInt32();
      this.sortingDirection = reader.readInt32();
    } catch (EOFException e) {
      Trace.error(e.getMessage(), e);
    }
  }

  private void writeByteArray(ResourceWriter writer, byte[] array) throws IOException {
    // Format is an int32 length followed by one int8 per byte; an empty array writes just 0.
    writer.writeInt32(array.length);
    for (int i = 0; i < array.length; ++i) {
      writer.writeInt8(array[i]);
    }
  }

  private byte[] readByteArray(ResourceReader reader) throws EOFException {
    byte[] result = new byte[reader.readInt32()];
    for (int i = 0; i < result.length; ++i) {
      result[i] = reader.readInt8();
    }
    return result;
  }

  // A null array is written as length -1
  private void writeLongArray(ResourceWriter writer, long[] array) throws IOException {
    if (array == null) {
      writer.writeInt32(-1);
    } else {
      writer.writeInt32(array.length);
      for (int i = 0; i < array.length; ++i) {
        writer.writeInt64(array[i]);
      }
    }
  }

  /**
   * Reverses writeLongArray: a length of -1 gives null, otherwise that many int64 values follow.
   * For example, the sequence 2, 7, 9 yields {7, 9}.
   */
  private long[] readLongArray(ResourceReader reader) throws EOFException {
    int size = reader.readInt32();
    if (size == -1) {
      return null;
    }
    long[] result = new long[size];
    for (int i = 0; i < result.length; ++i) {
      result[i] = reader.readInt64();
    }
    return result;
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.typed.TypedModel#getTitle()
   */
  public String getTitle() {
    return this.title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.typed.TypedModel#getIconKey()
   */
  public String getIconKey() {
    return "decorators/alerts_editor.gif";
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.typed.TypedModel#addListener(com.sap.jvm.profiling.presentation.typed.TypedModelListener)
   */
  public void addListener(TypedModelListener listener) {
    // Not applicable
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.typed.TypedModel#removeListener(com.sap.jvm.profiling.presentation.typed.TypedModelListener)
   */
  public boolean removeListener(TypedModelListener listener) {
    // Not applicable
    return false;
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.typed.TypedModel#isModifiable()
   */
  public boolean isModifiable() {
    return true;
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.typed.TypedModel#getDependents()
   */
  public ResourceName[] getDependents() {
    return null;
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.ui.graph.axes.XYGraphAxisModelListener#adjustedXAxis(com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel)
   */
  public void adjustedXAxis(XYGraphAxesModel source) {
    // Only the X range is stored; Y-axis changes are not persisted.
    axisMinX = source.getMinX();
    axisMaxX = source.getMaxX();
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.ui.graph.axes.XYGraphAxisModelListener#adjustedYAxis(com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel)
   */
  public void adjustedYAxis(XYGraphAxesModel source) {
    // Not needed
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.ui.graph.axes.XYGraphAxisModelListener#adjustedBothAxis(com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel)
   */
  public void adjustedBothAxis(XYGraphAxesModel source) {
    axisMinX = source.getMinX();
    axisMaxX = source.getMaxX();
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.ui.graph.axes.XYGraphAxisModelListener#undoStackChanged(com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel)
   */
  public void undoStackChanged(XYGraphAxesModel source) {
    // The exported undo stack replaces the previous copy and is written as it is by write().
    graphUndoStack = source.exportUndoStack();
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.ui.graph.LineGraphSelectionListener#selectionReset()
   */
  public void selectionReset() {
    // Setting both bounds to 0.0 makes them equal, so a later restore skips selectHorizontal.
    selMax = 0.0;
    selMin = 0.0;
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.ui.graph.LineGraphSelectionListener#horizontalRangeSelectionChanged(double,
   *      double, java.util.List)
   */
  public void horizontalRangeSelectionChanged(double min, double max, List<InvalidSelectionRange> invalidRanges) {
    // The invalid ranges are ignored; only the bounds are kept. The same holds for
    // horizontalRangeSelected.
    selMin = min;
    selMax = max;
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.ui.graph.LineGraphSelectionListener#horizontalRangeSelected(double,
   *      double, java.util.List)
   */
  public void horizontalRangeSelected(double min, double max, List<InvalidSelectionRange> invalidRanges) {
    selMin = min;
    selMax = max;
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.ui.graph.LineGraphSelectionListener#rectangleRangeSelectionChanged(double,
   *      double, double, double)
   */
  public void rectangleRangeSelectionChanged(double minX, double maxX, double minY, double maxY) {
    // We do not respond to this event
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.ui.graph.LineGraphSelectionListener#rectangleRangeSelected(double,
   *      double, double, double)
   */
  public void rectangleRangeSelected(double minX, double maxX, double minY, double maxY) {
    // We do not respond to this event
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.ui.graph.LineGraphSelectionListener#graphSelected(com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet)
   */
  public void graphSelected(LineGraphDataSet graph) {
    // We do not respond to this event
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.ui.graph.LineGraphSelectionListener#valueSelected(com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet,
   *      java.util.List)
   */
  public void valueSelected(LineGraphDataSet graph, List<Value2D> values) {
    // We do not respond to this event
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.ui.graph.LineGraphSelectionListener#selectionClickedOn()
   */
  public void selectionClickedOn() {
    // We do not respond to this event
  }

  /**
   * Class for internal use
   */
  private class Path {

    /**
     * Cached hash, computed on first use. A zero content hash is recomputed on each call, which
     * only costs time.
     */
    int hash;

    long[] path;

    public Path(long[] path) {
      this.path = path;
    }

    /**
     * The hash is cached, so the wrapped array must not change while the Path is in the set, or
     * lookups will miss it.
     */
    public int hashCode() {
      if (hash == 0) {
        hash = Arrays.hashCode(path);
      }
      return hash;
    }

    public boolean equals(Object obj) {
      // Two Paths are equal when their arrays hold the same values in the same order; two null
      // arrays are also equal.
      return (obj instanceof Path ? Arrays.equals(path, ((Path) obj).path) : false);
    }
  }
}
