/*
 * Presents the rows of a TypedTableProvider as a table model that can be sorted, filtered and
 * selected. Row ids are kept in an int array that sorting reorders, with an optional filtered copy
 * of it and a bitset of selected ids. createItems builds the items on a background task, then
 * finishes on the foreground task by restoring any stored initial state, and tells listeners
 * through foreground tasks. Sorting replays the sort history, and filtering then rebuilds the
 * visible list under filterLock. Selection is saved as positions in a unique-key order instead of
 * as raw ids, so write can store it and read can restore it before the items exist.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlModelViewer;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlTableExporter;
import com.sap.jvm.profiling.presentation.typed.ColumnBasedModel;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.EntryRenderer;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedModelRenderer;
import com.sap.jvm.profiling.presentation.typed.TypedModelRendererFactory;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableProvider;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.SummarizedProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.UniqueEntry;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.column.Column;
import com.sap.jvm.profiling.snapshot.util.column.SortableColumn;
import com.sap.jvm.profiling.snapshot.util.column.UniqueSortableColumn;
import com.sap.jvm.profiling.util.IntArrayList;
import com.sap.jvm.profiling.util.splitarray.SplitArray32;
import com.sap.jvm.profiling.viewer.ColumnViewState;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.ScreenModelViewer;
import com.sap.jvm.profiling.viewer.ScreenViewState;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.table.TableColumnResizer;
import com.sap.jvm.profiling.viewer.table.TableModelItemFilter;
import com.sap.jvm.profiling.viewer.table.TableModelListener;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.threads.RunWaiter;
import com.sap.jvm.util.threads.ThreadRunner;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The TypedTableModel implementation for {@link TypedTableModel}
 * 
 */
public final class TypedTableModelImpl extends AbstractSelectableColumnBasedModel implements TypedTableModel {

    /**
     * Format version written by write. read accepts versions 0 to VERSION and reads the
     * column-order block only when the stored version is at least 1.
     */
    private static final int VERSION = 1;
    
    /**
     * Row ids in display order, or null before creation and after removeViewer. Ids run from 0 to
     * getNrOfRows()-1, so each id also indexes the entry arrays built for sorting.
     */
    private int[] items;
    /**
     * The part of items, in the same order, that every filter accepts, or null when no filter
     * rejects anything. All readers use it instead of items when it is set.
     */
    private int[] filteredItems;
    /**
     * Set by setSelection(int[]) to the length of the given array, so an id listed twice is
     * counted twice.
     */
    private int nrOfSelectedItems;
    /**
     * Bitset over item ids with 32 ids per int. For example, id 70 lives in slot 70>>5 = 2 at bit
     * 70&31 = 6.
     */
    private int[] selectionState;
    //guards access to filteredItems
    private Object filterLock = new Object();

    private final TypedTableProvider<?> provider;
    /**
     * Null until a viewer is attached. It is replaced by setViewer and changeTheme, which then
     * refill entryRenderers with one renderer per column type.
     */
    private TypedModelRenderer renderer;
    private final EntryRenderer[] entryRenderers;
    private final ArrayList<TableModelListener> listeners;
    private final ArrayList<TableModelItemFilter> filters;
    /**
     * Index 0 is the most recent sort: sortItems applies it last, and getSortedColumn and
     * getSortDirection report it.
     */
    private SortHistory sortHistory;
    private String visibleSets;
    /**
     * Derived from visibleSets by the column spec and replaced whenever visibleSets changes.
     */
    private boolean[] columnVisibility;
    /**
     * A permutation of the column indices: columns named by setColumnOrder come first, then the
     * rest.
     */
    private int[] columnsOrder;
    /**
     * State stored by read or captured by removeViewer. It is applied the next time the items are
     * created and then cleared by setupViewerImpl.
     */
    private InitialState initialState;
    /**
     * True while no stored state has been read, captured or applied.
     */
    private boolean defaultState;
    private ModelViewer viewer;
    private String title;
    /**
     * When true, a non-null entry is rendered by the renderer for its own class instead of the one
     * for its column type.
     */
    private boolean allowMixedColumns;
    
    /**
     * Builds a model with no viewer, no task manager and no renderers, all of which setViewer
     * provides later. The spec's default sorts are recorded in spec order through
     * notifySortPerformed, as if each had been performed by hand.
     */
    public TypedTableModelImpl(TypedTableProvider<?> provider, ResourceName resourceName) {
        super(null, resourceName, provider.getColumnSpec());
        TypedColumnSpec spec = provider.getColumnSpec();
        this.provider = provider;
        this.renderer = null;
        this.entryRenderers = new EntryRenderer[provider.getColumnSpec().getNrOfColumns()];
        this.items = null;
        this.filteredItems = null;
        this.viewer = null;
        this.listeners = new ArrayList<TableModelListener>();
        this.filters = new ArrayList<TableModelItemFilter>();
        this.sortHistory = new SortHistory(spec.getNrOfColumns());
        this.columnVisibility = new boolean[spec.getNrOfColumns()];
        this.defaultState = true;
        setColumnVisibilityImpl(provider.getColumnSpec().getDefaultVisibleSets());
        // With null, this allocates columnsOrder and fills it with the identity order, for example
        // 0,1,2 for three columns.
        setColumnOrderImpl(null);
        for (int i = 0; i < spec.getNrOfDefaultSorts(); i++) {
            int column = spec.getDefaultSortColumn(i);
            sortHistory.notifySortPerformed(column, spec.getDefaultSortDirection(column));
        }
    }

    /**
     * Used only by copy. The task manager and renderer come from the new viewer, so the copy can
     * render at once. The given items and selection arrays become owned by the new model.
     */
    private TypedTableModelImpl(TypedTableProvider<?> provider, RendererThemeSpec themeSpec, int[] items, int[] selectionState, int nrOfSelectedItems,
                                SortHistory sortHistory, ModelViewer viewer, InitialState initialState) {
        super(viewer.getTaskManager(), null, provider.getColumnSpec());
        this.provider = provider;
        this.renderer = TypedModelRendererFactory.get(viewer, themeSpec);
        this.entryRenderers = new EntryRenderer[provider.getColumnSpec().getNrOfColumns()];
        this.items = items;
        this.filteredItems = null;
        this.selectionState = selectionState;
        this.nrOfSelectedItems = nrOfSelectedItems;
        this.viewer = viewer;
        this.initialState = initialState;
        // The copy counts as default only when no stored state is waiting to be applied.
        this.defaultState = initialState == null;
        this.listeners = new ArrayList<TableModelListener>();
        this.filters = new ArrayList<TableModelItemFilter>();
        this.sortHistory = sortHistory; 
        this.columnVisibility = new boolean[provider.getColumnSpec().getNrOfColumns()];
        setColumnVisibilityImpl(provider.getColumnSpec().getDefaultVisibleSets());
        setColumnOrderImpl(null);
        
        // One renderer per column, chosen by column type.
        for (int i = 0; i < provider.getColumnSpec().getNrOfColumns(); i++) {
            this.entryRenderers[i] = renderer.getRenderer(provider.getColumnSpec().getColumnType(i));
        }
    }

