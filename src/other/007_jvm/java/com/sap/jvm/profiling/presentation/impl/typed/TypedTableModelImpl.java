/*
 * Presents the rows of a TypedTableProvider as a table that can be sorted, filtered and selected.
 * Item ids are the provider's row numbers. items holds them in the current sort order,
 * filteredItems holds the subset that every filter accepts, and a bitset records which ids are
 * selected. createItems builds the items on a background task, replays the sort history, restores
 * any InitialState that was read from a resource or saved by removeViewer, and then notifies
 * listeners from a foreground task. write and read persist the selection as positions in a
 * unique-column order, together with the view state, sort history, column visibility and title.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlTypedTableViewerImpl;
import com.sap.jvm.profiling.presentation.typed.ColumnBasedModel;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.EntryRenderer;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.TypedModelRenderer;
import com.sap.jvm.profiling.presentation.typed.TypedModelRendererFactory;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableProvider;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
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
import com.sap.jvm.profiling.util.thread.RunWaiter;
import com.sap.jvm.profiling.util.thread.ThreadRunner;
import com.sap.jvm.profiling.viewer.ColumnViewState;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.ScreenModelViewer;
import com.sap.jvm.profiling.viewer.ScreenViewState;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.table.TableColumnResizer;
import com.sap.jvm.profiling.viewer.table.TableModelItemFilter;
import com.sap.jvm.profiling.viewer.table.TableModelListener;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This is a model for a table that derives its properties from a typed table
 * provider.
 */
