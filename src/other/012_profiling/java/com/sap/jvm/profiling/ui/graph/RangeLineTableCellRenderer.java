package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisModel;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisRasterAdapter;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet.Range;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet.RangeType;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet.TimeStamp;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet.TableGroup;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Image;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer.LineType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Renderer for all graph table required components (e.g. header, cells, ranges...)
 *
 */
public class RangeLineTableCellRenderer {

	final protected static int	MIN_IMG_SIZE = 16;
	final protected static int	TABLE_MAIN_SASH_SPACE = 5;
	final protected static int	TABLE_SASH_SPACE = 2;
	final protected static int	TABLE_LINE_SPACE = 2;
	final protected static int	MIN_COLUMN_WIDTH = 15;
	final protected static int	CELL_MARGIN_WIDTH = 5;
	final protected static int	CELL_MARGIN_HEIGHT = 2;
	final protected static int	CELL_MARGIN_HEADER_HEIGHT = 2;	
	final protected static int	CELL_V_SPACE = 5;
	final protected static int	SCALE_TEXT_SPACE = 7;
	
	private final RangeLineAxisModel axis_model = new RangeLineAxisModel();
	/**
	 * Holds the raster from the last paintAxis call, and is 0 until the first paint.
	 */
	private long raster = 0;
	
	private Color clAxis = Color.BLACK;
	private Color clAxisGrid = Color.LIGHT_GRAY;
	private Color clAxisText = Color.BLACK;
	
	private Map<TimeStamp, Rectangle> visibleTimeStamps = new HashMap<TimeStamp, Rectangle>();
	private Map<Range, Rectangle> visibleRanges = new HashMap<Range, Rectangle>();
	
	private RangeLineAxisCaptionProvider axis_provider = new RangeLineAxisCaptionProvider() {
		public String getAxisCaption() {
			return "";
		}
		public String getValueCaption(long value, long step) {
			return String.valueOf(value);
		}
		public String getFirstValueCaption(long value, long step) {
			return getValueCaption( value, step );
		}
		public String getLastValueCaption(long value, long step) {
			return getValueCaption( value, step );
		}
	};
	
	private Renderer renderer;
	private RangeLineTableContainer container;
	private Font headerFont;
	private Font cellFont;
	
	/**
	 * Creates a new table renderer for the given container and renderer.
	 * 
	 * @param renderer render to render all table components
	 * @param container container holding all required model data
	 */
	public RangeLineTableCellRenderer(Renderer renderer, RangeLineTableContainer container) {
		this.renderer = renderer;
		this.container = container;
		cellFont = renderer.getFont();

		// The header font is a bold copy of the renderer's font as it was when this renderer was
		// created.
		headerFont = new Font( cellFont.getName(), cellFont.getSize(), Font.Style.BOLD );  
	}
	
	/**
	 * Renders the table header cell at the given column for the given group in the given cell bounds (using
	 * the complete width of the containing table). 
	 * 
	 * @param column column index
	 * @param cell cell rectangle to render (caution: bounds are relative from the table beginning)
	 * @param group table group containing the line table
	 */
	public void renderTableHeaderCell( int column, Rectangle cell, TableGroup group ) {
		
		// A column without a name clears the paint area and draws nothing.
		if( group.getColumnName( column ) == null ) {  
			renderer.setPaintArea( null );
			return;
		}
		renderer.setPaintArea( cell );
		renderer.setFont( headerFont );
		
		TableGroup.Align alignment = group.getColumnHeaderAlignment( column );
		Image img = group.getColumnImage( column );
		String text = group.getColumnName(column);
		
		int pos = CELL_MARGIN_WIDTH;
		int width = renderer.getStringWidth( text );
		
		if( img != null ) {
			// column has image and name
			width += img.getBounds().width + CELL_MARGIN_WIDTH; 
		
			if( alignment == TableGroup.Align.CENTER ) {
				// The centred block covers image, margin and text together. For example, cell 100,
				// image 16 and text 40 give width 61 and pos 20, so the text starts at 41.
				pos = cell.width / 2 - width / 2;
			} else 
			if( alignment == TableGroup.Align.RIGHT ) {
				pos = cell.width - width - CELL_MARGIN_WIDTH;
			}			
			renderer.drawImage( img, pos, renderer.getHeight() / 2 + img.getBounds().height / 2 );
			pos += img.getBounds().width + CELL_MARGIN_WIDTH;
		} else {
			// column has name only
			if( alignment == TableGroup.Align.CENTER ) {
				pos = cell.width / 2 - width / 2;
			} else 
			if( alignment == TableGroup.Align.RIGHT ) {
				pos = cell.width - width - CELL_MARGIN_WIDTH;
			}			
		}
		renderer.drawString( text, pos, renderer.getHeight()/2 + renderer.getFontHeight() / 2 );
		
		renderer.setPaintArea( null );
	}
	
