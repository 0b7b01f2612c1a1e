/*
 * Shows a TreeModel in a virtual, full-selection SWT Tree with one TreeColumn per visible model
 * column, and keeps the widget's roots, expansion, selection, sort indicator and column order in
 * step with the model. The model reports changes through the TreeModelListener callbacks, and the
 * viewer answers by rebuilding items in updateItems and setupItem. User actions travel back
 * through inner SWT listeners that call expandItem, collapseItem, setSelection, setSorting and
 * setColumnOrder on the model. Every cell is owner-drawn and measured from renderer nodes, with an
 * expand toggle added in column 0. init must run first; listeners are attached only in
 * rootsCreated, and preventUpdateCount and ignoreTreeEvents suppress reentrant handling while the
 * viewer changes the widget itself.
 */
package com.sap.jvm.profiling.ui.viewer.models;

import com.sap.jvm.profiling.ui.swt.CursorCache;
import com.sap.jvm.profiling.ui.tooltip.NormalToolTipProvider;
import com.sap.jvm.profiling.ui.tooltip.ToolTips;
import com.sap.jvm.profiling.ui.viewer.models.impl.ModifierKeyListener;
import com.sap.jvm.profiling.ui.viewer.models.impl.ModifierKeyStateHolder;
import com.sap.jvm.profiling.ui.viewer.models.impl.SWTCapabilitiesAndBugs;
import com.sap.jvm.profiling.ui.viewer.models.impl.TreeModelViewerTaskManager;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.RecordedMousePosition;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.RendererContext;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTColorNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTExpandNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTOrderedMultiChildNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTRendererNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTTextNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.VirtualGC;
import com.sap.jvm.profiling.util.AccessibleObjectWrapper;
import com.sap.jvm.profiling.util.GlobMatch;
import com.sap.jvm.profiling.util.MethodWrapper;
import com.sap.jvm.profiling.viewer.ColumnViewState;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.ScreenViewState;
import com.sap.jvm.profiling.viewer.TaskManager;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.tree.MultiItem;
import com.sap.jvm.profiling.viewer.tree.TreeColumnResizer;
import com.sap.jvm.profiling.viewer.tree.TreeModel;
import com.sap.jvm.profiling.viewer.tree.TreeModelForwardIterator;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;
import com.sap.jvm.profiling.viewer.tree.TreeModelListener;

import java.lang.reflect.AccessibleObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * SWT based viewer that shows a {@link TreeModel} in a tree with columns.
 *
 */
