package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer.DisplayCell;
import com.sap.jvm.profiling.ui.graph.LineGraphAnnotationsController.AnnotationPane;
import com.sap.jvm.profiling.ui.graph.axes.InvalidSelectionRange;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxis;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisAdapter;
import com.sap.jvm.profiling.ui.graph.axes.RasterAnchorsList;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxisModelListener;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotationSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphPresentationAdapter;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphVirtualDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor.GraphAreaAnchor;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor.PinCorner;
import com.sap.jvm.profiling.ui.graph.mouse.LineGraphMouseActionController;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress.Progress;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress.ProgressOp;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress.RenderingJob;
import com.sap.jvm.profiling.ui.graph.renderer.ChartsContainerActionListener;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer.CursorType;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LineGraphChart extends GraphContainerChart<LineGraphDataSet>  {

  /**
   * Shared by all instances; each constructor call takes the current value as its instanceId and
   * increments it, so ids are handed out 0, 1, 2 in creation order and appear in toString.
   */
  private static long instanceCounter = 0;
  
  public static LineGraphDataSet createDataSet(String name) {
    // Returns an instance of an empty anonymous subclass of LineGraphDataSet built with the given
    // name.
    return new LineGraphDataSet(name) {};
  }
  
  public static LineGraphVirtualDataSet createVirtualDataSet(String name, String fileName) throws IOException {
    // Builds a file-backed virtual data set through an empty anonymous subclass; the IOException
    // raised by the data set constructor is passed on to the caller.
    return new LineGraphVirtualDataSet(name, fileName) {};
  }

  public static LineGraphVirtualDataSet createVirtualDataSet(String name, String fileName, LineGraphPresentationAdapter adapter) throws IOException {
    // Same as the two-argument factory, but installs the presentation adapter before the set is
    // returned, so the set has it before any graph is drawn from it.
    LineGraphVirtualDataSet set = new LineGraphVirtualDataSet(name, fileName) {};
    set.setPresentationAdapter(adapter);
    return set;
  }

  private final long instanceId;
  /**
   * Fixed at construction; repaintDrawingArea reads it to choose between the one-pass paint and
   * the asynchronous path.
   */
  private final boolean allowAsynchRendering;

  public LineGraphChart(GraphChartContainer chartsContainer, boolean x_axis_show, boolean y_axis_show){
    // Defaults to allowing asynchronous rendering.
    this(chartsContainer, x_axis_show, y_axis_show, true);
  }
  public LineGraphChart(GraphChartContainer chartsContainer, boolean x_axis_show, boolean y_axis_show, boolean allowAsynchRendering){
    // Field initializers such as axes_model, uiOp and asyncRenderingProgress have already run when
    // this body starts, because Java runs them in textual order before the constructor body.
    instanceId = instanceCounter++;
    this.chartsContainer = chartsContainer; 
    this.x_axis_show = x_axis_show;
    // Raster line visibility starts equal to axis visibility; setRasterVisible can later change it
    // independently.
    this.x_raster_show = x_axis_show;
    this.y_axis_show = y_axis_show;
    this.y_raster_show = y_axis_show;
    // The secondary y axis stays hidden until enableSecondaryYAxis(true), and its raster lines are
    // switched off so only the primary y axis draws horizontal grid lines.
    this.y_axisSec_show = false;
    this.allowAsynchRendering = allowAsynchRendering;
    Renderer renderer = chartsContainer.getRenderer();
    x_axis = new LineGraphAxis(axes_model.getXAxis(), 1, 1, renderer);
    y_axis = new LineGraphAxis(axes_model.getYAxis(), 0, 0, renderer);
    y_axisSec = new LineGraphAxis(axes_model.getYAxisSecondary(), 0, 1, renderer);
    y_axisSec.enableRasterLines(false);
    
    // The graph container is created before the value bar, selectors and quick view because
    // several of them take it as a constructor argument.
    container = new LineGraphContainer(renderer, axes_model);
    value_bar = new LineGraphValueBar(renderer, axes_model, container);
    horizontalSelector = new LineGraphHorizontalSelector(graphArea, axes_model, container);
    rectangleSelector = new LineGraphRectangleSelector(renderer, axes_model);
    valueSelector = new LineGraphValueSelector(renderer, container);
    moveController = new LineGraphMoveController(graphArea, axes_model);

    mouseController = new LineGraphMouseActionController();
    annotatiosController = new LineGraphAnnotationsController();
    quickView= new LineGraphQuickView(renderer, container, axes_model, quickArea, graphArea);
    // Every value-bar move notifies notifyACC; closing the bar does not.
    addValueBarListener(new LineGraphValueBarListener() {
      @Override
      public void positionChanged(double xPos, boolean positionSet) {
        notifyACC();
      }
      @Override
      public void valueBarClosed() {}
    });
    
    // All selection events, from live drag updates to final selections, resets and graph picks,
    // end in notifyACC.
    addLineGraphSelectionListener(new LineGraphSelectionListener() {
      @Override
      public void valueSelected(LineGraphDataSet graph, List<Value2D> values) {
        notifyACC();
      }
      @Override
      public void selectionReset() {
        notifyACC();
      }
      @Override
      public void selectionClickedOn() {
        notifyACC();
      }
      @Override
      public void rectangleRangeSelectionChanged(double minX, double maxX, double minY, double maxY) {
        notifyACC();
      }
      @Override
      public void rectangleRangeSelected(double minX, double maxX, double minY, double maxY) {
        notifyACC();
      }
      @Override
      public void horizontalRangeSelectionChanged(double min, double max, List<InvalidSelectionRange> ranges) {
        notifyACC();
      }
      @Override
      public void horizontalRangeSelected(double min, double max, List<InvalidSelectionRange> ranges) {
        notifyACC();
      }
      @Override
      public void graphSelected(LineGraphDataSet graph) {
        notifyACC();
      }
    });
    
    // Axis changes notify notifyACC only when an affected axis is visible; for example, an x-only
    // adjustment with the x axis hidden sends nothing, and undo stack changes never notify.
    addAxisListener(new XYGraphAxisModelListener() {
      @Override
      public void undoStackChanged(XYGraphAxesModel source) {}
      @Override
      public void adjustedYAxis(XYGraphAxesModel source) {
        if (y_axis_show) {
          notifyACC();
        }
      }
      @Override
      public void adjustedXAxis(XYGraphAxesModel source) {
        if (x_axis_show) {
          notifyACC();
        }
      }
      @Override
      public void adjustedBothAxis(XYGraphAxesModel source) {
        if (x_axis_show || y_axis_show) {
          notifyACC();
        }
      }
    });
  }
  
  @Override
  public Renderer getRenderer() {
    return chartsContainer.getRenderer();
  }
  
  private GraphChartContainer chartsContainer;
  public void setInitializer(Runnable initializer) {
    // Stored until initializedDrawingArea runs it once and then clears it; a later call is run
    // only if the drawing area is initialized again.
    this.initializer = initializer;
  }
  @Override
  public void refresh() {
    // The flag is set even when refresh is blocked, so the next repaint that does get through
    // paints everything instead of reusing the saved screen.
    forceFullRepaint = true;
    if (chartsContainer.isRefreshNotBlocked()) {
      actionListener.repaintDrawingArea(chartsContainer.getRenderer());
    }
  }
  
  @Override
  public void addGraph(LineGraphDataSet graph, boolean secondary) {
    // After appending, the quick view and the chart are refreshed and notifyACC fires; the axes
    // are not adjusted to the new data here.
    container.appendGraph(graph, secondary);
    refreshWithQuickView();
    notifyACC();
  }
 
  @Override
  public void addGraph(LineGraphDataSet graph) {
    addGraph(graph, false);
  }
  
  @Override
  public List<LineGraphDataSet> getAllGraphs() {
    return container.getAllGraphs();
  }
  public List<LineGraphDataSet> getAllPrimaryAxisGraphs() {
    return container.getAllPrimaryAxisGraphs();
  }
  public List<LineGraphDataSet> getAllSecondaryAxisGraphs() {
    return container.getAllSecondaryAxisGraphs();
  }
  public XYGraphAxesModel getAxesModel() {
    return axes_model;
  }

  @Override
  public void removeAllGraphs() {
    // The axes model is passed to the container's removal, and the quick view is refreshed along
    // with the chart.
    container.removeAllGraphs(axes_model);
    refreshWithQuickView();
    notifyACC();
  }
  public void removeGraph(LineGraphDataSet graph){
    // Refresh and notification happen only when the container reports that the graph was present
    // and removed; removing an unknown graph does nothing visible.
    if (container.removeGraph(graph)) {
      refreshWithQuickView();      
      notifyACC();
    }
  }
  
  public void enableAutoAxesAdjust(boolean enable) {
    // Read on right-button release after a move and on quick-view release, where it leads to
    // readable axis values or an adjusted quick-view zoom.
    auto_adjust = enable;
  }
  public void enableSecondaryYAxis(boolean enable) {
    // Only sets the flag; the new layout takes effect on the next updateAreaSizes, which runs on
    // initialization or resize.
    y_axisSec_show = enable;
  }
  public void setRasterVisible(boolean xRaster, boolean yRaster) {
    // Only changes the flags read by paint; no repaint is triggered here.
    x_raster_show = xRaster;
    y_raster_show = yRaster;
  }
  
  /**
   * Axis listener that shows or hides the quick view depending on whether the visible x range
   * covers all data; it is registered on the axes model only while enabled.
   */
  private AutoQuickViewController autoQVController = new AutoQuickViewController();
  
  public void setAutoQuickViewEnabling(boolean enable) {
    // init clears the remembered range so the next x-axis change is always evaluated; removing
    // before adding keeps the listener registered at most once.
    autoQVController.init(enable);
    axes_model.removeAxisListener(autoQVController);
    if (enable) {
      axes_model.addAxisListener(autoQVController);
    }
  }
  public void enableQuickView(boolean enable) {
    // A layout refresh of the whole container is requested only when the enabled state actually
    // changes and no full repaint is already pending.
    boolean relayout = (!forceFullRepaint) && (enable != quickView.isEnabled());
    quickView.enable(enable);
    if (relayout) {
      chartsContainer.refresh(true);
    }
  }
  public boolean isQuickViewEnabled() {
    return quickView.isEnabled();
  }
  public void setHorizontalQuickViewSelection(boolean enable) {
    quickView.setHorizontalSelectionOnly(enable);
  }
  public void refreshWithQuickView() {
    // The callback lets the quick view push its own updates to this chart's display cell; refresh
    // then forces a full repaint of the chart.
    quickView.updateView(new Runnable() {
      @Override
      public void run() {
        chartsContainer.updateScreen(containerDisplayCell);
      }
    });
    refresh();
  }

  public void enableValueSelection(boolean enable) {
    valueSelector.enable(enable);
  }
  
  public boolean isValueSelectionEnabled() {
    return valueSelector.isEnabled();
  }
  
  public void setAdjustOnDoubleClick(boolean adjust) {
    adjust_db = adjust;
  }
  
  /* LEGEND */
  
  @Override
  public LegendPositionAnchor getDefaultLegedPosition() {
    // Defaults to the first anchor, the top-right corner of the graph area.
    return ANCHORS[0];
  }
  @Override
  public LegendPositionAnchor[] getLegendAnchors() {
    return ANCHORS;
  }

  /**
   * Four legend positions pinned to the corners of the graph area, numbered 0 to 3 in the order
   * right-top, right-bottom, left-bottom, left-top.
   */
  private final LegendPositionAnchor[] ANCHORS = 
    new LegendPositionAnchor[] {  new GraphAreaAnchor(PinCorner.RIGHT_TOP, graphArea, 0),
                                      new GraphAreaAnchor(PinCorner.RIGHT_BOTTOM, graphArea, 1),
                                      new GraphAreaAnchor(PinCorner.LEFT_BOTTOM, graphArea, 2),
                                      new GraphAreaAnchor(PinCorner.LEFT_TOP, graphArea, 3)};

  
  
  
  /*
   * MOUSE MOVE
   */
  public void enableMouseMove(boolean enable) {
    // Right-button dragging is handled only while this controller reports enabled, as checked in
    // mouseDownRight.
    moveController.enable(enable);
  }
  
  public void enableHorizontalMouseMove(boolean enable) {
    moveController.enableHorizontal(enable);
  }
  
  public void enableVerticalMouseMove(boolean enable) {
    moveController.enableVertical(enable);
  }
  
  public boolean isMouseMoveEnabled(){
    return moveController.isEnabled();
  }
  
  /*
   * SELECTION
   */
  public void enableRectangleSelection(boolean enable) {
    // Rectangle and horizontal selection exclude each other: enabling one disables the other,
    // while disabling one leaves the other as it was.
    rectangleSelector.enable(enable);
    if (enable) {
      horizontalSelector.enable(false);
    }
  }
  
  public boolean isRectangleSelectionEnabled(){
    return rectangleSelector.isEnabled();
  }
  
  public void enableHorizontalSelection(boolean enable) {
    // Mirror of enableRectangleSelection: turning horizontal selection on turns rectangle
    // selection off.
    horizontalSelector.enable(enable);
    if (enable) {
      rectangleSelector.enable(false);
    }
  }
  
  public boolean isHorizontalSelectionEnabled() {
    return horizontalSelector.isEnabled();
  }
  
  /**
   * This method makes a horizontal selection and paints the related graph area
   * @param min position of the selection beginning
   * @param max position of the selection end
  */ 
  public void selectHorizontal(double min, double max) {
    // Nothing is drawn when refresh is blocked or when the selector rejects the range; otherwise
    // the selection is painted over the saved screen, covering the value area only when it has
    // height.
    if (chartsContainer.isRefreshNotBlocked() && horizontalSelector.select(min, max)) {
      Renderer renderer = chartsContainer.getRenderer();
      renderer.restoreScreen(this, mainArea);
      renderer.setPaintArea(graphArea, graphValueArea);
      horizontalSelector.drawSelection(renderer, isValueAreaAvailable());
      
      quickView.drawView();
      chartsContainer.updateScreen(containerDisplayCell);
    } 
  }

  /**
   * The reset only happens when refresh is allowed; because of short-circuit evaluation, the
   * rectangle selector is reset only when the horizontal selector reports nothing to reset.
   */
  public void resetSelction(boolean silent) {
    if (chartsContainer.isRefreshNotBlocked() && (horizontalSelector.resetSelection() || rectangleSelector.resetSelection())) {
      Renderer renderer = chartsContainer.getRenderer();
      renderer.restoreScreen(this, mainArea);
      // After a selection is cleared, the value bar reappears, but only when the layout reserved a
      // value area.
      if (valueArea.height > 0) {
        value_bar.drawValueBar(graphArea, mainArea, false);
      }
      quickView.drawView();
      chartsContainer.updateScreen(containerDisplayCell);
      // With silent set, the screen is still restored and redrawn but listeners get no reset
      // notification.
      if (!silent) {
        container.notifySelectionReset();
      }
    }
  }
  
  /*
   * ZOOM SELECTION
   */
  public void zoomSelection() {
    // Horizontal zoom is tried first; the rectangle selection is zoomed only when the horizontal
    // selector reports that it did not zoom.
    if (chartsContainer.isRefreshNotBlocked() && !horizontalSelector.zoom()) {
      if (rectangleSelector.zoom()) {
      }
    }
  }
  
  /*
   * GRAPH UNSELECTION
   */
  public void notifiySelectionTouched() {
    // Called when the user clicks on an existing selection: listeners first hear the click, then
    // both selections are cleared, listeners hear the reset, and a full repaint follows.
    if (horizontalSelector.isSelected() || rectangleSelector.isSelected()) {
      container.notifySelectionClickedOn();
      horizontalSelector.resetSelection();
      rectangleSelector.resetSelection();
      container.notifySelectionReset();
      refresh();
    }
  }
  
  /*
   * X MOVE
   */
  public void moveXOnly(int pixels, boolean undo) {
    // The pixel offset is scaled by the x range per graph-area pixel, and both axis ends move by
    // the same delta so the visible width is unchanged.
    double delta = axes_model.getXRange() / graphArea.width * pixels;
    adjustXAxis(axes_model.getMinX() + delta, axes_model.getMaxX() + delta, undo);
    // The repaint is skipped while an asynchronous render is running.
    repaintIfNoAsync(chartsContainer.getRenderer());
  }
  
  public void moveXOnly(double newXmin, boolean undo, boolean silent) {
    // Shifts the window so its minimum becomes newXmin; for example with axis 40..90 and newXmin
    // 50 the delta is 10 and the new range is 50..100.
    double delta = newXmin - axes_model.getMinX();
    adjustXAxis(axes_model.getMinX() + delta, axes_model.getMaxX() + delta, undo, silent);
    repaintIfNoAsync(chartsContainer.getRenderer());
  }
  
  /**
   * Disable raster selection
   */
  public void disableRasterSelection(){
    horizontalSelector.disableRasterSelection();
    rectangleSelector.disableRasterSelection();
  }
  
  /**
   * Enables raster selection for both rectangle and horizontal selection.
  */ 
  public void enableRasterSelection(double rasterPeriod){
    // The same period is applied to both selectors, whichever of them is currently enabled.
    horizontalSelector.enableRasterSelection(rasterPeriod);
    rectangleSelector.enableRasterSelection(rasterPeriod); 
  }
  
  /**
   * Enables raster selection for the horizontal selection, using the given anchors.
   */
  public void enableHorizontalRasterSelection(RasterAnchorsList anchors){
    horizontalSelector.enableRasterSelection(anchors);
  }
  
  /**
   * Enables raster selection for the horizontal selection, using the given anchors.
   */
  public void enableHorizontalRasterSelection(final double[] anchors){
    // The anonymous list keeps a reference to the caller's array, so later changes to its elements
    // change the anchors; indices are narrowed to int for array access.
    RasterAnchorsList list = new RasterAnchorsList() {
      @Override
      public long getLength() {
        return anchors.length;
      }      
      @Override
      public double getValueAt(long idx) {
        return anchors[(int) idx];
      }
    };
    horizontalSelector.enableRasterSelection(list);
  }
  
  public void addInvalidSelectionRange(InvalidSelectionRange range){
    horizontalSelector.addInvalidSelectionRange(range);   
  }
  
  public void removeInvalidSelectionRange(InvalidSelectionRange range){
    horizontalSelector.removeInvalidSelectionRange(range);
  }
  
  public void removeAllInvalidRanges(){
    horizontalSelector.removeAllInvalidRanges();
  }
  
  /**
   * Initializes the axes model from the graphs of the container in a background job.
   */
  public void initAxes() {
    // Nothing happens when refresh is blocked; otherwise the axes are computed from the graphs on
    // a new background thread and notifyACC fires from that thread when done.
    if (chartsContainer.isRefreshNotBlocked()) {
      performAsync(new ProgressOp() {
        @Override
        public void run(Progress progress) {
          container.initAxes(axes_model, progress);
          notifyACC();
        }
      });
    }
  }
  
  public void setRasterColor(Color color) {
    // One color is used for all three axes, including the secondary y axis whose raster lines are
    // disabled by the constructor.
    x_axis.setRasterColor(color);
    y_axis.setRasterColor(color);
    y_axisSec.setRasterColor(color);
  }
  
  public void setXRasterAdapter(RasterCalculationAdapter adapterX) {
    axes_model.setXRasterAdapter(adapterX);
  }
  
  public void setYRasterAdapter(RasterCalculationAdapter adapterY) {
    axes_model.setYRasterAdapter(adapterY);
  }

  public void setSecYRasterAdapter(RasterCalculationAdapter adapterY) {
    // The secondary y axis is configured directly on its axis model, since the axes model offers
    // combined setters only for x and primary y.
    axes_model.getYAxisSecondary().setRasterAdapter(adapterY);
  }
  

  /* LIMITATION ADAPTORS */
  
  public void setRangeAxisAdaptor(RangeLineAxisAdapter xAdapter, RangeLineAxisAdapter yAdapter) {
    axes_model.setRangeAxisAdaptor(xAdapter, yAdapter);
  }

  public void setSecYRangeAxisAdaptor(RangeLineAxisAdapter yAdapter) {
    axes_model.getYAxisSecondary().setRangeAxisAdaptor(yAdapter);
  }
  
  /* SELECTION LISTENERS */
  
  public void addLineGraphSelectionListener(LineGraphSelectionListener listener) {
    container.addLineGraphSelectionListener(listener);
  }
  public void removeLineGraphSelectionListener(LineGraphSelectionListener listener) {
    container.removeLineGraphSelectionListener(listener);
  }
  public void addLineGraphSelectionToolTipProvider(LineGraphSelectionToolTipProvider provider) {
    container.addLineGraphSelectionToolTipProvider(provider);
  }
  /* BAR LISTENERS */
  
  public void addValueBarListener(LineGraphValueBarListener listener) {
    container.addValueBarListener(listener);
  }
  public void removeValueBarListener(LineGraphValueBarListener listener) {
    container.removeBarListener(listener);
  }
  
  /**
   * Sets the image factory used for annotations.
   * @param imgFactory - image factory responsible for converting 
   * <code>LineGraphAnnotation</code>s into images
   */
  public void setAnnotationsImageFactory(LineGraphAnnotationsImageFactory imgFactory) {
    annotatiosController.setImgFactory(imgFactory);
  }
  
  /**
   * Use this method for customization of tool-tips for annotations.
   */
  public void setAnnotationTooltipProvider(LineGraphAnnotationTooltipProvider tooltipProvider) {
    annotatiosController.setTooltipProvider(tooltipProvider);
  }
  
  /**
   * Makes annotation set added to chart be displayed.
   */
  public void addAnnotationSet(LineGraphAnnotationSet set) {
    annotatiosController.addAnnotationSet(set);
  }
  
  public void removeAnnotationSet(LineGraphAnnotationSet set) {
    annotatiosController.removeAnnotationSet(set);
  }

  public void removeAllAnnotations() {
    annotatiosController.removeAll();
  }
  
  private List<LineGraphAnnotationSelectionListener> annotationListeners = new ArrayList<LineGraphAnnotationSelectionListener>();
  
  public void addAnnotationSelectionLister(LineGraphAnnotationSelectionListener listener) {
    // Duplicates, as judged by equals, are ignored, so a listener registered twice is still called
    // once per selection.
    if (annotationListeners.indexOf(listener) == -1) {
      annotationListeners.add(listener);
    }
  }
  
  public void removeAnnotationSelectionLister(LineGraphAnnotationSelectionListener listener) {
    annotationListeners.remove(listener);   
  }
  
  /**
   * Accepts either a single LineGraphAnnotation or an AnnotationPane, whose annotations are all
   * collected; any other non-null object makes the cast throw ClassCastException.
   */
  private void notifyAnnotationListeners(Object annotations) {
    List<LineGraphAnnotation> list = new ArrayList<LineGraphAnnotation>();
    if (annotations instanceof LineGraphAnnotation) {
      list.add((LineGraphAnnotation) annotations);
    } else {
      AnnotationPane pane = (AnnotationPane) annotations;
      list.addAll(pane.getAllAnnotations());
    }
    // Every listener receives the same list, in registration order.
    for (LineGraphAnnotationSelectionListener l : annotationListeners) {
      l.annotationSelected(list);
    }
  }
  
  /* AXES MANIPULATION */
  
  public void addAxisListener(XYGraphAxisModelListener listener) {
    axes_model.addAxisListener(listener);
  }
  
  public void removeAxisListener(XYGraphAxisModelListener listener) {
    axes_model.removeAxisListener(listener);
  }
  
  public void adjustXAxis(double min, double max, boolean undo) {
    // Non-silent variant: axis listeners are notified of the change.
    adjustXAxis(min, max, undo, false);
  }
  
  public void adjustXAxis(double min, double max, boolean undo, boolean silent) {
    // When refresh is blocked the whole call is ignored, including the undo mark.
    if (chartsContainer.isRefreshNotBlocked()) {
      if (undo) {
        // The undo mark is taken before the change so unDo returns to the range shown before it.
        axes_model.markUndo();
      }
      if (silent) {
        // Listeners are off only for this adjustment and are switched back on in finally even if
        // the adjustment throws, so a failure cannot leave the model silent.
        try {
          axes_model.setListenersEnabled(false);
          axes_model.adjustXAxis(graphArea.width, min, max);
        } finally {
          axes_model.setListenersEnabled(true);
          // The auto quick-view controller is called by hand because it missed the suppressed
          // event; other axis listeners, including the one that sets forceFullRepaint, are not
          // told.
          if (autoQVController.enabled) {
            autoQVController.adjustedXAxis(axes_model);
          }
        }
      } else {
        axes_model.adjustXAxis(graphArea.width, min, max);
      }
    }
  }

  public void adjustYAxis(double min, double max, boolean undo) {
    if (chartsContainer.isRefreshNotBlocked()) {
      if (undo) {
        axes_model.markUndo();
      }
      // The graph-area height is passed so the model can relate the value range to the pixels
      // available.
      axes_model.adjustYAxis(graphArea.height, min, max);
    }
  }

  public void adjustSecondaryYAxis(double min, double max, boolean undo) {
    if (chartsContainer.isRefreshNotBlocked()) {
      if (undo) {
        axes_model.markUndo();
      }
      axes_model.adjustSecondaryYAxis(graphArea.height, min, max);
    }
  }
  
  public double getMaxXAxisValue(){
    return axes_model.getMaxX();
  }
  
  public double getMaxYAxisValue(){
    return axes_model.getMaxY();
  }

  public double getMaxSecondaryYAxisValue() {
    return axes_model.getYAxisSecondary().getMax();
  }
  
  public double getMinXAxisValue() {
    return axes_model.getMinX();
  }

  public double getMinYAxisValue() {
    return axes_model.getMinY();
  }
  
  public double getMinSecondaryYAxisValue() {
    return axes_model.getYAxisSecondary().getMin();
  }

  public double getXAxisRasterSize() {
    return axes_model.getXAxisRasterSize();
  }

  public double getYAxisRasterSize() {
    return axes_model.getYAxisRasterSize();
  }
  
  public double getSecondaryYAxisRasterSize() {
    return axes_model.getYAxisSecondary().getAxisRasterSize();
  }
  
  public boolean canUndo() {
    return axes_model.canUndo();
  }
  
  public boolean unDo() {
    // The undo is attempted only when refresh is allowed, and the current graph-area size is
    // passed so the restored ranges fit the present layout.
    return chartsContainer.isRefreshNotBlocked() && axes_model.unDo(graphArea.width, graphArea.height);
  }
  
  public byte[] exportUndoStack() {
    return axes_model.exportUndoStack();
  }
  
  public void importUndoStack(byte[] data) throws IOException {
    axes_model.importUndoStack(data);
  }
  
  public void setXAxisCaptionProvider(LineGraphAxisCaptionProvider provider) {
    // The null checks only matter before construction finishes; after the constructor all three
    // axes are set.
    if (x_axis != null) {
      x_axis.setAxisCaptionProvider(provider);
    }
  }

  public void setYAxisCaptionProvider(LineGraphAxisCaptionProvider provider) {
    if (y_axis != null) {
      y_axis.setAxisCaptionProvider(provider);
    }
  }

  public void setSecondaryYAxisCaptionProvider(LineGraphAxisCaptionProvider provider) {
    if (y_axisSec != null) {
      y_axisSec.setAxisCaptionProvider(provider);
    }
  }

  public void setMoveAdapter(LineGraphMoveAdapter adapter) {
    // The same adapter governs both dragging the graph and moving within the quick view.
    moveController.setMoveAdapter(adapter);
    quickView.setMoveAdapter(adapter);
  }
  
  /*
   * VALUE BAR
   */
  
  public void setValueBarToolTipProvider(LineGraphValueBarToolTipProvider provider){
    value_bar.setProvider(provider);
  }
  
  
  /**
   * For the Accessibility: starts value-bar on position of 'value' and executes
   * draw on its current screen area.
   * @param value - desired value position
   * @see LineGraphValueBar#setPosition(int)
   */
  public void setValueBarPosition(double value) {
    // The value is converted to a pixel offset inside the graph area with the current x axis and
    // width before being given to the bar.
    int pos = getAxesModel().getXAxis().getPosition(graphArea.width, value);
    value_bar.setPosition(pos);
    updateValueBarDisplay();
  }
  
  /**
   * For the Accessibility: stops value-bar and notifies listeners.
   */
  public void closeValueBar() {
    // Only acts on a visible bar, so repeated calls do not send repeated close notifications.
    if (value_bar.isVisible()) {
      value_bar.closeValueBar();
      container.notifyValueBarClosed();
      container.renderer.setCursor(null);//used to make cursor default after bar closing
      updateValueBarDisplay();
    }
  }

  private void updateValueBarDisplay(){
    // During an asynchronous render the bar state is updated but not drawn; the final paint of
    // that render shows it.
    if (asyncRenderingProgress.isRendering()) { // no conflicts with asynch rendering allowed
      return;
    }
    // The bar is drawn only when no horizontal selection hides it, the bar is enabled and the
    // layout reserved a value area.
    if (!horizontalSelector.isSelected() && value_bar.isEnabled() && valueArea.height > 0) {
      Renderer renderer = chartsContainer.getRenderer();
      renderer.restoreScreen(this, mainArea);
      // The position is clamped against the current graph width before drawing so a bar set
      // outside the area is pulled back in.
      value_bar.checkPositionAndAdjust(graphArea.width);
      value_bar.drawValueBar(graphArea, mainArea, true);
      quickView.drawView();
      chartsContainer.updateScreen(containerDisplayCell);
    } 
  }
  
  /* ANNOTATIONS */
  
  public List<LineGraphAnnotation> getSelectedAnnotations() {
    // Returns null, not an empty list, when there is no horizontal selection; rectangle selections
    // are not considered.
    if (horizontalSelector.isSelected()) {
      return annotatiosController.getAnnotations(horizontalSelector.getMin(), horizontalSelector.getMax());
    }
    return null;
  }
  
  /**************************************************************************/

  private LineGraphAxis x_axis;
  private LineGraphAxis y_axis;
  private LineGraphAxis y_axisSec;

  private LineGraphContainer container;
  private LineGraphValueBar value_bar;
  private LineGraphHorizontalSelector horizontalSelector;
  private LineGraphRectangleSelector rectangleSelector;
  private LineGraphValueSelector valueSelector;
  private LineGraphMoveController moveController;
  private LineGraphQuickView quickView;
  
  private LineGraphMouseActionController mouseController;
  private LineGraphAnnotationsController annotatiosController;
  
  /**
   * Watches x-axis changes and enables the quick view exactly when the data's x extent reaches
   * outside the visible x range, so it appears when zoomed in and hides when everything is
   * visible.
   */
  private class AutoQuickViewController implements XYGraphAxisModelListener {
    public void undoStackChanged(XYGraphAxesModel source) {
    }
    public void adjustedYAxis(XYGraphAxesModel source) {
    }
    public void adjustedXAxis(XYGraphAxesModel source) {
      updateQuickViewState(source);
    }
    public void adjustedBothAxis(XYGraphAxesModel source) {
      updateQuickViewState(source);
    }
    
    /**
     * Remembered visible range from the last evaluation; init resets it so the next change is
     * evaluated again.
     */
    double lastMin = Double.MIN_VALUE;
    double lastMax = Double.MAX_VALUE;
    boolean enabled = false;
    
    public void init(boolean enable) {
      lastMin = Double.MIN_VALUE;
      lastMax = Double.MAX_VALUE;
      enabled = enable;
    }
    void updateQuickViewState(XYGraphAxesModel source) {
      // With no graphs or with automatic control off, the quick view is switched off if it is on,
      // and the remembered range is left untouched.
      if (container.isEmpty() || (!enabled)) {
        if (quickView.isEnabled()) {
          enableQuickView(false);
        }
        return;
      }
      double sourceMin = source.getMinX();
      double sourceMax = source.getMaxX();
      
      // Only a changed visible range triggers the scan over all graphs.
      if ((sourceMin != lastMin) || (sourceMax != lastMax)) {
        lastMin = sourceMin;
        lastMax = sourceMax;
        // Starting from the largest and most negative finite values, the loop keeps the smallest
        // minimum and the largest maximum over all graphs.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (LineGraphDataSet set : container.getAllGraphs()) {
          min = (min > set.getMinX()) ? set.getMinX() : min;
          max = (max < set.getMaxX()) ? set.getMaxX() : max;
        }
        // Example: data spanning 0..100 with the axis at 20..80 gives 0 < 20, so the quick view is
        // enabled; with the axis at 0..100 neither test holds and it is disabled.
        enableQuickView(min < sourceMin || max > sourceMax);
      }
    }
  }
  
  /*
   * Axis adjustment flags
   */
  private boolean adjust_db = false;
  /**
   * When set, a finished right-button drag and a quick-view release adjust the axes to readable
   * values.
   */
  private boolean auto_adjust = false;
  // runnable which will be called after initialisation of drawing area
  private Runnable initializer;
  
  /*
   * Drawing areas
   */
  private XYGraphAxesModel axes_model = new XYGraphAxesModel();
  /**
   * Replaced by the cell's rectangle whenever the drawing area is initialized or resized; the
   * other rectangles are updated in place by updateAreaSizes.
   */
  private Rectangle mainArea = new Rectangle();
  private Rectangle axisXArea = new Rectangle();
  private Rectangle axisXClippArea = new Rectangle();
  private Rectangle axisYArea = new Rectangle();
  private Rectangle axisYClippArea = new Rectangle();
  private Rectangle axisSecYArea = new Rectangle();
  private Rectangle axisSecYClippArea = new Rectangle();
  private Rectangle graphClippArea = new Rectangle();
  private Rectangle valueArea = new Rectangle();
  private Rectangle graphValueArea = new Rectangle();
  private Rectangle quickArea = new Rectangle();
  /**
   * Passed to layout listeners; slot 0 holds mainArea and must be reassigned whenever mainArea is
   * replaced, because the array keeps the old reference otherwise.
   */
  private Rectangle allChartAreas[] = new Rectangle[] { mainArea, axisXArea, axisYArea, axisSecYArea, graphArea, valueArea,
      graphValueArea, quickArea };

  private boolean x_axis_show;
  private boolean y_axis_show;
  private boolean y_axisSec_show;
  
  private boolean x_raster_show;
  private boolean y_raster_show;
  
  
  // forces a full repaint on the next repaint request
  private volatile boolean forceFullRepaint = true;
  
  /**
   * Set on resize and cleared on dispose; toString tolerates null, and updateScreen receives
   * whatever value it currently holds.
   */
  private DisplayCell containerDisplayCell;
  private RenderingAsyncProgress asyncRenderingProgress;
  
  /**
   * Progress callback for the rendering helper: it queues a repaint on the UI thread, and the
   * repaint runs only if the progress is still working when the queued task executes.
   */
  private ProgressOp uiOp = new ProgressOp() {
    public void run(final Progress progress) {
      final Renderer renderer = getRenderer();
      renderer.asyncExec(new Runnable() {
        public void run() { // paint on the UI-ThreadLoop
          if (progress.isWorking()) {
            actionListener.repaintDrawingArea(renderer);
          }
        }
      });
    }
  };

  {
    // Runs after uiOp has been assigned, since instance initializers run in textual order.
    asyncRenderingProgress = new RenderingAsyncProgress(uiOp);
  }

  public void performAsync(final ProgressOp action) {
    // Each call starts a new thread, so calls are not queued and can overlap.
    Thread job = new Thread(new Runnable() {
      public void run() {
        // Marks the visual set of the graph renderer as changed before the action runs.
        container.getGraphRenderer().visualSetChaged();
        final Progress progress = new Progress(new ProgressOp() {
          public void run(final Progress p) {
            final Renderer renderer = getRenderer();
            renderer.asyncExec(new Runnable() {
              public void run() {
                // Progress is painted only while the task is working, over the restored saved
                // screen and under the same monitor as the other paint paths, so it never
                // interleaves with a full paint.
                if (p.isWorking()) {
                  synchronized (asyncRenderingProgress) {
                    renderer.restoreScreen(LineGraphChart.this, mainArea);
                    RenderingAsyncProgress.paintRenderingState(p, renderer, graphArea);
                    chartsContainer.updateScreen(containerDisplayCell);
                  }
                }
              }
            });
          }
        });
        try {
          action.run(progress);
        } catch (Throwable th) {
          Trace.error(th.getMessage(), th);
        } finally {
          // Ending the task stops progress painting, and a repaint is queued on the UI thread
          // whether or not the action failed.
          progress.endTask();
          final Renderer renderer = chartsContainer.getRenderer();
          renderer.asyncExec(new Runnable() {
            public void run() { // paint on the UI-ThreadLoop
              actionListener.repaintDrawingArea(renderer);
            }
          });
        }
      }
    });
    job.start();
  }
  
  private ChartsContainerActionListener actionListener = new ChartsContainerActionListener() {
    @Override
    public void dispose() {
      // Stops the rendering helper and forgets the display cell; provideContainerListener restarts
      // the helper if the chart is attached again.
      asyncRenderingProgress.shutDown();
      containerDisplayCell = null;
    }
    
    @Override
    public void initializedDrawingArea(Renderer renderer, DisplayCell cell) {
      // Listeners are off while the axes are reset to defaults and the initializer runs, so those
      // changes trigger no notifyACC or auto quick-view events.
      mainArea = cell.getGraphArea();
      allChartAreas[0] = mainArea;
      axes_model.setListenersEnabled(false);
      axes_model.setAxesToDefault(renderer.getWidth(), renderer.getHeight());
      resizedDrawingArea(renderer, cell);
      // The value bar starts in the middle of the graph area, for example at pixel 200 for a width
      // of 400.
      value_bar.setPosition(graphArea.width / 2);
      if (initializer!= null) {
        // Runs at most once; clearing it prevents a second initialization from running it again.
        initializer.run();
        initializer = null;
      }

      axes_model.setListenersEnabled(true);
      // The auto quick-view controller is called by hand to catch up on axis changes made while
      // listeners were off.
      if (autoQVController.enabled) {
        autoQVController.adjustedBothAxis(axes_model);
      }
      // A new listener is added on each call; every axis change then marks the next repaint as a
      // full one, and undo stack changes are ignored.
      axes_model.addAxisListener(new XYGraphAxisModelListener() {
        @Override
        public void adjustedBothAxis(XYGraphAxesModel source) {
          forceFullRepaint = true;
        }
        @Override
        public void adjustedXAxis(XYGraphAxesModel source) {
          forceFullRepaint = true;
        }
        @Override
        public void adjustedYAxis(XYGraphAxesModel source) {
          forceFullRepaint = true;
        }
        @Override
        public void undoStackChanged(XYGraphAxesModel source) {
        }
      });
    }

    @Override
    public void resizedDrawingArea(Renderer renderer, DisplayCell cell) {
      // Before the renderer is visibly initialized the resize is ignored, and the cell and layout
      // keep their earlier values.
      if (!renderer.isVisibleInitialized()) {
        return;
      }
      mainArea = cell.getGraphArea();
      allChartAreas[0] = mainArea;
      containerDisplayCell = cell; 
      updateAreaSizes(renderer);
    }

    @Override
    public boolean hasModelDataChanged() {
      // The container sees pending model changes exactly when a full repaint is pending.
      return forceFullRepaint;
    }
    
    @Override
    public void repaintDrawingArea(Renderer renderer) {
      if (!renderer.isVisibleInitialized()) {
        return;
      }
      if (allowAsynchRendering) {
        paintAsynchAllowed(renderer);
      } else {
        paintOnePass(renderer);
      }
    }

    private void paintOnePass(Renderer renderer) {
      // Any running asynchronous job is stopped before painting synchronously, under the same
      // monitor, so the two cannot paint at once.
      synchronized (asyncRenderingProgress) {
        asyncRenderingProgress.stopRendering();
        LineGraphChart.this.paint(renderer, true, true);
      }
    }
    
    private void paintAsynchAllowed(final Renderer renderer) {
      boolean didRestore = false;
      // restoreScreen reports whether a saved screen image existed and was restored; that decides
      // between a synchronous and a deferred repaint.
      didRestore = renderer.restoreScreen(LineGraphChart.this, mainArea);
      // Areas of 10 pixels or less in either direction are not painted at all.
      if (mainArea.height > 10 && mainArea.width > 10) {
        synchronized (asyncRenderingProgress) {
          // A full repaint is needed when the flag is set or no saved screen exists; any running
          // job is stopped first so its result is not shown.
          if (forceFullRepaint || !didRestore) {
            asyncRenderingProgress.stopRendering();
            if (!didRestore) {
              // Without a saved screen there is nothing to show while waiting, so everything is
              // painted synchronously, including graph preparation.
              LineGraphChart.this.paint(renderer, true, true);
              return;
            }
            // The flag is cleared before the job is queued, so axis changes during the job set it
            // again and cause another repaint.
            forceFullRepaint = false;
            
            asyncRenderingProgress.requestRenderingJob(new RenderingJob() {
              public boolean processAsync(Progress progress) {
                // Graph preparation runs in the background; paint then only draws, passing
                // prepareGraphs false because preparation is already done.
                return container.prepareGraphsForDrawing(axes_model, graphArea, progress);
              }

              public void paint(Renderer source) {
                // The job's result is dropped if the renderer is no longer visibly initialized
                // when it finishes.
                if (!renderer.isVisibleInitialized()) {
                  return;
                }
                LineGraphChart.this.paint(renderer, true, false);
              }
            }, renderer);
            
          } else {
            // While a job is running, its progress state is shown over the restored screen;
            // otherwise selection, value bar and quick view are overlaid on the restored screen.
            if (asyncRenderingProgress.isRendering()) {
              asyncRenderingProgress.paintRenderingState(renderer, graphArea);
              quickView.drawView(false);
            } else {
              postRestoredScreen(renderer);
            }
            
            chartsContainer.updateScreen(containerDisplayCell);
          }
        }
      }
    }
    
    public void postRestoredScreen(Renderer renderer) {
      // Rebuilds the overlays drawn after the screen was saved: selection or value bar first, then
      // the quick view on top.
      paintSelectionAndValueBar(renderer);
      quickView.drawView(false);
    }

    public void mouseDownLeft(Renderer renderer, int x, int y, DisplayCell cell) {
      // Press handling follows a priority order: value-bar close button, annotations, leaving the
      // chart, quick view, selection borders, value-bar drag, click on a selection, and finally a
      // new selection.
      if (asyncRenderingProgress.isRendering()) {// no conflicts with asynch rendering allowed
        return;
      }
      mouseController.mouseDownLeft(x, y);
      // Converts window coordinates into coordinates relative to the graph area, which all
      // selector and value-bar tests use.
      int x_trans  = graphArea.getXinRec(x);
      int y_trans = graphArea.getYinRec(y);
      
      if (valueArea.height > 0 && value_bar.isCloseButtonHovered(x_trans, y_trans)) {
        mouseController.setLeftAction(12); // value bar close button
        return;
      }

      mouseController.setHoveredAnnotation(annotatiosController.isHovering(x, y, renderer));
      if (mouseController.getHoveredAnnotation() != null) {
        mouseController.setLeftAction(16); // annotation pressed
        return;
      }
  
      // Presses outside both the graph area and the quick-view area do nothing past the earlier
      // checks.
      if (!graphArea.isIn(x, y) && (!quickArea.isIn(x, y))) {
        return;
      }
      
      // we are currently within graphArea or quickArea
      if (quickView.isHovered(x, y)) {
        mouseController.setLeftAction(9); // quick view action
        return;
      }
      
      if (horizontalSelector.isMinBorderHovered(x_trans)) {
        // When the min border is grabbed, the max becomes the fixed anchor so the drag moves the
        // min; the max-border case mirrors this.
        horizontalSelector.setMaxAsStart();
        mouseController.setLeftAction(5); // dragging min border of horizontal selection
        return;
      } else if (horizontalSelector.isMaxBorderHovered(x_trans)) {
        horizontalSelector.setMinAsStart();
        mouseController.setLeftAction(6); // dragging max border of horizontal selection
        return;
      }
      
      // The value bar can be grabbed only when no selection of either kind exists.
      if (!horizontalSelector.isSelected() && !rectangleSelector.isSelected() && value_bar.isHovered(x_trans)) {
        mouseController.setLeftAction(11); // moving value bar
        return;
      }
      if (graphArea.isIn(x, y) && (horizontalSelector.isHovered(x_trans) || rectangleSelector.isHovered(x_trans, y_trans))) {
        mouseController.setLeftAction(7); // clicked on selection
      } else { // places bar on the mouse position and starts selection
        if (!horizontalSelector.isSelected() && value_bar.isEnabled() && valueArea.height > 0) {
          // Clicking empty graph space moves the value bar to the click before a new selection
          // starts, provided no horizontal selection exists and a value area was reserved.
          renderer.restoreScreen(LineGraphChart.this, mainArea);
          value_bar.setPosition(x_trans); 
          value_bar.checkPositionAndAdjust(graphArea.width);
          value_bar.drawValueBar(graphArea, mainArea, false);
          quickView.drawView();
          chartsContainer.updateScreen(containerDisplayCell);
        }
        // Horizontal selection takes precedence; with neither selector enabled, no left action is
        // recorded here.
        if (horizontalSelector.isEnabled()) {
          horizontalSelector.startSelection(x_trans);
          mouseController.setLeftAction(3); // horizontal selection started
        } else if (rectangleSelector.isEnabled()) {
          rectangleSelector.startSelection(x_trans, y_trans);
          mouseController.setLeftAction(1); // rectangle selection started
        }
      }
    }

    @Override
    public void mouseMovedByLeftPressed(Renderer renderer, int x, int y, DisplayCell cell) {
      if (asyncRenderingProgress.isRendering()) {// no conflicts with asynch rendering allowed
        return;
      }
      
      // Dispatches on the action recorded at press time; codes 3 and 1 become 4 and 2 once the
      // selector accepts the first drag position.
      switch (mouseController.getLeftAction()) {
      case 5:
      case 6:
        // There is no break here, so border drags set the resize cursor and then run the same
        // update as an ongoing horizontal selection.
        renderer.setCursor(CursorType.CURSOR_RESIZE);
      case 3:
      case 4:
        // Redrawing and notification happen only when the selector accepts the new position.
        if (horizontalSelector.select(graphArea.getXinRec(x))){
          mouseController.setLeftAction(4); // horizontal selection in progress
          renderer.restoreScreen(LineGraphChart.this, mainArea);
          renderer.setPaintArea(graphArea, graphValueArea);
          horizontalSelector.drawSelection(renderer, isValueAreaAvailable());
          quickView.drawView();
          container.notifyHorizontalRangeSelectionChanged(
                                                horizontalSelector.getMin(), 
                                                horizontalSelector.getMax(),
                                                horizontalSelector.getLastDrawnInvalidRanges());
          
          chartsContainer.updateScreen(containerDisplayCell);
        }
        break;
      case 11:
        // The bar is moved, clamped to the graph width and drawn over the restored screen together
        // with any selection.
        renderer.restoreScreen(LineGraphChart.this, mainArea);
        value_bar.setPosition(graphArea.getXinRec(x)); 
        value_bar.checkPositionAndAdjust(graphArea.width);
        paintSelectionAndValueBar(renderer);
        quickView.drawView();
        chartsContainer.updateScreen(containerDisplayCell);
        break;

      case 1:
      case 2:
        if (rectangleSelector.select(graphArea.getXinRec(x), graphArea.getYinRec(y))){
          mouseController.setLeftAction(2); // rectangle selection in progress
          renderer.restoreScreen(LineGraphChart.this, mainArea);          
          renderer.setPaintArea(graphArea);
          rectangleSelector.drawSelection();
          quickView.drawView();
          container.notifyRectangleRangeSelectionChanged(
                                                rectangleSelector.getStartX(), 
                                                rectangleSelector.getEndX(), 
                                                rectangleSelector.getStartY(), 
                                                rectangleSelector.getEndY());
          chartsContainer.updateScreen(containerDisplayCell);
        }
        break;
        
      case 9:
        // The quick view handles the drag without auto adjustment; auto adjustment is passed in
        // only on release.
        quickView.mouseOn(x, y, false);
        repaintIfNoAsync(renderer);
        break;
        
      case 12:
        // Holding the button on the close button only gives cursor feedback; the bar closes on
        // release.
        if (value_bar.isCloseButtonHovered(graphArea.getXinRec(x), graphArea.getYinRec(y))) {
          renderer.setCursor(CursorType.CURSOR_SELECT);
        } else {
          renderer.setCursor(null);
        } 
        
        break;
      }
    }

    @Override
    public void mouseUpLeft(Renderer renderer, int x, int y, DisplayCell cell) {
      if (asyncRenderingProgress.isRendering()) {// no conflicts with asynch rendering allowed
        return;
      }
      // Dispatches on the action from press and any drag updates; each branch redraws only over
      // the restored saved screen.
      switch (mouseController.getLeftAction()) {
      case 1:
        // Code 1 means a rectangle selection was started but never dragged, so a plain click
        // clears any existing rectangle selection.
        if (rectangleSelector.isSelected()) {
          rectangleSelector.resetSelection();
          container.notifySelectionReset();
          renderer.restoreScreen(LineGraphChart.this, mainArea);
          if (valueArea.height > 0) {
            value_bar.drawValueBar(graphArea, mainArea, false);
          }
          quickView.drawView();
          chartsContainer.updateScreen(containerDisplayCell);
        }
        break;
      case 2:
        // The dragged rectangle is snapped to the raster if raster selection is on, and it is
        // redrawn only when snapping changed it.
        if (rectangleSelector.adaptSelectionToRaster()) {
          renderer.restoreScreen(LineGraphChart.this, mainArea);
          renderer.setPaintArea(graphArea);
          rectangleSelector.drawSelection();
          quickView.drawView();
          chartsContainer.updateScreen(containerDisplayCell);
        }
        if (rectangleSelector.isSelected()) {
          container.notifyRectangleRangeSelected(
                                           rectangleSelector.getStartX(), 
                                           rectangleSelector.getEndX(), 
                                           rectangleSelector.getStartY(), 
                                           rectangleSelector.getEndY());
        }
        break;

      case 3:
        // Code 3 is a click without a drag, which clears any existing horizontal selection and
        // shows the value bar again.
        if (horizontalSelector.isSelected()) {
          horizontalSelector.resetSelection();
          container.notifySelectionReset();
          renderer.restoreScreen(LineGraphChart.this, mainArea);
          if (valueArea.height > 0) {
            value_bar.drawValueBar(graphArea, mainArea, false);
          }
          quickView.drawView();
          chartsContainer.updateScreen(containerDisplayCell);
        }
        break;

      case 5:
      case 6:
        // There is no break here, so border drags restore the resize cursor and then finish like a
        // normal horizontal selection.
        renderer.setCursor(CursorType.CURSOR_RESIZE);
      case 4:
        // Snapping can reduce the selection to nothing; in that case listeners hear a reset and
        // the value bar is drawn instead.
        if (horizontalSelector.adaptSelectionToRaster()) {
          renderer.restoreScreen(LineGraphChart.this, mainArea);
          renderer.setPaintArea(graphArea, graphValueArea);
          if (horizontalSelector.isSelected()) {
            horizontalSelector.drawSelection(renderer, isValueAreaAvailable());
          } else {
            container.notifySelectionReset();
            if (valueArea.height > 0) {
              value_bar.drawValueBar(graphArea, mainArea, false);
            }
          }
          quickView.drawView();
          chartsContainer.updateScreen(containerDisplayCell);
        }
        // The final notification reports the invalid ranges inside the selection, while the drag
        // updates report the last drawn ones.
        if (horizontalSelector.isSelected()) {
          container.notifyHorizontalRangeSelected(
                                                     horizontalSelector.getMin(), 
                                                     horizontalSelector.getMax(),
                                                     horizontalSelector.getSelectedInvalidRanges());
        }
        break;

      case 9:
        // On release the quick view may adjust the axes when auto_adjust is on.
        quickView.mouseOn(x, y, auto_adjust);
        repaintIfNoAsync(renderer);
        break;
        
      case 7:
        notifiySelectionTouched();
        break;
        
      case 12:
        // The bar closes only if the button is released still over the close button, so dragging
        // away cancels.
        if (value_bar.isCloseButtonHovered(graphArea.getXinRec(x), graphArea.getYinRec(y))) {
          value_bar.closeValueBar();
          container.notifyValueBarClosed();
          repaintIfNoAsync(renderer);
        } 
        
        break;
        
      case 16:
        // Listeners are told only when the annotation under the pointer on release is the same
        // object as the one pressed.
        if (annotatiosController.isHovering(x, y, renderer) == mouseController.getHoveredAnnotation()) {
          notifyAnnotationListeners(mouseController.getHoveredAnnotation());
        }
        break;
      }
    }

    @Override
    public void mouseMoved(Renderer renderer, int x, int y, DisplayCell cell) {
      
      if (asyncRenderingProgress.isRendering()) {// no conflicts with asynch rendering allowed
        return;
      }
      // The cursor is reset first; the checks below set a different one only when something
      // interactive is under the pointer.
      renderer.setCursor(null);
      int x_pos = graphArea.getXinRec(x);
      int y_pos = graphArea.getYinRec(y);
      if (valueArea.height > 0 && value_bar.isCloseButtonHovered(x_pos, y_pos)) {
        renderer.setCursor(CursorType.CURSOR_SELECT);
        return;
      }
     
      if (!graphArea.isIn(x, y)) {
        if (annotatiosController.isHovering(x, y, renderer) != null) {
          renderer.setCursor(CursorType.CURSOR_SELECT);
        }
        return;
      }
      
      renderer.setPaintArea(graphArea);
      // A resize cursor is shown over a horizontal selection border, or over the value bar when no
      // selection exists; otherwise the default cursor is used.
      if ((horizontalSelector.isSelected() || rectangleSelector.isSelected() || !value_bar.isHovered(x_pos)) &&
           !horizontalSelector.isBorderHovered(x_pos)) {
        renderer.setCursor(null);
      } else {
        renderer.setCursor(CursorType.CURSOR_RESIZE);
      }
    }

    @Override
    public void mouseHovered(Renderer source, int x, int y, DisplayCell cell) {
      if (asyncRenderingProgress.isRendering()) {// no conflicts with asynch rendering allowed
        return;
      }
      
      // Annotation tooltips win; the value tooltip is shown only when no annotation handled the
      // hover.
      if (annotatiosController.hovered(x, y, source)) {
        return;
      }
      
      if (valueSelector.isValueHovered(graphArea.getXinRec(x), graphArea.getYinRec(y))) {
        valueSelector.showToolTip(axes_model, graphArea.width, x, y);
      }
    }

    @Override
    public void mouseDownRight(Renderer source, int x, int y, DisplayCell cell) {
      if (asyncRenderingProgress.isRendering()) {// no conflicts with asynch rendering allowed
        return;
      }
      mouseController.mouseDownRight(x, y);
      // Right presses outside the graph area record no action.
      if (!graphArea.isIn(x, y)) {
        return;
      }
      // we are currently within graphArea
      if (quickView.isHovered(x, y)) {
        mouseController.setRightAction(10); // quick view action
        return;
      }
      
      // mouse move actions
      if (moveController.isEnabled()) {
        moveController.setStartPosition(graphArea.getXinRec(x), graphArea.getYinRec(y));
        mouseController.setRightAction(8); // moving the graph
      }
    }

    @Override
    public void mouseMovedByRightPressed(Renderer source, int x, int y, DisplayCell cell) {
      if (asyncRenderingProgress.isRendering()) {// no conflicts with asynch rendering allowed
        return;
      }
      switch (mouseController.getRightAction()) {
      case 8:
        // Each accepted move step repaints synchronously unless an asynchronous render is running.
        if (moveController.move(graphArea.getXinRec(x), graphArea.getYinRec(y))) {
          repaintIfNoAsync(source);
        }
        break;
      }
    }

    @Override
    public void mouseUpRight(Renderer source, int x, int y, DisplayCell cell) {
      if (asyncRenderingProgress.isRendering()) {// no conflicts with asynch rendering allowed
        return;
      }
      switch (mouseController.getRightAction()) {
      case 8:
        // The final move is applied at release, and readable axis values are computed only when
        // that move was accepted and auto_adjust is on.
        if (moveController.move(graphArea.getXinRec(x), graphArea.getYinRec(y))) {
          if (auto_adjust) {
            axes_model.adjustAxisToReadableValues();
          }
        }
        break;
      }
    }

    @Override
    public void mouseDoubleClicked(Renderer source, int x, int y, DisplayCell cell) {
      if (asyncRenderingProgress.isRendering()) {// no conflicts with asynch rendering allowed
        return;
      }
      // A double click recalculates the axes from the data in the background, only when enabled by
      // setAdjustOnDoubleClick.
      if (adjust_db) {
        initAxes();
      }
    }
  };

  private void repaintIfNoAsync(Renderer renderer) {
    // Holding the monitor makes the rendering check and the paint atomic with respect to the
    // asynchronous paint paths.
    synchronized (asyncRenderingProgress) {
      if (asyncRenderingProgress.isRendering()) {
        return;
      }
      paint(renderer, true, true);
    }
  }
  
  private void paint(Renderer renderer, boolean allowRecursion, boolean prepareGraphs) {
    // Sequence: clear, y axes, optional relayout, graph preparation, x axis, graphs, annotations,
    // save screen, quick view, selection or value bar, screen update.
    renderer.setPaintArea(mainArea);
    renderer.clearDrawingArea();
    boolean axesNeedResize = false;
    // The y axes are painted first because their labels can need more width than the layout
    // reserved.
    if (y_axis_show || y_raster_show) {
      y_axis.repaintAxis(y_axis_show, y_raster_show, graphArea, axisYArea, axisYClippArea, renderer);
      if (y_axis.getMinDimension(renderer) > axisYArea.width) {
        axesNeedResize = true;
      }
    }
    if (y_axisSec_show) {
      y_axisSec.repaintAxis(y_axisSec_show, false, graphArea, axisSecYArea, axisSecYClippArea, renderer);
      if (y_axisSec.getMinDimension(renderer) > axisSecYArea.width) {
        axesNeedResize = true;
      }
    }
    // If any y axis needs more room, the layout is recomputed and paint runs once more with
    // recursion off, so at most two passes happen.
    if (axesNeedResize && (allowRecursion)) {
      updateAreaSizes(renderer);
      paint(renderer, false, prepareGraphs);
      return;
    }
    if (prepareGraphs) {
      // A fresh Progress is passed because this synchronous path shows no progress.
      container.prepareGraphsForDrawing(axes_model, graphArea, new Progress());
    }
    if (x_axis_show || x_raster_show) {
      x_axis.repaintAxis(x_axis_show, x_raster_show, graphArea, axisXArea, axisXClippArea, renderer);
    }
    
    // Graphs are clipped to graphClippArea, which is one pixel shorter when the x axis is shown.
    renderer.setPaintArea(graphArea, graphClippArea);
    container.repaintGraphs(axes_model);
    annotatiosController.repaint(renderer, axes_model, graphArea, valueArea);
    // The saved image holds axes, graphs and annotations only; everything drawn after it is an
    // overlay rebuilt over restoreScreen.
    renderer.saveScreen(mainArea, this);
    quickView.drawView();
    paintSelectionAndValueBar(renderer);
    
    chartsContainer.updateScreen(containerDisplayCell);
    // The flag is cleared only at the end, so a paint interrupted by an exception leaves the next
    // repaint a full one.
    forceFullRepaint = false;
  }
  
  private void paintSelectionAndValueBar(Renderer renderer) {
    renderer.setPaintArea(graphArea, graphValueArea);
    // Short-circuit evaluation means the rectangle selection is drawn only when the horizontal one
    // drew nothing, and the value bar only when neither drew and a value area exists.
    if (! horizontalSelector.drawSelection(renderer, isValueAreaAvailable()) && 
        ! rectangleSelector.drawSelection() && 
        (valueArea.height > 0)) {
      value_bar.drawValueBar(graphArea, mainArea, false);
    }
  }
  
  private boolean isValueAreaAvailable() {
    return valueArea.height > 0;
  }
  
  private void updateAreaSizes(Renderer renderer) {
    // Height is taken from mainArea top-down: x axis, quick view, optional value area, then the
    // rest for the graph; widths then give room to the y axes.
    int fontHeight = renderer.getFontHeight();
    int availableHeight = mainArea.height;
    
    int xAxisHeight = 0;
    if (x_axis_show) {
      int minSize = x_axis.getMinDimension(renderer);
      int prefSize = axes_model.getXAxis().getPreferredDisplaySize() + (x_axis.hasAxisTitle() ? fontHeight : 0);
      // When the preferred x-axis height is not above the minimum it is used as is; otherwise the
      // extra above the minimum grows with the main height.
      if (prefSize <= minSize) {
        xAxisHeight = prefSize;
      } else {
        // The factor reaches 1 at about 334 pixels of height; example: min 20, preferred 40,
        // height 200 gives factor 0.6 and 20 + round(12) = 32.
        double factor = Math.min(1, mainArea.height * 0.003);
        xAxisHeight = minSize + (int) Math.round((prefSize - minSize) * factor);
      }
      // The x axis never takes more than half the available height, for example at most 100 of 200
      // pixels.
      if (xAxisHeight > (availableHeight / 2)) {
        xAxisHeight = availableHeight / 2;
      }
    }
    availableHeight -= xAxisHeight;
    
    // The quick view's height is reserved first at full width; its x and width are narrowed to the
    // graph area further down.
    quickArea.update(mainArea.x, mainArea.y_end + quickView.getViewHeight(availableHeight) + 1, 
        mainArea.width, quickView.getViewHeight(availableHeight));
    availableHeight -= quickArea.height;
   
    int optionalAreaHeight = 0;
    // The optional strip above the graph is only reserved when more than 50 pixels remain; its
    // height is the largest need of value bar, annotations and selector caption.
    if (availableHeight > 50) {
      int valueBarHeight = value_bar.isEnabled() ? value_bar.getTipHeight() : 0; 
      // Annotations reserve one and a half font heights, rounded, for example 18 pixels for a
      // 12-pixel font.
      int annotationsHeight = annotatiosController.anyAnnotationsDefined() ? (int) Math.round(renderer.getFontHeight() * 1.5) : 0;
      int selectorHeight = horizontalSelector.isEnabled() ? horizontalSelector.getCaptionHeight(renderer) : 0;
      
      optionalAreaHeight = Math.max(valueBarHeight, 
                                   Math.max(annotationsHeight, selectorHeight));
    }
    valueArea.update(mainArea.x, mainArea.y, mainArea.width, optionalAreaHeight);
    availableHeight -= optionalAreaHeight;
    
    // With an x axis the graph gets one extra pixel so it overlaps the axis line; graphClippArea
    // later removes that pixel for drawing graphs.
    int graphAreaHeight = (x_axis_show) ? availableHeight + 1 : availableHeight;
    
    int y_axis_width = 0;
    int y_sec_axis_width = 0;
    if (y_axis_show) {
      int prefSize = axes_model.getYAxis().getPreferredDisplaySize() + (y_axis.hasAxisTitle() ? fontHeight : 0);
      // The y axis is at least as wide as its minimum dimension, widened to the preferred size
      // plus a title line when present.
      y_axis_width = Math.max(y_axis.getMinDimension(renderer), prefSize);
      axisYArea.update(mainArea.x, mainArea.y - valueArea.height, y_axis_width, graphAreaHeight);
      // The clip area is shifted by half a font height and extended by a full one so the top and
      // bottom labels are not cut off.
      axisYClippArea.update(axisYArea.x, axisYArea.y + (fontHeight / 2), axisYArea.width, axisYArea.height + fontHeight);
    }
    if (y_axisSec_show) {
      int prefSize = axes_model.getYAxisSecondary().getPreferredDisplaySize() + (y_axisSec.hasAxisTitle() ? fontHeight : 0);
      y_sec_axis_width = Math.max(y_axisSec.getMinDimension(renderer), prefSize);
      // The secondary y axis is right-aligned against the right edge of the main area.
      axisSecYArea.update(mainArea.x + mainArea.width - y_sec_axis_width, 
                          mainArea.y - valueArea.height, 
                          y_sec_axis_width, 
                          graphAreaHeight);
      axisSecYClippArea.update(axisSecYArea.x, axisSecYArea.y + (fontHeight / 2), axisSecYArea.width, axisSecYArea.height + fontHeight);
    }
    if (x_axis_show) {
      // The x axis starts one pixel inside the y axis and spans the width left between the shown y
      // axes.
      axisXArea.update(mainArea.x + (y_axis_show ? axisYArea.width - 1 : 0), 
                       quickArea.y + xAxisHeight - 1, 
                       mainArea.width - (y_axis_show ? axisYArea.width : 0) - (y_axisSec_show ? axisSecYArea.width : 0), 
                       xAxisHeight);
      axisXClippArea.update(mainArea.x, axisXArea.y, mainArea.width, axisXArea.height);
    }
    
    // The graph area overlaps the y axis by one pixel and fills the space between both y axes,
    // sharing their vertical offset and height.
    graphArea.update((y_axis_show) ? mainArea.x + y_axis_width - 1 : mainArea.x, 
                     mainArea.y - valueArea.height, 
                     mainArea.width - (y_axis_show ? y_axis_width : 0) - (y_axisSec_show ? y_sec_axis_width : 0), 
                     graphAreaHeight);
    
    graphClippArea.copy(graphArea);
    if (x_axis_show) {
      graphClippArea.updateHeight(graphAreaHeight - 1);
    }
    // Combines the graph area and the value strip so selection drawing can cover both.
    graphValueArea.update(graphArea.x, valueArea.y, graphArea.width, graphArea.height + valueArea.height);
    
    quickArea.update(graphArea.x, quickArea.y, graphArea.width, quickArea.height);
    
    // After the rectangles change, the raster is recalculated, the value bar is clamped to the new
    // width and the quick view is updated.
    axes_model.recalculateAxesRaster(graphArea.width, graphArea.height);
    value_bar.checkPositionAndAdjust(graphArea.width);
    quickView.updateView(new Runnable() {
      @Override
      public void run() {
        chartsContainer.updateScreen(containerDisplayCell);
      }
    });
    
    // Any layout change forces the next repaint to be full, since the saved screen no longer fits
    // the new layout.
    forceFullRepaint = true;
    notifyLayoutListener(graphArea, allChartAreas);
  }

  @Override
  public ChartsContainerActionListener provideContainerListener() {
    // A chart whose listener was disposed gets its rendering helper restarted, so it can be
    // attached to a container again.
    if (asyncRenderingProgress.isShutDown()) {
      asyncRenderingProgress.restart();
    }
    return actionListener;
  }
  
  /*
   * For the Accessibility
   */  
  public String getAccessibleControlName() {
    return I18n.___2("Line Chart");
  }
  
  public String getAccessibleStateText() {
    // Builds a comma-separated description: x axis, then the y axes, labelled primary and
    // secondary when both are shown, then the selection or value bar state.
    StringBuilder result = new StringBuilder();
    if (x_axis_show) {
      result.append(x_axis.getAccessibleText());
      result.append(", ");
    }
    if (y_axis_show) {
      if (y_axisSec_show) {
        result.append(I18n.__("graph y-axis", "primary")).append(", ");
      }
      result.append(y_axis.getAccessibleText());
      result.append(", ");
    }
    if (y_axisSec_show) {
      result.append(I18n.__("graph y-axis", "secondary")).append(", ");
      result.append(y_axisSec.getAccessibleText());
      result.append(", ");
    }
    // The horizontal selection is described when present; otherwise the value bar is described
    // unless a rectangle selection is enabled and active.
    if (horizontalSelector.isEnabled() && horizontalSelector.isSelected()) {
      result.append(horizontalSelector.getAccessibleValueState(x_axis));
    } else if (!rectangleSelector.isEnabled() || !rectangleSelector.isSelected()) {
      if (value_bar.isEnabled()) {
        result.append(value_bar.getAccessibleValueState());
      }
    }
    
    return result.toString();
  }
    
  @Override
  public void keyNext() {
    // Moves by minus ten pixels, which for a positive x range shifts the visible window toward
    // lower x values, without an undo mark.
    moveXOnly(-10, false);
  }

  @Override
  public void keyPrevious() {
    // Opposite of keyNext: shifts ten pixels toward higher x values, without an undo mark.
    moveXOnly(10, false);
  }

  @Override
  public String toString() {
    // The title comes from the display cell, with a placeholder used before a resize has stored a
    // cell or after dispose cleared it.
    String title = containerDisplayCell == null ? null : containerDisplayCell.getTitle();
    return "LineGraphChart_" + instanceId + "(" + (title != null ? title : "<no title>") + ")";
  }
}
