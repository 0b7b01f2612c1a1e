/*
 * Base for column-based viewers. It converts between the horizontal scroll bar's pixel position
 * and a fractional column position, so a scroll position can be kept while column widths change.
 * Subclasses supply the column widths and the pixel-level scroll setter. A hidden one-column table
 * measures header text widths.
 */
package com.sap.jvm.profiling.ui.viewer.models;

import com.sap.jvm.profiling.ui.viewer.models.impl.SWTCapabilitiesAndBugs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/** 
 * Abstract base class for viewers which have columns. An invisible shadow
 * table is used to measure the width of column headers.
 */
public abstract class SWTAbstractColumnModelViewer extends SWTAbstractModelViewer {
    
    private Table shadowTable;
    private TableColumn shadowColumn;
    
    protected SWTAbstractColumnModelViewer(Composite parent, int style) {
        super(parent, style);
        // Hidden, and excluded from grid layout so it takes no space.
        this.shadowTable = new Table(this, style);
        this.shadowTable.setVisible(false);
        GridData data = new GridData(0, 0);
        data.exclude = true;
        this.shadowTable.setLayoutData(data);
        this.shadowColumn = new TableColumn(this.shadowTable, SWT.NONE);
        // Only when the isWindows7OrUp flag is false is the shadow column marked as sorted upward,
        // so headers are measured in that state.
        if (!SWTCapabilitiesAndBugs.isWindows7OrUp) {
            this.shadowTable.setSortColumn(this.shadowColumn);
            this.shadowTable.setSortDirection(SWT.UP);
        }
    }
    
    protected abstract int[] getColumnWidths();
    
    protected abstract void setScrollPosition(int position);
    
    /**
     * Returns the column index plus the fraction scrolled into it. With widths {100, 50, 80} and
     * selection 120: 120 is past the first column, leaving 20, and 20 < 50 gives 1 + 20/50 = 1.4.
     * It returns widths.length past the last column and 0.0 with no horizontal bar.
     */
    protected final double getScrollPosition() {
        ScrollBar bar = getMainControl().getHorizontalBar();
        if (bar == null) { return 0.0; }
        int[] widths = getColumnWidths();
        int pos = bar.getSelection();
        for (int i = 0; i < widths.length; i++) {
            if (pos < widths[i]) { return i + 1.0 * pos / widths[i]; }
            pos -= widths[i];
        }
        return widths.length;
    }
    
    /**
     * The inverse of getScrollPosition: 1.4 with widths {100, 50, 80} gives 100 + 50 * 0.4 = 120.
     * The compound assignment truncates the fraction to an int. Zero or negative positions leave
     * the bar untouched.
     */
    protected final void setScrollPosition(double position) {
        if (position <= 0) { return; }
        ScrollBar bar = getMainControl().getHorizontalBar();
        if (bar == null) { return; }
        int offset = 0;
        int pos = (int) position;
        int[] widths = getColumnWidths();
        for (int i = 0; i < pos; i++) { offset += widths[i]; }
        if (pos < widths.length) { offset += widths[pos] * (position - pos); }
        setScrollPosition(offset);
    }
    
    /**
     * A null title re-measures the previous text; pack sizes the column to fit its header.
     */
    protected final int getColumnHeaderWitdh(String title) {
        if (title != null) {
            this.shadowColumn.setText(title);
        }
        this.shadowColumn.pack();
        return this.shadowColumn.getWidth();
    }
}
