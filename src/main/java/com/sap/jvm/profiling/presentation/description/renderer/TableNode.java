/*
 * Holds a table for a renderer: headings, relative column widths, border and grid flags, a default
 * alignment, a style and a grid of cell nodes. The constructor stores each argument as given, and
 * the getters return those same arrays.
 */
package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.util.Arrays;

/**
 * This {@code RendererNode} is used to represent a table with display of
 * horizontal and vertical headings.
 * 
 * 
 */
public class TableNode<T extends RendererNode> implements RendererNode {

    private final String[] headings;
    private final double[] relativeWidths;
    private final boolean showBorder;
    private final boolean showGrid;
    private final int alignment;

    private final RendererNode[][] content;
    private final TableStyle style;

    /**
     * No argument is checked for null or for matching sizes between headings, widths and content
     * rows.
     */
    public TableNode(String[] headings, double[] relativeWidths, boolean showBorder, boolean showGrid, int alignment,
            RendererNode[][] content, TableStyle style) {
        this.headings = headings;
        this.relativeWidths = relativeWidths;
        this.showBorder = showBorder;
        this.showGrid = showGrid;
        this.alignment = alignment;
        this.content = content;
        this.style = style;
    }

    public String[] getHeadings() {
        return this.headings;
    }

    public final RendererNode[][] getContent() {
        return this.content;
    }

    public final double[] getRelativeWidths() {
        return this.relativeWidths;
    }

    public final boolean showBorder() {
        return this.showBorder;
    }

    public final boolean showGrid() {
        return this.showGrid;
    }

    public final int getAlignment() {
        return this.alignment;
    }

    public final TableStyle getStyle() {
        return style;
    }

    @Override
    public String asString() {
        // deepToString walks the nested cell array using each cell's toString rather than
        // asString, and null content yields the text null.
        return Arrays.deepToString(content);
    }

    @Override
    public String asValueString() {
        return asString();
    }
}
