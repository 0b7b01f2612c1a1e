package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Arc;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

/**
 * Global parent graph class for pie graphs.
 * This contains the global graph functionality:
 * <WL>
 * <LI> Get the data set
 * <LI> Return the graph bounds (using {@link #getBounds()})
 * </WL>
 *
 */
public abstract class PieGraph
{
    /**
     * PieChart graph types.
     *
     */
    public enum GraphType
    {
        /**
         * Create a 2D pie chart.
         */
        Graph2D,

        /**
         * Create a 3D style pie chart.
         */
        Graph3D
    }

    protected Renderer renderer;
    protected PieSize pieSize;

    protected Rectangle paintCell;

    protected PieGraphDataSet data;

    private boolean isFixedTooltipTransparent = true;

    private double fillRatio;

    PieGraph(Renderer renderer, PieGraphDataSet data)
    {
        this.renderer = renderer;
        this.data = data;
        // paintCell must exist before PieSize is built, because the PieSize constructor reads
        // paintCell's width, height, x and y_end.
        this.paintCell = new Rectangle();
        this.pieSize = new PieSize();
        this.fillRatio = 0.65;
    }

    /*********************************************************************************************************************
     * abstract and extendable methods
     ********************************************************************************************************************/

    protected abstract int calculateDrawingAreaWidth(int cellWidth, int cellHeight);

    protected abstract int calculateDrawingAreaHeight(int cellWidth, int cellHeight);

    protected abstract void paintGraph(Rectangle paintCell, PieGraphToolTipProvider toolTipData);

    protected abstract void paintGraphTools(Rectangle paintCell, PieGraphToolTipProvider toolTipData);

    protected abstract int getDistance(PieGraphDataSet.PiePiece piece);

    /**
     * Recalculates the pie size with updated data.
     * 
     */
    protected void graphAreaResized()
    {
        // PieSize reads paintCell when it is built, so paintCell must hold the new size before
        // this is called.
        pieSize = new PieSize();
    }

    /*********************************************************************************************************************
     * special tooltip paint methods
     ********************************************************************************************************************/
    boolean isSimpleTooltip = true;

    /**
     * Draw the caption of a Piece at the given angle, starting from the point (x, y).
     */
    protected void drawCaption(int x, int y, int angle, int width, int height, double distance, String text)
    {
        if (isSimpleTooltip)
        {
            drawCaptionSimple(x, y, angle, width, height, distance, text);
        }
        else
        {
            if (text == null)
            {
                return;
            }

            // A negative angle stays negative here (for example -90 % 360 is -90), so it takes the
            // right-hand branch below.
            int ang = angle % 360;
            int cap_width = renderer.getStringWidth(text) + 8;
            int cap_heigh = renderer.getFontHeight() + 4;

            // The leader line runs from 0.75 to 1.25 times the distance, truncated to int; a
            // distance of 30 gives 22 and 37.
            int[] p1 = getPoint(x, y, ang, width, height, (int) (0.75 * distance));
            int[] p2 = getPoint(x, y, ang, width, height, (int) (1.25 * distance));
            int[] p3 = new int[] { 0, p2[1] };
            int[] p = new int[2];
            // Only angles strictly between 90 and 270 put the caption left of the elbow; 90 and
            // 270 themselves go right.
            if (ang > 90 && ang < 270)
            {
                p3[0] = p2[0] - 5;
                p = new int[] { p3[0] - cap_width - 6, p3[1] + cap_heigh / 2 };
            }
            else
            {
                p3[0] = p2[0] + 5;
                p = new int[] { p3[0] + 3, p3[1] + cap_heigh / 2 };
            }
            renderer.setForeground(Color.GRAY);
            renderer.drawLine(p1[0], p1[1], p2[0], p2[1]);
            renderer.drawLine(p2[0], p2[1], p3[0], p3[1]);
            // The two gray strips are drawn before the box, so the box covers any overlap with
            // them.
            if (isFixedTooltipTransparent)
            {
                // transparent box
                renderer.setAlpha(100);
                renderer.setFillColor(Color.GRAY);
                renderer.fillRectangle(p[0] + 3, p[1] - cap_heigh, cap_width, 3);
                renderer.fillRectangle(p[0] + cap_width, p[1] - 3, 3, cap_heigh - 3);
                renderer.setFillColor(Color.TOOLTIP_YELLOW);
                renderer.fillRectangle(p[0], p[1], cap_width, cap_heigh);
                // Alpha is reset to opaque so that the border, the text and any later drawing are
                // not translucent.
                renderer.setAlpha(255);
            }
            else
            {
                renderer.setFillColor(Color.TOOLTIP_LIGHT_YELLOW);
                renderer.fillRectangle(p[0], p[1], cap_width, cap_heigh);
            }

            renderer.setForeground(Color.BLACK);
            // The caller's antialias setting is saved and restored afterwards, so this caption
            // does not change it for later drawing.
            boolean oldAntialias = renderer.isAntialiased();
            renderer.setAntialiased(true);
            renderer.drawRectangle(p[0], p[1], cap_width, cap_heigh);
            renderer.drawString(text, p[0] + 4, p[1] - 2);
            renderer.setAntialiased(oldAntialias);
        }
    }

