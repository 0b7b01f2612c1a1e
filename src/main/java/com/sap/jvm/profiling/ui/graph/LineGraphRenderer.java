/*
 * Turns line-graph data sets into pixel polygons and paints them through a Renderer, keeping one
 * RenderingContext per data set that is created by appendedGraph and dropped by the removal
 * callbacks. prepareGraphsForDrawing must run before drawGraph: it computes each registered
 * graph's polygon and stores it in the context that drawGraph later reads. Virtual data sets go
 * through a visible set that is rescaled or moved according to the saved screen state, while other
 * sets are averaged per pixel column from raw values. Emphasized points collected in that pass
 * feed both the diamond markers and the hit test by location. Cancellation stops the pass and
 * rolls the context's screen state back one step, and a canceled rescale is remembered in a
 * renderer-wide flag and retried later. prepareGraphsForQuickView builds polygons separately and
 * returns them without storing them.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.GraphAxisModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphVirtualDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.XYGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.geometry.Value2DExtended;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Renders line graphs and keeps a rendering context per data set.
 */
public class LineGraphRenderer implements XYGraphRenderer<LineGraphDataSet>, XYGraphContainerListener<LineGraphDataSet>
{
    // **********************************************************************
    //
    // RENDERING CONTEXT
    //
    // **********************************************************************

    /**
     * Internal class that stores data required when rendering graph.
     */
    public static class RenderingContext
    {
        /**
         * Aggregated values currently shown for a virtual data set; calculateGraphPolygon passes
         * this context to the data set's rescale or move call and then reads this list to build
         * the polygon.
         */
        private List<Value2DExtended> visibleSet = new ArrayList<Value2DExtended>();
        /**
         * Reading this set relies on points being added left to right:
         * getVisibleEmphasizedValueAtLocation stops at the first point lying beyond the cursor
         * tolerance.
         */
        private Set<Point2D> emphasizedPoints = new LinkedHashSet<Point2D>(); // Selected points, insertion order maintained due to tolerance
        /**
         * Pixel points from the last completed preparation pass; null until one completes, and
         * left unchanged when a pass is canceled.
         */
        private List<Point2D> drawnPolygon; //Polygon representing the graph

        /**
         * The fields from state to dataSize describe the screen the context was last rendered for;
         * saveScreenState copies them into stateRollback before overwriting them.
         */
        private int state = 0;
        private int width = 0;
        private double min;
        private double range;
        private long dataSize;
        /**
         * True only between a save and the first rollback, which limits restoring to one step
         * back.
         */
        private boolean rollBack;
        /**
         * Slots hold the previous state, width, min, range and data size in that order, all
         * widened to double, so stateRollBack can cast them back.
         */
        private double[] stateRollback = new double[5];

        /**
         * Saves the new rendering state into context.
         * 
         * @param size
         *            Size of the data set
         * @param xAxisModel
         *            Model of x-axis
         * @param graphArea
         *            Rectangle area
         * @param newState
         *            New rendering state
         * @return saved rendering state
         */
        public int saveScreenState(long size, GraphAxisModel xAxisModel, Rectangle graphArea, int newState)
        {
            // Snapshot the current values before overwriting them, so a canceled render can return
            // to what was last fully drawn. Example: a saved width of 800 is replaced by a
            // graphArea width of 1024, and stateRollBack brings back 800.
            stateRollback[0] = state;
            stateRollback[1] = width;
            stateRollback[2] = min;
            stateRollback[3] = range;
            stateRollback[4] = dataSize;

            // Arms a single rollback; a second save replaces the snapshot, so only the most recent
            // previous state can be restored.
            rollBack = true;

            width = graphArea.width;
            min = xAxisModel.getMin();
            range = xAxisModel.getRange();
            dataSize = size;
            state = newState;

            return state;
        }
        
        /**
         * Restores the values captured by the last saveScreenState at most once per save; later
         * calls do nothing until the next save, which makes a repeated call after a canceled pass
         * harmless.
         */
        public void stateRollBack()
        {
            if(rollBack)
            {
                state = (int) stateRollback[0];
                width = (int) stateRollback[1];
                min = stateRollback[2];
                range = stateRollback[3];
                dataSize = (long) stateRollback[4];
                //Do not allow further rollbacks
                rollBack = false;
            }
        }