    public ModelViewer getViewer() {
        return viewer;
    }

    /**
     * Notifies that the table has been created.
     * 
     * @param exception an exception if one occured, <code>null</code> otherwise 
     */
    private void notifyTableCreated(final IOException exception) {
        // Each listener gets its own foreground task. The snapshot from getListenerCopy lets other
        // threads add or remove listeners while these tasks are queued.
        for (final TableModelListener listener : getListenerCopy()) {
            runForegroundTask(new Runnable() {
                public void run() {
                    listener.itemsCreated(TypedTableModelImpl.this, exception);
                }
            });
        }
    }

    /**
     * Copies the list under its own lock, so callers can iterate without holding it.
     */
    private ArrayList<TableModelListener> getListenerCopy() {
        ArrayList<TableModelListener> list;
        synchronized (this.listeners) {
            list = new ArrayList<TableModelListener>(this.listeners);
        }
        return list;
    }
    
    
    /**
     * Sent when filtering is switched off and the full item list is visible again.
     */
    private void notifyTableChanged() {
        for (final TableModelListener listener : getListenerCopy()) {
            runForegroundTask(new Runnable() {
                public void run() {
                    listener.tableChanged(TypedTableModelImpl.this);
                }
            });
        }
    }

    /**
     * Sent after applyFilters has rebuilt filteredItems.
     */
    private void notifyTableFiltered() {
        for (final TableModelListener listener : getListenerCopy()) {
            runForegroundTask(new Runnable() {
                public void run() {
                    listener.tableFiltered(TypedTableModelImpl.this);
                }
            });
        }
    }
    

    
    /**
     * Copies the table model with a new {@link ModelViewer}. The initial state of the {@link ModelViewer}
     * will be set to the current state of the currently associated {@link ModelViewer}.
     * 
     * @param newViewer the new {@link ModelViewer}
     */
    public TypedTableModelImpl copy(ModelViewer newViewer) {
        // The copy shares the provider, but gets its own item array, selection bits and sort
        // history. Filters are shared objects and are applied to the copy's items.
        TypedTableModelImpl result = new TypedTableModelImpl(provider, renderer.getThemeSpec(), items == null ? null : items.clone(), selectionState.clone(),
                                                                nrOfSelectedItems, sortHistory.copy(), newViewer, initialState);
        // Filters are added before applyFilters so the copy computes its own filteredItems from
        // its own items. applyFilters does nothing while items is null.
        result.filters.addAll(filters);
        result.applyFilters();
        // Visibility and column order are copied after construction because the constructor resets
        // both to defaults.
        result.setColumnVisibilityImpl(getColumnVisibility());
        result.setColumnOrderImpl(getColumnOrder());
        return result;
    }
    
    public void setAllowMixedColumns(boolean allowMixedColumns) {
        this.allowMixedColumns = allowMixedColumns;
    }

    /**
     * Attaches a viewer, adopts its task manager and rebuilds the renderer for the given theme,
     * refilling every per-column renderer. It does not create the items; createItems does that.
     */
    public void setViewer(ModelViewer viewer, RendererThemeSpec spec) {
        this.viewer = viewer;
        setTaskManager(viewer.getTaskManager());
        this.renderer = TypedModelRendererFactory.get(viewer, spec);
        for (int i = 0; i < provider.getColumnSpec().getNrOfColumns(); i++) {
            this.entryRenderers[i] = renderer.getRenderer(provider.getColumnSpec().getColumnType(i));
        }
    }

    /**
     * getState must run first, while items and the task manager it uses for foreground tasks are
     * still present. The captured state is then applied when the items are next created for
     * another viewer.
     */
    public void removeViewer() {
        this.initialState = getState();
        this.defaultState = false;
        this.items = null;
        this.filteredItems = null;
        setTaskManager(null);
        this.viewer = null;
        for (int i = 0; i < entryRenderers.length; i++) {
            entryRenderers[i] = null;
        }
    }    
    
    /**
     * Without a viewer there is nothing to render, so the theme change is ignored.
     */
    public void changeTheme(RendererThemeSpec spec) {
        if (this.viewer == null) { 
            return;
        }
        this.renderer = TypedModelRendererFactory.get(viewer, spec);
        for (int i = 0; i < provider.getColumnSpec().getNrOfColumns(); i++) {
            this.entryRenderers[i] = renderer.getRenderer(provider.getColumnSpec().getColumnType(i));
        }
    }

    public RendererTheme getTheme() {
        if (this.renderer != null) {
            return renderer.getTheme();
        } 
        return null;
    }

    /**
     * A new resizer is built on each call from the current per-column renderers and the provider's
     * contexts.
     */
    public TableColumnResizer getColumnResizer() {
        return new TypedColumnResizerImpl(entryRenderers, provider.getEntryContext(), provider.getColumnContexts());
    }
    
    public String getColumnVisibility() {
        return visibleSets;
    }

    /**
     * Takes the visible list (filtered, or all items) under filterLock and walks it outside the
     * lock. Selected items whose entry for this column is null are skipped, so the result can be
     * shorter than the selection. The items must exist.
     */
    public ProviderEntry[] getSelectedEntries(int column) {
        ArrayList<ProviderEntry> result = new ArrayList<ProviderEntry>();
        int[] itemsList = null;
        synchronized (filterLock) {
            itemsList = filteredItems == null ? items : filteredItems;
        }
        for (int itemId : itemsList) {
            if (isSelected(itemId)) {
                ProviderEntry entry = provider.getEntry(itemId, column);
                if (entry != null) {
                    result.add(entry);
                }
            }
        }
        return result.toArray(new ProviderEntry[result.size()]);
    }

    public TypedColumnSpec getSpec() {
        return provider.getColumnSpec();
    }
    
    /**
     * Updates the visibility, then tells each listener on a foreground task that the columns
     * changed.
     */
    public void setColumnVisibility(String spec) {
        setColumnVisibilityImpl(spec);
        for (final TableModelListener listener : getListenerCopy()) {
            runForegroundTask(new Runnable() {
                public void run() {
                    listener.columnsChanged(TypedTableModelImpl.this);
                }
            });
        }
            
    }

