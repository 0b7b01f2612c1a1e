package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.GraphAxisModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.XYGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LineGraphQuickView {

  /**
   * visualizes the current view on the graph  
   */
  private static final Color QUICK_VIEW_WINDOW = new Color(110, 130, 170);

  /** quick view axes model */
  private XYGraphAxesModel quick_axes_model;
  
  /** ui renderer */
  private Renderer renderer;
  
  /** main graphs axis model */
  private XYGraphAxesModel axes_model;
  
  /** graph model to retrieve the available graphs */
  private LineGraphContainer container;
  
  /** main graphs */
  private LineGraphChart chart;
  
  /** checks if the quick view will provide only horizontal selection */
  private boolean hSelection = false;
  
  /** checks if the quick view functionality is available */
  private boolean enabled = false;
  
  /** draw areas */
  private Rectangle quickArea;
  private Rectangle graphArea;
  
  /**
   * Visualizes the current viewed part of the graph as rectangle in the quick view.  
   */
  private Rectangle viewWindow;
  
  /** to adapt the movement */
  private LineGraphMoveAdapter adapter;

  private int barWidth;
  private int barHeight;
  
  /**
   * constructor
   * 
   * @param renderer
   * @param container
   * @param chart    
   * @param axes_model
   * @param quickArea - area on which the quick view is drawn
   * @param graphArea - complete draw area of the graph
   */
  public LineGraphQuickView(Renderer renderer,
                            LineGraphContainer container,
                            LineGraphChart chart,
                            XYGraphAxesModel axes_model,
                            Rectangle quickArea,  
                            Rectangle graphArea) {
    quick_axes_model = new XYGraphAxesModel();
    viewWindow = new Rectangle();
    this.renderer = renderer;
    this.container = container;
    this.chart = chart;
    this.axes_model = axes_model;
    this.quickArea = quickArea;
    this.graphArea = graphArea;
  }
  
  /**
   * enables or disables the quick view 
   * 
   * @param enable
   */
  protected void enable(boolean enable) {
    enabled = enable;
  }

  /**
   * check if the quick view is enabled
   * 
   * @return <code>true</code> if the quick view is enabled
   */
  protected boolean isEnabled() {
    return enabled;
  }

  /**
   * overrides the standard move functions.
   * 
   * @param adapter
   */
  protected void setMoveAdapter(LineGraphMoveAdapter adapter) {
    this.adapter = adapter;
  }
  
  /**
   * Horizontal selection means that the view window is only moved along the x-axis. 
   * 
   * @param horizontal_selection
   */
  protected void setHorizontalSelectionOnly(boolean horizontal_selection) {
    this.hSelection = horizontal_selection;
  }
  
  
  /**
   * One timer thread runs every reload in order, so a new task starts only after the previous one
   * has returned or was cancelled before it started.
   */
  private Timer actualizTimer = new Timer("QuickView Timer");
  private ActualizeTask actualizeTask;

  private Object quickContentLock = new Object();
  /**
   * Written by the timer thread and read in drawView, always under quickContentLock. Null means no
   * content yet or a reload in progress, and nothing is drawn then.
   */
  private Map<LineGraphDataSet, List<Point2D>> quickContent;
  
  /**
   * reloads the quick view based on the current diagram or height/ width size
   * 
   * @param force
   * @param withChartRefresh
   * 
   * @return <code>true</code> if a reload of the content was scheduled 
   */
  protected boolean actualizeView(boolean force, final boolean withChartRefresh) {
    boolean result = false;

    // Reloads only when forced or when the quick area size differs from the last call. The size is
    // recorded below even when disabled, so enabling at an unchanged size needs force.
    if(this.enabled && 
       ((force) ||
        (barWidth != this.quickArea.width || 
         barHeight  != this.quickArea.height))) {
      // Sets the x range on the calling thread so the view window can be placed right away, before
      // the task computes its padded range.
      adjustAxisXRange();
      
      // Cancelling also cancels the running task's progress, so prepareGraphsForQuickView can stop
      // early instead of finishing stale work.
      if(actualizeTask != null) {
        actualizeTask.cancel();
        actualizeTask = null;            
      }
      
      actualizeTask = new ActualizeTask(withChartRefresh);
      actualizTimer.schedule(actualizeTask, 0);
      result = true;
    }      
    
    barHeight = this.quickArea.height;
    barWidth   = this.quickArea.width;

    return result;
  }

  
  /**
   * depending on the available height and the enabling of the quick view 
   * the preferred height is computed 
   * 
   * @param availableHeight
   * @return the preferred height, <code>0</code> if disabled
   */
  protected int getViewHeight(int availableHeight) {
    // Clamped to 15..50 pixels: 600 available gives 100, limited to 50; 60 gives 10, raised to 15.
    return enabled ? Math.max(15, Math.min(availableHeight/6, 50)) : 0;
  }
  
  /**
   * Checking that the quick view is currently hovered by the mouse
   * 
   * @param x - x position of the cursor
   * @param y - y position of the cursor
   * 
   * @return <code>true</code> if the quick view is hovered 
   */
  protected boolean isHovered(int x, int y) {
    boolean result = false;
    
    if(this.enabled) {
      result = this.quickArea.isIn(x, y);
    }
    
    return result;
  }
  
  /**
   * the view window of the quick view is moved to the currently
   * hovered position
   * 
   * @param x
   * @param y
   * @param adjust
   */
  protected void mouseOn(int x, int y, boolean adjust) { 
    
    if(this.enabled) {
      double deltaX;
      double deltaY;
      
      int transX = this.quickArea.getXinRec(x);
      // Data-space distance from the window center to the cursor. Adding it to both min and max
      // moves the window without changing its width.
      deltaX = quick_axes_model.getXValue(this.quickArea.width, transX) -
               quick_axes_model.getXValue(this.quickArea.width, viewWindow.center.x);
      
      if(adapter != null) {
        // The adapter gets the current range and returns the delta that is actually applied.
        deltaX = adapter.moveHorizontal(this.axes_model.getMinX(), 
                                        this.axes_model.getMaxX(), 
                                        deltaX);
      }
      
      this.axes_model.adjustXAxis(quickArea.width, 
                                  this.axes_model.getMinX() + deltaX, 
                                  this.axes_model.getMaxX() + deltaX);
      
      if(!hSelection) {
        int transY = this.quickArea.getYinRec(y);
        deltaY = quick_axes_model.getYValue(this.quickArea.height, transY) - 
                 quick_axes_model.getYValue(this.quickArea.height, viewWindow.center.y);
        
        if(adapter != null) {
          deltaY = adapter.moveVertical(this.axes_model.getMinY(), 
                                        this.axes_model.getMaxY(), 
                                        deltaY);
        }
        
        this.axes_model.adjustYAxis(graphArea.height, 
                                    this.axes_model.getMinY() + deltaY, 
                                    this.axes_model.getMaxY() + deltaY);
        
        GraphAxisModel axis = this.axes_model.getYAxisSecondary();
        // Moves the secondary axis by the same fraction of its own range: a primary range of 200
        // with deltaY 20 is 10%, so a secondary range of 50 moves by 5.
        deltaY = (deltaY / this.axes_model.getYRange()) * axis.getRange();
        axis.adjustAxis(axis.getMin() + deltaY, axis.getMax() + deltaY, graphArea.height);
      }
      
      if(adjust) {
        this.axes_model.adjustAxisToReadableValues();
      }
    }
  }
  
  /**
   * draws the quick view
   */
  protected void drawView() {
    if(this.enabled) {
      this.updateViewWindow();
      /* no clipping while drawing the shadow around the quick area */
      this.renderer.setPaintArea(null);
      this.quickArea.drawShadow(renderer);
      this.quickArea.fill(renderer, Color.LIGHT_GRAY);
      renderer.setPaintArea(this.quickArea);
      if(!this.container.isEmpty()) {
        this.viewWindow.fill(renderer, this.renderer.getDefaultBackground());  
      }
  
      // The lock is held for the whole loop so the task cannot swap the map while it is being
      // drawn.
      synchronized (quickContentLock) {      
        if(this.quickContent != null) {
          this.renderer.setAntialiased();
          for(LineGraphDataSet set: this.container.getAllGraphs()) {
            this.renderer.setForeground(set.getGraphColor());
            List<Point2D> values = this.quickContent.get(set);
            if(values != null) {
              
              if(set.getType() == XYGraphDataSet.GraphType.FILLED) {
                this.renderer.setFillColor(set.getGraphColor());
                this.renderer.setAlpha(50);
                // Reused for each segment: its two end points plus their projections onto y 0,
                // giving a quad filled at alpha 50. Alpha is reset to 255 before the outline is
                // drawn.
                int[] points = new int[8];
                for(int i=0;i<values.size()-1;i++) {
                  Point2D p1 = values.get(i);
                  Point2D p2 = values.get(i+1);
                  
                  points[0] = p1.x;
                  points[1] = p1.y;
                  points[2] = p2.x;
                  points[3] = p2.y;
                  points[4] = p2.x;
                  points[5] = 0;
                  points[6] = p1.x;
                  points[7] = 0;
                  
                  this.renderer.fillPolygon(points);                  
                }
                this.renderer.setAlpha(255);
              }
              
              this.renderer.drawPolyline(values);
            }
          }
          this.renderer.resetAntialiased();      
          
          // Replaces the fixed height from updateViewWindow with the main view's vertical extent
          // on the quick y axis. This only happens while content exists.
          if(!hSelection) {
            GraphAxisModel yAxis = this.quick_axes_model.getYAxis();
            int posY = yAxis.getPosition(this.quickArea.height, this.axes_model.getMaxY());
            viewWindow.updatePosition(viewWindow.x, posY);
            viewWindow.update(viewWindow.width, posY-yAxis.getPosition(this.quickArea.height, this.axes_model.getMinY()));
          }        
        }
      }
      
      if(!this.container.isEmpty()) {
        this.viewWindow.drawWithCenter(renderer, QUICK_VIEW_WINDOW);
      }
      renderer.setPaintArea(null);
      this.quickArea.draw(renderer, Color.GRAY);
    }
  }

  /**
   * updates the position and the size of the view window
   */
  private void updateViewWindow() {
    int posX = quick_axes_model.getXPosition(this.quickArea.width, this.axes_model.getMinX());
    // Fixed insets inside the quick area; the vertical part is overridden in drawView when
    // vertical selection is allowed.
    int posY = quickArea.height - 3;
    this.viewWindow.updatePosition(posX, posY);
    
    int width = quick_axes_model.getXPosition(this.quickArea.width, this.axes_model.getMaxX()) - posX;
    int height = quickArea.height-4;
    this.viewWindow.update(width, height);
  }

  /**
   * adjusts the x-axis of the quick view
   */
  private void adjustAxisXRange() {
    double min = Double.MAX_VALUE;
    double max = Double.MIN_VALUE;
    boolean hasData = false;
    for(LineGraphDataSet data: this.container.getAllGraphs()) {
      if(!data.isEmpty()) {
        hasData = true;
        min = min > data.getFirstValue().x ? data.getFirstValue().x : min;
        max = max < data.getLastValue().x ? data.getLastValue().x : max;
      }
    }
    
    // Without data the axis still gets a non-empty range of 0..1.
    if(!hasData) {
      min = 0;
      max = 1;    
    }
    
    this.quick_axes_model.adjustXAxis(this.quickArea.width, min, max);
  }  
  
  private class ActualizeTask extends TimerTask {

    private boolean refresh;
    private RenderingAsyncProgress.Progress quickProgress;
    
    /**
     * constructor
     * @param withChartRefresh
     */
    private ActualizeTask(boolean withChartRefresh) {
      this.refresh = withChartRefresh;
    }
    
    /**
     * @see java.util.TimerTask#cancel()
     */
    @Override
    public boolean cancel() {
      if(quickProgress != null) {
        quickProgress.cancel();
      }
      return super.cancel();
    }

    /**
     * @see java.util.TimerTask#run()
     */
    @Override
    public void run() {            
      synchronized (quickContentLock) {      
        // Cleared first so drawView shows no outdated lines while this reload runs.
        LineGraphQuickView.this.quickContent = null;
      }
      
      quickProgress = new RenderingAsyncProgress.Progress();    
      
      if(quickProgress.isCanceled()) {
        return;
      }      
      
      boolean dataAvailable = false;
      double minX = Double.MAX_VALUE;
      double maxX = 0;
      
      Iterator<LineGraphDataSet> gIter = LineGraphQuickView.this.container.getAllGraphs().iterator();
      while(gIter.hasNext()) {
        LineGraphDataSet graph = gIter.next();
        
        if(!graph.isEmpty()) {
          dataAvailable = true;
          
          Value2D firstValue = graph.getFirstValue();
          Value2D lastValue = graph.getLastValue();
          if(firstValue != null && minX > firstValue.x) {
            minX = firstValue.x;
          }
          if(lastValue != null && maxX < lastValue.x) {
            maxX = lastValue.x;                                        
          }
        }
        
        if(quickProgress.isCanceled()) {
          return;
        }
      }
      
      if(dataAvailable) {
        // Pads 1% of the range set by adjustAxisXRange on each side: data 0..200 gives space 2 and
        // an axis of -2..202.
        double space = LineGraphQuickView.this.quick_axes_model.getXRange()/100;
        LineGraphQuickView.this.quick_axes_model.adjustXAxis(quickArea.width, minX-space, maxX+space);
        
        // Pads the main view's y range by a tenth of the quick view's current y range. The
        // secondary axis is handled the same way below.
        space = LineGraphQuickView.this.quick_axes_model.getYRange()/10;
        LineGraphQuickView.this.quick_axes_model.adjustYAxis(quickArea.height, 
                                                             LineGraphQuickView.this.axes_model.getMinY()-space, 
                                                             LineGraphQuickView.this.axes_model.getMaxY()+space);
        
        space = LineGraphQuickView.this.quick_axes_model.getSecondaryYRange()/10;
        LineGraphQuickView.this.quick_axes_model.adjustSecondaryYAxis(quickArea.height, 
                                                                      LineGraphQuickView.this.axes_model.getSecondaryMinY()-space, 
                                                                      LineGraphQuickView.this.axes_model.getSecondaryMaxY()+space);
      }
      
      if(quickProgress.isCanceled()) {
        return;
      }
                
      // generate view model
      Map<LineGraphDataSet, List<Point2D>> content = 
          LineGraphQuickView.this.container.prepareGraphsForQuickView(LineGraphQuickView.this.quick_axes_model, 
                                                                      quickProgress,
                                                                      quickArea.width,
                                                                      quickArea.height);
      
      // Published even if cancelled right after. A cancelled task then skips endTask and the chart
      // refresh.
      synchronized (quickContentLock) {
        LineGraphQuickView.this.quickContent = content;
      }      
               
      if(quickProgress.isCanceled()) {
        return;
      }      
      
      quickProgress.endTask();
      
      // repaint the chart in the ui thread
      if(refresh) {
        // The task runs on the timer thread, so the chart repaint is handed to the renderer's UI
        // thread.
        renderer.asyncExec(new Runnable() {
  
              @Override
              public void run() {
                chart.refresh();
              }
        });    
      }
    }
  }  
}