        /**
         * @return current visible data set
         */
        public List<Value2DExtended> getVisibleSet()
        {
            return visibleSet;
        }

        /**
         * Resets visible data set
         */
        public void resetVisibleSet()
        {
            // Replaces the list rather than clearing it, so a list obtained earlier from
            // getVisibleSet keeps its old contents.
            visibleSet = new ArrayList<Value2DExtended>();
        }

        public int getScreenState()
        {
            return this.state;
        }

        public int getScreenWidth()
        {
            return width;
        }

        public double getMinXValue()
        {
            return min;
        }

        public double getXAxisRange()
        {
            return range;
        }

        public long getDataSize()
        {
            return dataSize;
        }
    }

    // **********************************************************************
    //
    // CONTEXTS
    //
    // **********************************************************************

    //
    // Map storing rendering context for created data sets
    //
    private final Map<LineGraphDataSet, RenderingContext> renContexts = new HashMap<LineGraphDataSet, RenderingContext>();

    //
    // Flag set if rendering of graphs has not finished in previous iteration due to e.g. thread cancellation.
    //
    private boolean notFinishedRescale;

    // **********************************************************************
    //
    // METHODS
    //
    // **********************************************************************

    /**
     * @param graph
     *            Graph
     * @return Gets the final items that represent the painted polygon of the specified {@link LineGraphDataSet}
     */
    public List<Point2D> getPaintedGraphPolygon(LineGraphDataSet graph)
    {
        // Expects the graph to have been appended, otherwise get returns null and this throws
        // NullPointerException. Returns the stored list itself, which is null before the first
        // completed preparation pass.
        return renContexts.get(graph).drawnPolygon;
    }

    /**
     * @param data
     *            Data set
     * @param x
     *            X coordinate
     * @param y
     *            Y coordinate
     * @return Emphasized point of the specified data within the tolerance around the x,y coordinate, or null
     */
    Point2D getVisibleEmphasizedValueAtLocation(LineGraphDataSet data, int x, int y)
    {
        // Pixels around a point that still count as a hit, in both x and y.
        final int tolerance = 4;

        if (renContexts.containsKey(data))
        {
            // The early exit assumes ascending x. Example with cursor x = 10: a point at x = 15
            // gives 11 > 10 and ends the search with null; a point at x = 5 gives 9 < 10 and is
            // skipped; a point at x = 12 with y within four pixels of the cursor is returned.
            for (Point2D point : renContexts.get(data).emphasizedPoints)
            {
                if (point.x - tolerance > x)
                {
                    return null;
                }
                else if (point.x + tolerance < x)
                {
                    continue;
                }

                if (x >= point.x - tolerance && x <= point.x + tolerance && y >= point.y - tolerance && y <= point.y + tolerance)
                {
                    return point;
                }
            }
        }

        // Also reached for an unregistered data set or when no point lies inside the box.
        return null;
    }

    /**
     * @param data
     *            Data set
     * @param model
     *            The XY axes model
     * @param width
     *            Rendering window width
     * @return Emphasized points of the data set
     */
    Set<Point2D> getEmphasizedPoints(LineGraphDataSet data, XYGraphAxesModel model, int width)
    {
        // The model and width arguments are not used; the stored set is returned as is and
        // requires a registered data set.
        return renContexts.get(data).emphasizedPoints;
    }

    /**
     * Clears in place, so each context keeps the same list and set objects; drawGraph then has an
     * empty polygon and no markers until the next preparation pass.
     */
    public void visualSetChaged()
    {
        // Reset drawn polygons and emphasized points sets
        for (Map.Entry<LineGraphDataSet, RenderingContext> e : renContexts.entrySet())
        {
            if (e.getValue().drawnPolygon != null)
            {
                e.getValue().drawnPolygon.clear();
            }
            if (e.getValue().emphasizedPoints != null)
            {
                e.getValue().emphasizedPoints.clear();
            }
        }
    }
    
