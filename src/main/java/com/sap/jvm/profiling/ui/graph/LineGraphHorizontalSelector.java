package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.InvalidSelectionRange;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxis;
import com.sap.jvm.profiling.ui.graph.axes.RasterAnchorsList;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Processes horizontal selection action of line graph user interface
 * Allows selection the value range for X axis.
 * Provides:
 * 	1. Start selection at a position.
 * 	2. Processing selection at a raster or using a set of anchors.
 *  3. Re-select current selection.
 *  4. Zooming (of X axis) according to the selection.
 *  5. Draw current selection and the value titles at its margins.
 */

public final class LineGraphHorizontalSelector
{
	
	private boolean enabled;
	private Rectangle graphArea;
	
	private XYGraphAxesModel axesModel;
	private LineGraphContainer container;

	private int startPos;
	
	private double min;
	private double max;
	
	private double raster = -1.0d;
	private RasterAnchorsList selectionAnchors = null;
	private List<InvalidSelectionRange> invalidRanges = new ArrayList<InvalidSelectionRange>();
	private List<InvalidSelectionRange> lastDrawnRanges;
	

	public LineGraphHorizontalSelector( Rectangle graphArea, XYGraphAxesModel axesModel, LineGraphContainer container )
	{
		this.graphArea = graphArea;
		this.axesModel = axesModel;
		this.container = container;
	}

	/**
	 * Enables selection operation for this selector.
	 * @param enable new value for enabled state.
	 */
	public void enable( boolean enable )
	{
		this.enabled = enable;
	}
	
	/**
	 * Enables selection raster with given period.
	 * All clients of this object will request value for each point using 
	 * this period.
	 * @param rasterPeriod selection raster period (distance between two points).
	 */
	public void enableRasterSelection( double rasterPeriod )
	{
		if ( rasterPeriod <= 0.0d )
		{
			throw new IllegalArgumentException( "The selection raster could not be a negative value." );
		}
		// Period and anchors are exclusive. Setting one clears the other, and
		// adaptSelectionToRaster checks the period first.
		this.selectionAnchors = null;
		this.raster = rasterPeriod;
	}

	/**
	 * Enables selection raster using an anchors points list.
	 * All clients of this object will request any of the value from that anchors points
	 * when selection starts and stops. 
	 * @param rasterAnchors selection raster anchors.
	 */
	public void enableRasterSelection( RasterAnchorsList rasterAnchors )
	{
		// Clears any raster period first, so a null list leaves raster selection fully disabled.
		this.disableRasterSelection();
		if ( rasterAnchors != null )
		{
			this.selectionAnchors = rasterAnchors;
		}
	}
	
	/**
	 * Disables selection raster (enables selection of the arbitrary values from X axis).
	 */
	public void disableRasterSelection()
	{
		this.raster = -1.0d;
		this.selectionAnchors = null;
	}

	/**
	 * Returns the current enabled state of this selector.
	 * @return <code>true</code> if the selector is enabled, <code>false</code> otherwise.
	 */
	public boolean isEnabled()
	{
		return this.enabled;
	}
	
	/**
	 * Returns <code>true</code> if the current selection is valid (the selector is enabled and
	 * <code>min != max</code>) and <code>false</code> otherwise.
	 * @return <code>true</code> if current selection is valid, <code>false</code> otherwise.
	 */
	public boolean isSelected()
	{
		// A zero-width range counts as no selection. This is why a fresh startSelection (min ==
		// max) and resetSelection (both 0) both read as unselected.
		return this.enabled && this.min != this.max;
	}
	
	/**
	 * If there is non-zero area selected, reset it.
	 * @return <code>true</code> if the selection was resets.
	 */
	public boolean resetSelection()
	{
		if ( this.isSelected() )
		{
			this.max = 0d;
			this.min = 0d;
			return true;
		}
		return false;
	}
	
	/**
	 * Returns <code>true</code> if the selection is valid and hovered by cursor in the given position
	 * and <code>false</code> otherwise.
	 * @param pos horizontal cursor position
	 * @return <code>true</code> if the cursor position hovers the selection area, <code>false</code> otherwise.
	 */
	public boolean isHovered( int pos )
	{
		if ( isSelected() )
		{
			int posMin = this.axesModel.getXPosition( this.graphArea.width, this.min );
			int posMax = this.axesModel.getXPosition( this.graphArea.width, this.max );
			// Strict comparisons leave the border pixels out of the interior; isBorderHovered
			// covers them.
			return pos > posMin && pos < posMax;
		}
		return false;
	}
	
