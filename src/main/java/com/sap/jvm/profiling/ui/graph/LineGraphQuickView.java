/*
 * Keeps a small preview strip of every line graph in the container, with a window marking the part
 * of the data the main chart shows. updateView finds the X span of the data and, when that span or
 * the strip size has changed, cancels any pending job and schedules an UpdateTask on a background
 * timer. The task fits the preview axes, asks the container for point lists and publishes them
 * under quickContentLock. drawView paints the strip on the caller's thread using whatever content
 * has been published so far. mouseOn turns a pointer position in the strip into a shift of the
 * main axes that centres the window on the pointer.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.GraphAxisModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The class manages the update of quick view.
 */
public class LineGraphQuickView {
	
	/**
	 * Outline colour of the view window; the window is only drawn when the container holds graphs.
	 */
	private static final Color QUICK_VIEW_WINDOW = new Color( 110, 130, 170);
    
	private Renderer renderer;
	
	/**
	 * Model containing information about current view configuration of real chart.
	 */
	private XYGraphAxesModel axes_model;
	
	/**
	 * Model containing information about current configuration view of temporary view.
	 */
	private XYGraphAxesModel quick_axes_model = new XYGraphAxesModel();

	/**
	 * Supplies the data sets, the emptiness check and the prepared preview points.
	 */
	private LineGraphContainer container;
    
	/**
	 * When true, moves shift only the X axis, and drawContent keeps the full strip height for the
	 * window.
	 */
	private boolean hSelection = false;
    
    private boolean enabled = false;
    
    /**
     * Strip bounds in view coordinates; its width and height are the pixel extents passed to the
     * preview axes.
     */
    private Rectangle quickArea;
    
    /**
     * Only its height is used, when the main Y axes are shifted.
     */
    private Rectangle graphArea;
    
	/**
	 * Area of current window to quick view.
	 */
    private Rectangle viewWindow = new Rectangle();
    
    /**
     * May limit a requested shift; when null, deltas are applied as computed.
     */
    private LineGraphMoveAdapter adapter;
    
    /**
     * Strip size for which the last update was scheduled; both start at 0, so the first enabled
     * update always schedules.
     */
    private int barWidth;
    
    private int barHeight;
    
    public LineGraphQuickView(Renderer renderer, LineGraphContainer container,
            XYGraphAxesModel axes_model, Rectangle quickArea, Rectangle graphArea) {
        this.renderer = renderer;
        this.container = container;
        this.axes_model = axes_model;
        this.quickArea = quickArea;
        this.graphArea = graphArea;
    }
    
    /**
     * Enables or disables drawing of quick view.
     * @param enable <code>true</code> to enable; <code>false</code> otherwise.
     */
    protected void enable(boolean enable) {
        this.enabled = enable;
    }
    
    /**
     * Indication if quick view is enabled.
     * @return <code>true</code> if quick view is enabled.
     */
    protected boolean isEnabled() {
        return this.enabled;
    }
    
    protected void setMoveAdapter(LineGraphMoveAdapter adapter) {
        this.adapter = adapter;
    }
    
    /**
     * The method allows to enable the mode selection-only. The feature allows
     * to adjust only horizontal scale axis when window of view is moved.
     * @param enable If true mode is enabled; otherwise defaul
     * behavior is allowed.
     */
    protected void setHorizontalSelectionOnly(boolean enable) {
        this.hSelection = enable;
    }
    
    /**
     * The daemon flag keeps this thread from holding the JVM open, and one timer thread runs the
     * tasks one after another.
     */
    private Timer updateTimer = new Timer("QuickView Timer", true);

    private UpdateTask updateTask;

    /**
     * Guards quickContent, updateRequested and performRepaint, which the UI thread and the timer
     * thread share.
     */
    private Object quickContentLock = new Object();

    /**
     * Set to null while an update is pending, so drawContent draws nothing until the task
     * publishes.
     */
    private Map<LineGraphDataSet, List<Point2D>> quickContent;
    
    /**
     * Published when the container returns null, so a finished update still differs from a pending
     * one.
     */
    private Map<LineGraphDataSet, List<Point2D>> emptyContent = new HashMap<LineGraphDataSet, List<Point2D>>();
    
