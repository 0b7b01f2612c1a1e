package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisModel;
import com.sap.jvm.profiling.ui.graph.axes.RasterAnchorsList;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

/**
 * The class enable user the selection of a range. The enables selection could be a {@link RasterAnchorsList} or
 * a periodical raster.
 */
public class RangeLineTableRangeSelector {
    
    /** The used renderer. */
    private Renderer renderer;
    
    /** The necessary 'access' to the current axis model for xy coordinates. */
    private RangeLineAxisModel axisModel;
    
    /** Is selection enabled. Default is <code>false</code>. */  
    private boolean enabled;
    
    /** The defined min selection value. */
    private double min;
    
    /** The defined max selection value. */
    private double max;
    
    /** The pixel position in which the selection was started. */
    private int startPos;
    
    /** The user can request an automatically alignment by a selection border. */
    private double raster = -1;
    
    /** The anchor list for the selection alignment. */
    private RasterAnchorsList selectionAnchors = null;
    
    /**
     * Create a new instance. Enable raster selection with the method {@link #enableRasterSelection(double)}.
     * @param _renderer The used renderer.
     * @param _axisModel The necessary 'access' to the current axis model for xy coordinates. 
     */
    public RangeLineTableRangeSelector(final Renderer _renderer, final RangeLineAxisModel _axisModel) {
        this.renderer = _renderer;
        this.axisModel = _axisModel;
    }
    
    /**
     * Enable the periodical raster for adaption after the selection.
     * @param _raster The periodical value (a positive value).
     */
    public void enableRasterSelection(final double _raster) {
        // Zero is rejected as well as negative values, because the rounding in
        // adaptSelectionToRaster divides by the raster.
        if( _raster <= 0.0d ) {
            throw new IllegalArgumentException("The selection raster could not be a negative value.");
        }
        // The periodic raster and the anchor list exclude each other. Enabling one clears the
        // other.
        this.selectionAnchors = null;
        this.raster = _raster;
    }
    
    /**
     * Enable the anchor list for adaptation after the selection.
     * @param _anchors The necessary anchors for selection.
     */
    public void enableRasterSelection(RasterAnchorsList _anchors) {
        // Passing null leaves both raster modes disabled.
        disableRasterSelection();
        if( _anchors != null ) {
            this.selectionAnchors = _anchors;
        }
    }
    
    /**
     * Disable the enabled selection raster.
     */
    public void disableRasterSelection() {
        this.raster = -1;
        this.selectionAnchors = null;
    }
    
    /**
     * Get the enabled status of the range selection support.
     * @return <code>true</code> if selection is enabled.
     */
    public boolean isEnabled() {
        return this.enabled;
    }
    
    /**
     * Returns the selection status. The selection is not allowed if selecting not enabled.
     * @return <code>true</code> if selection is enabled and a user defined selection from a minimal value to an maximal value 
     *         is currently selected by the user.
     */
    public boolean isSelected() {
        // A single point (min == max) does not count as a selection, even when selection is
        // enabled.
        if( enabled && ( min < max ) ) {
            return true;
        }
        return false;
    }
    
    /**
     * Set selecting enabled status. If this value is <code>false</code> then no selection is reported.
     * @param _enable Set selecting enabled or disabled.
     */
    public void enable(final boolean _enable) {
        this.enabled = _enable;
    }
    
    /**
     * Reset the selection range if defined to a single point selection, i.e. min = max.
     * @return <code>true</code> if there was a defined selection and now a single point selection status is set.
     */
    public boolean resetSelection() {
        if( isSelected() ) {
            // The range collapses onto the max border.
            this.min = this.max;
            return true;
        }
        return false;
    }
    
    /**
     * Make a pixel independent selection by values.
     * @param _min The min value.
     * @param _max The max value.
     * @return <code>true</code> if support for selecting range is enabled. Otherwise return <code>false</code>.
     */
    public boolean select(final long _min, final long _max) {
        if( enabled ) {
            // When selection is disabled the arguments are not checked, and false is returned.
            if( _min > _max ) {
                throw new IllegalArgumentException("The min selection border cannot be greater then the max border.");
            }
            this.min = _min; 
            this.max = _max;
            return true;
        }
        return false;
    }
    
