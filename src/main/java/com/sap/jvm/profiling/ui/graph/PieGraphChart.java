/*
 * Holds at most one pie graph, built as a 2D or 3D graph from the data set's graph type, paints it
 * through the container's renderer and manages which pieces are selected. Paint, resize and mouse
 * events arrive through the anonymous ChartsContainerActionListener returned by
 * provideContainerListener. A left press stores the piece under the cursor in the mouse
 * controller, and the left release toggles that piece only if the same piece is still under the
 * cursor. Selection changes made by mouse, keys or API calls go to per-data-set selection
 * listeners. Tooltip text comes from providers registered per data set, with a default that shows
 * the piece name and its percentage.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer.DisplayCell;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet.PiePiece;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor.GraphAreaAnchor;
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

/**
 * Pie Graph chart implementation. Hold one graph at time of 
 * type 2D or 3D
 * 
 */
public class PieGraphChart extends GraphContainerChart<PieGraphDataSet>{

    /**
     * Fallback used by getToolTipsProvider when no provider is registered for a data set. The
     * piece percent is on a 0 to 100 scale and is divided by 100 before formatting, so a piece at
     * 25 is passed to the formatter as 0.25.
     */
    private final PieGraphToolTipProvider DEFAULT_TOOLTIPS = new PieGraphToolTipProvider() {
        
        @Override
        public String provideToolTip(PieGraphDataSet pie, PiePiece piece) {
            StringBuilder tip = new StringBuilder(piece.getName());
            tip.append(" ");
            
            int digits = pie.getPercentDigits();
            // A digit count of -1 means none was set, so the formatter's one-argument overload
            // picks the precision.
            if(digits != -1){
                tip.append(DataFormatter.getPercentage(piece.getPercent() / 100.0, digits));
            }else{
                tip.append(DataFormatter.getPercentage(piece.getPercent() / 100.0));
            }
            return tip.toString();
        }
    };
    
    private GraphChartContainer chartsContainer;
    
    private PieGraph pieGraph;
    private PieGraphMouseActionController mouseController;
    /**
     * Absent keys mean the default provider applies. Null values are never stored, because
     * setToolTipsProvider removes the key instead.
     */
    private Map<PieGraphDataSet, PieGraphToolTipProvider> toolTipsProviders = new HashMap<PieGraphDataSet, PieGraphToolTipProvider>();
    
    /**
     * Lists are created on first registration and are kept even when the graph is removed or
     * replaced, so listeners survive a new addGraph with the same data set.
     */
    private Map<PieGraphDataSet, List<PieGraphSelectionListener>> listeners = new HashMap<PieGraphDataSet, List<PieGraphSelectionListener>>();

    public PieGraphChart(GraphChartContainer chartsContainer) {
        super();
        this.chartsContainer = chartsContainer;
        // Keeps the left and right press state and the pressed piece between mouseDownLeft and
        // mouseUpLeft.
        this.mouseController = new PieGraphMouseActionController();
    }
    
    @Override
    public Renderer getRenderer() {
        return chartsContainer.getRenderer();
    }
    
    @Override
    public LegendPositionAnchor getDefaultLegedPosition() {
        return ANCHORS[0];
    }

    @Override
    public LegendPositionAnchor[] getLegendAnchors() {
        return ANCHORS;
    }
    
    /**
     * Built during instance initialisation from the inherited graphArea. Every anchor shares that
     * same rectangle, which the action listener updates in place, so anchors follow resizes. Each
     * index matches the third constructor argument, and index 0 (right top) is the default legend
     * position.
     */
    private final LegendPositionAnchor[] ANCHORS = new LegendPositionAnchor[] {
         /*0*/new GraphAreaAnchor(PinCorner.RIGHT_TOP, graphArea, 0)
        /*1*/,new GraphAreaAnchor(PinCorner.RIGHT_CENTER, graphArea, 1)
        /*2*/,new GraphAreaAnchor(PinCorner.RIGHT_BOTTOM, graphArea, 2)
        /*3*/,new GraphAreaAnchor(PinCorner.LEFT_BOTTOM, graphArea, 3)
        /*4*/,new GraphAreaAnchor(PinCorner.LEFT_CENTER, graphArea, 4)
        /*5*/,new GraphAreaAnchor(PinCorner.LEFT_TOP, graphArea, 5)
    };

    