    /**
     * Set by drawView when it drew during a pending update, so the task repaints once content
     * arrives.
     */
    private boolean performRepaint;
    
    private boolean updateRequested;
    
    /**
     * Performs operations related to update of contents displayed in view.
     * @param updAction action which should be performed with current content.
     */
    protected void updateView(Runnable updAction) {
        if(this.enabled) {
            // Compares against the size of the last scheduled update, which catches a resize even
            // when the data span is unchanged.
            boolean paintAreaChanged = (barWidth != this.quickArea.width) ||
                                (barHeight != this.quickArea.height);
    
            // Evaluated before the condition, so the preview X axis is refitted even when the size
            // alone already forces an update.
            boolean axisRangeChanged = adjustAxisXRange();
            if(paintAreaChanged || axisRangeChanged) {
                // Cancelling also cancels the old task's progress, so a preparation still running
                // can stop early.
                if(this.updateTask != null) {
                    this.updateTask.cancel();
                    this.updateTask = null;
                }
                this.updateTask = this.new UpdateTask(updAction);
                updateTimer.schedule(updateTask, 0);
                // Stored after scheduling, so repeated calls with the same size and data span do
                // nothing.
                this.barHeight = quickArea.height;
                this.barWidth = quickArea.width;
            }
        }
    }
    
    
    /**
     * The method gets a preffered height for the quick view.
     * @param availableHeight Available total graph area which can be used to
     * store the quick view.
     * @return Preffered height for graphs.
     */
    protected int getViewHeight(int availableHeight) {
        if (!this.enabled) {
            return 0;
        }
        // Takes 15% of the space, capped at 50. For 200 px this gives 30; for 30 px, round(4.5)=5
        // < 6 gives 0 (hidden); for 40 px it gives 6, which is raised to 8.
        int prefHeight = (int)Math.min( Math.round( availableHeight * 0.15), 50);
        if(prefHeight < 6) {
            return 0;
        }
        return Math.max(prefHeight, 8);
    }
    
    /**
     * Checks if mouse pointer is hovered above the quick view bar.
     * @param x X view coordinate of the mouse pointer.
     * @param y Y view coordinate of the mouse pointer.
     * @return <code>true</code> if hovered; <code>false</code> otherwise.
     */
    protected boolean isHovered(int x, int y) {
        if (this.enabled) {
            return quickArea.isIn(x, y);
        }
        return false;
    }
    
    /**
     * Performs moving operation based on mouse event.
     * @param x X view coordinate of event
     * @param y Y view coordinate of event
     */
    protected void mouseOn(int x, int y, boolean adjust) {
        if (this.enabled) {
            // The pointer is made relative to the strip and clamped to [0, width], so dragging
            // past the edge pins the target to the data limits.
            int transX = this.quickArea.getXinRec(x);
            transX = Math.max(0, Math.min(transX, this.quickArea.width));
            // Value under the pointer minus value at the window centre; shifting both main bounds
            // by this amount keeps the span and centres the window on the pointer.
            double deltaX = quick_axes_model.getXValue(this.quickArea.width, transX)
                       - quick_axes_model.getXValue(this.quickArea.width, viewWindow.center.x);
            if(this.adapter != null) {
                deltaX = this.adapter.moveHorizontal(axes_model.getMinX(),
                        axes_model.getMaxX(), deltaX);
            }
            
            this.axes_model.adjustXAxis(this.quickArea.width,
                    this.axes_model.getMinX() + deltaX, axes_model.getMaxX() + deltaX);
            
            if (!this.hSelection) {
                int transY = this.quickArea.getYinRec(y);
                transY = Math.max(0, Math.min(transY, this.quickArea.height));
                double deltaY = quick_axes_model.getYValue(this.quickArea.height, transY)
                          - quick_axes_model.getYValue(this.quickArea.height, viewWindow.center.y);
                if(this.adapter != null) {
                    deltaY = this.adapter.moveVertical(axes_model.getMinY(),
                            axes_model.getMaxY(), deltaY);
                }
                
                // The main Y axis is rescaled against the graph area height, not the strip height.
                this.axes_model.adjustYAxis(
                        this.graphArea.height, this.axes_model.getMinY() + deltaY, axes_model.getMaxY() + deltaY);
                
                GraphAxisModel axis = this.axes_model.getYAxisSecondary();
                // The secondary axis moves by the same fraction of its range. For example, a
                // primary range of 100 with deltaY 10 and a secondary range of 50 shifts the
                // secondary axis by 5.
                deltaY = (deltaY / axes_model.getYRange())*axis.getRange();
                axis.adjustAxis(axis.getMin() + deltaY, axis.getMax() + deltaY, this.graphArea.height);
            }
            if(adjust){
                this.axes_model.adjustAxisToReadableValues();
            }
        }
    }
    