    /**
     * The string is kept because it is what gets saved; the boolean array is what isColumnVisible
     * reads.
     */
    private void setColumnVisibilityImpl(String spec) {
        visibleSets = spec;
        columnVisibility = provider.getColumnSpec().getColumnVisibility(visibleSets);
    }

    /**
     * Applies the order, then tells each listener on a foreground task.
     */
    public void setColumnOrder(int[] order) {
        setColumnOrderImpl(order);
        for (final TableModelListener listener : getListenerCopy()) { 
            runForegroundTask(new Runnable() {
                public void run() {
                    listener.columnsOrderChanged(TypedTableModelImpl.this);
                }
            });
        }
    }
    
    /**
     * The listed columns come first, in the given order, followed by the unlisted columns in
     * ascending order. For example, with four columns, order {2,0} gives {2,0,1,3}. The order must
     * hold distinct indices below the column count.
     */
    private void setColumnOrderImpl(int[] order) {
        int nrCols = provider.getColumnSpec().getNrOfColumns();
        // Allocated once and reused, so its length always equals the column count.
        if (columnsOrder == null) {
            columnsOrder = new int[nrCols];
        }
        assert columnsOrder.length == nrCols;
        if (order == null) {
            for (int i = 0; i < nrCols; i++) {
                columnsOrder[i] = i;
            }
            return;
        }
        
        assert order.length <= nrCols;
        HashSet<Integer> ordered = new HashSet<Integer>();
        for (int i = 0; i < order.length; i++) {
            int column = order[i];
            assert column < nrCols;
            columnsOrder[i] = column;
            ordered.add(column);
        }
        int idx = order.length;
        for (int i = 0; i < nrCols; i++) {
            if (!ordered.contains(i)) {
                columnsOrder[idx] = i;
                idx++;
            }
        }
    }
    
    /**
     * Returns a copy so callers cannot change the internal order.
     */
    public int[] getColumnOrder() {
        return columnsOrder.clone();
    }

    public void addListener(TableModelListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }
    
    /**
     * Checks for existing items under the model lock, then calls provider.createTable and
     * createTableImpl without holding it. createTableImpl is synchronized and checks items again,
     * so only the first caller fills them.
     */
    public void ensureItemsCreated(ProgressReporter reporter) throws IOException {
        synchronized (this) {
            if (this.items != null) {
                return;
            }
        }
            
        provider.createTable(reporter);
        createTableImpl(reporter);
    }
    
    /**
     * If the items already exist, listeners are told at once. Otherwise the background task builds
     * them through ensureItemsCreated. The foreground task then calls createTableImpl, which
     * returns at once when the background step succeeded, and applies the view state through
     * setupViewerImpl. Listeners get the creation error, or null on success.
     */
    public void createItems() {
        boolean itemsCreated;
        synchronized (this) {
            itemsCreated = items != null;
        }    
        if (itemsCreated) {
            notifyTableCreated(null);
            return;
        }
        
        runBackgroundTask(new Runnable() {
            public void run() {
                final ProgressReporter reporter = getRootCreationProgressReporter();
                IOException createException = null;
                try {
                    ensureItemsCreated(reporter);
                } catch (final OperationCanceledException e) {
                    createException = e;
                } catch (IOException e) {
                    Trace.warn("Could not create the table", e);
                    createException = e;
                } catch (Throwable t) {
                    Trace.warn("Could not create the table", t);
                    createException =  new IOException("Could not create the table");
                    createException.initCause(t);
                }
                final IOException finalCreateException = createException;
                
                // When runForegroundTask returns false, the reporter is finished here instead of
                // inside the task.
                if (!runForegroundTask(new Runnable() {
                    public void run() {
                        if (finalCreateException == null) {
                            // Holding the model lock keeps creation and view setup from
                            // interleaving with other synchronized methods such as addFilter.
                            synchronized (TypedTableModelImpl.this) {
                                try {
                                    createTableImpl(reporter);
                                } catch (OperationCanceledException e) {
                                    reporter.finish();
                                    notifyTableCreated(e); //we allow cancel in createTableImpl
                                    return;
                                }
                                setupViewerImpl();
                            }
                        }
                        
                        reporter.finish();
                        notifyTableCreated(finalCreateException);
                    }
                })) {
                    reporter.finish();
                }
            }
        });
    }

    
    /**
     * id>>5 picks the int and the low five bits pick the bit. For id 37 that is slot 1 with mask
     * 1<<5 = 32. Clearing ANDs with the complement of the mask. This does not change
     * nrOfSelectedItems.
     */
    private void setSelection(int itemId, boolean isSelected) {
        int slot = itemId >> 5;
        int mask = 1 << (itemId & 0x1F);
        if (isSelected) {
            selectionState[slot] |= mask;
        } else {
            selectionState[slot] &= 0xFFFFFFFF ^ mask;
        }
    }
    
    /**
     * Does nothing if the items exist. Otherwise it fills items with identity ids and sizes the
     * selection bitset. The progress work is the provider's creation work plus one unit per unique
     * column when a stored state exists, plus one unit per needed sort. It then restores the
     * stored selection and visibility and runs every recorded sort.
     */
    private synchronized void createTableImpl(ProgressReporter reporter) throws OperationCanceledException {
        
        if (this.items != null) {
            return;
        }
        
        // Starting from the identity order, each array slot holds its own row id until sorting
        // moves them.
        this.items = new int[provider.getNrOfRows()];
        // Rounds up: 33 rows need (33+31)/32 = 2 ints.
        this.selectionState = new int[(items.length + 31) / 32];
        for (int i = 0; i < this.items.length; i++) {
            items[i] = i;
        }
        
        
        long work = provider.getCreateTableWork();

        //also sort unique columns if setting readed from initialState.
        if (this.initialState != null) {
            SortHistory tmpSortHistory = initialState.getSortHistory();
            // A stored history for a different column count is ignored, and the current history is
            // kept.
            if (tmpSortHistory.getMaxNumberOfColumns() == provider.getColumnSpec().getNrOfColumns()) {
                sortHistory = tmpSortHistory;
            }
            // sortUnique reports one unit per unique column.
            work += (long) getSpec().getUniqueColumns().length; 
        }
        // sortItems reports one unit per replayed sort step.
        work += (long) sortHistory.getNrOfNeededSorts();


        reporter.setWork(I18n.___2("Preparing the table (<%> %)"), work);
        
        // The provider is told before sorting, which reads its columns and entries.
        provider.tableCreated(reporter);
        

        
        //sort unique so that we can map initial selection
        if (this.initialState != null) {
            // getState stored selected rows as positions in this unique-key order. Sorting a copy
            // of the identity ids the same way maps each position back to a row id; for example,
            // stored index 3 selects the id at itemsCopy[3].
            int[] itemsCopy = this.items.clone();
            sortUnique(itemsCopy, reporter);
            
            //do intial selection
            IntArrayList selectedItems = initialState.getSelectedIndices();
            for (int i = 0; i < selectedItems.size(); i++) {
                setSelection(itemsCopy[selectedItems.get(i)], true); 
            }
            // Counted from the stored indices, not from the bits set.
            this.nrOfSelectedItems = selectedItems.size();
            setColumnVisibilityImpl(initialState.getColumnVisibility());
        }
        // Replays the whole history. Filters are reapplied at the end without a notification.
        sortItems(reporter, false);
    }
    
