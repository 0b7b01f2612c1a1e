/*
 * Draws labelled intervals of a long-valued axis as rectangles on a canvas, either horizontally or
 * vertically, and stacks overlapping intervals into separate rows. addRange sorts all ranges and
 * reassigns their rows. paintControl maps each range into pixels against the window set by
 * setVisibleRange, draws it and stores its rectangle in bounds. The mouse listeners hit-test the
 * pointer against those stored rectangles to find a nearby range. From that they drive the range's
 * enter/exit/hover listeners, the balloon tooltip's content and visibility, the cursor shape, and
 * running the range's action on mouse up.
 */
package com.sap.jvm.profiling.ui.widgets.common;

import com.sap.jvm.profiling.ui.swt.CursorCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolTip;

public class RangesBar extends Canvas {
  private static final int MAX_MOUSE_DISTANCE = 5;

  /**
   * An interval with display attributes; start, end and text are fixed at construction, the rest
   * can change later, and row is written only by the enclosing bar's addRange.
   */
  public static class Range {
    private final long start;
    private final long end;
    private final String text;
    private String tooltip;
    private Image image;
    private Color bgColor;
    private Color fgColor;
    private Action action;
    /**
     * Zero-based row index chosen by addRange; paintControl uses it to offset the rectangle across
     * the bar.
     */
    private int row;
    private ArrayList<MouseTrackListener> listeners = new ArrayList<MouseTrackListener>();

    public Range(String text, long start, long end) {
      this.start = start;
      this.end = end;
      this.text = text;
    }

    public String getText() {
      return text;
    }

    public void setImage(Image image) {
      this.image = image;
    }

    public Image getImage() {
      return image;
    }

    public void setBackground(Color color) {
      this.bgColor = color;
    }

    public Color getBackground() {
      return bgColor;
    }

    public void setForeground(Color color) {
      this.fgColor = color;
    }

    public Color getForeground() {
      return fgColor;
    }

    public Action getAction() {
      return action;
    }

    public void setAction(Action action) {
      this.action = action;
    }

    public String getTooltip() {
      return tooltip;
    }

    public void setTooltip(String tooltip) {
      this.tooltip = tooltip;
    }

    public void addMouseTrackListener(MouseTrackListener listener) {
      listeners.add(listener);
    }

    public void removeMouseTrackListener(MouseTrackListener listener) {
      listeners.remove(listener);
    }

    /**
     * The three notify methods are called only by the bar's own mouse listeners, passing the
     * canvas event through unchanged.
     */
    private void notifyHover(MouseEvent e) {
      for (MouseTrackListener listener : listeners) {
        listener.mouseHover(e);
      }
    }

    private void notifyEnter(MouseEvent e) {
      for (MouseTrackListener listener : listeners) {
        listener.mouseEnter(e);
      }
    }

    private void notifyExit(MouseEvent e) {
      for (MouseTrackListener listener : listeners) {
        listener.mouseExit(e);
      }
    }
  }

  /**
   * Orders by start, then by end, both ascending; sorting in this order is what lets addRange's
   * greedy row packing work.
   */
  private static Comparator<Range> RANGES_COMPARATOR = new Comparator<Range>() {
    @Override
    public int compare(Range o1, Range o2) {
      if (o1.start < o2.start) {
        return -1;
      } else if (o1.start > o2.start) {
        return 1;
      } else if (o1.end < o2.end) {
        return -1;
      } else if (o1.end > o2.end) {
        return 1;
      } else {
        return 0;
      }
    }
  };

  /**
   * Pixels taken from the bottom edge (horizontal) or right edge (vertical) for tick marks when
   * ticks are shown.
   */
  private static final int tickSize = 3;
  private boolean vertical;
  private boolean allowLabelOutside;
  private boolean showTicks;

  private int rowsCount;

  private ArrayList<Range> ranges = new ArrayList<Range>();
  /**
   * Kept index-aligned with ranges; an entry is null for a range outside the visible window, and
   * the list is rebuilt on every paint.
   */
  private ArrayList<Rectangle> bounds = new ArrayList<Rectangle>();
  private long visibleStart;
  private long visibleEnd;
  private Cursor handCursor;
  private Cursor normalCursor;
  private Color borderColor;
  /**
   * Range the pointer is currently over, so each enter is later paired with exactly one exit.
   */
  private Range currentlyEntered = null;
  private ToolTip tooltip;

