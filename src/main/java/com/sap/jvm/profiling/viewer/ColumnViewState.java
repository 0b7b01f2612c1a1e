package com.sap.jvm.profiling.viewer;

import com.sap.jvm.profiling.resource.BasicResourceReader;
import com.sap.jvm.profiling.resource.BasicResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;

/**
 * The view state is the part of the state for all open models that needs to be persisted
 * in the profiling session file.
 */
public final class ColumnViewState implements ScreenViewState {
  /**
   * Written by write(). The constructor below reads the fields in exactly the order write() emits
   * them.
   */
  private static final int VERSION = 2;
  
  private final int topItem;
  private final int widthDefiningRow;
  private final double[] columnWidths;
  private final double scrollPos;
  
  public ColumnViewState(int topItem, int widthDefiningRow, double[] columnWidths, double scrollPos) {
    this.topItem = topItem;
    this.widthDefiningRow = widthDefiningRow;
    // The array is stored as given and getColumnWidths() returns that same array, so changes made
    // by the caller show up in this state.
    this.columnWidths = columnWidths;
    this.scrollPos = scrollPos;
  }
  
  public ColumnViewState(BasicResourceReader reader) throws IOException {
    // Version 1 streams are still read here; write() always emits the current version without the
    // old per-column trailer.
    int version = reader.readVersion(0, ColumnViewState.VERSION);
    
    this.topItem = reader.readInt32();
    this.widthDefiningRow = reader.readInt32();
    
    // Read the columns widths and expansions.
    final int nrOfColumns = reader.readInt32();
    // Sized from the stream. A count of 0 gives an empty array, and a negative count makes the
    // allocation throw.
    this.columnWidths = new double[nrOfColumns];
    
    for (int i = 0; i < nrOfColumns; i++) {
      this.columnWidths[i] = reader.readDouble();
    }
    
    this.scrollPos = reader.readDouble();
    
    // Version 1 stored an additional, now ignored, value per column.
    if (version == 1) {
      // These values come after scrollPos in version 1 and must be consumed to keep the stream
      // aligned.
      for (int i = 0; i < nrOfColumns; i++) {
        reader.readInt32();
      }
    }
  }
  
  /**
   * @return the index of the top item in the view, used to retain the vertical scroll offset.
   */
  public int getTopItem() {
    return this.topItem;
  }
  
  /**
   * @return the index of the row which column widths are chosen so that every element fits into the
   * column.
   */
  public int getWidthDefiningRow() {
    return this.widthDefiningRow;
  }
  
  /**
   * @return the column widths.
   */
  public double[] getColumnWidths() {
    return this.columnWidths;
  }
  
  /**
   * @return the scroll position.
   */
  public double getScrollPos() {
    return this.scrollPos;
  }
  
  public void write(BasicResourceWriter writer, ProgressReporter progressReporter) throws IOException {
    writer.writeVersion(ColumnViewState.VERSION);
    
    writer.writeInt32(this.topItem);
    writer.writeInt32(this.widthDefiningRow);
    
    // Write the column widths.
    writer.writeInt32(this.columnWidths.length);
    
    for (double w : this.columnWidths) {
      writer.writeDouble(w);
    }
    
    writer.writeDouble(this.scrollPos);
  }
}