    /**
     * Only a ScreenModelViewer receives the stored view state. The pending state is cleared either
     * way, so it is applied once.
     */
    private synchronized void setupViewerImpl() {
        if (this.initialState != null) {
            if (this.viewer instanceof ScreenModelViewer) {
                ScreenModelViewer screenViewer = (ScreenModelViewer) viewer;
                screenViewer.setViewState(initialState.getViewState());
            }
            this.initialState = null;
            this.defaultState = false;
        }
    }

    /**
     * Runs the recorded sorts from the oldest needed step down to index 0, or only index 0 when
     * onlyLastSort is true. The merge sorts below are stable, so for those columns ties keep the
     * order left by earlier steps. With fewer than two items nothing is sorted or refiltered.
     * Filters are reapplied at the end because filteredItems was built from the old order.
     */
    private void sortItems(ProgressReporter reporter, boolean onlyLastSort) throws OperationCanceledException {
        if (items.length < 2) {
            return;
        }
        EntryContext context = provider.getEntryContext();
        // For example, with three needed sorts this runs i = 2, 1, 0.
        int startIndex = onlyLastSort ? 0 : sortHistory.getNrOfNeededSorts() - 1;
        // The merge sorts assert that this count is a power of two.
        int nrOfThreads = getResourceName().getSession().getNrOfThreadsForSorting();
        for (int i = startIndex; i >= 0; i--) {
            // One progress unit per step. A cancel between steps leaves items with only the
            // earlier steps applied.
            reporter.reportNextOrThrow();
            int columnIndex = sortHistory.getSortingColumn(i);
            // A slot with no column recorded is skipped.
            if (columnIndex != -1) {
                Column column =  provider.getColumn(columnIndex);
                if (column instanceof SortableColumn) {
                    SortableColumn sortableColumn = (SortableColumn) column;
                    if (sortHistory.getSortingDirection(i) < 0) {
                        // The column returns the sorted array, which replaces items.
                        this.items = sortableColumn.sortDescending(items, nrOfThreads);
                    } else {
                        this.items = sortableColumn.sortAscending(items, nrOfThreads);
                    }
                } else {
                    // Indexed by item id rather than display position, because the merge sorts
                    // read values[in[i]]. This works because ids run from 0 to n-1.
                    ProviderEntry[] entries = new ProviderEntry[items.length];
                    for (int j = 0; j < entries.length; j++) {
                        entries[j] = provider.getEntry(j, columnIndex);
                    }  
                    if (sortHistory.getSortingDirection(i) < 0) {
                        mergeSortDescending(this.items, 0, items.length, entries, context, nrOfThreads);
                    } else {
                        mergeSortAscending(this.items, 0, items.length, entries, context, nrOfThreads);        
                    }
                }
            }
        }
        applyFilters(false);
    }
    
    public String getColumnText(int column) {
        return provider.getColumnSpec().getColumnText(column);
    }

    public String getColumnToolTip(int column) {
        return provider.getColumnSpec().getColumnToolTip(column);
    }
    
    public int getDefaultSortDirection(int column) {
        return provider.getColumnSpec().getDefaultSortDirection(column);
    }
    
    public ProviderEntry getEntryForItem(int itemId, int column) {
        return provider.getEntry(itemId, column);
    }

    /**
     * index is a position in the visible list, which is the filtered list while a filter is
     * active.
     */
    public int getItemId(int index) {
        synchronized (filterLock) {
            if (filteredItems != null) {
                return filteredItems[index];
            }
            return items[index];
        }
    }

    public int getNrOfColumns() {
        return provider.getColumnSpec().getNrOfColumns();
    }

    /**
     * Counts only the visible items. getMaxNrOfItems ignores filters.
     */
    public int getNrOfItems() {
        synchronized (filterLock) {
            if (filteredItems != null) {
                return filteredItems.length;
            }
            return items.length;
        }
    }
    
    public int getMaxNrOfItems() {
        return items.length;
    }
    
    /**
     * With no entry, or with mixed columns off, the column's renderer is used.
     */
    private EntryRenderer getEntryRenderer(int column, ProviderEntry entry) {
        if (entry != null && allowMixedColumns) {
            return renderer.getRenderer(entry.getClass());
        }
        return entryRenderers[column];
    }
    
    /**
     * A null entry becomes a separator node. A summarized entry is drawn by the column renderer
     * for its wrapped entry and count. Any other entry uses the renderer picked by
     * getEntryRenderer.
     */
    public RendererNode getRendererForItem(int itemId, int column) {
        ProviderEntry entry = provider.getEntry(itemId, column);
        if (entry == null) {
            return viewer.newSeparatorNode();
        }
        if (entry instanceof SummarizedProviderEntry) {
            SummarizedProviderEntry summarizedEntry = (SummarizedProviderEntry) entry;
            return getEntryRenderer(column, null).getRendererForSummarizedEntry(
                            summarizedEntry.getEntry(), provider.getEntryContext(), provider.getColumnContext(column), summarizedEntry.getCount());
        }
        return getEntryRenderer(column, entry).getRenderer(entry, provider.getEntryContext(), provider.getColumnContext(column));
    }