    /**
     * Recomputes and stores the polygon of each graph that has a context, returning false as soon
     * as progress is canceled and true otherwise. graphs and secondaryAxis are parallel lists:
     * entry i of secondaryAxis selects the secondary y-axis for graph i.
     */
    public boolean prepareGraphsForDrawing(XYGraphAxesModel model, List<LineGraphDataSet> graphs, List<Boolean> secondaryAxis, Rectangle graphArea,
            RenderingAsyncProgress.Progress progress)
    {
        if (progress.isCanceled())
        {
            return false;
        }

        for (int i = 0; i < graphs.size(); i++)
        {
            LineGraphDataSet data = graphs.get(i);
            boolean secondary = secondaryAxis.get(i);

            GraphAxisModel yAxis = secondary ? model.getYAxisSecondary() : model.getYAxis();
            GraphAxisModel xAxis = model.getXAxis();

            if (progress.isCanceled())
            {
                return false;
            }

            List<Point2D> values;
            boolean emphasized = data.getType() == XYGraphDataSet.GraphType.EMPHASIZED;
            // Store state in rendering context, so we know what has been rendered
            RenderingContext renCtx = renContexts.get(data);

            // Data sets never passed to appendedGraph have no context and are skipped.
            if (renCtx != null)
            {
                // Reset emphasized points:
                if (emphasized)
                {
                    // A fresh set is created before the polygon pass fills it, so drawing and hit
                    // testing see only points from this pass.
                    renCtx.emphasizedPoints = new LinkedHashSet<Point2D>();
                }

                // Clean current polygon points:
                values = null;

                // Virtual data sets may reuse or update their visible set depending on the saved
                // screen state; other sets are averaged directly from raw values over the full
                // area.
                if (data instanceof LineGraphVirtualDataSet)
                {
                    values = calculateGraphPolygon((LineGraphVirtualDataSet) data, xAxis, yAxis, graphArea, progress, emphasized);
                }
                else
                {
                    values = calculateGraphPolygonAVG(data, xAxis, yAxis, graphArea.width, graphArea.height, emphasized);
                }

                // calculateGraphPolygon may already have rolled back; the rollback below is then a
                // no-op because a context rolls back at most once per save.
                if (progress.isCanceled())
                {
                    // Need to set it back as this state (either the same or changed)
                    // has not been fully rendered and we can't rely on the successful
                    // values of this state.
                    renCtx.stateRollBack();
                    // Graphs later in the list are not processed, and this graph keeps its
                    // previous polygon.
                    return false;
                }
                else
                {
                    renCtx.drawnPolygon = values;
                }
            }
        }

        return true;
    }

    /**
     * Paints the polygon stored by the last preparation pass, then, for emphasized graphs, a
     * diamond on each collected emphasized point. Nothing is drawn for an empty or unregistered
     * data set, and a null polygon is ignored by the static drawGraph.
     */
    public void drawGraph(LineGraphDataSet data, Renderer renderer, XYGraphAxesModel axes_model)
    {
        if (data.isEmpty() || !renContexts.containsKey(data))
        {
            return;
        }

        // Draw line segments
        // if emphasizeds are needed then calc them also

        boolean emphasized = data.getType() == XYGraphDataSet.GraphType.EMPHASIZED;
        LineGraphDataSet.GraphStyle style = data.getDrawingStyle();
        List<Point2D> values = renContexts.get(data).drawnPolygon;
        // Half-size in pixels of each point marker; see drawValues.
        int dataPointSize = 3;

        drawGraph(renderer, values, data.getGraphColor(), style, dataPointSize);

        if (emphasized)
        {
            if (style == LineGraphDataSet.GraphStyle.CONNECTED_POINTS || style == LineGraphDataSet.GraphStyle.CONNECTED_POINTS_DOTTED
                    || style == LineGraphDataSet.GraphStyle.DATA_POINTS)
            {
                // Emphasis markers become one pixel larger than the ordinary markers these styles
                // already draw, so they stay visible on top; with other styles they remain at 3.
                dataPointSize += 1;
            }

            // Draw the emphasized values
            drawValues(renContexts.get(data).emphasizedPoints, renderer, data.getValueColor(), dataPointSize);
        }
    }

