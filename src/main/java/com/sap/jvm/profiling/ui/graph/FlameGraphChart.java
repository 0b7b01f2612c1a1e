/*
 * Draws an interactive flame graph as four stacked screen areas: an x-axis strip, the graph
 * itself, a quick-view overview strip, and a zoom and pan control drawn over the graph. It also
 * turns mouse input into changes of the visible part of the data. The container calls the
 * anonymous action listener, which lays out the areas on resize and paints them, restoring saved
 * screens unless the force-redraw flags ask for fresh painting. A mouse press stores a numeric
 * left action, and drag and release handlers act on it. Every zoom or move builds one resize
 * event, applies it to both graph and quick view, and sets the graph redraw flag.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.FlameGraphAxis;
import com.sap.jvm.profiling.ui.graph.axes.FlameGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.dataset.FlameGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor;
import com.sap.jvm.profiling.ui.graph.mouse.AbstractMouseActionController;
import com.sap.jvm.profiling.ui.graph.renderer.ChartsContainerActionListener;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Point;

/**
 * Shows at most one data set at a time: flameGraph, quickView and resizeAndMoveControl stay null
 * until addGraph, and most methods below dereference them, so they must only run once a graph has
 * been added.
 */
public final class FlameGraphChart extends GraphContainerChart<FlameGraphDataSet> {

    /**
     * Source of the renderer shared by all painters, and the target of the refresh calls that the
     * mouse handlers queue with asyncExec.
     */
    private final GraphChartContainer chartsContainer;

    /**
     * Passed unchanged to each new FlameGraphQuickView created by addGraph.
     */
    private final String messageVerticalViewSizeTooSmall;

    /**
     * Shared between the paint code and the mouse, zoom and provider methods; it decides whether
     * repaintDrawingArea paints afresh or restores the screens saved by the last fresh paint.
     */
    private final FlameGraphChartForceRedraw forceRedraw = new FlameGraphChartForceRedraw();

    /**
     * Assigned only in resizedDrawingArea from the cell's entire area; every other area is derived
     * from it there, and repaintDrawingArea uses it as the first paint area.
     */
    private Rectangle mainArea;

    /**
     * These rectangles are final and only ever changed in place through update or copy, so the
     * references held by ANCHORS keep following each new layout.
     */
    private final Rectangle graphArea = new Rectangle();
    private final Rectangle graphClippArea = new Rectangle();
    private final Rectangle xAxisArea = new Rectangle();
    private final Rectangle quickViewArea = new Rectangle();
    private final Rectangle resizeAndMoveControlArea = new Rectangle();

    /**
     * Created in addGraph alongside flameGraph and quickView; its hit zones exist only after its
     * first paint call.
     */
    private FlameGraphResizeAndMoveControl resizeAndMoveControl;

    private final FlameGraphAxis xAxis;
    private FlameGraph flameGraph;
    private FlameGraphQuickView quickView;

    /**
     * Lower bound for the visible width when zooming in: resizeTimeAxis never shrinks below it and
     * refuses to zoom further once the width equals it exactly.
     */
    static final short MINIMAL_LENGTH_X_IN_DATA_UNIT = 10;

    /**
     * Handed to the layout listeners together with mainArea at the end of each layout pass in
     * resizedDrawingArea.
     */
    private final Rectangle[] allChartAreas = new Rectangle[]{mainArea, graphArea, graphClippArea,
        xAxisArea, quickViewArea, resizeAndMoveControlArea};

    /**
     * Holds the last press position and the numeric left action between a press, the following
     * drags and the release; the drag handlers re-anchor it after each successful step so later
     * deltas are incremental.
     */
    private AbstractMouseActionController mouseController = new AbstractMouseActionController();

    /**
     * Notified in insertion order; addMouseListener keeps each listener at most once.
     */
    private final List<FlameGraphMouseListener> mouseListeners =
            new LinkedList<FlameGraphMouseListener>();

    /**
     * Looked up with flameGraph.data, so a provider only takes effect while its data set is the
     * one currently shown; a missing entry makes mouseHovered show no graph tooltip.
     */
    private final Map<FlameGraphDataSet, FlameGraphToolTipProvider> toolTipsProviders =
            new HashMap<FlameGraphDataSet, FlameGraphToolTipProvider>();

    /**
     * Passed to paintGraph and paintQuickView for the shown data set; the value is null when no
     * provider was set for it.
     */
    private final Map<FlameGraphDataSet, FlameGraphColorProvider> colorProviders =
            new HashMap<FlameGraphDataSet, FlameGraphColorProvider>();

    /**
     * Used for the x-axis captions, the x-axis hover tooltip and the 'from - to [duration]' resize
     * tooltips of the shown data set.
     */
    private final Map<FlameGraphDataSet, FlameGraphAxisCaptionProvider> xAxisCaptionProviders =
            new HashMap<FlameGraphDataSet, FlameGraphAxisCaptionProvider>();

    /**
     * One anchor per corner of graphArea, numbered 0 to 3 from right-top clockwise;
     * getDefaultLegedPosition returns index 1, the right-bottom corner.
     */
    private final LegendPositionAnchor [] ANCHORS = new LegendPositionAnchor[]{
            new LegendPositionAnchor.GraphAreaAnchor(
                    LegendPositionAnchor.PinCorner.RIGHT_TOP, graphArea, 0),
            new LegendPositionAnchor.GraphAreaAnchor(
                    LegendPositionAnchor.PinCorner.RIGHT_BOTTOM, graphArea, 1),
            new LegendPositionAnchor.GraphAreaAnchor(
                    LegendPositionAnchor.PinCorner.LEFT_BOTTOM, graphArea, 2),
            new LegendPositionAnchor.GraphAreaAnchor(
                    LegendPositionAnchor.PinCorner.LEFT_TOP, graphArea, 3)
    };

    /**
     * Only stores the collaborators and builds the x axis; no graph exists yet, so painting and
     * mouse handling depend on a later addGraph.
     */
    public FlameGraphChart(GraphChartContainer chartsContainer, String messageVerticalViewSizeTooSmall) {
        this.chartsContainer = chartsContainer;
        this.messageVerticalViewSizeTooSmall = messageVerticalViewSizeTooSmall;
        this.xAxis = new FlameGraphAxis(this.chartsContainer.getRenderer());
    }

    @Override
    public String getAccessibleControlName() {
        return "Fire Burn Graph Widget"; //$NON-NLS-1$
    }

    @Override
    public String getAccessibleStateText() {
        return "Use the non-graphical representation"; //$NON-NLS-1$
    }

    /**
     * The FlameGraphChart must be completely redrawn from time to time. It cannot be pure reused from the screen
     * buffer.
     */

    private final static class FlameGraphChartForceRedraw {
        /**
         * Start as true so the first repaint paints the axis, graph and quick view instead of
         * restoring screens that were never saved.
         */
        private volatile boolean redrawGraphArea = true;
        private volatile boolean redrawQuickView = true;
        /**
         * Set while a selection is being dragged in the x-axis area; repaintDrawingArea then draws
         * paintGraphSelection over the graph, whether the graph was freshly painted or restored.
         */
        private volatile boolean drawGraphSelection = false;

        /**
         * Touches only the two redraw flags; the selection overlay flag keeps its value.
         */
        private void setAllTo(boolean redraw) {
            redrawGraphArea = redraw;
            redrawQuickView = redraw;
        }

        /**
         * Used after a layout change and after a color provider change, when both saved screens
         * are out of date; it also drops any pending x-axis selection overlay.
         */
        private void redrawAll() {
            setAllTo(true);
            drawGraphSelection = false;
        }
    }

    /**
     * Draws the round pan control, the zoom axis with its plus, minus and knob, and answers hit
     * tests for them. Hit zones are rebuilt on every paint, so getToolTip, getMouseDownLeftAction
     * and isIn must only run after paint. All coordinates are relative to
     * resizeAndMoveControlArea.
     */
    private final class FlameGraphResizeAndMoveControl {
        /**
         * The pan circle is 40 px across; the hit test also accepts the outer line pixel, so
         * points closer than 21 px to the center count as inside.
         */
        private static final int RADIUS_OF_MOVE_CONTROL_CIRCLE = 20;
        private static final int DIAMETER_OF_MOVE_CONTROL_CIRCLE = 2 * RADIUS_OF_MOVE_CONTROL_CIRCLE;
        private static final int RADIUS_OF_MOVE_CONTROL_CIRCLE_PLUS_THICKNESS_OF_CIRCLE_LINE =
                RADIUS_OF_MOVE_CONTROL_CIRCLE + 1;
        /**
         * Width and height of the square hit zone around each arrow and around the plus and minus
         * buttons.
         */
        private static final int EDGE_LENGTH_OF_AREA_FOR_MOVE_TOOLTIP = 10;

        /**
         * These codes share the mouse controller's single left-action value with codes 1, 5, 6, 8
         * and 9 set in mouseDownLeft, so they must not collide with those; 0 means no zone was
         * hit.
         */
        private static final int MOUSE_DOWN_PLUS = 101;
        private static final int MOUSE_DOWN_MINUS = 102;
        private static final int MOUSE_DOWN_MOVE = 103;
        private static final int MOUSE_DOWN_LEFT = 104;
        private static final int MOUSE_DOWN_RIGHT = 105;
        private static final int MOUSE_DOWN_UP = 106;
        private static final int MOUSE_DOWN_DOWN = 107;

        /**
         * Share of the total width currently visible, from 0 to 100, copied from
         * quickView.getPercentageXLength on each repaint; it places the knob and feeds the knob
         * tooltip and the drag zoom.
         */
        private float percentageWidth;

