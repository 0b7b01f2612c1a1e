/*
 * Holds at most one pie graph, built from a data set, and paints it through the container's
 * renderer. It turns mouse, keyboard and programmatic calls into changes to piece selection.
 * Per-data-set maps keep tooltip providers and selection listeners, and listeners hear only the
 * changes routed through notifyListenersSelection. The inner action listener receives container
 * events: it copies the cell's area into graphArea, paints or restores the screen, shows hover
 * tooltips, and toggles a piece when mouse down and mouse up hit the same piece. Most selection
 * changes end with refresh and notifyACC, so the drawing and the accessibility state follow them.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.adt.logging.AdtLogging;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the main class for creating pie graphs. It provides different
 * capabilities like pie selections and setting tooltips.
 */
public class PieGraphChart extends GraphContainerChart<PieGraphDataSet> {

	/**
	 * Used by getToolTipsProvider for any data set without its own provider; the text is the piece
	 * name, a space, then its percent, which is taken as 0–100 and divided by 100 before
	 * formatting.
	 */
	private final PieGraphToolTipProvider DEFAULT_TOOLTIPS = new PieGraphToolTipProvider() {
	
		@Override
		public String provideToolTip(PieGraphDataSet pie, PiePiece piece) {
			StringBuilder tip = new StringBuilder(piece.getName());
			tip.append(" ");
			// A digit count of -1 means the data set sets no precision, so the formatter's default
			// is used; for example, a percent of 25 is passed as 0.25 either way.
			int digits = pie.getPercentDigits();
			if (digits != -1)
				tip.append(DataFormatter.getPercentage(piece.getPercent() / 100d, digits));
			else
				tip.append(DataFormatter.getPercentage(piece.getPercent() / 100d));
			return tip.toString();
		}
	};

	private GraphChartContainer chartsContainer;
	/**
	 * The single pie. It is null before addGraph and after removeAllGraphs, so most public methods
	 * check it first.
	 */
	private PieGraph pieGraph;
	/**
	 * Keeps the mouse-down state, meaning the action code, the pressed graph and the piece index,
	 * until mouse up reads it.
	 */
	private PieGraphMouseActionController mouseController;
	/**
	 * Entries are keyed by data set and are not touched by removeAllGraphs or addGraph.
	 */
	private Map<PieGraphDataSet, PieGraphToolTipProvider> toolTipsProviders = new HashMap<PieGraphDataSet, PieGraphToolTipProvider>();
	private Map<PieGraphDataSet, List<PieGraphSelectionListener>> listeners = new HashMap<PieGraphDataSet, List<PieGraphSelectionListener>>();

	/**
	 * Six legend anchors pinned to graphArea: right side from top to bottom, then left side from
	 * bottom to top, with indices 0 to 5. The first is the default position.
	 */
	private final LegendPositionAnchor[] ANCHORS = new LegendPositionAnchor[] {
            new GraphAreaAnchor(PinCorner.RIGHT_TOP, graphArea, 0), new GraphAreaAnchor(PinCorner.RIGHT_CENTER, graphArea, 1),
            new GraphAreaAnchor(PinCorner.RIGHT_BOTTOM, graphArea, 2), new GraphAreaAnchor(PinCorner.LEFT_BOTTOM, graphArea, 3),
            new GraphAreaAnchor(PinCorner.LEFT_CENTER, graphArea, 4), new GraphAreaAnchor(PinCorner.LEFT_TOP, graphArea, 5) };
	