    /**
     * Draw graph preview content
     */
    protected void drawView(){
        drawView(true);
    }

    /**
     * Draw graph preview content 
     */
    protected void drawView(boolean waitForContent) {
        // A zero height is what getViewHeight returns when the strip is too small or disabled.
        if(this.enabled && this.quickArea.height > 0) {
            // Runs first so the window rectangle matches the current main axes before anything is
            // painted.
            updateViewWindow();
            // Shadow and background are painted with no paint area set; after that, drawing is
            // confined to the strip.
            renderer.setPaintArea(null);
            quickArea.drawShadow(this.renderer);
            quickArea.fill(renderer, Color.LIGHT_GRAY);
            renderer.setPaintArea(this.quickArea);
            if(!this.container.isEmpty()){
                viewWindow.fill(renderer, renderer.getDefaultBackground());
            }
            synchronized(quickContentLock) {
                // Drawing during a pending update asks the task to repaint when its content is
                // ready.
                if(this.updateRequested) {
                    performRepaint = true;
                }
            }
            drawContent();
            if(!this.container.isEmpty()){
                viewWindow.drawWithCenter(renderer, QUICK_VIEW_WINDOW);
            }
            // The border is drawn after the paint area is cleared.
            renderer.setPaintArea(null);
            quickArea.draw(renderer, Color.GRAY);
        }
    }
    
    private void drawContent() {
        // Only the reference is taken under the lock; drawing happens outside it, so the timer
        // thread is not held up.
        Map<LineGraphDataSet, List<Point2D>> content = null;
        synchronized (quickContentLock) {
            if (quickContent != null) {
                content = quickContent;
            }
        }
    
        if (content != null) {
            renderer.setPaintArea(this.quickArea);
            for(LineGraphDataSet set : this.container.getAllGraphs()){
                LineGraphRenderer.drawGraph( renderer, content.get(set), set.getGraphColor(), set.getDrawingStyle(), 2);
            }
            
            // Replaces the vertical extent set by updateViewWindow with the span of the main Y range
            // on the quick Y axis.
            if (!this.hSelection) {
                GraphAxisModel yAxis = this.quick_axes_model.getYAxis();
                int posY = yAxis.getPosition(this.quickArea.height, this.axes_model.getMaxY());
                this.viewWindow.updatePosition(this.viewWindow.x, posY);
                this.viewWindow.update(this.viewWindow.width, posY - yAxis.getPosition(this.quickArea.height, this.axes_model.getMinY()));
            }
        }
    }
    
    private void updateViewWindow() {
        // Example: a strip 30 px high gives margin 2, posY 28 and height 26, so the window fills
        // the strip minus the margins.
        int margin = (this.quickArea.height < 20) ? 1 : 2;
        int posX1 = quick_axes_model.getXPosition(this.quickArea.width, this.axes_model.getMinX());
        int posX2 = quick_axes_model.getXPosition(this.quickArea.width, this.axes_model.getMaxX());
        
        int posY = this.quickArea.height - margin;
        int width = posX2 - posX1;
        int height = this.quickArea.height - 2 * margin;
        // Widens a narrow window to about 10 px around its centre. Width 4 gives a border of 3 on
        // each side and width 10; width 5 gives a border of 2 and width 9, because of integer
        // division.
        if (width < 10) {
            int border = (10 - width) / 2;
            posX1 = posX1 - border;
            posX2 = posX2 + border;
            width = posX2 - posX1;
        }
        
        viewWindow.updatePosition(posX1, posY);
        viewWindow.update(width, height);
    }
    