	/**
	 * Renders the table line cell.
	 * 
	 * @param column column index
	 * @param cell cell rectangle to render (caution: bounds are relative from the table beginning)
	 * @param data table data set in which the cell is located
	 * @param textColor text color of the renderer cell
	 * @param focused true if the cell has table focus
	 */
	public void renderTableCell( int column, Rectangle cell, 
								 RangeLineTableDataSet data, Color textColor, boolean focused ) {
		int posX = 0;
		int posY = 0;

		TableGroup.Align alignment = data.getGroup().getColumnAlignment( column );
		String text = data.getValue(column);
		// Column 0 shows the row icon; other columns use their own per-column icon.
		Image img = (column == 0) ? data.getIcon() : data.getIcon( column );

		renderer.setPaintArea( cell );
		if( focused ) {
			renderer.setAlpha( 140 );
			renderer.fillRectangle( 0, cell.height-1, cell.width, cell.height );
			renderer.drawFocus( 0, cell.height-1, cell.width, cell.height );
			// Restore full opacity so the text and later drawing are not translucent.
			renderer.setAlpha( 255 );
		}
		if( text != null ) {
			// cell has text			
			renderer.setFont( cellFont );

			posX = CELL_MARGIN_WIDTH;
			posY = cell.height / 2;			
			int width = renderer.getStringWidth( text );	
			
			if( img != null ) {
				// cell has image and text
				width += img.getBounds().width + CELL_MARGIN_WIDTH; 
			
				if( alignment == TableGroup.Align.CENTER ) {
					posX = cell.width / 2 - width / 2;
				} else 
				if( alignment == TableGroup.Align.RIGHT ) {
					posX = cell.width - width - CELL_MARGIN_WIDTH;
				}
				renderer.drawImage( img, posX, posY + img.getBounds().height/2 );			
				posX +=  CELL_MARGIN_WIDTH + img.getBounds().width;
			} else {
				// cell has text only
				if( alignment == TableGroup.Align.CENTER ) {
					posX = cell.width / 2 - width / 2;
				} else 
				if( alignment == TableGroup.Align.RIGHT ) {
					posX = cell.width - width - CELL_MARGIN_WIDTH;
				}	
			}
			renderer.setForeground(textColor);
			renderer.drawString( text, posX, posY + renderer.getFontHeight() / 2 );
		}
		renderer.setPaintArea( null );
	}
	
	/**
	 * Paints the axis in a graph area for the given bounds.
	 * 
	 * @param top top bound rectangle (information about the top margin where to displays the axis scales text)
	 * @param bottom bottom bound rectangle (information about the bottom margin where to displays the axis scales text)
	 * @param graph graph rectangle to render
	 */
	public void paintAxis(final Rectangle top, final Rectangle bottom, final Rectangle graph) {	
		int x = axis_model.getPixelPosition( axis_model.getMin() );

		raster = axis_model.calculateRaster();
		renderer.setFont( cellFont );
		
		int lineHeightOffset = 0;

		lineHeightOffset = graph.height - top.height;
		
		// draw axis scales
			
		int scale_count = (int) (axis_model.getRange() / raster);
		int last_text_pos = 0;
		for( int i = 0; i <= scale_count; i++ ) {
			
			long value = i * raster;
			x = axis_model.toPixels( value );
			String text = null;
	
			if( i == 0 ) {
				text = axis_provider.getFirstValueCaption( axis_model.getMin() + value, raster );
			} else if( x > last_text_pos ) {
				text = ((scale_count == i) ?
							axis_provider.getLastValueCaption(  axis_model.getMin() + value, raster )
						:	axis_provider.getValueCaption( axis_model.getMin() + value, raster ));
			}
			
			if( text != null ) {
				renderer.setPaintArea( graph, top );
				last_text_pos = paintScale( x, graph.height, text );
	
				renderer.setPaintArea( graph, bottom );
				paintScale( x, 0, text );
			}
			renderer.setPaintArea( graph );
			paintRasterLine( x,  lineHeightOffset );
		}
		renderer.setPaintArea( graph );
		paintRasterLine( graph.width-1,  lineHeightOffset );
		renderer.drawLine( 0, graph.height - top.height , graph.width-1, graph.height - top.height );
		renderer.drawLine( 0, 0, graph.width-1, 0 );
		
		renderer.setPaintArea( null );
	}
	
