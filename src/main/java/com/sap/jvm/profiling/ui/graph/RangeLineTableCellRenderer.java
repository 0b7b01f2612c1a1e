/*
 * Draws one table-and-timeline view through a shared Renderer: header and body cells with optional
 * images and alignment, a raster axis with captions above and below the graph, and per-line bars
 * for ranges and markers for time stamps. Ranges are first reduced for display. Runs of sub-pixel
 * ranges become one MixedRange with an averaged colour, and adjacent entries of the same type
 * become one MeltedRange. Each painted range and time stamp records its screen rectangle in a map,
 * which provideToolTip and getTimeStamp use for hit testing until clearVisibleTSCache empties
 * them. The single axis model maps values to pixels for every painting method; packAxis or
 * updateAxisModel set its range, and paintAxis stores the raster step that getRasterSize returns.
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
import com.sap.jvm.profiling.ui.graph.renderer.Font.Style;
import com.sap.jvm.profiling.ui.graph.renderer.Image;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer.LineType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RangeLineTableCellRenderer {

	protected static final int MIN_IMG_SIZE = 16;
	protected static final int TABLE_MAIN_SASH_SPACE = 5;
	protected static final int TABLE_SASH_SPACE = 2;
	protected static final int TABLE_LINE_SPACE = 2;

	protected static final int MIN_COLUMN_WIDTH = 15;
	protected static final int CELL_MARGIN_WIDTH = 5;
	protected static final int CELL_MARGIN_HEIGHT = 2;
	protected static final int CELL_MARGIN_HEADER_HEIGHT = 2;
	protected static final int CELL_V_SPACE = 5;
	/**
	 * Gap in pixels (2 * 3 + 1 = 7) added after each axis caption before the next caption may
	 * start.
	 */
	protected static final int SCALE_TEXT_SPACE = 2 * 3 + 1;

	private final RangeLineAxisModel axis_model = new RangeLineAxisModel();
	/**
	 * Raster step from the most recent paintAxis call; it stays 0 until the axis has been painted
	 * once.
	 */
	private long raster = 0;

	// Colors
	private Color clAxis = Color.BLACK;
	private Color clAxisGrid = Color.LIGHT_GRAY;
	private Color clAxisText = Color.BLACK;

	/**
	 * Hit-test caches keyed by the painted object. Repainting the same object overwrites its
	 * rectangle, while objects no longer painted keep their old entry until clearVisibleTSCache
	 * runs.
	 */
	private Map<TimeStamp, Rectangle> visibleTimeStamps = new HashMap<TimeStamp, Rectangle>();
	private Map<Range, Rectangle> visibleRanges = new HashMap<Range, Rectangle>();

	/**
	 * Default captions print the plain numeric value and an empty axis title;
	 * setAxisCaptionProvider replaces them.
	 */
	private RangeLineAxisCaptionProvider axis_provider = new RangeLineAxisCaptionProvider() {

		public String getAxisCaption() {
			return "";
		}

		public String getValueCaption(long value, long step) {
			return String.valueOf(value);
		}

		public String getFirstValueCaption(long value, long step) {
			return getValueCaption(value, step);
		}

		public String getLastValueCaption(long value, long step) {
			return getValueCaption(value, step);
		}
	};

	private Renderer renderer;
	private RangeLineTableContainer container;
	private Font headerFont;
	private Font cellFont;

	/**
	 * The header font is the renderer's current font at construction time, made bold, so later
	 * font changes on the renderer do not affect it.
	 */
	public RangeLineTableCellRenderer(Renderer renderer, RangeLineTableContainer container) {
		this.renderer = renderer;
		this.container = container;
		this.cellFont = renderer.getFont();
		this.headerFont = new Font(cellFont.getName(), cellFont.getSize(), Style.BOLD);
	}

	/**
	 * The paint area is cleared at the end even when the column has no name and nothing was drawn.
	 */
	public void renderTableHeaderCell(int column, Rectangle cell, TableGroup group) {

		if (group.getColumnName(column) != null) {

			renderer.setPaintArea(cell);
			renderer.setFont(headerFont);

			int pos = CELL_MARGIN_WIDTH;
			Align alignment = group.getColumnHeaderAlignment(column);
			Image img = group.getColumnImage(column);
			String text = group.getColumnName(column);

			// The content width includes the image plus CELL_V_SPACE, so centre and right
			// alignment place image and text as one block. For a 100 px cell and 40 px of content,
			// centre gives pos 30 and right gives 100 - 40 - 5 = 55. Left alignment keeps the 5 px
			// margin.
			int width = renderer.getStringWidth(text);
			if (img != null) {
				width += img.getBounds().width + CELL_V_SPACE;
				if (alignment == Align.CENTER) {
					pos = (cell.width / 2) - (width / 2);
				} else if (alignment == Align.RIGHT) {
					pos = cell.width - width - CELL_MARGIN_WIDTH;
				}
				// The text starts after the image and its spacing, so both share the start
				// position computed above.
				renderer.drawImage(img, pos, (renderer.getHeight() / 2) + img.getBounds().height / 2);
				pos += (img.getBounds().width + CELL_V_SPACE);
			} else {
				if (alignment == Align.CENTER) {
					pos = (cell.width / 2) - (width / 2);
				} else if (alignment == Align.RIGHT) {
					pos = cell.width - width - CELL_MARGIN_WIDTH;
				}
			}
			renderer.drawString(text, pos, (renderer.getHeight() / 2) + renderer.getFontHeight() / 2);
		}

		renderer.setPaintArea(null);

	}

	public void renderTableCell(int column, Rectangle cell, RangeLineTableDataSet data, Color textColor, boolean focused) {
		Align alignment = data.getGroup().getColumnAlignment(column);
		String text = data.getValue(column);
		// Column 0 takes the data set's own icon; other columns take the per-column icon.
		Image img = column == 0 ? data.getIcon() : data.getIcon(column);

		renderer.setPaintArea(cell);

		// The focus band is filled at partial alpha, and alpha is reset to opaque so later drawing
		// in this cell is not translucent.
		if (focused) {
			renderer.setAlpha(140);
			renderer.fillRectangle(0, cell.height - 1, cell.width, cell.height);
			renderer.drawFocus(0, cell.height - 1, cell.width, cell.height);
			renderer.setAlpha(255);
		}

		// A null value draws no image or text; only the focus band, if any, appears.
		if (text != null) {
			renderer.setFont(cellFont);

			int posX = CELL_MARGIN_WIDTH;
			int posY = (cell.height / 2);
			int width = renderer.getStringWidth(text);
			if (img != null) {
				width += img.getBounds().width + CELL_V_SPACE;
				if (alignment == Align.CENTER) {
					posX = (cell.width / 2) - (width / 2);
				} else if (alignment == Align.RIGHT) {
					posX = cell.width - width - CELL_MARGIN_WIDTH;
				}

				renderer.drawImage(img, posX, posY + img.getBounds().height / 2);
				posX += (CELL_V_SPACE + img.getBounds().width);
			} else {
				if (alignment == Align.CENTER) {
					posX = (cell.width / 2) - (width / 2);
				} else if (alignment == Align.RIGHT) {
					posX = cell.width - width - CELL_MARGIN_WIDTH;
				}
			}

			renderer.setForeground(textColor);
			renderer.drawString(text, posX, posY + renderer.getFontHeight() / 2);

		}

		renderer.setPaintArea(null);

	}

	/**
	 * Each raster line sits at a multiple of the raster step from the axis minimum, with a caption
	 * above and below wherever the previous caption leaves room.
	 */
	public void paintAxis(Rectangle top, Rectangle bottom, Rectangle graph) {
		int x = axis_model.getPixelPosition(axis_model.getMin());
		raster = axis_model.calculateRaster();
		renderer.setFont(cellFont);

		// Vertical extent of the grid lines: the graph height minus the top caption strip.
		int lineHeightOffset = graph.height - top.height;

		// Raster zeichnen inkl. beschriften der Achse..
		int scale_count = (int) (axis_model.getRange() / raster);
		// Right edge of the last caption drawn, including spacing, used to skip captions that
		// would overlap it.
		int last_text_pos = 0;
		// The loop is inclusive, so a range of 35 with raster 10 gives scale_count 3 and lines at
		// 0, 10, 20 and 30.
		for (int i = 0; i <= scale_count; i++) {
			long value = (i * raster);
			x = axis_model.toPixels(value);

			String text = null;

			// The first tick is always captioned; the last tick uses the provider's last-value
			// caption.
			if (i == 0) {
				text = axis_provider.getFirstValueCaption(axis_model.getMin() + value, raster);
			} else {
				if (x > last_text_pos) {
					text = scale_count == i ? axis_provider.getLastValueCaption(axis_model.getMin() + value, raster) : axis_provider.getValueCaption(axis_model.getMin() + value, raster);
				}
			}

			if (text != null) {
				// Labels malen (für oben..)
				renderer.setPaintArea(graph, top);
				// Only the top caption's end position feeds the overlap check; the bottom caption
				// uses the same text and x, so it has the same extent.
				last_text_pos = paintScale(x, graph.height, text);

				// Labels malen (für unten..)
				renderer.setPaintArea(graph, bottom);
				paintScale(x, 0, text);
			}

			// Rasterlinie malen
			renderer.setPaintArea(graph);
			paintRasterLine(x, lineHeightOffset);

		}

		// Letzte Rasterlinie malen.
		renderer.setPaintArea(graph);
		// Closes the right edge of the graph, since the last multiple of the raster rarely falls
		// exactly on it.
		paintRasterLine(graph.width - 1, lineHeightOffset);

		// Achsen (parallel zu X) malen
		renderer.drawLine(0, lineHeightOffset, graph.width - 1, lineHeightOffset);
		renderer.drawLine(0, 0, graph.width - 1, 0);

		renderer.setPaintArea(null);

	}

	/**
	 * Centres the caption on x and returns its right edge plus SCALE_TEXT_SPACE, or x unchanged
	 * for a null caption.
	 */
	private int paintScale(int x, int y, String caption) {
		if (caption != null) {
			renderer.setForeground(this.clAxis);
			int txt_width = renderer.getStringWidth(caption) / 2;

			renderer.setForeground(this.clAxisText);
			renderer.drawString(caption, x - txt_width, y);
			return x + (txt_width * 2) + SCALE_TEXT_SPACE;
		}
		return x;
	}

	/**
	 * Draws a dotted grid line from y up to 0, then short solid tick marks of 2 px at both ends.
	 */
	private void paintRasterLine(int x, int y) {
		renderer.setForeground(this.clAxisGrid);
		renderer.setLineStyle(LineType.LINE_DOT);
		renderer.drawLine(x, y, x, 0);

		renderer.setLineStyle(LineType.LINE_SOLID);
		renderer.setForeground(this.clAxis);
		renderer.drawLine((x), y, (x), y - 2);
		renderer.drawLine(x, 0, x, 2);
	}

	/**
	 * Works in two passes: it reduces the data set's ranges to the list actually drawn, then
	 * paints it. Time stamps are painted after the ranges, so markers lie on top of bars.
	 */
	public void paintLine(Rectangle line, RangeLineDataSet data, boolean header, boolean focused) {

		List<Range> shownList = new ArrayList<RangeLineDataSet.Range>();

		List<Range> ranges = data.getAllRanges();
		for (int i = 0; i < ranges.size(); i++) {

			Range next = ranges.get(i);

			if (axis_model.isInAxisRange(next)) {

				// Space ranges and ranges at least one pixel wide are kept as they are; anything
				// narrower starts a mixed group.
				if (next.getType().isSpace() || axis_model.toPixels(next.getSize()) > 0) {
					shownList.add(next);
					continue;
				}

				MixedRange mixedRange = new MixedRange();
				shownList.add(mixedRange);

				// Absorbs following zero-pixel ranges, spaces included, while they stay inside the
				// axis range.
				do {

					mixedRange.update(next);

					i++;

					if (i == ranges.size()) {
						break;
					}

					next = ranges.get(i);

					// A range with visible width ends the group. Stepping i back lets the outer
					// loop's i++ revisit it instead of skipping it.
					if (axis_model.toPixels(next.getSize()) != 0) {
						i--;
						break;
					}

				} while (axis_model.isInAxisRange(next));

				// update has run at least once here, so the type set is never empty when averaged.
				mixedRange.mixColor();
			}

		}

		// Header lines are drawn at 75% of the row height and one pixel higher.
		int lineHeight = header ? (int) (line.height * 0.75) : line.height;
		int lineYOffset = header ? line.y - 1 : line.y;

		for (int i = 0; i < shownList.size(); i++) {

			Range next = shownList.get(i);

			// Type equality is by reference, so only neighbours with the very same RangeType
			// object are merged.
			if ((i + 1 < shownList.size()) && (shownList.get(i + 1).getType() == next.getType())) {

				MeltedRange mRange = new MeltedRange(next);

				do {
					i++;
					next = shownList.get(i);

					mRange.update(next);

				} while ((i + 1 < shownList.size()) && (shownList.get(i + 1).getType() == next.getType()));

				next = mRange;
			}

			// Space ranges take part in merging but are never painted.
			if (!next.getType().isSpace()) {
				int x_start = line.x + axis_model.getPixelPosition(next.getMinValue());
				// The width ends one pixel before the max position, leaving a gap between touching
				// bars.
				int width = axis_model.getPixelPosition(next.getMaxValue(), line.x) - x_start - 1;

				paintRange(next, x_start, lineYOffset, width, lineHeight);
			}

		}

		// Only time stamps whose value lies inside the axis range are drawn and registered for hit
		// testing.
		for (TimeStamp ts : data.getAllTimeStamps()) {
			if (axis_model.isInAxisRange(ts.getValue())) {
				paintTimeStamp(line, ts);
			}
		}

		if (focused) {
			renderer.drawFocus(line.x, line.y, line.width, line.height + 2);
		}
	}

	private void paintTimeStamp(Rectangle line, TimeStamp data) {

		// Shadow
		renderer.setForeground(Color.DARK_GRAY);
		renderer.setFillColor(Color.LIGHT_GRAY);

		int start_pos = line.x + axis_model.getPixelPosition(data.getValue());

		// Kleines Dreieck
		int[] arrow = new int[] { start_pos - 3, line.y - 3, start_pos, line.y - 3, start_pos, line.y };
		// The shadow triangle is offset slightly left and above the outlined arrow so it shows
		// around it.
		int[] shadow = new int[] { start_pos - 4, line.y - 5, start_pos + 2, line.y - 5, start_pos + 2, line.y };
		renderer.fillPolygon(shadow);
		renderer.drawPolygon(arrow);

		// Querstrich
		renderer.setFillColor(Color.LIGHT_GRAY);
		renderer.fillRectangle(start_pos + 2, line.y - 7, (2), line.height - 4);

		// Vordergrund mit Füllung
		renderer.setForeground(data.getBorderColor());
		renderer.setFillColor(data.getColor());
		renderer.fillRectangle(start_pos - 1, line.y - 5, (2), line.height - 4);
		renderer.drawRectangle(start_pos - 1, line.y - 5, (2), line.height - 4);
		// The hit area is 5 px wide, starting 3 px left of the marker position, and covers the
		// full line height.
		visibleTimeStamps.put(data, new Rectangle(start_pos - 3, line.y, 5, line.height));

	}

	private void paintRange(Range range, int x, int y, int width, int height) {

		// Ranges that map to no positive width still get a thin 2 px bar and a vertical
		// border-coloured line so they stay visible and hoverable.
		if (width <= 0) {
			// mini-Nebelbalken..
			renderer.setFillColor(Color.LIGHT_GRAY);
			Rectangle rec = new Rectangle(x + 2, y - 3, (2), height + 1);
			rec.fillRectangle(renderer);
			renderer.setForeground(range.getType().getBorderColor());
			renderer.drawLine(x, y, x, y - height);

			visibleRanges.put(range, rec);

		} else {
			renderer.setFillColor(Color.LIGHT_GRAY);
			Rectangle rec = new Rectangle(x, y, width, height);

			rec.fillShadowRectangle(renderer);

			renderer.setFillColor(range.getType().getColor());
			rec.fillRectangle(renderer);
			renderer.setForeground(range.getType().getBorderColor());
			rec.drawRectangle(renderer);

			visibleRanges.put(range, rec);

		}
	}

	public void provideToolTip(Renderer source, int x, int y) {
		// Time stamps are checked first, so a marker wins over a range beneath it.
		for (Map.Entry<TimeStamp, Rectangle> entry : visibleTimeStamps.entrySet()) {
			if (entry.getValue().isIn(x, y)) {
				source.provideToolTip(entry.getValue().x + entry.getValue().width, entry.getValue().y, entry.getKey().getTooltip());
				return;
			}
		}

		// The first range containing the point ends the search even if it has no tooltip. When
		// rectangles overlap, the match depends on HashMap iteration order.
		for (Map.Entry<Range, Rectangle> entry : visibleRanges.entrySet()) {
			if (entry.getValue().isIn(x, y)) {
				if (entry.getKey().getToolTip() != null) {
					source.provideToolTip(x, y, entry.getKey().getToolTip());
				}
				return;
			}
		}
	}

	public TimeStamp getTimeStamp(RangeLineDataSet data, int x, int y) {

		List<TimeStamp> all = data.getAllTimeStamps();

		// Only time stamps of this data set that were painted since the last cache clear can
		// match; the data set's list order decides ties.
		for (TimeStamp ts : all) {
			if (visibleTimeStamps.containsKey(ts) && visibleTimeStamps.get(ts).isIn(x, y)) {
				return ts;
			}
		}

		return null;

	}

	public void clearVisibleTSCache() {
		visibleTimeStamps.clear();
		visibleRanges.clear();
	}

	/**
	 * Für mixed-Bereiche (-> Renderer)
	 */
	private static class MixedRange extends Range {

		Set<RangeType> types = new HashSet<RangeType>();

		public MixedRange() {
			super(0, 0, null);
		}

		/**
		 * The first call creates the MIXED type and fixes min at the first range's start. Every
		 * call adds that range's type and extends max to its end.
		 */
		void update(Range next) {
			if (this.type == null) {
				this.type = RangeLineDataSet.createType("MIXED", "...", Color.BLUE);
				min = next.getMinValue();
			}
			types.add(next.getType());
			max = next.getMaxValue();
			size = max - min;
		}

		/**
		 * Averages the RGB of the distinct types with integer division; red (255,0,0) and blue
		 * (0,0,255) give (127,0,127).
		 */
		void mixColor() {
			int r = 0, g = 0, b = 0;

			for (RangeType t : types) {
				r += t.getColor().red;
				g += t.getColor().green;
				b += t.getColor().blue;
			}

			r = r / types.size();
			g = g / types.size();
			b = b / types.size();

			type.setColor(new Color(r, g, b));

		}
	}

	private static class MeltedRange extends Range {

		/**
		 * Keeps the first range's start and type; update only moves the end forward.
		 */
		public MeltedRange(Range range) {
			super(range.getMinValue(), range.getMaxValue(), range.getType());
		}

		void update(Range next) {
			max = next.getMaxValue();
			size = max - min;
		}
	}

	void setAxisCaptionProvider(RangeLineAxisCaptionProvider provider) {
		axis_provider = provider;
	}

	void setRasterAdapter(RangeLineAxisRasterAdapter adapter) {
		axis_model.setRasterAdapter(adapter);
	}

	long getRasterSize() {
		return raster;
	}

	RangeLineAxisModel getAxesModel() {
		return this.axis_model;
	}

	long getAxisRange() {
		return axis_model.getRange();
	}

	RangeLineAxisModel getAxisModel() {
		return axis_model;
	}

	/**
	 * Converts a pixel offset back to an axis value. With min 1000 and toValue(50) = 24.6, the
	 * result is 1025.
	 */
	long getAxisValue(int pixels) {
		return axis_model.getMin() + Math.round(axis_model.toValue(pixels));
	}

	void updateAxisModel(RangeLineDataSet data) {
		axis_model.updateRange(data.getMinValue(), data.getMaxValue());
	}

	void updateAxisModelScreenWidth(int width) {
		this.axis_model.setScreenWidth(width);
	}

	/**
	 * Measures the caption for the axis maximum, using a freshly calculated raster rather than the
	 * stored one.
	 */
	int getAvgAxisCaptionWidth() {
		return this.renderer.getStringWidth(this.axis_provider.getLastValueCaption(axis_model.getMax(), axis_model.calculateRaster()));
	}

	void setAxisColor(Color color) {
		this.clAxis = color;
	}

	void setAxisGridColor(Color color) {
		this.clAxisGrid = color;
	}

	void setAxisTextColor(Color color) {
		this.clAxisText = color;
	}

	/**
	 * Fits the axis to the extremes of every line and every group range line in the container.
	 */
	public void packAxis() {
		long min = Long.MAX_VALUE;
		long max = Long.MIN_VALUE;

		for (TableGroup group : container.getGroups()) {
			for (RangeLineTableDataSet line : container.getItems(group)) {
				min = line.getMinValue() < min ? line.getMinValue() : min;
				max = line.getMaxValue() > max ? line.getMaxValue() : max;
			}
			if (group.getRangeLine() != null) {
				min = group.getRangeLine().getMinValue() < min ? group.getRangeLine().getMinValue() : min;
				max = group.getRangeLine().getMaxValue() > max ? group.getRangeLine().getMaxValue() : max;
			}
		}

		// With no groups or lines, min and max reach this call still at Long.MAX_VALUE and
		// Long.MIN_VALUE.
		axis_model.setRange(min, max);

	}

}
