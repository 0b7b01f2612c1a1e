/*
 * Shows a TableModel in a virtual SWT Table, drawing each cell through the model's renderer nodes
 * and turning table events back into model calls. The model drives the viewer through
 * TableModelListener callbacks for columns, column order, sorting, filtering and selection. Once
 * itemsCreated reports success, the viewer attaches its paint, measure, data, mouse, selection and
 * resize listeners. The columns array is indexed by model column, while SWT works with compacted
 * indices that skip hidden columns; getColumnFromIndex converts between the two. The counter
 * preventUpdateCount and the flag doingSelection stop feedback loops while the viewer itself
 * changes the table or the model selection.
 */
package com.sap.jvm.profiling.ui.viewer.models;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.swt.CursorCache;
import com.sap.jvm.profiling.ui.tooltip.NormalToolTipProvider;
import com.sap.jvm.profiling.ui.tooltip.ToolTips;
import com.sap.jvm.profiling.ui.viewer.models.impl.ModifierKeyListener;
import com.sap.jvm.profiling.ui.viewer.models.impl.ModifierKeyStateHolder;
import com.sap.jvm.profiling.ui.viewer.models.impl.SWTCapabilitiesAndBugs;
import com.sap.jvm.profiling.ui.viewer.models.impl.TableModelViewerTaskManager;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.RendererContext;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTRendererNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTTextNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.VirtualGC;
import com.sap.jvm.profiling.util.GlobMatch;
import com.sap.jvm.profiling.util.splitarray.SplitArray1;
import com.sap.jvm.profiling.viewer.ColumnViewState;
import com.sap.jvm.profiling.viewer.ScreenViewState;
import com.sap.jvm.profiling.viewer.TaskManager;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.table.TableColumnResizer;
import com.sap.jvm.profiling.viewer.table.TableModel;
import com.sap.jvm.profiling.viewer.table.TableModelListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SWTTableModelViewer extends SWTAbstractColumnModelViewer implements TableModelListener, RendererInfo, NormalToolTipProvider, ModifierKeyListener, SWTLinkListener {

    /**
     * Used only in widgetSelected, to handle a selection event whose selection looks unchanged
     * differently on the Cocoa platform.
     */
    private static final boolean IS_COCOA = SWT.getPlatform().contains("cocoa");
    /**
     * Horizontal padding in pixels per cell side: painting indents by it, and non-first columns
     * reserve twice its value on the right.
     */
    private static final int X_BORDER = 2;
    /**
     * Shared empty highlight ranges for render contexts that have no highlighting.
     */
    private static final int[] emptyIntArray = new int[0];
    
    /**
     * Set once by init; nearly every method below assumes it is non-null.
     */
    private TableModel model;
    private TableModelViewerTaskManager taskManager;
    private TableColumnResizer columnResizer;
    private Table table;
    /**
     * Indexed by model column; an entry is null while that column is hidden or while it is torn
     * down for rebuilding.
     */
    private TableColumn[] columns;
    // Temporary column used while the columns are rebuilt; it is kept afterwards (with width 1)
    // only if SWTCapabilitiesAndBugs.needsAdditionalLastColumn is set.
    private TableColumn lastColumn;
    /**
     * Last known pixel width per model column, kept while a column is disposed so that the
     * recreated column gets the same size.
     */
    private int[] widths;
    protected SWTHighlightSpec highlightSpec;
    /**
     * Non-null only during the synchronous repaint triggered by a left-button release; renderers
     * use it to detect link clicks.
     */
    private Point mousePressedPosition;
	/**
	 * Last pointer position, used by the renderers for link hover and by paint to decide the
	 * cursor shape.
	 */
	private Point mousePosition;
	/**
	 * Remembers the current cursor so paint does not set the same cursor again for every cell.
	 */
	private boolean cursorIsHand;
	/** Counts left-button releases since the last double click */
	private int nrOfUnconsumedMousePressEvents;
	/** Set when the next default selection is not to be passed on to the listeners */
	private boolean ignoreDefaultSelection;
	/** Need to empty when mouse moves out of area */
	private Rectangle lastUpdatedItem;
	private ModifierKeyStateHolder modifierKeyStateHolder;
	private final ArrayList<TableModelDefaultSelectionListener> defaultSelectionListeners;
	/**
	 * Set when itemsCreated succeeds; until then setViewState only stores its argument and
	 * setColumnResizer does not resize.
	 */
	private boolean initialized;
	private ScreenViewState deferredViewState;
	/**
	 * Extra font metrics handed to every VirtualGC used for painting and measuring.
	 */
	private int additionalLeading;
	private int additionalAscent;
    private int additionalDescent;
    
    /**
     * True while the viewer pushes a selection into the table or into the model, so the echoed
     * callbacks return at once.
     */
    private boolean doingSelection;
    /**
     * Nesting counter; while it is above zero, column Move events and table Resize events are
     * ignored because the viewer itself is changing the columns.
     */
    private int preventUpdateCount;
    /**
     * When true, cells get plain text in SetData and no owner-draw listeners are installed.
     */
    private final boolean simpleText;
    /**
     * Number of trailing helper columns (0 or 1) that the table holds beyond the visible model
     * columns; subtracted whenever a table column count is compared with model columns.
     */
    private final int invisibleColumns;
    
    /**
     * The first resizeColumns call asks the resizer for initial sizes and then clears this flag.
     */
    private boolean isInitialResize;
    /**
     * Table columns are moved without notification to the model after having
     * notified the model through the column-ordering listener. Therefore the
     * model needs to know the table's column order. Vice verse, we save the
     * last model's column order therefore we can detect a column order change
     * from the model.
     */
    private Listener columnsOrderChangedListener;
    /**
     * Last order pushed to or received from the model, and the last table order seen; both are
     * compared with Arrays.equals to drop repeated notifications.
     */
    private int[] lastModelColumnsOrder;
    private int[] lastTableColumnsOrder;
    private boolean sortEnabled;
	/**
	 * Substituted whenever the model returns no renderer, so painting, measuring and width
	 * calculations never deal with null.
	 */
	private final SWTRendererNode emptyNode = new SWTTextNode("");

    /**
     * Builds the composite around a hidden virtual full-selection table; event listeners are
     * attached only later, in itemsCreated.
     */
    public SWTTableModelViewer(Composite parent, int style, boolean simpleText) {
        super(parent, SWT.NONE);
        // Redraw is suspended and preventUpdateCount is raised while the table is created; the
        // finally block restores both even if creation throws.
        setRedraw(false);
        preventUpdateCount++;
        isInitialResize = true;
        sortEnabled = true;
		this.simpleText = simpleText;
		invisibleColumns = SWTCapabilitiesAndBugs.needsAdditionalLastColumn ? 1 : 0;
        try {
            // SWT.VIRTUAL makes rows fill lazily through SetData events.
            table = new Table(this, style|SWT.VIRTUAL|SWT.FULL_SELECTION);
            table.setVisible(false);
            GridLayout layout = new GridLayout();
            layout.marginHeight = 0;
            layout.marginWidth  = 0;
            setLayout(layout);
            table.setLayoutData(new GridData(GridData.FILL_BOTH));
		} finally {
			preventUpdateCount--;
            setRedraw(true);
		}
        // Unregistering from the model on dispose stops the model from calling back into a
        // disposed viewer.
        addDisposeListener(new DisposeListener() {
            
            @Override
            public void widgetDisposed(DisposeEvent e) {
                if (model != null) {
                    model.removeListener(SWTTableModelViewer.this);
                }
            }
        });
        defaultSelectionListeners = new ArrayList<TableModelDefaultSelectionListener>();
        modifierKeyStateHolder = new ModifierKeyStateHolder(table, this);
        taskManager = new TableModelViewerTaskManager(this);
        // Attached to the Move event of every movable column; it forwards user column drags to the
        // model.
        columnsOrderChangedListener = new Listener() {
            
            public void handleEvent(Event event) {
                columnsOrderChanged();
            }
        };
    }
    
	/**
	 * Must be called before init (asserted), because SortListeners are attached only while columns
	 * are created.
	 */
	public void setSortingEnabled(boolean enabled) {
		assert model == null;
		sortEnabled = enabled;
	}

	/**
	 * Registers as model listener and sizes columns and widths by the model's column count, which
	 * all later indexing relies on. The model then creates its items, and completion arrives
	 * through itemsCreated.
	 */
	public void init(TableModel modelToView) {
        assert modelToView != null;
        model = modelToView;
        modelToView.addListener(this);
        int nrOfColumns = modelToView.getNrOfColumns();
        columns = new TableColumn[nrOfColumns];
        widths = new int[nrOfColumns];
        modelToView.createItems();
    }
	
	public Table getTable() {
		return table;
	}
	
	@Override
	protected Composite getMainControl() {
		return table;
	}
	
	/**
	 * Once initialized, a new resizer takes effect at once and redistributes widths as after a
	 * column change.
	 */
	public void setColumnResizer(TableColumnResizer columnResizer) {
	    this.columnResizer = columnResizer;
	    if (initialized) {
	        resizeColumns(0, true);
	    }
	}

    /**
     * Rebuilds every table column from the model's visibility flags. It records widths and
     * disposes the old columns, recreates each visible column, runs the resizer, scrolls via a
     * temporary column, refreshes the rows and finally reapplies the model's column order.
     */
    @Override
	public void columnsChanged(TableModel dummy) {
		if (table.isDisposed()) {
			return;
		}
		// suspend redrawing of the parent while the columns are rebuilt
		table.getParent().setRedraw(false);
		preventUpdateCount++;
        // Marks the model columns that had a table column before the rebuild; only those get their
        // previous width back.
        final boolean[] wasVisibleInitially = new boolean[columns.length];
		try {
		    boolean resize = false;
		    // keep the previous sum of all table columns, since we'll need this for the "last" dummy column
		    int widthBefore = 0;
		    int widthAfter = 0; 
            // Creating this column first keeps at least one column in the table while all old
            // columns are disposed.
            if (lastColumn == null) {
                lastColumn = new TableColumn(table, SWT.NONE);
            }
		    // remove old columns
            for (int i=0; i<columns.length; ++i) {
                if (columns[i] != null) {
                    widths[i] = columns[i].getWidth();
                    widthBefore += widths[i];
                    wasVisibleInitially[i] = true;
                    columns[i].dispose();
                    columns[i] = null;
                    resize = true;
                }
            }
            TableColumn firstColumn = null;
            
            // create the visible columns again
            for (int i=0; i<model.getNrOfColumns(); ++i) {
                if (model.isColumnVisible(i)) {
                    if (columns[i] == null) {
                        columns[i] = new TableColumn(table, SWT.NONE);
                        // A column that was shown before keeps its width, for example 80 stays 80;
                        // a newly shown column starts at 1 pixel and gets its real width from the
                        // resizer.
                        columns[i].setWidth(wasVisibleInitially[i] ? widths[i] : 1);
                        columns[i].setAlignment(SWT.LEFT);
                        widthAfter += widths[i];
                        resize = true;
                        if (sortEnabled) {
                            columns[i].addSelectionListener(new SortListener(i));
                        }
                    } else {
                        widthAfter += columns[i].getWidth();
                    }
                    columns[i].setText(model.getColumnText(i));
                    columns[i].setToolTipText(model.getColumnToolTip(i));
                    if (model.isColumnMovable(i)) {
                        columns[i].setMoveable(true);
                        columns[i].addListener(SWT.Move, columnsOrderChangedListener);
                    }
                }
                // Because hidden columns leave null entries, this ends up as the table column of
                // the lowest-numbered visible model column.
                if (firstColumn == null) {
                    firstColumn = columns[i];
                }
            }
            updateSortingIndicator();
		    if (resize) {
		        resizeColumns(0, true);
		    }
            lastColumn.dispose();
            lastColumn = new TableColumn(table, SWT.NONE);
            // Sized to the old total plus the new total; for example, old columns of 100 and 50
            // and new ones of 100 and 50 give 300 pixels.
            lastColumn.setWidth(widthBefore+widthAfter);
            // scroll to the temporary last column and back to the first one, then remove the temporary column
            table.showColumn(lastColumn);
            table.showColumn(firstColumn);
            lastColumn.dispose();
            lastColumn = null;
            // On platforms that need it, a 1-pixel helper column is kept at the end; it is the
            // column counted by invisibleColumns.
            if (SWTCapabilitiesAndBugs.needsAdditionalLastColumn) {
                lastColumn = new TableColumn(table, SWT.NONE);
                lastColumn.setWidth(1);
            }
            updateItems();
		} finally {
			preventUpdateCount--;
            // The model's column order is applied in finally, so it runs even when the rebuild
            // throws.
            setTableColumnOrder(model.getColumnOrder());
            
			// see comment at top of this method
			table.getParent().setRedraw(true);
		}
	}
    
    /**
     * An order equal to the last one is ignored, so an order that the viewer itself just passed to
     * model.setColumnOrder is not applied to the table again.
     */
    @Override
    public void columnsOrderChanged(TableModel dummy) {
        int[] modelOrder = model.getColumnOrder();
        if (Arrays.equals(modelOrder, lastModelColumnsOrder)) {
            return;
        }
        setTableColumnOrder(modelOrder);
    }
    
    /**
     * @param modelOrder the model order to translate into a table-column order.
     */
    private void setTableColumnOrder(int[] modelOrder) {
        // Maps each model column to its table index among the visible columns, with -1 for hidden
        // ones. Example: four columns with column 1 hidden give [0,-1,1,2]; model order [3,0,1,2]
        // then gives table order [2,0,1], and a helper column, if present, is appended as index 3.
        int[] idxForCol = new int[modelOrder.length];
        int idx = 0;
        for (int col=0; col<modelOrder.length; col++) {
            if (model.isColumnVisible(col)) {
                idxForCol[col] = idx;
                idx++;
            } else {
                idxForCol[col] = -1;
            }
        }
        int[] order = new int[table.getColumnCount()];
        idx = 0;
        for (int column : modelOrder) {
            if (model.isColumnVisible(column)) {
                order[idx] = idxForCol[column];
                idx++;
            }
        }
        // The table must hold exactly one column per visible model column plus the helper columns.
        assert idx + invisibleColumns == order.length;
        // For the not displayed columns, we use all remaining, unused numbers.
        for (int i=0; i<invisibleColumns; i++) {
            order[idx+i] = idx+i;
        }
        table.setColumnOrder(order);
        // Remembered so the model's echo in columnsOrderChanged(TableModel) is dropped.
        lastModelColumnsOrder = modelOrder;
    }

    /**
     * A table column was moved by the user. Notify the model.
     */
    private void columnsOrderChanged() {
        // Runs for table Move events; moves caused by setTableColumnOrder are ignored unless
        // preventUpdateCount is zero.
        if (preventUpdateCount > 0) {
            // We know through preventUpdateCount that we're setting the model's
            // order by setting the table order. Avoid loop.
            return;
        }
        // get the table-specific order (e.g. by index for SWT)
        int[] tableOrder = table.getColumnOrder();
        if (Arrays.equals(tableOrder, lastTableColumnsOrder)) {
            return;
        }
        // Repeated events carrying the same table order are dropped.
        lastTableColumnsOrder = tableOrder;
        // convert the table-specific order to the model's order
        ArrayList<Integer> order = new ArrayList<Integer>();
        // Table indices are translated to model columns; an index that maps to -1, such as the
        // helper column, is left out.
        for (int index : tableOrder) {
            int modelCol = getColumnFromIndex(index);
            if (modelCol >= 0) {
                order.add(modelCol);
            }
        }
        // Invisible columns are not repeated by the viewer. Adapt the model's
        // current order to the viewer-dependent list.
        int[] modelOrder = model.getColumnOrder();
        int orderIdx = 0;
        for (int i=0; i<modelOrder.length; i++) {
            if (model.isColumnVisible(modelOrder[i])) {
                modelOrder[i] = order.get(orderIdx++);
            }
        }
        assert orderIdx == order.size();
        if (Arrays.equals(modelOrder, lastModelColumnsOrder)) {
            return;
        }
        // Stored before the model is notified, so its columnsOrderChanged callback sees an equal
        // order and returns.
        lastModelColumnsOrder = modelOrder;
        model.setColumnOrder(lastModelColumnsOrder);
    }

    /**
     * Shows the sort arrow only if the sorted model column currently has a table column. Direction
     * 0 maps to none, 1 to up, and any other value to down.
     */
    private void updateSortingIndicator() {
        int sortColumn = model.getSortedColumn();
        int direction = model.getSortDirection();
        if (columns[sortColumn] != null) {
            table.setSortColumn(columns[sortColumn]);
            table.setSortDirection(direction == 0 ? SWT.NONE : (direction == 1 ? SWT.UP : SWT.DOWN));
        }
    }

    /**
     * Clears the selection, drops every cached virtual row so rows request SetData again, sets the
     * row count, and reselects the model's selection at its new row positions.
     */
    private void updateItems() {
        table.setSelection(new int[0]);
        // update data on screen
        table.clearAll();
        table.setItemCount(model.getNrOfItems());
        selectionChanged(model, model.getSelectedItemIds());
    }

    /**
     * Rows are refetched because sorting moves item ids to other rows.
     */
    @Override
    public void sortingChanged(TableModel dummy) {
        updateSortingIndicator();
        updateItems();
    }

    /**
     * Called when the model finishes creating items. On an exception the viewer disposes itself.
     * On success it shows the table, attaches all listeners, builds the columns, applies the model
     * selection and applies any deferred view state.
     */
    @Override
    public void itemsCreated(TableModel dummy, Exception exception) {
        if (isDisposed()) {
            return;
        }
		if (exception != null) {
			dispose();
			return;
		}
		initialized = true;
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth  = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		table.setVisible(true);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        AccessibleListener acc = new AccessibleListener();
        table.getAccessible().addAccessibleListener(acc);
        table.addFocusListener(acc);
        table.addListener(SWT.SetData, new SetDataListener());
        table.addMouseListener(new MouseListenerImpl());
        table.addMouseMoveListener(new MouseMoveListenerImpl());
        table.addListener(SWT.MouseExit, new MouseExitListener());
        table.setTopIndex(0);
        // Owner drawing is installed only for renderer mode; MeasureItem is added only on Windows
        // and Mac.
        if (!simpleText) {
			table.addListener(SWT.PaintItem, new PaintItem());
			if (SWTCapabilitiesAndBugs.isWindows || SWTCapabilitiesAndBugs.isMac) {
				table.addListener(SWT.MeasureItem, new MeasureItem());
			}
        }
        ToolTips.add(table, this);
        layout();
        // Added after layout(); ResizeListener takes the client width at this moment as its
        // baseline.
        table.addListener(SWT.Resize, new ResizeListener());
        // Columns that already exist are zeroed, so columnsChanged below rebuilds them at width 0
        // and leaves sizing to the column resizer when one is set.
        for (TableColumn column : columns) {
        	if (column != null) {
        		column.setWidth(0);
        	}
        }
        columnsChanged(dummy);
        selectionChanged(dummy, model.getSelectedItemIds());
        table.addSelectionListener(new SelectionListenerImpl());
        // The view state stored while the viewer was uninitialized is applied now.
        if (deferredViewState != null) {
        	setViewState(deferredViewState);
        }
    }

    /**
     * Mirrors the model's selected item ids onto table rows; a call made while doingSelection is
     * set is the echo of the viewer's own change and is ignored.
     */
    @Override
    public void selectionChanged(TableModel dummy, int[] selectedItemIds) {
        if (doingSelection) {
            return;
        }
        // Maps item ids to table indices shifted by one, so that "0" marks
        // ids that are not shown in the table.
        int[] idToIndex = new int[model.getMaxNrOfItems()];
        int nrOfItems = model.getNrOfItems();
        for (int i=0; i<nrOfItems; ++i) {
            // Item ids must be below getMaxNrOfItems, since they index this array directly.
            idToIndex[model.getItemId(i)] = i+1;
        }
        doingSelection = true;
        try {
			// When more than half the rows are selected, selecting all and deselecting the rest is
			// used instead. Example: 100 rows and 60 selected ids lead to selectAll followed by 40
			// deselect calls.
			if (selectedItemIds.length > table.getItemCount()/2) {
				table.selectAll();
				SplitArray1 selected = new SplitArray1(nrOfItems);
				for (int itemId : selectedItemIds) {
				    if (idToIndex[itemId] > 0) {
				        selected.set(idToIndex[itemId]-1, true);
				    }
				}
				for (int i=0; i<nrOfItems; ++i) {
				    if (!selected.get(i)) {
				        table.deselect(i);
				    }
				}
			} else {
		        int[] selectedIndices = new int[selectedItemIds.length];
		        for (int i=0; i<selectedItemIds.length; ++i) {
		        	// An id that is not shown maps to 0 in idToIndex and so yields index -1.
		        	selectedIndices[i] = idToIndex[selectedItemIds[i]]-1;
		        }
		        table.setSelection(selectedIndices);
			}
		} finally {
			doingSelection = false;
		}
    }

    @Override
    public void tableChanged(TableModel dummy) {
        // Any table change is handled as a full column rebuild, which also refreshes the rows.
        columnsChanged(dummy);
    }

    @Override
    public void tableFiltered(TableModel dummy) {
        // make sure all selected items which are not on the page anymore are unselected
        updateItems();
    }

    @Override
    public int getWidth(RendererNode rendererNode) {
        SWTRendererNode swtNode = (SWTRendererNode)rendererNode;
        GC gc = new GC(table);
        VirtualGC virtualGC = new VirtualGC(gc, 0, 0, 0, 0, null);
        int width = swtNode.getWidth(virtualGC);
        gc.dispose();
        return width + 4 + 2*table.getBorderWidth(); // add some "face-value offset"
    }

	@Override
	protected int[] getColumnWidths() {
		int[] result = new int[table.getColumnCount() - invisibleColumns];
		for (int i=0; i<result.length; ++i) {
			result[i] = table.getColumn(i).getWidth();
		}
		return result;
	}
	
    @Override
    public TaskManager getTaskManager() {
        return taskManager;
    }
    
    @Override
	public ScreenViewState getViewState() {
    	int row = getWidthDefiningRow();
    	int nrOfColumns = table.getColumnCount() - invisibleColumns;
		double[] columnWidths = new double[nrOfColumns];
		for (int i=0; i<columnWidths.length; ++i) {
			if (row < 0) {
				columnWidths[i] = table.getColumn(i).getWidth();
			} else {
				int base = getWidth(getRendererForItem(model.getItemId(row), getColumnFromIndex(i)));
				columnWidths[i] = 1.0*table.getColumn(i).getWidth() / base;
			}
		}
		return new ColumnViewState(table.getTopIndex(), row, columnWidths, getScrollPosition());
	}
    
    /**
     * @return the row that defines the column's width
     */
    private int getWidthDefiningRow() {
    	// Returns the first row whose every visible cell measures a positive width, or -1 when
    	// none does or the model is empty; it may measure every cell.
    	int nrOfColumns = table.getColumnCount() - invisibleColumns;
		int result = -1;
		row_loop: for (int i=0; i<model.getNrOfItems(); ++i) {
			result = i;
			for (int j=0; j<nrOfColumns; ++j) {
				int width = getWidth(getRendererForItem(model.getItemId(i), getColumnFromIndex(j)));
				if (width <= 0) {
					result = -1;
					continue row_loop; // another row can define widths
				}
			}
			if (result >= 0) {
				return result;
			}
		}
		// No position was found which allows defining a width. Use absolute value only.
		return -1;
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
    
    @Override
	public void setViewState(ScreenViewState viewState) {
    	// Before itemsCreated, only the newest state is kept and is applied later.
    	if (!initialized) {
    		deferredViewState = viewState;
    		return;
    	}
    	if (viewState instanceof ColumnViewState) {
			ColumnViewState state = (ColumnViewState) viewState;
			// The top row is applied first, so it takes effect even when the width count no longer
			// matches and the widths are skipped.
			table.setTopIndex(state.getTopItem());
	    	int nrOfColumns = table.getColumnCount() - invisibleColumns;
	    	double[] columnWidths = state.getColumnWidths();
			if (nrOfColumns != columnWidths.length) {
				return;
			}
			int row = state.getWidthDefiningRow();
			for (int i=0; i<nrOfColumns; ++i) {
				if (row < 0) {
					table.getColumn(i).setWidth((int)columnWidths[i]);
				} else {
					int base = getWidth(getRendererForItem(model.getItemId(row), getColumnFromIndex(i)));
					table.getColumn(i).setWidth((int)(columnWidths[i] * base));
				}
			}
			// Scroll position is restored only where the platform supports it.
			if (SWTCapabilitiesAndBugs.supportsScrollPosition) {
			    setScrollPosition(state.getScrollPos());
			}
		}
	}
    
    @Override
    protected void setScrollPosition(int pos) {
        // see comment in columnsChanged()
        table.getParent().setRedraw(false);
        preventUpdateCount++;
		try {
	        int available = table.getSize().x;
	        int offset = pos;
	        boolean isFirst = true;
	        int totalWidth = 0;
	        for (int i=0; i<model.getNrOfColumns(); ++i) {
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
	        // The offset is clamped to the range from 0 to the total width minus the visible
	        // width. Example: total 800, visible 300 and pos 700 give 500; pos 200 stays 200; a
	        // total narrower than the view gives 0.
	        if (totalWidth - available <= offset) {
				offset = totalWidth - available;
			}
			offset = Math.max(0, offset);

			TableColumn column0 = table.getColumn(0);
			int width0 = column0.getWidth();
			column0.setWidth(offset+available);

			// Showing this column scrolls past the widened first column; once it is disposed, the
			// content is offset plus visible width wide, so the furthest scroll is offset.
			TableColumn column1 = new TableColumn(table, SWT.NONE);
			column1.setWidth(available);
			table.showColumn(column1);
			column1.dispose();

        	// Recreates the removed columns with the same text, tooltip, move and sort setup as
        	// columnsChanged uses.
        	for (int i=0; i<model.getNrOfColumns(); ++i) {
	            if (model.isColumnVisible(i) && columns[i] == null) {
		            columns[i] = new TableColumn(table, SWT.NONE);
		            columns[i].setWidth(widths[i]);
		            columns[i].setAlignment(SWT.LEFT);
		            columns[i].setText(model.getColumnText(i));
		            columns[i].setToolTipText(model.getColumnToolTip(i));
		            if (model.isColumnMovable(i)) {
                        columns[i].setMoveable(true);
                        columns[i].addListener(SWT.Move, columnsOrderChangedListener);
	                }
		            if (sortEnabled) {
			            columns[i].addSelectionListener(new SortListener(i));
		            }
	            }
	        }
            column0.setWidth(width0);
 		} finally {
 			preventUpdateCount--;
			table.getParent().setRedraw(true);
		}
    }

	/**
	 * Listeners receive the model item id of a default-selected row, except when the double-click
	 * rule in MouseListenerImpl suppresses that event.
	 */
	public void addDefaultSelectionListener(TableModelDefaultSelectionListener listener) {
		defaultSelectionListeners.add(listener);
	}
	
	public void removeDefaultSelectionListener(TableModelDefaultSelectionListener listener) {
		defaultSelectionListeners.remove(listener);
	}
	
	public void setHighlightSpec(SWTHighlightSpec spec) {
		highlightSpec = spec;
		// A redraw is needed because the highlight spec is read only while painting.
		table.redraw();
	}

    @Override
    public String getText(Point mousePos) {
        TableItem item = table.getItem(new Point(mousePos.x, mousePos.y));
        if (item != null) {
        	int nrOfColumns = table.getColumnCount() - invisibleColumns;
            for (int i=0; i<nrOfColumns; ++i) {
                if (item.getBounds(i).contains(mousePos.x, mousePos.y)) {
                    int modelItemId = getIdOfItem(item);
                    int column = getColumnFromIndex(i);
                    if (column < 0) {
                        return null;
                    }
                    return model.getToolTip(modelItemId, column);
                }
            }
        }
        return null;
    }
    
	/**
	 * Collects current widths and header title widths for the visible columns, plus the client
	 * width and visibility flags, and asks the resizer for initial, after-column-change or
	 * after-width-change sizes. Only visible columns get the new widths. Without a resizer nothing
	 * happens; each visible model column must have a table column.
	 */
	private void resizeColumns(int widthDiff, boolean hasColumnChange) {
		if (columnResizer == null) {
			return;
		}
		int[] titleWidths = new int[model.getNrOfColumns()];
		for (int i=0; i<model.getNrOfColumns(); ++i) {
			if (model.isColumnVisible(i)) {
				widths[i] = columns[i].getWidth();
				titleWidths[i] = getColumnHeaderWitdh(columns[i].getText());
			}
		}
		int availableWidth;
		availableWidth = table.getClientArea().width;
		boolean[] visible = new boolean[widths.length];
		for (int i=0; i<visible.length; ++i) {
			visible[i] = model.isColumnVisible(i);
		}
		int[] newWidths;
		if (isInitialResize) {
			newWidths = columnResizer.getInitialSizes(availableWidth, widths, titleWidths, visible, this);
			isInitialResize = false;
		} else if (hasColumnChange) {
			newWidths = columnResizer.resizeAfterColumnChange(availableWidth, widths, titleWidths, visible, this);
		} else {
			newWidths = columnResizer.resizeAfterWidthChange(availableWidth, widthDiff, widths, titleWidths, visible, this);
		}
		for (int i=0; i<newWidths.length; ++i) {
			if (visible[i]) {
				widths[i] = newWidths[i];
				columns[i].setWidth(widths[i]);
			}
		}
	}
	
	/**
	 * Maps a table column index to a model column by skipping hidden ones. Example: visibility
	 * [F,T,F,T,T] maps index 0 to 1, index 1 to 3, index 2 to 4 and index 3 to -1. The first loop
	 * has no upper bound, so at least one column must be visible.
	 */
	private int getColumnFromIndex(int index) {
		int column = 0;
		while (!model.isColumnVisible(column)) {
			column++;
		}
		for (int i=0; i<index; ++i) {
			column++;
			while (column < model.getNrOfColumns() && !model.isColumnVisible(column)) {
				column++;
			}
		}
		if (column >= model.getNrOfColumns()) {
			return -1;
		}
		return column;
	}

	private SWTRendererNode getRendererForItem(int modelItemId, int column) {
		SWTRendererNode result = (SWTRendererNode)model.getRendererForItem(modelItemId, column);
		return result != null ? result : emptyNode;
	}

	@Override
	public void notifyCtrlChanged(boolean newState) {
		if (lastUpdatedItem != null) {
			table.redraw(lastUpdatedItem.x, lastUpdatedItem.y, lastUpdatedItem.width, lastUpdatedItem.height, false);
		}
	}

	@Override
	public void notifyShiftChanged(boolean newState) {
	}
	
	/**
	 * There seems to be no way to get the model item id for a
	 * given tableitem if the table item was disposed. We save its
	 * id in its data, and if it doesn't exist yet, create it.
	 * @param item a table item, possibly disposed
	 * @return the item's id
	 */
	private int getIdOfItem(TableItem item) {
		// The id is stored by SetDataListener; when it is absent, the id is looked up by row
		// index.
		Integer result = (Integer)item.getData();
		if (result == null) {
			int tableIndex = table.indexOf(item);
			result = model.getItemId(tableIndex);
		}
		return result;
	}

	/**
	 * Paints the table cells with the model's renderers.
	 */
	private final class PaintItem implements Listener {

        @Override
        public void handleEvent(Event event) {
        	// An empty clip means nothing of this cell is exposed.
        	Rectangle clipRect = event.gc.getClipping();
			if (clipRect.width <= 0 || clipRect.height <= 0) {
				// nothing to paint
				return;
			}
			int columnIndex = event.index;
			if (columnIndex < 0) {
				return;// invisible table column, don't draw
			}
			int column = getColumnFromIndex(columnIndex);
			if (column < 0) {
				return;// invisible table column, don't draw
			}
			// Only the selected bit is kept, with FOCUSED added when the table owns the focus.
			int state = event.detail & (SWT.SELECTED);
			if (state == SWT.SELECTED && table.isFocusControl()) {
				state |= SWT.FOCUSED;
			}
            int modelItemId = getIdOfItem((TableItem)event.item);
			SWTRendererNode rendererNode = getRendererForItem(modelItemId, column);
			int x = event.x;
			int y = event.y;
			int height = event.height;
            int columnWidth = columns[column].getWidth();
            int fixup = 0;
            // On platforms flagged viewTableEventCoords, x is shifted by the horizontal scroll for
            // the width calculation and shifted back before rendering.
            if (SWTCapabilitiesAndBugs.viewTableEventCoords) {
                ScrollBar bar = getMainControl().getHorizontalBar();
                if (bar != null) {
                    fixup = bar.getSelection();
                }
            }
            x += fixup;
            int width;
			// Width is the column's right edge in display order minus x, minus padding. Example:
			// border 1 and display widths 100 and 150, painting the second column at x=101, give
			// 251-101=150, minus 4 leaves 146. Only a first column whose clip is wider, on flagged
			// platforms, uses the clip width instead.
			if (!SWTCapabilitiesAndBugs.useClipWidthForColumn || columnIndex != 0 || clipRect.width <= columnWidth) {
			    // the right edge of this column is the sum of the widths of all columns up to it in display order
				width = table.getBorderWidth();
                for (int idx : table.getColumnOrder()) {
                    int c = getColumnFromIndex(idx);
                    if (c >= 0 && columns[c] != null) {
                        width += columns[c].getWidth();
                    }
                    if (idx == columnIndex) {
                        break;
                    }
                }
				width -= x;
				if (column == table.getColumnOrder()[0]) {
				    // border not included in column's width
				    width -= x + 2;
				} else {
				    // SWT paints the links in the tables specially close by.
				    // The - 4 makes room for these
				    width -= X_BORDER*2;
				}
			} else {
				width = clipRect.width;
			}
			if (width <= 0) {
				return;
			}
			// While an expansion is being drawn, the width becomes the renderer's natural width.
			if (SWTCapabilitiesAndBugs.needsExpansionWorkaround) {
			    if (SWTCapabilitiesAndBugs.isDrawingExpansion(event.widget)) {
                    width = rendererNode.getWidth(new VirtualGC(event.gc, state, additionalLeading, additionalAscent, additionalDescent, highlightSpec));
			    }
			}
			x -= fixup;
			if (SWTCapabilitiesAndBugs.isFontSettingNeeded(event.gc)) {
				// some widgets, while rendering,
				// do something that ruins the font of our
				// event's GC. The next time we use the gc
				// to get the geometric data,
				// event.gc.getFontMetrics().getLeading()
				// turns out to be -1. For Exceptions, we need
				// to reset the fonts here.
				event.gc.setFont(table.getFont());
			}
			VirtualGC gc = new VirtualGC(event.gc, state, additionalLeading, additionalAscent, additionalDescent, highlightSpec);
			int baseLine = rendererNode.getBaseLine(gc);
			int descent = rendererNode.getDescent(gc);
			// Centers the text vertically: height 20, baseline 12 and descent 4 give
			// 12+(20-12-4)/2=14.
			baseLine += (height - baseLine - descent) / 2;
			RendererContext ctx = null;
			// Glob matches of the cell text in a highlighted column become parallel start and end
			// arrays for the renderer.
			if (highlightSpec != null && highlightSpec.hasColumn(column)) {
				String content = rendererNode.asString();
				if (content.length() > 0) {
					GlobMatch[] matches = highlightSpec.getPattern().getAllMatches(content);
					if (matches != null) {
						int[] highlightFrom = new int[matches.length];
						int[] highlightTo = new int[matches.length];
						for (int i=0; i<matches.length; ++i) {
							highlightFrom[i] = matches[i].getStart();
							highlightTo[i] = matches[i].getEnd();
						}
						if (rendererNode.getWidth(gc) > 0) {
							ctx = new RendererContext(height, baseLine, highlightFrom, highlightTo, mousePressedPosition, mousePosition, modifierKeyStateHolder, new LinkClickedRunnable());
						}
					}
				}
			}
            // A node with zero width gets no context and so is not rendered.
            if (ctx == null && rendererNode.getWidth(gc) > 0) {
                ctx = new RendererContext(height, baseLine, emptyIntArray, emptyIntArray, mousePressedPosition, mousePosition, modifierKeyStateHolder, new LinkClickedRunnable());
            }
            if (ctx != null) {
                // indent by X_BORDER on the left
                rendererNode.render(gc, x + X_BORDER, y, 0, width, false, ctx);
                // Every data object that the renderer collected while rendering is passed to the
                // link listeners.
                for (Object data : ctx.getData()) {
                    notityLinkListeners(data);
				}
				// The cursor changes only when the mouse lies within this cell's horizontal span,
				// and only when its shape has to change.
				if (mousePosition != null &&
				    mousePosition.x >= x + X_BORDER && 
				    mousePosition.x < x + X_BORDER + width) {
					if (ctx.isMouseOverLink()) {
						if (!cursorIsHand) {
							table.setCursor(CursorCache.getCursor(getDisplay(), SWT.CURSOR_HAND));
							cursorIsHand = true;
						}
					} else {
						if (cursorIsHand) {
							table.setCursor(CursorCache.getCursor(getDisplay(), SWT.CURSOR_ARROW));
							cursorIsHand = false;
						}
					}
				}
            }
        }
            
    }
    
    @Override
	public boolean linkFollowed(Object data) {
		if (data instanceof LinkClickedRunnable) {
			((LinkClickedRunnable)data).run();
			return true;
		}
		return false;
	}

	private class LinkClickedRunnable implements Runnable {
		
    	@Override
		public void run() {
			// SWT messes up the table's selected items if you click on an hyperlink. Since this is
    		// only a column that has as link accessible and the rest of the line doesn't, we ignore
    		// this mouse click and reset the selection to what we think is nice
            model.setSelection(model.getSelectedItemIds());
		}
    	
    }

    /**
	 * Handles Column Measuring. In SWT.VIRTUAL, all events are sent to all
	 * columns, then the stuff is used.
	 */
	private final class MeasureItem implements Listener {

        /**
         * Reports each cell's height and width from its renderer, measured without highlighting.
         */
        @Override
        public void handleEvent(Event event) {
            int state = event.detail & (SWT.SELECTED);
            if (state == SWT.SELECTED && table.isFocusControl()) {
                state |= SWT.FOCUSED;
            }
			int columnIndex = event.index;
			if (columnIndex < 0) {
				return;// invisible table column, don't draw
			}
			if (SWTCapabilitiesAndBugs.isFontSettingNeeded(event.gc)) {
                // some widgets, while rendering,
                // do something that ruins the font of our
                // event's GC. The next time we use the gc
                // to get the geometric data,
                // event.gc.getFontMetrics().getLeading()
                // turns out to be -1. For Exceptions, we need
                // to reset the fonts here.
                event.gc.setFont(table.getFont());
            }
			int column = getColumnFromIndex(columnIndex);
			if (column < 0) {
				return;// invisible table column, don't draw
			}
			VirtualGC gc = new VirtualGC(event.gc, state, additionalLeading, additionalAscent, additionalDescent, null);
            int modelItemId = getIdOfItem((TableItem)event.item);
			SWTRendererNode rendererNode = getRendererForItem(modelItemId, column);
            event.height = rendererNode.getHeight(gc);
            event.width = rendererNode.getWidth(gc);
            // On flagged platforms the width is capped to the column minus 4; for example, a
            // 150-pixel renderer in a 100-pixel column reports 96.
            if (SWTCapabilitiesAndBugs.alwaysFitInColumn) {
                event.width = Math.min(columns[column].getWidth()-4, event.width); // 4 for X_BORDER in paint
            }
        }
            
    }

	/**
	 * Fills a virtual row on demand: it stores the model item id in the item data for getIdOfItem
	 * and, in simpleText mode, sets each visible column's text, with index counting table columns.
	 * Rows at or beyond the model's item count are skipped.
	 */
	private class SetDataListener implements Listener {

        @Override
        public void handleEvent(Event event) {
            // remember the model item id in the table item
            TableItem item = (TableItem)event.item;
			int tableIndex = table.indexOf(item);
            if (tableIndex < model.getNrOfItems()) {
                int itemId = model.getItemId(tableIndex);
                item.setData(itemId);
                if (simpleText) {
                    int index = 0;
                    for (int i=0; i<model.getNrOfColumns(); ++i) {
                        if (model.isColumnVisible(i)) {
                            item.setText(index, getRendererForItem(itemId, i).asAccessibleString());
                            ++index;
                        }
                    }
                }
            }
        }
        
	}
	
	private class SelectionListenerImpl implements SelectionListener {

		@Override
		public void widgetDefaultSelected(SelectionEvent event) {
			// One default selection is swallowed after the double-click rule sets the flag, which
			// is cleared again here.
			if (ignoreDefaultSelection) {
				ignoreDefaultSelection = false;
				return;
			}
			if (!defaultSelectionListeners.isEmpty()) {
				TableItem item = (TableItem) event.item;
				int modelItemId = getIdOfItem(item);
				for(TableModelDefaultSelectionListener listener : defaultSelectionListeners) {
					listener.defaultSelected(modelItemId);
				}
			}
		}

		@Override
		public void widgetSelected(SelectionEvent event) {
			// Programmatic selections made in selectionChanged are ignored, and so are drag
			// events.
			if (doingSelection) {
				return;
			}
			if ((event.detail & SWT.DRAG) == 0) {
				int[] selectedModelItems = null;
				if (IS_COCOA && Arrays.equals(model.getSelectedItemIds(), table.getSelectionIndices())) {
					// On Cocoa, an unchanged selection selects only the event's item
					if (event.item != null && event.item.getData() != null) {
						selectedModelItems = new int[]{((Integer)event.item.getData())};
					}
				} else if (table.getSelectionCount() == model.getNrOfItems()) {
					// all items are selected: take them in table order
					selectedModelItems = new int[model.getNrOfItems()];
					for (int i=0; i<selectedModelItems.length; ++i) {
						selectedModelItems[i] = model.getItemId(i);
					}
				} else {
					int[] selectedItems = table.getSelectionIndices();
					selectedModelItems = new int[selectedItems.length];
					for (int i=0; i<selectedItems.length; ++i) {
						selectedModelItems[i] = model.getItemId(selectedItems[i]);
					}
				}
				// Set while the model is updated, so the model's selectionChanged callback does
				// not write the selection back into the table.
				doingSelection = true;
				try {
					model.setSelection(selectedModelItems);
				} finally {
					doingSelection = false;
				}
			}
		}
		
	}
	
	/**
	 * Supplies screen-reader names and resets its table summary when the focus leaves.
	 */
	private class AccessibleListener extends AccessibleAdapter implements FocusListener {
		
		private boolean initFocus = true;

		@Override
		public void getName(AccessibleEvent event) {
			StringBuilder result = new StringBuilder();
			if (initFocus || event.childID == ACC.CHILDID_SELF) {
				result.append(I18n._s("Table with {0} rows and {1} columns.", new Object[] {model.getNrOfItems(), model.getNrOfColumns()}));
				result.append(' ');
				initFocus = false;
			}
			if (event.childID >= 0 && event.childID < table.getItemCount()) {
	            TableItem item = table.getItem(event.childID);
	            int modelItemId = getIdOfItem(item);
                for (int i = 0; i < model.getNrOfColumns(); ++i) {
                	if (model.isColumnVisible(i)) {
                		String value = getRendererForItem(modelItemId, i).asAccessibleString();
		                if (value != null && value.length() != 0) {
		                    if (result.length() != 0) {
		                        result.append(", ");
		                    }
		                    String title = model.getColumnText(i);
		                    if (title != null && title.length() > 0) {
		                        result.append(title);
		                        result.append(" ");
		                    }
		                    result.append(value);
		                }
                	}
		        }
			}
			event.result = result.toString();
		}

        @Override
        public void focusGained(FocusEvent e) {
        }

        @Override
        public void focusLost(FocusEvent e) {
            // The summary is read again the next time the table gains focus.
            initFocus = true;
        }

	}
	
	private class ResizeListener implements Listener {
		
		/**
		 * Client width seen at the last handled resize; it stays unchanged while resizes are
		 * ignored.
		 */
		private int lastWidth;

		public ResizeListener() {
			lastWidth = table.getClientArea().width;
		}

        /** Redistributes column widths on table resize */
        @Override
        public void handleEvent(Event event) {
        	// Resizes that happen while the viewer rebuilds columns are ignored; otherwise the
        	// width change is passed on, for example 500 to 560 gives a difference of 60.
        	assert preventUpdateCount >= 0;
        	if (preventUpdateCount > 0) {
        		return;
        	}
            table.setRedraw(false);
            ++preventUpdateCount;
        	try {
				int currentWidth = table.getClientArea().width;
				resizeColumns(currentWidth - lastWidth, false);
				lastWidth = currentWidth;
			} finally {
				--preventUpdateCount;
				table.setRedraw(true);
			}
        }
        
    }
	
	/**
	 * Sorts the model by the column whose header was clicked.
	 */
	private final class SortListener extends SelectionAdapter {
		
		/**
		 * Model column this header sorts by.
		 */
		private final int column;

		public SortListener(int column) {
			this.column = column;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// A default direction of 0 marks a column as not sortable.
			if (model.getDefaultSortDirection(column) == 0) {
				// don't offer any sorting options for such columns
				return;
			}
            if (model.getSortedColumn() == column) {
                // sorting by this column: toggle
                int direction = -model.getSortDirection();
                model.setSorting(column, direction);
            } else {
                // use default sort direction
                model.setSorting(column, model.getDefaultSortDirection(column));
            }
		}
		
	}
	
	/** 
	 * Reset our double-click notifier
	 */
	private class MouseListenerImpl implements MouseListener {

		@Override
		public void mouseDoubleClick(MouseEvent e) {
			// A left double click after fewer than two counted left releases marks the next
			// default selection to be dropped; the counter restarts either way.
			if (e.button == 1 && nrOfUnconsumedMousePressEvents < 2) {
				ignoreDefaultSelection = true;
			}
			nrOfUnconsumedMousePressEvents = 0;
		}

		@Override
		public void mouseDown(MouseEvent e) {
		}

		@Override
		public void mouseUp(MouseEvent e) {
			mouseDownUpSWTBugHack(e);
		}

		/**
		 * Counts left-button releases and repaints the table synchronously
		 * with the press position set, so the renderers can detect link clicks.
		 */
		private void mouseDownUpSWTBugHack(MouseEvent e) {
			// Only left releases count; any other button resets the counter.
			if (e.button == 1) {
				++nrOfUnconsumedMousePressEvents;
				mousePressedPosition = new Point(e.x, e.y);
				table.redraw();
				try {
					// update() paints at once while the press position is set, and finally clears
					// it so later paints see no press.
					table.update();
				} finally {
					mousePressedPosition = null;
				}
			} else {
				nrOfUnconsumedMousePressEvents = 0;
			}
		}
		
	}
	
	private class MouseMoveListenerImpl implements MouseMoveListener {

		@Override
		public void mouseMove(MouseEvent e) {
			// Repaints the previously hovered row and the row now under the pointer, widened to
			// the full client width, so link hover rendering follows the mouse.
			mousePosition = new Point(e.x, e.y);
            if (lastUpdatedItem != null) {
            	table.redraw(lastUpdatedItem.x, lastUpdatedItem.y, lastUpdatedItem.width, lastUpdatedItem.height, false);
            }
			TableItem item = table.getItem(mousePosition);
			if (item != null) {
				Rectangle clientArea = table.getClientArea();
				lastUpdatedItem = item.getBounds();
				lastUpdatedItem.x = clientArea.x;
				lastUpdatedItem.width = clientArea.width;
				table.redraw(lastUpdatedItem.x, lastUpdatedItem.y, lastUpdatedItem.width, lastUpdatedItem.height, false);
			}
		}
		
	}
	
	private class MouseExitListener implements Listener {
		
		@Override
		public void handleEvent(Event event) {
			// Records the exit point, repaints the last hovered row and forgets it, so hover
			// rendering is cleared.
			mousePosition = new Point(event.x, event.y);
            if (lastUpdatedItem != null) {
            	table.redraw(lastUpdatedItem.x, lastUpdatedItem.y, lastUpdatedItem.width, lastUpdatedItem.height, false);
            }
            lastUpdatedItem = null;
		}
		
	}

}