        private final Renderer renderer;

        private Rectangle squareCircumscribingMoveControlCircle;
        /**
         * Center of the pan circle, computed in paint and used by the distance test for hits
         * inside the circle.
         */
        Point centerOfMoveControlCircle;

        private Rectangle left;
        private Rectangle right;
        private Rectangle up;
        private Rectangle down;
        private Rectangle moveAxis;
        private Rectangle plus;
        private Rectangle minus;
        private Rectangle move;

        private FlameGraphResizeAndMoveControl(final Renderer renderer) {
            this.renderer = renderer;
        }

        private void setPercentageWidth(float percentageWidth) {
            this.percentageWidth = percentageWidth;
        }

        /**
         * Positions are offsets from renderer.getHeight(), so the control keeps its place relative
         * to the paint area's height. A rectangle's y is its upper edge, and shapes further down
         * have smaller y. With a height of 460, the circle's square starts at (5, 455) and its
         * center is (25, 435).
         */
        private void paint() {
            //TODO: Paint in the middle of resizeAndMoveControlArea

            renderer.setLineWidth(2);
            renderer.setFillColor(Color.WHITE);
            renderer.setForeground(Color.DARK_GRAY);

            int heightOfDrawingArea = renderer.getHeight();
            // The square is 40 by 40 px and reaches from y = h - 5 down to h - 45; the center
            // therefore lies one radius below its upper edge.
            squareCircumscribingMoveControlCircle = new Rectangle(5, heightOfDrawingArea - 5,
                    DIAMETER_OF_MOVE_CONTROL_CIRCLE, DIAMETER_OF_MOVE_CONTROL_CIRCLE);
            centerOfMoveControlCircle =
                    new Point(squareCircumscribingMoveControlCircle.x + RADIUS_OF_MOVE_CONTROL_CIRCLE,
                            squareCircumscribingMoveControlCircle.y - RADIUS_OF_MOVE_CONTROL_CIRCLE);

            // Draw and fill move area
            renderer.setAntialiased(true);
            // The outline is drawn first and then filled with the white fill color, using full 0
            // to 360 degree arcs.
            renderer.drawArc(squareCircumscribingMoveControlCircle.x, squareCircumscribingMoveControlCircle.y,
                    DIAMETER_OF_MOVE_CONTROL_CIRCLE, DIAMETER_OF_MOVE_CONTROL_CIRCLE, 0, 360);
            renderer.fillArc(squareCircumscribingMoveControlCircle.x, squareCircumscribingMoveControlCircle.y,
                    DIAMETER_OF_MOVE_CONTROL_CIRCLE, DIAMETER_OF_MOVE_CONTROL_CIRCLE, 0, 360);

            // Draw move arrows & rotation area
            left = new Rectangle(8, heightOfDrawingArea - 20, EDGE_LENGTH_OF_AREA_FOR_MOVE_TOOLTIP,
                    EDGE_LENGTH_OF_AREA_FOR_MOVE_TOOLTIP);
            // Each arrow is two strokes meeting at its tip; its hit zone is the 10 by 10 rectangle
            // assigned just before the strokes, and the zones need not coincide with the drawn
            // tips.
            renderer.drawLine(10, heightOfDrawingArea - 25, 15, heightOfDrawingArea - 20);
            renderer.drawLine(10, heightOfDrawingArea - 25, 15, heightOfDrawingArea - 30);
            right = new Rectangle(33, heightOfDrawingArea - 20, EDGE_LENGTH_OF_AREA_FOR_MOVE_TOOLTIP,
                    EDGE_LENGTH_OF_AREA_FOR_MOVE_TOOLTIP);
            renderer.drawLine(40, heightOfDrawingArea - 25, 35, heightOfDrawingArea - 20);
            renderer.drawLine(40, heightOfDrawingArea - 25, 35, heightOfDrawingArea - 30);
            up = new Rectangle(20, heightOfDrawingArea - 8, EDGE_LENGTH_OF_AREA_FOR_MOVE_TOOLTIP,
                    EDGE_LENGTH_OF_AREA_FOR_MOVE_TOOLTIP);
            renderer.drawLine(25, heightOfDrawingArea - 10, 20, heightOfDrawingArea - 15);
            renderer.drawLine(25, heightOfDrawingArea - 10, 30, heightOfDrawingArea - 15);
            down = new Rectangle(20, heightOfDrawingArea - 33, EDGE_LENGTH_OF_AREA_FOR_MOVE_TOOLTIP,
                    EDGE_LENGTH_OF_AREA_FOR_MOVE_TOOLTIP);
            renderer.drawLine(25, heightOfDrawingArea - 40, 20, heightOfDrawingArea - 35);
            renderer.drawLine(25, heightOfDrawingArea - 40, 30, heightOfDrawingArea - 35);
            // Antialiasing is turned off again so that the axis, buttons and knob are drawn with
            // crisp edges.
            renderer.setAntialiased(false);

            // Draw Width Control area
            moveAxis = new Rectangle(23, heightOfDrawingArea - 70, 4, 109);
            // The axis is 4 px wide and 109 px tall, reaching from h - 70 down to h - 179; its
            // height also converts drag distances into percentages in
            // zoomTimeAxisAccordingToMouseMove.
            renderer.drawRectangle(moveAxis.x, moveAxis.y, moveAxis.width, moveAxis.height);
            renderer.fillRectangle(moveAxis.x, moveAxis.y, moveAxis.width, moveAxis.height);

            //Draw plus
            plus = new Rectangle(20, heightOfDrawingArea - 60, EDGE_LENGTH_OF_AREA_FOR_MOVE_TOOLTIP,
                    EDGE_LENGTH_OF_AREA_FOR_MOVE_TOOLTIP);
            // The plus button sits at the upper end of the axis; the two strokes form a cross 6 px
            // wide and 6 px tall.
            renderer.drawRectangle(plus.x, plus.y, plus.width, plus.height);
            renderer.fillRectangle(plus.x, plus.y, plus.width, plus.height);
            renderer.drawLine(22, heightOfDrawingArea - 65, 28, heightOfDrawingArea - 65);
            renderer.drawLine(25, heightOfDrawingArea - 62, 25, heightOfDrawingArea - 68);

            //draw minus
            minus = new Rectangle(20, heightOfDrawingArea - 179, EDGE_LENGTH_OF_AREA_FOR_MOVE_TOOLTIP,
                    EDGE_LENGTH_OF_AREA_FOR_MOVE_TOOLTIP);
            // The minus button sits at h - 179, the lower end of the axis, so zoom in is at the
            // top and zoom out at the bottom.
            renderer.drawRectangle(minus.x, minus.y, minus.width, minus.height);
            renderer.fillRectangle(minus.x, minus.y, minus.width, minus.height);
            renderer.drawLine(22, heightOfDrawingArea - 184, 28, heightOfDrawingArea - 184);

            //draw move.
            move = new Rectangle(20, heightOfDrawingArea - 72 - (int) percentageWidth, 10, 5);
            // The knob moves down the axis by one pixel per visible percent: at 0 % its top is at
            // h - 72, at 25 % at h - 97, and at 100 % at h - 172.
            renderer.drawRectangle(move.x, move.y, move.width, move.height);
            renderer.fillRectangle(move.x, move.y, move.width, move.height);

            // The control draws with a 2 px line, so the width is set back to 1 px for whatever
            // paints after it.
            renderer.setLineWidth(1);
        }

        /**
         * Plain Euclidean distance truncated to int; for example a point 3 px right and 4 px above
         * the center gives 5.
         */
        private int distanceToCenterOfMoveControlCircle(int xinRec, int yinRec) {
            return (int) Math.sqrt(Math.pow(xinRec - centerOfMoveControlCircle.x, 2)
                    + Math.pow(yinRec - centerOfMoveControlCircle.y, 2));
        }

        /**
         * Zones are tested in a fixed order and the first hit wins. Null means no zone was hit, so
         * mouseHovered falls back to the graph tooltip. The empty string for the bare axis or
         * circle blocks that fallback, and mouseHovered then shows nothing. The knob text cuts the
         * value to two decimals by integer truncation: 33.456 becomes 'Visible are 33.45%'.
         */
        private String getToolTip(int xinRec, int yinRec) {
            String toolTip = null;
            if (plus.isIn(xinRec, yinRec)) {
                toolTip = "Zoom in";
            } else if (minus.isIn(xinRec, yinRec)) {
                toolTip = "Zoom out";
            } else if (move.isIn(xinRec, yinRec)) {
                // round the percentage to 2 digits after decimal point
                toolTip = new StringBuilder("Visible are ").append((int) (percentageWidth * 100f) / 100f)
                        .append("%").toString();
            } else if (left.isIn(xinRec, yinRec)) {
                toolTip = "Move left";
            } else if (right.isIn(xinRec, yinRec)) {
                toolTip = "Move right";
            } else if (up.isIn(xinRec, yinRec)) {
                toolTip = "Move up";
            } else if (down.isIn(xinRec, yinRec)) {
                toolTip = "Move down";
            } else if (moveAxis.isIn(xinRec, yinRec) || liesInMoveControlCircle(xinRec, yinRec)) {
                toolTip = ""; // if moveAxis or moveControlCircle clicked show empty tooltip
            }
            return toolTip;
        }