public class SWTTreeModelViewer extends SWTAbstractColumnModelViewer implements TreeModelListener, RendererInfo,
		NormalToolTipProvider, ModifierKeyListener, SWTLinkListener {
  
  /**
   * Passed to MethodWrapper so the reflective calls to non-public Tree methods (checkData,
   * setItemHeight) can run; it calls setAccessible only when the object is not accessible yet.
   */
  private static AccessibleObjectWrapper.SetAccessibleHook setAccessibleHook = new AccessibleObjectWrapper.SetAccessibleHook() {

    @Override
    public void setAccessible(AccessibleObject o) {
      if (!o.isAccessible()) {
        o.setAccessible(true);
      }
    }
    
  };

	// blank text set into items while they are set up
	private static final String DUMMY_STRING =
			"                                                                                                                                                                                                                                                                                                                                        ";

	/** The number of pixels left free on each side of the content drawn into a column */
	private static final int X_BORDER = 2;

	/**
	 * Minimum pixel width of column 0 in auto-resize mode; used when the model has no roots, when
	 * the column is narrower, and as the floor in calcMaxColumnSize.
	 */
	private static final int MIN_AUTO_COLUMN_WIDTH = 30;
	/**
	 * Zero-length highlight range arrays shared by every RendererContext for a cell with nothing
	 * to highlight.
	 */
	private static final int[] emptyIntArray = new int[0];

	private TreeModel model;

	private TreeModelViewerTaskManager taskManager;

	private Tree tree;

	private int toggleColor1;
	private int toggleColor2;
	private int toggleColor3;

	/**
	 * Indexed by model column number, not by tree display index; entries are null for hidden
	 * columns, so each access must check for null or visibility.
	 */
	private TreeColumn[] columns;
	/**
	 * Extra 1-pixel column appended only when SWTCapabilitiesAndBugs.needsAdditionalLastColumn is
	 * set; it is counted in invisibleColumns and kept out of the per-column loops.
	 */
	private TreeColumn lastColumn;
	/**
	 * Last known pixel width per model column, kept while a column is disposed and recreated so
	 * that its width can be restored.
	 */
	private int[] widths;
	private TreeColumnResizer columnResizer;
	/**
	 * x position of the cell content for a root row and for a first-level child row, captured from
	 * the first PaintItem events and -1 until then; their difference is the indent per level, e.g.
	 * 20 and 38 give 18 pixels per level.
	 */
	private int offsetWithNoExpansion = -1;
	private int offsetWithOneEpxansion = -1;
	private int maxTreeExpansion;
	/**
	 * Set while setupItem rebuilds items, so expand and collapse events from programmatic
	 * setExpanded or setItemCount calls, and nested setupItem calls from SetData events, are
	 * ignored.
	 */
	private boolean ignoreTreeEvents;
	/**
	 * Reflective handle to Tree.checkData, created only when checkDataEagerly is set; updateItems
	 * calls it for each root item.
	 */
	private MethodWrapper checkDataMethod;
	/**
	 * In auto-resize mode column 0 is sized to its widest visible content; maxColumnSize of -1
	 * marks that width as stale, so the next paint recomputes it.
	 */
	private boolean autoColumnResize;
	private boolean minTitleWidth;
	private int maxColumnSize;
	private boolean modifiableTree;
	protected SWTHighlightSpec highlightSpec;
	/**
	 * mousePressedPosition is non-null only during the synchronous repaint in mouseDown;
	 * mousePosition is the last pointer location, used for hover, tooltips and the link cursor.
	 */
	private Point mousePressedPosition, mousePosition;
	private boolean cursorIsHand;
	private int lastAdditionalSpaces;
	private boolean initialized;
	/**
	 * Left presses not yet consumed by an expand toggle or tree expansion; the toggle runnable
	 * resets it to 0, expand and collapse events set it to -1, and mouseDoubleClick reads it to
	 * decide whether to drop the following default selection.
	 */
	private int nrOfUnconsumedMousePressEvents;
	private boolean ignoreDefaultSelection;
	/**
	 * Bounds of the row last repainted for hover, widened to the full client width, so that row
	 * can be repainted again when the pointer leaves it.
	 */
	private Rectangle lastUpdatedItem;
	private final ArrayList<TreeModelDefaultSelectionListener> defaultSelectionListeners;
	private final RecordedMousePosition recordedMousePos;

	private ModifierKeyStateHolder modifierKeyStateHolder;
	/**
	 * View state received before rootsCreated; replayed there once columns and items exist.
	 */
	private ScreenViewState deferredViewState;
	private int additionalLeading;
	private int additionalAscent;
	private int additionalDescent;
	/**
	 * Nesting counter: while it is above zero, ResizeListener and columnsOrderChanged() ignore
	 * events. Each increment is paired with a decrement in a finally block.
	 */
	private int preventUpdateCount;
	/**
	 * One-shot request set by adaptAllColumnSizes and consumed by the next PaintItem event.
	 */
	private boolean requestColumnWidthAdaption;
	/**
	 * Raised around model.setSorting so widgetSelected events caused by the re-sort are not
	 * written back into the model.
	 */
	private int preventSelectionListenerCount;
	/**
	 * 1 when the workaround column exists, else 0; subtracted from tree.getColumnCount wherever
	 * only model columns are meant.
	 */
	private final int invisibleColumns;

	/**
	 * True until the first resizeColumns call that reaches the resizer, which then uses
	 * getInitialSizes instead of the incremental resize methods.
	 */
	private boolean isInitialResize;
	private Listener columnsOrderChangedListener;
	/**
	 * Orders last applied or sent in each direction; comparing against them stops a change from
	 * bouncing between the tree and the model.
	 */
	private int[] lastModelColumnsOrder;
	private int[] lastTreeColumnsOrder;

	/**
	 * Fallback renderer used when the model returns no renderer for a cell.
	 */
	private final SWTRendererNode emptyNode = new SWTTextNode("");

  private static final boolean IS_COCOA = SWT.getPlatform().contains("cocoa");

  // on Cocoa the child count of items is only changed where needed
  private static boolean avoidChildChanges = IS_COCOA;

	/**
	 * Builds the composite with a hidden Tree that fills it; the style argument goes to the Tree,
	 * always with VIRTUAL and FULL_SELECTION added, while the composite gets SWT.NONE. The Tree
	 * gets no item, paint or mouse listeners until rootsCreated.
	 */
	public SWTTreeModelViewer(Composite parent, int style) {
		super(parent, SWT.NONE);
		// Redraw is off and preventUpdateCount raised while the Tree is created and laid out, so
		// no resize handling runs; the finally block restores both even if creation throws.
		setRedraw(false);
		preventUpdateCount++;
		invisibleColumns = SWTCapabilitiesAndBugs.needsAdditionalLastColumn ? 1 : 0;
		try {
			tree = new Tree(this, style | SWT.VIRTUAL | SWT.FULL_SELECTION);
			tree.setVisible(false);
			GridLayout layout = new GridLayout();
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			setLayout(layout);
			tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		} finally {
			preventUpdateCount--;
			setRedraw(true);
		}
		defaultSelectionListeners = new ArrayList<TreeModelDefaultSelectionListener>();
		modifierKeyStateHolder = new ModifierKeyStateHolder(tree, this);
		taskManager = new TreeModelViewerTaskManager(this);
		recordedMousePos = new RecordedMousePosition();
		// Colours passed to the SWTColorNode that wraps each expand toggle in getRendererForItem.
		toggleColor1 = 0x206020;
		toggleColor2 = 0x60C060;
		toggleColor3 = 0x206020;
		isInitialResize = true;
		// Unregisters from the model on dispose so it no longer calls back into disposed widgets.
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (model != null) {
					model.removeListener(SWTTreeModelViewer.this);
				}

			}
		});
		if (SWTCapabilitiesAndBugs.checkDataEagerly) {
			checkDataMethod = new MethodWrapper(Tree.class, "checkData", setAccessibleHook, TreeItem.class, Integer.TYPE,
					Boolean.TYPE);
		}
		// One listener shared by every movable column's Move event; it forwards to
		// columnsOrderChanged(), which writes the new visual order into the model.
		columnsOrderChangedListener = new Listener() {

			@Override
			public void handleEvent(Event event) {
				columnsOrderChanged();
			}
		};
	}

	/**
	 * Trailing tree columns that have no model column; callers subtract this from
	 * tree.getColumnCount.
	 */
	public int getInvisibleColums() {
		return invisibleColumns;
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = super.computeSize(wHint, hHint, changed);
		// set a minimal height for the tree
		size.y = Math.max(size.y, 4 + 4 * 16);
		return size;
	}

	/**
	 * Must be called once before use: registers the viewer with the model, sizes the columns and
	 * widths arrays to the model's column count, and asks the model to create its roots, whose
	 * result arrives in rootsCreated.
	 */
	public void init(TreeModel model) {
		assert model != null;
		this.model = model;
		model.addListener(this);
		int nrOfColumns = model.getNrOfColumns();
		this.columns = new TreeColumn[nrOfColumns];
		this.widths = new int[nrOfColumns];
		this.model.createRoots();
	}

	@Override
	public TaskManager getTaskManager() {
		return taskManager;
	}

	/**
	 * Stores column widths relative to content where it can: for the first row whose every column
	 * renders with positive width, each width is divided by that cell's content width, e.g. a
	 * 150-pixel column whose content needs 50 gives 3.0. With no such row, row is -1 and raw pixel
	 * widths are stored. The top item is saved as its position in forward iteration order.
	 */
	public ColumnViewState getViewState() {
		int row = getWidthDefiningRow();
		int nrOfColumns = this.tree.getColumnCount() - invisibleColumns;
		double[] columnWidths = new double[nrOfColumns];
		for (int i = 0; i < columnWidths.length; i++) {
			if (row < 0) {
				columnWidths[i] = this.tree.getColumn(i).getWidth();
			} else {
				TreeModelItem item = getItemOfRow(row);
				int base = getWidth(getRendererForItem(item, getColumnFromIndex(i)));
				columnWidths[i] = 1.0 * this.tree.getColumn(i).getWidth() / base;
			}

		}
		return new ColumnViewState(getTopIndex(), row, columnWidths, getScrollPosition());
	}

	/**
	 * Linear identity search over the forward iterator; returns 0 for no top item, no data or no
	 * match, so 0 also covers those cases.
	 */
	private int getTopIndex() {
		TreeItem item = tree.getTopItem();
		if (item == null) {
			return 0;
		}
		Object data = item.getData();
		if (data == null) {
			return 0;
		}
		int index = 0;
		TreeModelForwardIterator it = new TreeModelForwardIterator(model);
		while(it.hasNext()) {
			if(it.next() == data) {
				return index;
			}
			++index;
		}
		return 0;
	}

	public TreeModelItem getTopTreeModelItem() {
		TreeItem item = tree.getTopItem();
		if (item == null) {
			return null;
		}
		Object data = item.getData();
		if (data == null) {
			return null;
		}
		return (TreeModelItem) data;
	}

	/**
	 * Does nothing when convertItem finds no created TreeItem along the model item's path.
	 */
	public void setTopTreeModelItem(TreeModelItem item) {
		TreeItem treeItem = convertItem(item);
		if(treeItem != null) {
			tree.setTopItem(treeItem);
		}
	}

	public void setAdditionalLeading(int additionalLeading) {
		this.additionalLeading = additionalLeading;
	}

	public void setAdditionalAscent(int additionalAscent) {
		this.additionalAscent = additionalAscent;
	}

	public void setAdditionalDescent(int additionalDescent) {
		this.additionalDescent = additionalDescent;
	}

	/**
	 * Before rootsCreated the state is only stored. Otherwise the iterator is advanced to the
	 * saved top position, and if the model now has fewer items the method returns without touching
	 * widths.
	 */
	@Override
	public void setViewState(ScreenViewState viewState) {
		if (!initialized) {
			deferredViewState = viewState;
			return;
		}
		if (!(viewState instanceof ColumnViewState)) {
			return;
		}
		ColumnViewState state = (ColumnViewState) viewState;
		TreeModelForwardIterator it = new TreeModelForwardIterator(model);
		int index = state.getTopItem();
		for (int i = 0; i < index; i++) {
			if (!it.hasNext()) {
				return;
			}
			it.next();
		}
		if (it.hasNext()) {
			TreeItem item = convertItem(it.next());
			if (item != null) {
				this.tree.setTopItem(item);
			}
		}

		int nrOfColumns = this.tree.getColumnCount() - invisibleColumns;
		double[] columnWidths = state.getColumnWidths();
		// Widths are restored only when the displayed column count still matches the saved one.
		if (nrOfColumns != columnWidths.length) {
			return;
		}

		// The saved row index is reused against the current model; getItemOfRow needs that row to
		// exist, and relative widths are multiplied by the content width of the cell in that row.
		int row = state.getWidthDefiningRow();
		TreeModelItem item;
		if (row >= 0) {
			item = getItemOfRow(row);
		} else {
			item = null;
		}

		for (int i = 0; i < nrOfColumns; i++) {
			if (row < 0) {
				this.tree.getColumn(i).setWidth((int) columnWidths[i]);
			} else {
				int base = getWidth(getRendererForItem(item, getColumnFromIndex(i)));
				this.tree.getColumn(i).setWidth((int) (columnWidths[i] * base));
			}
		}
		if (SWTCapabilitiesAndBugs.supportsScrollPosition) {
			setScrollPosition(state.getScrollPos());
		}
	}

	/**
	 * Scrolls horizontally by rebuilding columns: records the widths of visible columns, disposes
	 * all but the first visible one, widens column 0 to offset plus available and shows a
	 * temporary column placed after it so the tree scrolls by offset, then recreates the disposed
	 * columns with their old widths and restores column 0.
	 */
	@Override
	protected void setScrollPosition(int pos) {
		tree.getParent().setRedraw(false);
		preventUpdateCount++;
		try {
			int borderCorrection = tree.getBorderWidth() * 2 + 16;
			int available = tree.getSize().x - 0 * borderCorrection - 1;
			int offset = pos;
			boolean isFirst = true;
			int totalWidth = 0;
			for (int i = 0; i < model.getNrOfColumns(); ++i) {
				if (model.isColumnVisible(i) && columns[i] != null) {
					widths[i] = columns[i].getWidth();
					totalWidth += widths[i];
					if (isFirst) {
						isFirst = false;
					} else {
						columns[i].dispose();
						columns[i] = null;
					}
				}
			}
			// Clamps the offset to the range from 0 to totalWidth minus available, e.g. total 900,
			// available 600 and pos 500 give 300.
			if (totalWidth - available <= offset) {
				offset = totalWidth - available;
			}
			offset = Math.max(0, offset);

			TreeColumn column0 = tree.getColumn(0);
			int width0 = column0.getWidth();
			column0.setWidth(offset + available);
			TreeColumn column1 = new TreeColumn(tree, SWT.NONE);
			column1.setWidth(available);
			tree.showColumn(column1);
			column1.dispose();
			// Recreated columns get the same listeners as in columnsChanged: redraw on resize,
			// sort on header click, and the order listener when movable.
			for (int i = 0; i < model.getNrOfColumns(); ++i) {
				if (model.isColumnVisible(i) && columns[i] == null) {
					columns[i] = new TreeColumn(tree, SWT.NONE);
					columns[i].addListener(SWT.Resize, new Listener() {
						@Override
						public void handleEvent(Event event) {
							tree.redraw();
						}
					});
					columns[i].addSelectionListener(new SortListener(i));
					columns[i].setWidth(widths[i]);
					columns[i].setAlignment(SWT.LEFT);
					columns[i].setText(model.getColumnText(i));
					columns[i].setToolTipText(model.getColumnToolTip(i));
					if (model.isColumnMovable(i)) {
						columns[i].setMoveable(true);
						columns[i].addListener(SWT.Move, columnsOrderChangedListener);
					}
				}
			}
			column0.setWidth(width0);
		} finally {
			preventUpdateCount--;
			tree.getParent().setRedraw(true);
		}
	}

	/**
	 * Item at position index in forward iteration order, where 0 is the first item; the index must
	 * be within the model.
	 */
	private TreeModelItem getItemOfRow(int index) {
		TreeModelForwardIterator it = new TreeModelForwardIterator(model);
		for (int i = 0; i < index; i++) {
			it.next();
		}
		return it.next();
	}

	/**
	 * First row in iteration order whose every displayed column renders with a positive width, or
	 * -1 if none exists or the model is empty. Each width check creates and disposes a GC through
	 * getWidth.
	 */
	private int getWidthDefiningRow() {
		int nrOfColumns = this.tree.getColumnCount() - invisibleColumns;
		int result = -1;
		int index = 0;
		TreeModelForwardIterator it = new TreeModelForwardIterator(model);
		while (it.hasNext()) {
			TreeModelItem item = it.next();
			result = index;
			for (int j = 0; j < nrOfColumns; ++j) {
				int width = getWidth(getRendererForItem(item, getColumnFromIndex(j)));
				if (width <= 0) {
					result = -1;
					break;
				}
			}
			if (result >= 0) {
				break;
			}
		}
		return result;
	}

	public void addDefaultSelectionListener(TreeModelDefaultSelectionListener listener) {
		defaultSelectionListeners.add(listener);
	}
	
  public Tree getTree() {
    return this.tree;
  }

	/**
	 * -1 for a hidden column.
	 */
	public int getColumnWidth(int col) {
		return columns[col] == null ? -1 : columns[col].getWidth();
	}

	@Override
	protected Composite getMainControl() {
		return this.tree;
	}

	public void removeDefaultSelectionListener(TreeModelDefaultSelectionListener listener) {
		defaultSelectionListeners.remove(listener);
	}

	public void setColumnResizer(TreeColumnResizer columnResizer) {
		this.columnResizer = columnResizer;
		if (initialized) {
			resizeColumns(0, true);
		}
	}

	public void setTreeModifiable(boolean enable) {
		modifiableTree = enable;
	}

	/**
	 * Resets maxColumnSize so the next paint recomputes the auto width; in auto mode column 0 is
	 * set to exactly the minimum when there are no roots, otherwise only raised to it.
	 * columnsChanged and treeChanged call this to reapply the setting after rebuilds.
	 */
	public void setAutoColumnResize(boolean enable) {
		assert !enable || columns.length == 1;
		autoColumnResize = enable;
		maxColumnSize = -1;
		if (enable && columns != null) {
			if (model.getRootItems().length == 0) {
				columns[0].setWidth(MIN_AUTO_COLUMN_WIDTH);
			} else if (columns[0].getWidth() < MIN_AUTO_COLUMN_WIDTH) {
				columns[0].setWidth(MIN_AUTO_COLUMN_WIDTH);
			}
			if (tree != null) {
				tree.redraw();
			}
		}
	}

	public void setAutoMinHeaderColumnResize(boolean enable) {
		minTitleWidth = enable;
	}

	/**
	 * Only sets a flag and asks for a repaint; the next PaintItem event fits every visible column
	 * to its content and reruns the resizer.
	 */
	public void adaptAllColumnSizes(TreeModel model) {
		requestColumnWidthAdaption = true;
		getTree().redraw();
	}
	
	/**
	 * Takes the widest of all root rows and their expanded descendants, sets the column to at
	 * least MIN_AUTO_COLUMN_WIDTH, and in auto mode keeps the largest value, which also stops
	 * later paints recomputing it.
	 */
	private void calcMaxColumnSize(VirtualGC gc, int column) {
		TreeItem[] items = this.tree.getItems();
		int maxWidth = 0;
		for (TreeItem item : items) {
			int itemWidth = calcMaxColumnSizeImpl(gc, 0, item, column);
			if (itemWidth > maxWidth) {
				maxWidth = itemWidth;
			}
		}
		columns[column].setWidth(Math.max(MIN_AUTO_COLUMN_WIDTH, maxWidth));
		if (autoColumnResize) {
			maxColumnSize = Math.max(maxColumnSize, maxWidth);
		}
	}

	/**
	 * For column 0 adds the indent for the row depth, offsetWithNoExpansion plus depth times the
	 * per-level step, e.g. offsets 20 and 38 at depth 2 add 20 + 36 = 56; then adds both tree
	 * borders and X_BORDER on each side. Only children of expanded rows are visited.
	 */
	private int calcMaxColumnSizeImpl(VirtualGC gc, int depth, TreeItem item, int column) {
		SWTRendererNode node = getRendererForItem((TreeModelItem) item.getData(), column);
		int width = node.getWidth(gc);
		if (column == 0) {
			int expansionOffset = offsetWithOneEpxansion - offsetWithNoExpansion;
			width += offsetWithNoExpansion + depth * expansionOffset;
		}
		width += 2 * this.tree.getBorderWidth();
		width += X_BORDER + X_BORDER;
		TreeItem[] children = item.getItems();
		if (item.getExpanded()) {
			for (TreeItem child : children) {
				int wChild = calcMaxColumnSizeImpl(gc, depth + 1, child, column);
				if (wChild > width) {
					width = wChild;
				}
			}
		}
		return width;
	}

	public TreeModel getModel() {
		return this.model;
	}

	/**
	 * Rebuilds the columns: unless in auto mode, every existing column is disposed with its width
	 * kept, then a column is created for each visible model column in model order, and the sort
	 * indicator, widths, items, extra last column and column order are reapplied.
	 */
	@Override
	public void columnsChanged(TreeModel changedModel) {
		// Model notifications can arrive after the widget is gone.
		if (this.tree.isDisposed()) {
			return;
		}
		this.tree.getParent().setRedraw(false);
		preventUpdateCount++;
		boolean[] wasVisibleInitially = new boolean[columns.length];
		try {
			boolean resize = false;
			if (!autoColumnResize) {
				for (int i = 0; i < columns.length; i++) {
					if (columns[i] != null) {
						widths[i] = columns[i].getWidth();
						wasVisibleInitially[i] = true;
						columns[i].dispose();
						columns[i] = null;
						resize = true;
					}
				}
			}
			TreeColumn startColumn = null;
			TreeColumn endColumn = null;
			for (int i = 0; i < model.getNrOfColumns(); i++) {
				if (model.isColumnVisible(i)) {
					if (columns[i] == null) {
						columns[i] = new TreeColumn(tree, SWT.NONE);
						columns[i].addListener(SWT.Resize, new Listener() {
							@Override
							public void handleEvent(Event event) {
								tree.redraw();
							}
						});
						columns[i].addSelectionListener(new SortListener(i));
						// A column shown again keeps its old width; a newly shown one starts at 1
						// pixel until resizeColumns sizes it.
						columns[i].setWidth(wasVisibleInitially[i] ? widths[i] : 1);
						columns[i].setAlignment(SWT.LEFT);
						if (model.isColumnMovable(i)) {
							columns[i].setMoveable(true);
							columns[i].addListener(SWT.Move, columnsOrderChangedListener);
						}
						resize = true;
					}
					columns[i].setText(model.getColumnText(i));
					columns[i].setToolTipText(model.getColumnToolTip(i));
				}

				// startColumn takes the first non-null column and endColumn the last one, so both
				// refer to created columns.
				if (startColumn == null) {
					startColumn = columns[i];
				}
				if (columns[i] != null) {
					endColumn = columns[i];
				}
			}
			updateSortingIndicator();
			if (resize) {
				resizeColumns(0, true);
			}
			setAutoColumnResize(autoColumnResize);
			updateItems();
			// Showing the last column and then the first leaves the view scrolled to its left
			// edge.
			tree.showColumn(endColumn);
			tree.showColumn(startColumn);
			if (SWTCapabilitiesAndBugs.needsAdditionalLastColumn) {
				// workaround, see SWTCapabilitiesAndBugs.needsAdditionalLastColumn
				if (lastColumn != null) {
					lastColumn.dispose();
				}
				lastColumn = new TreeColumn(this.tree, SWT.NONE);
				lastColumn.setWidth(1);
			}

			// Keeps display index 0 at the front whenever a column is dragged before it.
			this.tree.getColumn(0).addListener(SWT.Move, new MoveListener());
		} finally {
			preventUpdateCount--;
			// Done after preventUpdateCount is lowered, inside finally, so the model's column
			// order is reapplied even if the rebuild throws.
			setTreeColumnOrder(model.getColumnOrder());
			this.tree.getParent().setRedraw(true);
		}
	}
	
	/**
	 * Skips an order equal to the one last applied or last sent from the tree, so changes made by
	 * dragging are not pushed back.
	 */
	@Override
	public void columnsOrderChanged(TreeModel changedModel) {
		int[] modelOrder = model.getColumnOrder();
		if (Arrays.equals(modelOrder, lastModelColumnsOrder)) {
			return;
		}
		setTreeColumnOrder(modelOrder);
	}

	/**
	 * Turns a model order into a tree display order: idxForCol maps each model column to its
	 * creation index among visible columns, with -1 for hidden ones. E.g. four columns, column 1
	 * hidden, model order 3,0,1,2: idxForCol is 0,-1,1,2 and the order becomes 2,0,1, followed by
	 * index 3 for the extra column when it exists.
	 */
	private void setTreeColumnOrder(int[] modelOrder) {
		int[] idxForCol = new int[modelOrder.length];
		int idx = 0;
		for (int col = 0; col < modelOrder.length; col++) {
			if (model.isColumnVisible(col)) {
				idxForCol[col] = idx;
				idx++;
			} else {
				idxForCol[col] = -1;
			}
		}
		int[] order = new int[tree.getColumnCount()];
		idx = 0;
		for (int column : modelOrder) {
			if (model.isColumnVisible(column)) {
				order[idx] = idxForCol[column];
				idx++;
			}
		}
		// Visible model columns plus extra columns must account for every tree column, and the
		// extra columns always stay last.
		assert idx + invisibleColumns == order.length;
		for (int i = 0; i < invisibleColumns; i++) {
			order[idx + i] = idx + i;
		}
		tree.setColumnOrder(order);
		lastModelColumnsOrder = modelOrder;
	}

	/**
	 * Reverse direction: maps each display index of the tree order to its model column, drops the
	 * extra column, and writes the result into the visible slots of the model order, leaving
	 * hidden columns where they were. E.g. model order 0,1,2,3 with column 1 hidden and tree order
	 * 2,0,1,3 gives 3,0,2 and so the model order 3,1,0,2.
	 */
	private void columnsOrderChanged() {
		if (preventUpdateCount > 0) {
			return;
		}
		int[] treeOrder = tree.getColumnOrder();
		if (Arrays.equals(treeOrder, lastTreeColumnsOrder)) {
			return;
		}
		lastTreeColumnsOrder = treeOrder;
		ArrayList<Integer> order = new ArrayList<Integer>();
		for (int index : treeOrder) {
			int modelCol = getColumnFromIndex(index);
			if (modelCol >= 0) {
				order.add(modelCol);
			}
		}
		int[] modelOrder = model.getColumnOrder();
		int orderIdx = 0;
		for (int i = 0; i < modelOrder.length; ++i) {
			if (model.isColumnVisible(modelOrder[i])) {
				modelOrder[i] = order.get(orderIdx++);
			}
		}
		assert orderIdx == order.size();
		if (!Arrays.equals(modelOrder, lastModelColumnsOrder)) {
			lastModelColumnsOrder = modelOrder;
			model.setColumnOrder(lastModelColumnsOrder);
		}
	}

	
	/**
	 * Direction 0 clears the arrow, 1 shows SWT.UP and any other value SWT.DOWN; nothing is set
	 * when the sorted column is hidden.
	 */
	private void updateSortingIndicator() {
		int sortColumn = model.getSortedColumn();
		int direction = model.getSortDirection();
		if (columns[sortColumn] != null) {
			this.tree.setSortColumn(columns[sortColumn]);
			this.tree.setSortDirection(direction == 0 ? 0 : (direction == 1 ? SWT.UP : SWT.DOWN));
		}
	}

	/**
	 * Reloads the whole tree: clears all items, sets the root count, binds each root to its model
	 * item and runs setupItem, which creates the children of expanded items; when checkDataEagerly
	 * is set each root is also passed to Tree.checkData.
	 */
	private void updateItems() {
		TreeModelItem[] roots = model.getRootItems();
		try {
			tree.getParent().setRedraw(false);
			preventUpdateCount++;
			tree.clearAll(true);
			tree.setItemCount(roots.length);
			TreeItem[] items = tree.getItems();
			for (int i = 0; i < roots.length; ++i) {
				items[i].setData(roots[i]);
				setupItem(items[i], false);
			}
			if (SWTCapabilitiesAndBugs.checkDataEagerly) {
				for (int i = 0; i < roots.length; ++i) {
					checkDataMethod.invoke(tree, new Object[] { items[i], i, Boolean.FALSE });
				}
			}
			// The rows were rebuilt, so the model's selection is applied to them again.
			selectionChanged(model, model.getSelectedItems());
		} finally {
			// In finally so the auto width is always marked stale and the minimum width kept for
			// an empty model.
			if (autoColumnResize) {
				maxColumnSize = -1;
				if (roots.length == 0 && columns[0].getWidth() < MIN_AUTO_COLUMN_WIDTH) {
					columns[0].setWidth(MIN_AUTO_COLUMN_WIDTH);
				}
			}
			preventUpdateCount--;
			tree.getParent().setRedraw(true);
		}
	}

	@Override
	public void sortingChanged(TreeModel model) {
		updateSortingIndicator();
		updateItems();
	}
	
	/**
	 * Depth-first pre-order over rows whose parents are expanded, which matches the order of rows
	 * on screen.
	 */
	private void addToList(ArrayList<TreeItem> list, TreeItem item) {
		list.add(item);
		if (item.getExpanded()) {
			for (TreeItem child : item.getItems()) {
				addToList(list, child);
			}
		}
	}

	private ArrayList<TreeItem> getTreeAsList() {
		ArrayList<TreeItem> result = new ArrayList<TreeItem>();
		for (TreeItem root : tree.getItems()) {
			addToList(result, root);
		}
		return result;
	}

	/**
	 * Position of the top row among the visible rows; tracked only for modifiable trees, otherwise
	 * 0, and setTopPos does nothing.
	 */
	private int getTopPos() {
		if (!modifiableTree) {
			return 0;
		}
		ArrayList<TreeItem> list = getTreeAsList();
		TreeItem topItem = tree.getTopItem();
		int result = list.indexOf(topItem);
		return result >= 0 ? result : 0;
	}

	/**
	 * Clamps to the last row, shows the last row and then the target so the target moves to the
	 * top; if it still isn't the top item, the last row is shown again.
	 */
	private void setTopPos(int topPos) {
		if (!modifiableTree) {
			return;
		}
		ArrayList<TreeItem> list = getTreeAsList();
		if (list.isEmpty() || topPos < 0) {
			return;
		}
		TreeItem topItem = list.get(topPos >= list.size() ? list.size() - 1 : topPos);
		tree.showItem(list.get(list.size() - 1));
		tree.showItem(topItem);
		if (topItem != tree.getTopItem()) {
			tree.showItem(list.get(list.size() - 1));
		}
	}

	/**
	 * Remembers the top row, reapplies auto sizing, rebuilds all items and scrolls back to that
	 * row.
	 */
	@Override
	public void treeChanged(TreeModel model) {
		int topPos = getTopPos();
		setAutoColumnResize(autoColumnResize);
		updateItems();
		setTopPos(topPos);
	}

	/**
	 * Finds the TreeItem of a model item by collecting its ancestors and walking down from the
	 * root, taking child getIndex at each level and checking data identity. Returns null if any
	 * level lacks the item, e.g. when an ancestor is collapsed or indices no longer match.
	 */
	private TreeItem convertItem(TreeModelItem item) {
		ArrayList<TreeModelItem> itemChain = new ArrayList<TreeModelItem>();
		TreeModelItem curr = item;
		while (curr != null) {
			itemChain.add(curr);
			curr = curr.getParent();
		}
		int index = itemChain.size() - 1;
		curr = itemChain.get(index);
		if (this.tree.getItemCount() <= curr.getIndex()) {
			return null;
		}
		TreeItem result = this.tree.getItem(curr.getIndex());
		if (result.getData() != curr) {
			return null;
		}
		for (--index; index >= 0; --index) {
			curr = itemChain.get(index);
			if (result.getItemCount() <= curr.getIndex()) {
				return null;
			}
			result = result.getItem(curr.getIndex());
			if (result.getData() != curr) {
				return null;
			}
		}
		return result;
	}

	/**
	 * Rebuilds only the subtree of that item, with horizontal scroll and first column adjustment;
	 * an item that has no TreeItem is ignored.
	 */
	@Override
	public void itemChanged(TreeModel model, TreeModelItem item, Exception e) {
		if (tree.isDisposed()) {
			return;
		}
		TreeItem treeItem = convertItem(item);
		int topPos = getTopPos();
		if (treeItem != null) {
			maxColumnSize = -1;
			setupItem(treeItem, true);
			setTopPos(topPos);
		}
	}

	/**
	 * Completes setup once the model has roots; a failure disposes the viewer. All SWT listeners
	 * are attached only here so none fires before the model is ready. columnsChanged builds
	 * columns and items before the deferred view state is applied, since that needs both.
	 */
	@Override
	public void rootsCreated(TreeModel model, Exception exception) {
		if (isDisposed()) {
			return;
		}
		if (exception != null) {
			dispose();
			return;
		}
		initialized = true;
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		tree.setVisible(true);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		tree.getAccessible().addAccessibleListener(new AccessibleListener());
		// SetData fires as virtual items become visible; setupItem binds their children.
		tree.addListener(SWT.SetData, new Listener() {

			@Override
			public void handleEvent(Event event) {
				setupItem((TreeItem) event.item, false);
			}
		});
		tree.addTreeListener(new TreeExpandListener());
		tree.addListener(SWT.PaintItem, new PaintItemListener());
		tree.addListener(SWT.MeasureItem, new MeasureItemListener());
		tree.addMouseListener(new MouseListenerImpl());
		tree.addMouseMoveListener(new MouseMoveListenerImpl());
		tree.addListener(SWT.MouseExit, new MouseExitListener());
		ToolTips.add(tree, this);
		tree.addSelectionListener(new SelectionListenerImpl());
		layout();
		tree.addListener(SWT.Resize, new ResizeListener());
		if (isFocusControl()) {
			tree.setFocus();
		}
		columnsChanged(model);
		if (deferredViewState != null) {
			setViewState(deferredViewState);
		}
		// Space toggles every selected item in the model.
		tree.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
				// nothing to do.
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode != SWT.SPACE) {
					return;
				}
				TreeModelItem[] selections = SWTTreeModelViewer.this.model.getSelectedItems();
				for (TreeModelItem selection : selections) {
					SWTTreeModelViewer.this.model.toggleItem(selection, true);
				}
			}
		});
	  tree.getColumn(0).addListener(SWT.Move, new MoveListener());
	}

	@Override
	public void viewerChanged(TreeModel model, ModelViewer oldViewer, ModelViewer newViewer) {
		// ignore.
	}

	/**
	 * Maps model items to their TreeItems for rows whose data is set, recursing into expanded
	 * rows; a row without data ends recursion there.
	 */
	private void addItems(HashMap<TreeModelItem, TreeItem> toAdd, TreeItem startItem) {
		Object data = startItem.getData();
		if (data == null) {
			return;
		}
		TreeModelItem modelItem = (TreeModelItem) data;
		toAdd.put(modelItem, startItem);
		if (startItem.getExpanded()) {
			for (TreeItem child : startItem.getItems()) {
				addItems(toAdd, child);
			}
		}
	}

	/**
	 * Returns early when the widget already shows the same set, compared by size and membership,
	 * so no selection is set needlessly. Otherwise it selects the rows found among realized items;
	 * selected model items without a row are skipped, and the top row is kept.
	 */
	@Override
	public void selectionChanged(TreeModel model, TreeModelItem[] selected) {
		if (tree.isDisposed()) {
			return;
		}
		HashSet<TreeModelItem> currSelected = new HashSet<TreeModelItem>();
		for (TreeItem item : tree.getSelection()) {
			currSelected.add((TreeModelItem) item.getData());
		}
		if (selected.length == currSelected.size()) {
			boolean isUpToDate = true;
			for (TreeModelItem item : selected) {
				if (!currSelected.contains(item)) {
					isUpToDate = false;
					break;
				}
			}
			if (isUpToDate) {
				return;
			}
		}
		HashMap<TreeModelItem, TreeItem> mapping = new HashMap<TreeModelItem, TreeItem>();
		for (TreeItem root : tree.getItems()) {
			addItems(mapping, root);
		}
		ArrayList<TreeItem> items = new ArrayList<TreeItem>();
		for (int i = 0; i < selected.length; i++) {
			TreeItem item = mapping.get(selected[i]);
			if (item != null) {
				items.add(item);
			}
		}
		int topPos = getTopPos();
		tree.setSelection(items.toArray(new TreeItem[items.size()]));
		setTopPos(topPos);
	}

	private String getToogleNodeToolTip(TreeModelItem item, int column) {
		return model.getToogleToolTip(item, column);
	}

	private String getItemToolTip(TreeModelItem item, int column) {
		return model.getToolTip(item, column);
	}
	
	/**
	 * Converts a tree column index into a model column by skipping hidden ones, and assumes at
	 * least one visible model column. E.g. with visibility T,F,T,T: index 0 gives 0, 1 gives 2, 2
	 * gives 3, and 3 gives -1, as for the extra column.
	 */
	private int getColumnFromIndex(int index) {
		int column = 0;
		while (!model.isColumnVisible(column)) {
			column++;
		}
		for (int i = 0; i < index; i++) {
			++column;
			while (column < model.getNrOfColumns() && !model.isColumnVisible(column)) {
				column++;
			}
		}
		if (column >= model.getNrOfColumns()) {
			return -1;
		}
		return column;
	}

	/**
	 * Tooltip for the cell under the pointer. When the position recorded by the expand node equals
	 * the current mouse position, the toggle's tooltip is returned; otherwise the record is reset
	 * and the cell tooltip returned. Null outside cells or in the extra column.
	 */
	@Override
	public String getText(Point mousePos) {
		TreeItem item = tree.getItem(mousePos);
		if (item == null) {
			return null;
		}
		int nrOfColumns = this.tree.getColumnCount() - invisibleColumns;
		for (int i = 0; i < nrOfColumns; ++i) {
			if (item.getBounds(i).contains(mousePos.x, mousePos.y)) {
				TreeModelItem modelItem = (TreeModelItem) item.getData();
				int column = getColumnFromIndex(i);
				if (column < 0) {
					return null;
				}
				if (recordedMousePos.getMousePos() != null && recordedMousePos.getMousePos().equals(mousePosition)) {
					return getToogleNodeToolTip(modelItem, column);
				} else {
					recordedMousePos.reset();
					return getItemToolTip(modelItem, column);
				}
			}
		}
		return null;
	}

	/**
	 * Depth of the deepest expanded level: a collapsed root gives 0, an expanded root whose
	 * children are all collapsed gives 1.
	 */
	private int getMaxExpansionDepth(int depth, TreeModelItem item) {
		if (!item.isExpanded()) {
			return depth;
		}
		int result = depth;
		for (TreeModelItem child : item.getSubsOrChildren()) {
			result = Math.max(result, getMaxExpansionDepth(depth + 1, child));
		}
		return result;
	}

	private int getMaxExpansionDepth() {
		int result = 0;
		for (TreeModelItem item : model.getRootItems()) {
			result = Math.max(result, getMaxExpansionDepth(0, item));
		}
		return result;
	}

	/**
	 * Hands width computation to the TreeColumnResizer; nothing happens without one or while the
	 * client width is not positive. It passes current widths, header text widths, visibility and
	 * maxFirstColumnOffset, the indent at the deepest expansion, e.g. 20 + 18 * 3 = 74 for depth
	 * 3.
	 */
	private void resizeColumns(int widthDiff, boolean hasColumnChange) {
		if (columnResizer == null) {
			return;
		}
		int[] titleWidths = new int[model.getNrOfColumns()];
		for (int i = 0; i < model.getNrOfColumns(); i++) {
			if (model.isColumnVisible(i)) {
				widths[i] = columns[i].getWidth();
				titleWidths[i] = getColumnHeaderWitdh(columns[i].getText());
			}
		}
		updateSortingIndicator();
		int availableWidth = tree.getClientArea().width;
		if (availableWidth <= 0) {
			return;
		}
		int maxFirstColumnOffset = 0;
		if (offsetWithNoExpansion >= 0) {
			maxFirstColumnOffset = offsetWithNoExpansion;
			if (offsetWithOneEpxansion >= 0) {
				int expansionPerDepth = offsetWithOneEpxansion - offsetWithNoExpansion;
				int maxExpansionDepth = getMaxExpansionDepth();
				maxFirstColumnOffset += expansionPerDepth * maxExpansionDepth;
			}
		}
		boolean[] visible = new boolean[widths.length];
		for (int i = 0; i < visible.length; i++) {
			visible[i] = model.isColumnVisible(i);
		}
		int[] newWidths;
		// First call uses the initial sizes; later ones react either to a column change or to a
		// client width change of widthDiff pixels.
		if (isInitialResize) {
			newWidths = columnResizer.getInitialSizes(availableWidth, maxFirstColumnOffset, widths, titleWidths,
					visible, this);
			isInitialResize = false;
		} else if (hasColumnChange) {
			newWidths = columnResizer.resizeAfterColumnChange(availableWidth, maxFirstColumnOffset, widths, titleWidths,
					visible, this);
		} else {
			newWidths = columnResizer.resizeAfterWidthChange(availableWidth, widthDiff, maxFirstColumnOffset, widths,
					titleWidths, visible, this);
		}
		for (int i = 0; i < newWidths.length; i++) {
			if (visible[i]) {
				// With minTitleWidth no column becomes narrower than its header text.
				widths[i] = minTitleWidth ? Math.max(titleWidths[i], newWidths[i]) : newWidths[i];
				columns[i].setWidth(widths[i]);
			}
		}
	}

	/**
	 * Brings a TreeItem subtree in line with the model using a depth-first work list. Expanded
	 * items get one TreeItem per model child, bound and queued; collapsed expandable items get
	 * placeholder children so the expander shows; leaves get none. With updateScrollbar the first
	 * column is resized through the resizer and the view scrolled.
	 */
	private void setupItem(TreeItem item, boolean updateScrollbar) {
		// Reentrant calls, e.g. from SetData events raised by setItemCount below, return at once.
		if (ignoreTreeEvents) {
			return;
		}
		LinkedList<TreeItem> toProcess = new LinkedList<TreeItem>();
		toProcess.add(item);
		ignoreTreeEvents = true;
		int scrollPos = 0;
		ScrollBar bar = null;
		if (updateScrollbar) {
			bar = tree.getHorizontalBar();
			if (bar != null && bar.isEnabled()) {
				scrollPos = bar.getSelection();
			}
		}
		tree.getParent().setRedraw(false);
		preventUpdateCount++;
		try {
			while (!toProcess.isEmpty()) {
				TreeItem currItem = toProcess.remove();
				TreeModelItem modelItem = (TreeModelItem) currItem.getData();
				if (modelItem == null) {
					// might be already deleted ...
					continue;
				}
				currItem.clearAll(true);
				item.setText(0, DUMMY_STRING);
				if (modelItem.isExpanded()) {
					TreeModelItem[] children = modelItem.getSubsOrChildren();
					// Outside Cocoa the count goes to 0 first, so every child TreeItem is
					// recreated fresh.
					if(!avoidChildChanges) {
					  currItem.setItemCount(0);
					}
					currItem.setItemCount(children.length);
					TreeItem[] items = currItem.getItems();
					for (int i = 0; i < children.length; i++) {
						items[i].setData(children[i]);
						assert (items[i].getData() != null);
						toProcess.addFirst(items[i]);
					}
					currItem.setExpanded(true);
				} else if (modelItem.isExpandable()) {
				      // On Cocoa the placeholder count is set only when there are no children yet,
				      // using the model child count or at least 1.
				      if(!avoidChildChanges) {
				        currItem.setItemCount(1);
				        currItem.setExpanded(false);
				      } else {
				        if(currItem.getItemCount() == 0) {
				          currItem.setItemCount(Math.max(1, modelItem.getSubsOrChildren().length));
				        } 
				        currItem.setExpanded(false);
				      }
				} else {
					currItem.setExpanded(false);
          if(!avoidChildChanges) {
            currItem.setItemCount(0);
          } else {
            if(currItem.getItemCount() != 0) {
              currItem.setItemCount(0);
            }
          }
				}
			}
			// When the first column grows, the bar is scrolled by 80% of the growth, e.g. 200 to
			// 300 scrolls by 80, but only if the deepest indent is not left of the current scroll
			// position.
			if (updateScrollbar && columnResizer != null) {
				maxTreeExpansion = getMaxExpansionDepth();
				int maxFirstColumnOffset = 0;
				if (offsetWithNoExpansion >= 0) {
					maxFirstColumnOffset = offsetWithNoExpansion;
					if (offsetWithOneEpxansion >= 0) {
						int expansionPerDepth = offsetWithOneEpxansion - offsetWithNoExpansion;
						maxFirstColumnOffset += expansionPerDepth * maxTreeExpansion;
					}
				}
				int oldWidth = columns[0].getWidth();
				int newWidth = columnResizer.resizeFirstColumnAfterExpand(maxFirstColumnOffset, oldWidth, 0, this);
				if (oldWidth <= newWidth) {
					double factor = 0.8;
					int toScroll = ((int) ((newWidth - oldWidth) * factor));
					if (bar != null && bar.isEnabled() && offsetWithOneEpxansion > 0) {
						int fromLeft = (maxFirstColumnOffset - scrollPos)
								/ (offsetWithOneEpxansion - offsetWithNoExpansion);
						if (fromLeft >= 0) {
							bar.setSelection(scrollPos + toScroll);
						}
					}
					columns[0].setWidth(newWidth);
				}
			}
		} finally {
			preventUpdateCount--;
			tree.getParent().setRedraw(true);
			ignoreTreeEvents = false;
		}
	}

	/**
	 * Returns the model's renderer, or emptyNode; for column 0 of items with sub items or of
	 * MultiItems it combines that with an SWTExpandNode in an SWTOrderedMultiChildNode. A new node
	 * is built on every call.
	 */
	private SWTRendererNode getRendererForItem(final TreeModelItem modelItem, int column) {
		SWTRendererNode baseNode = (SWTRendererNode) model.getRendererForItem(modelItem, column);
		if (baseNode == null) {
			baseNode = emptyNode;
		}
		if (column != 0) {
			return baseNode;
		}
		if (!(modelItem instanceof MultiItem) && !modelItem.hasSubItems()) {
			return baseNode;
		}
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Resetting the counter makes the next double click drop its default selection, so
				// clicking the toggle twice does not also open the item; the item is toggled only
				// if the model still accepts it.
				nrOfUnconsumedMousePressEvents = 0;
				if (model.isValid(modelItem)) {
					model.toggleItem(modelItem, true);
				}
			}
		};
		boolean expanded = modelItem.showsSubItems();
		return new SWTOrderedMultiChildNode(new int[] { 1, 0 }, new SWTRendererNode[] {
				baseNode,
				new SWTColorNode(toggleColor1, toggleColor2, toggleColor3, 0, 0, 0, 0, new SWTExpandNode(expanded,
						runnable, recordedMousePos)) });
	}
	/**
	 * Repaints so the new highlight pattern shows at once.
	 */
	public void setHighlightSpec(SWTHighlightSpec spec) {
		this.highlightSpec = spec;
		tree.redraw();
	}


	/**
	 * Measures with a temporary GC on the tree and adds X_BORDER on each side plus both tree
	 * borders, e.g. content 100 with border 1 gives 106.
	 */
	@Override
	public int getWidth(RendererNode node) {
		SWTRendererNode rendererNode = (SWTRendererNode) node;
		GC gc = new GC(tree);
		VirtualGC vGC = new VirtualGC(gc, 0, 0, 0, 0, null);
		int width = rendererNode.getWidth(vGC);
		gc.dispose();
		return width + X_BORDER + X_BORDER + 2 * tree.getBorderWidth();
	}


	/**
	 * Widths in tree column index order, without the extra column.
	 */
	@Override
	protected int[] getColumnWidths() {
		int[] result = new int[tree.getColumnCount() - invisibleColumns];
		for (int i = 0; i < result.length; ++i) {
			result[i] = tree.getColumn(i).getWidth();
		}
		return result;
	}

	/**
	 * The call counter drops PaintItem events raised while a paint is in progress, such as those
	 * caused by resizeColumns inside handleEventImpl.
	 */
	private final class PaintItemListener implements Listener {

		private int callCount;

		@Override
		public void handleEvent(Event event) {
			try {
				++callCount;
				if (callCount == 1) {
					handleEventImpl(event);
				}
			} finally {
				--callCount;
			}
		}

		/**
		 * Draws one cell from its renderer. The drawing width is normally the right edge of this
		 * column, found by summing widths in display order, minus x and borders; column 0 uses its
		 * own width minus x. The first paints of a root row and of a child of a root row record
		 * the indent offsets and rerun the resizer.
		 */
		public void handleEventImpl(Event event) {
			Rectangle clipRect = event.gc.getClipping();
			if (clipRect.width <= 0 || clipRect.height <= 0) {
				return;
			}
			// Selection state, plus focus when the tree has focus, is passed to the renderer
			// through VirtualGC.
			int state = event.detail & SWT.SELECTED;
			if (state == SWT.SELECTED && tree.isFocusControl()) {
				state |= SWT.FOCUSED;
			}
			int columnIndex = event.index;
			int column = getColumnFromIndex(columnIndex);
			if (column < 0) {
				return;
			}
			TreeItem item = (TreeItem) event.item;
			TreeModelItem modelItem = (TreeModelItem) item.getData();
			SWTRendererNode rendererNode = getRendererForItem(modelItem, column);

			int x = event.x;
			int y = event.y;
			int height = event.height;
			int columnWidth = columns[column] == null ? 0 : columns[column].getWidth();
			int end = tree.getBorderWidth();
			int width;
			// E.g. display widths 100 and 80, border 0, second column painted at x 105: end is 180
			// and width 180 - 105 - 4 = 71. On platforms using the clip width, a column 0 clip
			// wider than the column is taken instead.
			if (!SWTCapabilitiesAndBugs.useClipWidthForColumn || columnIndex != 0 || clipRect.width <= columnWidth) {
				for (int order : tree.getColumnOrder()) {
					int c = getColumnFromIndex(order);
					if (c >= 0 && columns[c] != null) {
						end += columns[c].getWidth();
					}
					if (order == columnIndex) {
						break;
					}
				}
				width = end - x;
				width -= X_BORDER + X_BORDER;
				if (columnIndex == 0) {
					width = columns[column].getWidth() - event.x;
					if (offsetWithNoExpansion == -1 && item.getParentItem() == null) {
						offsetWithNoExpansion = x;
						maxColumnSize = -1; // to enforce an update of the
						// maximum column size
						resizeColumns(0, false);
					}
					if (offsetWithOneEpxansion == -1) {
						TreeItem parent = item.getParentItem();
						if (parent != null && parent.getParentItem() == null) {
							offsetWithOneEpxansion = x;
							maxColumnSize = -1; // to enforce an update of the
							// maximum column size
							resizeColumns(0, false);
						}
					}
				}
			} else {
				// the clip rect gives the width to draw
				width = clipRect.width;
			}
			if (SWTCapabilitiesAndBugs.isFontSettingNeeded(event.gc)) {
				event.gc.setFont(tree.getFont());
			}
			VirtualGC gc = new VirtualGC(event.gc, state, additionalLeading, additionalAscent, additionalDescent,
					highlightSpec);
			// Nothing is drawn into a zero-width cell, but a stale auto width is still recomputed.
			if (width <= 0) {
				if (autoColumnResize && maxColumnSize == -1) {
					calcMaxColumnSize(gc, 0);
				}
				return;
			}
			if (SWTCapabilitiesAndBugs.needsExpansionWorkaround && SWTCapabilitiesAndBugs.isDrawingExpansion(event.widget)) {
				width = rendererNode.getWidth(new VirtualGC(event.gc, state, additionalLeading, additionalAscent,
						additionalDescent, highlightSpec));
			}
			int baseLine = rendererNode.getBaseLine(gc);
			int descent = rendererNode.getDescent(gc);
			// Centres the text vertically, e.g. height 20, baseline 12 and descent 4 move the
			// baseline by 2 to 14.
			baseLine += (height - baseLine - descent) / 2;
			RendererContext ctx = null;
			// Highlight ranges come from all glob matches of the pattern in the cell's string
			// form, when this column is highlighted.
			if (highlightSpec != null && highlightSpec.hasColumn(columnIndex)) {
				GlobMatch[] matches = highlightSpec.getPattern().getAllMatches(rendererNode.asString());
				if (matches != null) {
					int[] highlightFrom = new int[matches.length];
					int[] highlightTo = new int[matches.length];
					for (int i = 0; i < matches.length; i++) {
						highlightFrom[i] = matches[i].getStart();
						highlightTo[i] = matches[i].getEnd();
					}
					int w = rendererNode.getWidth(gc);
					if (w > 0) {
						ctx = new RendererContext(height, baseLine, highlightFrom, highlightTo, mousePressedPosition,
								mousePosition, modifierKeyStateHolder, new LinkClickedRunnable());
					}
				}
			}
			// A context, and so drawing, is made only for content with positive width.
			if (ctx == null && rendererNode.getWidth(gc) > 0) {
				ctx = new RendererContext(height, baseLine, emptyIntArray, emptyIntArray, mousePressedPosition,
						mousePosition, modifierKeyStateHolder, new LinkClickedRunnable());
			}
			if (ctx != null) {
				rendererNode.render(gc, x + X_BORDER, y, 0, width, false, ctx);
				// Link data gathered while rendering is passed on to the link listeners.
				for (Object data : ctx.getData()) {
					notityLinkListeners(data);
				}
				// The cursor is changed only while the pointer is horizontally inside this cell;
				// cursorIsHand avoids setting the same cursor again.
				if (mousePosition != null && mousePosition.x >= x + X_BORDER && mousePosition.x < x + X_BORDER + width) {
					if (ctx.isMouseOverLink()) {
						if (!cursorIsHand) {
							tree.setCursor(CursorCache.getCursor(getDisplay(), SWT.CURSOR_HAND));
							cursorIsHand = true;
						}
					} else {
						if (cursorIsHand) {
							tree.setCursor(CursorCache.getCursor(getDisplay(), SWT.CURSOR_ARROW));
							cursorIsHand = false;
						}
					}
				}
			}
			if (autoColumnResize && maxColumnSize == -1) {
				calcMaxColumnSize(gc, 0);
			}
			// One-shot fitting of every visible column requested through adaptAllColumnSizes,
			// followed by the resizer.
			if (requestColumnWidthAdaption) {
				requestColumnWidthAdaption = false;
				for (int i = 0; i < columns.length; i++) {
					if (model.isColumnVisible(i)) {
						calcMaxColumnSize(gc, i);
					}
				}
				if (columnResizer != null) {
					resizeColumns(0, true);
				}
			}
		}
	}

	/**
	 * Handles only the runnables created by this viewer and returns false for other data so other
	 * handlers can take it.
	 */
	@Override
	public boolean linkFollowed(Object data) {
		if (data instanceof LinkClickedRunnable) {
			((LinkClickedRunnable) data).run();
			return true;
		}
		return false;
	}

	/**
	 * Reapplies the model's current selection when a link is clicked.
	 */
	private class LinkClickedRunnable implements Runnable {

		@Override
		public void run() {
			model.setSelection(model.getSelectedItems());

		}

	}

	/**
	 * Reports the renderer's height and width for the row; with alwaysFitInColumn the width is
	 * capped at the column width minus borders and x, e.g. column 120 and x 30 give at most 86.
	 */
	private final class MeasureItemListener implements Listener {
		@Override
		public void handleEvent(Event event) {
			Rectangle clipRect = event.gc.getClipping();
			if (clipRect.width <= 0 || clipRect.height <= 0) {
				return;
			}
			int state = event.detail & SWT.SELECTED;
			if (state == SWT.SELECTED && tree.isFocusControl()) {
				state |= SWT.FOCUSED;
			}
			if (SWTCapabilitiesAndBugs.isFontSettingNeeded(event.gc)) {
				event.gc.setFont(tree.getFont());
			}
			int columnIndex = event.index;
			int column = getColumnFromIndex(columnIndex);
			if (column < 0) {
				return;
			}
			VirtualGC gc = new VirtualGC(event.gc, state, additionalLeading, additionalAscent, additionalDescent,
					highlightSpec);
			TreeItem item = (TreeItem) event.item;
			TreeModelItem node = (TreeModelItem) item.getData();
			if (node != null) {
				SWTRendererNode rendererNode = getRendererForItem(node, column);
				int newAdditionalSpace = 0;
				if (lastAdditionalSpaces != newAdditionalSpace) {
					if (SWTCapabilitiesAndBugs.isWindows) {
						MethodWrapper setItemHeigth = new MethodWrapper(Tree.class, "setItemHeight", setAccessibleHook, Integer.TYPE);
						setItemHeigth.invoke(tree, new Object[] { rendererNode.getHeight(gc) });
					}
					lastAdditionalSpaces = newAdditionalSpace;
				}
				event.height = rendererNode.getHeight(gc);
				event.width = rendererNode.getWidth(gc);
				if (SWTCapabilitiesAndBugs.alwaysFitInColumn) {
					int colWidth = columns[column] == null ? 0 : columns[column].getWidth();
					event.width = Math.min(colWidth - X_BORDER - X_BORDER - event.x, event.width);
				}
			}
		}
	}

	/**
	 * Forwards user expansion to the model and ignores events raised by setupItem; marking presses
	 * as consumed (-1) makes a double click that expands drop its default selection.
	 */
	private class TreeExpandListener implements TreeListener {

		@Override
		public void treeCollapsed(TreeEvent e) {
			if (autoColumnResize) {
				maxColumnSize = -1;
			}
			if (ignoreTreeEvents) {
				return;
			}
			nrOfUnconsumedMousePressEvents = -1;
			TreeItem item = (TreeItem) e.item;
			final TreeModelItem modelItem = (TreeModelItem) item.getData();
			// Where the item can't be updated inside the collapse event, the collapse runs later
			// through asyncExec and first checks that the item is still valid and expanded.
			if (SWTCapabilitiesAndBugs.cannotUpdateItemInCollapse) {
				item.getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						if (model.isValid(modelItem) && modelItem.isExpanded()) {
							model.collapseItem(modelItem);
						}
					}
				});
			} else {
				model.collapseItem(modelItem);
			}
		}

		@Override
		public void treeExpanded(TreeEvent e) {
			if (autoColumnResize) {
				maxColumnSize = -1;
			}
			if (ignoreTreeEvents) {
				return;
			}
			nrOfUnconsumedMousePressEvents = -1;
			TreeItem item = (TreeItem) e.item;
			TreeModelItem node = (TreeModelItem) item.getData();
			// Already expanded in the model, so nothing to do; otherwise the Shift state is passed
			// on to expandItem.
			if (node.isExpanded()) {
				return;
			}
			model.expandItem(node, true, modifierKeyStateHolder.isShiftPressed());
		}
	}

	/**
	 * Both methods build text such as "Name foo, Size 12" from each shown column, in model column
	 * order, skipping empty accessible strings and adding the header title when there is one.
	 */
	private class AccessibleListener extends AccessibleAdapter {

		@Override
		public void getDescription(AccessibleEvent e) {
			Widget widget = getDisplay().findWidget(tree, e.childID);
			if (widget instanceof TreeItem) {
				TreeItem item = (TreeItem) widget;
				TreeModelItem node = (TreeModelItem) item.getData();
				if (node != null) {
					StringBuilder result = new StringBuilder();
					boolean first = true;
					for (int i = 0; i < columns.length; i++) {
						if (columns[i] != null) {
							SWTRendererNode rendererNode = getRendererForItem(node, i);
							String value = rendererNode.asAccessibleString();
							if (value != null && value.length() != 0) {
								if (!first) {
									result.append(", ");
								}
								first = false;
								String title = columns[i].getText();
								if (title != null && title.length() > 0) {
									result.append(title);
									result.append(" ");
								}
								result.append(value);
							}
						}
					}
					e.result = result.toString();
				}
			}
		}

		@Override
		public void getName(AccessibleEvent e) {
			Widget widget = getDisplay().findWidget(tree, e.childID);
			if (widget instanceof TreeItem) {
				TreeItem item = (TreeItem) widget;
				TreeModelItem node = (TreeModelItem) item.getData();
				if (node != null) {
					StringBuilder result = new StringBuilder();
					boolean first = true;
					for (int i = 0; i < columns.length; ++i) {
						if (columns[i] != null) {
							SWTRendererNode rendererNode = getRendererForItem(node, i);
							String value = rendererNode.asAccessibleString();
							if (value != null && value.length() != 0) {
								if (!first) {
									result.append(", ");
								}
								first = false;
								String title = columns[i].getText();
								if (title != null && title.length() > 0) {
									result.append(title);
									result.append(" ");
								}
								result.append(value);
							}
						}
					}
					e.result = result.toString();
				}
			}
		}
	}

	private class MouseListenerImpl implements MouseListener {
		/**
		 * A double click after fewer than two unconsumed presses sets ignoreDefaultSelection, so
		 * widgetDefaultSelected skips the event it triggers.
		 */
		public void mouseDoubleClick(MouseEvent e) {
			if (e.button == 1) {
				if (nrOfUnconsumedMousePressEvents < 2) {
					ignoreDefaultSelection = true;
				}
			}
			nrOfUnconsumedMousePressEvents = 0;
		}

		/**
		 * The press position is set only while update() repaints synchronously, so renderers see
		 * the press during that paint and never afterwards.
		 */
		public void mouseDown(MouseEvent e) {
			if (e.button == 1) {
				nrOfUnconsumedMousePressEvents++;
				mousePressedPosition = new Point(e.x, e.y);
				SWTTreeModelViewer.this.tree.redraw();
				try {
					SWTTreeModelViewer.this.tree.update();
				} finally {
					mousePressedPosition = null;
				}
			} else {
				nrOfUnconsumedMousePressEvents = 0;
			}
		}

		public void mouseUp(MouseEvent e) {
			// ignore
		}
	}

	private class MouseMoveListenerImpl implements MouseMoveListener {

		/**
		 * Repaints the previously hovered row and the row now under the pointer across the full
		 * client width.
		 */
		@Override
		public void mouseMove(MouseEvent e) {
			mousePosition = new Point(e.x, e.y);
			if (lastUpdatedItem != null) {
				tree.redraw(lastUpdatedItem.x, lastUpdatedItem.y, lastUpdatedItem.width, lastUpdatedItem.height, false);
			}
			TreeItem item = tree.getItem(mousePosition);
			if (item != null) {
				Rectangle clientArea = tree.getClientArea();
				lastUpdatedItem = item.getBounds();
				lastUpdatedItem.x = clientArea.x;
				lastUpdatedItem.width = clientArea.width;
				tree.redraw(lastUpdatedItem.x, lastUpdatedItem.y, lastUpdatedItem.width, lastUpdatedItem.height, false);
			}
		}

	}

	private class MouseExitListener implements Listener {

		/**
		 * Repaints the last hovered row and forgets it when the pointer leaves the tree.
		 */
		@Override
		public void handleEvent(Event event) {
			mousePosition = new Point(event.x, event.y);
			if (lastUpdatedItem != null) {
				tree.redraw(lastUpdatedItem.x, lastUpdatedItem.y, lastUpdatedItem.width, lastUpdatedItem.height, false);
			}
			lastUpdatedItem = null;
		}

	}

	/**
	 * lastWidth starts at the client width when the listener is created; each resize passes the
	 * difference to resizeColumns, e.g. 600 to 650 gives +50.
	 */
	private class ResizeListener implements Listener {
		private int lastWidth;

		public ResizeListener() {
			lastWidth = tree.getClientArea().width;
		}

		@Override
		public void handleEvent(Event event) {
			if (preventUpdateCount > 0) {
				return;
			}
			tree.getParent().setRedraw(false);
			preventUpdateCount++;
			try {
				final int currentWidth = tree.getClientArea().width;
				resizeColumns(currentWidth - lastWidth, false);
				lastWidth = currentWidth;
			} finally {
				preventUpdateCount--;
				tree.getParent().setRedraw(true);
			}
		}
	}

	private class SelectionListenerImpl implements SelectionListener {
		/**
		 * The flag set on a double click suppresses exactly one default selection; otherwise each
		 * listener gets the row's model item.
		 */
		@Override
		public void widgetDefaultSelected(SelectionEvent event) {
			if (ignoreDefaultSelection) {
				ignoreDefaultSelection = false;
				return;
			}
			if (!defaultSelectionListeners.isEmpty()) {
				TreeItem item = ((TreeItem) event.item);
				Object node = item.getData();
				if (node == null) {
					return;
				}
				for (TreeModelDefaultSelectionListener listener : defaultSelectionListeners) {
					listener.defaultSelected(node);
				}
			}
		}

		@Override
		public void widgetSelected(SelectionEvent event) {
			if (preventSelectionListenerCount > 0) {
				return;
			}
			// On Cocoa, when the tree selection equals the model selection, only the item of the
			// event is selected.
			if (IS_COCOA && sameSelection(tree.getSelection(), model.getSelectedItems())) {
				// the tree selection equals the model selection:
				// select only the item of the event
				if (event.item != null && event.item.getData() != null && event.item.getData() instanceof TreeModelItem) {
					model.setSelection(new TreeModelItem[] { (TreeModelItem) event.item.getData() });
				}
			} else {
				// Check events are ignored; otherwise every selected row with data is sent to the
				// model.
				if ((event.detail & SWT.CHECK) == 0) {
					TreeItem[] selectedItems = tree.getSelection();
					ArrayList<TreeModelItem> selectedModelItems = new ArrayList<TreeModelItem>();
					for (int i = 0; i < selectedItems.length; ++i) {
						TreeModelItem item = (TreeModelItem) selectedItems[i].getData();
						if (item != null) {
							selectedModelItems.add(item);
						}
					}
					model.setSelection(selectedModelItems.toArray(new TreeModelItem[selectedModelItems.size()]));
				}
			}
		}

		/**
		 * Compares both arrays by position and identity, so the same items in another order count
		 * as different.
		 */
		private boolean sameSelection(TreeItem[] selection, TreeModelItem[] selectedItems) {
			if (selection.length == selectedItems.length) {
				for (int i = 0; i < selectedItems.length; i++) {
					if (selectedItems[i] != selection[i].getData()) {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Clicking a header sorts by that column; a default direction of 0 means the column can't be
	 * sorted, and clicking the sorted column again flips the sign, e.g. 1 to -1.
	 */
	private final class SortListener extends SelectionAdapter {
		private final int column;

		public SortListener(int column) {
			this.column = column;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			if (model.getDefaultSortDirection(column) == 0) {
				return;
			}
			int direction;
			if (model.getSortedColumn() == column) {
				direction = -model.getSortDirection();
			} else {
				direction = model.getDefaultSortDirection(column);
			}
			preventSelectionListenerCount++;
			try {
				model.setSorting(column, direction);
			} finally {
				preventSelectionListenerCount--;
			}
		}
	}

	/**
	 * Moves display index 0 back to the front and shifts the columns before it right by one, e.g.
	 * order 2,0,1 becomes 0,2,1; nothing is done when it is already first.
	 */
	private final class MoveListener implements Listener {
		@Override
		public void handleEvent(Event event) {
			int[] columnOrder = tree.getColumnOrder();
			int column = 0;
			for (int i = 0; i < columnOrder.length; i++) {
				int tmp = columnOrder[i];
				columnOrder[i] = column;
				column = tmp;
				if (column == 0) {
					if (i == 0) {
						return;
					}
					break;
				}
			}
			tree.setColumnOrder(columnOrder);
		}
	}

	/**
	 * Repaints the hovered row so renderers, which read modifier keys through RendererContext,
	 * show the new Ctrl state.
	 */
	@Override
	public void notifyCtrlChanged(boolean newState) {
		if (lastUpdatedItem != null) {
			tree.redraw(lastUpdatedItem.x, lastUpdatedItem.y, lastUpdatedItem.width, lastUpdatedItem.height, false);
		}
	}

	@Override
	public void notifyShiftChanged(boolean newState) {
		// nothing to do
	}
}