	/**
	 * Returns <code>true</code> if the selection border is under mouse cursor.
	 * @param pos horizontal cursor position
	 * @return <code>true</code> if the cursor position hovers the border of the selection area,
	 * <code>false</code> otherwise.
	 */
	public boolean isBorderHovered( int pos )
	{
		if ( isSelected() )
		{
			int posMin = this.axesModel.getXPosition( this.graphArea.width, this.min );
			int posMax = this.axesModel.getXPosition( this.graphArea.width, this.max );
			// Tolerance of 2 pixels on either side of each border.
			return Math.abs( pos - posMin ) < 3 || Math.abs( pos - posMax ) < 3;
		}
		return false;
	}
	
	/**
	 * @param pos horizontal cursor position
	 * @return <code>true</code> if the cursor position hovers the lower (closer to the origin) border
	 * of the selection area, <code>false</code> otherwise.
	 */
	public boolean isMinBorderHovered( int pos )
	{
		if ( isSelected() )
		{
			int posMin = this.axesModel.getXPosition( this.graphArea.width, this.min );
			return Math.abs( pos - posMin ) < 3;
		}
		return false;
	}
	
	/**
	 * @param pos horizontal cursor position
	 * @return <code>true</code> if the cursor position hovers the upper border
	 * of the selection area, <code>false</code> otherwise.
	 */
	public boolean isMaxBorderHovered( int pos )
	{
		if ( isSelected() )
		{
			int posMax = this.axesModel.getXPosition( this.graphArea.width, this.max );
			return Math.abs( pos - posMax ) < 3;
		}
		return false;
	}
	
	/**
	 * Retrieves the current valid selection minimum value.
	 * @return The minimum value of a valid selection or <code>0</code> if the selection was not started.
	 */
	public double getMin()
	{
		return this.min;
	}
	
	/**
	 * Retrieves the current valid selection maximum value.
	 * @return The maximum value of a valid selection or <code>0</code> if the selection was not started.
	 */
	public double getMax()
	{
		return this.max;
	}
	

