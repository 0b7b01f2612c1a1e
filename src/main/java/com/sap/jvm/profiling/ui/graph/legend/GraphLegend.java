/*
 * Lays out and paints a chart legend through a Renderer, places it against the main chart area and
 * answers hit tests for hover and focus. updateLegendArea must run before painting or hit testing:
 * on first use it takes fonts from the renderer, then splits the items into columns that fit the
 * main area height and stores each item's cell relative to the legend. It places the legend from a
 * pinned anchor, a relative position or the right-aligned default, and clamps it into the main
 * area. moveLegend records a dragged position as fractions of the free space, which then take
 * precedence over the anchor. Subclasses can reserve width and paint per-item extensions through
 * the two protected hooks.
 */
package com.sap.jvm.profiling.ui.graph.legend;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphLegend {

	protected static final Color SELECTION_COLOR = new Color(217, 232, 249);
	protected static final Color SELECTION_BORDER_COLOR = new Color(0, 128, 255);

	/**
	 * Gap between stacked items and padding around the item block, both used in the height formula
	 * of updateLegendArea.
	 */
	protected static final int LINE_SPACE = 5;
	protected static final int MARGIN = 10;

	protected List<LegendItem> legendItems = new ArrayList<LegendItem>();

	private Renderer renderer;

	private boolean enabled = false;
	private boolean extensionsEnabled = true;
	private boolean enabledItemSelection = false;

	/**
	 * Legend bounds in main-area coordinates; the cells in itemsAreas are offsets from its x and
	 * y_end.
	 */
	private Rectangle legendArea = new Rectangle();
	private Rectangle legendHeader = new Rectangle();
	private Map<LegendItem, Rectangle> itemsAreas = new HashMap<LegendItem, Rectangle>();

	private LegendItem focusedItem;

	private int defXPos, defYPos;
	/**
	 * Fractions of the free space set by moveLegend or setRelPosition; -1 in both means none is
	 * set and the anchor or default placement applies.
	 */
	private double posXWidth = -1, posYWidth = -1;

	/**
	 * Number of item columns laid side by side, each as wide as its widest item.
	 */
	private int rows = 1;

	private Font boldFont = null;
	private Font defFont = null;
	private Font sepFont = null;

	private int lineHeight;

	private LegendPositionAnchor anchor;
	private LegendItem hoveredItem;

	public GraphLegend(Renderer renderer) {
		this.renderer = renderer;
	}

	public boolean isEnabled() {
		// An enabled legend with no items counts as disabled, so it is neither laid out, painted
		// nor hit.
		return enabled && legendItems.size() > 0;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Setting an anchor drops any relative position and moves the legend there at once with its
	 * current size; a null anchor only clears the relative position.
	 */
	public void setPositionAnchor(LegendPositionAnchor anchor) {
		this.anchor = anchor;
		this.posYWidth = -1;
		this.posXWidth = -1;
		if (anchor != null) {
			adjustOnAnchor(legendArea.width, legendArea.height);
			legendArea.update(defXPos, defYPos, legendArea.width, legendArea.height);
		}
	}

	public boolean isPinnedOnAnchor() {
		// True only with an anchor and no relative position, the state that moveLegend ends by
		// writing both fractions.
		return anchor != null && posXWidth == posYWidth
				&& posXWidth == -1;
	}

	public LegendPositionAnchor getPositionAnchor() {
		return anchor;
	}

	public boolean isHovered(LegendPositionAnchor anch) {
		return getDistance(anch) < 40;
	}

	/**
	 * Measures from the anchor point to the legend corner or edge midpoint named by its pin
	 * corner; an unlisted corner leaves the anchor's own coordinates. Example: anchor (100, 50)
	 * pinned RIGHT_TOP with x_end 90 and y 45 gives sqrt(100 + 25), about 11.2.
	 */
	public double getDistance(LegendPositionAnchor anch) {
		int x = anch.getX();
		int y = anch.getY();

		switch (anch.getPinCorner()) {
		case RIGHT_TOP:
			x = x - legendArea.x_end;
			y = y - legendArea.y;
			break;
		case RIGHT_CENTER:
			x = x - legendArea.x_end;
			y = y - legendArea.center.y;
			break;
		case RIGHT_BOTTOM:
			x = x - legendArea.x_end;
			y = y - legendArea.y_end;
			break;
		case LEFT_TOP:
			x = x - legendArea.x;
			y = y - legendArea.y;
			break;
		case LEFT_CENTER:
			x = x - legendArea.x;
			y = y - legendArea.center.y;
			break;
		case LEFT_BOTTOM:
			x = x - legendArea.x;
			y = y - legendArea.y_end;
			break;
		default:
			break;
		}
		return Math.sqrt(x * x + y * y);
	}

	public void setExtensionsEnabled(boolean enabled) {
		this.extensionsEnabled = enabled;
	}

	public void setItemSelectionEnabled(boolean enabled) {
		this.enabledItemSelection = enabled;
	}

	public LegendItem[] getItems() {
		return legendItems.toArray(new LegendItem[legendItems.size()]);
	}

	public void appendItems(List<LegendItem> items) {
		legendItems.addAll(items);
	}

	/**
	 * Returns the item that ends up in the legend: the given one if already present, else an
	 * existing item with equal text, which is kept and not replaced, else the given item after
	 * appending it.
	 */
	public LegendItem appendItem(LegendItem item) {
		if (!legendItems.contains(item)) {
			for (LegendItem i : legendItems) {
				if (i.getItemText().equals(item.getItemText())) {
					return i;
				}
			}
			legendItems.add(item);
			return item;
		} else {
			return item;
		}
	}

	public void removeItem(LegendItem item) {
		legendItems.remove(item);
	}

	public void removeAllItems() {
		legendItems.clear();
	}

	public void paintLegend() {
		if (isEnabled()) {
			renderer.setPaintArea(null);
			drawLegend();
		}
	}

	/**
	 * Paints only when the clip overlaps the legend, and puts back the renderer's previous paint
	 * and clip areas afterwards.
	 */
	public void paintLegend(Rectangle clip) {
		if (isEnabled() && clip.isPartialIn(legendArea)) {
			Rectangle pSave = renderer.getPainArea();
			Rectangle cSave = renderer.getClippingArea();

			renderer.setPaintArea(null, clip);

			drawLegend();

			renderer.setPaintArea(pSave, cSave);
		}
	}

	private void drawLegend() {

		renderer.setFillColor(Color.LIGHT_GRAY);
		renderer.setForeground(Color.GRAY);
		renderer.setAlpha(140);
		// With item selection on, the background is offset by the header height so the header
		// strip can be painted on its own.
		if (!enabledItemSelection) {
			renderer.fillRectangle(legendArea.x, legendArea.y,
					legendArea.width, legendArea.height);
			renderer.drawRectangle(legendArea.x, legendArea.y,
					legendArea.width, legendArea.height);
		} else {
			legendHeader.update(legendArea.x, legendArea.y, legendArea.width,
					lineHeight);
			renderer.fillRectangle(legendArea.x, legendArea.y
					- legendHeader.height, legendArea.width - 1, legendArea.height
					- legendHeader.height);
			renderer.drawRectangle(legendArea.x, legendArea.y
					- legendHeader.height, legendArea.width - 1, legendArea.height
					- legendHeader.height);
		}

		if (enabledItemSelection) {
			renderer.setAlpha(220);
			renderer.setFillColor(new Color(180, 180, 180));
			renderer.setForeground(new Color(245, 245, 245));
			renderer.fillGradientRectangle(legendHeader.x, legendHeader.y,
					legendHeader.width - 1, legendHeader.height - 2, false);
			renderer.setForeground(new Color(100, 100, 100));
			renderer.drawRectangle(legendHeader.x, legendHeader.y,
					legendHeader.width - 1, legendHeader.height - 2);
			paintMoveIcon();
		}

		renderer.setAlpha(255);
		for (LegendItem i : legendItems) {
			Rectangle itemCell = itemsAreas.get(i);
			// Items without a cell, such as those appended since the last updateLegendArea, are
			// not painted.
			if (itemCell == null) {
				continue;
			}
			String text = i.getItemText();
			// Stored cells are relative to the legend, so they are shifted by legendArea.x and
			// legendArea.y_end to get paint coordinates.
			Rectangle paintCell = new Rectangle(legendArea.x + itemCell.x,
					legendArea.y_end + itemCell.y, itemCell.width,
					itemCell.height);

			// separator item
			if (i.isSeparatorItem()) {
				// A titled separator draws its smaller text with a line on each side of it; an
				// untitled one draws a single line across the cell, extended by 5 pixels on each
				// side.
				int y = paintCell.y - lineHeight / 2 - 2;
				if (text != null && text.length() > 0) {
					renderer.setForeground(Color.DARK_GRAY);
					renderer.setFont(sepFont);
					int textWidth = renderer.getStringWidth(i.getItemText());
					renderer.drawString(text, paintCell.x + lineHeight,
							paintCell.y - 2);
					renderer.setAlpha(140);
					renderer.setForeground(Color.GRAY);
					renderer.drawLine(paintCell.x - 5, y, paintCell.x
							+ lineHeight - 4, y);
					renderer.drawLine(paintCell.x + lineHeight + 4 + textWidth,
							y, paintCell.x_end + 5, y);
					renderer.setAlpha(255);
				} else {
					// draw separator line
					renderer.setAlpha(140);
					renderer.setForeground(Color.GRAY);
					renderer.drawLine(paintCell.x - 5, y, paintCell.x_end + 5,
							y);
				}
				renderer.setAlpha(255);
				continue;
			}

			renderer.setFillColor(i.getItemColor());
			renderer.setForeground(dim(i.getItemColor()));
			// The color swatch is half a line height wide and one line height high.
			renderer.fillRectangle(paintCell.x, paintCell.y, lineHeight / 2,
					lineHeight);
			renderer.drawRectangle(paintCell.x, paintCell.y, lineHeight / 2,
					lineHeight);

			if (enabledItemSelection) {
				Rectangle selRec = new Rectangle(paintCell.x + lineHeight - 3,
						paintCell.y, paintCell.width - lineHeight + 5,
						paintCell.height + 1);
				if (i.isSelected()) {
					renderer.setAlpha(160);
					selRec.drawAndFill(renderer, SELECTION_BORDER_COLOR,
							SELECTION_COLOR);
					renderer.setAlpha(255);
				}
				// The focused item is drawn bold with an outline and skips the plain text drawing
				// below.
				if (i == focusedItem) {
					renderer.setForeground(Color.DARK_GRAY);
					renderer.setFont(boldFont);
					renderer.drawString(i.getItemText(), paintCell.x
							+ lineHeight, paintCell.y);
					renderer.setFont(defFont);
					selRec.draw(renderer, Color.DARK_GRAY);
					// item extension
					if (extensionsEnabled) {
						paintExtendedItem(true, paintCell, i, renderer);
					}
					continue;
				}
			}

			renderer.setForeground(Color.BLACK);
			renderer.setFont(defFont);
			renderer.drawString(i.getItemText(), paintCell.x + lineHeight,
					paintCell.y);
			// item extension
			if (extensionsEnabled) {
				paintExtendedItem(false, paintCell, i, renderer);
			}
		}
		renderer.setAlpha(255);
		renderer.setDefaultColors();
	}

	/**
	 * Draws four small arrowheads pixel by pixel near the header's left end with antialiasing on,
	 * then restores the previous antialias setting.
	 */
	private void paintMoveIcon() {
		boolean oldAntialias = renderer.isAntialiased();
		renderer.setAntialiased(true);
		int offsetY = legendHeader.y_end + legendHeader.height / 2 + 1, offsetX = legendHeader.x + 5;
		// left arrow
		renderer.setForeground(Color.DARK_GRAY);
		renderer.drawPoint(offsetX, offsetY);
		offsetY++;
		offsetX++;
		renderer.drawLine(offsetX, offsetY, offsetX, offsetY - 2);
		offsetY++;
		offsetX++;
		renderer.drawLine(offsetX, offsetY, offsetX, offsetY - 4);
		offsetX += 4;
		offsetY++;
		// up arrow
		renderer.drawPoint(offsetX, offsetY);
		offsetX++;
		offsetY--;
		renderer.drawLine(offsetX, offsetY, offsetX - 2, offsetY);
		offsetX++;
		offsetY--;
		renderer.drawLine(offsetX, offsetY, offsetX - 4, offsetY);
		offsetX += 2;
		offsetY++;
		// right arrow
		renderer.drawLine(offsetX, offsetY, offsetX, offsetY - 4);
		offsetX++;
		offsetY--;
		renderer.drawLine(offsetX, offsetY, offsetX, offsetY - 2);
		offsetX++;
		offsetY--;
		renderer.drawPoint(offsetX, offsetY);
		offsetX -= 4;
		offsetY--;
		// down arrow
		renderer.drawLine(offsetX, offsetY, offsetX - 4, offsetY);
		offsetX--;
		offsetY--;
		renderer.drawLine(offsetX, offsetY, offsetX - 2, offsetY);
		offsetX--;
		offsetY--;
		renderer.drawPoint(offsetX, offsetY);
		renderer.setAntialiased(oldAntialias);
	}

	/**
	 * Subclasses return the extra width their extension needs; it is added to the measured text
	 * width only while extensions are enabled.
	 */
	protected int getItemExtensionWidthSpace(LegendItem item) {
		return 0;
	}

	/**
	 * Called for each non-separator item after its text when extensions are on; heighlighted is
	 * true for the focused item. Does nothing here.
	 */
	protected void paintExtendedItem(boolean heighlighted,
			Rectangle itemCell, LegendItem item, Renderer r) {
	}

	/**
	 * Darkens each channel by 120 and stops at 0, for the swatch border; for example (200, 100,
	 * 50) becomes (80, 0, 0).
	 */
	private Color dim(Color color) {
		return new Color(color.red > 120 ? color.red - 120 : 0,
				color.green > 120 ? color.green - 120 : 0,
				color.blue > 120 ? color.blue - 120 : 0);
	}

	public void updateLegendArea(Rectangle mainArea) {
		if (isEnabled()) {

			// Fonts and line height are taken once, from the renderer's font at the first layout;
			// later font changes on the renderer are not picked up.
			if (boldFont == null) {
				defFont = renderer.getFont();
				boldFont = defFont.getBold();
				sepFont = new Font(defFont.getName(), defFont.getSize() - 2,
						defFont.getStyle());
				lineHeight = renderer.getFontHeight();
			}
			renderer.setFont(defFont);
			itemsAreas.clear();
			int rowItems = legendItems.size();
			// Height of one column holding rowItems items; 10 items with lineHeight 12 give 120 +
			// 45 + 20 = 185.
			int height = lineHeight * rowItems + LINE_SPACE * (rowItems - 1)
					+ MARGIN * 2;
			// While the column is taller than a positive main area height, the per-column count
			// drops to 75%, truncated: 10, 7, 5. Reaching zero collapses the legend and ends the
			// layout.
			while (mainArea.height > 0 && height > mainArea.height) {
				rowItems *= 0.75;
				height = lineHeight * rowItems + LINE_SPACE * (rowItems - 1)
						+ MARGIN * 2;
				if (rowItems == 0) {
					legendArea.update(0, 0);
					return;
				}
			}
			// Column count, rounded up: 10 items at 4 per column give 3.
			rows = legendItems.size() % rowItems == 0 ? legendItems.size()
					/ rowItems : legendItems.size() / rowItems + 1;

			// update each item position depending the row number
			int width = MARGIN;
			for (int row = 0; row < rows; row++) {
				int rowWidth = 0;
				int rowLineOffset = height - MARGIN;

				// This equals rowItems, since height - MARGIN is (lineHeight + LINE_SPACE) *
				// rowItems + LINE_SPACE; the last column takes only the remaining items.
				int itemsCount = (height - MARGIN) / (LINE_SPACE + lineHeight);
				int itemsCountOffset = row * itemsCount;

				if (itemsCount > legendItems.size() - itemsCountOffset) {
					itemsCount = legendItems.size() - itemsCountOffset;
				}

				if (itemsCount <= 0) {
					break;
				}

				// Widths are measured in the bold font so the focused item, which is drawn bold,
				// still fits its cell.
				renderer.setFont(boldFont);
				// create cell rectangles for each item
				for (int i = 0; i < itemsCount; i++) {
					LegendItem item = legendItems.get(i + itemsCountOffset);
					int w = renderer.getStringWidth(item.getItemText())
							+ ((extensionsEnabled) ? getItemExtensionWidthSpace(item)
									: 0);
					if (rowWidth < w) {
						rowWidth = w;
					}
					// The first cell sits at offset height - MARGIN, and each further item lowers
					// the offset by one line plus LINE_SPACE.
					itemsAreas.put(item, new Rectangle(width, rowLineOffset,
							lineHeight + w, lineHeight));
					rowLineOffset = rowLineOffset - LINE_SPACE - lineHeight;
				}

				renderer.setFont(defFont);
				// update item width to row width
				rowWidth += lineHeight;
				for (int i = 0; i < itemsCount; i++) {
					LegendItem item = legendItems.get(i + itemsCountOffset);
					Rectangle rec = itemsAreas.get(item);
					rec.updateWidth(rowWidth);
				}
				width += rowWidth + MARGIN;
			}

			// Adds one line for the drag header shown when item selection is on.
			if (enabledItemSelection) {
				height += lineHeight;
			}

			// take the main area width to have the legend relative position to
			// the main
			if (posXWidth == posYWidth && posXWidth == -1) {
				if (anchor == null) {
					defXPos = mainArea.width - width;
					defYPos = mainArea.height;
				} else {
					adjustOnAnchor(width, height);
				}
			} else {
				defXPos = (int) ((mainArea.width - width) * posXWidth);
				defYPos = (int) (height + (mainArea.height - height)
						* posYWidth);
			}

			legendArea.update(defXPos, defYPos, width, height);

			// adjust legend on main area border (in case the legend is not
			// completely inside the main)
			adjustOnBorder(mainArea);

			defXPos = legendArea.x;
			defYPos = legendArea.y;

		}
	}

	/**
	 * Turns the anchor point into the legend's x and y for the pinned corner: right corners
	 * subtract the width, and center and bottom corners add half or all of the height.
	 */
	private void adjustOnAnchor(int width, int height) {
		defXPos = anchor.getX();
		defYPos = anchor.getY();
		switch (anchor.getPinCorner()) {
		case RIGHT_TOP:
			defXPos = defXPos - width;
			break;
		case RIGHT_CENTER:
			defXPos = defXPos - width;
			defYPos = defYPos + height / 2;
			break;
		case RIGHT_BOTTOM:
			defXPos = defXPos - width;
			defYPos = defYPos + height;
			break;
		case LEFT_CENTER:
			defYPos = defYPos + height / 2;
			break;
		case LEFT_BOTTOM:
			defYPos = defYPos + height;
			break;
		default:
			break;
		}
	}

	/**
	 * After clamping, stores the position as fractions of the free space, which take precedence
	 * over the anchor at the next layout. Example: main width 500, legend width 100 and x 200 give
	 * 0.5.
	 */
	public void moveLegend(int deltaX, int deltaY, Rectangle mainArea) {
		legendArea.updatePosition(legendArea.x + deltaX, legendArea.y + deltaY);
		adjustOnBorder(mainArea);

		posXWidth = (double) legendArea.x
				/ (mainArea.width - legendArea.width);
		posYWidth = (double) (legendArea.y - legendArea.height)
				/ (mainArea.height - legendArea.height);
	}

	private void adjustOnBorder(Rectangle mainArea) {
		// A nonzero result from each check is added to the position as a shift.
		int checkX = mainArea.isFullyInXRange(legendArea);
		if (checkX != 0) {
			legendArea.updatePosition(legendArea.x + checkX, legendArea.y);
		}
		int checkY = mainArea.isFullyInYRange(legendArea);
		if (checkY != 0) {
			legendArea.updatePosition(legendArea.x, legendArea.y + checkY);
		}
	}

	public void restoreDefaultPosition() {
		legendArea.update(defXPos, defYPos, legendArea.width, legendArea.height);
	}

	public void saveAsDefaultPosition() {
		defXPos = legendArea.x;
		defYPos = legendArea.y;
	}

	/**
	 * Also records the item under the point as hoveredItem, matching cells in legend-relative
	 * coordinates; a point on the header returns before the scan and leaves hoveredItem null.
	 */
	public boolean isHovered(int x, int y) {
		if (isEnabled() && legendArea.isIn(x, y)) {
			if (enabledItemSelection) {
				hoveredItem = null;
				int xR = legendArea.getXinRec(x);
				int yR = legendArea.getYinRec(y);
				if (legendHeader.isIn(x, y)) {
					return true;
				}
				for (Map.Entry<LegendItem, Rectangle> item : itemsAreas.entrySet()) {
					if (item.getValue().isIn(xR, yR)) {
						hoveredItem = item.getKey();
						break;
					}
				}
			}
			return true;
		}
		return false;
	}

	public LegendItem getHoveredItem() {
		return hoveredItem;
	}

	public LegendItem getFocusedItem() {
		return focusedItem;
	}

	/**
	 * Starts at the first item when nothing is focused and stays on the last item at the end; a
	 * focused item not in the list moves focus to the first item.
	 */
	public void focusNextItem() {
		if (enabledItemSelection && !legendItems.isEmpty()) {
			if (focusedItem == null) {
				focusedItem = legendItems.get(0);
			} else {
				int idx = legendItems.indexOf(focusedItem);
				if (idx < legendItems.size() - 1) {
					focusedItem = legendItems.get(idx + 1);
				}
			}
		}
	}

	/**
	 * Mirrors focusNextItem: starts at the last item and stays on the first one; a focused item
	 * not in the list keeps its focus.
	 */
	public void focusPrevItem() {
		if (enabledItemSelection && !legendItems.isEmpty()) {
			if (focusedItem == null) {
				focusedItem = legendItems.get(legendItems.size() - 1);
			} else {
				int idx = legendItems.indexOf(focusedItem);
				if (idx > 0) {
					focusedItem = legendItems.get(idx - 1);
				}
			}
		}
	}

	public void setFocusedItem(LegendItem item) {
		focusedItem = item;
	}

	/**
	 * Clamps both fractions to 0..1, which also unpins the legend from its anchor, since neither
	 * value can then be -1.
	 */
	public void setRelPosition(double xRel, double yRel) {
		posXWidth = Math.min(Math.max(xRel, 0), 1);
		posYWidth = Math.min(Math.max(yRel, 0), 1);
	}

	public double getRelXPosition() {
		return posXWidth;
	}

	public double getRelYPosition() {
		return posYWidth;
	}

}