    @Override
    public void addGraph(PieGraphDataSet data) {
        // Replaces any graph already held. A graph type other than the two handled leaves the
        // previous graph in place. No refresh happens here, so the new graph appears on the next
        // repaint.
        switch(data.getGraphType()){
        case Graph2D:
            pieGraph = new Pie2DGraph(getRenderer(), data);
            break;
        case Graph3D:
            pieGraph = new Pie3DGraph(getRenderer(), data);
            break;
        }
        
        notifyACC();
    }

    @Override
    public void addGraph(PieGraphDataSet graph, boolean secondary) {
        // A pie has no axes, so only the primary form is accepted.
        if(secondary){
            throw new UnsupportedOperationException(
              "Secondary y-axis is not supported by PieGraphChart");
        }
        addGraph(graph);
    }
    
    @Override
    public List<PieGraphDataSet> getAllGraphs() {
        // Returns a new list of zero or one element on each call, so callers may modify it freely.
        if(pieGraph == null){
            return new ArrayList<PieGraphDataSet>(0);
        }
        
        List<PieGraphDataSet> result = new ArrayList<PieGraphDataSet>(1);
        result.add(pieGraph.data);
        return result;
    }
    
    /**
     * Access to the pie graph held by this chart.
     * @return pie graph or null.
     */
    public PieGraph getPieGraph(){
        return pieGraph;
    }
    
    @Override
    public void removeAllGraphs() {
        // Only the graph is dropped; tooltip providers and selection listeners registered for its
        // data set stay in place.
        pieGraph = null;
        refresh();
        notifyACC();
    }
    
    @Override
    public void refresh(){
        // The order matters: the repaint clears, draws the graph and saves the screen, then
        // postRestoredScreen draws the tools (tooltips) on top of it, and only then is the
        // container's full screen updated.
        actionListener.repaintDrawingArea(chartsContainer.getRenderer());
        actionListener.postRestoredScreen(chartsContainer.getRenderer());
        chartsContainer.updateFullScreen();
    }
    
    /**
     * Enable/disable the transparent fixed tooltips 
     * @param enable 
     */
    public void enableTransparentFixedToolTips(boolean enable) {
        // Call only after a graph has been added, because the setting is passed straight to the
        // current graph.
        pieGraph.enableTransparentFixedToolTips(enable);
    }
    
    
    /**
     * Set tooltips provider for given graph dataset. If tooltips
     * provider for same graph data set was already registered then
     * current provider will be replaced with new one. A null provider
     * removes the registration so the default provider is used.
     * 
     * @param pie graph data set that tooltips provider is registered to
     * @param provider of tooltips for given graph
     */
    public void setToolTipsProvider(PieGraphDataSet pie, PieGraphToolTipProvider provider){
        if(provider == null){
            toolTipsProviders.remove(pie);
        }else{
            toolTipsProviders.put(pie, provider);
        }
    }
    
    /**
     * Get tooltips provider for given pie graph data set.
     * 
     * @param pie pie graph data set 
     * @return associated tooltips provider or default provider (if specific provider
     *   was not registered before)
     */
    public PieGraphToolTipProvider getToolTipsProvider(PieGraphDataSet pie){
        // Because null providers are never stored, a present key always yields a usable provider.
        return toolTipsProviders.containsKey(pie) ? toolTipsProviders.get(pie) : DEFAULT_TOOLTIPS;
    }
    
    /**
     * Add selection listener for given data set. The same selection
     * listener is registered only once per data set.
     * 
     * @param pie set to register the listener to
     * @param listener listener to be registered
     */
    public void addSelectionListener(PieGraphDataSet pie, PieGraphSelectionListener listener){
        // Lazily creates the list, and the contains check keeps each listener at most once per
        // data set.
        if(!listeners.containsKey(pie)){
            listeners.put(pie, new ArrayList<PieGraphSelectionListener>());
        }
        if(!listeners.get(pie).contains(listener)){
            listeners.get(pie).add(listener);
        }
    }
    
