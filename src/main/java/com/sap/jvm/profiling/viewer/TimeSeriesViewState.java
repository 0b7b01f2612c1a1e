/*
 * Holds the saved layout of a time-series screen (relative chart heights, the X range and offset,
 * optional legend placements and two display flags) and turns it into, and back from, a versioned
 * binary stream. The reading constructor and write must consume and produce fields in the same
 * order. write always emits the full layout of version 3. The reader passes 0 and VERSION as
 * bounds to readVersion, then reads only the fields the stream's version has, leaving the rest at
 * their defaults: null legend slots and false flags.
 */
package com.sap.jvm.profiling.viewer;

import com.sap.jvm.profiling.resource.BasicResourceReader;
import com.sap.jvm.profiling.resource.BasicResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;

public class TimeSeriesViewState implements ScreenViewState {

  /**
   * A legend is either pinned to an anchor in a chart (chartIndex, anchorIndex) or floating at a
   * relative position (relX, relY); the pair for the other mode is zeroed, so only one pair
   * carries meaning.
   */
  public static class LegendPosition {
    public final boolean pinned;
    public final int anchorIndex;
    public final int chartIndex;
    public final double relX;
    public final double relY;

    public LegendPosition(int chartIndex, int anchorIndex) {
      this.pinned = true;
      this.anchorIndex = anchorIndex;
      this.chartIndex = chartIndex;
      this.relX = 0d;
      this.relY = 0d;
    }

    public LegendPosition(double relX, double relY) {
      this.pinned = false;
      this.anchorIndex = 0;
      this.chartIndex = 0;
      this.relX = relX;
      this.relY = relY;
    }
    

    /**
     * Reads the mode flag first and then only that mode's pair, anchorIndex before chartIndex,
     * which is the order write uses.
     */
    public LegendPosition(BasicResourceReader reader, ProgressReporter reporter) throws IOException {
      pinned = reader.readBoolean();
      if (pinned) {
        anchorIndex = reader.readInt32();
        chartIndex = reader.readInt32();
        relX = 0d;
        relY = 0d;
      } else {
        anchorIndex = 0;
        chartIndex = 0;
        relX = reader.readDouble();
        relY = reader.readDouble();
      }
    }

    public void write(BasicResourceWriter writer, ProgressReporter reporter) throws IOException {
      writer.writeBoolean(pinned);
      if (pinned) {
        writer.writeInt32(anchorIndex);
        writer.writeInt32(chartIndex);
      } else {
       writer.writeDouble(relX);
       writer.writeDouble(relY);
      }
    }
  }

  /**
   * Format version that write emits; raising it needs a matching version branch in the reading
   * constructor.
   */
  private static final int VERSION = 3;
  private final int[] relativeHeights;
  private final long startX;
  private boolean showAbsoluteTime;
  private final long endX;
  private final long xOffset;
  private LegendPosition[] legendPositions;
  private boolean detailedValueBar;
  
  /**
   * legendPositions should have the same length as relativeHeights, because the reading
   * constructor sizes the legend slots by the height count; null entries are allowed and are
   * written as absent.
   */
  public TimeSeriesViewState(int[] relativeHeights, long startX, long endX, long xOffset,
                                  boolean showAbsoluteTime, LegendPosition[] legendPositions,
                                  boolean detailedValueBar) {
    this.relativeHeights = relativeHeights;
    this.startX = startX;
    this.endX = endX;
    this.xOffset = xOffset;
    this.showAbsoluteTime = showAbsoluteTime;
    this.legendPositions = legendPositions;
    this.detailedValueBar = detailedValueBar;
  }
  
  public TimeSeriesViewState(BasicResourceReader reader, ProgressReporter reporter) throws IOException {
    int version = reader.readVersion(0, VERSION);
    // The height count also sizes legendPositions, giving one legend slot per chart.
    relativeHeights = new int[reader.readInt32()];
    this.legendPositions = new LegendPosition[relativeHeights.length];
    for (int i = 0; i < relativeHeights.length; i++) {
      relativeHeights[i] = reader.readInt32();
    }
    startX = reader.readInt64();
    endX = reader.readInt64();
    xOffset = reader.readInt64();
    // Version 0 streams carry no legend data, so every slot stays null.
    if (version > 0) {
      for (int i = 0; i < legendPositions.length; i++) {
        // Each slot is preceded by a presence flag, and false leaves the slot null.
        boolean positionAvailable = reader.readBoolean();
        if (positionAvailable) {
          legendPositions[i] = new LegendPosition(reader, reporter);
        }
      }
    }
    // Version 2 adds showAbsoluteTime and version 3 adds detailedValueBar; in older streams both
    // stay false.
    if (version > 1) {
      this.showAbsoluteTime = reader.readBoolean();
      if (version > 2) {
        this.detailedValueBar = reader.readBoolean();
      }
    }
  }

  /**
   * Returns the internal array itself, so a caller's changes alter this state.
   */
  public int[] getRelativeHeights() {
    return relativeHeights;
  }

  public long getStartX() {
    return startX;
  }

  public long getEndX() {
    return endX;
  }

  public long getXOffset() {
    return xOffset;
  }

  public boolean isShowingAbsoluteTime() {
    return showAbsoluteTime;
  }

  public boolean hasDetailedValueBar() {
    return detailedValueBar;
  }

  public LegendPosition[] getLegendPositions() {
    return legendPositions;
  }

  /**
   * Writes heights, X range and offset, one flagged entry per legend slot, and then both booleans,
   * whatever version was read.
   */
  public void write(BasicResourceWriter writer, ProgressReporter reporter) throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt32(relativeHeights.length);
    for (int relativeHeight : relativeHeights) {
      writer.writeInt32(relativeHeight);
    }
    writer.writeInt64(startX);
    writer.writeInt64(endX);
    writer.writeInt64(xOffset);
    for (int i = 0; i < legendPositions.length; i++) {
      if (legendPositions[i] == null) {
        writer.writeBoolean(false);
      } else {
        writer.writeBoolean(true);
        legendPositions[i].write(writer, reporter);
      }
    }
    writer.writeBoolean(showAbsoluteTime);
    writer.writeBoolean(detailedValueBar);
  }
}