        /**
         * With down true, as on a press, a move action needs a hit on the knob. With down false,
         * as when hovering or releasing, any point on the axis counts. mouseUpLeft compares the
         * stored press action with the result at the release point, so a knob press released
         * anywhere on the axis still counts as a move. Returns 0 when no zone is hit.
         */
        private int getMouseDownLeftAction(int xinRec, int yinRec, boolean down) {
            int action = 0;
            if (plus.isIn(xinRec, yinRec)) {
                action = MOUSE_DOWN_PLUS;
            } else if (minus.isIn(xinRec, yinRec)) {
                action = MOUSE_DOWN_MINUS;
            } else if ((down && move.isIn(xinRec, yinRec)) || (!down && moveAxis.isIn(xinRec, yinRec))) {
                action = MOUSE_DOWN_MOVE;
            } else if (left.isIn(xinRec, yinRec)) {
                action = MOUSE_DOWN_LEFT;
            } else if (right.isIn(xinRec, yinRec)) {
                action = MOUSE_DOWN_RIGHT;
            } else if (up.isIn(xinRec, yinRec)) {
                action = MOUSE_DOWN_UP;
            } else if (this.down.isIn(xinRec, yinRec)) {
                action = MOUSE_DOWN_DOWN;
            }
            return action;
        }

        /**
         * Runs the chart operation for an action code and passes on whether the visible part
         * changed; height is the vertical mouse offset in pixels and is only used for the knob
         * drag.
         */
        private boolean perform(int action, int height) {
            switch (action) {
                case MOUSE_DOWN_PLUS:
                    return FlameGraphChart.this.zoomTimeAxisIn();
                case MOUSE_DOWN_MINUS:
                    return FlameGraphChart.this.zoomTimeAxisOut();
                case MOUSE_DOWN_MOVE:
                    return zoomTimeAxisAccordingToMouseMove(height);
                case MOUSE_DOWN_LEFT:
                    return FlameGraphChart.this.moveLeft();
                case MOUSE_DOWN_RIGHT:
                    return FlameGraphChart.this.moveRight();
                case MOUSE_DOWN_UP:
                    return FlameGraphChart.this.moveUp();
                case MOUSE_DOWN_DOWN:
                    return FlameGraphChart.this.moveDown();
                default:
                    return false;
            }
        }

        /**
         * A downward drag (positive height) zooms in and an upward drag zooms out. Example:
         * percentageWidth 50 and a 10 px drag give 100 * 10 / 109 = 9.17 %, so the factor is (50 -
         * 9.17) / 50 = 0.82. A negative height makes the factor greater than 1. Dragging by at
         * least the visible percentage yields no change.
         */
        private boolean zoomTimeAxisAccordingToMouseMove(int height) {
            if (height == 0) {
                //nothing to do
                return false;
            } else if (height < 0 && FlameGraphChart.this.getCurrentPercentageOfMaximalHorizontalSize() == 100f) {
                //Input out of bound, 100% is not to be exceeded
                return false;
            }

            // Multiplication happens in int before the cast, then float division; for example
            // height 10 gives 1000 / 109 = 9.17.
            float percentageOfMoveAxisHeight = (float) (100 * height) / moveAxis.height;

            // The guard keeps the zoom factor positive; a negative percentage always passes it and
            // produces a factor above 1, which resizeTimeAxis treats as zoom out.
            if (percentageWidth > percentageOfMoveAxisHeight) {
                float zoomingFactor = (1.0f * (percentageWidth - percentageOfMoveAxisHeight)) / percentageWidth;
                if (zoomingFactor > 0.0f) {
                    return FlameGraphChart.this.resizeTimeAxis(zoomingFactor);
                }
            }
            return false;
        }

        /**
         * True for a point on any zone of the control, including the circle; getVisiblePieceAt
         * uses it so that clicks on the control never reach the graph.
         */
        boolean isIn(int xinRec, int yinRec) {
            if (plus.isIn(xinRec, yinRec)) {
                return true;
            } else if (minus.isIn(xinRec, yinRec)) {
                return true;
            } else if (move.isIn(xinRec, yinRec)) {
                return true;
            } else if (left.isIn(xinRec, yinRec)) {
                return true;
            } else if (right.isIn(xinRec, yinRec)) {
                return true;
            } else if (up.isIn(xinRec, yinRec)) {
                return true;
            } else if (down.isIn(xinRec, yinRec)) {
                return true;
            } else if (moveAxis.isIn(xinRec, yinRec)) {
                return true;
            } else if (liesInMoveControlCircle(xinRec, yinRec)) { // Part of moveControlCircle
                return true;
            } else {
                return false;
            }

        }

        /**
         * The bounding square is tested first as a quick pre-check, then the distance decides, so
         * the square's corners outside the circle are not counted.
         */
        private boolean liesInMoveControlCircle(int xinRec, int yinRec) {
            if (squareCircumscribingMoveControlCircle.isIn(xinRec, yinRec)) { // Part of
                                                                              // square-circumscribingMoveControlCircle
                if (distanceToCenterOfMoveControlCircle(xinRec, yinRec)
                        < RADIUS_OF_MOVE_CONTROL_CIRCLE_PLUS_THICKNESS_OF_CIRCLE_LINE) { // Part of Move
                                                                                         // Control Circle
                    return true;
                }
            }
            return false;
        }

    }