	private int paintScale( int x, int y, String caption ) {
		
		if( caption != null  ) {			
			renderer.setForeground( clAxis );

			int txt_width = renderer.getStringWidth( caption ) / 2;
			
			renderer.setForeground( clAxisText );
			renderer.drawString(  caption, x - txt_width, y );
			// The returned position is the right edge of the caption plus SCALE_TEXT_SPACE. For
			// example, x = 100 with a caption 40 wide gives text at 80..120, and the next caption
			// needs x > 127.
			return x + txt_width * 2 + SCALE_TEXT_SPACE;
		}
		return x;
	}

	private void paintRasterLine( int x, int y ) {
		
		renderer.setForeground( clAxisGrid );
		
		// draw grid line
		renderer.setLineStyle( LineType.LINE_DOT );
		// Draws a dotted line from y up to 0, then switches back to solid so the tick marks and
		// later lines are not dotted.
		renderer.drawLine( x, y, x, 0 );
		renderer.setLineStyle( LineType.LINE_SOLID );
		
		renderer.setForeground( clAxis );
		// draw scale 
		renderer.drawLine( x, y, x, y - 2 );
		renderer.drawLine( x, 0, x, 2 );
	}
	
	/**
	 * Paints a time range line with the given data for the given bounds.
	 * 
	 * @param line bounds for the range line
	 * @param data data to render
	 * @param header true if header line is rendered
	 * @param focused true if line has table focus 
	 */
	public void paintLine( Rectangle line, RangeLineDataSet data, boolean header, boolean focused ) {
		
		// combine ranges too small to be shown into mixed ranges
		List<Range> shownList = new ArrayList<Range>();
		List<Range> ranges = data.getAllRanges();
		for( int i = 0; i< ranges.size(); i++ ) {
			Range next = ranges.get( i );
			if( axis_model.isInAxisRange(next) ) {
				// A non-space range narrower than one pixel starts a MixedRange that absorbs the
				// following ranges for as long as each also maps to zero pixels. Space ranges are
				// absorbed there too, because the inner check ignores the type.
				if( !next.getType().isSpace() && axis_model.toPixels( next.getSize() ) <= 0 ) {
					// too small range, mix colors with the following small ranges
					MixedRange mixedRange = new MixedRange();
					shownList.add( mixedRange );
					do {
						mixedRange.update( next );
						i++;
						if( i == ranges.size() ) {
							break;
						}
						next = ranges.get( i );
						if( axis_model.toPixels( next.getSize() ) != 0 ) {
							// break if there is next range (has to be big enough to add)
							--i;
							break;
						}							
					} while( axis_model.isInAxisRange(next) );
					mixedRange.mixColor();
				} else {
					shownList.add( next );
				}					
			}
		}
		// paint line components
		int lineHeight = header ? (int)( line.height * 0.75) : line.height; 
		int lineYOffset = header ? line.y - 1 : line.y;
		for( int i = 0; i < shownList.size(); i++ ) {
			Range next =  shownList.get(i);
			// melt adjacent ranges of the same type
			if( i + 1 < shownList.size() && shownList.get(i + 1).getType() == next.getType()) {
				MeltedRange mRange = new MeltedRange( next );
				do {
					i++;
					next = shownList.get(i);
					mRange.update( next );
				} while( ( i + 1 < shownList.size() ) && ( shownList.get(i + 1).getType() == next.getType() ) );
				next = mRange;
			}
			if( !next.getType().isSpace() ) {
				// paint range
				int x_start = line.x + axis_model.getPixelPosition(next.getMinValue());
				// The trailing -1 leaves a one-pixel gap between neighbouring ranges. A result of
				// zero or less sends paintRange down its thin-line path.
				int width =	axis_model.getPixelPosition(next.getMaxValue(), line.x ) - x_start - 1;
				paintRange( next, x_start, lineYOffset, width, lineHeight );
			}
		}
		// paint time stamps
		for( TimeStamp ts : data.getAllTimeStamps() ) {
			if( axis_model.isInAxisRange( ts.getValue() ) ) {
				paintTimeStamp(line, ts);
			}
		}
		if(focused) {
			renderer.drawFocus(line.x, line.y, line.width, line.height+2);
		}
		
	}
	