  public RangesBar(Composite parent, int style) {
    // Orientation bits are stripped before reaching Canvas and read separately below; double
    // buffering avoids flicker from full repaints.
    super(parent, (style & ~SWT.VERTICAL & ~
      SWT.HORIZONTAL) | SWT.DOUBLE_BUFFERED);
    handCursor = CursorCache.getCursor(parent.getDisplay(), SWT.CURSOR_HAND);
    // The default cursor is kept so it can be restored when the pointer leaves a range that has an
    // action.
    normalCursor = getCursor();

    borderColor = parent.getDisplay().getSystemColor(SWT.COLOR_GRAY);

    vertical = (style & SWT.VERTICAL) != 0;

    addPaintListener(new PaintListener() {
      @Override
      public void paintControl(PaintEvent e) {
        RangesBar.this.paintControl(e);
      }
    });

    tooltip = new ToolTip(getShell(), SWT.BALLOON | SWT.ICON_INFORMATION);
    // With auto-hide off, the tooltip stays until hidden here on mouse down, on moving off every
    // range, or on leaving the bar.
    tooltip.setAutoHide(false);

    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDown(MouseEvent e) {
        tooltip.setVisible(false);
      }

      @Override
      public void mouseUp(MouseEvent e) {
        // Fires for a direct hit and also for a range within the near-distance tolerance of
        // getRangeForMouse.
        Range range = getRangeForMouse(e);
        if (range != null && range.getAction() != null) {
          range.getAction().run();
        }
      }
    });
    addMouseMoveListener(new MouseMoveListener() {
      @Override
      public void mouseMove(MouseEvent e) {
        // Moving only updates the tooltip's text and the cursor; the tooltip is made visible in
        // mouseHover.
        Range range = getRangeForMouse(e);
        if (range == null) {
          tooltip.setVisible(false);
          setCursor(normalCursor);
          if (currentlyEntered != null) {
            currentlyEntered.notifyExit(e);
            currentlyEntered = null;
          }
        } else {
          String title = range.getText();
          if (title == null) {
            title = "";
          }
          tooltip.setText(title);
          String msg = range.getTooltip();
          if (msg == null) {
            msg = "";
          }
          tooltip.setMessage(msg);
          setCursor(range.getAction() == null ? normalCursor : handCursor);
          // Enter/exit fire only when the range under the pointer changes, with the old range's
          // exit before the new range's enter.
          if (currentlyEntered != range) {
            if (currentlyEntered != null) {
              currentlyEntered.notifyExit(e);
            }
            currentlyEntered = range;
            currentlyEntered.notifyEnter(e);
          }
        }
      }
    });
    addMouseTrackListener(new MouseTrackAdapter() {
      @Override
      public void mouseExit(MouseEvent e) {
        tooltip.setVisible(false);
        if (currentlyEntered != null) {
          currentlyEntered.notifyExit(e);
          currentlyEntered = null;
        }
      }

      @Override
      public void mouseHover(MouseEvent e) {
        Range range = getRangeForMouse(e);
        if (range == null) {
          tooltip.setVisible(false);
        } else {
          // The tooltip needs display coordinates, so the canvas-relative event position is
          // converted.
          tooltip.setLocation(toDisplay(e.x, e.y));
          tooltip.setVisible(true);
          range.notifyHover(e);
        }
      }
    });
  }

  public void setAllowLabelOutside(boolean allowLabelOutside) {
    this.allowLabelOutside = allowLabelOutside;
  }

  public void setTicksEnabled(boolean enable) {
    showTicks = enable;
  }

  private Range getRangeForMouse(MouseEvent e) {
    // Counts differ when a range was added after the last paint; no hit test is done until bounds
    // has been rebuilt.
    if (bounds.size() != ranges.size()) {
      return null;
    }
    Range nearestRange = null;
    // Only distances up to 5 pixels count; a direct hit (distance 0) returns at once, otherwise
    // the first range with the smallest distance wins, since ties use strict less-than.
    int nearestDistance = 6;
    for (int i = 0; i < bounds.size(); i++) {
      Rectangle rangeBounds = bounds.get(i);
      if (rangeBounds != null) {
        int d = getDistance(e, rangeBounds);
        if (d == 0) {
          return ranges.get(i);
        }
        if (d < nearestDistance) {
          nearestRange = ranges.get(i);
          nearestDistance = d;
        }
      }
    }
    return nearestRange;
  }

  private int getDistance(MouseEvent e, Rectangle rec) {
    // Each axis gap is zero when the point lies within the rectangle on that axis, right and
    // bottom edges included; e.g. point (10,3) against x=13,y=0,w=20,h=10 gives dx=3, dy=0.
    int dx = e.x < rec.x ? rec.x - e.x :
      e.x > (rec.x + rec.width) ? e.x - (rec.x + rec.width) : 0;
    int dy = e.y < rec.y ? rec.y - e.y :
      e.y > (rec.y + rec.height) ? e.y - (rec.y + rec.height) : 0;
    // Euclidean distance, rounded: dx=3, dy=4 gives 5.
    return (int) Math.round(Math.sqrt(dx * dx + dy * dy));
  }

  /**
   * Rows are recomputed for every range on each call. Example: [0,10], [5,15], [10,20] get rows 0,
   * 1, 0, because [5,15] overlaps row 0's last range and [10,20] may touch it (end <= start),
   * giving rowsCount 2.
   */
  public void addRange(Range newRange) {
    ranges.add(newRange);
    Collections.sort(ranges, RANGES_COMPARATOR);
    // Put each range into the first row whose last range ends before it starts
    ArrayList<Range> lastOfRow = new ArrayList<Range>();
    int maxRow = 0;
    // Label lets the inner row search continue the outer loop once a range is placed.
    rang:
    for (Range range : ranges) {
      if (lastOfRow.size() == 0) {
        lastOfRow.add(range);
        range.row = 0;
        continue;
      }
      for (int row = 0; row < lastOfRow.size(); row++) {
        Range lastRange = lastOfRow.get(row);
        if (lastRange.end <= range.start) {
          lastOfRow.set(row, range);
          range.row = row;
          continue rang;
        }
      }
      range.row = lastOfRow.size();
      maxRow = Math.max(maxRow, range.row);
      lastOfRow.add(range);
    }
    rowsCount = maxRow + 1;
    // Painting at once refreshes bounds, so mouse hit tests work again right after an add.
    redraw();
    update();
  }

  public Range addRange(long start, long end) {
    // A null text means paintControl draws no label for this range, only its image if one is set.
    Range result = new Range(null, start, end);
    addRange(result);
    return result;
  }

  /**
   * Does not redraw; the caller must trigger a repaint for the new window to show.
   */
  public void setVisibleRange(long start, long end) {
    visibleStart = start;
    visibleEnd = end;
  }

  protected void paintControl(PaintEvent e) {
    GC gc = e.gc;
    Rectangle clientArea = getClientArea();
    // Two pixels are reserved for the border rectangle.
    int width = clientArea.width - 2;
    int height = clientArea.height - 2;
    if (showTicks) {
      if (vertical) {
        width -= tickSize;
      } else {
        height -= tickSize;
      }
    }
    // The cross axis is split evenly among rows; a rowsCount of 0 is treated as one row.
    int rowWidth = width / Math.max(1, rowsCount);
    int rowHeight = height / Math.max(1, rowsCount);
    drawBarBorder(gc, clientArea.x, clientArea.y, width, height);
    // Length along the value axis used for scaling; positions are offset by 1 so they fall inside
    // the border.
    int pixels = vertical ? height - 2 : width - 2;
    ArrayList<Rectangle> updatedBounds = new ArrayList<Rectangle>();
    for (int rangeIdx = 0; rangeIdx < ranges.size(); rangeIdx++) {
      Range range = ranges.get(rangeIdx);
      // Ranges lying wholly outside the window still get a null entry to keep bounds aligned; a
      // range that only touches the window edge is drawn.
      if (visibleStart > range.end || visibleEnd < range.start) {
        updatedBounds.add(null);
        continue;
      }
      int p1 = 1 + getPosition(range.start, pixels);
      int p2 = 1 + getPosition(range.end, pixels);
      int length = p2 - p1;
      if (vertical) {
        int x1 = 2 + range.row * rowWidth;
        // The vertical layout draws only rectangles; labels and images are handled solely in the
        // horizontal branch.
        Rectangle rangeBounds = new Rectangle(x1, p1, rowWidth - 4, length);
        updatedBounds.add(rangeBounds);
        drawRangeRectangle(gc, range, rangeBounds);
      } else {
        int y1 = 2 + range.row * rowHeight;
        Rectangle bound = new Rectangle(p1, y1, length, rowHeight - 4);
        updatedBounds.add(bound);
        drawRangeRectangle(gc, range, bound);
        Point boundCenter = new Point(p1 + length / 2,
          y1 + (rowHeight - 3) / 2);
        Image image = range.getImage();
        int imageWidth = image == null ? 0 : (image.getBounds().width);
        int imageSpace = image == null ? 0 : imageWidth + 2;
        String label = range.getText();
        if (label != null) {
          int x1 = p1 + 2;
          int x2 = p2 - 2;
          int x3 = p2 + 2;
          int availableInside = x2 - x1;
          boolean labelOutside = false;
          int neededTextSpace = gc.stringExtent(label).x;
          // When text plus image does not fit inside: if inside space minus image exceeds 40% of
          // the text width, the text is shortened to fit inside; otherwise the outside space is
          // considered. E.g. text 100 wide, inside 30, no image: 30 is not over 40, so the outside
          // path is taken.
          if (neededTextSpace + imageSpace > availableInside) {
            if (!(availableInside - imageSpace > neededTextSpace * 0.4)) {
              // Outside space runs from just past the range's end to the bar's end, unless a later
              // range in the same row is found below.
              int availableOutside = pixels - 2 - x3;
              // Ranges are sorted by start, so the first later range in the same row is the
              // right-hand neighbour that limits outside space.
              for (int i = rangeIdx + 1; i < ranges.size(); i++) {
                Range nextRange = ranges.get(i);
                if (nextRange.row == range.row) {
                  int pNext = getPosition(nextRange.start, pixels);
                  availableOutside = pNext - x3 - 6;
                  break;
                }
              }
              // The image is dropped when the rectangle is narrower than the image itself.
              if (availableInside < imageWidth) {
                image = null;
                imageSpace = 0;
              }
              if (allowLabelOutside && availableOutside >= neededTextSpace) {
                labelOutside = true;
              } else {
                availableInside -= imageSpace;
                int availableMax = allowLabelOutside ?
                  Math.max(availableInside, availableOutside) :
                  availableInside;
                // If even the larger usable space is below 20% of the text width the label is
                // dropped. E.g. text 100 wide: 15 pixels drops it, 30 shortens it to 30 and places
                // it outside when outside is larger and allowed.
                if (availableMax < neededTextSpace * 0.2) {
                  label = null;
                } else {
                  if (allowLabelOutside && availableInside < availableOutside) {
                    labelOutside = true;
                  }
                  label = shortLabel(label, availableMax, gc);
                }
              }
            } else {
              label = shortLabel(label, availableInside-imageSpace, gc);
            }
          }
          // The GC's foreground is saved and restored so one range's text colour does not leak
          // into later drawing.
          Color fg = gc.getForeground();
          if (range.fgColor != null) {
            gc.setForeground(range.fgColor);
          }
          if (labelOutside) {
            // With the text outside, the image stays centred in the rectangle and the text starts
            // two pixels past the range's right end.
            drawLabel(gc, image, null, boundCenter, true);
            drawLabel(gc, null, label, new Point(x3, boundCenter.y), false);
          } else {
            drawLabel(gc, image, label, boundCenter, true);
          }
          gc.setForeground(fg);
        } else if (image != null) {
          // An image without a label is drawn only if it fits within the rectangle's width.
          if (bound.width >= imageWidth) {
            drawLabel(gc, image, null, boundCenter, true);
          }
        }
      }
    }
    // Swapped in as a whole, so hit tests always see the geometry of the last completed paint.
    bounds = updatedBounds;
  }

  private void drawBarBorder(GC gc, int x, int y, int width, int height) {
    Color fg = gc.getForeground();
    gc.setForeground(borderColor);
    gc.drawRectangle(x, y, width, height);
    if (showTicks) {
      int size = vertical ? height : width;
      int base = vertical ? (x + width) : (y + height);
      // Tick count depends on the bar length: over 500 pixels gives 10 steps (9 ticks), over 100
      // gives 5, otherwise 2 (one middle tick).
      int steps = size > 500 ? 10 : (size > 100 ? 5 : 2);
      for (int step = 1; step < steps; step++) {
        int pos = (int) Math.round(size / (double) steps * step);
        if (vertical) {
          gc.drawLine(base - tickSize, pos, base, pos);
        } else {
          gc.drawLine(pos, base - tickSize, pos, base);
        }
      }
    }
    gc.setForeground(fg);
  }

  private void drawRangeRectangle(GC gc, Range range, Rectangle bound) {
    Color bgColor = gc.getBackground();
    Color fgColor = gc.getForeground();
    Color fillColor = range.getBackground();
    // Width and height are at least 1 so a zero-length range still gets an outline; the fill is
    // drawn only when both exceed 1.
    int width = Math.max(bound.width, 1);
    int height = Math.max(bound.height, 1);
    if (width > 1 && height > 1) {
      if (fillColor != null) {
        gc.setBackground(fillColor);
        gc.fillRectangle(bound.x + 1, bound.y + 1, width - 1, height - 1);
      } else {
        // Without a range colour, a vertical gradient between white and the system title gradient
        // colour is used, plus white highlight lines on the left and top inner edges.
        fillColor = getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT);
        gc.setBackground(fillColor);
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        gc.fillGradientRectangle(bound.x + 1, bound.y + 1,
          width - 1, height - 1, true);
        gc.drawLine(bound.x + 1, bound.y + 1,
          bound.x + 1, bound.y + height - 2);
        gc.drawLine(bound.x + 1, bound.y + 1,
          bound.x + width - 1, bound.y + 1);
      }
    }
    if (fillColor == null) {
      fillColor = getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT);
    }
    final double ratio = 0.65;
    // The outline is the fill colour scaled to 65% per channel, e.g. (200,100,50) becomes
    // (130,65,33); it is created and disposed on each call.
    Color outlineColor = new Color(getDisplay(),
      (int) Math.round(fillColor.getRed() * ratio),
      (int) Math.round(fillColor.getGreen() * ratio),
      (int) Math.round(fillColor.getBlue() * ratio));
    gc.setForeground(outlineColor);
    gc.drawRoundRectangle(bound.x, bound.y, width, height, 2, 2);
    outlineColor.dispose();
    gc.setBackground(bgColor);
    gc.setForeground(fgColor);
  }

  /**
   * Draws the image then the text in one line, with a 2-pixel gap only when both are present,
   * either centred on position.x or starting there, and vertically centred on position.y with the
   * text raised one pixel.
   */
  private void drawLabel(GC gc, Image image, String label, Point position,
    boolean centerX) {
    int imgWidth = 0;
    int imgHeight = 0;
    int txtWidth = 0;
    int txtHeight = 0;
    if (image != null) {
      Rectangle imgBounds = image.getBounds();
      imgWidth = imgBounds.width;
      imgHeight = imgBounds.height;
    }
    if (label != null) {
      Point txtBounds = gc.stringExtent(label);
      txtWidth = txtBounds.x;
      txtHeight = txtBounds.y;
      if (image != null) {
        imgWidth += 2;
      }
    }
    int pos = centerX ? position.x - (imgWidth + txtWidth) / 2 : position.x;
    if (image != null) {
      gc.drawImage(image, pos, position.y - imgHeight / 2);
      pos += imgWidth;
    }
    if (label != null) {
      gc.drawString(label, pos, position.y - txtHeight / 2 - 1, true);
    }
  }

  /**
   * Clamps the value into the visible window and scales it to pixels. E.g. window 100..200, 50
   * pixels: value 150 gives 25, 250 clamps to 50, 50 clamps to 0.
   */
  private int getPosition(long value, int pixels) {
    long visibleRange = visibleEnd - visibleStart;
    long clippedValue = Math.max(value-visibleStart, 0L);
    clippedValue = Math.min(clippedValue, visibleRange);
    double offset = clippedValue / (double) visibleRange;
    return (int) Math.round(pixels * offset);
  }

  /**
   * Cuts characters from the middle, joining the kept parts with an ellipsis, until the text fits.
   * Each step trims whichever side is longer, the left one on a tie: "abcdef" becomes "ab...def",
   * then "ab...ef", then "a...ef". When both sides are used up only the last character remains,
   * and if even that is too wide it returns "".
   */
  private String shortLabel(String label, int available, GC gc) {
    String result = label;
    int leftEnd = label.length() / 2;
    int rightStart = leftEnd;
    while (gc.stringExtent(result).x > available) {
      if (leftEnd >= label.length() - rightStart) {
        if (--leftEnd < 0) {
          return "";
        }
      } else {
        rightStart++;
      }
      if (leftEnd == 0 && rightStart == label.length()) {
        result = label.substring(rightStart - 1);
      } else {
        result = label.substring(0, leftEnd) + "..." + label.substring
          (rightStart);
      }
    }
    return result;
  }

  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    int width;
    int height;
    if (vertical) {
      width = 10 * Math.max(1, rowsCount);
      height = 2 * width;
      if (showTicks) {
        width += tickSize;
      }
    } else {
      // A temporary GC is needed to read the font metrics and is disposed straight after.
      GC tmpGc = new GC(this);
      height = tmpGc.getFontMetrics().getHeight() + 5;
      height = Math.max(height, getMaxImageHeight() + 6);
      tmpGc.dispose();
      height *= Math.max(1, rowsCount);
      width = height * 2;
      if (showTicks) {
        height += tickSize;
      }
    }
    if (wHint != -1) {
      width = wHint;
    }
    if (hHint != -1) {
      height = hHint;
    }
    return new Point(width + 2, height + 2);
  }

  /**
   * Returns 0 when no range has an image.
   */
  private int getMaxImageHeight() {
    int result = 0;
    for (Range range : ranges) {
      Image image = range.getImage();
      if (image != null) {
        result = Math.max(result, image.getBounds().height);
      }
    }
    return result;
  }
}
