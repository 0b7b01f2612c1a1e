/*
 * Holds four fixed pixel distances, set through two constructors that give equal values to
 * opposite sides.
 */
package com.sap.jvm.profiling.presentation.description.renderer;

/**
 * Space in pixels around a node of a description, e.g. a report section. The two-value form
 * takes the horizontal space (left and right) first and the vertical space (top and bottom)
 * second.
 */
public final class Margin {
    private final int top;
    private final int right;
    private final int bottom;
    private final int left;

    /**
     * Example: Margin(4) puts 4 on every side.
     */
    public Margin(int all) {
        this(all, all);
    }

    /**
     * Example: Margin(2, 5) gives left and right 2, top and bottom 5.
     */
    public Margin(int horizontal, int vertical) {
        this.top = vertical;
        this.bottom = vertical;
        this.left = horizontal;
        this.right = horizontal;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public int getLeft() {
        return left;
    }
}