    /**
     * Maps raw values covering the x-axis range to pixels and keeps one point per pixel column,
     * whose y is the running average of the pixel y values falling into it. Returns an empty list
     * for an empty or unregistered data set, or when the minimum's index is the last index.
     */
    private List<Point2D> calculateGraphPolygonAVG(LineGraphDataSet data, GraphAxisModel xAxis, GraphAxisModel yAxis, int width, int height,
            boolean emphasized)
    {
        RenderingContext rCtx = renContexts.get(data);
        List<Point2D> values = new ArrayList<Point2D>();

        if (data.isEmpty() || rCtx == null)
        {
            return values;
        }

        long idx = data.getIndexOfXValue(xAxis.getMin());
        // Starting at the last value leaves nothing to connect, so no polygon is produced.
        if (idx == data.getSize() - 1)
        {
            // We have finished
            return values;
        }
        else if (idx > 0)
        {
            idx -= 1; // So we can interpolate to current range
        }

        Set<Point2D> emphPoints = rCtx.emphasizedPoints;

        Value2D first = data.getValueAt(idx);
        Point2D point = new Point2D(xAxis.getPosition(width, first.x), yAxis.getPosition(height, first.y));
        values.add(point);

        int count = 1;
        // acc and count hold the pixel y sum and number of values in the current column; the
        // post-increment moves idx past the first value so the loop does not count it twice.
        int acc = yAxis.getPosition(height, data.getValueAt(idx++).y);
        // Index just past the value found for the axis maximum; the end bound below adds one more
        // and is capped at getSize().
        long toIdx = data.getIndexOfXValue(xAxis.getMax()) + 1;

        for (Value2D val : data.getValues(idx, Math.min(data.getSize(), toIdx + 1)))
        {
            int x = xAxis.getPosition(width, val.x);
            int y = yAxis.getPosition(height, val.y);

            // A value in a new pixel column starts a new point; any value whose x is not to the
            // right of the current point is averaged into it. Example: pixel y values 10, 20 and
            // 40 in one column give 15, then round(70 / 3) = 23.
            if (x > point.x)
            {
                point = new Point2D(x, y);
                values.add(point);
                acc = y;
                count = 1;
            }
            else
            {
                count++;
                acc += y;
                point.y = Math.round((float) acc / count);
            }

            // The column point itself is marked, not a separate point, so the marker follows the
            // column's averaged y. Values outside the y-axis range are not marked.
            if (emphasized && val.emphasized && yAxis.isInRange(val.y))
            {
                emphPoints.add(point);
            }
        }

        return values;
    }

    /**
     * For each pixel column keeps up to four points, entry, max, min and exit, so spikes within
     * one column remain visible instead of being averaged away. Used for virtual data sets when
     * their state check yields 0; emphasized values get their own point at their exact pixel.
     */
    private List<Point2D> calculateGraphPolygonMinMax(LineGraphDataSet data, GraphAxisModel xAxis, GraphAxisModel yAxis, int width, int height,
            boolean emphasized)
    {
        List<Point2D> values = new ArrayList<Point2D>();

        if (data.isEmpty() || !renContexts.containsKey(data))
        {
            return values;
        }

        long idx = data.getIndexOfXValue(xAxis.getMin());
        if (idx == data.getSize() - 1)
        {
            // We have finished
            return values;
        }
        else if (idx > 0)
        {
            idx -= 1; // So we can interpolate to current range
        }

        Set<Point2D> emphPoints = renContexts.get(data).emphasizedPoints;

        Value2D first = data.getValueAt(idx);
        Point2D pointEntry = new Point2D(xAxis.getPosition(width, first.x), yAxis.getPosition(height, first.y));
        Point2D pointExit = null;
        Point2D pointMin = null;
        Point2D pointMax = null;

        values.add(pointEntry);

        // Number of extra values seen in the current column; setting it to -1 on a new column lets
        // the increment at the loop end bring it back to 0.
        int counter = 0;
        long toIdx = data.getIndexOfXValue(xAxis.getMax()) + 1;
        for (Value2D val : data.getValues(idx, Math.min(data.getSize(), toIdx + 1)))
        {
            int x = xAxis.getPosition(width, val.x);
            int y = yAxis.getPosition(height, val.y);

            if (emphasized && val.emphasized && yAxis.isInRange(val.y))
            {
                Point2D pointEmph = new Point2D(x, y);
                emphPoints.add(pointEmph);
            }

            // Line segment
            if (x > pointEntry.x)
            {
                pointEntry = new Point2D(x, y);
                values.add(pointEntry);
                counter = -1;
            }
            else // Building polygon line entry -> max -> min -> exit -> entry
            {
                // The first three extra values each add a point; from the fourth on, no points are
                // added and only min, max and exit are adjusted, which works because they are the
                // same objects held in values.
                if (counter == 0)
                {
                    // First point
                    pointExit = new Point2D(x, y);
                    values.add(pointExit);
                }
                else if (counter == 1)
                {
                    // Second point (assign max)
                    pointMax = pointExit;
                    pointExit = new Point2D(x, y);
                    values.add(pointExit);
                }
                else if (counter == 2)
                {
                    // Third point (assign min)
                    pointMin = pointExit;
                    pointExit = new Point2D(x, y);
                    values.add(pointExit);

                    // Orders the two middle points so pointMax has the larger pixel y. Trace with
                    // pixel y 30 (entry) then 10, 50, 20, 40: the list grows to 30, 10, 50, 20 and
                    // the swap makes it 30, 50, 10, 20; the next value moves exit to 40, and the
                    // old exit 20 lies between 10 and 50, so nothing else changes.
                    if (pointMax.y < pointMin.y)
                    {
                        int tmpY = pointMax.y;
                        pointMax.y = pointMin.y;
                        pointMin.y = tmpY;
                    }
                }
                else
                {
                    // Exit
                    int oldExitY = pointExit.y;
                    // The previous exit is now an interior value, so it can only widen the min or
                    // the max.
                    pointExit.y = y;
                    // Now assigning correct pixel value to min/max points
                    if (oldExitY < pointMin.y)
                    {
                        pointMin.y = oldExitY;
                    }
                    else if (pointMax.y < oldExitY)
                    {
                        pointMax.y = oldExitY;
                    }
                }
            }
            counter++;
        }

        return values;
    }

