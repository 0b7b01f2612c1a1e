/*
 * Lays out and draws one line chart, with an optional x axis and an optional y axis, inside a
 * display cell of a shared chart container. The container drives the chart through the listener
 * returned by provideContainerListener. A resize recomputes the pixel rectangles of the axes and
 * the plot. A repaint clears the cell area, draws the axes, prepares and draws the data sets, then
 * saves and pushes the screen. The public methods pass ranges, raster adapters and undo to one
 * XYGraphAxesModel, and pass data sets to LineGraphContainer. Axis changes use the graphArea that
 * the last resize wrote.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxis;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisAdapter;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxisModelListener;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphVirtualDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress;
import com.sap.jvm.profiling.ui.graph.renderer.ChartsContainerActionListener;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.io.IOException;
import java.util.List;

public class LineGraphSimpleChart extends GraphContainerChart<LineGraphDataSet>
{
  /**
   * Pixels kept at the left for the y axis when it is shown; the same amount is taken off the plot
   * width.
   */
  private int                           Y_AXIS_WIDTH                 = 70;
  /**
   * Pixels kept at the bottom for the x axis when it is shown; the same amount is taken off the
   * plot height.
   */
  private int                           X_AXIS_HEIGHT                = 40;
  
  /**
   * Shared by both axes, the graph container and the layout code; it holds the ranges, the raster
   * and the undo state.
   */
  private XYGraphAxesModel              axes_model                   = new XYGraphAxesModel();
  
  /**
   * Replaced by the cell's area on each resize, while the other rectangles are updated in place,
   * so anything holding them sees the new bounds.
   */
  private Rectangle                     mainArea                     = new Rectangle();
  private Rectangle                     axisYArea                    = new Rectangle();
  private Rectangle                     axisYClippArea               = new Rectangle();
  private Rectangle                     axisXArea                    = new Rectangle();
  private Rectangle                     axisXClippArea               = new Rectangle();
  private Rectangle                     graphArea                    = new Rectangle();
  
  /**
   * Given to layout listeners; slot 0 is reset on resize because mainArea is reassigned, not
   * updated. The clip areas are not included.
   */
  private Rectangle allChartAreas[] = new Rectangle[] { mainArea,axisXArea,axisYArea,graphArea};
  private boolean                       x_axis_show;
  private boolean                       y_axis_show;
  
  private LineGraphAxis                 x_axis;
  private LineGraphAxis                 y_axis;
  
  private LineGraphContainer            container;
  
  private GraphChartContainer           chartsContainer;
  
  /**
   * Returns an anonymous LineGraphDataSet subclass with no overrides.
   */
  public static LineGraphDataSet createDataSet(String name)
  {
    return new LineGraphDataSet(name)
    {
    };
  }
  
  /**
   * Any IOException comes from the LineGraphVirtualDataSet constructor, which is given fileName.
   */
  public static LineGraphVirtualDataSet createVirtualDataSet(String name, String fileName) throws IOException
  {
    return new LineGraphVirtualDataSet(name,fileName)
    {
    };
  }

  public LineGraphSimpleChart(GraphChartContainer chartsContainer, boolean x_axis_show, boolean y_axis_show)
  {
    this.chartsContainer = chartsContainer;
    this.x_axis_show = x_axis_show;
    this.y_axis_show = y_axis_show;
    
    // The renderer is read once here and shared by both axes and the graph container.
    Renderer renderer = chartsContainer.getRenderer();
    x_axis = new LineGraphAxis(axes_model.getXAxis(),1,1,renderer);
    y_axis = new LineGraphAxis(axes_model.getYAxis(),0,0,renderer);
    
    this.container = new LineGraphContainer(renderer,this.axes_model);
  }
  
  public Renderer getRenderer()
  {
    return this.chartsContainer.getRenderer();
  }
  
  public LegendPositionAnchor getDefaultLegedPosition()
  {
    // The first anchor, pinned to the top right of the plot.
    return ANCHORS[0];
  }
  
  public LegendPositionAnchor[] getLegendAnchors()
  {
    return ANCHORS;
  }
  
  /**
   * Initialised after graphArea, so every anchor holds that same object; resize updates it in
   * place, so anchors follow the layout. The last argument matches each anchor's array index.
   */
  private final LegendPositionAnchor[] ANCHORS = {
      new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.RIGHT_TOP,graphArea,0),
      new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.RIGHT_BUTTOM,graphArea,1),
      new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_BUTTOM,graphArea,2),
      new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_TOP,graphArea,3)
  };
  
  /**
   * Stays null until resizedDrawingArea gets past its visibility check.
   */
  private GraphChartContainer.DisplayCell containerDisplayCell;
  
  public void refresh()
  {
    // Draws the chart and then pushes the cell; when the chart is drawn, the repaint also pushes
    // the cell itself.
    this.actionListener.repaintDrawingArea(this.chartsContainer.getRenderer());
    this.chartsContainer.updateScreen(this.containerDisplayCell);
  }
  
  public void addGraph(LineGraphDataSet graph)
  {
    this.addGraph(graph,false);
  }
  
  public void addGraph(LineGraphDataSet graph, boolean secondary)
  {
    // A secondary axis is rejected before anything is appended, so a failed call leaves the graph
    // list unchanged.
    if (secondary)
    {
      throw new UnsupportedOperationException("Secondary y-axis is not supported by LineGraphSimpleChart");
    }
    
    this.container.appendGraph(graph,secondary);
    this.notifyACC();
  }
  

  public List<LineGraphDataSet> getAllGraphs()
  {
    return this.container.getAllGraphs();
  }
  
  public void removeAllGraphs()
  {
    this.container.removeAllGraphs(this.axes_model);
    this.notifyACC();
  }

  public void initAxes()
  {
    // Fits the axes to the current graphs with a new progress object; nothing is repainted here,
    // so call refresh afterwards to see the result.
    container.initAxes(this.axes_model,new RenderingAsyncProgress.Progress());
  }
  
  public void setRasterColor(Color color)
  {
    this.x_axis.setRasterColor(color);
    this.y_axis.setRasterColor(color);
  }
  
  public void setXRasterAdapter(RasterCalculationAdapter adapterX)
  {
    this.axes_model.setXRasterAdapter(adapterX);
  }
  public void setYRasterAdapter(RasterCalculationAdapter adapterY)
  {
    this.axes_model.setYRasterAdapter(adapterY);
  }
  
  public void setRangeAxisAdaptor(RangeLineAxisAdapter xAdapter, RangeLineAxisAdapter yAdapter)
  {
    this.axes_model.setRangeAxisAdaptor(xAdapter,yAdapter);
  }
  
  public void addAxisListener(XYGraphAxisModelListener listener)
  {
    this.axes_model.addAxisListener(listener);
  }
  public void removeAxisListener(XYGraphAxisModelListener listener)
  {
    this.axes_model.removeAxisListener(listener);
  }
  public void adjustXAxis(double min, double max, boolean undo)
  {
    // Saves the current range as an undo point before it changes, so unDo can bring it back.
    if (undo) this.axes_model.markUndo();
    // The plot width in pixels is passed so the raster fits the current layout.
    this.axes_model.adjustXAxis(this.graphArea.width,min,max);
  }
  public void adjustYAxis(double min, double max, boolean undo)
  {
    if (undo) this.axes_model.markUndo();
    this.axes_model.adjustYAxis(this.graphArea.height,min,max);
  }
  
  public double getMaxXAxisValue()
  {
    return this.axes_model.getMaxX();
  }
  
  public double getMaxYAxisValue()
  {
    return this.axes_model.getMaxY();
  }
  
  public double getMinXAxisValue()
  {
    return this.axes_model.getMinX();
  }
  public double getMinYAxisValue()
  {
    return this.axes_model.getMinY();
  }
  
  public double getXAxisRasterSize()
  {
    return this.axes_model.getXAxisRasterSize();
  }
  public double getYAxisRasterSize()
  {
    return this.axes_model.getYAxisRasterSize();
  }
  
  public boolean canUndo()
  {
    return this.axes_model.canUndo();

  }
  public boolean unDo()
  {
    // Restores the last marked range, laid out for the current plot size.
    return this.axes_model.unDo(this.graphArea.width,graphArea.height);
  }
  
  public void addXAxisCaptionProvider(LineGraphAxisCaptionProvider provider)
  {
    if (this.x_axis != null)
    {
      this.x_axis.setAxisCaptionProvider(provider);
    }
  }
  
  public void addYAxisCaptionProvider(LineGraphAxisCaptionProvider provider)
  {
    if (this.y_axis != null)
    {
      this.y_axis.setAxisCaptionProvider(provider);
    }
  }
  
  /**
   * Callbacks from the chart container; layout and painting for this chart happen here.
   */
  private ChartsContainerActionListener actionListener = new ChartsContainerActionListener()
  {
    public void dispose()
    {
    }

    public void initializedDrawingArea(Renderer renderer,GraphChartContainer.DisplayCell cell)
    {
       // Axis listeners are off during layout, the reset to default axes and the first paint, so
       // they never see a half-built state. If the resize returns early, the defaults use the old
       // graphArea size.
       axes_model.setListenersEnabled(false);
       resizedDrawingArea(renderer,cell);
       axes_model.setAxesToDefault(graphArea.width,graphArea.height);
       repaintDrawingArea(renderer);
       axes_model.setListenersEnabled(true);
    }

    public void resizedDrawingArea(Renderer renderer,GraphChartContainer.DisplayCell cell)
    {
    // Layout waits until the renderer is visible; until then every rectangle keeps its old value.
    if (!renderer.isVisibleInitialized())
    {
      return;
    }
      mainArea = cell.getGraphArea();
      allChartAreas[0] = mainArea;
      containerDisplayCell = cell;
      
      if (y_axis_show)
      {
        // Example: a main area of 500x300 at (10,20) with both axes gives the y axis
        // (10,20,70,261): 300-40+1, overlapping the x axis band by one pixel.
        axisYArea.update(mainArea.x,mainArea.y,Y_AXIS_WIDTH,x_axis_show? mainArea.height - X_AXIS_HEIGHT + 1 : mainArea.height);
        // Starts one font height above the main area, and the double minus makes the height main
        // height plus font height, so a caption at the top edge is not clipped.
        axisYClippArea.update(axisYArea.x,mainArea.y - renderer.getFontHeight(),axisYArea.width,mainArea.height - - renderer.getFontHeight());
      }
      if (x_axis_show)
      {
        // Starts one pixel left of the y axis's right edge and takes the y axis width off the main
        // width.
        axisXArea.update(mainArea.x + (y_axis_show? axisYArea.width -1 : 0),mainArea.y_end + X_AXIS_HEIGHT,mainArea.width - (y_axis_show? axisYArea.width : 0),X_AXIS_HEIGHT);
        axisXClippArea.update(mainArea.x,axisXArea.y,mainArea.width,axisXArea.height);
      }

      // Same example: the plot becomes x=10+70-1=79, y=20, width 430, height 261.
      graphArea.update(y_axis_show? mainArea.x + Y_AXIS_WIDTH -1 : mainArea.x,mainArea.y,y_axis_show? mainArea.width - Y_AXIS_WIDTH : mainArea.width,x_axis_show? mainArea.height - X_AXIS_HEIGHT+1 : mainArea.height);
      // The raster is recomputed for the new plot size before layout listeners get the areas.
      axes_model.recalculateAxesRaster(graphArea.width,graphArea.height);
      notifyLayoutListener(graphArea,allChartAreas);
    }

    public boolean hasModelDataChanged()
    {
      // Unconditionally true.
      return true; // always return true
    }
    
    public void repaintDrawingArea(Renderer renderer)
    {
      if (!renderer.isVisibleInitialized())
      {
        return;
      }
      // do not redraw the chart if main area is too small
      if (mainArea.height <=10 || mainArea.width <= 10)
      {
        renderer.restoreScreen(LineGraphSimpleChart.this);
        chartsContainer.updateScreen(containerDisplayCell);
      }
      else
      {
        // Clearing and the axes use the whole main area; the paint area is narrowed to the plot
        // only after graphs are prepared, so the lines stay inside it.
        renderer.setPaintArea(mainArea);
        renderer.clearDrawingArea();
        
        if (y_axis_show)
        {
          y_axis.repaintAxis(graphArea,axisYArea,axisYClippArea,renderer);
        }
        if (x_axis_show)
        {
          x_axis.repaintAxis(graphArea,axisXArea,axisXClippArea,renderer);
        }
        container.prepareGraphsForDrawing(axes_model,graphArea,new RenderingAsyncProgress.Progress());
        renderer.setPaintArea(graphArea);
        
        container.repaintGraphs(axes_model);
        
        // Saves the drawn image so the small-area branch above can restore it.
        renderer.saveScreen(mainArea,LineGraphSimpleChart.this);
        chartsContainer.updateScreen(containerDisplayCell);
      }
    }

    public void postRestoredScreen(Renderer renderer)
    {
    }
    // All mouse callbacks are empty, so this chart ignores pointer input.
    public void mouseDownLeft(Renderer renderer,int x, int y,GraphChartContainer.DisplayCell cell)
    {
    }
    public void mouseMovedByLeftPressed(Renderer renderer,int x, int y,GraphChartContainer.DisplayCell cell)
    {
    }
    public void mouseUpLeft(Renderer renderer,int x, int y,GraphChartContainer.DisplayCell cell)
    {
    }

    public void mouseMoved(Renderer renderer,int x, int y,GraphChartContainer.DisplayCell cell)
    {
    }
    public void mouseHovered(Renderer source, int x, int y,GraphChartContainer.DisplayCell cell)
    {
    }
    public void mouseDownRight(Renderer source, int x, int y,GraphChartContainer.DisplayCell cell)
    {
    }
    public void mouseMovedByRightPressed(Renderer source, int x, int y,GraphChartContainer.DisplayCell cell)
    {
    }
    public void mouseUpRight(Renderer source, int x, int y,GraphChartContainer.DisplayCell cell)
    {
    }
    public void mouseDoubleClicked(Renderer source, int x, int y,GraphChartContainer.DisplayCell cell)
    {
    }
  };
  
  public ChartsContainerActionListener provideContainerListener()
  {
    return this.actionListener;
  }

  public String getAccessibleControlName()
  {
    return "Line Graph Widget";
  }
    
  public String getAccessibleStateText()
  {
    StringBuilder result = new StringBuilder();
    
    // The x axis text, then the y axis text, each followed by ", ".
    result.append(this.x_axis.getAccessibleText());
    
    result.append(", ");

    result.append(this.y_axis.getAccessibleText());
    
    result.append(", ");

    return result.toString();
  }
  
  /**
   * Key navigation does nothing in this chart.
   */
  public void keyNext()
  {
  }

  public void keyPrevious()
  {
  }
}