    /**
     * Unlike drawCaption, the leader starts at the full distance and ends at 1.15 times it, and
     * the text has no padding or box. A null text draws nothing.
     */
    private void drawCaptionSimple(int x,
                                   int y,
                                   int angle,
                                   int width,
                                   int height,
                                   double distance,
                                   String text)
    {
        if (text != null)
        {
            int ang = angle % 360;
            int cap_width = renderer.getStringWidth(text);
            int cap_heigh = renderer.getFontHeight() + 4;

            // The distance is passed unrounded here, while the 1.15 end point is truncated to int.
            int[] p1 = getPoint(x, y, ang, width, height, distance);
            int[] p2 = getPoint(x, y, ang, width, height, (int) (1.15 * distance));
            int[] p3 = new int[] { 0, p2[1] };
            int[] p = new int[2];
            if (ang > 90 && ang < 270)
            {
                p3[0] = p2[0] - 5;
                p = new int[] { p3[0] - cap_width - 6, p3[1] + cap_heigh / 2 };
            }
            else
            {
                p3[0] = p2[0] + 5;
                p = new int[] { p3[0], p3[1] + cap_heigh / 2 };
            }

            boolean oldAntialias = renderer.isAntialiased();
            renderer.setAntialiased(true);

            renderer.setForeground(Color.GRAY);
            renderer.drawLine(p1[0], p1[1], p2[0], p2[1]);
            renderer.drawLine(p2[0], p2[1], p3[0], p3[1]);

            renderer.setForeground(Color.BLACK);
            renderer.drawString(text, p[0] + 4, p[1] - 2);
            renderer.setAntialiased(oldAntialias);
        }
    }

    protected void enableTransparentFixedToolTips(boolean enable)
    {
        this.isFixedTooltipTransparent = enable;
    }

    /**
     * Calculate the x,y value of a position on a ellipse.
     * 
     * @param x
     *            ellipse center x
     * @param y
     *            ellipse center y
     * @param angle
     *            angle
     * @param r1
     *            ellipse extent on x axis
     * @param r2
     *            ellipse extent on y axis
     * @param distance
     *            radius from ellipse center to point
     * @return the rounded x and y coordinates of the point
     */
    protected int[] getPoint(double x, double y, double angle, double r1, double r2, double distance)
    {

        double rad = Math.toRadians(angle);

        // Only dy is scaled by r2 / r1, so a point at a given distance lies on an ellipse of that
        // shape. With angle 90, distance 50, r1 200 and r2 100, the result is (x, y + 25). An r1
        // of 0 makes the ratio non-finite.
        double dx = Math.cos(rad) * distance;
        double dy = Math.sin(rad) * distance * (r2 / r1);

        return new int[] { (int) Math.round(x + dx), (int) Math.round(y + dy) };
    }