	private void paintTimeStamp( Rectangle line, TimeStamp data ) {
		
		renderer.setForeground( Color.DARK_GRAY );
		renderer.setFillColor( Color.LIGHT_GRAY );
		int start_pos = line.x + axis_model.getPixelPosition(data.getValue());
		int[] arrow = new int[] { start_pos - 3, line.y - 3, start_pos, line.y - 3, start_pos, line.y };
		int[] shadow = new int[] { start_pos - 4, line.y - 5, start_pos + 2, line.y - 5, start_pos + 2, line.y };

		// shadow arrow
		renderer.fillPolygon( shadow );
		// arrow
		renderer.drawPolygon( arrow );
		
		// shadow line
		renderer.setFillColor( Color.LIGHT_GRAY );
		renderer.fillRectangle( start_pos + 2, line.y - 7, 2, line.height - 4 );
		// time stamp line
		renderer.setForeground( data.getBorderColor() );
		renderer.setFillColor( data.getColor() );
		renderer.fillRectangle( start_pos - 1, line.y - 5, 2, line.height - 4 );				
		renderer.drawRectangle( start_pos - 1, line.y - 5, 2, line.height - 4 );	
		
		// The hit area is 5 pixels wide, starting 3 to the left of the marker, and covers the
		// whole line height.
		visibleTimeStamps.put( data, new Rectangle( start_pos - 3, line.y, 5, line.height ) );
	}
	
	private void paintRange( Range range, int x, int y, int width, int height ) { 
		
		// For a range without usable width, the stored hit rectangle is the 2-pixel shadow strip
		// rather than the line itself.
		if( width <= 0 ) {
			// paint a very thin line since we have a very small time range
			renderer.setFillColor( Color.LIGHT_GRAY );
			Rectangle rec = new Rectangle( x+2, y-3, 2, height+1 );
			rec.fillRectangle(renderer);

			renderer.setForeground( range.getType().getBorderColor() );
			renderer.drawLine( x, y, x, y - height );	
			
			visibleRanges.put( range, rec );
		} else {
			// paint standard range
			renderer.setFillColor( Color.LIGHT_GRAY ); 
			Rectangle rec = new Rectangle( x, y, width, height );
			rec.fillShadowRectangle(renderer);

			renderer.setFillColor( range.getType().getColor() );
			rec.fillRectangle(renderer);

			renderer.setForeground( range.getType().getBorderColor() );
			rec.drawRectangle( renderer );
			
			visibleRanges.put( range, rec );
		}
	}
	
	/**
	 * Shows an tool tip on the given renderer region.
	 * @param source renderer to show the tool tip on
	 * @param x x position
	 * @param y y position
	 */
	public void provideToolTip(Renderer source, int x, int y) {
		// Time stamps are checked before ranges, so a marker wins over the range it sits on. Among
		// overlapping entries of the same kind, HashMap iteration order decides which one is used.
		Iterator<Entry<TimeStamp,Rectangle>> iterator = visibleTimeStamps.entrySet().iterator();
		
		while( iterator.hasNext() ) {
			Entry<TimeStamp,Rectangle> entry = iterator.next();
			if( entry.getValue().isIn(x, y) ) {
				source.provideToolTip( entry.getValue().x+entry.getValue().width, entry.getValue().y, entry.getKey().getTooltip() );
				return;
			}
		}
		
		Iterator<Entry<Range,Rectangle>> iterator1 = visibleRanges.entrySet().iterator();
		
		while( iterator1.hasNext() ) {
			Entry<Range,Rectangle> entry = iterator1.next();
			if( entry.getValue().isIn(x, y) ) {
				// A hit range stops the search even when it has no tooltip, so no tooltip is shown
				// at that point.
				if(entry.getKey().getToolTip()!=null)
					source.provideToolTip( x, y, entry.getKey().getToolTip() );
				return;
			}
		}
	}
	
	/**
	 * Returns the time stamp on the given renderer position.
	 * @param data data set whose time stamps are checked
	 * @param x x position
	 * @param y y position
	 * @return the visible time stamp at the position, or null if there is none
	 */
	public TimeStamp getTimeStamp( RangeLineDataSet data, int x, int y ) {
		
		// Only time stamps of this data set that were painted since the last cache clear can
		// match.
		for( TimeStamp ts : data.getAllTimeStamps() ) {
			if( visibleTimeStamps.containsKey( ts ) && visibleTimeStamps.get( ts ).isIn(x, y) ) {
				return ts;
			}
		}
		return null;
	}

