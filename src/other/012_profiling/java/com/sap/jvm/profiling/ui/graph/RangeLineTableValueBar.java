package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisModel;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

/**
 * This class is the value bar of range line table graph. It is simple an vertical line in the graph. It could be 
 * activate and deactivate by a user and moved to the selected position.
 */
public final class RangeLineTableValueBar {
    
    /** The current active status. Default is <code>false</code>. */
    private boolean enabled;
    
    /** The used renderer. */
    private Renderer renderer;
    
    /** The necessary 'access' to the current axis model for xy coordinates.*/
    private RangeLineAxisModel axesModel;
    
    /** 
     * The value bar currently drawn only on a pixel position on the x-axis. This is a value representation
     * of this pixel position. To receive the current pixel reasert the value to the axis model.
     **/
    private long valuePos;
    
    /**
     * Create a new instance.
     * @param _renderer The used renderer.
     * @param _axesModel The necessary 'access' to the current axis model for xy coordinates.
     */
    public RangeLineTableValueBar(final Renderer _renderer, final RangeLineAxisModel _axesModel) {
        this.renderer = _renderer;
        this.axesModel = _axesModel;
    }
    
    /** 
     * Set the new enable status of this value bar. If you enable this value bar please set the 
     * value position at first.
     * @param _enable <code>true</code> if the value position should be displayed.
     */
    public void setEnabled(final boolean _enable) {
        this.enabled = _enable;
    }
    
    /**
     * Get the current enable status.
     * @return <code>true</code> if enabled.
     */
    public boolean isEnabled() {
        return this.enabled;
    }
    
    /**
     * Check if the value bar position is located in the minimal and maximal constrain.
     * @param _min The minimal pixel position
     * @param _max The maximal pixel position
     * @return <code>true</code> if the current pixel position of the value bar is located between _min 
     *         and _max.
     */
    public boolean isIn(final int _min, final int _max) {
        // When the bar is disabled this is always false. Both bounds are exclusive.
        int pixelPos = this.getPixelPosition();
        if( this.enabled && ( pixelPos > _min ) && ( pixelPos < _max ) ) {
            return true;
        }
        return false;
    }
    
    /**
     * This method check if the value bar could be hovered by the current defined pixel position.
     * @param _pos The hovered pixel position, the mouse's x position.
     * @return <code>true</code> if the current pixel position of the value bar matches the given 
     *         _pos (from -2 to 2).
     */
    public boolean isHovered(final int _pos) {
        // Matches within 2 pixels of the bar, and only while the bar is enabled.
        if( this.enabled && Math.abs(_pos - this.getPixelPosition()) < 3 ) {
            return true;
        }
        return false;
    }
    
    /**
     * Set the new position of the value bar by a pixel position.
     * @param _pos The new position of the value bar.
     */
    public void setPosition(final int _pos) {
        // The pixel is converted to an absolute value relative to the axis minimum. The cast drops
        // the fraction.
        this.valuePos = this.axesModel.getMin() + (long)this.axesModel.toValue(_pos);
    }
    
    /**
     * Set the new value position for the value bar. This position must fit to the current axis 
     * configuration else use {@link #setPosition(int)}. This method don't check the bounds and
     * set them directly to the internal field.
     * @param _pos The new value position for the value bar.
     */
    public void setPosition(final long _pos) {
        // The position is stored as a value, not as a pixel, so the bar stays at the same value
        // when the axis is rescaled.
        this.valuePos = _pos;
    }
    
    /**
     * Get the current position of the value bar in pixel.
     * @return The pixel position.
     */
    public int getPixelPosition() {
        // The pixel is derived fresh on each call from the current axis minimum and scale.
        long v = this.valuePos - this.axesModel.getMin();
        return axesModel.toPixels(v);
    }
    
    /** 
     * Every new call validate the current pixel position and adjust if it is outside the current bound.
     * @param _rightBound The width of the graph area.
     */
    public void checkPositionAndAdjust(final int _rightBound) {
        if( this.enabled ) {
            int pixelPos = this.getPixelPosition();
            int newPos = pixelPos;
            // A bar past the right edge is moved to rightBound - 1, and one left of the graph is
            // moved to 0.
            if( pixelPos > _rightBound ) {
                newPos = _rightBound - 1;
            }
            else if( pixelPos < 0 ) {
                newPos = 0;
            }
            // The value is only recomputed when the bar was moved, so an in-bounds position does
            // not drift through rounding.
            if( newPos != pixelPos ) {
                pixelPos = newPos;
                this.valuePos = this.axesModel.getMin() + (long)this.axesModel.toValue(pixelPos);
            }
        }
    }
    
    /**
     * Draw the value bar with the current pixel position.
     * @param _bounds The constrain bounds of the value bar like the graph area.
     * @param _withAxis If <code>true</code> the value bar ends above the axis labels.
     */
    public void drawValueBar(final Rectangle _bounds, final boolean _withAxis) {
        if( this.enabled ) {
            this.renderer.setPaintArea(_bounds);
            int pixelPos = this.getPixelPosition();
            // With an axis the bar stops one font height plus 3 pixels above the bottom, clear of
            // the axis labels.
            int height = ( _withAxis ) ? renderer.getHeight() - renderer.getFontHeight() - 3 : renderer.getHeight() - 2;
            renderer.setForeground(new Color(200, 120, 120));
            renderer.setLineStyle(Renderer.LineType.LINE_DOT);
            renderer.drawLine(pixelPos, 3, pixelPos, height);
            renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
            renderer.setForeground(Color.DARK_GRAY);
            // This draws a small triangle of 5, 3 and 1 pixels at each end of the bar, pointing
            // inward.
            renderer.drawLine(pixelPos - 2, height, pixelPos + 2, height);
            renderer.drawLine(pixelPos - 1, height - 1, pixelPos + 1, height - 1);
            renderer.drawPoint(pixelPos, height - 2);
            renderer.drawLine(pixelPos - 2, 3, pixelPos + 2, 3);
            renderer.drawLine(pixelPos - 1, 4, pixelPos + 1, 4);
            renderer.drawPoint(pixelPos, 5);
            // The paint area and colors are reset for whatever is drawn next.
            renderer.setPaintArea(null);
            renderer.setDefaultColors();
        }
    }
}