    protected void drawAngleLine(double x, double y, double angle, double r1, double r2, double distance)
    {
        int[] p = getPoint(x, y, angle, r1, r2, distance);
        renderer.drawLine((int) Math.round(x), (int) Math.round(y), p[0], p[1]);
    }

    /*********************************************************************************************************************
     * Position and pie data methods
     ********************************************************************************************************************/
    protected Rectangle getEllipseRec()
    {
        return pieSize.viewRec;
    }

    /**
     * Returns the bounds (position and size) of this pie graph.
     * 
     * @return A {@link Rectangle} object with the actual pie graph size and position.
     */
    public abstract Rectangle getBounds();

    /**
     * Get the chart area on a specific position
     * 
     * @param pos
     *            value position in pie
     * @return chart area of the piece at that position
     */
    public Arc getArc(int pos)
    {
        // pos must be a valid index into the piece list.
        PieGraphDataSet.PiePiece p = (PieGraphDataSet.PiePiece) data.getPieces().get(pos);
        int start = p.getPiePositionAngle();
        int end = start + p.getAngle();

        Rectangle rect = getEllipseRec();

        if (p.isSelected())
        {
            // A selected piece is drawn pushed out from the center along its center angle, so its
            // arc is built around that shifted point. Hit tests therefore match the shifted piece.
            int distance = getDistance(p);
            int cAngle = p.getPieCenterAngle();

            int[] pos2D = getPoint(rect.center.x, rect.center.y, cAngle, rect.width, rect.height, distance);

            // The last argument is the end angle (start + angle), not the sweep.
            return new Arc(pos2D[0], pos2D[1], rect.width, rect.height, start, end);
        }

        return new Arc(rect.center.x, rect.center.y, rect.width, rect.height, start, end);
    }

    /**
     * Gets the {@link PieGraphDataSet} of this {@link PieGraph}
     *
     * @return The {@link PieGraphDataSet} object stored in this graph
     */
    public PieGraphDataSet getDataSet()
    {
        return data;
    }

    public int getPiePieceAt(int x, int y)
    {
        // Returns the index of the first piece in list order whose arc holds the point. It returns
        // -1 when the point is outside paintCell or hits no piece.
        if (paintCell.isIn(x, y))
        {
            for (int i = 0; i < data.getPieces().size(); i++)
            {
                if (getArc(i).contains(x, y))
                {
                    return i;
                }
            }
            return -1;
        }
        else
        {
            return -1;
        }
    }

    /*********************************************************************************************************************
     * Internal class
     ********************************************************************************************************************/

    /**
     * Helper class holding the pie dimensions calculated from the current paint cell.
     * 
     */
    protected class PieSize
    {
        Rectangle viewRec;
        Point2D center;
        int x, y, width, h_width, height, h_height;

        PieSize()
        {
            // Integer halving truncates, so a width of 121 gives h_width 60. For a 200x100 cell
            // whose drawing area is 120x60, center is (50, 100) and x is 40. Since y = center.y +
            // h_height, y is 80, and it is added to paintCell.y_end.
            center = new Point2D(paintCell.width / 2, paintCell.height / 2);
            width = calculateDrawingAreaWidth(paintCell.width, paintCell.height);
            h_width = width / 2;
            height = calculateDrawingAreaHeight(paintCell.width, paintCell.height);
            h_height = height / 2;
            x = center.x - h_width;
            y = center.y + h_height;
            viewRec = new Rectangle(paintCell.x + x, paintCell.y_end + y, width, height);
        }
    }

    public double getFillRatio()
    {
        return fillRatio;
    }

    public void setFillRatio(double fillRatio)
    {
        // No range check is applied; the default set in the constructor is 0.65.
        this.fillRatio = fillRatio;
    }

}