    /**
     * Lets the data set classify the change of axis and area against the context, then rescales,
     * moves or keeps the visible set before converting it to pixels. Returns null and rolls back
     * the context state if progress is canceled during the update.
     */
    private List<Point2D> calculateGraphPolygon(LineGraphVirtualDataSet data, GraphAxisModel xAxis, GraphAxisModel yAxis, Rectangle graphArea,
            RenderingAsyncProgress.Progress progress, boolean emphasized)
    {
        // Check which method has to be used
        RenderingContext rCtx = renContexts.get(data);
        // The returned code comes from the data set's comparison with this context, and the same
        // context is passed to the rescale and move calls below.
        int state = data.determineStateChange(xAxis, graphArea, rCtx);

        switch (state)
        {
            case 0:
                // Code 0 bypasses the visible set and builds the min/max polygon straight from the
                // data; cancellation is then checked only by the caller.
                return calculateGraphPolygonMinMax(data, xAxis, yAxis, graphArea.width, graphArea.height, emphasized);
            case 1:
            case 2:
                data.rescaleVisibleSet(progress, xAxis, graphArea.width, rCtx);
                // The flag belongs to the renderer, not to one data set, so a canceled rescale of
                // any graph triggers a retry on a later pass for whichever virtual graph reaches
                // the default branch.
                notFinishedRescale = progress.isCanceled();
                break;
            case 3:
            case 4:
                // Codes 3 and 4 differ only in the boolean passed, which is true for 3; code 5
                // passes false like 4.
                data.moveVisibleSet(xAxis, graphArea.width, state == 3, rCtx);
                break;
            case 5:
                data.moveVisibleSet(xAxis, graphArea.width, false, rCtx);
                break;
            // Any other code leaves the visible set unchanged unless an earlier rescale was
            // canceled.
            default:
                // Check if the previous rendering finished successfully
                if (notFinishedRescale)
                {
                    // Keep rescaling while it is not canceled anymore
                    data.rescaleVisibleSet(progress, xAxis, graphArea.width, rCtx);
                    notFinishedRescale = progress.isCanceled();
                }
                break;
        }

        // Check if above resampling finished successfully
        if (progress.isCanceled())
        {
            // Need to set it back as this state (either the same or changed)
            // has not been fully rendered and we can't rely on the successful
            // values of this state.
            rCtx.stateRollBack();
            return null;
        }

        // Visible set has been changed, we need to recalculate polygon
        return calculateGraphPolygonALL(data, rCtx.getVisibleSet(), xAxis, yAxis, graphArea.width, graphArea.height, progress, emphasized);
    }