	public PieGraphChart(GraphChartContainer chartsContainer) {
		super();
		this.chartsContainer = chartsContainer;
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

	@Override
	public void addGraph(PieGraphDataSet data) {
		// Replaces any existing pie; the graph type picks a 2D or 3D pie, and a type matching
		// neither case leaves pieGraph as it was. Nothing is repainted here; only accessibility
		// clients are notified.
		switch (data.getGraphType()) {
		case Graph2D:
			pieGraph = new Pie2DGraph(getRenderer(), data);
			break;
		case Graph3D:
			pieGraph = new Pie3DGraph(getRenderer(), data);
			break;
		}
		notifyACC();
	}

	/**
	 * Not supported. Throws exception if true.
	 */
	@Override
	public void addGraph(PieGraphDataSet graph, boolean secondary) {
	    if (secondary) {
	        throw new UnsupportedOperationException("Secondary y-axis is not supported by PieGraphChart");
	    }
	    addGraph(graph);
	}
	
	@Override
	public List<PieGraphDataSet> getAllGraphs() {
	    // Gives an empty list without a pie, otherwise a one-element list holding the pie's data
	    // set.
	    if (pieGraph == null)
	        return new ArrayList<>(0);
	    List<PieGraphDataSet> result = new ArrayList<PieGraphDataSet>(1);
	    result.add(pieGraph.data);
	    return result;
	}
	
	public PieGraph getPieGraph() {
		return pieGraph;
	}
	
	/**
	 * Removes the pie and notifies accessibility clients.
	 */
	@Override
	public void removeAllGraphs() {
		// Selection listeners and tooltip providers stay registered for the data set.
		pieGraph = null;
		refresh();
		notifyACC();
	}

	@Override
	public void refresh() {
		// Paints the pie into a saved screen first, then draws the tools over it, then updates the
		// full-screen view; postRestoredScreen relies on the area having been painted.
		actionListener.repaintDrawingArea(chartsContainer.getRenderer());
		actionListener.postRestoredScreen(chartsContainer.getRenderer());
		chartsContainer.updateFullScreen();
	}

	public void enableTransparentFixedToolTips(boolean enable) {
		// Needs a pie to be present, because pieGraph is used without a null check.
		pieGraph.enableTransparentFixedToolTips(enable);
	}

	public void setToolTipsProvider(PieGraphDataSet pie, PieGraphToolTipProvider provider) {
		// A null provider drops the mapping, so getToolTipsProvider falls back to the default
		// tooltips.
		if (provider == null)
			toolTipsProviders.remove(pie);
		else
			toolTipsProviders.put(pie, provider);
	}

	public PieGraphToolTipProvider getToolTipsProvider(PieGraphDataSet pie) {
		return toolTipsProviders.containsKey(pie) ? toolTipsProviders.get(pie) : DEFAULT_TOOLTIPS;
	}

	public void addSelectionListener(PieGraphDataSet pie, PieGraphSelectionListener listener) {
		// The list for a data set is created on first use, and a listener already in it is not
		// added again, so it is called once per change.
		if (!listeners.containsKey(pie))
			listeners.put(pie, new ArrayList<PieGraphSelectionListener>());
		if (!listeners.get(pie).contains(listener))
			listeners.get(pie).add(listener);
	}

	public void removeSelectionListener(PieGraphSelectionListener listener) {
		// Removes the listener from the lists of every data set, not just one.
		for (List<PieGraphSelectionListener> l : listeners.values()) {
			if (l.contains(listener))
				l.remove(listener);
		}
	}
	
	private void notifyListenersSelection(PieGraphDataSet set, PiePiece piece) {
		// One try block wraps the whole loop, so an exception from a listener is logged, the later
		// listeners in the list are skipped, and the caller goes on.
		try {
			if (listeners.containsKey(set)) {
				for (PieGraphSelectionListener l : listeners.get(set))
					l.selectionChanged(set, piece);
			}
		} catch (Exception e) {
			AdtLogging.getLogger(getClass()).error(e);
		}
	}
	
	public void changeSelectionState(String name) {
		if (pieGraph == null)
			return;
		// Toggles every piece with the given name as a group: if any of them is unselected, all
		// become selected, otherwise all are deselected. For example, with two pieces named the
		// same and one selected, toSelect becomes true and both end up selected. A pie with one
		// piece or none changes nothing, but is still refreshed.
		Map<PiePiece, PieGraphDataSet> toBeSelected = new HashMap<PiePiece, PieGraphDataSet>();
		boolean toSelect = false;
		if (pieGraph.data.getPieces().size() > 1) {
			for (PiePiece piece : pieGraph.data.getPieces()) {
				if (piece.getName().equals(name)) {
					toBeSelected.put(piece, pieGraph.data);
					if (!piece.isSelected())
						toSelect = true;
				}
			}
		}
		for (Map.Entry<PiePiece, PieGraphDataSet> e : toBeSelected.entrySet()) {
			// The XOR is true only when the state really flips, so a piece that was already in the
			// target state does not notify listeners.
			boolean changedSel = e.getKey().isSelected() ^ toSelect;
			e.getKey().setSelection(toSelect);
			if (changedSel)
				notifyListenersSelection(e.getValue(), e.getKey());
		}
		refresh();
		notifyACC();
	}

	/**
	 * Performs a reset.
	 */
	public void resetSelection(boolean focusReset, boolean silent) {
		// Deselects each selected piece, and with silent true no listener is told. Unlike the
		// mouse and key paths, this does not call refresh, so repainting is left to the caller.
		if (pieGraph == null)
			return;
		for (PiePiece p : pieGraph.data.getPieces()) {
			if (p.isSelected()) {
				p.setSelection(false);
				if (!silent)
					notifyListenersSelection(pieGraph.getDataSet(), p);
			}
		}
		notifyACC();
	}

	/**
	 * Performs a reset only for the given pie.
	 */
	public void resetSelection(PieGraphDataSet pie, boolean silent) {
		if (pieGraph == null)
			return;
		// Acts only when the given set is the very object held by the current pie; the check
		// compares references.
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
		}
	}