    /**
     * Remove selection listener from any registered data set.
     * If not listener was found nothing happens.
     * @param listener listener to be removed
     */
    public void removeSelectionListener(PieGraphSelectionListener listener){
        // Since a listener appears at most once per list, one remove per list is enough. Lists
        // left empty are kept.
        for (List<PieGraphSelectionListener> l : listeners.values()) {
            if(l.contains(listener)){
                l.remove(listener);
            }
        }
    }
    
    private void notifyListenersSelection(PieGraphDataSet set, PieGraphDataSet.PiePiece piece){
        // The try wraps the whole loop, so an exception from one listener is traced and the
        // remaining listeners for this call are not notified.
        try{
            if(listeners.containsKey(set)){
                for (PieGraphSelectionListener l : listeners.get(set)) {
                    l.selectionChanged(set, piece);
                }
            }
            
        }catch(Throwable th){
            Trace.error(th.getMessage(), th);
        }
    }
    
    /**
     * Change the selection state of piece pieces of pie
     * graphs those marked with given name. If any of them
     * is not selected then all of them will selected else
     * all will be unselected.
     * 
     * @param name pie piece name to be selected
     */
    public void changeSelectionState(String name){
        if(pieGraph == null){
            return;
        }
        
        
        // Example: pieces named A (selected), B and A (unselected) with name A give toSelect true.
        // Both A pieces end up selected, but only the second one fires a notification, because the
        // first did not change.
        Map<PiePiece, PieGraphDataSet> toBeSelected = new HashMap<PiePiece, PieGraphDataSet>();
        
        boolean toSelect=false;
        // A pie with a single piece is never toggled by name. When nothing matches, no piece
        // changes, but the chart is still refreshed.
        if(pieGraph.data.getPieces().size() > 1){
            for(PiePiece piece : pieGraph.data.getPieces()){
                if(piece.getName().equals(name)){
                    toBeSelected.put(piece, pieGraph.data);
                    if(!piece.isSelected()){
                        toSelect = true;
                    }
                }
            }
        }
        for (Entry<PiePiece, PieGraphDataSet> e : toBeSelected.entrySet()) {
            // The old state is compared before it is overwritten, so listeners hear only about
            // pieces whose state really changed.
            boolean changedSel = e.getKey().isSelected() != toSelect; 
            e.getKey().setSelection(toSelect);
            if(changedSel){
                notifyListenersSelection(e.getValue(), e.getKey());
            }
        }

        refresh();
        notifyACC();
    }
    
    /**
     * Reset selection state on all piecies of graphs.
     * 
     * @param focusReset 
     *          not used
     * @param silent
     *          if true then no listeners will be notified
     */
    public void resetSelection(boolean focusReset, boolean silent){
        if(pieGraph == null){
            return;
        }
        
        for(PiePiece p : pieGraph.data.getPieces()){
            if(p.isSelected()){
                p.setSelection(false);
                if(!silent){
                    notifyListenersSelection(pieGraph.getDataSet(), p);
                }
            }
        }
        notifyACC();
    }
    
    /**
     * Reset selection state on all pieces of given graph.
     * If the given data set is not the one shown nothing happens. 
     * Params are analogous to {@link #resetSelection(boolean, boolean)}.
     * @param pie graph to reset selection on
     */
    public void resetSelection(PieGraphDataSet pie, boolean silent){
        if(pieGraph == null){
            return;
        }
        // Compares by identity, so an equal but different data set object does not match.
        if(pieGraph.data == pie){
            for(PiePiece p : pieGraph.data.getPieces()){
                if(p.isSelected()){
                    p.setSelection(false);
                    if(!silent){
                        notifyListenersSelection(pieGraph.getDataSet(), p);
                    }
                }
            }
            notifyACC();
            return;
        }
    }
    
