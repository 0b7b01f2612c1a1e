/*
 * Holds a column view's scroll and layout state (top item, width-defining row, column widths,
 * scroll position) and writes it to, or rebuilds it from, a resource stream. The reading
 * constructor consumes values in exactly the order write emits them: version, two ints, column
 * count, that many doubles, then scroll position, so both sides must change together.
 */
package com.sap.jvm.profiling.viewer;

import com.sap.jvm.profiling.resource.BasicResourceReader;
import com.sap.jvm.profiling.resource.BasicResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;

public final class ColumnViewState implements ScreenViewState {
    
    /**
     * Written first by write and passed to readVersion by the reading constructor.
     */
    private static final int VERSION = 0;
    
    private final int topItem;
    private final int widthDefiningRow;
    private final double[] columnWidths;
    private final double scrollPos;
    
    
    public ColumnViewState(int topItem, int widthDefiningRow, double[] columnWidths, double scrollPos) {
        this.topItem = topItem;
        this.widthDefiningRow = widthDefiningRow;
        this.columnWidths = columnWidths;
        this.scrollPos = scrollPos;
    }
    
    
    public ColumnViewState(BasicResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        topItem = reader.readInt32();
        widthDefiningRow = reader.readInt32();
        // The stored count sizes the array; e.g. a stored 3 reads three doubles before scrollPos.
        int nrOfColumns = reader.readInt32();
        columnWidths = new double[nrOfColumns];
        for(int i = 0; i < nrOfColumns; i++) {
            columnWidths[i] = reader.readDouble();
        }
        scrollPos = reader.readDouble();
    }
    
    
    public int getTopItem() {
        return topItem;
    }
    
    public int getWidthDefiningRow() {
        return widthDefiningRow;
    }
    
    public double[] getColumnWidths() {
        return columnWidths;
    }
    
    public double getScrollPos() {
        return scrollPos;
    }
    
    
    @Override
    public void write(BasicResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(topItem);
        writer.writeInt32(widthDefiningRow);
        // The length precedes the widths so the reading constructor knows how many doubles follow.
        writer.writeInt32(columnWidths.length);
        for(double width : columnWidths) {
            writer.writeDouble(width);
        }
        writer.writeDouble(scrollPos);
    }
}
