/*
 * Shows at most one pie graph, 2D or 3D, inside a chart container, draws it through the
 * container's renderer and turns mouse and key input into piece selection and tooltips. The inner
 * action listener is the container's way in: initializedDrawingArea builds the legend anchors,
 * resizedDrawingArea records the areas, repaintDrawingArea paints and caches the screen, and
 * postRestoredScreen draws the graph tools over that image. Selection state lives on the PiePiece
 * objects themselves. Each change sets the piece, tells the selection listeners registered for
 * that dataset, and usually ends with refresh and notifyACC. Tooltip providers are kept per
 * dataset, and the default percentage tooltip is used when none is set.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer.DisplayCell;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet.PiePiece;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor.PinCorner;
import com.sap.jvm.profiling.ui.graph.mouse.PieGraphMouseActionController;
import com.sap.jvm.profiling.ui.graph.renderer.ChartsContainerActionListener;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.tracing.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class PieGraphChart extends GraphContainerChart<PieGraphDataSet> {

    /**
     * Default tooltip: the piece name followed by a percentage derived from the angle in degrees,
     * where 360 degrees equals 100 percent.
     */
    private final PieGraphToolTipProvider DEFAULT_TOOLTIPS = new PieGraphToolTipProvider() {
        @Override
        public String provideToolTip(PieGraphDataSet pie, PiePiece piece) {
            StringBuilder tip = new StringBuilder(piece.getName());
            tip.append(" ");
            // The int cast truncates after the division, so an angle of 90.0 gives (90.5 / 3.6) =
            // 25.13, shown as "25%", and an angle of 359.9 gives 100.
            tip.append((int) ((piece.getAngle() + 0.5) / 3.6d));
            tip.append("%");
            return tip.toString();
        }
    };

    private GraphChartContainer chartsContainer;
    /**
     * Replaced by the cell's entire area on each resize; it is used both as the paint area and as
     * the outer bound when mouseUpLeft hit-tests a release.
     */
    private Rectangle mainArea = new Rectangle();
    /**
     * Null while no graph is shown; every method that reads it checks for null first.
     */
    private PieGraph pieGraph;

    /**
     * Carries the press state (action code, hit graph and piece index) from mouseDownLeft to
     * mouseUpLeft.
     */
    private PieGraphMouseActionController mouseController;

    /**
     * Keyed by dataset through HashMap, so the dataset's equals and hashCode decide which provider
     * applies.
     */
    private Map<PieGraphDataSet, PieGraphToolTipProvider> toolTipsProviders = new HashMap<PieGraphDataSet, PieGraphToolTipProvider>();
    private Map<PieGraphDataSet, List<PieGraphSelectionListener>> listeners = new HashMap<PieGraphDataSet, List<PieGraphSelectionListener>>();

    public PieGraphChart(GraphChartContainer chartsContainer) {
    this.chartsContainer = chartsContainer;
    this.mouseController = new PieGraphMouseActionController();
    }

    @Override
    public Renderer getRenderer() {
    return chartsContainer.getRenderer();
    }

    @Override
    public LegendPositionAnchor getDefaultLegedPosition() {
    // ANCHORS stays null until the container calls initializedDrawingArea; after that, index 0
    // (right top) is the default.
    return ANCHORS == null ? null : ANCHORS[0];
    }

    @Override
    public LegendPositionAnchor[] getLegendAnchors() {
    return ANCHORS;
    }

    private LegendPositionAnchor[] ANCHORS = null;

    @Override
    public void addGraph(PieGraphDataSet data) {
    // A new graph replaces any previous one. For any other graph type the current pieGraph is
    // kept, but accessibility listeners are still notified. This method does not repaint.
    switch (data.getGraphType()) {
    case Graph2D:
        this.pieGraph = new Pie2DGraph(getRenderer(), data);
        break;
    case Graph3D:
        this.pieGraph = new Pie3DGraph(getRenderer(), data);
        break;
    default:
    }
    notifyACC();
    }

    /**
     * Adds a dataset as a Pie Graph. A secondary Y axis is not supported;
     * requesting one throws an {@link UnsupportedOperationException}. Invokes
     * {@link #addGraph(PieGraphDataSet)}
     */
    @Override
    public void addGraph(PieGraphDataSet graph, boolean secondary) {
    if (secondary) {
        throw new UnsupportedOperationException(
            "Secondary y-axis is not supported by PieGraphChart");
    }
    addGraph(graph);
    }

    @Override
    public List<PieGraphDataSet> getAllGraphs() {
    // Returns a fresh empty list when no graph is shown, otherwise a one-element list with the
    // shown dataset.
    if (pieGraph == null) {
        return new ArrayList<PieGraphDataSet>(0);
    }
    List<PieGraphDataSet> result = new ArrayList<PieGraphDataSet>(1);
    result.add(pieGraph.data);
    return result;
    }

    public PieGraph getPieGraph() {
    return pieGraph;
    }

    @Override
    public void removeAllGraphs() {
    // Only the graph is dropped; tooltip providers and selection listeners stay registered for
    // their datasets.
    this.pieGraph = null;
    refresh();
    notifyACC();
    }

    @Override
    public void refresh() {
    // The order matters: the base image is repainted and cached first, then the tools are drawn
    // over it, then the full screen is updated.
    actionListener.repaintDrawingArea(this.chartsContainer.getRenderer());
    actionListener.postRestoredScreen(this.chartsContainer.getRenderer());
    this.chartsContainer.updateFullScreen();
    }

    public void setToolTipsProvider(PieGraphDataSet pie,
        PieGraphToolTipProvider provider) {
    // A null provider removes the entry, so the dataset falls back to DEFAULT_TOOLTIPS.
    if (provider == null) {
        toolTipsProviders.remove(pie);
    } else {
        toolTipsProviders.put(pie, provider);
    }

    }

    /**
     * Adds a selection listener to a Pie dataset
     */
    public void addSelectionListener(PieGraphDataSet pie,
        PieGraphSelectionListener listener) {
    // The per-dataset list is created on first use. Adding the same listener twice is ignored, so
    // each listener is called at most once per change.
    if (!listeners.containsKey(pie)) {
        listeners.put(pie, new ArrayList<PieGraphSelectionListener>());
    }
    if (!listeners.get(pie).contains(listener)) {
        listeners.get(pie).add(listener);
    }
    }

    public void removeSelectionListener(PieGraphSelectionListener listener) {
    // Removes the listener from every dataset's list. Emptied lists stay in the map.
    for (List<PieGraphSelectionListener> l : listeners.values()) {
        if (l.contains(listener)) {
        l.remove(listener);
        }
    }
    }

    private void notifyListenersSelection(PieGraphDataSet set, PiePiece piece) {
    // The loop sits inside the try, so a Throwable from one listener is logged through Trace and
    // the remaining listeners for that change are not called.
    try {
        if (listeners.containsKey(set)) {
        for (PieGraphSelectionListener l : listeners.get(set)) {
            l.selectionChanged(set, piece);
        }
        }
    } catch (Throwable th) {
        Trace.error(th.getMessage(), th);
    }
    }

    /**
     * Toggles the selection of the pieces with the given name. If any of them
     * is not selected, all of them get selected; otherwise all of them get
     * deselected.
     *
     * @param name
     *            - the name of the pie piece
     */
    public void changeSelectionState(String name) {
    if (this.pieGraph == null) {
        return;
    }

    Map<PiePiece, PieGraphDataSet> toBeSelected = new HashMap<PiePiece, PieGraphDataSet>();
    boolean toSelect = false;

    /**
     * If only one piece in the pie graph selection is not allowed
     */
    if (pieGraph.data.getPieces().size() > 1) {
        for (PiePiece piece : pieGraph.data.getPieces()) {
        // Pieces are matched by name, so duplicates toggle together. For example, with A selected,
        // B, and a second unselected A, the name "A" selects both A pieces, because one was
        // unselected. Only the second A reports a change.
        if (piece.getName().equals(name)) {
            toBeSelected.put(piece, pieGraph.data);
            if (!piece.isSelected()) {
            toSelect = true;
            }
        }
        }
    }
    // notify the listeners for each piece whose selection state changed
    for (Entry<PiePiece, PieGraphDataSet> e : toBeSelected.entrySet()) {
        // Listeners hear only about pieces whose state actually flips.
        boolean changedSel = e.getKey().isSelected() != toSelect;
        e.getKey().setSelection(toSelect);
        if (changedSel) {
        notifyListenersSelection(e.getValue(), e.getKey());
        }
    }
    refresh();
    notifyACC();
    }

    /**
     * Resets the selection to none selected in the single pie graph
     *
     * @param focusReset
     *            - not used
     * @param silent
     *            - no listeners will be notified
     */
    public void resetSelection(boolean focusReset, boolean silent) {
    // This method does not repaint; callers must refresh afterwards. focusReset is not read.
    if (pieGraph == null) {
        return;
    }
    for (PiePiece p : pieGraph.data.getPieces()) {
        if (p.isSelected()) {
        p.setSelection(false);
        if (!silent) {
            notifyListenersSelection(pieGraph.getDataSet(), p);
        }
        }
    }
    notifyACC();
    }

    /**
     * Resets the selection to none selected if the given dataset is the one
     * of the displayed pie graph
     *
     * @param pie
     *            - the pie data set
     * @param silent
     *            - no listeners will be notified
     */
    public void resetSelection(PieGraphDataSet pie, boolean silent) {
    if (pieGraph == null) {
        return;
    }
    // Compares by identity, so an equal but different dataset object resets nothing.
    if (pieGraph.data == pie) {
        for (PiePiece p : pieGraph.data.getPieces()) {
        if (p.isSelected()) {
            p.setSelection(false);
            if (!silent) {
            notifyListenersSelection(pieGraph.getDataSet(), p);
            }
        }
        }
        notifyACC();
        return;

    }
    }

    /**
     * Sets the selection state of a pie piece
     *
     * @param data
     *            - the pie data set
     * @param piece
     *            - the piece to be selected/deselected
     * @param selectionState
     *            - selection state
     * @param withListeners
     *            - if true notifies the selection listeners
     */
    public void setSelection(PieGraphDataSet data, PiePiece piece, boolean selectionState, boolean withListeners) {
    // A null piece is ignored. No refresh or notifyACC happens here, so callers repaint as needed.
    if (piece != null) {
        piece.setSelection(selectionState);
        if (withListeners) {
        notifyListenersSelection(data, piece);
        }
    }
    }

    public PieSelectedPieces[] getSelection() {
    if (pieGraph == null) {
        return new PieSelectedPieces[0];
    }
    List<PieSelectedPieces> pieces = new ArrayList<PieSelectedPieces>();

    // Only the shown dataset is checked, so the result holds zero or one entries. It is empty when
    // no piece is selected.
    PieSelectedPiecesImpl p = new PieSelectedPiecesImpl(pieGraph
        .getDataSet());
    if (p.getSelectedPieces() != null) {
        pieces.add(p);
    }

    return pieces.isEmpty() ? new PieSelectedPieces[0] : pieces.toArray(new PieSelectedPieces[pieces.size()]);
    }

    /**
    * @see com.sap.jvm.profiling.ui.graph.GraphContainerChart#keyNext()
    */
    @Override
    public void keyNext() {
    if (pieGraph != null) {
        // Selects the first unselected piece in list order. With [A selected, B, C], one press
        // selects B and the next selects C; once all are selected, nothing happens.
        for (PiePiece piece : pieGraph.getDataSet().getPieces()) {
        if (!piece.isSelected()) {
            setSelection(pieGraph.getDataSet(), piece, true, true);
            refresh();
            notifyACC();
            return;
        }
        }
    }
    }

    /**
    * @see com.sap.jvm.profiling.ui.graph.GraphContainerChart#keyPrevious()
    */
    @Override
    public void keyPrevious() {
    if (pieGraph != null) {
        List<PiePiece> list = pieGraph.getDataSet().getPieces();
        // Scans from the end and deselects the last selected piece, so it undoes keyNext in
        // reverse order.
        for (int i = list.size() - 1; i >= 0; i--) {
        PiePiece piece = list.get(i);
        if (piece.isSelected()) {
            setSelection(pieGraph.getDataSet(), piece, false, true);
            refresh();
            notifyACC();
            return;
        }
        }
    }
    }
    

    /**
     * A snapshot taken at construction; later selection changes are not reflected. selection stays
     * null, not empty, when no piece was selected, and getSelection relies on that null check.
     */
    private static class PieSelectedPiecesImpl implements PieSelectedPieces {

    private PieGraphDataSet data;
    private PiePiece[] selection;

    public PieSelectedPiecesImpl(PieGraphDataSet data) {
        this.data = data;
        List<PiePiece> pieces = new ArrayList<PiePiece>();
        for (PiePiece p : data.getPieces()) {
        if (p.isSelected()) {
            pieces.add(p);
        }
        }
        if (!pieces.isEmpty()) {
        this.selection = pieces.toArray(new PiePiece[pieces.size()]);
        }
    }

    @Override
    public PieGraphDataSet getDataSet() {
        return data;
    }

    @Override
    public PiePiece[] getSelectedPieces() {
        return selection;
    }

    }

    public interface PieSelectedPieces {
    /**
     * Returns the pie dataset
     *
     * @return return the pie dataset
     */
    PieGraphDataSet getDataSet();

    /**
     * Returns the selected pieces
     *
     * @return return the selected pieces if any
     */
    PiePiece[] getSelectedPieces();
    }

    @Override
    public ChartsContainerActionListener provideContainerListener() {
    return actionListener;
    }

    private ChartsContainerActionListener actionListener = new ChartsContainerActionListener() {

    @Override
    public void dispose() {
    }

    @Override
    public void initializedDrawingArea(Renderer source, DisplayCell cell) {
        // Four anchors around the graph area, one at each corner with indices 0 to 3;
        // getDefaultLegedPosition returns the first.
        PieGraphChart.this.ANCHORS = new LegendPositionAnchor[] {
            new LegendPositionAnchor.GraphAreaAnchor(PinCorner.RIGHT_TOP, cell.getGraphArea(), 0),
            new LegendPositionAnchor.GraphAreaAnchor(PinCorner.RIGHT_BUTTOM, cell.getGraphArea(), 1),
            new LegendPositionAnchor.GraphAreaAnchor(PinCorner.LEFT_BUTTOM, cell.getGraphArea(), 2),
            new LegendPositionAnchor.GraphAreaAnchor(PinCorner.LEFT_TOP, cell.getGraphArea(), 3) };
    }

    @Override
    public void resizedDrawingArea(Renderer renderer, DisplayCell cell) {
        // The graph receives only the graph area as its paint cell, while mainArea keeps the whole
        // cell for painting and hit tests.
        PieGraphChart.this.mainArea = cell.getEntireArea();
        if (PieGraphChart.this.pieGraph != null) {
        PieGraphChart.this.pieGraph.paintCell = cell.getGraphArea();
        PieGraphChart.this.pieGraph.graphAreaResized();
        // Layout listeners are told the new graph area only when a graph exists.
        PieGraphChart.this.notifyLayoutListener(PieGraphChart.this.pieGraph.paintCell, null);
        }
    }

    @Override
    public boolean hasModelDataChanged() {
        // Always reports changed data, so the container never skips a repaint for this chart.
        return true;
    }

    @Override
    public void repaintDrawingArea(Renderer renderer) {

        // If either screen dimension is 10 pixels or less, painting is skipped and the last cached
        // screen is restored instead.
        if (renderer.getScreenHeight() > 10 && renderer.getScreenWidth() > 10) {
        renderer.setPaintArea(PieGraphChart.this.mainArea);
        renderer.clearDrawingArea();
        if (PieGraphChart.this.pieGraph != null) {
            PieGraphChart.this.pieGraph.paintGraph(PieGraphChart.this.mainArea,
                PieGraphChart.this.toolTipsProviders.containsKey(PieGraphChart.this.pieGraph.data) 
                ? PieGraphChart.this.toolTipsProviders.get(PieGraphChart.this.pieGraph.data) 
                : PieGraphChart.this.DEFAULT_TOOLTIPS);
        }
        // The freshly painted image is cached so that later restores and postRestoredScreen can
        // draw tools on it without a full repaint.
        renderer.saveScreen(PieGraphChart.this.mainArea, PieGraphChart.this);
        } else {
        renderer.restoreScreen(PieGraphChart.this); // cached copy of the screen state
        }
    }

    @Override
    public void postRestoredScreen(Renderer renderer) {
        if (PieGraphChart.this.pieGraph != null) {
        renderer.setPaintArea(PieGraphChart.this.mainArea);
        PieGraphChart.this.pieGraph.paintGraphTools(PieGraphChart.this.mainArea,
            PieGraphChart.this.toolTipsProviders.containsKey(PieGraphChart.this.pieGraph.data) 
            ? PieGraphChart.this.toolTipsProviders.get(PieGraphChart.this.pieGraph.data) 
            : PieGraphChart.this.DEFAULT_TOOLTIPS);
        }
    }

    @Override
    public void mouseDownLeft(Renderer source, int x, int y, DisplayCell cell) {
        // Left action 13 marks a press on a pie piece; 0 marks a press anywhere else, and
        // mouseUpLeft then treats the release as a click on the background.
        PieGraphChart.this.mouseController.mouseDownLeft(x, y);
        if (getPiePieceAt(x, y)) {
        // 13: pie piece selection action
        PieGraphChart.this.mouseController.setLeftAction(13);
        } else {
        PieGraphChart.this.mouseController.setLeftAction(0);
        }
        return;
    }
    /**
     * Looks up the pie piece at the given point and stores it in the mouse
     * controller.
     *
     * @return true if a pie piece was found at the point
     */
    private boolean getPiePieceAt(int x, int y) {
        int idx;
        // The graph returns -1 for a point outside every piece. In that case the controller's
        // graph and index are cleared below.
        if (PieGraphChart.this.pieGraph != null && (idx = PieGraphChart.this.pieGraph.getPiePieceAt(x, y)) != -1) {

        PieGraphChart.this.mouseController.setSelectedGraph(PieGraphChart.this.pieGraph);
        PieGraphChart.this.mouseController.setSelectedPieIdx(idx);
        return true;
        }
        PieGraphChart.this.mouseController.setSelectedGraph(null);
        PieGraphChart.this.mouseController.setSelectedPieIdx(-1);
        return false;
    }

    @Override
    public void mouseDownRight(Renderer source, int x, int y, DisplayCell cell) {
        PieGraphChart.this.mouseController.mouseDownRight(x, y);
        // The right button has no action in this chart.
        PieGraphChart.this.mouseController.setRightAction(0);
    }

    @Override
    public void mouseMoved(Renderer source, int x, int y, DisplayCell cell) {}

    @Override
    public void mouseMovedByLeftPressed(Renderer source, int x, int y, DisplayCell cell) {
    }

    @Override
    public void mouseMovedByRightPressed(Renderer source, int x, int y, DisplayCell cell) {
    }

    @Override
    public void mouseHovered(Renderer renderer, int x, int y, DisplayCell cell) {
        // Hover tooltips are skipped when the dataset has fixed tooltips. A null or empty tooltip
        // from a provider is not shown.
        if (PieGraphChart.this.pieGraph != null && !PieGraphChart.this.pieGraph.data.hasFixedTooltips()) {
        int idx = PieGraphChart.this.pieGraph.getPiePieceAt(x, y);
        if (idx > -1) {
            PieGraphToolTipProvider toolTipsProvider = PieGraphChart.this.toolTipsProviders.containsKey(PieGraphChart.this.pieGraph.data) ? PieGraphChart.this.toolTipsProviders
                .get(PieGraphChart.this.pieGraph.data)
                : PieGraphChart.this.DEFAULT_TOOLTIPS;
            String toolTip = toolTipsProvider.provideToolTip(
                PieGraphChart.this.pieGraph.data, PieGraphChart.this.pieGraph.data.getPieces().get(idx));
            if (toolTip != null && toolTip.length() > 0) {
                renderer.provideToolTip(x, y, toolTip);
            }
            return;
        }
        }

    }

    @Override
    public void mouseUpLeft(Renderer source, int x, int y, DisplayCell cell) {
        // A press that began on a piece toggles that piece only if the release lands on the same
        // piece of the same graph.
        if (PieGraphChart.this.mouseController.getLeftAction() == 13) {
        PieGraph graph = PieGraphChart.this.mouseController.getSelectedGraph();
        int idx = PieGraphChart.this.mouseController.getSelectedPieIdx();
        /**
         * look up the piece under the release point again
         */
        getPiePieceAt(x, y);
        // For example, a press on piece 2 released over piece 3 gives 2 != 3, so nothing toggles.
        // A press and release both on piece 2 flips its selection and notifies listeners whichever
        // way it flipped.
        if (PieGraphChart.this.mouseController.getSelectedPieIdx() == idx && PieGraphChart.this.mouseController.getSelectedGraph() == graph) {
            PiePiece selection = graph.data.getPieces().get(idx);
            selection.setSelection(!selection.isSelected());
            notifyListenersSelection(graph.data, selection);
            PieGraphChart.this.refresh();
            PieGraphChart.this.notifyACC();
        }
        return;
        }
        // A release that did not start on a piece clears every selection, but only when it falls
        // inside both mainArea and the graph's paint cell. A release outside them changes nothing.
        if (PieGraphChart.this.mainArea.isIn(x, y) && PieGraphChart.this.pieGraph != null && PieGraphChart.this.pieGraph.paintCell.isIn(x, y)) {
        for (PiePiece p : pieGraph.data.getPieces()) {
            if (p.isSelected()) {
            p.setSelection(false);
            notifyListenersSelection(pieGraph.data, p);
            }
        }
        PieGraphChart.this.refresh();
        PieGraphChart.this.notifyACC();
        }
    }

    @Override
    public void mouseUpRight(Renderer source, int x, int y, DisplayCell cell) {
    }

    @Override
    public void mouseDoubleClicked(Renderer source, int x, int y, DisplayCell cell) {
    }

    };

    public String getAccessibleControlName() {
    return "Pie Graph Widget";
    }

    /**
     * Builds accessibility text for the shown graph: the name, then either "nothing selected" or
     * each selected piece's percentage and name. A tooltip is added only from a custom provider,
     * never from the default.
     */
    public String getAccessibleStateText() {
    StringBuilder text = new StringBuilder();
    for (PieGraphDataSet pie : getAllGraphs()) {
        text.append("Graph, ");
        text.append(pie.getName());
        boolean empty = true;
        StringBuilder selectionTxt = new StringBuilder();
        for (PiePiece p : pie.getPieces()) {
        if (p.isSelected()) {
            if (!empty) {
            selectionTxt.append(", ");
            }
            empty = false;
            // Rounds to two decimals, so 42.567 becomes 4257 / 100 = 42.57.
            double percent = Math.round(p.getPercent() * 100.0)  / 100d;
            selectionTxt.append(percent);
            selectionTxt.append(" % piece selected with the name, ");
            selectionTxt.append(p.getName());
            selectionTxt.append(", ");

            if (toolTipsProviders.containsKey(pie)) {
            String toolTip = toolTipsProviders.get(pie).provideToolTip(
                pie, p);
            // The tooltip is trimmed before the length check, so a tooltip of only whitespace is
            // left out.
            if (toolTip != null && (toolTip = toolTip.trim()).length() > 0) {
                selectionTxt.append(" tooltip, ");
                selectionTxt.append(toolTip);
            }
            }
        }
        }
        if (empty) {
        text.append(", nothing selected ");
        } else {
        text.append(selectionTxt);
        }
        text.append(", ");

    }
    return text.toString();
    }
}