    /**
     * Selects or unselects pie piece of given graph.
     * If piece is null then nothing happens.
     * 
     * @param data graph dataset containing this piece
     * @param piece piece to change selection state on
     * @param selectionState 
     * @param withListeners if selection listener shall be notified
     */
    public void setSelection(PieGraphDataSet data, PiePiece piece, boolean selectionState, boolean withListeners){
        // Listeners are notified even when the piece already had the requested state, and nothing
        // is refreshed here.
        if(piece != null){
            piece.setSelection(selectionState);
            if(withListeners){
                notifyListenersSelection(data, piece);
            }
        }
    }
    

    
    /**
     * Returns selection information from graphs.
     * @return array of PieSelectionPieces where each one represents graph name and information
     *   only of selected piecies
     */
    public PieSelectedPieces[] getSelection(){
        if(pieGraph == null){
            return new PieSelectedPieces[0];
        }
        
        List<PieSelectedPieces> pieces = new ArrayList<PieGraphChart.PieSelectedPieces>();
        // The snapshot leaves its selection null when no piece is selected, so this returns an
        // empty array in that case and at most one entry otherwise.
        PieSelectedPiecesImpl p = new PieSelectedPiecesImpl(pieGraph.getDataSet());
        if(p.getSelectedPieces() != null){
            pieces.add(p);
        }
        
        return pieces.isEmpty() ? new PieSelectedPieces[0] : pieces.toArray(new PieSelectedPieces[pieces.size()]);
    }
    
    @Override
    public void keyNext() {
        if(pieGraph != null){
            // Selects the first unselected piece in list order, so repeated presses grow the
            // selection from the start. For pieces [A, B, C] with A selected, B becomes selected.
            // When every piece is selected, nothing happens.
            for (PiePiece piece : pieGraph.getDataSet().getPieces()) {
                if(!piece.isSelected()){
                    setSelection(pieGraph.getDataSet(), piece, true, true);
                    refresh();
                    notifyACC();
                    return;
                }
            }
            
        }
    }
    
    @Override
    public void keyPrevious() {
        if(pieGraph != null){
            List<PiePiece> list = pieGraph.getDataSet().getPieces();
            // Walks backwards and clears the last selected piece, which undoes keyNext one step at
            // a time. With A and B selected, B is cleared.
            for(int i=list.size()-1; i>=0; i--){
                PiePiece piece = list.get(i);
                if(piece.isSelected()){
                    setSelection(pieGraph.getDataSet(), piece, false, true);
                    refresh();
                    notifyACC();
                    return;
                }

            }
            
        }
    }
    
    /**
     * Snapshot of the selected pieces taken at construction. Later selection changes are not
     * reflected, and the array stays null when nothing was selected.
     */
    private static class PieSelectedPiecesImpl implements PieSelectedPieces{
        private PieGraphDataSet data;
        private PiePiece[] selection;
        