public final class TypedTableModelImpl extends AbstractSelectableColumnBasedModel
    implements TypedTableModel, TypedModelListener
{
  /**
   * Format version written by write; read accepts only this value, because readVersion receives it
   * as both the lower and the upper bound.
   */
  private static final int VERSION = 0;

  /**
   * The ids of all items in their current sort order
   */
  private int[] items;

  /**
   * The indices of the filtered items (or null if no filtering is necessary)
   */
  private int[] filteredItems;

  /** 
   * Synchronize on this Object when accessing filteredItems! 
   */
  private Object filterLock = new Object();

  /**
   * The number of selected items
   */
  private int nrOfSelectedItems;

  /**
   * A bitset that indicates which items are selected. The bit with the number
   * <code>i</code> is bit <code>i % 32</code> of entry <code>i / 32</code>.
   */
  private int[] selectionState;

  /**
   * The table provider that accesses all table data.
   */
  private final TypedTableProvider<?> provider;

  /**
   * The renderer that is used for this model.
   */
  private TypedModelRenderer renderer;

  /**
   * The renderer for each column.
   */
  private final EntryRenderer[] entryRenderers;

  /**
   * The listener for notifications.
   */
  private final ArrayList<TableModelListener> listeners;

  /**
   * The list of filters for this table model.
   */
  private final ArrayList<TableModelItemFilter> filters;

  /**
   * The current sort order
   */
  private SortHistory sortHistory;

  /**
   * The visible sets for this table model. 
   */
  private String visibleSets;

  /**
   * Which columns are visible.
   */
  private boolean[] columnVisibility;

  /**
   * The initial state used for reconstruction of the table model at this state.
   */
  private InitialState initialState;

  /**
   * The viewer used to show this table model.
   */
  private ModelViewer viewer;

  /**
   * The custom title of this table model.
   */
  private String title;


  /**
   * Create a table. The provider is used for specification and data access.
   * 
   * @param provider
   *          The table provider
   * @param name The resource name
   */
  TypedTableModelImpl(TypedTableProvider<?> provider, ResourceName name) {
    // No task manager, renderer or items exist yet; setViewer later supplies the task manager, the
    // renderer and one entry renderer per column.
    super(null, name, provider.getColumnSpec());
    TypedColumnSpec spec = provider.getColumnSpec();
    
    this.provider = provider;
    this.renderer = null;
    this.entryRenderers =
      new EntryRenderer[provider.getColumnSpec().getNrOfColumns()];
    items = null;
    filteredItems = null;
    viewer = null;
    listeners = new ArrayList<TableModelListener>();
    filters = new ArrayList<TableModelItemFilter>();
    // The history starts empty and sized to the column count, and the spec's default sorts are
    // recorded in spec order. No items exist yet, so the first full sortItems in createTableImpl
    // is what applies them.
    sortHistory = new SortHistory(spec.getNrOfColumns());
    columnVisibility = new boolean[spec.getNrOfColumns()];
    // Fills both visibleSets and the per-column flags from the spec's default visible sets.
    setColumnVisibilityImpl(provider.getColumnSpec().getDefaultVisibleSets());
    for (int i = 0; i < spec.getNrOfDefaultSorts(); i++) {
      int column = spec.getDefaultSortColumn(i);
      sortHistory.notifySortPerformed(column, spec.getDefaultSortDirection(column));
    }
  }



  /**
   * Called only by copy. It takes over items, selection bitset and sort history that are already
   * built, and derives the task manager and renderers from the given viewer.
   */
  private TypedTableModelImpl(
    TypedTableProvider<?> provider,
    RendererThemeSpec themeSpec,
    int[] items,
    int[] selectionState,
    int nrOfSelectedItems,
    SortHistory sortHistory,
    ModelViewer viewer,
    InitialState initialState)
  {
    super(viewer.getTaskManager(), null, provider.getColumnSpec());

    this.provider = provider;
    // The renderer has to exist before the loop below, which asks it for one EntryRenderer per
    // column type.
    this.renderer = TypedModelRendererFactory.get(viewer, themeSpec, this);
    this.entryRenderers =
      new EntryRenderer[provider.getColumnSpec().getNrOfColumns()];
    this.items = items;
    // Starts unfiltered; copy adds the filters afterwards and calls applyFilters to rebuild this
    // array.
    this.filteredItems = null;
    this.selectionState = selectionState;
    this.nrOfSelectedItems = nrOfSelectedItems;
    this.viewer = viewer;
    this.initialState = initialState;
    listeners = new ArrayList<TableModelListener>();
    filters = new ArrayList<TableModelItemFilter>();
    this.sortHistory = sortHistory;
    columnVisibility =
      new boolean[provider.getColumnSpec().getNrOfColumns()];
    setColumnVisibilityImpl(provider.getColumnSpec().getDefaultVisibleSets());

    for (int i = 0; i < provider.getColumnSpec().getNrOfColumns(); i++) {
      entryRenderers[i] =
        renderer.getRenderer(provider.getColumnSpec().getColumnType(i));
    }
  }
  
  public ModelViewer getViewer() {
    return viewer;
  }
  
  /**
   * Listeners receive null on success or the creation failure otherwise, and each callback runs as
   * its own foreground task.
   */
  private void notifyTableCreated(final IOException exception) {
    for (final TableModelListener listener : getListenerCopy()) {
      runForegroundTask(new Runnable() {
        public void run() {
          listener.itemsCreated(TypedTableModelImpl.this, exception);
        }
      });
    }
  }
  
  /**
   * Snapshots the list under its lock, so listeners that are added or removed while callbacks are
   * being scheduled don't disturb the iteration, and the lock is not held during
   * runForegroundTask.
   */
  private ArrayList<TableModelListener> getListenerCopy() {
    ArrayList<TableModelListener> list;
    synchronized (listeners) {
      list = new ArrayList<TableModelListener>(listeners);
    }
    return list;
  }
  
  private void notifyTableChanged() {
    for (final TableModelListener listener : getListenerCopy()) {
      runForegroundTask(new Runnable() {
        public void run() {
          listener.tableChanged(TypedTableModelImpl.this);
        }
      });
    }
  }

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
   * Create a copy of this table model. The rendering theme, the new viewer, the
   * column visibility and the selected items state and the current sortation is
   * copied.
   * 
   * @param newViewer
   *          The new viewer.
   * @return The copy.
   */
  @Override
  public TypedTableModelImpl copy(ModelViewer newViewer)
  {
    // Items and the selection bitset are cloned and the sort history is copied, so sorting or
    // selecting in the copy leaves this model untouched. The provider and initialState are shared,
    // and items stay null in the copy if they were never built here.
    TypedTableModelImpl result =
      new TypedTableModelImpl(provider, renderer.getThemeSpec(), items == null ? null : items.clone(),
        selectionState.clone(), nrOfSelectedItems, sortHistory.copy(),
        newViewer, initialState);

    // The filter objects themselves are shared. applyFilters then builds the copy's filteredItems,
    // and it does nothing while the copy has no items.
    result.filters.addAll(filters);
    result.applyFilters();
    // The constructor reset visibility to the default sets, so the current visibility string is
    // applied again.
    result.setColumnVisibilityImpl(getColumnVisibility());

    return result;
  }


  /**
   * Attaches a viewer: its task manager is used for background and foreground tasks, and a
   * renderer built for the theme spec provides one EntryRenderer per column type.
   */
  public void setViewer(ModelViewer viewer, RendererThemeSpec spec) {
    this.viewer = viewer;
    setTaskManager(viewer.getTaskManager());
    this.renderer = TypedModelRendererFactory.get(viewer, spec, this);
    for (int i = 0; i < provider.getColumnSpec().getNrOfColumns(); i++) {
      entryRenderers[i] =
        renderer.getRenderer(provider.getColumnSpec().getColumnType(i));
    }
  }

  public void removeViewer() {
    // The current selection, view state, visibility and sort history are snapshotted before items
    // are dropped, because getState reads items. A later creation rebuilds the items from the
    // provider, and createTableImpl and setupViewerImpl restore the snapshot.
    initialState = getState();
    items = null;
    filteredItems = null;
    setTaskManager(null);
    this.viewer = null;
    for (int i = 0; i < entryRenderers.length; i++) {
      entryRenderers[i] = null;
    }
  }


  /*
   * (non-Javadoc)
   * 
   * @see com.sap.jvm.profiling.presentation.typed.ColumnBasedModel#changeTheme()
   */
  public void changeTheme(RendererThemeSpec spec) {
    // No renderer can be built without a viewer, so a theme change is ignored while the model is
    // detached.
    if (viewer == null) {
      return;
    }
    this.renderer = TypedModelRendererFactory.get(viewer, spec, this);
    for (int i = 0; i < provider.getColumnSpec().getNrOfColumns(); i++) {
      entryRenderers[i] =
        renderer.getRenderer(provider.getColumnSpec().getColumnType(i));
    }
  }



  public RendererTheme getTheme() {
    if (renderer != null) {
      return renderer.getTheme();
    }
    return null;
  }

  public void linkFollowed(final ProviderEntry entry, Object rawType) {
    notifyEntryLinkFollowed(entry, rawType);
  }
  
  public TableColumnResizer getColumnResizer() {
    // Builds a fresh resizer on each call, over the current entry renderer array and the
    // provider's entry context.
    return new TypedColumnResizerImpl(entryRenderers, provider.getEntryContext());
  }
  
  public String getColumnVisibility() {
    return visibleSets;
  }
  
  public ProviderEntry[] getSelectedEntries(int column) {
    ArrayList<ProviderEntry> result = new ArrayList<ProviderEntry>();
    int[] itemsList = null;
    // Only the array reference is read under filterLock; the loop walks that reference in display
    // order. Selected ids hidden by a filter are left out, and so are null entries.
    synchronized(filterLock) {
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

  public void setColumnVisibility(String spec) {
    setColumnVisibilityImpl(spec);
    // Internal state is updated first, so each columnsChanged callback sees the new visibility.
    for (final TableModelListener listener : getListenerCopy()) {
      runForegroundTask(new Runnable() {
        public void run() {
          listener.columnsChanged(TypedTableModelImpl.this);
        }
      });
    }
  }

  private void setColumnVisibilityImpl(String spec) {
    // The raw string is kept for getColumnVisibility and for saved state; columnVisibility is the
    // per-column flag array that the spec derives from it.
    visibleSets = spec;
    columnVisibility = provider.getColumnSpec().getColumnVisibility(visibleSets);
  }

  
  /**
   * Add a model listener.
   * 
   * @param listener
   *          The listener.
   */
  public void addListener(TableModelListener listener) {
    synchronized(listeners) {
      listeners.add(listener);
    }
  }

  
  /**
   * Creates the table items as needed.
   * @param reporter The progress reporter.
   */
  public void ensureItemsCreated(final ProgressReporter reporter)
    throws IOException
  {
    // Nothing is done once items exist. Otherwise the provider builds its data first, and then
    // createTableImpl creates, sorts and filters the item ids.
    synchronized (this) {
      if (items != null) {
        return;
      }
    }
    provider.createTable(reporter);
    createTableImpl(reporter);
  }

  /**
   * Create the items for the table model. This happens in the background
   * (perhaps). After the creation an <code>itemsCreated</code> notification
   * will be sent to the listeners.
   */
  public void createItems() {
    boolean itemsCreated;
    synchronized (this) {
      itemsCreated = items != null;
    }
    // When the items already exist, success is reported right away and no background work starts.
    if (itemsCreated) {
      notifyTableCreated(null);
      return;
    }
    runBackgroundTask(new Runnable() {
      @SuppressWarnings("synthetic-access")
      public void run() {
        final ProgressReporter reporter = getRootCreationProgressReporter();
        IOException createException = null;
        try {
          ensureItemsCreated(reporter);
        } catch (IOException e) {
          // Any Throwable is turned into an IOException whose cause is the original, so the
          // foreground step below still runs and can report the failure.
          Trace.warn("Could not create the table", e);
          createException = e;
        } catch (Throwable t) {
          // Catch not only IOException, but also any possible runtime
          // exceptions, such that notifyTableCreated(...) is always
          // called later on.
          Trace.warn("Could not create the table", t);
          // Provide the Throwable as exception cause
          createException = new IOException("Could not create the table");
          createException.initCause(t);
        }

        // The foreground step calls createTableImpl again under the model lock. It returns at once
        // because the background call already built the items, and setupViewerImpl then restores
        // the saved view state. The reporter is finished before listeners are told, with either
        // null or the failure.
        final IOException finalCreateException = createException;
        if (!runForegroundTask(new Runnable() {
          public void run() {
            if (finalCreateException == null) {
              synchronized (TypedTableModelImpl.this) {
                try {
                  createTableImpl(reporter);
                } catch (OperationCanceledException e) {
                  reporter.finish();
                  // A cancellation is reported to listeners as the creation error;
                  // OperationCanceledException is passed where an IOException is expected.
                  notifyTableCreated(e);
                  return;
                }
                setupViewerImpl();
              }
            }
            reporter.finish();
            notifyTableCreated(finalCreateException);
          }

        })) {
          // When runForegroundTask returns false, the reporter is finished here as well.
          reporter.finish();
        }
      }
    });
  }

  private void setSelection(int itemId, boolean isSelected) {
    // Bit layout: id >> 5 picks the int and id & 31 picks the bit. For id 37, slot is 1 and mask
    // is 1 << 5 = 32. Clearing ANDs with 0xFFFFFFFF ^ mask, which keeps every other bit. This
    // method leaves nrOfSelectedItems alone, so callers must keep the count in step.
    int slot = itemId >> 5;
    int mask = 1 << (itemId & 0x1F);
    if (isSelected) {
      selectionState[slot] |= mask;
    } else {
      selectionState[slot] &= 0xFFFFFFFF ^ mask;
    }
  }

  private synchronized void createTableImpl(ProgressReporter reporter)
    throws OperationCanceledException
  {
    if (items != null) {
      return;
    }
    // Item ids start in identity order 0..n-1, and the bitset gets (n + 31) / 32 ints; for
    // example, 33 rows need 2 ints.
    items = new int[provider.getNrOfRows()];
    selectionState = new int[(items.length + 31) / 32];
    for (int i = 0; i < items.length; i++) {
      items[i] = i;
    }

    long work = provider.getCreateTableWork();
    // When restoring, one work unit is added per saved sort and one per unique column, matching
    // the reportNextOrThrow calls in sortItems and sortUnique.
    if (initialState != null) {
      work += initialState.getSortHistory().getNrOfNeededSorts();
      work += getSpec().getUniqueColumns().length;
    } else {
      work += sortHistory.getNrOfNeededSorts();
    }

    reporter.setWork(I18n.___2("Preparing the table (<%> %)"), work);

    provider.tableCreated(reporter);
    
    if (initialState != null) {
      // The saved selection stores positions in unique-column order. Sorting a fresh identity copy
      // the same way maps each position back to an id through itemsCopy. For example, if the
      // unique order is [2,0,1], saved index 1 selects item 0.
      int[] itemsCopy = items.clone();
      sortUnique(itemsCopy, reporter);

      IntArrayList selectedItems = initialState.getSelectedIndices();
      for (int i = 0; i < selectedItems.size(); i++) {
        setSelection(itemsCopy[selectedItems.get(i)], true);
      }
      nrOfSelectedItems = selectedItems.size();
      // The saved history and visibility replace the current ones. A history saved for a different
      // column count, such as 5 when the provider now has 6, is replaced by an empty history.
      sortHistory = initialState.getSortHistory();
      setColumnVisibilityImpl(initialState.getColumnVisibility());
      if (sortHistory.getMaxNumberOfColumns() !=
            provider.getColumnSpec().getNrOfColumns()) {
        
        sortHistory = new SortHistory(provider.getColumnSpec().getNrOfColumns());
      }
    }
    // Full replay of the history, which ends with a filter pass that sends no tableFiltered
    // notification.
    sortItems(reporter, false);
  }
  
  private synchronized void setupViewerImpl() {
    // Restore the initial state - that can only work if
    // the table is currently visible!
    if (initialState != null) {
      // Clearing initialState below means later write and calculateWriteWork calls snapshot the
      // live state through getState.
      if (viewer instanceof ScreenModelViewer) {
        ScreenModelViewer screenViewer = (ScreenModelViewer) viewer;
        screenViewer.setViewState(initialState.getViewState());
      }
      initialState = null;
    }
  }



  /**
   * Applies the history from startIndex down to index 0. A full replay with three needed sorts
   * runs indices 2, 1, 0, so index 0 becomes the primary key and older sorts break ties wherever
   * the sort is stable, as the merge sorts here are. With onlyLastSort, only index 0 is applied to
   * the current order.
   */
  private void sortItems(ProgressReporter reporter, boolean onlyLastSort)
    throws OperationCanceledException
  {
    // Fewer than two rows means nothing to reorder; the method returns before the filter pass at
    // the end.
    if (items.length < 2) {
      return;
    }
    
    EntryContext context = provider.getEntryContext();
    int startIndex = onlyLastSort ? 0 : sortHistory.getNrOfNeededSorts() - 1;
    // Thread count comes from the session; the merge sorts assert that it is a power of two.
    int nrOfThreads = getResourceName().getSession().getNrOfThreadsForSorting();

    for (int i = startIndex; i >= 0; i--) {
      // One progress unit per step. On cancellation this throws, leaving items in the order
      // produced by the steps already done.
      reporter.reportNextOrThrow();

      int columnIndex = sortHistory.getSortingColumn(i);
      // A column index of -1 marks a slot with nothing to sort, so it is skipped.
      if (columnIndex == -1) {
        continue;
      }
      
      Column column = provider.getColumn(columnIndex);
      // A SortableColumn sorts the ids itself and returns the resulting array. For any other
      // column, entries are compared through the merge sorts below.
      if (column instanceof SortableColumn) {
        SortableColumn sortableColumn = (SortableColumn) column;
        // A negative direction sorts descending; zero or positive sorts ascending.
        if (sortHistory.getSortingDirection(i) < 0) {
          items = sortableColumn.sortDescending(items, nrOfThreads);
        } else {
          items = sortableColumn.sortAscending(items, nrOfThreads);
        }
      }
      
      else { 
        // Entries are indexed by item id j, because the merge sorts look values up as
        // values[in[i]].
        ProviderEntry[] entries = new ProviderEntry[items.length];
        for (int j = 0; j < entries.length; j++) {
          entries[j] = provider.getEntry(j, columnIndex);
        }

        if (sortHistory.getSortingDirection(i) < 0) {
          mergeSortDescending(items, 0, items.length, entries, context, nrOfThreads);
        } else {
          mergeSortAscending(items, 0, items.length, entries, context, nrOfThreads);
        }
      }
    }
    // The filtered view is rebuilt in the new order without a tableFiltered notification.
    applyFilters(false);
  }

  /**
   * @see com.sap.jvm.profiling.presentation.typed.TypedTableModel#getColumnText(int)
   */
  public String getColumnText(int column) {
    return provider.getColumnSpec().getColumnText(column);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sap.jvm.profiling.presentation.typed.TypedTableModel#getColumnToolTip(int)
   */
  public String getColumnToolTip(int column) {
    return provider.getColumnSpec().getColumnToolTip(column);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sap.jvm.profiling.presentation.typed.TypedTableModel#getDefaultSortDirection(int)
   */
  public int getDefaultSortDirection(int column) {
    return provider.getColumnSpec().getDefaultSortDirection(column);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sap.jvm.profiling.presentation.typed.TypedTableModel#getEntryForItem(int,
   *      int)
   */
  public ProviderEntry getEntryForItem(int itemId, int column) {
    return provider.getEntry(itemId, column);
  }

  /**
   * @see com.sap.jvm.profiling.presentation.typed.TypedTableModel#getItemId(int)
   */
  public int getItemId(int index) {
    // index is a position in the visible list: filteredItems when filtering is active, otherwise
    // items.
    synchronized(filterLock) {
      if (filteredItems != null) {
        return filteredItems[index];
      }
      return items[index];
    }
  }

  /**
   * @see com.sap.jvm.profiling.presentation.typed.TypedTableModel#getNrOfColumns()
   */
  public int getNrOfColumns() {
    return provider.getColumnSpec().getNrOfColumns();
  }

  /**
   * @see com.sap.jvm.profiling.presentation.typed.TypedTableModel#getNrOfItems()
   */
  public int getNrOfItems() {
    // Counts the visible rows; getMaxNrOfItems below gives the unfiltered count.
    synchronized(filterLock) {
      if (filteredItems != null) {
        return filteredItems.length;
      }
      return items.length;
    }
  }


  public int getMaxNrOfItems() {
    return items.length;
  }


  public RendererNode getRendererForItem(int itemId, int column) {
    // Uses the entry renderer of the current theme for this column; removeViewer sets these
    // renderers to null.
    ProviderEntry entry = provider.getEntry(itemId, column);
    return entryRenderers[column].getRenderer(entry, provider.getEntryContext());
  }

  public RendererNode getRendererForCombinedItems(int[] itemIds, int column) {
    // Collects each id's entry for this column and lets the column renderer build one node for the
    // whole group.
    ProviderEntry[] entries = new ProviderEntry[itemIds.length];
    for (int i = 0; i < entries.length; i++) {
      entries[i] = provider.getEntry(itemIds[i], column);
    }
    return entryRenderers[column].getRendererForCombinedItems(
      entries, provider.getEntryContext());
  }
  
  public RendererNode getRendererForSkippedItems(int[] itemIds, int column) {
    ProviderEntry[] entries = new ProviderEntry[itemIds.length];
    for (int i = 0; i < entries.length; i++) {
      entries[i] = provider.getEntry(itemIds[i], column);
    }
    return entryRenderers[column].getRendererForSkippedChildren(
      entries, provider.getEntryContext());
  }

  /**
   * @see com.sap.jvm.profiling.viewer.table.TableModel#getSelectedItemIds()
   */
  public int[] getSelectedItemIds() {
    SplitArray32 tmp = new SplitArray32();
    int[] itemsList = null;
    // Walks the visible ids in display order. SplitArray32 grows by one slot per selected id, and
    // the result is then copied into a plain int array.
    synchronized(filterLock) {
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
   * @see com.sap.jvm.profiling.presentation.typed.TypedTableModel#isAnySelected()
   */
  public boolean isAnySelected() {
    // Relies on the maintained count rather than scanning the bitset.
    return nrOfSelectedItems > 0;
  }

  /**
   * @see com.sap.jvm.profiling.presentation.typed.TypedTableModel#isSelected(int)
   */
  public boolean isSelected(int itemId) {
    // Same bit layout as setSelection; itemId must be below 32 * selectionState.length.
    int slot = itemId >> 5;
    int mask = 1 << (itemId & 0x1F);
    return (selectionState[slot] & mask) != 0;
  }

  /**
   * @see com.sap.jvm.profiling.presentation.typed.TypedTableModel#isSingleSelected()
   */
  public boolean isSingleSelected() {
    return nrOfSelectedItems == 1;
  }

  /**
   * @see com.sap.jvm.profiling.presentation.typed.TypedTableModel#getSortDirection()
   */
  public int getSortDirection() {
    // The code treats history index 0 as the most recent sort. Both getters report 0 when no sort
    // is needed, so column 0 is returned in that case.
    if (sortHistory.getNrOfNeededSorts() == 0) {
      return 0;
    }
    return sortHistory.getSortingDirection(0);
  }

  /**
   * @see com.sap.jvm.profiling.presentation.typed.TypedTableModel#getSortedColumn()
   */
  public int getSortedColumn() {
    if (sortHistory.getNrOfNeededSorts() == 0) {
      return 0;
    }
    return sortHistory.getSortingColumn(0);
  }

  /**
   * @see com.sap.jvm.profiling.viewer.table.TableModel#getToolTip(int, int)
   */
  public String getToolTip(int itemId, int column) {
    ProviderEntry entry = provider.getEntry(itemId, column);
    // The provider builds the tooltip from the entry and from this column's entry renderer.
    return provider.getToolTip(entry, entryRenderers[column], column);
  }
  
  public String getToolTipForCombinedItems(int[] itemIds, int column) {
    ProviderEntry[] entries = new ProviderEntry[itemIds.length];
    for (int i = 0; i < entries.length; i++) {
      entries[i] = provider.getEntry(itemIds[i], column);
    }
    return provider.getToolTipForCombinedItems(itemIds, entries, entryRenderers[column], column);
  }

  /**
   * @see com.sap.jvm.profiling.presentation.typed.TypedTableModel#isColumnVisible(int)
   */
  public boolean isColumnVisible(int column) {
    return columnVisibility[column];
  }


  public boolean isComparableWith(ColumnBasedModel other) {
    // Only typed table models are compared, and the comparison is left to the column specs.
    if (other instanceof TypedTableModel) {
      return getSpec().isComparableWith(other.getSpec());
    }
    return false;
  }

  /**
   * Remove the given model listener.
   * 
   * @param listener
   *          The listener
   * @return True, if it was removed.
   */
  public boolean removeListener(TableModelListener listener) {
    synchronized(listeners) {
      return listeners.remove(listener);
    }
  }

  /**
   * Set the selected items to the items referenced by the given item identifiers.
   * <p>
   * <em>Important</em>: filters have to be applied to the selection before the user
   * can see the selection!
   * @param selectedItemIds The new selection.
   */
  public void setSelection(int[] selectedItemIds) {
    // Clears every bit and then sets the given ids. The count is the array length, so a repeated
    // id is counted each time. Listeners receive a clone, so later changes to the caller's array
    // don't reach them.
    Arrays.fill(selectionState, 0);
    for (int id : selectedItemIds) {
      setSelection(id, true);
    }
    nrOfSelectedItems = selectedItemIds.length;

    final int[] selectedItemIdsCopy = selectedItemIds.clone();
    for (final TableModelListener listener : getListenerCopy()) {
      runForegroundTask(new Runnable() {
        @SuppressWarnings("synthetic-access")
        public void run() {
          listener.selectionChanged(TypedTableModelImpl.this, selectedItemIdsCopy);
        }
      });
    }
  }
  
  /**
   * Select all items of the table.
   */
  public void selectAll() {
    int[] itemsList = null;
    // Selects exactly the visible ids; rows hidden by a filter stay unselected.
    synchronized(filterLock) {
      itemsList = filteredItems == null ? items : filteredItems;
    }
    int[] selection = new int[itemsList.length];
    for (int i = 0; i < selection.length; i++) {
      selection[i] = itemsList[i];
    }
    setSelection(selection);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sap.jvm.profiling.presentation.typed.TypedTableModel#setSorting(int,
   *      int)
   */
  public void setSorting(int column, int order) {
    // The sort is recorded even before items exist, and the full replay in createTableImpl applies
    // it then. Otherwise only the newest sort is applied to the current order. A cancellation is
    // only traced, and listeners are still told sortingChanged.
    sortHistory.notifySortPerformed(column, order);
    if (items == null) {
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
        @SuppressWarnings("synthetic-access")
        public void run() {
          listener.sortingChanged(TypedTableModelImpl.this);
        }
      });
    }
  }

  public boolean tableCreated() {
    // True once createTableImpl has run; removeViewer makes it false again.
    return items != null;
  }

  public String getIconKey() {
    return provider.getIconKey();
  }

  public String getTitle() {
    // A title set through setTitle or read from a resource overrides the provider's title.
    if (title != null) {
      return title;
    }
    return provider.getTitle();
  }

  @Override
  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public void read(ResourceReader reader,
    ProgressReporter reporter) throws IOException
  {
    // Reads the layout that write produces: version, a flag followed by an InitialState, then a
    // flag followed by the title. The title part is read only when reader.hasNext(), so data that
    // ends after the state leaves title unchanged.
    reader.readVersion(VERSION, VERSION);
    boolean initStateAvailable = reader.readBoolean();
    InitialState readState =
      initStateAvailable ? new InitialState(reader, reporter) : null;

    // The state is stored under the model lock; createTableImpl picks it up when the items are
    // next built.
    synchronized (this) {
      assert items == null;
      this.initialState = readState;
    }

    if (reader.hasNext()) {
      boolean hasTitle = reader.readBoolean();
      title = hasTitle ? reader.readString() : null;
    }
  }



  /**
   * Returns null when items are not built or when a foreground task does not run.
   */
  private InitialState getState() {
    synchronized (this) {
      if (items == null) {
        return null;
      }
    }
    // The one-element array lets the anonymous Runnable hand back its clone of the selection
    // bitset, which is taken on the foreground.
    final int[][] copy = new int[1][];
    if (!runForegroundTask(new Runnable() {
      public void run() {
        copy[0] = selectionState.clone();
      }
    })) {
      return null;
    }

    // Identity ids sorted by unique columns, exactly as createTableImpl does when restoring, so
    // the saved positions line up there. A cancellation is only traced, and the copy is left
    // partially sorted.
    final int[] itemsCopy = new int[items.length];
    for (int i = 0; i < itemsCopy.length; i++) {
      itemsCopy[i] = i;
    }

    ProgressReporter reporter = new ProgressReporter();
    final int[] selectionStateCopy = copy[0];
    try {
      sortUnique(itemsCopy, reporter);
    } catch (OperationCanceledException e) {
      Trace.debug("Sorting cancelled", e);
    } finally {
      reporter.finish();
    }
    final InitialState state = new InitialState();
    
    // On the foreground, records position i for each selected id, the screen viewer's view state,
    // the visibility string and a copy of the sort history.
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


  public void write(ResourceWriter writer,
    ProgressReporter reporter) throws IOException
  {
    writer.writeVersion(VERSION);

    // Prefers a pending initialState, which exists when items are not built yet or the viewer was
    // removed; otherwise the live state is snapshotted. A null state writes only a false flag.
    InitialState state = initialState == null ? getState() : initialState;

    if (state != null) {
      writer.writeBoolean(true);
      state.write(writer, reporter);
    } else {
      writer.writeBoolean(false);
    }
    writer.writeBoolean(title != null);
    if (title != null) {
      writer.writeString(title);
    }

  }
  
  public long calculateWriteWork() {
    // Makes the same choice as write. The work is one unit per selected index, and 0 when there is
    // no state.
    InitialState state = initialState == null ? getState() : initialState;
    if (state == null) {
      return 0;
    }
    return state.calculateWriteWork();
  }



  @Override
  public ResourceName[] getDependents() {
    return null;
  }



  /**
   * Applies the unique columns to toSort in spec order. A column's own sort may return a new
   * array, so the result is copied back, because callers keep using the toSort reference.
   */
  private void sortUnique(int[] toSort, ProgressReporter reporter)
    throws OperationCanceledException
  {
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
      }
      
      else {
        // Entries are indexed by item id. Each entry of a unique column is cast to UniqueEntry and
        // compared through compareToUnique.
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

  public XmlTypedTableViewerImpl getXmlViewer(boolean selectedOnly)
  {
    // The XML viewer is bound to a copy of this model, so exporting doesn't change this model's
    // viewer or state.
    XmlTypedTableViewerImpl xmlViewer = new XmlTypedTableViewerImpl(selectedOnly);
    TypedTableModelImpl xmlModel = copy(xmlViewer);
    xmlViewer.setModel(xmlModel);
    return xmlViewer;
  }



  /**
   * Stable ascending merge sort of the ids in in[from, to), keyed by values[id]. Runs shorter than
   * 16 use binary insertion: an equal value sends the search to the right, so the element lands
   * after equal ones and their order is kept. arraycopy shifts the tail to make room.
   */
  private void mergeSortAscending(final int[] in, final int from, final int to, final ProviderEntry[] values,
    final EntryContext context, final int nrOfThreads)
    {
      assert (nrOfThreads & (nrOfThreads - 1)) == 0;
      int len = to - from;
      if (len < 16) {
        for (int i = from + 1; i < to; i++) {
          int lo = from;
          int hi = i;
          ProviderEntry val = values[in[i]];
          while (lo < hi) {
            int mid = (lo + hi) / 2;
            if (val.compareTo(values[in[mid]], context) >= 0) {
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
      int mid = len / 2 + from;
      
      // With a budget above 1, the left half runs on a new thread and the right half runs here,
      // each with half the budget, and the method waits for the thread. A budget of 4 becomes 2
      // and 2, then four halves of 1, so at most four branches run at once.
      if (nrOfThreads > 1) {
        RunWaiter<Void> w = ThreadRunner.run(new Runnable() {
          @SuppressWarnings("synthetic-access")
          public void run() {
            mergeSortAscending(in, from, mid, values, context, nrOfThreads / 2);
          }
        });
      mergeSortAscending(in, mid, to, values, context, nrOfThreads / 2);
        w.waitOnFinish();
      } else {
      mergeSortAscending(in, from, mid, values, context, nrOfThreads);
      mergeSortAscending(in, mid, to, values, context, nrOfThreads);
      }

      // Only the left half is copied out; the right half stays in place, because the write
      // position never passes p2. Ties take the left element, which keeps the sort stable. For
      // example, merging left values 1,3 with right values 2,4 writes 1, 2, 3; the left half is
      // then exhausted and 4 is already in place.
      final int half = mid - from;
      final int[] copy = new int[half];
      System.arraycopy(in, from, copy, 0, half);
      
      int p1 = 0;
      int p2 = mid;
      ProviderEntry v1 = values[copy[p1]];
      ProviderEntry v2 = values[in[p2]];
      for (int i = from; i < to; i++) {
        if (v1.compareTo(v2, context) <= 0) {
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
   * Mirror of the ascending sort. Insertion moves right while the value is at most the probed one,
   * and merging takes the left element on ties, so equal values keep their order.
   */
  private void mergeSortDescending(final int[] in, final int from, final int to, final ProviderEntry[] values,
      final EntryContext context, final int nrOfThreads)
      {
        assert (nrOfThreads & (nrOfThreads - 1)) == 0;
        int len = to - from;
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
        int mid = len / 2 + from;
        
        if (nrOfThreads > 1) {
          RunWaiter<Void> w = ThreadRunner.run(new Runnable() {
            @SuppressWarnings("synthetic-access")
            public void run() {
              mergeSortDescending(in, from, mid, values, context, nrOfThreads / 2);
            }
          });
        mergeSortDescending(in, mid, to, values, context, nrOfThreads / 2);
          w.waitOnFinish();
        } else {
        mergeSortDescending(in, from, mid, values, context, nrOfThreads);
        mergeSortDescending(in, mid, to, values, context, nrOfThreads);
        }

        final int half = mid - from;
        final int[] copy = new int[half];
        System.arraycopy(in, from, copy, 0, half);
        
        int p1 = 0;
        int p2 = mid;
        ProviderEntry v1 = values[copy[p1]];
        ProviderEntry v2 = values[in[p2]];
        for (int i = from; i < to; i++) {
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

  private void mergeSortUnique(final int[] in, final int from, final int to, 
    final UniqueEntry[] values, final int nrOfThreads) 
  {
    assert (nrOfThreads & (nrOfThreads - 1)) == 0;
    int len = to - from;
    // Insertion by compareToUnique: when the search meets an equal entry, it stops and inserts
    // before that entry; greater entries move the search right.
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
          } else if(cmp >= 0) {
            lo = mid;
            break;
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
    int mid = len / 2 + from;

    if (nrOfThreads > 1) {
      RunWaiter<Void> w = ThreadRunner.run(new Runnable() {
        @SuppressWarnings("synthetic-access")
        public void run() {
          mergeSortUnique(in, from, mid, values, nrOfThreads / 2);
        }
      });
    mergeSortUnique(in, mid, to, values, nrOfThreads / 2);
      w.waitOnFinish();
    } else {
    mergeSortUnique(in, from, mid, values, nrOfThreads);
    mergeSortUnique(in, mid, to, values, nrOfThreads);
    }

    int half = mid - from;
    int[] copy = new int[half];
    System.arraycopy(in, from, copy, 0, half);

    int p1 = 0;
    int p2 = mid;
    UniqueEntry v1 = values[copy[p1]];
    UniqueEntry v2 = values[in[p2]];
    for (int i = from; i < to; i++) {
      // Merge ties take the left element, just as in the ascending sort.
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
   * Saved view of a table: selected positions in unique-column order, screen view state,
   * visibility string and sort history. getState builds it from a live table, and the reading
   * constructor builds it from a resource.
   */
  private static class InitialState {

    private IntArrayList selectedIndices;

    private ScreenViewState viewState;
    
    private String columnVisibility;
    
    private SortHistory sortHistory;

    public InitialState() {
      selectedIndices = new IntArrayList();
    }


    /**
     * @param reader The reader to read from.
     * @param reporter The progress reporter.
     * @throws IOException If a problem occurs.
     */
    public InitialState(ResourceReader reader, ProgressReporter reporter) throws IOException {
      // Reads the layout that write produces: count, indices, a flag followed by a
      // ColumnViewState, visibility, sort history. Each index costs one progress unit, and a false
      // reportNext aborts with OperationCanceledException.
      int nrOfSelectedItems = reader.readInt32();
      selectedIndices = new IntArrayList();
      reporter.setMessage(I18n.___2("Reading the table model ... (<% %>)"));
      reporter.addToMaximumWork(nrOfSelectedItems);
      for (int i = 0; i < nrOfSelectedItems; i++) {
        if (!reporter.reportNext()) {
          throw new OperationCanceledException();
        }
        selectedIndices.push(reader.readInt32());
      }

      if (reader.readBoolean()) {
        viewState = new ColumnViewState(reader);
      }
      columnVisibility = reader.readString();
      sortHistory = new SortHistory(reader, reporter);
    }


    /**
     * @return the selectedIndices
     */
    public IntArrayList getSelectedIndices() {
      return selectedIndices;
    }

    /**
     * @param selectedIndex the selectedIndex to add
     */
    public void addSelectedIndex(int selectedIndex) {
      selectedIndices.push(selectedIndex);
    }

    /**
     * @return the viewState
     */
    public ScreenViewState getViewState() {
      return viewState;
    }

    /**
     * @param viewState the viewState to set
     */
    public void setViewState(ScreenViewState viewState) {
      this.viewState = viewState;
    }


    /**
     * @return the columnVisibility
     */
    public String getColumnVisibility() {
      return columnVisibility;
    }


    /**
     * @param columnVisibility the columnVisibility to set
     */
    public void setColumnVisibility(String columnVisibility) {
      this.columnVisibility = columnVisibility;
    }


    /**
     * @return the sortHistory
     */
    public SortHistory getSortHistory() {
      return sortHistory;
    }


    /**
     * @param sortHistory the sortHistory to set
     */
    public void setSortHistory(SortHistory sortHistory) {
      this.sortHistory = sortHistory;
    }


    /**
     * @param writer The writer to store the initial state into.
     * @param reporter The progress reporter.
     * @throws IOException If a problem occurs.
     */
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
      // Writes in the order the reading constructor expects. The flag records whether a view state
      // exists, and state data follows it for a ColumnViewState.
      reporter.setMessage(I18n.___2("Writing the table model ... (<% %>)"));
      reporter.addToMaximumWork(selectedIndices.size());
      writer.writeInt32(selectedIndices.size());
      for (int i = 0; i < selectedIndices.size(); i++) {
        if (!reporter.reportNext()) {
          throw new OperationCanceledException();
        }
        writer.writeInt32(selectedIndices.get(i));
      }
      writer.writeBoolean(viewState != null);
      if (viewState instanceof ColumnViewState) {
        viewState.write(writer, reporter);
      }
      writer.writeString(columnVisibility);
      sortHistory.write(writer, reporter);
    }
    
    public long calculateWriteWork() {
      // One work unit per selected index, matching the reportNext calls in write.
      return selectedIndices.size();
    }
    
  }
  
  public synchronized void addFilter(TableModelItemFilter filter) {
    // The filter is added and the table refiltered under the model lock; listeners then receive
    // tableFiltered.
    filters.add(filter);
    applyFilters();
  }
  
  public synchronized boolean removeFilter(TableModelItemFilter filter) {
    // Refilters only when the filter was actually in the list.
    boolean result = filters.remove(filter);
    if (result) {
      applyFilters();
    }
    return result;
  }
  
  public void applyFilters() {
    applyFilters(true);
  }
  
  private void applyFilters(boolean notify) {
    synchronized(this) {
      // Before the items exist, filters are only stored; the filter pass in sortItems applies them
      // once the table is built.
      if (items == null) {
        // only applyFilters() when items are already created
        return;
      }
    }
    synchronized(filterLock) {
      // Filtering is needed only if some filter does not accept everything. With no filters, or
      // only accept-all filters, filteredItems becomes null, and tableChanged is sent only when a
      // filtered view is dropped.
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
      
      // An id is kept only when every filter accepts it, in the current sort order. filterLock is
      // held for the whole pass, so getItemId and getNrOfItems wait for the new array.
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
    // tableFiltered is sent only when notify is set; dropping the filtered view returns earlier
    // and sends tableChanged instead.
    if (notify) {
      notifyTableFiltered();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  protected <R> R[][] getSelectedPaths(R[][] type) {
    // Always an empty array: the component type of R[][] is R[], so the result is an array of R[]
    // with length 0.
    return (R[][]) Array.newInstance(type.getClass().getComponentType(), 0);
  }
  
  @SuppressWarnings("unchecked")
  @Override
  protected <R> R[] getSelectedRowTypes(R[] rowTypeArray) {
    // Always an empty array of the requested row type.
    return (R[]) Array.newInstance(rowTypeArray.getClass().getComponentType(), 0);
  }
}