    /**
     * Uses the column's renderer for all the given items' entries together.
     */
    public RendererNode getRendererForCombinedItems(int[] itemIds, int column) {
        ProviderEntry[] entries = new ProviderEntry[itemIds.length];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = provider.getEntry(itemIds[i], column);
        }
        return getEntryRenderer(column, null).getRendererForCombinedItems(entries, provider.getEntryContext(), provider.getColumnContext(column));
    }
    
    /**
     * Same as combined items, but asks the renderer for the skipped-children form.
     */
    public RendererNode getRendererForSkippedItems(int[] itemIds, int column) {
        ProviderEntry[] entries = new ProviderEntry[itemIds.length];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = provider.getEntry(itemIds[i], column);
        }
        return getEntryRenderer(column, null).getRendererForSkippedChildren(entries, provider.getEntryContext(), provider.getColumnContext(column));
    }
    
    /**
     * Returns the selected ids in visible order. Selected items hidden by a filter are left out.
     * Matches are collected in a SplitArray32 grown by one each time, then copied into an int
     * array.
     */
    public int[] getSelectedItemIds() {
        SplitArray32 tmp = new SplitArray32();
        
        int[] itemsList = null;
        synchronized (filterLock) {
            itemsList = filteredItems == null ? items : filteredItems;
        }
        for (int i = 0; i < itemsList.length; i++) {
            if (isSelected(itemsList[i])) {
                tmp.resize(tmp.size() + 1);
                tmp.set(tmp.size() - 1, itemsList[i]);
            }
        }
        int[] result = new int[(int) tmp.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = tmp.get(i);
        }
        return result;
    }

    /**
     * Uses the stored count, not a scan of the bitset.
     */
    public boolean isAnySelected() {
        return nrOfSelectedItems > 0;
    }

    /**
     * The id must be below 32 times the bitset length, which is the row count rounded up to a
     * multiple of 32.
     */
    public boolean isSelected(int itemId) {
        int slot = itemId >> 5;
        int mask = 1 << (itemId & 0x1F);
        return (selectionState[slot] & mask) != 0;
    }
    
    public boolean isSingleSelected() {
        return nrOfSelectedItems == 1;
    }

    public boolean isInDefaultState() {
        return defaultState;
    }

    /**
     * 0 when no sort is recorded; otherwise the direction of the most recent sort.
     */
    public int getSortDirection() {
        if (sortHistory.getNrOfNeededSorts() == 0) {
            return 0;
        }
        return sortHistory.getSortingDirection(0);
    }

    /**
     * Also returns 0 when no sort is recorded, the same value as column index 0.
     */
    public int getSortedColumn() {
        if (sortHistory.getNrOfNeededSorts() == 0) {
            return 0;
        }
        return sortHistory.getSortingColumn(0);
    }
    
    /**
     * A summarized entry is described by the column renderer with its count. Any other entry,
     * including null, is passed to the provider together with the chosen renderer.
     */
    public String getToolTip(int itemId, int column) {
        ProviderEntry entry = provider.getEntry(itemId, column);
        if (entry instanceof SummarizedProviderEntry) {
            SummarizedProviderEntry summarizedEntry = (SummarizedProviderEntry) entry;
            return getEntryRenderer(column, null).getTooltTipForSummarizedEntry(summarizedEntry.getEntry(), provider.getEntryContext(),
                                                                          provider.getColumnContext(column), summarizedEntry.getCount());
        } 
        return provider.getToolTip(entry, getEntryRenderer(column, entry), column);
    }    

    public String getToolTipForCombinedItems(int[] itemIds, int column) {
        ProviderEntry[] entries = new ProviderEntry[itemIds.length];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = provider.getEntry(itemIds[i], column);
        }
        return provider.getToolTipForCombinedItems(itemIds, entries, getEntryRenderer(column, null), column);
    }

    public boolean isColumnVisible(int column) {
        return columnVisibility[column];
    }
    
    public boolean isColumnMovable(int column) {
        return ! provider.getColumnSpec().isColumnFixed(column);
    }

    /**
     * Only another TypedTableModel can match, and only when the column specs say they are
     * comparable.
     */
    public boolean isComparableWith(ColumnBasedModel other) {
        if (other instanceof TypedTableModel) {
            TypedTableModel that = (TypedTableModel) other;
            return getSpec().isComparableWith(that.getSpec());
        }
        
        return false;
    }
    
    public boolean removeListener(TableModelListener listener) {
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }

    /**
     * Clears all bits first, so ids not listed become unselected, including those hidden by a
     * filter. Listeners receive a copy, so the caller may reuse the array. Every id must be an
     * existing row id.
     */
    public void setSelection(int[] selectedItemIds) {
        Arrays.fill(selectionState, 0); 
        for (int id : selectedItemIds) {
            setSelection(id, true);
        }
        this.nrOfSelectedItems = selectedItemIds.length;
        final int[] selectedItemIdsCopy = selectedItemIds.clone();
        for (final TableModelListener listener : getListenerCopy()) {
            runForegroundTask(new Runnable() {
                public void run() {
                    listener.selectionChanged(TypedTableModelImpl.this, selectedItemIdsCopy);
                }
            });
        }
    }
    
    /**
     * Selects only the visible items. Because setSelection clears the bitset first, items hidden
     * by a filter end up unselected.
     */
    public void selectAll() {
        int[] itemsList = null;
        synchronized (filterLock) {
            itemsList = filteredItems == null ? items : filteredItems;
        }
        final int[] selection = new int[itemsList.length];
        for (int i = 0; i < selection.length; i++) {
            selection[i] = itemsList[i];
        }
        setSelection(selection);
    }

    /**
     * The sort is recorded even before the items exist, and creation will replay it. Otherwise
     * only the newest step is applied to the current order, which already reflects the earlier
     * steps. Sorting runs on the calling thread. A cancel is only logged, and listeners are told
     * in either case.
     */
    public void setSorting(int column, int order) {
        this.sortHistory.notifySortPerformed(column, order);
        if (this.items == null) {
            return;
        }
        
        ProgressReporter reporter = new ProgressReporter();
        try {
            sortItems(reporter, true);
        } catch (OperationCanceledException e) {
            Trace.debug("Sorting cancelled", e);
        } finally {
            reporter.finish();
        }
        
        
        for (final TableModelListener listener : getListenerCopy()) {
            runForegroundTask(new Runnable() {
                public void run() {
                    listener.sortingChanged(TypedTableModelImpl.this);
                }
            });
        }
    }
    
    public boolean tableCreated() {
        return this.items != null;
    }

    public String getIconKey() {
        return provider.getIconKey();
    }
    
    /**
     * A title set through setTitle or read from storage takes priority over the provider's title.
     */
    public String getTitle() {
        if (title != null) {
            return title;
        }
        return provider.getTitle();
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
        
    /**
     * Reads the version, a flag and the optional initial state. From version 1 it then reads the
     * column count and order, which is used only when the count matches the current spec;
     * otherwise the default order stays. The items must not exist yet, since the state is applied
     * when they are created.
     */
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        int version = reader.readVersion(0, VERSION);
        
        boolean initStateAvailable = reader.readBoolean();
        this.defaultState = !initStateAvailable;
        
        InitialState readState = initStateAvailable ? new InitialState(reader, reporter) : null;
        synchronized (this) {
            assert this.items == null;
            this.initialState = readState;
        }
        if (version >= 1) {
            int nrCols = reader.readInt32();
            int[] tmpColumnsOrder = new int[nrCols];
            for (int i = 0; i < nrCols; i++) {
                tmpColumnsOrder[i] = reader.readInt32();
            }
            if (provider.getColumnSpec().getNrOfColumns() == nrCols) {
                columnsOrder = tmpColumnsOrder; 
            }
        }
        
        // The title block is optional, so data that ends after the column order still reads.
        if (reader.hasNext()) {
            boolean hasTitle = reader.readBoolean();
            title = hasTitle ? reader.readString() : null;
        }
    }
    
    /**
     * Returns null when there are no items or when a foreground task returns false. The bitset is
     * copied on the foreground thread. The unique sort runs on the calling thread, and the
     * foreground thread then records the position of each selected id in that order. For example,
     * with unique order {5,2,9} and id 9 selected, index 2 is stored.
     */
    private InitialState getState() {
        synchronized (this) {
            if (this.items == null) {
                return null;
            }
        }
        
        // An array holder, because the anonymous class cannot assign a local variable.
        final int[][] copy = new int[1][];
        if (!runForegroundTask(new Runnable() {
            public void run() {
                copy[0] = selectionState.clone(); //copy the selection on the foreground thread
            }
        })) {
            return null;
        }
        // Starts from the identity order, not the display order, so the stored positions do not
        // depend on the user's sorting.
        final int[] itemsCopy = new int[items.length];
        for (int i = 0; i < itemsCopy.length; i++) {
            itemsCopy[i] = i;
        }

        ProgressReporter reporter = new ProgressReporter();
        final int[] selectionStateCopy = copy[0];
        try {
            sortUnique(itemsCopy, reporter);
        } catch (OperationCanceledException e) {
            // A cancel is only logged, and the state is still built.
            Trace.debug("Sorting cancelled", e);
        } finally {
            reporter.finish();
        }
        
        final InitialState state = new InitialState();
        
        
        
        
        if (!runForegroundTask(new Runnable() {
            public void run() {
                for (int i = 0; i < itemsCopy.length; i++) {
                    int itemId = itemsCopy[i];
                    int slot = itemId >> 5;
                    int mask = 1 << (itemId & 0x1F);
                    if ((selectionStateCopy[slot] & mask) != 0) {
                        state.addSelectedIndex(i);
                    }
                }
                if (viewer instanceof ScreenModelViewer) {
                    ScreenModelViewer screenViewer = (ScreenModelViewer) viewer;
                    state.setViewState(screenViewer.getViewState());
                }
                state.setColumnVisibility(getColumnVisibility());
                state.setSortHistory(sortHistory.copy());
            }
        })) {
            return null;
        }
        return state;
    }

    /**
     * A pending initial state that was never applied is written as it is; otherwise the current
     * state is captured. The field order matches read: version, flag and state, column count and
     * order, then the title flag and title.
     */
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        InitialState state = this.initialState == null ? getState() : this.initialState;

        if (state != null) {
            writer.writeBoolean(true);
            state.write(writer, reporter);
        } else {
            writer.writeBoolean(false);
        }
        writer.writeInt32(columnsOrder.length);
        for (int i = 0; i < columnsOrder.length; i++) {
            // One progress unit per column, and the write stops with an exception on cancel.
            reporter.reportNextOrThrow();
            writer.writeInt32(columnsOrder[i]);
        }
        
        writer.writeBoolean(title != null);
        if (title != null) {
            writer.writeString(title);
        }
    }

    /**
     * Like write, this captures a fresh state when none is pending, which runs the unique sort
     * again. The work is the number of selected indices, or the column count when there is no
     * state.
     */
    public long calculateWriteWork() {
        InitialState state = this.initialState == null ? getState() : this.initialState;
        if (state == null) {
            return columnsOrder.length;
        }
        return state.calculateWriteWork();
    }

    public ResourceName[] getDependents() {
        return null;
    }


    /**
     * Applies each unique column in turn to toSort in place. The array is changed in place because
     * the callers keep their own reference to it. A UniqueSortableColumn may return a new array,
     * which is copied back. Other columns are sorted by merge sort on their entries, cast to
     * UniqueEntry and indexed by id.
     */
    private void sortUnique(int[] toSort, ProgressReporter reporter) throws OperationCanceledException {
        //unique sorting
        int[] uniqueColumns = getSpec().getUniqueColumns();
        int nrOfThreads = getResourceName().getSession().getNrOfThreadsForSorting();
        for (int i = 0; i < uniqueColumns.length; i++) {
            reporter.reportNextOrThrow();
            int columnIndex = uniqueColumns[i];
            Column column = provider.getColumn(columnIndex);
            if (column instanceof UniqueSortableColumn) {
                UniqueSortableColumn sortableColumn = (UniqueSortableColumn) column;
                int[] newIndices = sortableColumn.sortUnique(toSort, nrOfThreads);                
                if (newIndices != toSort) {
                    System.arraycopy(newIndices, 0, toSort, 0, toSort.length);                    
                }
            } else {
                UniqueEntry[] entries = new UniqueEntry[toSort.length];
                for (int j = 0; j < entries.length; j++) {
                    entries[j] = (UniqueEntry) provider.getEntry(j, columnIndex);
                }  
                mergeSortUnique(toSort, 0, toSort.length, entries, nrOfThreads);
            } 
        }
    }

    public boolean isModifiable() {
        return true;
    }

    /**
     * The export works on a copy bound to an XmlModelViewer. The copy shares the filters and holds
     * its own items and selection, so exporting does not change this model.
     */
    public XmlTableExporter getXmlExporter(boolean selectedOnly) {
        XmlModelViewer xmlViewer = new XmlModelViewer();
        TypedTableModelImpl xmlModel = copy(xmlViewer);
        return new XmlTableExporter(xmlModel, selectedOnly);
    }

    
    /**
     * A top-down merge sort of the ids in in[from,to), ordered by values[id]. Runs shorter than 16
     * use binary insertion sort, where the >= test places an equal value after the existing ones,
     * which keeps the sort stable. Each split halves nrOfThreads, so a count of 4 runs both halves
     * in parallel and each quarter in parallel beneath them, then continues serially.
     */
    private void mergeSortAscending(final int[] in, final int from, int to, final ProviderEntry[] values, final EntryContext context, final int nrOfThreads) {
        assert (nrOfThreads & (nrOfThreads - 1)) == 0;
        int len = to - from;
        // Insertion sort on smallest arrays
        if (len < 16) {
            for (int i = from + 1; i < to; i++) {
                int lo = from;
                int hi = i;
                ProviderEntry val = values[in[i]];
                // Binary search for the first slot whose value is greater than val. For example,
                // inserting 5 into 3,5,7 lands after the existing 5.
                while (lo < hi) {
                    int mid = (lo + hi) / 2;
                    if (val.compareTo(values[in[mid]], context) >= 0) {
                        lo = mid + 1;
                    } else {
                        hi = mid;
                    }
                }
                int tmp = in[i];
                // Shifts the larger values one slot right to open slot lo.
                System.arraycopy(in, lo, in, lo + 1, i - lo);
                in[lo] = tmp;
            }
            return;
        }
        
        // Sort larger arrays
        final int mid = len/2 + from;
        // The left half runs on another thread and the right half on this one. The wait is needed
        // before merging, which reads both halves.
        if (nrOfThreads > 1) {
            RunWaiter<Void> w = ThreadRunner.run(new Runnable() {
                public void run() {
                    mergeSortAscending(in, from, mid, values, context, nrOfThreads/2);
                }
            });
            mergeSortAscending(in, mid, to, values, context, nrOfThreads/2);
            w.waitOnFinish();
        } else {
            mergeSortAscending(in, from, mid, values, context, nrOfThreads);
            mergeSortAscending(in, mid, to, values, context, nrOfThreads);
        }
        
        // Merge the two sorted halves
        final int half = mid - from;
        // Only the left half is copied. The right half is read in place because the write index i
        // always stays below p2 while left values remain.
        int[] copy = new int[half];
        System.arraycopy(in, from, copy, 0, half);
        int p1 = 0;
        int p2 = mid;
        
        ProviderEntry v1 = values[copy[p1]];
        ProviderEntry v2 = values[in[p2]];
        for (int i = from; i < to; i++) {
            // <= takes the left value on ties, which keeps the merge stable.
            if (v1.compareTo(v2, context) <= 0) {
                in[i] = copy[p1];
                if (++p1 >= half) {
                    // Once the left half is used up, i+1 equals p2, so the remaining right values
                    // are already in place.
                    System.arraycopy(in, p2, in, i + 1, to - i - 1);
                    return;
                }
                v1 = values[copy[p1]];
            } else {
                in[i] = in[p2];
                if (++p2 >= to) {
                    // Once the right half is used up, the rest of the left copy fills the tail.
                    System.arraycopy(copy, p1, in, i + 1, to - i - 1);
                    return;
                }
                v2 = values[in[p2]];
            }
        }
    }
    
    /**
     * The mirror image of mergeSortAscending, with the comparisons reversed. Equal values are
     * still placed after earlier ones and taken from the left half first, so ties keep their input
     * order.
     */
    private void mergeSortDescending(final int[] in, final int from, int to, final ProviderEntry[] values, final EntryContext context, final int nrOfThreads) {
        assert (nrOfThreads & (nrOfThreads - 1)) == 0; 
        int len = to - from;
        // Insertion sort on smallest arrays
        if (len < 16) {
            for (int i = from + 1; i < to; i++) {
                int lo = from;
                int hi = i;
                ProviderEntry val = values[in[i]];
                while (lo < hi) {
                    int mid = (lo + hi) / 2;
                    if (val.compareTo(values[in[mid]], context) <= 0) {
                        lo = mid + 1;
                    } else {
                        hi = mid;
                    }
                }
                int tmp = in[i];
                System.arraycopy(in, lo, in, lo + 1, i - lo);
                in[lo] = tmp;
            }
            return;
        }
        
        // Sort larger arrays
        final int mid = len/2 + from;
        if (nrOfThreads > 1) {
            RunWaiter<Void> w = ThreadRunner.run(new Runnable() {
                public void run() {
                    mergeSortDescending(in, from, mid, values, context, nrOfThreads/2);
                }
            });
            mergeSortDescending(in, mid, to, values, context, nrOfThreads/2);
            w.waitOnFinish();
        } else {
            mergeSortDescending(in, from, mid, values, context, nrOfThreads);
            mergeSortDescending(in, mid, to, values, context, nrOfThreads);
        }
        
        // Merge the two sorted halves
        final int half = mid - from;
        int[] copy = new int[half];
        System.arraycopy(in, from, copy, 0, half);
        int p1 = 0;
        int p2 = mid;
        
        ProviderEntry v1 = values[copy[p1]];
        ProviderEntry v2 = values[in[p2]];
        for (int i = from; i < to; i++) {
            // >= takes the left value on ties, which keeps the merge stable.
            if (v1.compareTo(v2, context) >= 0) {
                in[i] = copy[p1];
                if (++p1 >= half) {
                    System.arraycopy(in, p2, in, i + 1, to - i - 1);
                    return;
                }
                v1 = values[copy[p1]];
            } else {
                in[i] = in[p2];
                if (++p2 >= to) {
                    System.arraycopy(copy, p1, in, i + 1, to - i - 1);
                    return;
                }
                v2 = values[in[p2]];
            }
        }
    }
    
    /**
     * Sorts ids by compareToUnique with the same structure as the other merge sorts. On a tie, the
     * insertion search stops at the matching slot and inserts before it. The merge takes the left
     * value on ties.
     */
    private void mergeSortUnique(final int[] in, final int from, int to, final UniqueEntry[] values, final int nrOfThreads) {
        assert (nrOfThreads & (nrOfThreads - 1)) == 0;
        int len = to - from;
        // Insertion sort on smallest arrays
        if (len < 16) {
            for (int i = from + 1; i < to; i++) {
                int lo = from;
                int hi = i;
                UniqueEntry val = values[in[i]];
                while (lo < hi) {
                    int mid = (lo + hi) / 2;
                    int cmp = val.compareToUnique(values[in[mid]]);
                    if (cmp > 0) {
                        lo = mid + 1;
                    } else if (cmp < 0){
                        hi = mid;
                    } else {
                        lo = mid;
                        break;
                    }
                }
                int tmp = in[i];
                System.arraycopy(in, lo, in, lo + 1, i - lo);
                in[lo] = tmp;
            }
            return;
        }
        
        // Sort larger arrays
        final int mid = len/2 + from;
        if (nrOfThreads > 1) {
            RunWaiter<Void> w = ThreadRunner.run(new Runnable() {
                public void run() {
                    mergeSortUnique(in, from, mid, values, nrOfThreads/2);
                }
            });
            mergeSortUnique(in, mid, to, values, nrOfThreads/2);
            w.waitOnFinish();
        } else {
            mergeSortUnique(in, from, mid, values, nrOfThreads);
            mergeSortUnique(in, mid, to, values, nrOfThreads);
        }
        
        // Merge the two sorted halves
        final int half = mid - from;
        int[] copy = new int[half];
        System.arraycopy(in, from, copy, 0, half);
        int p1 = 0;
        int p2 = mid;
        
        UniqueEntry v1 = values[copy[p1]];
        UniqueEntry v2 = values[in[p2]];
        for (int i = from; i < to; i++) {
            if (v1.compareToUnique(v2) <= 0) {
                in[i] = copy[p1];
                if (++p1 >= half) {
                    System.arraycopy(in, p2, in, i + 1, to - i - 1);
                    return;
                }
                v1 = values[copy[p1]];
            } else {
                in[i] = in[p2];
                if (++p2 >= to) {
                    System.arraycopy(copy, p1, in, i + 1, to - i - 1);
                    return;
                }
                v2 = values[in[p2]];
            }
        }
    }
    

    /**
     * A saved snapshot of the model: selected rows as positions in the unique-key order, the
     * screen view state, the visibility string and the sort history. Its fields are written and
     * read in this order: count, indices, view-state flag and state, visibility, sort history.
     */
    private static class InitialState {
        private IntArrayList selectedIndices;
        private ScreenViewState viewState;
        private String columnVisibility;
        private SortHistory sortHistory;
        
        public InitialState() {
            this.selectedIndices = new IntArrayList();
        }

        /**
         * Adds one progress unit per selected index and throws OperationCanceledException if the
         * reporter reports a cancel during the loop.
         */
        public InitialState(ResourceReader reader, ProgressReporter reporter) throws IOException {
            int nrOfSelectedItems = reader.readInt32();
            this.selectedIndices = new IntArrayList();
            reporter.setMessage(I18n.___2("Reading the table model ... (<% %>)"));
            reporter.addToMaximumWork(nrOfSelectedItems);
            for (int i = 0; i < nrOfSelectedItems; i++) {
                if (!reporter.reportNext()) {
                    throw new OperationCanceledException();
                }
                selectedIndices.push(reader.readInt32());
            }
            if (reader.readBoolean()) {
                // The view state is always rebuilt as a ColumnViewState.
                viewState = new ColumnViewState(reader);
            }
            columnVisibility = reader.readString();
            sortHistory = new SortHistory(reader, reporter);
        }

        public IntArrayList getSelectedIndices() {
            return selectedIndices;
        }
        
        public void addSelectedIndex(int selectedIndex) {
            this.selectedIndices.push(selectedIndex);
        }

        public ScreenViewState getViewState() {
            return viewState;
        }
        
        public void setViewState(ScreenViewState viewState) {
            this.viewState = viewState;
        }

        public String getColumnVisibility() {
            return columnVisibility;
        }

        public void setColumnVisibility(String columnVisibility) {
            this.columnVisibility = columnVisibility;
        }
        
        public SortHistory getSortHistory() {
            return this.sortHistory;
        }
        
        public void setSortHistory(SortHistory sortHistory) {
            this.sortHistory = sortHistory;
        }
        
        /**
         * Reports one unit per selected index and throws OperationCanceledException when the
         * reporter reports a cancel.
         */
        public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
            reporter.setMessage(I18n.___2("Writing the table model ... (<% %>)"));
            reporter.addToMaximumWork(selectedIndices.size());
            writer.writeInt32(selectedIndices.size());
            for (int i = 0; i < selectedIndices.size(); i++) {
                if (!reporter.reportNext()) {
                    throw new OperationCanceledException();
                }
                writer.writeInt32(selectedIndices.get(i));
            }
            writer.writeBoolean(this.viewState != null);
            if (viewState instanceof ColumnViewState) {
                viewState.write(writer, reporter);
            }
            writer.writeString(columnVisibility);
            sortHistory.write(writer, reporter);
        }

        /**
         * Counts only the selected indices, the only loop here that reports progress.
         */
        public long calculateWriteWork() {
            return selectedIndices.size();
        }
    }
    
    /**
     * Synchronized on the model. The visible list is rebuilt and listeners are told at once.
     */
    public synchronized void addFilter(TableModelItemFilter filter) {
        this.filters.add(filter);
        applyFilters();
    }

    /**
     * Refilters only when the filter was actually in the list.
     */
    public synchronized boolean removeFilter(TableModelItemFilter filter) {
        boolean result = this.filters.remove(filter);
        if (result) {
            applyFilters();
        }
        return result;
    }
    
    public void applyFilters() {
        applyFilters(true);
    }
    
    /**
     * Does nothing before the items exist. If every filter accepts all items, filtering is
     * switched off, and listeners get tableChanged only when a filtered list existed before.
     * Otherwise every filter is checked for each item in the current display order, so
     * filteredItems keeps the sort order.
     */
    private void applyFilters(boolean notify) {
        synchronized (this) {
            if (this.items == null) {
                return;
            }
        }
        
        synchronized (filterLock) {
            boolean needFiltering = false;
            for (TableModelItemFilter filter : filters) {
                if (!filter.acceptsAll()) {
                    needFiltering = true;
                    break;
                }
            }
            if (!needFiltering) {
                if (filteredItems != null) {
                    filteredItems = null;
                    notifyTableChanged();
                }
                return;
            }
            
            SplitArray32 filtered = new SplitArray32(); 
            for (int itemId : items) {
                boolean keep = true;
                for (TableModelItemFilter currentFilter : filters) {
                    if (!currentFilter.accept(this, itemId)) {
                        keep = false;
                        break;
                    }
                }
                if (keep) {
                    filtered.resize(filtered.size() + 1);
                    filtered.set(filtered.size() - 1, itemId);
                }
            }
            filteredItems = new int[(int) filtered.size()];
            for (int i = 0; i < filteredItems.length; i++) {
                filteredItems[i] = filtered.get(i);
            }
        }
        // sortItems passes false here, so refiltering after a sort is not announced.
        if (notify) {
            notifyTableFiltered();
        }
    }

	/**
	 * A table has no paths, so this always returns an empty array. Reflection creates it with the
	 * caller's component type, which a generic array cannot be given directly.
	 */
	@Override
    protected <R> R[][] getSelectedPaths(R[][] pathArray) {
	    @SuppressWarnings("unchecked")
	    R[][] r = (R[][]) Array.newInstance(pathArray.getClass().getComponentType(), 0);
		return r;
    }

	/**
	 * Always an empty array of the caller's element type, built the same way as in
	 * getSelectedPaths.
	 */
	@Override
    protected <R> R[] getSelectedRowTypes(R[] rowTypeArray) {
	    @SuppressWarnings("unchecked")
	    R[] r = (R[]) Array.newInstance(rowTypeArray.getClass().getComponentType(), 0);
		return r;
    }


}
