/*
 * Turns a GC time-series selection into a resource name element and back. The reader constructor
 * rebuilds a GcTimeSeriesSelection from a version marker, an area count and, for each area, a
 * title followed by a length-prefixed list of int indices. write emits that same layout in the
 * same order. Equality and hashing depend only on the wrapped selection and the fixed tag.
 */
package com.sap.jvm.profiling.presentation.typed.gc.elements;

import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection.Area;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.EOFException;
import java.io.IOException;
import java.util.List;

public final class SelectTimeSeriesElement implements ResourceNameElement {

  private static final String tag = "select gc time series";
  private static final int VERSION = 0;
  private GcTimeSeriesSelection selection;

  public SelectTimeSeriesElement(GcTimeSeriesSelection selection) {
    this.selection = selection;
  }

  /**
   * Fields must be read in exactly the order write produces them, so any change to the layout has
   * to be made in both places together.
   */
  public SelectTimeSeriesElement(ResourceReader reader) throws IOException {
    reader.readVersion(VERSION);
    this.selection = new GcTimeSeriesSelection();
    int areasCount = reader.readInt32();
    for (int i = 0; i < areasCount; i++) {
      String areaTitle = reader.readString();
      int[] indices = readTimeSeries(reader);
      selection.addArea(areaTitle, indices);
    }
  }

  @Override
  public void write(ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    List<Area> areas = selection.getAreas();
    writer.writeInt32(areas.size());
    // Each area is written as its title and then its indices, matching the per-area read in the
    // constructor.
    for (Area area : areas) {
      writer.writeString(area.getTitle());
      writeTimeSeries(writer, area.getTimeSeries());
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof SelectTimeSeriesElement) {
      SelectTimeSeriesElement other = (SelectTimeSeriesElement) obj;
      return selection.equals(other.selection);
    } else {
      return false;
    }
  }

  public GcTimeSeriesSelection getSelection() {
    return selection;
  }

  @Override
  public int hashCode() {
    // Combines the fixed tag's hash with the selection's hash, so two elements that are equal
    // under equals also get equal hashes.
    return tag.hashCode() ^ selection.hashCode();
  }

  @Override
  public String getTag() {
    return tag;
  }

  @Override
  public String toString() {
    return tag;
  }

  /**
   * Reads a count and then that many ints. For example, a count of 2 followed by 5 and 9 yields
   * {5, 9}, and a count of 0 yields an empty array.
   */
  private int[] readTimeSeries(ResourceReader reader) throws EOFException {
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