    /**
     * Start the selection in the given pixel position. The position must be a valid position so we don't need to check
     * this common value by every access (mouse move). 
     * @param _pos The start position of the selection. This position is never checked.
     */
    public void startSelection(final int _pos) {
        this.startPos = _pos;
        if( isSelected() ) {
            // With an existing selection only min moves to the pressed position, and max is kept.
            this.min = axisModel.getMin() + axisModel.toValue(this.startPos);
        }
        else {
            // We start representing a single point selection. 
            this.max = this.min = axisModel.getMin() + axisModel.toValue(this.startPos);
        }
    }
    
    /**
     * Makes min the fixed end, so the following select(int) calls drag the max border.
     */
    public void setMinAsStart() {
        this.startPos = this.axisModel.getPixelPosition(this.min);
    }
    
    /**
     * Makes max the fixed end, so the following select(int) calls drag the min border.
     */
    public void setMaxAsStart() {
        this.startPos = this.axisModel.getPixelPosition(this.max);
    }
    
    /**
     * Update the current used selection range. The start position must be set before a call.
     * @param _pos The new pixel position of the user selection.
     * @return <code>true</code> if the selection was updated otherwise <code>false</code>.
     */
    public boolean select(final int _pos) {
        // A move of 5 pixels or less from the start is ignored, so a click with a slight jitter
        // does not create a range.
        if( enabled && Math.abs(_pos - this.startPos) > 5 ) {
            int posMax = _pos;
            // The drag position is kept within the drawable width: at least 2, and at most width -
            // 1 once it passes the right edge.
            if( posMax < 2 ) {
                posMax = 2;
            }
            else if( posMax > renderer.getWidth() ) {
                posMax = renderer.getWidth() - 1;
            }
            // The ends are swapped when dragging left of the start, so min always stays at or
            // below max.
            if( posMax < startPos ) {
                int posMin = posMax;
                posMax = startPos;
                this.min = axisModel.getMin() + axisModel.toValue(posMin);
                this.max = axisModel.getMin() + axisModel.toValue(posMax);
            }
            else {
                int posMin = startPos;
                this.min = axisModel.getMin() + axisModel.toValue(posMin);
                this.max = axisModel.getMin() + axisModel.toValue(posMax);
            }
            return true;
        }
        return false;
    }
    
    /** 
     * Check if the given pixel position is hover on the current defined selection. 
     * @param _pos The current pixel position.
     * @return <code>true</code> if the selection range is selected and the given pixel value is between 
     *         the minimal and the maximal border.
     */
    public boolean isHovered(final int _pos) {
        if( isSelected() ) {
            int posMin = axisModel.getPixelPosition(min);
            int posMax = axisModel.getPixelPosition(max);
            // Strict comparisons exclude both borders, which are reported by isMinBorderHovered
            // and isMaxBorderHovered.
            if( ( _pos > posMin ) && ( _pos < posMax ) ) {
                return true;
            }
            return false;
        }
        return false;
    }
    
    /**
     * If a selection is defined check if the given pixel position is over a minimal border. The border could be
     * hovered if the pixel difference between [-2 <= pos - border <= 2].
     * @param _pos The current pixel position.
     * @return <code>true</code> if a selection is defined and the minimal border is hovered by the given mouse position.
     */
    public boolean isMinBorderHovered(final int _pos) {
        if( isSelected() ) {
            int posMin = axisModel.getPixelPosition(min);
            // < 3 means up to 2 pixels on either side of the border.
            if( Math.abs(_pos - posMin) < 3 ) {
                return true;
            }
            return false;
        }
        return false;
    }
    
    /**
     * If a selection is defined check if the given pixel position is over a maximal border. The border could be
     * hovered if the pixel difference between [-2 <= pos - border <= 2].
     * @param _pos The current pixel position.
     * @return <code>true</code> if a selection is defined and the maximal border is hovered by the given mouse position.
     */
    public boolean isMaxBorderHovered(final int _pos) {
        if( isSelected() ) {
            int posMax = axisModel.getPixelPosition(max);
            if( Math.abs(_pos - posMax) < 3 ) {
                return true;
            }
            return false;
        }
        return false;
    }
    
