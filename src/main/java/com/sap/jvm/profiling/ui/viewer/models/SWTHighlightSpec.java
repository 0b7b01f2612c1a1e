/*
 * Bundles a glob pattern, the columns it applies to and three colours for background, font and
 * lines. Callers test columns with hasColumn. dispose releases all three colours, so the spec owns
 * them once constructed.
 */
package com.sap.jvm.profiling.ui.viewer.models;

import com.sap.jvm.profiling.util.Glob;

import org.eclipse.swt.graphics.Color;

/**
 * The specification of highlighting information used by the SWT model viewers.
 */
public class SWTHighlightSpec {

    private final Glob pattern;
    /**
     * Stored as given; hasColumn scans it linearly, and an empty array matches no column.
     */
    private final int[] columns;
    private final Color backgroundColor;
    private final Color fontColor;
    private final Color lineColor;
    
    public SWTHighlightSpec(Glob pattern, int[] columns,
                            Color background, Color font, Color line) {
        this.pattern = pattern;
        this.columns = columns;
        this.backgroundColor = background;
        this.fontColor = font;
        this.lineColor = line;
    }
  
    public Glob getPattern() {
        return this.pattern;
    }
    
    public int[] getColumns() {
        return this.columns;
    }
    
    public boolean hasColumn(int column) {
        for (int c : this.columns) { if (c == column) { return true; } }
        return false;
    }
    
    public Color getBackgroundColor() {
        return this.backgroundColor;
    }
    
    public Color getLineColor() {
        return this.lineColor;
    }
    
    public Color getFontColor() {
        return this.fontColor;
    }

    /**
     * All three colours must be non-null, and none can be used after this call.
     */
    public void dispose() {
        this.backgroundColor.dispose();
        this.fontColor.dispose();
        this.lineColor.dispose();
    }
}