    /**
     * Receives all container callbacks: layout, painting and mouse events. The mouse handlers
     * route each event by which area contains the point. Changes are applied at once, and the
     * refresh is queued with asyncExec on the renderer.
     */
    private final ChartsContainerActionListener actionListener =
            new ChartsContainerActionListener() {

                // Remembers the last applied layout so that identical resize callbacks return
                // early and keep the saved screens.
                private volatile Rectangle lastMainArea = null;

                @Override
                public void resizedDrawingArea(Renderer r, GraphChartContainer.DisplayCell cell) {

                    // The cell's entire area is compared field by field with the previous layout;
                    // only a real change re-lays out and forces a full redraw.
                    final Rectangle newMainArea = cell.getEntireArea();
                    if (lastMainArea != null &&
                            newMainArea.x == lastMainArea.x && newMainArea.width == lastMainArea.width &&
                            newMainArea.y == lastMainArea.y && newMainArea.height == lastMainArea.height) {
                        return;
                    }

                    mainArea = newMainArea;

                    // Example with mainArea (0, 600, 800, 600) and a row count plus quick-view
                    // frame below 90: the quick view is max(90, ...) = 90 high, capped at 600 / 3
                    // = 200. The x axis becomes (0, 600, 799, 30). Reading the row count requires
                    // flameGraph to be set.
                    final int xAxisAreaHeightInPixel = 30;
                    final int rightSpacingMainAreaInPixel = 1;
                    xAxisArea.update(mainArea.x, mainArea.y, mainArea.width - rightSpacingMainAreaInPixel, xAxisAreaHeightInPixel);

                    // quickViewHeight is at least 90 pixels, or enough for all rows plus the frame
                    // surrounding the resize-rectangle...
                    int quickViewHeightInPixel = Math.max(90,
                            flameGraph.data.getRows().size() + FlameGraphQuickView.getVerticalSpaceUsedByQuickViewFrameInPixels());

                    // ...but at most a third of the main area may be taken
                    quickViewHeightInPixel = Math.min(quickViewHeightInPixel,
                            (mainArea.height / 3));

                    // The graph lies right under the 30 px axis and above the quick view; in the
                    // example it is (0, 570, 799, 480).
                    graphArea.update(mainArea.x, (mainArea.y - xAxisAreaHeightInPixel), mainArea.width - rightSpacingMainAreaInPixel,
                            mainArea.height - xAxisAreaHeightInPixel - quickViewHeightInPixel);

                    // The clip rectangle covers the whole main area and is passed with graphArea
                    // whenever the graph or a selection is painted.
                    graphClippArea.copy(mainArea);

                    // The control area is inset 10 px from the graph's left and upper edges, 90 px
                    // wide and 20 px shorter than the graph; in the example it is (10, 560, 90,
                    // 460).
                    resizeAndMoveControlArea.update(mainArea.x + 10, mainArea.y - xAxisAreaHeightInPixel - 10,
                            90,
                            (mainArea.height - xAxisAreaHeightInPixel - quickViewHeightInPixel - 20));

                    // The quick view fills the bottom strip: its upper edge is the main area's
                    // bottom plus its height, (0, 90, 799, 90) in the example.
                    quickViewArea.update(mainArea.x, mainArea.y - mainArea.height + quickViewHeightInPixel,
                            mainArea.width - rightSpacingMainAreaInPixel, quickViewHeightInPixel);

                    // Listeners are told about the new layout only after all areas have been
                    // updated.
                    notifyLayoutListener(mainArea, allChartAreas);

                    lastMainArea = mainArea.clone();

                    // Saved screens were taken at the old sizes, so both graph and quick view must
                    // be painted afresh on the next repaint.
                    forceRedraw.redrawAll();
                }

                @Override
                public void repaintDrawingArea(Renderer r) {
                    // Clearing the whole main area first means nothing from the previous frame
                    // remains, even when a screen is restored next.
                    r.setPaintArea(mainArea);
                    r.clearDrawingArea();
                    // Without a graph only the cleared area remains; this is also the path refresh
                    // takes after removeAllGraphs.
                    if (flameGraph == null || quickView == null) {
                        clearPaintAreaInOrderToAvoidProblemsInMethodsReferringToThePaintAreaLaterOn(r);
                        return;
                    }

                    // The axis range is the graph's selected x interval, from offset to offset +
                    // width.
                    if (forceRedraw.redrawGraphArea) {
                        r.setPaintArea(xAxisArea);

                        xAxis.paintAxis(flameGraph.getSelectedOffsetXInDataUnit(),
                                flameGraph.getSelectedOffsetXInDataUnit() + flameGraph.getSelectedWidthInDataUnit(),
                                xAxisCaptionProviders.get(flameGraph.data));
                        // The fresh axis and graph are saved so that later repaints with the flag
                        // cleared can use restoreScreen instead of painting again.
                        r.saveScreen(xAxisArea, xAxis);

                        r.setPaintArea(graphArea, graphClippArea);

                        flameGraph.paintGraph(colorProviders.get(flameGraph.data));
                        r.saveScreen(graphArea, flameGraph);

                        forceRedraw.redrawGraphArea = false;

                        // The quick view learns the visible part from the graph after painting, so
                        // its frame matches what was just drawn.
                        quickView.setVisibleGraphPartInDataUnit(flameGraph.createFlameGraphResizeEvent());
                    } else {
                        r.restoreScreen(xAxis, xAxisArea);
                        r.restoreScreen(flameGraph, graphArea);
                    }

                    // draw selection - execute even if both graphArea and quickView are cached
                    if (forceRedraw.drawGraphSelection) {
                        // Overlays are drawn after save or restore, so they never become part of
                        // the saved graph screen and vanish once their flag or list is cleared.
                        r.setPaintArea(graphArea, graphClippArea);
                        flameGraph.paintGraphSelection();
                    }

                    // draw piece selections
                    if (!selectedPieces.isEmpty()) {
                        // Pieces chosen through setSelection are outlined on every repaint until a
                        // new list replaces them.
                        r.setPaintArea(graphArea, graphClippArea);
                        flameGraph.paintSelection(selectedPieces);
                    }

                    if (forceRedraw.redrawQuickView) {
                        // The quick view is painted afresh only after a layout or provider change;
                        // zooming and moving only set redrawGraphArea.
                        r.setPaintArea(quickViewArea);
                        quickView.paintQuickView(colorProviders.get(flameGraph.data));
                        r.saveScreen(quickViewArea, quickView);
                        forceRedraw.redrawQuickView = false;
                    } else {
                        r.restoreScreen(quickView, quickViewArea);
                    }
                    //always executed if a drawing operation is triggered
                    r.setPaintArea(quickViewArea);
                    // The visible-part frame in the quick view changes with every zoom or move, so
                    // it is drawn on every repaint, on top of a restored or fresh quick view.
                    quickView.paintQuickViewSelection();

                    r.setPaintArea(resizeAndMoveControlArea);
                    // The knob position is refreshed from the quick view before painting, and
                    // paint also rebuilds all hit zones of the control.
                    resizeAndMoveControl.setPercentageWidth(quickView.getPercentageXLength());
                    resizeAndMoveControl.paint();

                    // Leaves no paint area set, so code that later paints without setting one does
                    // not reuse the last area.
                    clearPaintAreaInOrderToAvoidProblemsInMethodsReferringToThePaintAreaLaterOn(r);
                }

                private void clearPaintAreaInOrderToAvoidProblemsInMethodsReferringToThePaintAreaLaterOn(Renderer r) {
                    //TODO: Safe concept for paint area?
                    r.setPaintArea(null);
                }

                @Override
                public void postRestoredScreen(Renderer r) {
                    //not used by this  container chart
                }

                @Override
                public void mouseUpRight(Renderer r, int x, int y, GraphChartContainer.DisplayCell cell) {
                    // A right release outside the graph area still notifies listeners, with a null
                    // piece.
                    if (graphArea.isIn(x, y)) {
                        final FlameGraphDataSet.FlamePiece flamePiece = getVisiblePieceAt(r, x, y);
                        notifyAboutMouseRightClick(flamePiece);
                    } else {
                        notifyAboutMouseRightClick(null);
                    }
                }

                @Override
                public void mouseUpLeft(final Renderer r, int x, int y, GraphChartContainer.DisplayCell cell) {
                    // The press position and action are read first, because the branches below
                    // compare them with the release point.
                    int mouseControllerDownLeftX = mouseController.getDownLeftX();
                    int mouseControllerDownLeftY = mouseController.getDownLeftY();
                    int mouseControllerLeftAction = mouseController.getLeftAction();

                    // Any release ends the x-axis selection overlay; the next repaint no longer
                    // draws it.
                    forceRedraw.drawGraphSelection = false; // disable selection in XAxis

                    // A control action runs only when both press and release lie in the control
                    // area and the release point maps to the same action as the press.
                    if (resizeAndMoveControlArea.isIn(x, y) &&
                            resizeAndMoveControlArea.isIn(mouseControllerDownLeftX, mouseControllerDownLeftY) &&
                            mouseControllerLeftAction == resizeAndMoveControl.
                            getMouseDownLeftAction(resizeAndMoveControlArea.getXinRec(x), resizeAndMoveControlArea.getYinRec(y), false)
                            ) {
                        // Only do resizing if mouse has moved and has not left the area:
                        int height = y - mouseControllerDownLeftY; // to know by how much we have to zoom
                        // Height is the vertical distance from press to release; a refresh is
                        // queued only when perform reports a change of the visible part.
                        if (resizeAndMoveControl.perform(mouseControllerLeftAction, height))
                        {
                            //If time axes has changed refresh view
                            r.asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    chartsContainer.refresh();
                                }
                            });
                        }
                    } else if (mouseControllerLeftAction == 1 && // selection started in the x-axis area
                            xAxisArea.isIn(mouseControllerDownLeftX, mouseControllerDownLeftY)) {
                        // Action 1 was stored by a press in the x-axis area; the release then
                        // commits the span between press and release as the new visible part.
                        mouseUpLeftInXAxisArea(r, x);

                    } else if (graphArea.isIn(x, y) && graphArea.isIn(mouseControllerDownLeftX, mouseControllerDownLeftY)) {
                        // fire selection event without relying on the previous mouse moves
                        final FlameGraphDataSet.FlamePiece flamePiece = getVisiblePieceAt(r, x, y);
                        // Press and release must both be in the graph area; getVisiblePieceAt may
                        // return null, and listeners are notified with that null.
                        notifyAboutMouseLeftClick(flamePiece);
                    }
                }

                /**
                 * Returns tooltip text in the format 'from - to [duration]'.
                 */
                private String buildResizeToolTip(FlameGraphResizeEvent resizeEvent, long majorIntervalWidthInDataUnit) {
                    // Formats start, end and length with the caption provider of the shown data,
                    // which must be set. Example: offset 200 and length 800 give captions for 200,
                    // 1000 and 800.
                    final String startingToolTip = xAxisCaptionProviders.get(flameGraph.data).provideCaption(
                            resizeEvent.getOffsetXInDataUnit(), majorIntervalWidthInDataUnit);
                    final String stoppingToolTip = xAxisCaptionProviders.get(flameGraph.data).provideCaption(
                            resizeEvent.getOffsetXInDataUnit() + resizeEvent.getLengthXInDataUnit(),
                            majorIntervalWidthInDataUnit);
                    final String lengthToolTip = xAxisCaptionProviders.get(flameGraph.data).provideCaption(
                            resizeEvent.getLengthXInDataUnit(), majorIntervalWidthInDataUnit);

                    return startingToolTip + " - " + stoppingToolTip + " [" + lengthToolTip + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                }


                // Converts a pixel drag in the quick view into a resize event. It applies the
                // event when the graph accepts it as a change, and queues a full refresh,
                // optionally showing a tooltip with the new range. Returns true only when the
                // visible part changed.
                private boolean moveInQuickView(final Renderer r, int toX, int toY, int fromX, int fromY,
                        FlameGraphResizeEventType resizeEventType, boolean drawToolTip) {

                    int moveXInPixel = toX - fromX;
                    // The quick view counts y the other way round, so an upward drag (smaller y)
                    // gives a positive moveYInPixel.
                    int moveYInPixel = fromY - toY; // adjust to Y top-down

                    // move
                    if (moveXInPixel != 0 || moveYInPixel != 0) {

                        // The resize type tells the quick view whether to move the frame or drag
                        // its left or right border; a null event means no change is possible.
                        final FlameGraphResizeEvent resizeEvent = quickView.createFlameGraphResizeEvent(moveXInPixel, moveYInPixel,
                                resizeEventType);

                        // setVisibleGraphPartInDataUnit on the graph reports whether the visible
                        // part really changed; only then is the quick view synchronized and the
                        // graph repainted.
                        if (resizeEvent != null && flameGraph.setVisibleGraphPartInDataUnit(resizeEvent)) {
                            // if visible portion has changed
                            quickView.setVisibleGraphPartInDataUnit(resizeEvent);
                            forceRedraw.redrawGraphArea = true;
                            // The major interval is read now so that the tooltip built later in
                            // the queued task uses the axis state of this step.
                            final long majorIntervalWidthInDataUnit = xAxis.getMajorIntervalWidthInDataUnit();

                            //Display refresh is required if time axis is moved
                            r.asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    chartsContainer.refresh(/*redrawCompletely*/ true);

                                    // show tooltip for resize/move if visible part has really changed
                                    if (drawToolTip) {
                                        r.provideToolTip(toX, toY,
                                                buildResizeToolTip(resizeEvent, majorIntervalWidthInDataUnit));
                                    }
                                }
                            });
                            // change has happened, set new position
                            return true;
                        }
                    }
                    return false;
                }

                // Commits an x-axis selection: the span between press and release is clamped to
                // the graph area. The graph turns it into a resize event, and a refresh is queued
                // only if the visible part changed.
                private boolean mouseUpLeftInXAxisArea(final Renderer r, int x) {
                    // do move in xAxis area:
                    // resize FlameGraph in x-direction according to mouse position

                    Point startAndEndCoordinates = deriveAdmissibleStartAndEndCoordinates(x,
                            mouseController.getDownLeftX());
                    // Zero when the mouse was released where it was pressed or was clamped onto
                    // the press point; such a release changes nothing.
                    int newWidthInPixel = startAndEndCoordinates.y - startAndEndCoordinates.x;

                    if (newWidthInPixel > 0) {
                        // The start is converted to a coordinate relative to graphArea before the
                        // graph maps pixels to data units.
                        final FlameGraphResizeEvent resizeEvent = flameGraph.createFlameGraphResizeEvent(
                                graphArea.getXinRec(startAndEndCoordinates.x),
                                newWidthInPixel);

                        if (flameGraph.setVisibleGraphPartInDataUnit(resizeEvent)) {
                            // Selected graph part has changed --> update quickview
                            quickView.setVisibleGraphPartInDataUnit(resizeEvent);
                            forceRedraw.redrawGraphArea = true;

                            //Display refresh is required if time axis is moved
                            r.asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    chartsContainer.refresh();
                                }
                            });

                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public void mouseMovedByRightPressed(final Renderer r, int x, int y, GraphChartContainer.DisplayCell cell) {
                    //Do nothing
                }

                @Override
                public void mouseMovedByLeftPressed(final Renderer r, int x, int y, GraphChartContainer.DisplayCell cell) {
                    // The press data comes from mouseDownLeft; the drag branches below depend on
                    // the action code stored there.
                    int mouseControllerDownLeftX = mouseController.getDownLeftX();
                    int mouseControllerDownLeftY = mouseController.getDownLeftY();
                    int mouseControllerLeftAction = mouseController.getLeftAction();

                    switch (mouseControllerLeftAction) {
                        // Dragging in the x-axis area only previews the span through
                        // setSelectedGraphPartInPixel and a tooltip; the visible part changes on
                        // release in mouseUpLeftInXAxisArea. The press point stays fixed, so the
                        // span always starts at the press.
                        case 1: {
                            // do move in xAxis area:
                            // resize FlameGraph in x-direction according to mouse position
                            if (xAxisArea.isIn(mouseControllerDownLeftX, mouseControllerDownLeftY)) {
                                r.setCursor(Renderer.CursorType.CURSOR_RESIZE);

                                Point startAndEndCoordinates = deriveAdmissibleStartAndEndCoordinates(x, mouseControllerDownLeftX);
                                int newWidthInPixel = startAndEndCoordinates.y - startAndEndCoordinates.x;

                                if (newWidthInPixel > 0) {

                                    // All mouse coordinates relative to graphArea:
                                    final int fromXinRect = graphArea.getXinRec(startAndEndCoordinates.x);
                                    flameGraph.setSelectedGraphPartInPixel(fromXinRect, newWidthInPixel);
                                    final FlameGraphResizeEvent resizeEvent =
                                            flameGraph.createFlameGraphResizeEvent(fromXinRect,newWidthInPixel);
                                    final long majorIntervalWidthInDataUnit = xAxis.getMajorIntervalWidthInDataUnit();

                                    r.asyncExec(new Runnable() {
                                        @Override
                                        public void run() {
                                            chartsContainer.refresh(/*redrawCompletely*/ true);
                                            r.provideToolTip(x, y, buildResizeToolTip(resizeEvent, majorIntervalWidthInDataUnit));
                                        }
                                    });
                                }
                            } // else if out of bounds, then do nothing
                            break;
                        }
                        // Codes 9, 5 and 6 are the quick-view move, left-border and right-border
                        // drags; getFromAction maps the code to the matching resize type.
                        case 5:
                        case 6:
                        case 9: {
                            //Move/resize quickview!
                            if (quickViewArea.isIn(x, y) && quickViewArea.isIn(mouseControllerDownLeftX, mouseControllerDownLeftY)
                                    ) {
                                // Only do resize if mouse has moved and has not left the area:
                                if (moveInQuickView(r, x, y, mouseControllerDownLeftX, mouseControllerDownLeftY,
                                        FlameGraphResizeEventType.getFromAction(mouseControllerLeftAction), /* drawToolTip*/ true)
                                        ) {
                                    // Graph part has really moved
                                    // set fromX and fromY to current coordinates
                                    mouseController.mouseDownLeft(x, y);
                                    // The press point is moved to the current mouse position so
                                    // the next drag step only applies the new movement.
                                    mouseController.setLeftAction(mouseControllerLeftAction);
                                }
                            }
                            break;
                        }
                        // Code 8 drags the visible part inside the graph area, in both directions
                        // at once.
                        case 8: {
                            // drag the visible part inside the graph area
                            if (graphArea.isIn(x, y) && graphArea.isIn(mouseControllerDownLeftX, mouseControllerDownLeftY)
                                    ) {
                                r.setCursor(Renderer.CursorType.CURSOR_MOVE);

                                // Vertical movement is scaled by 0.08 and cut to an int: a 50 px
                                // drag gives 4, while anything under 13 px gives 0.
                                final int heightInPixel = (int) ((y - mouseControllerDownLeftY) * 0.08);
                                // Dragging right by 20 px gives -20, which lowers the x offset so
                                // the content follows the pointer.
                                final int widthInPixel = mouseControllerDownLeftX - x;
                                // Only do move if mouse has moved and has not left the area:
                                if (heightInPixel != 0 || widthInPixel != 0) {
                                    // Change has actually happened
                                    if (move(widthInPixel, heightInPixel)) {
                                        // change has happened, set new position
                                        mouseController.mouseDownLeft(x, y);
                                        mouseController.setLeftAction(mouseControllerLeftAction);

                                        r.asyncExec(new Runnable() {
                                            @Override
                                            public void run() {
                                                chartsContainer.refresh(/*redrawCompletely*/ true);
                                            }
                                        });
                                    }
                                }
                            }
                            break;
                        }
                        // Dragging the knob zooms step by step; each accepted step re-anchors the
                        // press point and forces a full graph redraw.
                        case FlameGraphResizeAndMoveControl.MOUSE_DOWN_MOVE: {
                            if (resizeAndMoveControlArea.isIn(x, y) &&
                                    resizeAndMoveControlArea.isIn(mouseControllerDownLeftX, mouseControllerDownLeftY)
                                    ) {
                                // Only do resizing if mouse has moved and has not left the area:
                                int height = y - mouseControllerDownLeftY; // to know by how much we have to zoom
                                if (resizeAndMoveControl.perform(mouseControllerLeftAction, height))
                                {
                                    // change has happened, set new position
                                    mouseController.mouseDownLeft(x, y);
                                    mouseController.setLeftAction(mouseControllerLeftAction);
                                    forceRedraw.redrawGraphArea = true;
                                    //If time axes has changed refresh view
                                    r.asyncExec(new Runnable() {
                                        @Override
                                        public void run() {
                                            chartsContainer.refresh(/*redrawCompletely*/ true);
                                        }
                                    });
                                }
                            }
                            break;
                        }
                        default:
                    }
                }

                // Clamps the span between press and current x to the graph area and returns it as
                // Point(start, end). With graphArea x 0 and width 799 and a press at 300: x = -20
                // gives (0, 300), x = 200 gives (200, 300), x = 900 gives (300, 799).
                private Point deriveAdmissibleStartAndEndCoordinates(int x, int mouseControllerDownLeftX) {
                    // Calculate startAndEndCoordinate in admissible range:
                    int fromX, toX;
                    int minimalAdmissibleXOnDisplay = graphArea.x;
                    int maximalAdmissibleXOnDisplay = minimalAdmissibleXOnDisplay + graphArea.width;

                    if (x < minimalAdmissibleXOnDisplay) {
                        // zoom to left border:
                        fromX = minimalAdmissibleXOnDisplay;
                        toX = mouseControllerDownLeftX;
                    } else {
                        // zooming inside of graphArea is allowed:
                        if (x < mouseControllerDownLeftX) {
                            fromX = x;
                            toX = mouseControllerDownLeftX;
                        } else {
                            fromX = mouseControllerDownLeftX;
                            if (x > maximalAdmissibleXOnDisplay) {
                                // zoom to right border is allowed, because it is not at maximum in Xaxis:
                                toX = maximalAdmissibleXOnDisplay;
                            } else {
                                toX = x;
                            }
                        }
                    }
                    Point startAndEndCoordinates = new Point(fromX, toX);
                    return startAndEndCoordinates;
                }

                @Override
                public void mouseMoved(Renderer r, int x, int y, GraphChartContainer.DisplayCell cell) {

                    // In the quick view the cursor shows move or resize; elsewhere in it the
                    // cursor is left unchanged, and the method returns without checking the other
                    // areas.
                    if (quickViewArea.isIn(x, y)) {

                        final int xinRec = quickViewArea.getXinRec(x);
                        final int yinRec = quickViewArea.getYinRec(y);

                        if (quickView.isInMoveArea(xinRec, yinRec)) {
                            r.setCursor(Renderer.CursorType.CURSOR_MOVE);
                        } else if (quickView.isInLeftResizeArea(xinRec, yinRec) || quickView.isInRightResizeArea(xinRec, yinRec)) {
                            r.setCursor(Renderer.CursorType.CURSOR_RESIZE);
                        }
                        return;
                    }

                    // Over any zone of the control the cursor is reset with null and the graph
                    // below is not examined.
                    if (resizeAndMoveControlArea.isIn(x, y)) {

                        /* resizeAndMoveControlArea */
                        int action = resizeAndMoveControl.getMouseDownLeftAction(resizeAndMoveControlArea.getXinRec(x),
                                resizeAndMoveControlArea.getYinRec(y), false);
                        if (action != 0) {
                            r.setCursor(null);
                            return;
                        }
                    }

                    // The select cursor is set only over a visible piece; the cursor is not reset
                    // when no piece is under the mouse.
                    if (graphArea.isIn(x, y)) {
                        final FlameGraphDataSet.FlamePiece visiblePiece = getVisiblePieceAt(r, x, y);
                        if (visiblePiece != null) {
                            r.setCursor(Renderer.CursorType.CURSOR_SELECT);
                        }
                    }
                }

                @Override
                public void mouseHovered(Renderer r, int x, int y, GraphChartContainer.DisplayCell cell) {

                    // Null means no tooltip found yet; the control tooltip takes priority over the
                    // graph tooltip.
                    String toolTip = null;

                    if (graphArea.isIn(x, y)) {

                        //Have a look at the possible tooltips for resizeAndMoveControl... :
                        if (resizeAndMoveControlArea.isIn(x, y)) {
                            toolTip = resizeAndMoveControl.getToolTip(resizeAndMoveControlArea.getXinRec(x), resizeAndMoveControlArea.getYinRec(y));
                        }

                        // Only a null result from the control falls through to the graph; an empty
                        // string from the control keeps the graph tooltip hidden.
                        if (toolTip == null) {
                            // ... else display tooltip for current element in FlameGraph

                            if (flameGraph == null)
                            {
                               return;
                            }
                            FlameGraphToolTipProvider flameGraphToolTipProvider = toolTipsProviders.get(flameGraph.data);
                            if (flameGraphToolTipProvider == null) {
                                return;
                            }
                            final FlameGraphDataSet.FlamePiece flamePiece = getVisiblePieceAt(r, x, y);
                            if (flamePiece == null) {
                                return;
                            }
                            toolTip = flameGraphToolTipProvider.provideToolTip(flameGraph.data, flamePiece);

                        }
                    } else if (xAxisArea.isIn(x, y)) {
                        // The x-axis tooltip needs the caption provider of the shown data; without
                        // one nothing is shown.
                        FlameGraphAxisCaptionProvider flameGraphAxisCaptionProvider = xAxisCaptionProviders.get(flameGraph.data);
                        if (flameGraphAxisCaptionProvider == null){
                            return;
                        }
                        toolTip = xAxis.getToolTip(xAxisArea.getXinRec(x), flameGraphAxisCaptionProvider);
                    }

                    // Empty strings are filtered here, which is how the control suppresses
                    // tooltips over its bare axis and circle.
                    if(toolTip != null && toolTip.length() > 0) {
                        r.provideToolTip(x, y, toolTip);
                    }
                }

                @Override
                public void mouseDownRight(Renderer r, int x, int y, GraphChartContainer.DisplayCell cell) {
                    // Only the position is recorded; right clicks act on release in mouseUpRight.
                    mouseController.mouseDownRight(x, y);
                }

                // Returns null over the control so clicks and hovers on it never select a piece.
                // The hit test uses control-relative coordinates whether or not the point lies in
                // the control area. As a side effect the paint area is set to graphArea before the
                // graph is asked.
                private FlameGraphDataSet.FlamePiece getVisiblePieceAt(Renderer renderer, int x, int y) {
                    if (flameGraph != null) {
                        if (resizeAndMoveControl.isIn(
                                resizeAndMoveControlArea.getXinRec(x), resizeAndMoveControlArea.getYinRec(y))) {
                            //don't forward to flameGraph
                            return null;
                        }
                        // set the clip
                        renderer.setPaintArea(graphArea);
                        return flameGraph.getVisiblePieceAt(graphArea.getXinRec(x), graphArea.getYinRec(y));
                    }
                    return null;
                }


                @Override
                public void mouseDownLeft(Renderer r, int x, int y, GraphChartContainer.DisplayCell cell) {
                    // The press position is recorded first, so every later branch and the drag
                    // handlers see it even when no action code is set.
                    mouseController.mouseDownLeft(x, y);

                    if (quickViewArea.isIn(x, y)) {

                        final int xinRec = quickViewArea.getXinRec(x);
                        final int yinRec = quickViewArea.getYinRec(y);

                        // A press in the quick view outside its move and resize zones stores no
                        // new action, and the method still returns early.
                        if (quickView.isInMoveArea(xinRec, yinRec)) {
                            mouseController.setLeftAction(9); // move in quick view
                        } else if (quickView.isInLeftResizeArea(xinRec, yinRec)) {
                            mouseController.setLeftAction(5); // resize left border in quick view
                        } else if (quickView.isInRightResizeArea(xinRec, yinRec)) {
                            mouseController.setLeftAction(6); // resize right border in quick view
                        }
                        return;
                    }

                    if (resizeAndMoveControlArea.isIn(x, y)) {
                        /* resizeAndMoveControlArea*/
                        int action = resizeAndMoveControl.getMouseDownLeftAction(resizeAndMoveControlArea.getXinRec(x), resizeAndMoveControlArea.getYinRec(y), true);
                        // Only a press that hits a control zone claims the event; otherwise the
                        // checks fall through to the axis and graph areas, since the control lies
                        // over the graph.
                        if (action > 0)
                        {
                            mouseController.setLeftAction(action);
                            return;
                        }
                    }

                    if (xAxisArea.isIn(x, y)) {
                        // Action 1 starts an x-axis selection and turns on the selection overlay
                        // for the following repaints.
                        mouseController.setLeftAction(1); // selection in the x-axis area
                        forceRedraw.drawGraphSelection = true;
                        //TODO: fast selection w/wo forced resize
                    } else if (graphArea.isIn(x, y)) {
                        // Action 8 starts a drag in the graph area; the graph is marked for fresh
                        // painting.
                        mouseController.setLeftAction(8); // drag inside the graph area
                        forceRedraw.redrawGraphArea = true;
                        //TODO: fast selection w/wo forced resize
                    }
                }

                @Override
                public void mouseDoubleClicked(Renderer r, int x, int y, GraphChartContainer.DisplayCell cell) {
                    // Double clicks count only inside the graph area and outside the control area,
                    // and only on a piece.
                    if (!graphArea.isIn(x, y)) {
                        return;
                    }

                    if (resizeAndMoveControlArea.isIn(x, y)) {
                        return;
                    }

                    final FlameGraphDataSet.FlamePiece flamePiece = getVisiblePieceAt(r, x, y);
                    if (flamePiece == null) {
                        return;
                    }

                    // The press position is updated before listeners are notified about the
                    // double-clicked piece.
                    mouseController.mouseDownLeft(x, y);
                    notifyAboutMouseDoubleClicked(flamePiece);
                }

                @Override
                public void initializedDrawingArea(Renderer r, GraphChartContainer.DisplayCell cell) {
                    //renderer resized first
                    resizedDrawingArea(r, cell);
                    //renderer may contain leftovers from previous painting operations, don't use restoreScreen here initially
                    repaintDrawingArea(r);
                }

                @Override
                public boolean hasModelDataChanged() {
                    // Always reports changed model data to the container.
                    return true;
                }

                @Override
                public void dispose() {
                }
            };

    @Override
    public ChartsContainerActionListener provideContainerListener() {
        return actionListener;
    }

    /**
     * One event is built and shared by all listeners; the three notify methods differ only in
     * which listener method they call.
     */
    private void notifyAboutMouseDoubleClicked(final FlameGraphDataSet.FlamePiece flamePiece) {
        FlameGraphMouseEvent event = new FlameGraphMouseEvent(flamePiece);
        for(FlameGraphMouseListener mouseListener : mouseListeners) {
            mouseListener.mouseDoubleClick(event);
        }
    }

    private void notifyAboutMouseLeftClick(final FlameGraphDataSet.FlamePiece flamePiece) {
        FlameGraphMouseEvent event = new FlameGraphMouseEvent(flamePiece);
        for(FlameGraphMouseListener mouseListener : mouseListeners) {
            mouseListener.mouseLeftClick(event);
        }
    }

    private void notifyAboutMouseRightClick(final FlameGraphDataSet.FlamePiece flamePiece) {
        FlameGraphMouseEvent event = new FlameGraphMouseEvent(flamePiece);
        for(FlameGraphMouseListener mouseListener : mouseListeners) {
            mouseListener.mouseRightClick(event);
        }
    }

    @Override
    public Renderer getRenderer() {
        return chartsContainer.getRenderer();
    }


    @Override
    public void addGraph(FlameGraphDataSet data) {
        // Replaces any earlier graph: a new graph, quick view and control are created for the
        // given data, so only one data set is shown at a time.
        final Renderer renderer = getRenderer();
        flameGraph = new FlameGraph(renderer, data);
        quickView = new FlameGraphQuickView(renderer, data, messageVerticalViewSizeTooSmall);
        resizeAndMoveControl = new FlameGraphResizeAndMoveControl(renderer);

        notifyACC();
    }

    @Override
    public void addGraph(FlameGraphDataSet data, boolean secondaryAxis) {
        // Only the primary axis is supported; asking for a secondary axis throws.
        if(secondaryAxis) {
            throw new UnsupportedOperationException("Secondary y-axis is not supported by FlameGraphChart"); //$NON-NLS-1$
        } else {
            addGraph(data);
        }
    }

    @Override
    public List<FlameGraphDataSet> getAllGraphs() {
        // Returns a new list with zero or one element, the data of the current graph.
        final List<FlameGraphDataSet> result = new LinkedList<FlameGraphDataSet>();
        if(flameGraph != null) {
            result.add(flameGraph.data);
        }
        return result;
    }

    @Override
    public void removeAllGraphs() {
        // After clearing, refresh reaches the early return in repaintDrawingArea, which only
        // clears the main area.
        flameGraph = null;
        quickView = null;
        refresh();
        notifyACC();
    }

    @Override
    public void refresh() {
        // Repaints and then pushes the full screen; without a graph only the cell is cleared.
        actionListener.repaintDrawingArea(getRenderer());
        chartsContainer.updateFullScreen();
    }

    @Override
    public LegendPositionAnchor getDefaultLegedPosition() {
        // Default position is bottom-right
        return ANCHORS[1];
    }

    @Override
    public LegendPositionAnchor[] getLegendAnchors() {
        return ANCHORS;
    }

    @Override
    public void keyNext() {
        //Is not able to switch in another part of the graph
    }

    @Override
    public void keyPrevious() {
      //Is not able to switch in another part of the graph
    }


    /*
     * Providers and listeners
     */

    public void setToolTipsProvider(FlameGraphDataSet dataSet, FlameGraphToolTipProvider provider) {
        // A null provider removes an existing entry. When there is no entry, a null mapping is
        // stored, which get also reports as null.
        if(provider == null && toolTipsProviders.containsKey(dataSet)) {
            toolTipsProviders.remove(dataSet);
        } else {
            toolTipsProviders.put(dataSet, provider);
        }
    }

    public void setColorProvider(FlameGraphDataSet dataSet, FlameGraphColorProvider provider) {
        if(provider == null && colorProviders.containsKey(dataSet)) {
            colorProviders.remove(dataSet);
        } else {
            colorProviders.put(dataSet, provider);
        }

        // Colors are baked into both saved screens, so changing the color provider forces both to
        // be painted afresh.
        forceRedraw.redrawAll();
    }

    public void setXAxisCaptionProvider(FlameGraphDataSet dataSet, FlameGraphAxisCaptionProvider provider) {
        if(provider == null && xAxisCaptionProviders.containsKey(dataSet)) {
            xAxisCaptionProviders.remove(dataSet);
        } else {
            xAxisCaptionProviders.put(dataSet, provider);
        }
    }

    public void addMouseListener(FlameGraphMouseListener mouseListener) {
        // Uses equals through contains, so a listener equal to one already added is ignored.
        if (!mouseListeners.contains(mouseListener)) {
            mouseListeners.add(mouseListener);
        }
    }

    public void setSelection(FlameGraphDataSet chartData, List<FlameGraphDataSet.FlamePiece> selectedPieces) {
        // The list is copied into a new LinkedList, so later changes to the caller's list do not
        // alter what repaint outlines.
        this.selectedPieces = new LinkedList<FlameGraphDataSet.FlamePiece>(selectedPieces);
    }



    /*
     * Resize functions
     */

    private List<FlameGraphDataSet.FlamePiece> selectedPieces = Collections.emptyList();

    /**
     * Calculates the current horizontal width of the drawing area as a percentage of the total width
     * of the graph.
     *
     * @return the width in percent (always within [0.0f - 100.0f])
     */
    private float getCurrentPercentageOfMaximalHorizontalSize() {
        // A data length of zero returns 0 instead of dividing by zero.
        if (flameGraph.data.getLengthInDataUnit() == 0) {
            return 0f;
        }
        // The division is done in long and truncates before conversion: width 333 of 1000 gives
        // 33.0, not 33.3.
        return (100 * flameGraph.getSelectedWidthInDataUnit() / flameGraph.data.getLengthInDataUnit());
    }

    /**
     * Zooms into the timeView.
     *
     * @return <code>true</code> if the visible interval is changed as result, <code>false</code> otherwise.
     */
    public boolean zoomTimeAxisIn() {
        return zoomTimeAxisIn(null);
    }

    /**
     * Zooms into the graph.
     *
     * @param positionFromLeftInPixels
     *            the position inside <code>graphArea</code> that was clicked with the mouse to trigger the resize; the
     *            zoom operation will be centered around this coordinate.
     * @return <code>true</code> if the visible interval is changed as result, <code>false</code> otherwise.
     */
    public boolean zoomTimeAxisIn(Integer positionFromLeftInPixels) {
        // Each step removes 10 percentage points of the total width: at 50 % the factor is 40 / 50
        // = 0.8, giving 40 %.
        float currentPercentageOfMaximalHorizontalSize = getCurrentPercentageOfMaximalHorizontalSize();

        // At 11 % or less the general formula would shrink to about 1 % in one step, so this range
        // halves the width instead.
        if (currentPercentageOfMaximalHorizontalSize <= 11) {
            // Recalculate zoomingFactor
            return resizeTimeAxis(positionFromLeftInPixels, 0.5f);
        }

        return resizeTimeAxis(positionFromLeftInPixels, (currentPercentageOfMaximalHorizontalSize - 10)
                / currentPercentageOfMaximalHorizontalSize);
    }

    /**
     * Zooms out of the timeView.
     *
     * @return <code>true</code> if the visible interval is changed as result, <code>false</code> otherwise.
     */
    public boolean zoomTimeAxisOut() {
        return zoomTimeAxisOut(null);
    }

    /**
     * Zooms out of the graph.
     *
     * @param positionFromLeftInPixels
     *            the position inside <code>graphArea</code> that was clicked with the mouse to trigger the resize; the
     *            zoom operation will be centered around this coordinate.
     * @return <code>true</code> if the visible interval is changed as result, <code>false</code> otherwise.
     */
    public boolean zoomTimeAxisOut(Integer positionFromLeftInPixels) {
        // Mirrors zoomTimeAxisIn: each step adds 10 percentage points, capped at 100, and a full
        // view returns false.
        float currentPercentageOfMaximalHorizontalSize = getCurrentPercentageOfMaximalHorizontalSize();

        // Do nothing if 100%
        if (currentPercentageOfMaximalHorizontalSize >= 100) {
            return false;
        }

        // If currentWidth percentage of the maximalWidth <= 11%
        if (currentPercentageOfMaximalHorizontalSize <= 11) {
            // Recalculate
            return resizeTimeAxis(positionFromLeftInPixels, 2f);
        }

        // At 50 % the factor is 60 / 50 = 1.2; at 95 % it is min(100, 105) / 95 = 1.053, which
        // ends at the full width. At 11 % or less the width doubles instead.
        return resizeTimeAxis(
                positionFromLeftInPixels,
                Math.min(100, currentPercentageOfMaximalHorizontalSize + 10)
                / currentPercentageOfMaximalHorizontalSize);
    }

    /**
     * Zooms the timeView proportional to the positive zoomingFactor. The time axis center stays constant.
     *
     * @param positiveZoomingFactor
     *            the zoomingFactor is relative to the currentTimeAxisWidth (which is relative to maximalTimeAxisWidth.
     *            if zoomingFactor > 1 => timeAxis is zoomed up else timeAxis is zoomed down until its interval is
     *            (0.0000001, limitTime). Example: if current interval is 1s long and the given zoomingFactor is 0.5,
     *            the interval will be reduced down to 500ms. Interval stays in relation to maxTimeAxis interval.
     * @return <code>true</code> if the visible interval is actually changed, <code>false</code> otherwise.
     */
    private boolean resizeTimeAxis(float positiveZoomingFactor) {
        // Without a position the zoom keeps the middle of the visible interval fixed.
        return resizeTimeAxis(null, positiveZoomingFactor);
    }

    /**
     * Zooms the timeView proportional to the positive zoomingFactor. The time axis center may be moved by given
     * position.
     *
     * @param positionFromLeftInPixels
     *            the position inside <code>graphArea</code> that was clicked with the mouse to trigger the resize; the
     *            zoom operation will be centered around this coordinate.
     * @param positiveZoomingFactor
     *            the zoomingFactor is relative to the currentTimeAxisWidth (which is relative to maximalTimeAxisWidth.
     *            if zoomingFactor > 1 => timeAxis is zoomed up else timeAxis is zoomed down until its interval is
     *            (0.0000001, limitTime). Example: if current interval is 1s long and the given zoomingFactor is 0.5,
     *            the interval will be reduced down to 500ms. Interval stays in relation to maxTimeAxis interval.
     * @return <code>true</code> if the visible interval is actually changed as result, <code>false</code> otherwise.
     */
    private boolean resizeTimeAxis(Integer positionFromLeftInPixels, float positiveZoomingFactor) {
        // Builds and applies one resize event that keeps the y offset and height and changes only
        // the x range. Example zoom in: width 1000 at offset 200 with factor 0.8 gives width 800
        // at offset 300. Returns false when the width cannot change.
        long currentLengthXInDataUnit = flameGraph.getSelectedWidthInDataUnit();
        long newLengthXInDataUnit;

        if (positiveZoomingFactor < 1) {
            // do zoom in

            if (currentLengthXInDataUnit == MINIMAL_LENGTH_X_IN_DATA_UNIT) {
                // no more zooming allowed
                return false;
            }

            // calculate new lengthXInDataUnit
            newLengthXInDataUnit = (long) Math.max(MINIMAL_LENGTH_X_IN_DATA_UNIT, currentLengthXInDataUnit
                    * positiveZoomingFactor);

        } else {
            // do zoom out
            newLengthXInDataUnit = (long) Math.min(flameGraph.data.getLengthInDataUnit(), currentLengthXInDataUnit
                    * positiveZoomingFactor);
        }

        // Half the width change moves the offset, which keeps the middle fixed. A change of 1 unit
        // gives 0 here: width 11 with factor 0.5 is clamped to 10, so the call returns false.
        long deltaOffsetXInDataUnit = (currentLengthXInDataUnit - newLengthXInDataUnit) / 2;
        if (deltaOffsetXInDataUnit == 0) {
            return false;
        }

        long newOffsetXInDataUnit = flameGraph.getSelectedOffsetXInDataUnit() + deltaOffsetXInDataUnit;
        // Zoom out can reach past the data: width 800 at offset 50 scaled to 1000 gives offset
        // -50, clamped to 0, and the width is capped at the total length minus the offset.
        if (deltaOffsetXInDataUnit < 0) {// if zoom out

            // check that we aren't too far to left:
            newOffsetXInDataUnit = Math.max(newOffsetXInDataUnit, 0);
            // check that we aren't out of bounds, if shifted center to left by calculated offset:
            newLengthXInDataUnit = Math.min(newLengthXInDataUnit,
                    flameGraph.data.getLengthInDataUnit() - newOffsetXInDataUnit);
        }

        // Adjust the position if requested
        if (positionFromLeftInPixels != null) {
            // The clicked pixel becomes the fixed point. Offset 200, width 1000, click at 400 of
            // 800 px gives center 700 at 50 %. A new width of 800 then yields offset 700 - 400 =
            // 300.
            long currentOffsetXInDataUnit = flameGraph.getSelectedOffsetXInDataUnit();
            long centerPositionXInDataUnit = currentOffsetXInDataUnit
                    + (long) ((double) currentLengthXInDataUnit * positionFromLeftInPixels / graphArea.width);

            // Calculate the length at the left of the position
            long lengthLeft = centerPositionXInDataUnit - currentOffsetXInDataUnit;
            // We try to keep the position, so we scale the new length accordingly
            double percentLeft = ((double) lengthLeft) / currentLengthXInDataUnit;
            newOffsetXInDataUnit = centerPositionXInDataUnit - (long) (newLengthXInDataUnit * percentLeft);

            // Shifting to keep the clicked point can push the end past the data, so the interval
            // is moved left to end at the total length and then kept at or above 0.
            if (newOffsetXInDataUnit + newLengthXInDataUnit > flameGraph.data.getLengthInDataUnit()) {
                // We've cut off at the right
                newOffsetXInDataUnit = flameGraph.data.getLengthInDataUnit() - newLengthXInDataUnit;
            }

            if (newOffsetXInDataUnit < 0) { // Logical correctness
                newOffsetXInDataUnit = 0;
            }
        }

        final FlameGraphResizeEvent resizeEvent = new FlameGraphResizeEvent(newOffsetXInDataUnit, flameGraph
                .getSelectedOffsetYInDataUnit(), newLengthXInDataUnit, flameGraph
                .getSelectedHeightInDataUnit(), flameGraph.data);

        // Graph and quick view get the same event so their visible parts stay in step; the graph
        // is then marked for fresh painting.
        flameGraph.setVisibleGraphPartInDataUnit(resizeEvent);
        quickView.setVisibleGraphPartInDataUnit(resizeEvent);
        forceRedraw.redrawGraphArea = true;
        return true;
    }

    /**
     * Zooms to the bounding box of the given pieces: x from the smallest piece offset to the
     * largest piece end, y from the smallest row index. The box is applied to graph and quick view
     * as one resize event. Pieces are not outlined here; setSelection does that.
     */
    public void selectAndFocus(List<FlameGraphDataSet.FlamePiece> flamePieces) {
        // calculate bounding box
        long offsetX = Long.MAX_VALUE;
        int offsetY = Integer.MAX_VALUE;
        long maxOffsetX = 0;
        int maxOffsetY = 0;
        long lengthX = 0;
        int lengthY = 0;

        for (FlameGraphDataSet.FlamePiece piece : flamePieces) {
            offsetX = Math.min(offsetX, piece.getOffsetInDataUnit());
            offsetY = Math.min(offsetY, piece.getRowIndex());

            maxOffsetX = Math.max(maxOffsetX, piece.getOffsetInDataUnit() + piece.getLengthInDataUnit());
            // The box's lower y bound adds the graph's stack height to each piece's row index and
            // casts the result to int.
            maxOffsetY = (int) Math.max(maxOffsetY, piece.getRowIndex() + flameGraph.getStackHeightInPixel());
        }

        lengthX = maxOffsetX - offsetX;
        lengthY = maxOffsetY - offsetY;

        final FlameGraphResizeEvent resizeEvent = new FlameGraphResizeEvent(offsetX, offsetY, lengthX,
                lengthY, flameGraph.data);

        // set the bounding box
        flameGraph.setVisibleGraphPartInDataUnit(resizeEvent);
        quickView.setVisibleGraphPartInDataUnit(resizeEvent);
        forceRedraw.redrawGraphArea = true;
    }

    //Move
    public boolean moveLeft() {
        // The shift is given in pixels; move converts it to data units with the graph's
        // resolution.
        return move(-10, 0);
    }

    public boolean moveRight() {
        return move(+10, 0);
    }

    public boolean moveUp() {
        // Vertical shifts are given directly in rows: up lowers the y offset by one row and down
        // raises it by one.
        return move(0, -1);
    }

    public boolean moveDown() {
        return move(0, +1);
    }

    /**
     * Moves by in pixel relative to the current time view offset. Only one resizeEvent is generated.
     *
     * @param horizontal
     * @param vertical
     * @return true if move was successfully performed, false otherwise
     */
    private boolean move(int horizontal, int vertical) {
        // A zero shift in both directions changes nothing and builds no event.
        if (horizontal == 0 && vertical == 0) {
            return false;
        }

        /* Calculate info for horizontal move */
        boolean offsetXInDataUnitHasChanged = false;
        long newOffsetXInDataUnit;
        final long selectedOffsetXInDataUnit = flameGraph.getSelectedOffsetXInDataUnit();
        if (horizontal == 0) {
            newOffsetXInDataUnit = selectedOffsetXInDataUnit;
        } else {
            // Pixels are scaled by data units per pixel and truncated: at 2.5 units per pixel, -10
            // px from offset 100 gives 75. The result is then clamped to 0 and to total length
            // minus visible width.
            newOffsetXInDataUnit = (long) (selectedOffsetXInDataUnit + horizontal * flameGraph.
                    getResolutionInDataUnitsPerPixel());

            // check that we aren't too close to borders
            newOffsetXInDataUnit = Math.max(newOffsetXInDataUnit, 0);

            // check that we aren't out of bounds, if shifted center by calculated shift:
            newOffsetXInDataUnit = Math.min(newOffsetXInDataUnit, flameGraph.data.getLengthInDataUnit()
                    - flameGraph.getSelectedWidthInDataUnit());

            // Only an actual change of the offset after clamping counts, so a shift against a
            // border returns false.
            if (selectedOffsetXInDataUnit != newOffsetXInDataUnit) {
                offsetXInDataUnitHasChanged = true;
            }
        }

        /* Calculate info for vertical move */
        boolean offsetYInDataUnitHasChanged = false;
        int newOffsetYInDataUnit;

        final int selectedOffsetYInDataUnit = flameGraph.getSelectedOffsetYInDataUnit();
        final int selectedHeightInDataUnit = flameGraph.getSelectedHeightInDataUnit();

        if (vertical == 0) {
            newOffsetYInDataUnit = selectedOffsetYInDataUnit;
        } else {
            // The new row offset is clamped between 0 and the row count minus the visible height:
            // with 20 rows and 5 visible rows it stays in 0 to 15.
            newOffsetYInDataUnit = (selectedOffsetYInDataUnit + vertical);

            // check that we aren't too close to borders
            newOffsetYInDataUnit = Math.max(newOffsetYInDataUnit, 0);

            // check that we aren't out of bounds
            newOffsetYInDataUnit = Math.min(newOffsetYInDataUnit, flameGraph.data.getRows().size()
                    - selectedHeightInDataUnit);

            if (selectedOffsetYInDataUnit != newOffsetYInDataUnit) {
                offsetYInDataUnitHasChanged = true;
            }
        }

        // Change and paint if and only if change has happened
        if(offsetXInDataUnitHasChanged || offsetYInDataUnitHasChanged) {

            // Both directions go into one event with unchanged width and height, so the graph and
            // the quick view are updated once per move.
            final FlameGraphResizeEvent resizeEvent = new FlameGraphResizeEvent(
                    newOffsetXInDataUnit, newOffsetYInDataUnit, flameGraph.getSelectedWidthInDataUnit(),
                    selectedHeightInDataUnit, flameGraph.data);

            // do shift -> in both directions
            flameGraph.setVisibleGraphPartInDataUnit(resizeEvent);
            quickView.setVisibleGraphPartInDataUnit(resizeEvent);

            forceRedraw.redrawGraphArea = true;
            return true;
        }
        return false;
    }
    
    public void setStackHeightInPixel(final int px) {
    	// Passes the value straight to the graph without range checks and without marking anything
    	// for redraw.
    	flameGraph.setStackHeightInPixel(px);
    }
    
    public boolean increaseStackHeight() {
        // Heights grow by one pixel at a time up to 49; at 49 the call returns false and nothing
        // changes.
        float pixel = flameGraph.getStackHeightInPixel();
        pixel = pixel + 1;
        if (pixel < 50) {
            flameGraph.setStackHeightInPixel((int)pixel);
            return true;
        }
        return false; 
    }
    
    public boolean decreaseStackHeight() {
        // Heights shrink by one pixel at a time down to 1; at 1 the call returns false.
        float pixel = flameGraph.getStackHeightInPixel();
        pixel = pixel - 1;
        if (pixel > 0) {
            flameGraph.setStackHeightInPixel((int)pixel);
            return true;
        }
        return false; 
    }

    public int getStackHeightInPixel() {
        // The graph's stack height is cast to int.
        return (int)flameGraph.getStackHeightInPixel();
    }
}