    /**
     * Draw the current selection with alpha 15 and dotted borders.
     * @param _graph The graph area.
     * @param _xLabelHeight The offset of the x-axis label. 
     * @return <code>true</code> if the current selection was drawn.
     */
    boolean drawSelection(final Rectangle _graph, final int _xLabelHeight) {
        if( enabled && isSelected() ) {
            int minPixel = axisModel.getPixelPosition(min);
            int maxPixel = axisModel.getPixelPosition(max);
            renderer.setPaintArea(_graph);
            renderer.setFillColor(Color.GRAY);
            renderer.setAlpha(15);
            // Alpha is on a 0 to 255 scale, so 15 gives a faint tint. It spans from the min to the
            // max pixel.
            renderer.fillRectangle(minPixel, _graph.height - _xLabelHeight, maxPixel - minPixel, _graph.height - _xLabelHeight);
            // Opacity is reset before the borders are drawn, so they are drawn fully opaque.
            renderer.setAlpha(255);
            renderer.setLineStyle(Renderer.LineType.LINE_DOT);
            renderer.setForeground(Color.GRAY);
            renderer.drawLine(minPixel, _graph.height - _xLabelHeight, minPixel, 0);
            renderer.drawLine(maxPixel, _graph.height - _xLabelHeight, maxPixel, 0);
            renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
            // Colors, line style and paint area are restored so later drawing is not affected.
            renderer.setDefaultColors();
            renderer.setPaintArea(null);
            return true;
        }
        return false;
    }
        
    /**
     * Adapt the user selection to the raster. This will align the values to the raster so we don't need to repeat 
     * this logic for each range line. If a raster selection is enabled (the {@link #raster} field contains a positive
     * number) then the min value is moved down and the max value is moved up to the next raster border. If the user uses
     * the {@link #selectionAnchors} list then the min value will be set to the nearest value which are less or
     * equal to the one which was selected by the user. The max value will be set to the nearest value which are
     * greater or equal to the max value which was requests by the user.
     * @return <code>true</code> If maybe the selection was changed to a raster border.
     */
    public boolean adaptSelectionToRaster() {
        if( raster > 0 ) {
            // For example, with raster 10 a selection of 23..27 becomes 20..30, and exact
            // multiples stay as they are. This returns true even when nothing moved.
            min = ( min % raster == 0 ) ? min : min - min % raster;
            max = ( max % raster == 0 ) ? max : max + raster - max % raster;
            return true;
        }
        else if( selectionAnchors != null ) {
            // min snaps to the nearest anchor at or below it, and max to the nearest anchor at or
            // above it. For example, anchors 0,10,20 turn 15..15 into 10..20.
            min = selectionAnchors.getValueAt(find(selectionAnchors, min, true));
            max = selectionAnchors.getValueAt(find(selectionAnchors, max, false));
            return true;
        }
        return false;
    }
    
    /**
     * Binary search for the index of the given value in the list. If the value is not contained, the index of the
     * next lower value (for <code>_min</code>) or the next higher value is returned, limited to the list bounds.
     * 
     * @param _list list with values
     * @param _selectedValue the searched value
     * @param _min <code>true</code> to use the next lower value, otherwise the next higher one
     * @return the found index in the list
     */
    private long find(final RasterAnchorsList _list, final double _selectedValue, final boolean _min) {
        long low = 0;
        long high = _list.getLength() - 1;
        while (low <= high) {
          // low + high cannot overflow here, because both are long indexes bounded by the list
          // length.
          final long mid = (low + high) >> 1;
          double midVal = _list.getValueAt(mid);
          double cmp = midVal - _selectedValue;
          if (cmp < 0) {
            low = mid + 1;
          } else if (cmp > 0) {
            high = mid - 1;
          }
          else {
            return mid;
          }
        }
        
        // After a miss, high is the index just below the value and low is the index just above it.
        // Values outside the list are clamped to the first or last index.
        long result = ( _min ) ? high : low;
        if( result < 0 ) {
            return 0;
        }
        if( result > _list.getLength() - 1 ) {
            return _list.getLength() - 1;
        }
        return result; 

    }
    
    /**
     * Get the selected min value converted to the long value.
     * @return The selected min value.
     */
    public long getMin() {
        // The cast drops the fraction, rounding toward zero.
        return ( long ) min;
    }
    
    /**
     * Get the selected max value converted to the long value.
     * @return The selected max value.
     */
    public long getMax() {
        return ( long ) max;
    }
}