        public PieSelectedPiecesImpl(PieGraphDataSet data){
            this.data = data;
            List<PiePiece> pieces = new ArrayList<PieGraphDataSet.PiePiece>();
            for (PiePiece p : data.getPieces()) {
                if(p.isSelected()){
                    pieces.add(p);
                }
            }
            if(!pieces.isEmpty()){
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
    
    /**
     * Aggregation interface for <{@link PieGraphDataSet}> and <{@link PiePiece}>.
     * Represents selection present in one data set.
     */
    public static interface PieSelectedPieces{
        
        /**
         * @return pie graph related to given selection
         */
        public PieGraphDataSet getDataSet();
        
        /**
         * @return currently selected pieces
         */
        public PiePiece[] getSelectedPieces();
    }
    
    
    @Override
    public ChartsContainerActionListener provideContainerListener() {
        return actionListener;
    }
    
    /**
     * Receives every container event for this chart. Painting and mouse handling both go through
     * the single held graph.
     */
    private ChartsContainerActionListener actionListener = new ChartsContainerActionListener() {
        
        @Override
        public void dispose() {
            // nothing
        }
        
        @Override
        public void initializedDrawingArea(Renderer source, DisplayCell cell) {
            final Rectangle newGraphArea = cell.getGraphArea();
            // Updates graphArea in place instead of replacing it, because the legend anchors hold
            // the same object.
            graphArea.update(newGraphArea.x, newGraphArea.y, newGraphArea.width, newGraphArea.height);
        }
        
        @Override
        public void resizedDrawingArea(Renderer renderer, DisplayCell cell) {
            final Rectangle newGraphArea = cell.getGraphArea();
            graphArea.update(newGraphArea.x, newGraphArea.y, newGraphArea.width, newGraphArea.height);
            if (pieGraph != null) {
                // The graph gets the cell's area, recomputes its layout for the new size, and
                // layout listeners are then told about the area it paints into.
                pieGraph.paintCell = cell.getGraphArea();
                pieGraph.graphAreaResized();
                notifyLayoutListener(pieGraph.paintCell, null);
            }
        }

        @Override
        public boolean hasModelDataChanged() {
            // always paint
            return true;
        }

        @Override
        public void repaintDrawingArea(Renderer renderer) {
            // Both screen dimensions must exceed 10 pixels for drawing. A screen 8 pixels high
            // only restores the previously saved image.
            if (renderer.getScreenHeight() > 10 && renderer.getScreenWidth() > 10) {
                renderer.setPaintArea(graphArea);
                renderer.clearDrawingArea();
                if (pieGraph != null) {
                    pieGraph.paintGraph(graphArea, getToolTipsProvider(pieGraph.data));
                }
                // Saving the base drawing lets postRestoredScreen overlay tooltips and other tools
                // on a restored image without redrawing the pie.
                renderer.saveScreen(graphArea, PieGraphChart.this);
            } else {
                renderer.restoreScreen(PieGraphChart.this);
            }
        }

        @Override
        public void postRestoredScreen(Renderer renderer) {
            if (pieGraph != null) {
                renderer.setPaintArea(graphArea);
                pieGraph.paintGraphTools(graphArea, getToolTipsProvider(pieGraph.data));
            }
        }
        
        @Override
        public void mouseDownLeft(Renderer source, int x, int y, DisplayCell cell) {
            mouseController.mouseDownLeft(x, y);
            // 14: pie piece pressed, 0: ignore
            if(getPiePieceAt(x, y)){
                mouseController.setLeftAction(14);
            }else{
                mouseController.setLeftAction(0);
            }
            
        }
        
        // Not a plain query: it writes the hit result, or null and -1 on a miss, into the mouse
        // controller, overwriting any earlier press state.
        private boolean getPiePieceAt(int x,int y){
            int idx;
            if(pieGraph != null && (idx = pieGraph.getPiePieceAt(x, y)) != -1){
                mouseController.setSelectedGraph(pieGraph);
                mouseController.setSelectedPieIdx(idx);
                return true;
            }else{
                mouseController.setSelectedGraph(null);
                mouseController.setSelectedPieIdx(-1);
                return false;
            }
        }
        
        @Override
        public void mouseDownRight(Renderer source, int x, int y, DisplayCell cell) {
            mouseController.mouseDownRight(x, y);
            // The right button has no action on a pie chart.
            mouseController.setRightAction(0);
        }

        @Override
        public void mouseHovered(Renderer renderer, int x, int y, DisplayCell cell) {
            // With fixed tooltips the graph shows its own labels, so hover tooltips are skipped.
            if(pieGraph == null || pieGraph.data.hasFixedTooltips()){
                return;
            }
            int idx = pieGraph.getPiePieceAt(x, y);
            if(idx > -1){
                final PieGraphToolTipProvider toolTipsProvider = getToolTipsProvider(pieGraph.data);
                String toolTip = toolTipsProvider.provideToolTip(pieGraph.data, pieGraph.data.getPieces().get(idx));
                // A provider may return null or an empty string to suppress the tooltip for a
                // piece.
                if(toolTip != null && toolTip.length() > 0){
                    renderer.provideToolTip(x, y, toolTip);
                }
            }
        }
        
        
        @Override
        public void mouseMoved(Renderer source, int x, int y, DisplayCell cell) { /* nothing */ }
        
        @Override
        public void mouseMovedByLeftPressed(Renderer source, int x, int y, DisplayCell cell) { /* nothing */ }
        
        @Override
        public void mouseMovedByRightPressed(Renderer source, int x, int y, DisplayCell cell) { /* nothing */ }
        
        @Override
        public void mouseUpLeft(Renderer source, int x, int y, DisplayCell cell) {
            if(mouseController.getLeftAction() == 14){
                // The pressed graph and index are read before getPiePieceAt overwrites them with
                // the release position.
                final PieGraph graph = mouseController.getSelectedGraph();
                final int idx = mouseController.getSelectedPieIdx();
                getPiePieceAt(x, y);
                // The piece toggles only when the release lands on the same piece of the same
                // graph. Pressing on one piece and releasing on another does nothing.
                if(mouseController.getSelectedPieIdx() == idx &&
                        mouseController.getSelectedGraph() == graph){
                    
                    PiePiece selection = graph.data.getPieces().get(idx);
                    selection.setSelection(!selection.isSelected());
                    notifyListenersSelection(graph.data, selection);
                     
                    refresh();
                    notifyACC();
                    
                }
            }else{
                // A left release that did not start on a piece clears every selection, but only
                // inside both the chart area and the graph's paint cell. Each cleared piece
                // notifies listeners.
                if(graphArea.isIn(x, y) && pieGraph != null && pieGraph.paintCell.isIn(x, y)){

                        for(PiePiece p : pieGraph.data.getPieces()){
                            if(p.isSelected()){
                                p.setSelection(false);
                                notifyListenersSelection(pieGraph.data, p);
                            }
                        }

                    
                    refresh();
                    notifyACC();
                }
            }
            
        }
        
        @Override
        public void mouseUpRight(Renderer source, int x, int y, DisplayCell cell) {
            /* nothing */
        }
        
        @Override
        public void mouseDoubleClicked(Renderer source, int x, int y, DisplayCell cell) {
            /* none */
        }
    };
    
    
    public String getAccessibleControlName(){
        // Localised name for accessibility tools.
        return I18n.___2("Pie Chart");
    }
    
    /**
     * Builds an accessibility description for the held graph: its name if set, then for each
     * selected piece its percent and name, or "Nothing selected." when no piece is selected.
     */
    public String getAccessibleStateText(){
        StringBuilder text = new StringBuilder();
        List<PieGraphDataSet> graphs = getAllGraphs();
        for (int i=0; i<graphs.size(); i++) {
            if(i>0){
                text.append(", ");
            }
            PieGraphDataSet pie = graphs.get(i);
            if(pie.getName() != null){
                text.append(I18n.___2("Graph {0}", new Object[]{pie.getName()}));
                text.append(", ");
            }
            boolean empty = true;
            
            StringBuilder selectionTxt = new StringBuilder();
            for (PiePiece p : pie.getPieces()) {
                if(p.isSelected()){
                    if(!empty){
                        selectionTxt.append(", ");
                    }
                    empty = false;
                    selectionTxt.append(I18n.___2("{0} % piece selected with the name {1}", new Object[]{p.getPercent(), p.getName()}));
                    selectionTxt.append(", ");
                    
                    // Only providers registered explicitly add tooltip text here; the default
                    // provider is never consulted.
                    if(toolTipsProviders.containsKey(pie)){
                        String toolTip = toolTipsProviders.get(pie).provideToolTip(pie, p);
                        if(toolTip != null && (toolTip=toolTip.trim()).length()>0){
                            selectionTxt.append(" tooltip, ");
                            selectionTxt.append(toolTip);
                        }
                    }
                }
            }
            if(empty){
                text.append(I18n.___2("Nothing selected."));            
            }else{
                text.append(selectionTxt);
            }
        }
        return text.toString();
    }
}
