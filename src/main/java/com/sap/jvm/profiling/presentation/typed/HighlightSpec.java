package com.sap.jvm.profiling.presentation.typed;

/**
 * The information required to draw rectangle boundaries at the edge of a drawing area.
 */
public class HighlightSpec  {
    /**
     * Each value is either a color or -1, which means that part of the highlight is not drawn.
     */
    private final int backgroundColor, foregroundColor, lineColor;

    /**
     * Initialize the highlight spec.
     * @param backgroundColor a color to use as background color or -1 for no background
     * @param foregroundColor a color to use as foreground color or -1 for no foreground
     * @param lineColor line color or -1 for no line
     */
    public HighlightSpec(int backgroundColor, int foregroundColor, int lineColor) {
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.lineColor = lineColor;
    }
    
    /**
     * @return background color or -1 for no background
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }
    
    /**
     * @return foreground color or -1 for no foreground
     */
    public int getForeroundColor() {
        // The accessor is spelled getForeroundColor; callers must use that exact name.
        return foregroundColor;
    }
    
    /**
     * @return line color or -1 for no line
     */
    public int getLineColor() {
        return lineColor;
    }
}