    /**
     * Fits the preview X axis to the earliest first and latest last X of the non-empty data sets,
     * using 0..1 when none has data. It returns whether the axis changed.
     */
    private boolean adjustAxisXRange() {
        double min = Double.MAX_VALUE;
        double max = Double.MIN_VALUE;
        boolean hasData = false;
        for(LineGraphDataSet data : this.container.getAllGraphs()) {
            if(!data.isEmpty()) {
                hasData = true;
                min = (min > data.getFirstValue().x) ? data.getFirstValue().x : min;
                max = (max < data.getLastValue().x) ? data.getLastValue().x : max;
            }
        }
        
        if (!hasData) {
            min = 0;
            max = 1;
        }
        // Exact comparison; an unchanged span returns false and no update is scheduled.
        if((this.quick_axes_model.getMinX() == min) && (this.quick_axes_model.getMaxX() == max)) {
            return false;
        }
        this.quick_axes_model.adjustXAxis(this.quickArea.width, min, max);
        return true;
    }
    
    /**
     * Background job that fits the preview axes and prepares the preview points; one instance is
     * scheduled per update.
     */
    private class UpdateTask extends TimerTask {

        Runnable updAct;
        
        private RenderingAsyncProgress.Progress quickProgress;
        
        public UpdateTask(Runnable updAct) {
            this.updAct = updAct;
            // Runs on the scheduling thread, so from this moment drawView shows no lines until
            // this task publishes.
            synchronized (quickContentLock) {
               quickContent = null;
               updateRequested = true;
            }
        }
        
        @Override
        public boolean cancel() {
            // quickProgress is created in run, so a task cancelled before it starts has no
            // progress, and the timer simply skips it.
            if(quickProgress != null) {
                quickProgress.cancel();
            }
            return super.cancel();
        }
        
        @Override
        public void run() {
            this.quickProgress = new RenderingAsyncProgress.Progress();
            if(this.quickProgress.isCanceled()) {
                return;
            }

            boolean dataAvailable = false;
            double minX = Double.MAX_VALUE;
            double maxX = 0;
            for (LineGraphDataSet graph : container.getAllGraphs()) {
                if (!graph.isEmpty()) {
                    dataAvailable = true;
                    Value2D firstValue = graph.getFirstValue();
                    Value2D lastValue = graph.getLastValue();
                    if (firstValue != null && minX > firstValue.x) {
                        minX = firstValue.x;
                    }
                    if (lastValue != null && maxX < lastValue.x) {
                        maxX = lastValue.x;
                    }
                }
                if (this.quickProgress.isCanceled()) {
                    return;
                }
            }

            if (dataAvailable) {
                // Padding of 1% of the preview X range as it stands before this call; a range of
                // 0..200 becomes -2..202. The Y axes get 10% padding around the main Y ranges.
                double space = quick_axes_model.getXRange() / 100; 
                quick_axes_model.adjustXAxis(quickArea.width, minX - space, maxX + space);
                space = quick_axes_model.getYRange()/10;
                quick_axes_model.adjustYAxis(quickArea.height, axes_model.getMinY() - space , axes_model.getMaxY() + space);
                space = quick_axes_model.getSecondaryYRange()/10;
                quick_axes_model.adjustSecondaryYAxis(quickArea.height, axes_model.getSecondaryMinY() - space, axes_model.getSecondaryMaxY() + space);
            }

            if (quickProgress.isCanceled()) {
                return;
            }

            // Possibly long work, done outside the lock; the progress lets cancel cut it short.
            Map<LineGraphDataSet, List<Point2D>> content = container.prepareGraphsForQuickView(quick_axes_model,
                    quickProgress, quickArea.width, quickArea.height);

            synchronized (quickContentLock) {
                // Rechecked under the lock, so a replaced task cannot overwrite the cleared state
                // its successor set.
                if (this.quickProgress.isCanceled()) {
                    return;
                }
                quickContent = (content == null) ? emptyContent : content;
                updateRequested = false;
                // The repaint and the caller's action are posted to the renderer's thread only if
                // a draw happened while this update was pending.
                if(performRepaint) {
                    renderer.asyncExec(new Runnable(){
                        @Override
                        public void run() {
                            drawContent();
                            UpdateTask.this.updAct.run();
                        }
                    });
                    performRepaint = false;
                }
            }
            
            if (this.quickProgress.isCanceled()) {
                return;
            }
           
            this.quickProgress.endTask();
        }
    }
}