	/**
	 * The hit maps only grow while painting. Mixed and melted ranges are new objects on every
	 * paint, so without this call old entries stay and keep answering tooltip and time stamp
	 * lookups.
	 */
	public void clearVisibleTSCache() {
		visibleTimeStamps.clear();
		visibleRanges.clear();
	}
	
	private static class MixedRange extends Range {
		
		Set<RangeType> types = new HashSet<RangeType>();
		
		@SuppressWarnings("deprecation")
		public MixedRange() {
			super( 0, 0, null );
		}
		
		void update( Range next ) {
			// A null type marks the first update; min is taken only from the first absorbed range,
			// and max from each later one.
			if( type == null ) {
				type = RangeLineDataSet.createType( "MIXED", "...", Color.BLUE );
				min = next.getMinValue();
			}
			types.add(next.getType());
			max = next.getMaxValue();
			size = max - min;
		}
		
		void mixColor() {
			int r = 0, g = 0, b = 0;
			for(RangeType t : types ) {
				r += t.getColor().red;
				g += t.getColor().green;
				b += t.getColor().blue;
			}
			// Never divides by zero: mixColor is only called after the do-while has run update at
			// least once. The average is taken over distinct types, so a type that occurs ten
			// times weighs the same as one that occurs once.
			r /= types.size(); 
			g /= types.size(); 
			b /= types.size(); 
			type.setColor( new Color(r,g,b) );
		}
	}
	
	private static class MeltedRange extends Range {
		
		@SuppressWarnings("deprecation")
		public MeltedRange( Range range ) {
			super( range.getMinValue(), range.getMaxValue(), range.getType() );
		}
		
		void update( Range next ) {
			max = next.getMaxValue();
			size = max - min;
		}
	}

	void setAxisCaptionProvider(RangeLineAxisCaptionProvider provider) {
		axis_provider = provider;
	}

	void setRasterAdapter( RangeLineAxisRasterAdapter adapter ) {
		axis_model.setRasterAdapter( adapter );
	}
	
	long getRasterSize() {
		return raster;
	}
	
	RangeLineAxisModel getAxesModel() {
		return axis_model;
	}
	
	long getAxisRange() {
		return axis_model.getRange();
	}
	
	RangeLineAxisModel getAxisModel() {
		return axis_model;
	}

	long getAxisValue( int pixels ) {
		// Pixel offsets become values relative to the axis minimum, rounded to the nearest whole
		// value.
		return (long) (axis_model.getMin() + Math.round( axis_model.toValue(pixels) ));		
	}
	
	void updateAxisModel( RangeLineDataSet data ) {
		axis_model.updateRange( data.getMinValue(), data.getMaxValue() );			
	}
	
	void updateAxisModelScreenWidth( int width ) {
		axis_model.setScreenWidth( width );
	}
	
	/**
	 * Computes a fresh raster without storing it in the raster field.
	 */
	int getAvgAxisCaptionWidth() {
		return renderer.getStringWidth( axis_provider.getLastValueCaption( axis_model.getMax(), axis_model.calculateRaster() ) );
	}
	
	void setAxisColor( Color color ) {
		clAxis = color;
	}
	
	void setAxisGridColor( Color color ) {
		clAxisGrid = color;
	}
	
	void setAxisTextColor( Color color ) {
		clAxisText = color;
	}
	
	public void packAxis() {
		// Starting at the opposite extremes lets any real value replace them. With no lines and no
		// group range lines, the range set is Long.MAX_VALUE to Long.MIN_VALUE.
		long min=Long.MAX_VALUE, max=Long.MIN_VALUE;
		
		for(TableGroup group : container.getGroups()) {
			for(RangeLineTableDataSet line : container.getItems(group)) {
				min = line.getMinValue()<min?line.getMinValue():min;
				max = line.getMaxValue()>max?line.getMaxValue():max;
			}
			if(group.getRangeLine()!=null) {
				min = group.getRangeLine().getMinValue()<min?group.getRangeLine().getMinValue():min;
				max = group.getRangeLine().getMaxValue()>max?group.getRangeLine().getMaxValue():max;
			}
		}
		
		axis_model.setRange(min, max);
	}
}