	public void setSelection(PieGraphDataSet data, PiePiece piece, boolean selectionState, boolean withListeners) {
		// Sets the state and, if asked, notifies listeners even when the state did not change. It
		// does not call refresh or notifyACC.
		if (piece != null) {
			piece.setSelection(selectionState);
			if (withListeners)
				notifyListenersSelection(data, piece);
		}
	}
	
	/**
	 * A snapshot of one data set and the pieces that were selected when it was made.
	 */
	public static interface PieSelectedPieces {
		public PieGraphDataSet getDataSet();
		public PiePiece[] getSelectedPieces();
	}

	private static class PieSelectedPiecesImpl implements PieSelectedPieces {
		private PieGraphDataSet data;
		private PiePiece[] selection;

		public PieSelectedPiecesImpl(PieGraphDataSet data) {
			this.data = data;
			// The selection is collected once, at construction. It stays null, not an empty array,
			// when no piece is selected.
			List<PiePiece> pieces = new ArrayList<PiePiece>();
			for (PiePiece p : data.getPieces()) {
				if (p.isSelected())
					pieces.add(p);
			}
			if (!pieces.isEmpty())
				selection = pieces.toArray(new PiePiece[pieces.size()]);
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
	
	public PieSelectedPieces[] getSelection() {
		// Returns an empty array, or a one-element array when the current pie has at least one
		// selected piece.
		if (pieGraph == null)
			return (new PieSelectedPieces[0]);
		List<PieSelectedPieces> pieces = new ArrayList<PieSelectedPieces>();
		PieSelectedPiecesImpl p = new PieSelectedPiecesImpl(pieGraph.getDataSet()); 
		if (p.getSelectedPieces() != null)
			pieces.add(p);
		return pieces.isEmpty() ? (new PieSelectedPieces[0]) : pieces.toArray(new PieSelectedPieces[pieces.size()]);
	}
	
	@Override
	public void keyNext() {
		if (pieGraph == null)
			return;
		// Selects the first unselected piece in list order, notifies listeners and repaints. If
		// every piece is already selected, nothing happens.
		for (PiePiece piece : pieGraph.getDataSet().getPieces()) {
			if (!piece.isSelected()) {
				setSelection(pieGraph.getDataSet(), piece, true, true);
				refresh();
				notifyACC();
				break;
			}
		}
	}
	
	@Override
	public void keyPrevious() {
		if (pieGraph == null)
			return;
		final List<PiePiece> list = pieGraph.getDataSet().getPieces(); 
		// Scans from the end and deselects the last selected piece. Together with keyNext, this
		// grows and shrinks a selection taken from the start of the list.
		for (int i = list.size() - 1; i >= 0; i--) {
			final PiePiece piece = list.get(i);
			if (piece.isSelected()) {
				setSelection(pieGraph.getDataSet(), piece, false, true);
				refresh();
				notifyACC();
				break;
			}
		}
	}
	
	private ChartsContainerActionListener actionListener = new ChartsContainerActionListener() {
		@Override
		public void dispose() { }

		@Override
		public void initializedDrawingArea(Renderer source, DisplayCell cell) {
			// graphArea is the shared rectangle the legend anchors and painting use, so it is
			// updated in place rather than replaced.
			Rectangle newGraphArea = cell.getGraphArea();
			graphArea.update(newGraphArea.x, newGraphArea.y, newGraphArea.width, newGraphArea.height);
		}

		@Override
		public void resizedDrawingArea(Renderer renderer, DisplayCell cell) {
			Rectangle newGraphArea = cell.getGraphArea();
			graphArea.update(newGraphArea.x, newGraphArea.y, newGraphArea.width, newGraphArea.height);
			// When a pie exists, it gets the new cell area, re-lays itself out, and the layout
			// listener is told about the new painting cell.
			if (pieGraph != null) {
				pieGraph.paintCell = cell.getGraphArea();
				pieGraph.graphAreaResized();
				notifyLayoutListener(pieGraph.paintCell, null);
			}
		}

		@Override
		public boolean hasModelDataChanged() {
			// Reports changed model data on every query.
			return true;
		}

		@Override
		public void repaintDrawingArea(Renderer renderer) {
			// If either screen dimension is 10 pixels or less, nothing is painted and the
			// previously saved screen is restored instead.
			if (renderer.getScreenHeight() > 10 && renderer.getScreenWidth() > 10) {
				renderer.setPaintArea(graphArea);
				renderer.clearDrawingArea();
				if (pieGraph != null)
					pieGraph.paintGraph(graphArea, getToolTipsProvider(pieGraph.data));
				// Saves the freshly painted area so that later restoreScreen calls can reuse it
				// without repainting the pie.
				renderer.saveScreen(graphArea, PieGraphChart.this);
			} else {
				renderer.restoreScreen(PieGraphChart.this);
			}
		}

		@Override
		public void postRestoredScreen(Renderer renderer) {
			// Tools are drawn over the restored or saved screen, using the same tooltip provider
			// as painting.
			if (pieGraph != null) {
				renderer.setPaintArea(graphArea);
				pieGraph.paintGraphTools(graphArea, getToolTipsProvider(pieGraph.data));
			}
		}

		@Override
		public void mouseDownLeft(Renderer source, int x, int y, DisplayCell cell) {
			mouseController.mouseDownLeft(x, y);
			// getPiePieceAt also stores the hit graph and piece index in the controller, for use
			// when the mouse is released.
			if (getPiePieceAt(x, y)) {
				// 14: slice selection action
				mouseController.setLeftAction(14);
			} else {
				mouseController.setLeftAction(0);
			}
		}

		private boolean getPiePieceAt(int x, int y) {
			int idx;
			// A piece index of -1 means no piece is at the point. On a miss, the controller's
			// graph and index are cleared, so stale values from an earlier press are not reused.
			if (pieGraph != null && (idx = pieGraph.getPiePieceAt(x, y)) != -1) {
				mouseController.setSelectedGraph(pieGraph);
				mouseController.setSelectedPieIdx(idx);
				return true;
			} else {
				mouseController.setSelectedGraph(null);
				mouseController.setSelectedPieIdx(-1);
				return false;
			}
		}

		@Override
		public void mouseDownRight(Renderer source, int x, int y, DisplayCell cell) {
			mouseController.mouseDownRight(x, y);
			// A right press only resets the right action to 0, and mouseUpRight does nothing.
			mouseController.setRightAction(0);
		}

		@Override
		public void mouseHovered(Renderer renderer, int x, int y, DisplayCell cell) {
			// Hover tooltips are skipped for data sets with fixed tooltips, and null or empty text
			// shows nothing.
			if (pieGraph == null || pieGraph.data.hasFixedTooltips())
				return;
			int idx = pieGraph.getPiePieceAt(x, y);
			if (idx > -1) {
				PieGraphToolTipProvider toolTipsProvider = getToolTipsProvider(pieGraph.data);
				String toolTip = toolTipsProvider.provideToolTip(pieGraph.data, pieGraph.data.getPieces().get(idx));
				if (toolTip != null && toolTip.length() > 0) {
					renderer.provideToolTip(x, y, toolTip);
				}
				return;
			}
		}

		@Override
		public void mouseMoved(Renderer source, int x, int y, DisplayCell cell) {
			// nothing
		}

		@Override
		public void mouseMovedByRightPressed(Renderer source, int x, int y, DisplayCell cell) {
			// nothing
		}

		@Override
		public void mouseMovedByLeftPressed(Renderer source, int x, int y, DisplayCell cell) {
			// nothing
		}

		@Override
		public void mouseUpLeft(Renderer source, int x, int y, DisplayCell cell) {
			if (mouseController.getLeftAction() == 14) {
				// The graph and index from the press are saved before getPiePieceAt overwrites
				// them with the release position. The piece toggles only if both match: a press on
				// index 2 released on index 3 changes nothing.
				PieGraph graph = mouseController.getSelectedGraph();
				int idx = mouseController.getSelectedPieIdx();
				getPiePieceAt(x, y);
				if (mouseController.getSelectedPieIdx() == idx && mouseController.getSelectedGraph() == graph) {
					PiePiece selection = graph.data.getPieces().get(idx);
					selection.setSelection(!selection.isSelected());
					notifyListenersSelection(graph.data, selection);
					refresh();
					notifyACC();
				}
			} else if (graphArea.isIn(x, y) && pieGraph != null && pieGraph.paintCell.isIn(x, y)) {
				for (PiePiece p : pieGraph.data.getPieces()) {
					if (p.isSelected()) {
						p.setSelection(false);
						notifyListenersSelection(pieGraph.data, p);
					}
				}
				refresh();
				notifyACC();
			}
		}

		@Override
		public void mouseUpRight(Renderer source, int x, int y, DisplayCell cell) {
			// nothing
		}

		@Override
		public void mouseDoubleClicked(Renderer source, int x, int y, DisplayCell cell) {
			// nothing
		}

	};

	@Override
	public ChartsContainerActionListener provideContainerListener() {
		return actionListener;
	}
	
	@Override
	public String getAccessibleControlName() {
	    return I18n.___2("Pie Chart");
	}
	
	@Override
	public String getAccessibleStateText() {
	    // Builds one entry per graph: the graph name when set, then the percent and name of each
	    // selected piece, plus its tooltip, or a localized "Nothing selected.". Only a provider
	    // registered for that pie adds tooltip text; the default provider is not consulted.
	    StringBuilder text = new StringBuilder();
	    List<PieGraphDataSet> graphs = getAllGraphs();
	    for (int i = 0; i < graphs.size(); ++i) {
    	    if (i > 0) {
    	        text.append(", ");
    	    }
    	    PieGraphDataSet pie = graphs.get(i);
    	    if (pie.getName() != null) {
    	        text.append(I18n.___3("Graph {0}", pie.getName()));
    	        text.append(", ");
    	    }
    	    boolean empty = true;
    	    StringBuilder selectionTxt = new StringBuilder();
    	    for (PiePiece p : pie.getPieces()) {
    	        if (p.isSelected()) {
    	            if (!empty) {
    	                selectionTxt.append(", ");
    	            }
    	            empty = false;
                    selectionTxt.append(I18n.___3("{0} % piece selected with the name {1}", p.getPercent(), p.getName()));
                    selectionTxt.append(", ");
    	            if (toolTipsProviders.containsKey(pie)) {
        	            String toolTip = toolTipsProviders.get(pie).provideToolTip(pie, p);
        	            if (toolTip != null && (toolTip = toolTip.trim()).length() > 0) {
        	                selectionTxt.append(" tooltip, ");
        	                selectionTxt.append(toolTip);
        	            }
    	            }
    	        }
    	    }
            if (empty) {
                text.append(I18n.___2("Nothing selected."));
            } else {
                text.append(selectionTxt);
            }
	    }
	    return text.toString();
	}
	
	public void setSimpleToolTips(boolean enabled) {
		// Needs a pie to be present, because pieGraph is used without a null check.
		pieGraph.isSimpleTooltip = enabled;
	}
}
