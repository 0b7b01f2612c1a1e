/*
 * Holds the saved layout of a time series view and converts it to and from a versioned binary
 * resource. The layout is one relative height per chart, three long X values, an optional legend
 * position per chart and an absolute-time flag. write always emits the version 2 layout. The
 * reading constructor branches on the stored version and leaves defaults for the sections an older
 * stream lacks. Both must visit the fields in the same order. LegendPosition is an immutable
 * nested value: it is either pinned to an anchor in a chart or placed at free relative
 * coordinates.
 */
package com.sap.jvm.profiling.viewer;

import com.sap.jvm.profiling.resource.BasicResourceReader;
import com.sap.jvm.profiling.resource.BasicResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;

public class TimeSeriesViewState
    implements ScreenViewState {

    /**
     * Exactly one pair of fields is meaningful, as chosen by pinned; each constructor sets the
     * other pair to zero so that all final fields are assigned.
     */
    public static class LegendPosition {

        public final boolean pinned;

        /**
         *  Legend is pinned to this anchor point. Ignored if {@link #pinned} is false.
         */
        public final int anchorIndex;

        /**
         *  Which chart contains the anchor index to which the legend is pinned. Ignored if {@link #pinned} is false.
         */
        public final int chartIndex;

        /**
         *  X coordinate of the legend. Ignored if {@link #pinned} is true.
         */
        public final double relX;

        /**
         *  Y coordinate of the legend. Ignored if {@link #pinned} is true.
         */
        public final double relY;

        /**
         * Takes chartIndex first and anchorIndex second, while the stream stores anchorIndex
         * first; keep this in mind when calling it or changing the format.
         */
        public LegendPosition(int chartIndex, int anchorIndex) {
            this.pinned = true;
            this.anchorIndex = anchorIndex;
            this.chartIndex = chartIndex;
            this.relX = 0.0;
            this.relY = 0.0;
        }

        public LegendPosition(double relX, double relY) {
            this.pinned = false;
            this.anchorIndex = 0;
            this.chartIndex = 0;
            this.relX = relX;
            this.relY = relY;
        }

        /**
         * Reads a boolean, then two int32 values (anchor, then chart) when pinned, or two doubles
         * (x, then y) otherwise; this must stay in step with write below.
         */
        public LegendPosition(BasicResourceReader reader, ProgressReporter progress)
            throws IOException {
            this.pinned = reader.readBoolean();
            if (this.pinned) {
                this.anchorIndex = reader.readInt32();
                this.chartIndex = reader.readInt32();
                this.relX = 0.0;
                this.relY = 0.0;
            } else {
                this.anchorIndex = 0;
                this.chartIndex = 0;
                this.relX = reader.readDouble();
                this.relY = reader.readDouble();
            }
        }

        /**
         * Writes only the pair that pinned selects, so the leading boolean is what tells the
         * reader which pair follows.
         */
        public void write(BasicResourceWriter writer, ProgressReporter progress)
            throws IOException {
            writer.writeBoolean(this.pinned);
            if (this.pinned) {
                writer.writeInt32(this.anchorIndex);
                writer.writeInt32(this.chartIndex);
            } else {
                writer.writeDouble(this.relX);
                writer.writeDouble(this.relY);
            }
        }

    }

    /**
     * The stream layout version: version 0 holds heights and X values only, version 1 adds legend
     * positions and version 2 adds the absolute-time flag.
     */
    private final static int VERSION = 2;

    /**
     * Its length is the number of charts, and the reader also uses it to size the legend array.
     */
    private final int[] relativeHeights;

    private final long startX;

    private final long endX;

    private final long xOffset;

    private boolean showAbsoluteTime;

    /**
     * May contain null slots for charts without a saved legend; write records each of them as a
     * false presence flag.
     */
    private LegendPosition[] legendPositions;


    /**
     * The arrays are kept as passed, not copied; legendPositions must be as long as
     * relativeHeights, because the reader sizes its legend array from the height count and a
     * mismatch would shift everything read after the legends.
     */
    public TimeSeriesViewState(final int[] relativeHeights,
                               final long startX,
                               final long endX,
                               final long xOffset,
                               final boolean showAbsoluteTime,
                               final LegendPosition[] legendPositions) {
        this.relativeHeights = relativeHeights;
        this.startX = startX;
        this.endX = endX;
        this.xOffset = xOffset;
        this.showAbsoluteTime = showAbsoluteTime;
        this.legendPositions = legendPositions;
    }

    public TimeSeriesViewState(BasicResourceReader reader,
                               ProgressReporter progress)
        throws IOException {

        // The version returned here decides which of the optional trailing sections below are
        // read.
        final int version = reader.readVersion(0, VERSION);

        this.relativeHeights = new int[reader.readInt32()];
        // One legend slot per chart; a slot stays null when the stream is version 0 or its
        // presence flag is false.
        this.legendPositions = new LegendPosition[this.relativeHeights.length];
        for (int i = 0; i < this.relativeHeights.length; ++i) {
            this.relativeHeights[i] = reader.readInt32();
        }

        this.startX = reader.readInt64();
        this.endX = reader.readInt64();
        this.xOffset = reader.readInt64();

        // Legend positions exist since version 1
        if (version > 0) {
            for (int i = 0; i < this.legendPositions.length; ++i) {
                final boolean positionAvailable = reader.readBoolean();
                if (positionAvailable) {
                    this.legendPositions[i] = new LegendPosition(reader, progress);
                }
            }
        }

        // The absolute time flag exists since version 2
        if (version > 1) {
            // For streams of version 0 or 1 the flag keeps its default value, false.
            this.showAbsoluteTime = reader.readBoolean();
        }

    }

    /**
     * Returns the stored array itself, so changes made by the caller affect this state and what
     * write stores.
     */
    public int[] getRelativeHeights() {
        return this.relativeHeights;
    }

    public long getStartX() {
        return this.startX;
    }

    public long getEndX() {
        return this.endX;
    }

    public long getXOffset() {
        return this.xOffset;
    }

    public boolean isShowingAbsoluteTime() {
        return this.showAbsoluteTime;
    }

    public LegendPosition[] getLegendPositions() {
        return this.legendPositions;
    }

    @Override
    public void write(BasicResourceWriter writer, ProgressReporter progress)
        throws IOException {

        writer.writeVersion(VERSION);

        writer.writeInt32(this.relativeHeights.length);
        for (final int relativeHeight : this.relativeHeights) {
            writer.writeInt32(relativeHeight);
        }

        writer.writeInt64(this.startX);
        writer.writeInt64(this.endX);
        writer.writeInt64(this.xOffset);
        // A presence flag comes before each slot, so the reading constructor can restore null
        // slots without reading a position.
        for (int i = 0; i < this.legendPositions.length; ++i) {
            if (this.legendPositions[i] == null) {
                writer.writeBoolean(false);
            } else {
                writer.writeBoolean(true);
                this.legendPositions[i].write(writer, progress);
            }
        }

        // Written last, matching its place after the legend section in the version 2 layout the
        // reader expects.
        writer.writeBoolean(this.showAbsoluteTime);

    }

}