    /**
     * Converts visible-set entries to pixels: one point when an entry's entry and exit values are
     * equal, otherwise four points at the same x in the order entry, max, min, exit, matching the
     * min/max polygon. Returns null if canceled partway and an empty list for an unregistered data
     * set; progress may be null.
     */
    private List<Point2D> calculateGraphPolygonALL(LineGraphVirtualDataSet data, List<Value2DExtended> values, GraphAxisModel xAxis,
            GraphAxisModel yAxis, int width, int height, RenderingAsyncProgress.Progress progress, boolean emphasized)
    {
        ArrayList<Point2D> points = new ArrayList<Point2D>();

        if (!renContexts.containsKey(data))
        {
            return points;
        }

        Set<Point2D> emphPoints = renContexts.get(data).emphasizedPoints;

        for (Value2DExtended val : values)
        {
            if (progress != null && progress.isCanceled())
            {
                return null;
            }

            if (val.entry == val.exit)
            {
                // Optimization for values on same y-position
                int x = xAxis.getPosition(width, val.x);
                int y = yAxis.getPosition(height, val.y);

                if (emphasized && val.emphasized)
                {
                    // Emphasized value
                    Point2D p = new Point2D(x, y);
                    emphPoints.add(p);
                }

                points.add(new Point2D(x, y));
            }
            else
            {
                // More than one point
                int x = xAxis.getPosition(width, val.x);
                int yEntry = yAxis.getPosition(height, val.entry);
                int yExit = yAxis.getPosition(height, val.exit);
                int yMin = yAxis.getPosition(height, val.min);
                int yMax = yAxis.getPosition(height, val.max);

                // An aggregated emphasized entry is marked at its max pixel y.
                if (emphasized && val.emphasized)
                {
                    // Emphasized value -> use yMax
                    Point2D p = new Point2D(x, yMax);
                    emphPoints.add(p);
                }

                points.add(new Point2D(x, yEntry));
                points.add(new Point2D(x, yMax));
                points.add(new Point2D(x, yMin));
                points.add(new Point2D(x, yExit));
            }
        }

        return points;
    }

     /**
      * Draws a point list in the given style with antialiasing forced on, restoring the caller's
      * antialias setting afterwards; a null list draws nothing.
      */
     static void drawGraph(Renderer renderer, List<Point2D> values, Color color, LineGraphDataSet.GraphStyle graphStyle, int valuePointSize)
    {
        if (values != null)
        {
            boolean oldAntialias = renderer.isAntialiased();
            renderer.setAntialiased(true);
            renderer.setForeground(color);

            if (graphStyle == LineGraphDataSet.GraphStyle.LINES_FILLED)
            {
                renderer.setFillColor(color);
                renderer.setAlpha(50);
                // One buffer is reused for every segment. Each quad runs p1, p2, then down to y =
                // 0 under p2 and p1; for example p1 (10, 40) and p2 (12, 30) give (10, 40), (12,
                // 30), (12, 0), (10, 0).
                int[] points = new int[8];

                for (int i = 0; i < values.size() - 1; i++)
                {
                    Point2D p1 = values.get(i);
                    Point2D p2 = values.get(i + 1);

                    points[0] = p1.x;
                    points[1] = p1.y;
                    points[2] = p2.x;
                    points[3] = p2.y;
                    points[4] = p2.x;
                    points[5] = 0;
                    points[6] = p1.x;
                    points[7] = 0;

                    renderer.fillPolygon(points);
                }
                // Opacity is restored, but the fill color stays set to the graph color.
                renderer.setAlpha(255);
            }

            if (graphStyle == LineGraphDataSet.GraphStyle.CONNECTED_POINTS || graphStyle == LineGraphDataSet.GraphStyle.CONNECTED_POINTS_DOTTED
                    || graphStyle == LineGraphDataSet.GraphStyle.DATA_POINTS)
            {
                // Copying into a HashSet drops points that are equal under Point2D's equals before
                // the markers are drawn.
                drawValues(new HashSet<Point2D>(values), renderer, color, valuePointSize);
            }
            if (graphStyle != LineGraphDataSet.GraphStyle.DATA_POINTS)
            {
                if (graphStyle == LineGraphDataSet.GraphStyle.LINES_DOTTED || graphStyle == LineGraphDataSet.GraphStyle.CONNECTED_POINTS_DOTTED)
                {
                    renderer.setLineStyle(Renderer.LineType.LINE_DOT);
                    renderer.drawPolyline(values);
                    // The solid style is set back afterwards so later drawing on the same renderer
                    // is not dotted.
                    renderer.setLineStyle(Renderer.LineType.LINE_SOLID);
                }
                else
                {
                    renderer.drawPolyline(values);
                }
            }

            renderer.setAntialiased(oldAntialias);
        }
    }