	public List<InvalidSelectionRange> getSelectedInvalidRanges()
	{
		return findInvalidRanges( min, max );
	}
	
	
	/**
	 * Applies zooming (valid X axis range reduction) using current valid selection range.
	 * @return <code>true</code> if the current selection range is valid and the zooming was successful,
	 * <code>false</code> otherwise.
	 */
	public boolean zoom()
	{
		if ( this.isSelected() )
		{
			// The undo point is recorded before the X axis is rescaled.
			this.axesModel.markUndo();
			this.axesModel.adjustXAxis( this.graphArea.width, this.min, this.max );
			// The selection is cleared because its values would now span the whole zoomed axis.
			this.resetSelection();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Sets selection area by the given values of custom value range (in unit of X axis values).
	 * @param newMin lower selection boundary.
	 * @param newMax upper selection boundary.
	 * @return <code>true</code> if the selection was successful, <code>false</code> otherwise.
	 */
	public boolean select( double newMin, double newMax )
	{
		if ( this.enabled )
		{
			this.min = newMin;
			this.max = newMax;
			return true;
		}
		return false;
	}
	
	/**
	 * Start (or resume) the current selection at the given horizontal position.
	 * If there is no valid selection, makes a new zero-area selection at the given position.
	 * If the selection exists, moves its lower margin to the given position.
	 * @param pos horizontal cursor position where the new selection must start.
	 */
	public void startSelection( int pos )
	{
		this.startPos = pos;
		if (this.isSelected())
		{
			this.min = this.axesModel.getXValue( this.graphArea.width, this.startPos );
		} else
		{
			// Starts a zero-width selection, which isSelected reports as false until select(int)
			// moves max.
			this.max = this.min = this.axesModel.getXValue( this.graphArea.width, this.startPos );
		}
	}
	
	/**
	 * Sets the current selection start position as the current lower margin of the selection
	 * area.
	 */
	public void setMinAsStart()
	{
		this.startPos = this.axesModel.getXPosition( this.graphArea.width, this.min );
	}
	
	/**
	 * Sets the current selection start position as the current upper margin of the selection
	 * area.
	 */
	public void setMaxAsStart()
	{
		this.startPos = this.axesModel.getXPosition( this.graphArea.width, this.max );
	}
	
	/**
	 * Keeps the selection start position fixed and moves the other selection margin to the given
	 * horizontal cursor position.
	 * @param selectedPos horizontal cursor position to move the selection margin to.
	 * @return <code>true</code> if the selection margin was moved, <code>false</code> otherwise.
	 */
	public boolean select( int selectedPos )
	{
		// Movements under 3 pixels from the start position are ignored, so a plain click does not
		// replace the selection.
		if ( this.enabled && Math.abs( selectedPos - this.startPos ) > 2 )
		{
			int posMax = selectedPos;
			// The dragged edge is held inside the graph area, so the selection cannot extend past
			// the visible axis.
			if ( posMax < 2 )
			{
				posMax = 2;
			}
			else if ( posMax > this.graphArea.width )
			{
				posMax = this.graphArea.width - 1;
			}
			
			
			// Dragging to the left of the start position swaps the roles, so min never exceeds
			// max. Dragging to the right puts min back at the start position and moves max.
			if ( posMax < this.startPos )
			{
				int posMin = posMax;
				posMax = this.startPos;
				this.min = this.axesModel.getXValue( this.graphArea.width, posMin );
				this.max = this.axesModel.getXValue( this.graphArea.width, posMax );
			}
			else
			{
				int posMin = this.startPos;
				this.min = this.axesModel.getXValue( this.graphArea.width, posMin );
				this.max = this.axesModel.getXValue( this.graphArea.width, posMax );
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Adapts current valid selection area to the current selection raster/anchors.
	 * Lower margin is moved to the left, upper one moved to the right to provide 
	 * completely selected  anchors.
	 * @return <code>true</code> if the selection was adapted, <code>false</code> otherwise.
	 */
	public boolean adaptSelectionToRaster()
	{
		if ( this.raster > 0 )
		{
			// Snaps outward to the raster. For example, with raster 5, min 12 becomes 10 and max
			// 12 becomes 15. Values already on the raster stay unchanged.
			this.min = this.min % this.raster == 0.0d ? this.min : this.min - this.min % this.raster;
			this.max = this.max % this.raster == 0.0d ? this.max : ( this.max + this.raster ) - this.max % this.raster;
			return true;
		}
		else if ( this.selectionAnchors != null )
		{
			// Min snaps to the anchor at or below it and max to the anchor at or above it. Values
			// outside the anchor list snap to the first or last anchor.
			this.min = this.selectionAnchors.getValueAt( this.find( this.selectionAnchors, this.min, true ) );
			this.max = this.selectionAnchors.getValueAt( this.find( this.selectionAnchors, this.max, false ) );
			return true;
		}
		return false;
	}

	/**
	 * Binary search.
	 * @param list anchors list to search in.
	 * @param val searching value.
	 * @param nextLow <code>true</code> if we need to go to the lower anchor if there is no exact value
	 * of the anchor corresponding to the value provided.
	 * @return index of the found anchor, limited to the bounds of the list.
	 */
	private long find( RasterAnchorsList list, double val, boolean nextLow )
	{
		long low = 0;
		long high = list.getLength() - 1;
		while( low <= high )
		{
			long mid = ( low + high ) >> 1;
			double midVal = list.getValueAt( mid );
			double cmp = midVal - val;
			if ( cmp < 0.0 )
			{
				low = mid + 1;
			}
			else if ( cmp > 0.0 )
			{
				high = mid - 1;
			}
			else
			{
				return mid; // key found
			}
		}
		// When the loop ends, high is the last index below val and low is the first index above
		// it. Either may fall just outside the list, hence the clamping below.
		long result = nextLow ? high : low;
		
		if ( result < 0 )
		{
			return 0;
		}
		else if ( result > list.getLength() - 1 )
		{
			return list.getLength() - 1;
		}
		return result;  // key not found
	}
	
	/**
	 * Draws selection range margins and the area around 
	 * @param renderer renderer to draw with.
	 * @param valueBarAvailable <code>true</code> if the caption with the selected values is drawn too.
	 * @return <code>true</code> if there was a valid selection to draw, <code>false</code> otherwise.
	 */
	public boolean drawSelection( Renderer renderer, boolean valueBarAvailable )
	{
		if ( this.isSelected() )
		{
			int posMin = this.axesModel.getXPosition( 
					renderer.getWidth(),  
					this.min );
			int posMax = this.axesModel.getXPosition( 
					renderer.getWidth(), 
					this.max );
			int width = posMax-posMin;
			
			if(valueBarAvailable) {
				int yCaption = renderer.getHeight() + this.getCaptionHeight(renderer);
			
				// Draw container
				renderer.setDefaultColors();
				renderer.setAlpha(200);
				renderer.fillRectangle(posMin, yCaption, width, this.getCaptionHeight(renderer));
			
				// Draw margins
				renderer.setAlpha(255);
				renderer.drawLine(posMin, yCaption - 4, posMin , yCaption - this.getCaptionHeight(renderer) + 4);
				renderer.drawLine(posMax, yCaption - 4, posMax , yCaption - this.getCaptionHeight(renderer) + 4);
				renderer.drawLine(posMin, yCaption - this.getCaptionHeight(renderer)/2, posMax, yCaption - this.getCaptionHeight(renderer)/2);
			
				// Draw caption
				String caption = this.container.provideHorizontalSelectionText( this.min, this.max );
				
				int str_height = renderer.getFontHeight() + 4;
				int str_width = renderer.getStringWidth(caption) + 10;
				// The caption is drawn only when the selection is wider than the text plus its
				// 10-pixel padding.
				if(width > str_width){
					int pMin = posMin;
					int pMax = posMax;
					// Limits the caption to the visible part of the selection, so it stays on
					// screen when an edge lies outside the renderer.
					if(pMin < 0) pMin = 0;
					if(pMax > renderer.getWidth()) pMax = renderer.getWidth();
					int w = pMax-pMin;
					
					int offset = pMin+2;
					if(w > str_width){
						offset = pMin + w/2 - str_width/2;
					}else{
						// When the visible part is too narrow to centre the caption, it is
						// right-aligned at the selection edge. If that edge is clipped by the
						// renderer, it is left-aligned instead.
						if(pMax < renderer.getWidth()) offset = pMax-str_width-2;
					}
					renderer.fillRectangle(offset, yCaption, str_width, str_height);
					renderer.drawString(caption, offset + 5, yCaption - 2 );
				}
			}
			
			// Draw area shadow for selected range
			renderer.setAlpha(100);
			renderer.setFillColor(Color.LIGHT_GRAY);
			renderer.fillRectangle( posMin, renderer.getHeight(), width, renderer.getHeight()-1 );
			renderer.setAlpha(255);
			
			// Kept for getLastDrawnInvalidRanges. It is null after a draw with no selection or no
			// overlapping invalid ranges.
			this.lastDrawnRanges = drawInvalidRanges(renderer);
			
			// Dotted selection margins
			renderer.setForeground(Color.GRAY);
			renderer.setLineWidth(1);
			renderer.setLineStyle( Renderer.LineType.LINE_DOT );
			renderer.drawLine( posMin, renderer.getHeight(), posMin, 1 );
			renderer.drawLine( posMax, renderer.getHeight(), posMax, 1 );
			
			renderer.setDefaultColors();
			if(valueBarAvailable) {
				renderer.setLineStyle( Renderer.LineType.LINE_SOLID );
				renderer.drawLine( posMin, renderer.getHeight(), posMin, renderer.getHeight() - 10 );
				renderer.drawLine( posMax, renderer.getHeight(), posMax, renderer.getHeight() - 10 );
			} else {
				renderer.drawLine( posMin, renderer.getHeight(), posMax, renderer.getHeight() );
				renderer.setLineStyle( Renderer.LineType.LINE_SOLID );
				int w = posMax - posMin;
				// End ticks are 10 pixels long, or the full selection width if that is shorter.
				w = w > 10 ? 10 : w;
				renderer.drawLine( posMin, renderer.getHeight(), posMin + w, renderer.getHeight() );
				renderer.drawLine( posMin, renderer.getHeight(), posMin, renderer.getHeight() - 10 );
				renderer.drawLine( posMax, renderer.getHeight(), posMax - w, renderer.getHeight() );
				renderer.drawLine( posMax, renderer.getHeight(), posMax, renderer.getHeight() - 10 );
			}
			
			// Top selection line
			renderer.drawLine( posMin, 0, posMin, 10 );
			renderer.drawLine( posMax, 0, posMax, 10 );
			return true;
		}
		
		this.lastDrawnRanges = null;
		return false;
	}
	
	
	public List<InvalidSelectionRange> getLastDrawnInvalidRanges()
	{
		return this.lastDrawnRanges;
	}
	
	private List<InvalidSelectionRange> drawInvalidRanges( Renderer renderer)
	{
		List<InvalidSelectionRange> ranges = findInvalidRanges(min, max);
		
		if ( ranges != null )
		{
			renderer.setForeground( Color.RED );
			renderer.setFillColor( Color.LIGHT_RED );
			
			Rectangle paint = renderer.getPainArea();
			Rectangle range = paint.clone();
			int rangeMinPos;
			int rangeWidth;
			for ( InvalidSelectionRange r : ranges )
			{
				rangeMinPos = this.axesModel.getXPosition( paint.width, r.min );
				// A range starting left of the visible axis is drawn from pixel 0.
				rangeMinPos = rangeMinPos < 0 ? 0 : rangeMinPos;
				rangeWidth = this.axesModel.getXPosition( paint.width, r.max )-rangeMinPos;
				// Zero-width ranges are widened to one pixel so they stay visible. The exception
				// is when the range is clipped at the left edge, where it is skipped.
				if ( rangeWidth == 0 )
				{
					if(rangeMinPos == 0){
						continue;
					}
					rangeWidth = 1;
				}
				
				range.update( paint.x + rangeMinPos , paint.height + paint.y - paint.height, rangeWidth, paint.height );
				// Narrows the paint area to this range, so the drawing below uses coordinates
				// relative to the range. The full area is restored after the loop.
				renderer.setPaintArea( range );
				// Ranges wider than 2 pixels get a fill, diagonal hatching and an optional
				// description. Narrower ones get only a line or an outline.
				if (rangeWidth > 2 )
				{
					renderer.setAlpha( 100 );
					
					renderer.setForeground( Color.RED );
					renderer.setFillColor( Color.LIGHT_RED );
					renderer.fillRectangle( 0, renderer.getHeight(), renderer.getWidth(), renderer.getHeight() );
					renderer.drawRectangle( 0, renderer.getHeight() - 1, renderer.getWidth() - 1, renderer.getHeight() - 2 );
					// One line per 5 pixels of the longer side, spaced 10 apart. For example, a
					// 100x40 range gets 20 lines reaching offset 190, enough to cross the whole
					// rectangle diagonally.
					int count = (range.height > range.width ? range.height : range.width) / 5;
					for(int i = 0; i< count; i++ ){
						renderer.drawLine( i*10, 0, 0, i*10 );
					}
					if ( r.getDescription() != null )
					{
						renderer.setFillColor( Color.RED );
						
						List<String> lines = new ArrayList<String>();
						String text = r.getDescription();
						int offset = 0;
						int txtWidth = 0;
						int txtHight = 0;
						// Splits the description at newlines, tracking the widest line and the
						// total height for the centred box.
						while ( ( offset = text.indexOf( '\n' ) ) > 0 )
						{
							String line = text.substring( 0, offset ).trim();
							int lineWidth  = renderer.getStringWidth( line );
							txtWidth = lineWidth > txtWidth ? lineWidth : txtWidth;
							txtHight += renderer.getFontHeight();
							lines.add( line );
							text = text.substring( offset ).trim();
						}
						lines.add( text );
						int lineWidth  = renderer.getStringWidth( text );
						txtWidth = lineWidth > txtWidth ? lineWidth : txtWidth;
						txtHight += renderer.getFontHeight();
						// The description is left out when its widest line does not fit inside the
						// range.
						if ( txtWidth < renderer.getWidth() )
						{
							int x = renderer.getWidth()/2 - txtWidth/2;
							// The vertical start is offset by half the text height, so the block
							// of lines is centred in the range.
							int y = renderer.getHeight()/2 + txtHight/2;
							
							renderer.setAlpha( 120 );
							renderer.setForeground( Color.RED );
							renderer.fillRectangle( x-2, y-1, txtWidth+4, txtHight );
							renderer.setAlpha( 255 );
							renderer.drawRectangle( x-2, y-1, txtWidth+4, txtHight );
							
							renderer.setForeground( Color.WHITE );
							for ( String l : lines )
							{
								renderer.drawString( l, x, y );
								y -= renderer.getFontHeight();
							}
						}
					}
					continue;
				}
				if ( renderer.getWidth() == 1 )
				{
					renderer.drawLine( 0, 0, 0, renderer.getHeight() );
					continue;
				} 
								
				renderer.drawRectangle( 0, renderer.getHeight() - 1, renderer.getWidth() - 1, renderer.getHeight() - 2 );
			}
			// Restores the full paint area that was narrowed for each range.
			renderer.setPaintArea( paint );
			renderer.setAlpha( 255 );
		}
		return ranges;
	}
	
	
	private List<InvalidSelectionRange> findInvalidRanges( double selMin, double selMax )
	{
		if ( this.invalidRanges.isEmpty() )
		{
			// Returns null rather than an empty list, both here and when nothing overlaps, so
			// callers must check for null.
			return null;
		}
		
		List<InvalidSelectionRange> ranges = new ArrayList<InvalidSelectionRange>();
		
		// Relies on invalidRanges being sorted by min and non-overlapping, as
		// addInvalidSelectionRange guarantees. This is what makes the early breaks below valid.
		for (InvalidSelectionRange range : this.invalidRanges )
		{
			if ( range.max < selMin )
			{
				continue; // select range is to the right of the invalid range
			}
			if ( range.min < selMin )
			{
				// Invalid range starts to the left of the selection range
				if ( range.max < selMax )
				{
					// Invalid range ends inside the selection range
					if ( range.max > selMin )
					{
						// Only the part inside the selection is reported, as a new range carrying
						// the same description.
						ranges.add( new InvalidSelectionRange( selMin, range.max, range.getDescription() ) );
					}
					continue;
				}
				else 
				{
					// Invalid range ends to the right of the selection range
					ranges.add( new InvalidSelectionRange( selMin, selMax, range.getDescription() ) );
					break;
				}
			}
			
			if ( range.min < selMax )
			{
				// Invalid range "begins" inside selection range
				if ( range.max <= selMax )
				{
					// Invalid range ends inside the selection range
					ranges.add( range );
				}
				else
				{
					// Invalid range ends to the right of the selection range
					ranges.add( new InvalidSelectionRange( range.min, selMax, range.getDescription() ) );
				}
			}
			else
			{
				//Invalid range begins to the right of the selection range
				break;
			}
		}

		return ranges.isEmpty() ? null : ranges;
	}
	
	public int getCaptionHeight( Renderer renderer )
	{
		// A disabled selector reserves no caption space.
		return this.enabled ? renderer.getFontHeight() + 4 : 0;
	}

	/**
	 * Adds an invalid range record to the graph elements.
	 * Throws <code>IllegalArgumentException</code> if the range overlaps an already added one.
	 * @param range invalid range to add.
	 */
	public void addInvalidSelectionRange( InvalidSelectionRange range )
	{
		// Adding an equal range again is a no-op rather than an overlap error.
		if ( this.invalidRanges.indexOf( range ) > -1 )
		{
			return;
		}
		for ( InvalidSelectionRange r : this.invalidRanges )
		{
			// Ranges that only touch, with one's max equal to the other's min, are not treated as
			// overlapping.
			if ( !( range.max <= r.min || range.min >= r.max )  )
			{
				throw new IllegalArgumentException( "Range overlapping!!!" );
			}
		}
		this.invalidRanges.add( range );
		// Kept sorted by min so findInvalidRanges can stop at the first range beyond the
		// selection.
		Collections.sort( this.invalidRanges, new Comparator<InvalidSelectionRange>()
				{
					public int compare( InvalidSelectionRange o1, InvalidSelectionRange o2 )
					{
						double diff = o1.min - o2.min;
						if ( diff == 0 )
						{
							return 0;
						}
						return diff > 0 ? 1 : -1;
					}
				} 
			);
	}
	
	public void removeInvalidSelectionRange( InvalidSelectionRange range )
	{
		this.invalidRanges.remove( range );
	}
	
	public void removeAllInvalidRanges()
	{
		this.invalidRanges.clear();
	}
	
	public String getAccessibleValueState( LineGraphAxis xAxis )
	{
		StringBuilder result = new StringBuilder( "horizontal selection " );
		if ( xAxis != null )
		{
			result.append( ", from " );
			result.append( xAxis.getAccessibeValueText( this.min ) );
			result.append( ", to, " );
			result.append( xAxis.getAccessibeValueText( this.max ) );
		}
		else
		{
			result.append( ", from " );
			result.append( this.min );
			result.append( ", to, " );
			result.append( this.max );
		}
		
		return result.toString();
	}
}
