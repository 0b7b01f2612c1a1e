/*
 * Draws the header cells, text cells, value axis and range lines of a table whose rows show ranges
 * and time stamps along one shared horizontal axis, all through the given Renderer. The axis model
 * is fitted to the data by packAxis or updateAxisModel and sized by updateAxisModelScreenWidth,
 * and paintAxis and paintLine then turn values into pixels through it. Before drawing, paintLine
 * merges ranges too narrow to see and joins neighbouring ranges of the same type. It also records
 * where each time stamp marker landed, so that provideToolTip and getTimeStamp can hit-test later
 * mouse positions until clearVisibleTSCache empties that record.
 */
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
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet.TableGroup.Align;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Image;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class RangeLineTableCellRenderer {
	
	protected final static int MIN_IMG_SIZE = 16;
	protected final static int TABLE_MAIN_SASH_SPACE = 5;
	protected final static int TABLE_SASH_SPACE = 2;
	protected final static int TABLE_LINE_SPACE = 2;
	protected final static int MIN_COLUMN_WIDTH = 15;
	protected final static int CELL_MARGIN_WIDTH = 5;
	protected final static int CELL_MARGIN_HEIGHT = 2;
	protected final static int CELL_MARGIN_HEADER_HEIGHT = 2;
	protected final static int CELL_V_SPACE = 5;
	protected final static int SCALE_TEXT_SPACE = 7;
	
	/**
	 * Maps axis values to pixels for every painter here; getAxisModel hands out this same
	 * instance, so outside code sees the same mapping.
	 */
	private final RangeLineAxisModel axis_model = new RangeLineAxisModel();
	/**
	 * Step between scale marks as computed by the last paintAxis call; it stays 0 until then and
	 * is what getRasterSize returns.
	 */
	private long raster=0;
	private Color clAxis            = Color.BLACK;
	private Color clAxisGrid        = Color.LIGHT_GRAY;
	private Color clAxisText        = Color.BLACK;
	
	/**
	 * Hit rectangles of time stamp markers painted since the last clearVisibleTSCache; a repaint
	 * overwrites a stamp's entry, but entries are only removed by clearing.
	 */
	private Map<TimeStamp,Rectangle> visibleTimeStamps = new HashMap<TimeStamp,Rectangle>(); 
	
	private RangeLineAxisCaptionProvider axis_provider;
	{
		// Default captions are an empty axis title and plain decimal values, with first and last
		// marks labelled the same way; setAxisCaptionProvider replaces them.
		axis_provider = new RangeLineAxisCaptionProvider(){
			
			public String getAxisCaption() {
				return "";
			}
			public String getValueCaption(long value, long step) {
				return String.valueOf(value);
			}
			public String getFirstValueCaption(long value, long step) {
				return getValueCaption(value,step);
			}
			public String getLastValueCaption(long value, long step) {
				return getValueCaption(value,step);
			}
		};
	}
	
	private Renderer renderer;
	private RangeLineTableContainer container;
	private Font headerFont;
	private Font cellFont;
	
	public RangeLineTableCellRenderer(Renderer renderer,
			RangeLineTableContainer container) {
		this.renderer = renderer;
		this.container = container;
		this.cellFont = renderer.getFont();
		// The header font is a bold copy of whatever font the renderer held at construction, at
		// the same size.
		this.headerFont = new Font(cellFont.getName(),cellFont.getSize(),Font.Style.BOLD);
	}
	
	/**
	 * Image and name are laid out as one block, left at the margin by default. Example: cell width
	 * 100, text 40, image 16 gives block 40+16+5=61; CENTER puts it at 50-30=20 with the text at
	 * 41, and RIGHT at 100-61-5=34. With no column name, only the paint area is reset.
	 */
	public void renderTableHeaderCell(int column, Rectangle cell, TableGroup group){
		if (group.getColumnName(column)!=null){
			renderer.setPaintArea(cell);
			renderer.setFont(headerFont);
			Align alignment = group.getColumnHeaderAlignment(column);
			Image img = group.getColumnImage(column);
			String text = group.getColumnName(column);
			int pos = CELL_MARGIN_WIDTH;
			int width = renderer.getStringWidth(text);
			
			if (img!=null){
				width += img.getBounds().width + CELL_MARGIN_WIDTH;
				if (alignment==Align.CENTER){
					pos = cell.width/2 - width/2;
				} else if (alignment==Align.RIGHT){
					pos = cell.width - width - CELL_MARGIN_WIDTH;
				}
				
				renderer.drawImage(img,pos,renderer.getHeight()/2 + img.getBounds().height/2);
				pos += img.getBounds().width + CELL_MARGIN_WIDTH;
			} else {
				if (alignment==Align.CENTER){
					pos = cell.width/2 - width/2;
				} else if (alignment==Align.RIGHT){
					pos = cell.width - width - CELL_MARGIN_WIDTH;
				}
			}
			
			renderer.drawString(text, pos, renderer.getHeight()/2 + renderer.getFontHeight()/2);
		}
		renderer.setPaintArea(null);
	}
	
	public void renderTableCell(int column, Rectangle cell, RangeLineTableDataSet data, Color textColor, boolean focused){
		Align alignment = data.getGroup().getColumnAlignment(column);
		String text = data.getValue(column);
		// Column 0 shows the row's own icon; every other column asks for a per-column icon.
		Image img = (column==0) ? data.getIcon() : data.getIcon(column);
		
		renderer.setPaintArea(cell);
		
		// Fill and focus mark are drawn translucent at alpha 140, and alpha goes back to 255 so
		// the text and later drawing stay opaque.
		if (focused){
			renderer.setAlpha(140);
			renderer.fillRectangle(0, cell.height-1, cell.width, cell.height);
			renderer.drawFocus(0, cell.height-1, cell.width, cell.height);
			renderer.setAlpha(255);
		}

		if (text!=null){

			renderer.setFont(cellFont);
			// Uses the same block layout as the header cell, with the image and text centred
			// vertically on half the cell height.
			int posX = CELL_MARGIN_WIDTH;
			int posY = cell.height/2;
			int width = renderer.getStringWidth(text);
			
			if (img!=null){
				width += img.getBounds().width + CELL_MARGIN_WIDTH;
				if (alignment==Align.CENTER){
					posX = cell.width/2 - width/2;
				} else if (alignment==Align.RIGHT){
					posX = cell.width - width - CELL_MARGIN_WIDTH;
				}
				
				renderer.drawImage(img,posX,posY + img.getBounds().height/2);
				posX += CELL_MARGIN_WIDTH + img.getBounds().width;
			} else {
				if (alignment==Align.CENTER){
					posX = cell.width/2 - width/2;
				} else if (alignment==Align.RIGHT){
					posX = cell.width - width - CELL_MARGIN_WIDTH;
				}
			}
			
			renderer.setForeground(textColor);
			renderer.drawString(text, posX, posY + renderer.getFontHeight()/2);
		}
		
		renderer.setPaintArea(null);
	}
	
	public void paintAxis(Rectangle top, Rectangle bottom, Rectangle graph) {
		int x = axis_model.getPixelPosition(axis_model.getMin());
		// The raster is recomputed on every paint, so getRasterSize reflects the current axis
		// range and width.
		raster = axis_model.calculateRaster();
		
		renderer.setFont(cellFont);
		
		// The lower axis line sits at the graph height minus the top strip height, and grid lines
		// run from there up to 0.
		int lineHeightOffset = graph.height-top.height;
		// Marks are placed at whole multiples of the raster from the axis minimum. Example: range
		// 45 with raster 10 gives 4, so marks are at 0 to 40, and the last caption labels 40, not
		// 45.
		int scale_count = (int)(axis_model.getRange()/raster);
		int last_text_pos = 0;
		// draw scale/ruler
		for (int i=0; i<=scale_count; i++){
			long value = i*raster;
			x = axis_model.toPixels(value);
			String text = null;

			// The first mark is always labelled; a later one only if it starts past the end of the
			// previous caption, which stops labels overlapping.
			if (i==0){
				text = axis_provider.getFirstValueCaption(axis_model.getMin()+value, raster);
			} else if (x>last_text_pos){
				text = scale_count==i ? axis_provider.getLastValueCaption(axis_model.getMin()+value, raster):
					axis_provider.getValueCaption(axis_model.getMin()+value, raster);				
			}

			if (text!=null){
				// Each caption is drawn in both the top and bottom strips; only the top pass
				// updates last_text_pos.
				renderer.setPaintArea(graph,top);
				last_text_pos = paintScale(x,graph.height,text);
				renderer.setPaintArea(graph,bottom);
				paintScale(x,0,text);
			}

			// draw raster line
			renderer.setPaintArea(graph);
			paintRasterLine(x, lineHeightOffset);
		}
		
		renderer.setPaintArea(graph);
		// (finishing drawing)
		paintRasterLine(graph.width-1,lineHeightOffset);
		
		// draw axis-line
		renderer.drawLine(0, lineHeightOffset, graph.width - 1, lineHeightOffset);
		renderer.drawLine(0,0,graph.width - 1,0);
		
		renderer.setPaintArea(null);
	}
	
	/**
	 * Centres the caption on x and returns where the next caption may start. Example: x=100,
	 * caption width 30 draws at 85 and returns 100+30+7=137.
	 */
	private int paintScale(int x, int y, String caption){
		if (caption!=null){
			renderer.setForeground(clAxis);
			int txt_width = renderer.getStringWidth(caption)/2;
			renderer.setForeground(clAxisText);
			renderer.drawString(caption, x-txt_width, y);
			return x+(txt_width*2)+SCALE_TEXT_SPACE;
		} else {
			return x;
		}
	}
	
	/**
	 * Draws a dotted grid line from y up to 0, then solid ticks 2 pixels long at both ends in the
	 * axis colour.
	 */
	private void paintRasterLine(int x, int y){
		renderer.setForeground(clAxisGrid);
		renderer.setLineStyle(Renderer.LineType.LINE_DOT);
		renderer.drawLine(x, y, x, 0);
		renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
		renderer.setForeground(clAxis);
		renderer.drawLine(x, y, x, y - 2);
		renderer.drawLine(x, 0, x, 0 + 2);
	}
	
	public void paintLine(Rectangle line, RangeLineDataSet data, boolean header, boolean focused) {
		// First pass keeps ranges inside the axis range, folding each run of visible-width-zero
		// ranges into one MixedRange; second pass joins neighbours of equal type.
		List<Range> shownList = new ArrayList<Range>();
		List<Range> ranges = data.getAllRanges();
		for (int i = 0; i < ranges.size(); i++) {
			Range next = ranges.get(i);
			if (axis_model.isInAxisRange(next)){
				// A non-space range that maps to no pixels starts a MixedRange, which absorbs the
				// following ranges while they also map to 0 pixels and stay in the axis range.
				if (!next.getType().isSpace() && axis_model.toPixels(next.getSize()) <= 0) {
					MixedRange mixedRange = new MixedRange();
					shownList.add(mixedRange);
					do{
						mixedRange.update(next);
						i++;
						if (i == ranges.size()){
							break;
						}
						next = ranges.get(i);
						if (axis_model.toPixels(next.getSize()) != 0) {
							// Steps back so the outer loop's increment lands on the first range
							// wide enough to draw on its own.
							i--;
							break;
						}
					}while(axis_model.isInAxisRange(next));
					// Colour mixing must wait until every member has been added, because it
					// averages over the collected types.
					mixedRange.mixColor();
				} else {
					shownList.add(next);
				}
			}
		}
		
		// Header rows use three quarters of the line height and sit one pixel higher.
		int lineHeight = header ? (int) (line.height * 0.75) : line.height;
		int lineYOffset = header ? line.y-1 : line.y;
		for (int i = 0; i < shownList.size(); i++) {
			Range next = shownList.get(i);
			if (i + 1 < shownList.size()) {
				// Consecutive entries of the same type become one MeltedRange from the first one's
				// min to the last one's max, so shared borders are not drawn.
				if (shownList.get(i + 1).getType() == next.getType()) {
					MeltedRange mRange = new MeltedRange(next);
					do {
						i++;
						next = shownList.get(i);
						mRange.update(next);
					} while (i + 1 < shownList.size() && shownList.get(i + 1).getType() == next.getType());
					next = mRange;
				}
			}
			if(!next.getType().isSpace()) {
				int x_start = line.x + axis_model.getPixelPosition(next.getMinValue());
				int width = (axis_model.getPixelPosition(next.getMaxValue(),line.x)) - x_start -1;
				paintRange(next, x_start, lineYOffset, width, lineHeight);
			}
		}
		// Time stamps are painted after the ranges so their markers sit on top.
		for (TimeStamp ts: data.getAllTimeStamps()){
			if (axis_model.isInAxisRange(ts.getValue())){
				paintTimeStamp(line,ts);
			}
		}
		if (focused){
			renderer.drawFocus(line.x, line.y, line.width, line.height + 2);
		}
	}

	/**
	 * Draws a small arrow over a filled shadow at the top, a grey strip offset to the right, then
	 * a 2-pixel bar in the stamp's colours, and records a 5-pixel-wide hit box starting 3 pixels
	 * left of the stamp.
	 */
	private void paintTimeStamp(Rectangle line, TimeStamp data) {
		renderer.setForeground(Color.DARK_GRAY);
		renderer.setFillColor(Color.LIGHT_GRAY);
		
		int start_pos = line.x+axis_model.getPixelPosition(data.getValue());
		
		int[] arrow = {start_pos-3,line.y-3,start_pos,line.y-3,start_pos,line.y};
		int[] shadow = {start_pos-4,line.y-5,start_pos+2,line.y-5,start_pos+2,line.y};
		renderer.fillPolygon(shadow);
		renderer.drawPolygon(arrow);
		renderer.setFillColor(Color.LIGHT_GRAY);
		renderer.fillRectangle(start_pos+2, line.y-7, 2, line.height-4);
		renderer.setForeground(data.getBorderColor());
		renderer.setFillColor(data.getColor());
		renderer.fillRectangle(start_pos-1, line.y-5, 2, line.height-4);
		renderer.drawRectangle(start_pos-1, line.y-5, 2, line.height-4);
		visibleTimeStamps.put(data, new Rectangle(start_pos-3, line.y, 5, line.height));
	}

	/**
	 * A width of zero or less is drawn as a single vertical line with a thin shadow; otherwise a
	 * grey shadow offset 3 pixels right and up is drawn first, then the filled, bordered box.
	 */
	private void paintRange(Range range, int x, int y, int width, int height) {
		if (width <= 0) {
			renderer.setFillColor(Color.LIGHT_GRAY);
			renderer.fillRectangle(x + 2, y - 3, 2, height + 1);
			renderer.setForeground(range.getType().getBorderColor());
			renderer.drawLine(x,y,x,y-height);
		} else {
			renderer.setFillColor(Color.LIGHT_GRAY);
			renderer.fillRectangle(x + 3, y - 3, width + 1, height + 1);
			renderer.setFillColor(range.getType().getColor());
			renderer.fillRectangle(x, y, width, height);
			renderer.setForeground(range.getType().getBorderColor());
			renderer.drawRectangle(x,y,width,height);
		}
	}

	/**
	 * Stands for a run of ranges too narrow to draw, spanning the first member's min to the last
	 * member's max. Its type is created on the first update, so update must run before mixColor.
	 */
	private static class MixedRange extends Range {
		Set<RangeType> types = new HashSet<RangeType>();
		
		public MixedRange() {
			super(0, 0, null);
		}
		
		void update(Range next) {
			if (type == null) {
				type = RangeLineDataSet.createType("MIXED", "...", Color.BLUE);
				min = next.getMinValue();
			}
			types.add(next.getType());
			max = next.getMaxValue();
			size = max - min;
		}

		/**
		 * Averages the colours of the distinct member types with integer division. Example: red
		 * (255,0,0) and blue (0,0,255) give (127,0,127).
		 */
		void mixColor() {
			int r = 0;
			int g = 0;
			int b = 0;
			for(RangeType t: types){
				r+=t.getColor().red; 
				g+=t.getColor().green;
				b+=t.getColor().blue;
			}
			r/=types.size();
			g/=types.size();
			b/=types.size();
			type.setColor(new Color(r,g,b));
		}

	}

		/**
		 * Keeps the first range's min and type and stretches max to each range passed to update.
		 */
		private static class MeltedRange extends Range {
		public MeltedRange(Range range) {
			super(range.getMinValue(), range.getMaxValue(), range.getType());
		}
		
		void update(Range next) {
			max = next.getMaxValue();
			size = max - min;
		}
	}

	void setAxisCaptionProvider(RangeLineAxisCaptionProvider provider){
		axis_provider = provider;
	}

	void setRasterAdapter(RangeLineAxisRasterAdapter adapter){
		axis_model.setRasterAdapter(adapter);
	}
	
	long getRasterSize(){
		return raster;
	}
	
	long getAxisRange(){
		return axis_model.getRange();
	}
	
	RangeLineAxisModel getAxisModel(){
		return axis_model;
	}
	
	long getAxisValue(int pixels){
		// Converts a pixel offset into an axis value by adding the axis minimum to the rounded
		// scaled value.
		return axis_model.getMin() + Math.round(axis_model.toValue(pixels));
	}
	
	void updateAxisModel(RangeLineDataSet data){
		axis_model.updateRange(data.getMinValue(), data.getMaxValue()); 
	}
	
	void updateAxisModelScreenWidth(int width){
		axis_model.setScreenWidth(width);
	}

	int getAvgAxisCaptionWidth(){
		// Measures the last-value caption of the axis maximum in the renderer's current font.
		return renderer.getStringWidth(axis_provider.getLastValueCaption(axis_model.getMax(), axis_model.calculateRaster()));
	}
	
	void setAxisColor(Color color){
		clAxis = color;
	}
	
	void setAxisGridColor(Color color){
		clAxisGrid = color;
	}
	void setAxisTextColor(Color color){
		clAxisText = color;
	}
	
	/**
	 * Takes the smallest min and largest max over every item and each group's range line in the
	 * container. With no items and no range lines, setRange receives Long.MAX_VALUE and
	 * Long.MIN_VALUE.
	 */
	public void packAxis(){
		long min = Long.MAX_VALUE;
		long max = Long.MIN_VALUE;
		
		for (TableGroup group:container.getGroups()){
			for (RangeLineTableDataSet line:container.getItems(group)){
				min = line.getMinValue() < min ? line.getMinValue(): min;  
				max = line.getMaxValue() > max ? line.getMaxValue(): max;  
			}
			if (group.getRangeLine()!=null){

				min = group.getRangeLine().getMinValue() < min ? group.getRangeLine().getMinValue(): min;  
				max = group.getRangeLine().getMaxValue() > max ? group.getRangeLine().getMaxValue(): max;  
			}
		}
		axis_model.setRange(min, max);
	}
	
	public void provideToolTip(Renderer source,int x, int y){
		// The tooltip goes to the right edge of the first matching marker; where markers overlap,
		// which one matches first follows HashMap order.
		for (Entry<TimeStamp,Rectangle> entry: visibleTimeStamps.entrySet()){
			if (entry.getValue().isIn(x, y)){
				source.provideToolTip(entry.getValue().x+entry.getValue().width, entry.getValue().y, entry.getKey().getTooltip());
				return;
			}
		}
	}
	
	/**
	 * Only stamps of the given data set that were painted since the last cache clear can match.
	 */
	public TimeStamp getTimeStamp(RangeLineDataSet data, int x,int y){
		for (TimeStamp ts: data.getAllTimeStamps()){
			if (visibleTimeStamps.containsKey(ts) && visibleTimeStamps.get(ts).isIn(x, y)){
				return ts;
			}
		}
		return null;
	}
	
	public void clearVisibleTSCache(){
		visibleTimeStamps.clear();
	}
	
}