    /**
     * Fills a diamond of half-width size around each point and restores the renderer's fill color
     * and antialias flag afterwards. Example with size 3 at (20, 50): corners (17, 50), (20, 53),
     * (23, 50), (20, 47).
     */
    private static void drawValues(Set<Point2D> values, Renderer renderer, Color color, int size)
    {
        // Mark emphasized values
        if (values != null && values.size() > 0)
        {
            Color fillColor = renderer.getFillColor();
            boolean antialias = renderer.isAntialiased();

            renderer.setFillColor(color);
            renderer.setAntialiased(true);

            for (Point2D val : values)
            {
                renderer.fillPolygon(new int[] { val.x - size, val.y, val.x, val.y + size, val.x + size, val.y, val.x, val.y - size });
            }

            renderer.setAntialiased(antialias);
            renderer.setFillColor(fillColor);
        }
    }

    /**
     * Creates a context only for a data set not yet present, so a repeated append keeps its
     * polygon, emphasized points and saved state.
     */
    public void appendedGraph(LineGraphDataSet graph)
    {
        if (!renContexts.containsKey(graph))
        {
            renContexts.put(graph, new RenderingContext());
        }
    }

    /**
     * Drops contexts only for the listed graphs; the removed graphs are then skipped by
     * preparation and drawing.
     */
    public void removedAllGraphs(ArrayList<LineGraphDataSet> graphs)
    {
        for (LineGraphDataSet graph : graphs)
        {
            renContexts.remove(graph);
        }
    }

    public void removedGraph(LineGraphDataSet graph)
    {
        renContexts.remove(graph);
    }

    /**
     * Builds polygons for all given graphs with emphasized passed as false, so this method stores
     * nothing in the contexts. Virtual sets use their entire visible set, with the value 100000
     * passed through unchanged. Returns null on cancellation, otherwise a map keyed by data set
     * that holds an empty list for an unregistered one.
     */
    public Map<LineGraphDataSet, List<Point2D>> prepareGraphsForQuickView(XYGraphAxesModel axes_model, List<LineGraphDataSet> allGraphs,
            List<Boolean> secondaryAxis, RenderingAsyncProgress.Progress progress, int width, int height)
    {
        Map<LineGraphDataSet, List<Point2D>> graphs = new HashMap<LineGraphDataSet, List<Point2D>>();

        for (int i = 0; i < allGraphs.size(); i++)
        {
            LineGraphDataSet set = allGraphs.get(i);
            boolean secondary = secondaryAxis.get(i);

            List<Point2D> graph;
            GraphAxisModel xAxis = axes_model.getXAxis();
            GraphAxisModel yAxis = secondary ? axes_model.getYAxisSecondary() : axes_model.getYAxis();

            if (progress != null && progress.isCanceled())
            {
                return null;
            }

            if (set instanceof LineGraphVirtualDataSet)
            {
                LineGraphVirtualDataSet data = (LineGraphVirtualDataSet) set;
                List<Value2DExtended> visibleSet = data.getEntireVisibleSet(progress, 100000, xAxis, width);
                graph = calculateGraphPolygonALL(data, visibleSet, xAxis, yAxis, width, height, progress, false);
            }
            else
            {
                graph = calculateGraphPolygonAVG(set, xAxis, yAxis, width, height, false);
            }

            if (progress != null && progress.isCanceled())
            {
                return null;
            }

            graphs.put(set, graph);
        }

        return graphs;
    }
}
