/*
 * Lays out and paints a chart with one bar, whose fill shows a data set's percentage, or stacked
 * segments for an AccSingleBarDataSet, plus optional description text, value markers, range
 * markers, shadows and tooltips. The chart object holds only settings and the current data set;
 * the layout, painting and hover work happen in the anonymous ChartsContainerActionListener that
 * provideContainerListener hands to the container. A resize or initialization splits the cell into
 * sub-rectangles and caches which optional bands exist. A repaint redoes that layout when the
 * cached flags no longer match the data, paints into the main area and saves the screen. Marker
 * labels are spread along the bar by positionMarkers, which hides labels that cannot fit and
 * nudges the rest apart.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.graph.dataset.AccSingleBarDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.SingeBarDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.geometry.RectangleLayoutAdaptor;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor;
import com.sap.jvm.profiling.ui.graph.renderer.ChartsContainerActionListener;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A simple bar chart with only one value bar. This can be rendered vertically or horizontally.
 */
public class SingleBarValueChart
  extends GraphContainerChart<SingeBarDataSet> {
  /**
   * The containing chart container, where the chart will be rendered.
   */
  private GraphChartContainer chartsContainer;
  
  /**
   * The only data set shown; each addGraph replaces it and removeAllGraphs sets it to null, which
   * makes layout and painting skip all bar drawing.
   */
  private SingeBarDataSet graphData;
  
  /**
   * The kind of bar chart.
   */
  public static enum Type {
    VERTICAL,
    HORIZONTAL,
  }

  /**
   * Alignment of the bar description.
   */
  public static enum DescAlighnment {
 LEFT,
    CENTER,
    RIGHT,
    CENTERED_ON_BAR,
  }

  /**
   * Each area below is a single Rectangle that the layout changes in place with copy and update,
   * never by assigning a new object, so allChartAreas keeps pointing at the current geometry.
   */
  private Rectangle mainArea = new Rectangle();
  private Rectangle graphBarArea = new Rectangle(); // Area depicting the a main graph bar.
  private Rectangle graphBarDescriptionArea = new Rectangle();
  private Rectangle graphRangeMarkerArea = new Rectangle();
  private Rectangle graphValueMarkerArea = new Rectangle();
  /**
   * Passed to notifyLayoutListener after every layout pass; it holds the same Rectangle instances
   * as the fields, not copies of their values.
   */
  private Rectangle[] allChartAreas = { mainArea, graphArea, graphBarArea, graphBarDescriptionArea,
    graphValueMarkerArea, graphRangeMarkerArea, };
  /**
   * Applied to graphArea after the cell's graph area is copied in, on every layout pass, so a
   * resize cannot drop the adaptor's adjustment.
   */
  private RectangleLayoutAdaptor layoutAdaptor;
  private Type type = Type.VERTICAL;
  /**
   * Read only when the data set has a value description; RIGHT keeps the text 5 px from the
   * description band's right edge.
   */
  private DescAlighnment alignment = DescAlighnment.RIGHT;
  /**
   * When set, the layout shrinks the bar to leave room for an offset gray shadow, and painting
   * blurs that shadow and covers the unfilled part of the bar with the background colour.
   */
  private boolean withShadows = false;
  /**
   * Swaps the value-marker and range-marker bands around the bar in the horizontal layout and
   * moves marker labels and range lines to the opposite side.
   */
  private boolean flipLabels = false;
  /**
   * Both margins are read only by the horizontal layout: they narrow the bar and marker bands and
   * indent them by leftMargin, while the description band keeps the full graph width.
   */
  private int leftMargin = 0;
  private int rightMargin = 0;
  /**
   * Checked first in mouseHovered; when false, no tooltip is ever provided.
   */
  private boolean enableToolTips = true;

  /**
   * Stored by every layout pass; refresh does nothing until a cell has been seen, and repaint
   * reuses it to redo the layout.
   */
  private GraphChartContainer.DisplayCell lastDisplayCell;

  /**
   * Creates a single bar chart.
   * @param container - the container inside we want to draw this chart.
   *                    This is important for refresh operations or re-draw
   *                    triggered by a changed data model.
   */
  public SingleBarValueChart(GraphChartContainer container) { chartsContainer = container; }

  /**
   * Takes effect on the next layout pass, since the margins are read only while the areas are
   * computed.
   */
  public void setLeftMargin(int leftMargin) { this.leftMargin = leftMargin; }

  public void setRightMargin(int rightMargin) { this.rightMargin = rightMargin; }

  /**
   * Sets the orientation of the bar chart.
   * @param type - the orientation.
   */
  public void setType(Type type) { this.type = type; }

  /**
   * Enables shadows behind the bar, where it has no completion of 100%. 
   * @param enable - flag indicating whether shadows are rendered behind the bar.
   */
  public void enableShadows(boolean enable) { withShadows = enable; }

  /**
   * Enables showing ToolTips for this chart.
   * @param enable - flag indicating whether this chart supports tooltips.
   */
  public void enableToolTips(boolean enable) { enableToolTips = enable; }

  /**
   * Set labels to the top/right of the bar, no labels at the bottom/left.
   * @param flip - flag indicating the labels to be flipped. 
   */
  public void flipBarLables(boolean flip) { flipLabels = flip; }

  /**
   * Sets the alignment of the bar description.
   * @param alignment - the wanted alignment for the bar description.
   */
  public void setDescriptionAlignment(DescAlighnment alignment) { this.alignment = alignment; }

  /**
   * The chart has no renderer of its own and always borrows the container's.
   */
  @Override
  public Renderer getRenderer() { return chartsContainer.getRenderer(); }

  /**
   * A null anchor here and below means the chart offers no legend placement.
   */
  @Override
  public LegendPositionAnchor getDefaultLegedPosition() { return null; }

  @Override
  public LegendPositionAnchor[] getLegendAnchors() { return null; }

  /**
   * Holds at most one data set: a second call replaces the first instead of adding to it.
   */
  @Override
  public void addGraph(SingeBarDataSet graph) { graphData = graph; }

  /**
   * Only the primary axis exists, so a secondary graph is rejected with an exception instead of
   * being silently stored as the single data set.
   */
  @Override
  public void addGraph(SingeBarDataSet graph, boolean secondary) {
    if (secondary) {
      throw new UnsupportedOperationException("Secondary y-axis is not supported by SingleBarValueChart");
    }
    addGraph(graph);
  }

  /**
   * Always returns a list of exactly one entry; after removeAllGraphs, or before any addGraph,
   * that entry is null.
   */
  @Override
  public List<SingeBarDataSet> getAllGraphs() {
    List<SingeBarDataSet> result = new ArrayList<SingeBarDataSet>(1);
    result.add(graphData);
    return result;
  }

  @Override
  public void removeAllGraphs() { graphData = null; }

  @Override
  public void refresh() {
    // Without a laid-out, live cell there is nowhere to paint, so nothing happens before the first
    // initializedDrawingArea or resizedDrawingArea call, or after the cell is disposed.
    if (lastDisplayCell == null || lastDisplayCell.isDisposed()) { return; }

    // Repaints first so the saved screen is up to date, then runs the post-restore hook, which is
    // empty in this listener, and finally asks the container to show the cell.
    actionListener.repaintDrawingArea(chartsContainer.getRenderer());
    actionListener.postRestoredScreen(chartsContainer.getRenderer());
    chartsContainer.updateScreen(lastDisplayCell);
  }

  @Override
  public ChartsContainerActionListener provideContainerListener() { return actionListener; }

  /**
   * Installs an adaptor for the graph-area; 
   * @param adaptor -the resizing
   */
  public void setGraphAreaLayoutAdatptor(RectangleLayoutAdaptor adaptor) { layoutAdaptor = adaptor; }

  /**
   * Does all the layout, painting and hover work for the chart, using the outer fields as shared
   * state; the flags below cache, from the last layout pass, which optional bands were given
   * space.
   */
  private ChartsContainerActionListener actionListener = new ChartsContainerActionListener() {
    // Compared with the data on each repaint by layoutChanged, because the band heights and bar
    // position depend on these flags.
    private boolean hasRangeMarkers;
    private boolean hasValueMarkers;
    private boolean hasDescription;

    @Override
    public void dispose() {
    }

    // First-time setup uses exactly the same area calculation as a resize.
    @Override
    public void initializedDrawingArea(Renderer source, GraphChartContainer.DisplayCell cell) {
      resizedDrawingArea(source, cell);
    }

    // Copies the cell's areas, then, if a data set exists, divides graphArea into the description,
    // range marker, bar and value marker bands for the current orientation. In both branches the
    // areas are stacked from graphArea.y onwards, each new band starting at the y_end of the band
    // before or one pixel beyond it. Without data only the copies and the listener notification
    // take place.
    @Override
    public void resizedDrawingArea(Renderer renderer, GraphChartContainer.DisplayCell cell) {
      lastDisplayCell = cell;
      // mainArea covers the whole cell and graphArea the cell's graph part; both are reset from
      // the cell each time so earlier shrinking is not compounded.
      mainArea.copy(cell.getEntireArea());
      graphArea.copy(cell.getGraphArea());
      if( layoutAdaptor != null ) { graphArea.updateLayout(layoutAdaptor); }
      if( graphData != null ) {
        // calculate the inner areas.
        final int fontHeight = renderer.getFontHeight();
        // One text line plus 2 px of spacing; the description band and the minimum bar height are
        // based on it.
        final int hText = fontHeight + 2; // the small, basic text line-
        // The presence flags are stored before the heights are computed so that layoutChanged can
        // later tell when a repaint needs a new layout.
        hasDescription = graphData.getValueDescription() != null;
        hasValueMarkers = !graphData.getValueMarkers().isEmpty();
        hasRangeMarkers = false;
        if( graphData instanceof AccSingleBarDataSet ) {
          AccSingleBarDataSet accData = (AccSingleBarDataSet) graphData;
          hasRangeMarkers = !accData.getRangeMarkers().isEmpty();
        }
        if( type == Type.HORIZONTAL ) {
          // The bar width starts 5 px inside the graph area and loses 5 more with shadows, then
          // both margins.
          int w = graphArea.width - 5;
          final int hDscr = hasDescription ? hText : 0;
          final int hRMark = hasRangeMarkers ? fontHeight + 10 : 0;
          final int hVMark = hasValueMarkers ? fontHeight + 5 : 0;
          final int hSpace = hDscr + hRMark + hVMark;
          int availableHeight = graphArea.height - hSpace;
          // The bar takes 70 % of the height left after the bands, but never less than 80 % of a
          // text line. With font height 12, a description, range and value markers: hText 14,
          // bands 14 + 22 + 17 = 53; for a graph height of 100, available 47 and bar max(11, 33) =
          // 33.
          int hBar = Math.max((int) (hText * 0.8), (int) Math.round(availableHeight * 0.7));
          // The graph area shrinks to the bands plus the bar plus 4 px, which is 53 + 33 + 4 = 90
          // for the example above.
          int graphAreaHeight = hSpace + hBar + 4;
          // The 5 px taken from height and width here leave the room for the shadow that
          // paintGraph draws offset by 3 px.
          if( withShadows ) {
            hBar -= 5;
            w -= 5;
          }
          w -= leftMargin;
          w -= rightMargin;
          // Recentres the shrunk graph area on the main area's centre: for centre y 100 and height
          // 90 the area's y becomes 100 + 45 - 1 = 144.
          graphArea.update(graphArea.x, mainArea.center.y + graphAreaHeight / 2 - 1, graphArea.width, graphAreaHeight);
          // The description band is not indented by leftMargin, unlike the bands below it, so its
          // text aligns with the graph area itself.
          graphBarDescriptionArea.update(graphArea.x, graphArea.y - 1, w, hDscr);
          // Flipped: description, value markers, bar, range markers; otherwise description, range
          // markers, bar, value markers, in stacking order.
          if( flipLabels ) {
            graphValueMarkerArea.update(graphArea.x + leftMargin, graphBarDescriptionArea.y_end, w, hVMark);
            graphBarArea.update(graphArea.x + leftMargin, graphValueMarkerArea.y_end, w, hBar);
            graphRangeMarkerArea.update(graphArea.x + leftMargin, graphBarArea.y_end, w, hRMark);
          } else {
            graphRangeMarkerArea.update(graphArea.x + leftMargin, graphBarDescriptionArea.y_end, w, hRMark);
            graphBarArea.update(graphArea.x + leftMargin, graphRangeMarkerArea.y_end, w, hBar);
            graphValueMarkerArea.update(graphArea.x + leftMargin, graphBarArea.y_end, w, hVMark);
          }
        } else {
          final int hDscr = hasDescription ? hText : 0;
          // Vertical bar: its length is the graph height left after the description band and a 1
          // px gap, and its thickness starts as a fifth of that length.
          int h = graphArea.height - hDscr - 1;
          int w = h / 5;
          // The length is raised to at least one text line only after the thickness was derived
          // from it, so a very short area still yields a thin bar.
          if( h < hText ) { h = hText; }
          // Caps the thickness at the graph width minus 15 px. Example: height 200 with a
          // description of 14 gives length 185 and thickness 37, which a width of 40 cuts to 25.
          if( w > graphArea.width - 15 ) { w = graphArea.width - 15; }
          final int h2p = graphArea.y;
          graphBarDescriptionArea.update(graphArea.x, h2p, graphArea.width, hDscr);
          // The bar starts one pixel beyond the description band, the same gap as subtracted from
          // its length.
          final int barTop = h2p - hDscr - 1;
          // Range markers are drawn in the band left of the bar and value marker labels to its
          // right, so the bar moves to leave room: centred when both exist, to the right edge with
          // only range markers, 7 px from the left with only value markers, centred with neither.
          if( hasRangeMarkers && hasValueMarkers ) {
            graphBarArea.update(graphArea.center.x - w / 2, barTop, w, h);
          } else if( hasRangeMarkers ) {
            graphBarArea.update(graphArea.x_end - w - 1, barTop, w, h);
          } else if( hasValueMarkers ) {
            graphBarArea.update(graphArea.x + 7, barTop, w, h);
          } else {
            graphBarArea.update(graphArea.center.x - w / 2, barTop, w, h);
          }
          // The range marker band spans from the graph area's left edge up to the bar's left edge
          // and has the bar's length, so it is empty when the bar starts at graphArea.x.
          graphRangeMarkerArea.update(graphArea.x, barTop, graphBarArea.x - graphArea.x, h);

          // Shrinks the bar by 3 px each way, matching the 3 px offset of the shadow drawn under
          // it.
          if( withShadows ) {
            graphBarArea.update(graphBarArea.width - 3, graphBarArea.height - 3);
          }
        }
      }
      // Runs even without a data set, so listeners always get the copied cell areas.
      notifyLayoutListener(graphArea, allChartAreas);
    }

    // Always reports changed data, leaving no case in which the container can skip a repaint.
    @Override
    public boolean hasModelDataChanged() {
      return true;
    }

    // Paints the chart for the current cell into mainArea and saves the resulting screen for the
    // container.
    @Override
    public void repaintDrawingArea(Renderer renderer) {
      // check if the size is usable.
      if( renderer.getScreenHeight() <= 10 || renderer.getScreenWidth() <= 10 ) {
        // Below 11 px in either direction the saved image is restored instead of painting into a
        // space too small for the layout.
        renderer.restoreScreen(SingleBarValueChart.this);
        return;
      }
      // The band sizes were fixed from the presence flags at the last layout; if a description or
      // marker list appeared or vanished since, the areas are recomputed before painting.
      if( layoutChanged() ) {
        resizedDrawingArea(renderer, lastDisplayCell);
      }

      // Limits painting to the chart's cell and clears it, so the previous frame does not show
      // through.
      renderer.setPaintArea(mainArea);
      renderer.clearDrawingArea();

      paintGraph(renderer);

      renderer.setPaintArea(null); // Restore the full drawing area.

      // Saves mainArea so that later restoreScreen calls, such as the too-small case above, can
      // show this frame again.
      renderer.saveScreen(mainArea, SingleBarValueChart.this);
    }

    // True only when the data's description or marker lists changed between empty and non-empty
    // since the last layout; changed values within them keep the same bands and need no new
    // layout.
    private boolean layoutChanged() {
      if( graphData == null ) { return false; }
      if( hasDescription != (graphData.getValueDescription() != null) ) { return true; }
      if( hasValueMarkers != !graphData.getValueMarkers().isEmpty() ) { return true; }
      boolean rangeMarkers = false;
      if( graphData instanceof AccSingleBarDataSet ) {
        final AccSingleBarDataSet accData = (AccSingleBarDataSet) graphData;
        rangeMarkers = !accData.getRangeMarkers().isEmpty();
      }
      return hasRangeMarkers != rangeMarkers;
    }

    // Paints shadow, description, bar, markers, highlights, border and inlined text in that order;
    // each later layer draws over the earlier ones. In the bar's local coordinates y = 0 is the
    // bar's bottom edge and a rectangle is given by its top y, as fillRectangle(0, height, width,
    // height) covering the whole bar shows.
    private void paintGraph(Renderer renderer) {
      // Returns before the font is changed, so no restore is needed on this path.
      if( graphData == null ) { return; }

      if( withShadows ) {
        renderer.setPaintArea(graphBarArea, graphArea);
        renderer.setFillColor(Color.GRAY);
        // The gray rectangle has the bar's size, moved 3 px along x and 3 px down, and is blurred
        // before the bar is painted over it, leaving only the offset rim visible.
        renderer.fillRectangle(3, graphBarArea.height - 3, graphBarArea.width, graphBarArea.height);
        renderer.setPaintArea(mainArea);
        renderer.blur(6);
      }

      // Use a smaller font ...
      Font f = renderer.getFont();
      // Labels use a font one point smaller; the original is kept in f and set back at the end of
      // this method.
      final Font f2 = new Font(f.getName(), f.getSize() - 1, f.getStyle());
      renderer.setFont(f2);

      renderer.setDefaultColors();
      if( graphData.getValueDescription() != null ) {
        renderer.setPaintArea(graphBarDescriptionArea);
        // Text x positions are relative to the description band and the baseline sits one text
        // line plus 2 px up from its bottom.
        switch( alignment ) {
          case LEFT:
            renderer.drawString(graphData.getValueDescription(), 5, renderer.getFontHeight() + 2);
            break;
          case CENTER:
            renderer.drawString(graphData.getValueDescription(),
              graphBarDescriptionArea.width / 2 - renderer.getStringWidth(graphData.getValueDescription()) / 2,
              renderer.getFontHeight() + 2);
            break;
          case RIGHT:
            renderer.drawString(graphData.getValueDescription(),
              graphBarDescriptionArea.width - renderer.getStringWidth(graphData.getValueDescription()) - 5,
              renderer.getFontHeight() + 2);
            break;
          case CENTERED_ON_BAR:
            // Converts the bar's centre into description-band coordinates: bar x 50, width 40,
            // band x 10 and text width 30 give 50 + 20 - 10 - 15 = 45.
            renderer.drawString(graphData.getValueDescription(), graphBarArea.x + graphBarArea.width / 2
              - graphBarDescriptionArea.x - renderer.getStringWidth(graphData.getValueDescription()) / 2,
              renderer.getFontHeight() + 2);
            break;
          default:
            break;
        }
      }

      // Render the main bar according to its type
      // If there is an accumulated version, the bar will be rendered as accumulated bar and prevail over
      // normal _SingleBarDataSet.
      if( type == Type.HORIZONTAL ) {
        // An accumulated data set is drawn as stacked coloured segments together with its range
        // markers; any other data set as one fill to its percentage.
        if( graphData instanceof AccSingleBarDataSet ) {
          final AccSingleBarDataSet data = (AccSingleBarDataSet) graphData;
          final ArrayList<Marker> markerData = new ArrayList<Marker>();
          for (AccSingleBarDataSet.RangeMarker m : data.getRangeMarkers()) {
            // Value-to-pixel scaling: for a width of 200 and a maximum of 1000, a range from 250
            // to 500 spans pixels 50 to 100.
            final int pos1 = (int) ((double) graphBarArea.width / graphData.getMaxValue() * m.getFromValue());
            final int pos2 = (int) ((double) graphBarArea.width / graphData.getMaxValue() * m.getToValue());
            markerData.add(new Marker(pos1, pos2, m.getDescription(), renderer.getStringWidth(m.getDescription()),
              m.getColor()));
          }
          // Horizontal labels use their string width as size and are kept at least 5 px apart.
          positionMarkers(markerData, graphBarArea.width, 5);
          for (Marker marker : markerData) {
            drawHorizontalRange(marker, renderer);
          }

          // Range markers were drawn in their own band, so the paint area is switched back to the
          // bar before the segments are filled.
          renderer.setPaintArea(graphBarArea, graphArea);

          int offsetStart = 0;
          long accValue = 0;
          // Each segment's end is scaled from the running total instead of adding scaled widths,
          // so truncation never accumulates: width 100, maximum 3 and values 1, 1, 1 give ends 33,
          // 66 and 100, widths 33, 33 and 34.
          for( int i = 0; i < data.getValuesCount(); i++ ) {
            long currentVal = data.getValue(i);
            final int offsetEnd = (int) ((double) graphBarArea.width / data.getMaxValue() * (accValue + currentVal));
            renderer.setFillColor(data.getColor(i));
            renderer.fillRectangle(offsetStart, graphBarArea.height, offsetEnd - offsetStart, graphBarArea.height);
            offsetStart = offsetEnd;
            accValue += currentVal;
          }
          // With shadows, the part beyond the last segment is painted in the background colour so
          // the blurred shadow does not show through the empty part of the bar.
          if( withShadows && offsetStart < graphBarArea.width ) {
            renderer.setFillColor(renderer.getDefaultBackground());
            renderer.fillRectangle(offsetStart, graphBarArea.height, graphBarArea.width - offsetStart, graphBarArea.height);
          }
        } else {
          renderer.setPaintArea(graphBarArea, graphArea);
          renderer.setFillColor(graphData.getColor());

          // Percent is taken as 0 to 100 of the bar width: 200 px at 37.5 % gives 75 px.
          final int w = (int) (graphBarArea.width / 100.0 * graphData.getPercent());
          renderer.fillRectangle(0, graphBarArea.height, w, graphBarArea.height);
          if( withShadows && w < graphBarArea.width ) {
            renderer.setFillColor(renderer.getDefaultBackground());
            renderer.fillRectangle(w, graphBarArea.height, graphBarArea.width - w, graphBarArea.height);
          }
        }

        // Every value marker goes into markerData for layout and drawing; selected ones are also
        // kept separately to be drawn again on top after the highlights.
        final ArrayList<Marker> markerData = new ArrayList<Marker>();
        final ArrayList<Marker> selectedMarkerData = new ArrayList<Marker>();
        for (SingeBarDataSet.ValueMarker m : graphData.getValueMarkers()) {
          final int pos = (int) ((double) graphBarArea.width / graphData.getMaxValue() * m.getValue());
          final Marker marker = new Marker(pos, m.getDescription(), renderer.getStringWidth(m.getDescription()), m.getColor());
          if( m.isSelected() ) { selectedMarkerData.add(marker); }
          markerData.add(marker);
        }
        // Positions the labels before drawing; positionMarkers only moves textPos and sets hide,
        // while the marker lines stay at pos1.
        positionMarkers(markerData, graphBarArea.width, 5);
        for (Marker marker : markerData) {
          drawHorizontalMarker(marker, renderer);
        }

        // Draw the value highlights...
        renderer.setAlpha(40);
        // Highlights are thin lines at alpha 40, drawn in the highlight colour over the bar and
        // markers.
        renderer.setForeground(graphData.getValueBackgroundHighlightColor());
        for ( long selection : graphData.getValueHighlights() ) {
          drawHorizontalLine(selection, true, renderer);
        }
        // Draw the selected markers on top...
        renderer.setAlpha(255);
        // Selected markers are drawn fully opaque in the selection colour, above highlights; then
        // selections are drawn as 2 px lines at alpha 90. Alpha is reset to 255 so later drawing
        // is not faded.
        renderer.setForeground(graphData.getSelectionColor());
        for ( Marker marker : selectedMarkerData ) { drawHorizontalSelectedMarker(marker, renderer); }

        renderer.setAlpha(90);
        for ( long selection : graphData.getValueSelection() ) {
          drawHorizontalLine(selection, false, renderer);
        }
        renderer.setAlpha(255);
      } else {
        // Vertical counterpart of the branch above, scaled to the bar's height. Unlike the
        // horizontal branch, it draws no highlights, selections or selected markers.
        if( graphData instanceof AccSingleBarDataSet ) {
          final AccSingleBarDataSet data = (AccSingleBarDataSet) graphData;
          final ArrayList<Marker> markerData = new ArrayList<Marker>();
          for (AccSingleBarDataSet.RangeMarker m : data.getRangeMarkers()) {
            final int pos1 = (int) ((double) graphBarArea.height / graphData.getMaxValue() * m.getFromValue());
            final int pos2 = (int) ((double) graphBarArea.height / graphData.getMaxValue() * m.getToValue());
            markerData.add(new Marker(pos1, pos2, m.getDescription(), renderer.getFontHeight(), m.getColor()));
          }
          // Vertical labels use the font height as size and need only 1 px between them.
          positionMarkers(markerData, graphBarArea.height, 1);
          for (Marker marker : markerData) {
            drawVerticalRange(marker, renderer);
          }

          renderer.setPaintArea(graphBarArea, graphArea);

          int offsetStart = 0;
          long accValue = 0;
          for( int i = 0; i < data.getValuesCount(); i++ ) {
            long currentVal = data.getValue(i);
            // As in the horizontal case, ends come from the running total; each segment is filled
            // from offsetEnd down to offsetStart, so the stack grows from the bar's bottom.
            final int offsetEnd = (int) ((double) graphBarArea.height / data.getMaxValue() * (accValue + currentVal));
            renderer.setFillColor(data.getColor(i));
            // The rectangle's top is offsetEnd and its height offsetEnd - offsetStart, covering
            // exactly the band between the previous end and this one.
            renderer.fillRectangle(0, offsetEnd, graphBarArea.width, offsetEnd - offsetStart);
            offsetStart = offsetEnd;
            accValue += currentVal;
          }
          if( withShadows && offsetStart < graphBarArea.height ) {
            renderer.setFillColor(renderer.getDefaultBackground());
            renderer.fillRectangle(0, graphBarArea.height, graphBarArea.width, graphBarArea.height - offsetStart);
          }
        } else {
          renderer.setPaintArea(graphBarArea, graphArea);

          final int h = (int) (graphBarArea.height / 100.0 * graphData.getPercent());
          renderer.setFillColor(graphData.getColor());
          // Fills from the bottom up to h; 37.5 % of a 200 px bar gives a top at 75.
          renderer.fillRectangle(0, h, graphBarArea.width, h);
          if( withShadows && h < graphBarArea.height ) {
            renderer.setFillColor(renderer.getDefaultBackground());
            renderer.fillRectangle(0, graphBarArea.height, graphBarArea.width, graphBarArea.height - h);
          }
        }
        final ArrayList<Marker> markerData = new ArrayList<Marker>();
        for (SingeBarDataSet.ValueMarker m : graphData.getValueMarkers()) {
          final int pos = (int) ((double) graphBarArea.height / graphData.getMaxValue() * m.getValue());
          markerData.add(new Marker(pos, m.getDescription(), renderer.getFontHeight(), m.getColor()));
        }
        positionMarkers(markerData, graphBarArea.height, 1);
        for (Marker marker : markerData) {
          drawVerticalMarker(marker, renderer);
        }
      }
      // Every path above leaves a paint area starting at graphBarArea, so the outline lands on the
      // bar; without a border colour, a darker version of the bar colour is used.
      if( graphData.getBorderColor() != null ) {
        renderer.setForeground(graphData.getBorderColor());
      } else {
        renderer.setForeground(Color.darker(graphData.getColor()));
      }
      renderer.drawRectangle(0, graphBarArea.height, graphBarArea.width, graphBarArea.height);

      // Draw the inlined text if set (the text is a formatting pattern for the percent value).
      final String pattern = graphData.getInlinedText();
      if( pattern != null ) {
        renderer.setDefaultColors();
        // The pattern receives the percent rounded to two decimals: 42.567 becomes
        // Math.round(4256.7) / 100.0 = 42.57.
        final String cap = MessageFormat.format(pattern, Math.round(graphData.getPercent() * 100.0) / 100.0);
        // Puts the text's baseline half a font height above the bar's middle, which centres the
        // text vertically; x centres it on the bar.
        final int capH = (int) Math.round(graphBarArea.height / 2.0 + renderer.getFontHeight() / 2.0);
        renderer.drawString(cap, graphBarArea.width / 2 - (renderer.getStringWidth(cap) / 2), capH);
      }

      renderer.setFont(f);  // Restore the original font.
    }

    // A label to place along the bar. pos1 and pos2 are pixel positions of the line or range,
    // while textPos is the label centre that layout may move; previous, next and the distances
    // form a list of neighbouring visible labels built by positionMarkers.
    final class Marker implements Comparable<Marker> {
      int pos1, pos2; // pos1==pos2 means not a range marker.
      int textPos;
      /**
       * Label extent along the bar: the string width for horizontal bars, the font height for
       * vertical ones.
       */
      int textSize;
      String text;
      boolean hide;
      Color col;
      
      Marker previous;
      Marker next;
      /**
       * Free pixels between this label's extent and the neighbour's; the outermost ones are
       * measured to 8 px beyond each end of the bar.
       */
      int distancePrevious;
      int distanceNext;

      public Marker(int pos1, int pos2, String text, int textSize, Color col) {
        this.pos1 = pos1;
        this.pos2 = pos2;
        // A range label is centred on the range: pos1 20 and pos2 60 give textPos 40.
        this.textPos = pos1 + (pos2 - pos1) / 2;
        this.text = text;
        this.col = col;
        this.textSize = textSize;
      }

      public Marker(int pos, String text, int textSize, Color col) {
        pos1 = pos2 = textPos = pos;
        this.text = text;
        this.col = col;
        this.textSize = textSize;
      }

      /**
       * Start and end use integer halves, so an odd size loses a pixel: size 11 at textPos 50
       * spans 45 to 55.
       */
      public int getTextStart() { return textPos - textSize / 2; }

      public int getTextEnd() { return textPos + textSize / 2; }

      /**
       * Orders by label centre; the subtraction cannot overflow for pixel positions.
       */
      @Override
      public int compareTo(Marker o) { return this.textPos - o.textPos; }

      @Override
      public String toString() {
        return text + (pos1 != pos2 ? " (Range): " : ": ") + "pos1=" + pos1 + ", textPos=" + textPos;
      }

      /**
       * Widens the gap to the previous label up to minDistance. Half the shortfall, at most half
       * the previous label's size and at most the previous gap's surplus over minDistance, is
       * taken by pushing the previous label left; this label moves right by the rest.
       */
      public void moveRight(int minDistance) {
        if( distancePrevious >= minDistance ) { return; }
        final int delta = minDistance - distancePrevious;
        int push = 0;
        if( previous != null ) {
          // Example with minDistance 5 and distancePrevious 1: delta 4, and a previous label of
          // size 20 with previous gap 10 gives push min(2, 10, 5) = 2, so each label moves 2 px
          // and the gap becomes 5.
          push = Math.min(Math.min(delta / 2, previous.textSize / 2), Math.max(previous.distancePrevious - minDistance, 0));
          previous.textPos -= push;
          previous.distancePrevious -= push;
          // The gap between the two grows by the full delta: push from the left plus move from the
          // right.
          previous.distanceNext += delta;
        }
        final int move = delta - push;
        textPos += move;
        distancePrevious += delta;
        distanceNext -= move;
        // Moving right shrinks the following gap on both sides of the link, keeping the two
        // records equal.
        if( next != null ) { next.distancePrevious -= move; }
      }

      /**
       * Mirror of moveRight: widens the gap to the next label, pushing the next label right by up
       * to half the shortfall and moving this one left by the rest.
       */
      public void moveLeft(int minDistance) {
        if( distanceNext >= minDistance ) { return; }
        final int delta = minDistance - distanceNext;
        int push = 0;
        if( next != null ) {
          push = Math.min(Math.min(delta / 2, next.textSize / 2), Math.max(next.distanceNext - minDistance, 0));
          next.textPos += push;
          next.distanceNext -= push;
          next.distancePrevious += delta;
        }
        final int move = delta - push;
        textPos -= move;
        distanceNext += delta;
        distancePrevious -= move;
        if( previous != null ) { previous.distanceNext -= move; }
      }
    }

    // Spreads labels along a bar of maxPos pixels: links them in order of their centres, hides any
    // label that does not fit between its neighbours, then moves the visible ones until the gaps
    // reach minDistance where the space allows.
    private void positionMarkers(List<Marker> markerData, int maxPos, int minDistance) {
      // With no markers there is nothing to link; past this point the list is non-empty, so last
      // is set after the loop.
      if( markerData.size() == 0 ) { return; }

      final int maxOverBounds = 8;  // The maximum overshooting on both sides.
      // Sorting makes the neighbour links and distances follow label order along the bar.
      Collections.sort(markerData);

      // Align the marker in a way, that they fill up the whole bar.
      Marker last = null;
      // The first label's left gap is measured from 8 px before the bar, allowing labels to
      // overhang the ends by that much.
      int lastPos = -maxOverBounds;
      for (Marker current : markerData) {
        current.distancePrevious = current.getTextStart() - lastPos;
        if( last != null ) {
          last.distanceNext = current.distancePrevious;
          last.next = current;
        }
        current.previous = last;
        lastPos = current.getTextEnd();

        last = current;
      }
      // The last label's right gap is measured to 8 px past the bar end.
      last.distanceNext = maxPos + maxOverBounds - lastPos;

      // check for intersections or a minimum distance, we wish to have.
      final List<Marker> visibleMarkers = new ArrayList<Marker>(markerData.size());
      for (Marker current : markerData) {
        // A label is hidden when its visible neighbours leave less room than its own size; example
        // A spanning 0 to 20, B 18 to 38, C 30 to 50: for B, 30 - 20 = 10 < 20, so B is hidden.
        // The first and last labels lack a neighbour and are never hidden.
        if( current.previous != null && current.next != null && current.next.getTextStart() - current.previous.getTextEnd() < current.textSize ) {
          // Too little space: hide this marker.
          current.hide = true;
          // Merges gaps: the neighbours' new gap is the gap on each side plus the hidden label's
          // size; relinking them lets later labels compare against visible neighbours only.
          current.previous.distanceNext += current.textSize + current.distanceNext;
          current.next.distancePrevious += (current.textSize + current.distancePrevious);

          current.previous.next = current.next;
          current.next.previous = current.previous;
        } else {
          visibleMarkers.add(current);
        }
      }

      // Optimize the layout by symmetrically balancing the distances according the minDistance. Start from the outside           
      // markers moving inwards: because the bar is limited the free space will be pushed/pulled to where it is           
      // free.
      for (int i = 0; i < visibleMarkers.size() / 2; i++) {
        // Works from both ends towards the middle, so each move can push its outer neighbour into
        // free space near the bar's ends.
        Marker left = visibleMarkers.get(i);
        left.moveRight(minDistance);
        Marker right = visibleMarkers.get(visibleMarkers.size() - (i + 1));
        right.moveLeft(minDistance);
      }

      // finally move the space distance for a center marker towards the bigger part.
      Marker center = visibleMarkers.get(visibleMarkers.size() / 2);
      // With an odd count this is the marker the loop skipped; with an even count it is the first
      // of the right half, already handled by moveLeft. The move goes towards the larger gap, and
      // both methods return at once if the gap already reaches minDistance.
      if( center.distanceNext > center.distancePrevious ) {
        center.moveRight(minDistance);
      } else {
        center.moveLeft(minDistance);
      }
    }

    // Draws a value marker across the bar: a black triangle pointing in from beyond each long
    // edge, a dotted line in the marker colour across the bar, and the label below it, or above it
    // when labels are flipped.
    private void drawHorizontalMarker(Marker m, Renderer renderer) {
      renderer.setPaintArea(graphBarArea, mainArea);
      renderer.setForeground(Color.BLACK);
      // p is the bar's top in local coordinates, so p + 1 to p + 6 lies above the bar and -1 to -6
      // below it.
      final int p = graphBarArea.height;
      final int pos = m.pos1;
      renderer.drawPoint(pos, p + 1);
      renderer.drawLine(pos - 1, p + 2, pos + 1, p + 2);
      renderer.drawLine(pos - 2, p + 3, pos + 2, p + 3);
      renderer.drawLine(pos - 3, p + 4, pos + 3, p + 4);
      renderer.drawLine(pos, p + 5, pos, p + 6);
      renderer.drawPoint(pos, -1);
      renderer.drawLine(pos - 1, -2, pos + 1, -2);
      renderer.drawLine(pos - 2, -3, pos + 2, -3);
      renderer.drawLine(pos - 3, -4, pos + 3, -4);
      renderer.drawLine(pos, -5, pos, -6);
      renderer.setForeground(m.col);
      renderer.setLineStyle(Renderer.LineType.LINE_DOT);
      renderer.drawLine(pos, 1, pos, p - 1);

      renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
      renderer.setDefaultColors();
      if( !m.hide ) {
        int yPos = -6;
        // Labels are skipped only when positionMarkers hid them; the marker line itself is still
        // drawn.
        if( flipLabels ) { yPos = graphBarArea.height + 6 + renderer.getFontHeight(); }
        renderer.drawString(m.text, m.getTextStart(), yPos);
      }
    }

    // Draws the same shape with larger, longer triangles in blue and a thick 3 px dotted line, on
    // top of the marker already drawn.
    private void drawHorizontalSelectedMarker(Marker m, Renderer renderer) {
      renderer.setPaintArea(graphBarArea, mainArea);
      renderer.setForeground(Color.BLUE);
      final int p = graphBarArea.height;
      final int pos = m.pos1;
      renderer.drawPoint(pos, p + 1);
      renderer.drawLine(pos - 1, p + 2, pos + 1, p + 2);
      renderer.drawLine(pos - 2, p + 3, pos + 2, p + 3);
      renderer.drawLine(pos - 3, p + 4, pos + 3, p + 4);
      renderer.drawLine(pos - 4, p + 5, pos + 4, p + 5);
      renderer.drawLine(pos - 1, p + 6, pos + 1, p + 6);
      renderer.drawLine(pos - 1, p + 7, pos + 1, p + 7);
      renderer.drawPoint(pos, -1);
      renderer.drawLine(pos - 1, -2, pos + 1, -2);
      renderer.drawLine(pos - 2, -3, pos + 2, -3);
      renderer.drawLine(pos - 3, -4, pos + 3, -4);
      renderer.drawLine(pos - 4, -5, pos + 4, -5);
      renderer.drawLine(pos - 1, -6, pos + 1, -6);
      renderer.drawLine(pos - 1, -7, pos + 1, -7);

      // The selection colour set by the caller is used for the line, while the triangles use blue.
      renderer.setLineStyle(Renderer.LineType.LINE_DOT);
      renderer.setLineWidth(3);
      renderer.drawLine(pos, 4, pos, p - 3);
      renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
      renderer.setLineWidth(1);
    }

    // Draws a vertical line across the horizontal bar at a value's position in the caller's
    // current colour; selections get width 2 and highlights width 1, with width reset to 1
    // afterwards.
    private void drawHorizontalLine(long value, boolean highlight, Renderer renderer) {
      renderer.setPaintArea(graphBarArea, mainArea);
      final int p = graphBarArea.height;
      // Rounds to the nearest pixel, whereas markers truncate, so a line and a marker for the same
      // value may differ by one pixel.
      final int pos = (int) Math.round((double) graphBarArea.width / graphData.getMaxValue() * value);
      if( highlight ) {
        renderer.setLineWidth(1);
        renderer.drawLine(pos, 1, pos, p - 2);
      } else {
        renderer.setLineWidth(2);
        renderer.drawLine(pos, 1, pos, p - 2);
        renderer.setLineWidth(1);
      }
    }

    private void drawHorizontalRange(Marker rm, Renderer renderer) {
      renderer.setPaintArea(graphRangeMarkerArea, graphArea);
      renderer.setForeground(rm.col);
      int lineY = 10;
      int tickY = 0;
      int textY = lineY + 2 + renderer.getFontHeight();
      if( flipLabels ) {
        // Flipping mirrors the line, tick start and text baseline within the band.
        lineY = graphRangeMarkerArea.height - lineY;
        tickY = graphRangeMarkerArea.height;
        textY = lineY - 2;
      }
      renderer.setLineStyle(Renderer.LineType.LINE_DOT);
      renderer.drawLine(rm.pos1, lineY, rm.pos2, lineY);
      renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
      // Ranges wider than 16 px get arrows inside each end pointing out to the ticks; narrower
      // ones get arrows outside pointing in, each drawn only where more than 7 px remain beyond
      // that end.
      if( rm.pos2 - rm.pos1 > 16 ) {
        arrowHeadHorizontal(renderer, rm.pos1, lineY, 1);
        arrowHeadHorizontal(renderer, rm.pos2, lineY, -1);
      } else {
        if( rm.pos1 > 7 ) { arrowHeadHorizontal(renderer, rm.pos1, lineY, -1); }
        if( graphBarArea.width - rm.pos2 > 7 ) { arrowHeadHorizontal(renderer, rm.pos2, lineY, 1); }
      }
      renderer.setForeground(Color.BLACK);
      // Ticks run from the band edge to the dotted line at both range ends.
      renderer.drawLine(rm.pos1, tickY, rm.pos1, lineY);
      renderer.drawLine(rm.pos2, tickY, rm.pos2, lineY);
      renderer.setDefaultColors();
      renderer.drawString(rm.text, rm.getTextStart(), textY);
    }

    // Draws a 9 px arrow head with its tip at (x, y), widening towards x + 9 * direction, so +1
    // points left and -1 points right. The faint points at alpha 64 and 128 soften the edges;
    // alpha is left at 255.
    private void arrowHeadHorizontal(Renderer renderer, int x, int y, int direction) {
      renderer.setAlpha(64);
      renderer.drawPoint(x + direction * 2, y + 1);
      renderer.drawPoint(x + direction * 2, y - 1);
      renderer.drawPoint(x + direction * 5, y + 2);
      renderer.drawPoint(x + direction * 5, y - 2);
      renderer.setAlpha(128);
      renderer.drawPoint(x + direction * 3, y + 1);
      renderer.drawPoint(x + direction * 3, y - 1);
      renderer.drawPoint(x + direction * 6, y + 2);
      renderer.drawPoint(x + direction * 6, y - 2);
      renderer.setAlpha(255);
      renderer.drawLine(x, y, x + direction * 9, y);
      renderer.drawLine(x + direction * 4, y + 1, x + direction * 7, y + 1);
      renderer.drawLine(x + direction * 4, y - 1, x + direction * 7, y - 1);
      renderer.drawLine(x + direction * 7, y + 2, x + direction * 8, y + 2);
      renderer.drawLine(x + direction * 7, y - 2, x + direction * 8, y - 2);
    }

    // Vertical counterpart of drawHorizontalMarker: triangles beyond both long sides and a dotted
    // line across the bar. The label is always drawn 7 px right of the bar, centred on its
    // textPos.
    private void drawVerticalMarker(Marker m, Renderer renderer) {
      renderer.setPaintArea(graphBarArea, graphArea);
      renderer.setForeground(Color.BLACK);
      final int p = graphBarArea.width;
      final int pos = m.pos1;
      renderer.drawPoint(p + 1, pos);
      renderer.drawLine(p + 2, pos + 1, p + 2, pos - 1);
      renderer.drawLine(p + 3, pos + 2, p + 3, pos - 2);
      renderer.drawLine(p + 4, pos + 3, p + 4, pos - 3);
      renderer.drawLine(p + 5, pos, p + 6, pos);
      renderer.drawPoint(-1, pos);
      renderer.drawLine(-2, pos + 1, -2, pos - 1);
      renderer.drawLine(-3, pos + 2, -3, pos - 2);
      renderer.drawLine(-4, pos + 3, -4, pos - 3);
      renderer.drawLine(-5, pos, -6, pos);
      renderer.setForeground(m.col);
      renderer.setLineStyle(Renderer.LineType.LINE_DOT);
      renderer.drawLine(1, pos, p - 1, pos);

      renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
      renderer.setDefaultColors();
      // Adding half the font height to textPos centres the label on its position, since the y
      // given to drawString is the baseline.
      renderer.drawString(m.text, p + 7, m.textPos + renderer.getFontHeight() / 2);
    }

    private void drawVerticalRange(Marker rm, Renderer renderer) {
      renderer.setPaintArea(graphRangeMarkerArea, graphArea);
      renderer.setForeground(rm.col);
      final int x2 = graphRangeMarkerArea.width;
      final int x1 = graphRangeMarkerArea.width - 10;
      renderer.setLineStyle(Renderer.LineType.LINE_DOT);
      renderer.drawLine(x1, rm.pos1, x1, rm.pos2);
      renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
      if( rm.pos2 - rm.pos1 > 16 ) {
        arrowHeadVertical(renderer, x1, rm.pos1, 1);
        arrowHeadVertical(renderer, x1, rm.pos2, -1);
      } else {
        // Same rule as the horizontal case: outward arrows inside a range over 16 px, otherwise
        // inward arrows placed beyond each end only where more than 7 px remain.
        if( graphBarArea.height - rm.pos2 > 7 ) { arrowHeadVertical(renderer, x1, rm.pos2, 1); }
        if( rm.pos1 > 7 ) { arrowHeadVertical(renderer, x1, rm.pos1, -1); }
      }
      renderer.setForeground(Color.BLACK);
      renderer.drawLine(x1, rm.pos1, x2, rm.pos1);
      renderer.drawLine(x1, rm.pos2, x2, rm.pos2);
      renderer.setDefaultColors();
      // Ranges starting within 7 px of the bar's bottom raise their label by a further half font
      // height.
      if( rm.pos1 > 7 ) {
        renderer.drawString(rm.text, x1 - 2 - renderer.getStringWidth(rm.text), rm.textPos + rm.textSize / 2);
      } else {
        renderer.drawString(rm.text, x1 - 2 - renderer.getStringWidth(rm.text), rm.textPos + rm.textSize);
      }
    }

    // Vertical arrow head: same shape as arrowHeadHorizontal with the axes swapped, tip at (x, y),
    // widening along y in the given direction.
    private void arrowHeadVertical(Renderer renderer, int x, int y, int direction) {
      renderer.setAlpha(64);
      renderer.drawPoint(x + 1, y + direction * 2);
      renderer.drawPoint(x - 1, y + direction * 2);
      renderer.drawPoint(x + 2, y + direction * 5);
      renderer.drawPoint(x - 2, y + direction * 5);
      renderer.setAlpha(128);
      renderer.drawPoint(x + 1, y + direction * 3);
      renderer.drawPoint(x - 1, y + direction * 3);
      renderer.drawPoint(x + 2, y + direction * 6);
      renderer.drawPoint(x - 2, y + direction * 6);
      renderer.setAlpha(255);
      renderer.drawLine(x, y, x, y + direction * 9);
      renderer.drawLine(x + 1, y + direction * 4, x + 1, y + direction * 7);
      renderer.drawLine(x - 1, y + direction * 4, x - 1, y + direction * 7);
      renderer.drawLine(x + 2, y + direction * 7, x + 2, y + direction * 8);
      renderer.drawLine(x - 2, y + direction * 7, x - 2, y + direction * 8);
    }

    @Override
    public void postRestoredScreen(Renderer source) {
    }

    @Override
    public void mouseUpRight(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
    }

    @Override
    public void mouseUpLeft(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
    }

    @Override
    public void mouseMovedByRightPressed(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
    }

    @Override
    public void mouseMovedByLeftPressed(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
    }

    @Override
    public void mouseMoved(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
    }

    // Shows a tooltip for the part of the bar under the cursor, unless tooltips are off, no data
    // set exists, or the cursor is outside the bar.
    @Override
    public void mouseHovered(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
      if( ! enableToolTips || graphData == null ) { return; }
      if( graphBarArea.isIn(x, y) ) {
        // Find the included area if an accumulated bar is hovered.
        if( type == Type.HORIZONTAL ) {
          // Horizontal position within the bar, measured from its left edge.
          final int pos = x - graphBarArea.x;
          if( graphData instanceof AccSingleBarDataSet ) {
            final AccSingleBarDataSet data = (AccSingleBarDataSet) graphData;
            int offset = 0;
            final double f = (double) graphBarArea.width / data.getMaxValue();
            for( int i = 0; i < data.getValuesCount(); i++ ) {
              final int w = (int) (f * data.getValue(i));
              // Short-circuit: offset advances only while pos lies beyond the current segment's
              // start. Bounds are strict, so a position exactly on a segment boundary matches no
              // segment and shows no tooltip.
              if( pos > offset && pos < (offset += w) ) {
                final String toolTip = data.getToolTip(i);
                if( toolTip == null ) {
                  // Without a custom tooltip, the segment's share of the maximum is shown with two
                  // decimals: value 100 of maximum 300 gives 3333.33 rounded to 3333, so "33.33
                  // %".
                  final double p = Math.round(100.0/data.getMaxValue() * data.getValue(i) * 100.0) / 100.0;
                  source.provideToolTip(x, y, String.valueOf(p) + " %");
                } else {
                  source.provideToolTip(x, y, toolTip);
                }
                return;
              }
            }
          } else {
            final String toolTip = graphData.getToolTip();
            if( toolTip == null ) {
              // The plain data set shows its unrounded percent.
              source.provideToolTip(x, y, graphData.getPercent() + "%");
            } else {
              source.provideToolTip(x, y, toolTip);
            }
          }
        } else {  // Vertical bar
          // Vertical position measured from y_end, the end from which the stacked segments are
          // filled.
          final int pos = y - graphBarArea.y_end;
          if( graphData instanceof AccSingleBarDataSet ) {
            final AccSingleBarDataSet data = (AccSingleBarDataSet) graphData;
            int offset = 0;
            final double f = (double) graphBarArea.height / data.getMaxValue();
            for( int i = 0; i < data.getValuesCount(); i++ ) {
              final int h = (int) (f * data.getValue(i));
              if( pos > offset && pos < (offset += h) ) {
                final String toolTip = data.getToolTip(i);
                if( toolTip == null ) {
                  final double p = Math.round(100.0/data.getMaxValue() * data.getValue(i) * 100.0) / 100.0;
                  source.provideToolTip(x, y, String.valueOf(p) + " %");
                } else {
                  source.provideToolTip(x, y, toolTip);
                }
                return;
              }
            }
          } else {
            final String toolTip = graphData.getToolTip();
            if( toolTip == null ) {
              source.provideToolTip(x, y, graphData.getPercent() + "%");
            } else {
              source.provideToolTip(x, y, toolTip);
            }
          }
        }
      }
    }

    @Override
    public void mouseDownRight(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
    }

    @Override
    public void mouseDownLeft(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
    }

    @Override
    public void mouseDoubleClicked(Renderer source, int x, int y, GraphChartContainer.DisplayCell cell) {
    }

  };

  /**
   * The name comes through I18n.___2 applied to the literal.
   */
  public String getAccessibleControlName() {
    return I18n.___2("Bar Chart");
  }

  /**
   * Builds "name, description, " followed by the tooltip, or by the percent rounded to two
   * decimals. Without a tooltip or pattern, name "Heap", description "Used" and percent 12.345
   * give "Heap, Used, 12.35%".
   */
  public String getAccessibleStateText() {
    final StringBuilder result = new StringBuilder();
    // Without a data set the state text is empty, never null.
    if (graphData == null) { return result.toString(); }
    if (graphData.getName() != null) { result.append(graphData.getName()).append(", "); }
    if (graphData.getValueDescription() != null) {
      result.append(graphData.getValueDescription()).append(", ");
    }
    final String toolTip = graphData.getToolTip();
    if( toolTip == null || toolTip.length() == 0 ) {
      // Rounded the same way as the inlined text in paintGraph, so the pattern gives the same
      // string as on screen.
      final double percent = Math.round(graphData.getPercent() * 100.0) / 100.0;
      final String pattern = graphData.getInlinedText();
      if (pattern != null) {
        result.append(MessageFormat.format(pattern, percent));
      } else {
        result.append(percent).append("%");
      }
    } else {
      result.append(toolTip);
    }

    return result.toString();
  }

  /**
   * Key navigation does nothing for this chart.
   */
  @Override
  public void keyNext() {
    // no focus implemented yet
  }

  @Override
  public void keyPrevious() {
    // no focus implemented yet
  }

}
