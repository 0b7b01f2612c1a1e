/*
 * Shows a TypedTreeProvider's nodes as a sortable, selectable tree of items and saves that tree's
 * shape. An item wraps one node, sibling nodes folded into an other-children row, a hidden chain
 * of nodes between two shown levels, or a placeholder while nodes are being made. Node creation
 * runs in background tasks; listener callbacks and the completion of background work run as
 * foreground tasks. Sorting follows a SortHistory, then a TreeChildCombiner may fold children and
 * a TreeAutoExpander may follow the first child downwards. Saved state names each node by its
 * parent's index and its position among siblings ordered by the spec's unique columns.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlModelViewer;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlTreeExporter;
import com.sap.jvm.profiling.presentation.typed.ColumnBasedModel;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.EntryRenderer;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TreeAutoExpander;
import com.sap.jvm.profiling.presentation.typed.TreeChildCombiner;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedModelRenderer;
import com.sap.jvm.profiling.presentation.typed.TypedModelRendererFactory;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeProvider;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.UniqueEntry;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ProgressReporterListener;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNodeBase;
import com.sap.jvm.profiling.util.IntArrayList;
import com.sap.jvm.profiling.util.ObjectIdToIntHashSet;
import com.sap.jvm.profiling.viewer.ColumnViewState;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.ScreenModelViewer;
import com.sap.jvm.profiling.viewer.ScreenViewState;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.tree.MultiItem;
import com.sap.jvm.profiling.viewer.tree.NormalItem;
import com.sap.jvm.profiling.viewer.tree.OtherChildrenItem;
import com.sap.jvm.profiling.viewer.tree.PlaceholderItem;
import com.sap.jvm.profiling.viewer.tree.SkippedChildrenItem;
import com.sap.jvm.profiling.viewer.tree.TreeColumnResizer;
import com.sap.jvm.profiling.viewer.tree.TreeModelForwardIterator;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;
import com.sap.jvm.profiling.viewer.tree.TreeModelListener;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class TypedTreeModelImpl extends AbstractSelectableColumnBasedModel implements TypedTreeModel {
  /**
   * Stream version used by read and write; a stream of version 1 or later carries the column order
   * after the saved state.
   */
  private static final int VERSION = 1;
  
  /**
   * Bits of the per-item state word in saved item data, as written by getItemData and read by
   * setupInititalItems.
   */
  private static final int EXPANDED_STATE = 0x1;
  
  /**
   * Set on items that were selected when the state was captured; setupInititalItems selects them
   * again.
   */
  private static final int SELECTED_STATE = 0x2;
  
  /**
   * Set when an item listed its sub items instead of its children.
   */
  private static final int SHOWS_SUB_ITEMS_STATE = 0x4;
  
  /**
   * HAS_CHILDREN and HAS_SUB_ITEMS keep what the provider reported at save time; the rebuilt
   * NormalItemImpl receives these flags instead of asking the provider again.
   */
  private static final int HAS_CHILDREN = 0x8;
  
  private static final int HAS_SUB_ITEMS = 0x10;
  
  /**
   * getItemData sets exactly one of NORMAL_ITEM, OTHER_CHILDREN_ITEM and SKIPPED_ITEM per item.
   * That bit decides whether a single node index follows the state word, or a count followed by
   * that many node indices.
   */
  private static final int NORMAL_ITEM = 0x20;
  
  private static final int OTHER_CHILDREN_ITEM = 0x40;
  
  private static final int SKIPPED_ITEM = 0x80;
  
  /**
   * Exactly one of ROOT_ITEM, CHILD_ITEM and SUB_ITEM is set per item. It chooses whether
   * setupInititalItems appends the item to the roots, to the parent's children or to the parent's
   * sub items.
   */
  private static final int ROOT_ITEM = 0x100;
  
  private static final int CHILD_ITEM = 0x200;
  
  private static final int SUB_ITEM = 0x400;
  
  /**
   * Top-level items. The field is null before createRootsImpl runs and again after removeViewer,
   * which is what rootsCreated and notifySelectionChanged test.
   */
  private NormalItemImpl[] roots;
  
  private final TypedTreeProvider<?> provider;
  
  /**
   * Stays null in the package constructor until setViewer supplies a viewer; until then getTheme
   * returns null.
   */
  private TypedModelRenderer renderer;
  
  /**
   * One renderer per column, chosen from renderer by the column's type. It is refilled on every
   * viewer or theme change and emptied by removeViewer.
   */
  private final EntryRenderer[] entryRenderers;
  
  /**
   * Guarded by its own monitor. Notifications iterate a copy, so a listener added or removed
   * meanwhile does not disturb the loop.
   */
  private final ArrayList<TreeModelListener> listeners;
  
  /**
   * Decides which children addOtherChildren folds into one item.
   */
  private TreeChildCombiner combiner;
  
  /**
   * Sort columns and directions; entry 0 is the primary sort reported by getSortDirection and
   * getSortedColumn.
   */
  private SortHistory sortHistory;
  
  /**
   * Created with 0.95; each walk down the first-child chain takes its own expander from start().
   */
  private final TreeAutoExpander autoExpander;
  
  /**
   * Raw visibility spec as last set. columnVisibility holds its per-column decoding, and the raw
   * string is what gets saved with the state.
   */
  private String visibleSets;
  
  private boolean[] columnVisibility;
  
  /**
   * Display order as a permutation of column indices, filled in place by setColumnOrderImpl.
   */
  private int[] columnsOrder;
  
  /**
   * One placeholder per item for child creation, kept and reused by getPlaceholderItem;
   * subItemPlaceholders does the same for sub-node creation.
   */
  private final HashMap<NormalItemImpl, PlaceholderItemImpl> childPlaceholder;
  
  private final HashMap<NormalItemImpl, PlaceholderItemImpl> subItemPlaceholders;
  
  /**
   * Saved tree state waiting to be applied. It is set by read or removeViewer and consumed once by
   * createRootsImpl. While it is pending, write writes it as it is instead of capturing the live
   * tree.
   */
  private InitialState initialState;
  
  /**
   * True until saved state is read or applied; isInDefaultState reports it.
   */
  private boolean defaultState;
  
  private ModelViewer viewer;
  
  /**
   * Overrides the provider's title when not null, and is saved by write.
   */
  private String title;
  
  /**
   * Builds a model with no task manager, viewer or renderer, so setViewer must run before anything
   * is rendered. The given combiner is kept. The default visible column sets are applied without
   * notifying anyone, and the column order starts as the identity.
   */
  TypedTreeModelImpl(TypedTreeProvider<?> provider, ResourceName name, TreeChildCombiner combiner) {
    super(null, name, provider.getColumnSpec());
    TypedColumnSpec spec = provider.getColumnSpec();
    this.provider = provider;
    renderer = null;
    entryRenderers = new EntryRenderer[provider.getColumnSpec().getNrOfColumns()];
    roots = null;
    viewer = null;
    listeners = new ArrayList<TreeModelListener>();
    this.combiner = combiner;
    sortHistory = new SortHistory(spec.getNrOfColumns());
    autoExpander = new TypedTreeAutoExpander(0.95);
    childPlaceholder = new HashMap<NormalItemImpl, PlaceholderItemImpl>();
    subItemPlaceholders = new HashMap<NormalItemImpl, PlaceholderItemImpl>();
    columnVisibility = new boolean[spec.getNrOfColumns()];
    defaultState = true;
    setColumnVisibility(provider.getColumnSpec().getDefaultVisibleSets(), false);
    setColumnOrderImpl(null);
    // Replays the spec's default sorts in the spec's order, as if the user had sorted by each
    // column in turn.
    for (int i = 0; i < spec.getNrOfDefaultSorts(); i++) {
      int column = spec.getDefaultSortColumn(i);
      sortHistory.notifySortPerformed(column, spec.getDefaultSortDirection(column));
    } 
  }
  
  /**
   * Used by copy. It takes the viewer's task manager, builds the renderer from the theme spec, and
   * shares the given roots and sort history. It uses its own TypedTreeChildCombiner with 0.2
   * rather than the source model's combiner. It counts as default only when no saved state is
   * passed.
   */
  private TypedTreeModelImpl(TypedTreeProvider<?> provider, RendererThemeSpec themeSpec, NormalItemImpl[] roots, SortHistory sortHistory, ModelViewer viewer, InitialState initialState) {
    super(viewer.getTaskManager(), null, provider.getColumnSpec());
    this.provider = provider;
    renderer = TypedModelRendererFactory.get(viewer, themeSpec);
    entryRenderers = new EntryRenderer[provider.getColumnSpec().getNrOfColumns()];
    this.roots = roots;
    this.viewer = viewer;
    this.initialState = initialState;
    defaultState = (initialState == null);
    this.listeners = new ArrayList<TreeModelListener>();
    combiner = new TypedTreeChildCombiner(0.2D);
    this.sortHistory = sortHistory;
    autoExpander = new TypedTreeAutoExpander(0.95D);
    childPlaceholder = new HashMap<NormalItemImpl, PlaceholderItemImpl>();
    subItemPlaceholders = new HashMap<NormalItemImpl, PlaceholderItemImpl>();
    columnVisibility = new boolean[provider.getColumnSpec().getNrOfColumns()];
    setColumnVisibility(provider.getColumnSpec().getDefaultVisibleSets(), false);
    setColumnOrderImpl(null);
    // Entry renderers can only be looked up once renderer is set, one per column type.
    for (int i = 0; i < provider.getColumnSpec().getNrOfColumns(); i++)
      entryRenderers[i] = renderer.getRenderer(provider.getColumnSpec().getColumnType(i)); 
  }
  
  public synchronized ModelViewer getViewer() { return viewer; }
  
  /**
   * Snapshot taken under the list's lock, so callbacks run without holding that lock.
   */
  private ArrayList<TreeModelListener> getListenerCopy() {
    synchronized (listeners) {
      return new ArrayList<TreeModelListener>(listeners);
    } 
  }
  
  /**
   * Each listener gets its own foreground task; exception is null when root creation succeeded.
   * The other notify methods follow the same pattern.
   */
  private void notifyRootsCreated(final IOException exception) {
    for (final TreeModelListener listener : getListenerCopy()) {
      runForegroundTask(new Runnable() {
            public void run() { listener.rootsCreated(TypedTreeModelImpl.this, exception); }
          });
    } 
  }
  
  private void notifyItemChanged(final TreeModelItem item, final IOException exception) {
    for (final TreeModelListener listener : getListenerCopy()) {
      runForegroundTask(new Runnable() {
            public void run() { listener.itemChanged(TypedTreeModelImpl.this, item, exception); }
          });
    } 
  }
  
  private void notifyTreeChanged() {
    for (final TreeModelListener listener : getListenerCopy()) {
      runForegroundTask(new Runnable() {
            public void run() { listener.treeChanged(TypedTreeModelImpl.this); }
          });
    } 
  }
  
  /**
   * Nothing is sent before roots exist. The selection is gathered inside each task, so it reflects
   * the tree when the task runs rather than when this method is called.
   */
  private void notifySelectionChanged() {
    if (roots == null)
      return; 
    for (final TreeModelListener listener : getListenerCopy()) {
      runForegroundTask(new Runnable() {
            public void run() { listener.selectionChanged(TypedTreeModelImpl.this, TypedTreeModelImpl.this.getSelectedItems()); }
          });
    } 
  }
  
  private void notifyViewerChanged(final ModelViewer oldViewer, final ModelViewer newViewer) {
    for (final TreeModelListener listener : getListenerCopy()) {
      runForegroundTask(new Runnable() {
            public void run() { listener.viewerChanged(TypedTreeModelImpl.this, oldViewer, newViewer); }
          });
    } 
  }
  
  /**
   * Only clears the expanded flag and notifies. The child items stay attached, so expanding again
   * reuses them, because expandItemAlreadyCreated creates items only for an empty array.
   */
  public void collapseItem(TreeModelItem item) {
    if (item.isExpanded()) {
      TreeModelItemImpl itemImpl = (TreeModelItemImpl)item;
      itemImpl.setExpanded(false);
      notifyItemChanged(item, null);
    } 
  }
  
  public ResourceName[] getDependents() { return null; }
  
  /**
   * Creates the provider's roots, and the nodes named by any saved state, in a background task; a
   * foreground task then builds the items and tells listeners. Call this once, while roots is
   * null. Any failure leaves roots null and is passed to the rootsCreated listeners; throwables
   * that are not IOExceptions are wrapped together with their cause.
   */
  public void createRoots() {
    assert roots == null;
    runBackgroundTask(new Runnable() {
          public void run() {
            final ProgressReporter reporter = getRootCreationProgressReporter();
            IOException createException = null;
            try {
              provider.createRoots(reporter);
            } catch (IOException exception) {
              createException = exception;
            } catch (Throwable t) {
              createException = new IOException("Could not create the tree roots");
              createException.initCause(t);
            } 
            Object[] initalNodes = null;
            // Saved nodes are resolved only after the provider's roots exist, since the saved
            // positions index into its root and child arrays.
            if (createException == null && initialState != null)
              try {
                initalNodes = createNodesForInitialState(reporter);
              } catch (IOException exception) {
                createException = exception;
              } catch (Throwable t) {
                createException = new IOException("Could not create the nodes");
                createException.initCause(t);
              }  
            // provider.rootsCreated is called only on success.
            if (createException == null)
              provider.rootsCreated(); 
            final IOException finalCreateException = createException;
            final Object[] finalInitialNodes = initalNodes;
            // When runForegroundTask returns false the runnable is treated as not run, so the
            // reporter is finished here instead of inside the task.
            if (!runForegroundTask(new Runnable() {
                  public void run() {
                    if (finalCreateException == null)
                      createRootsImpl(finalInitialNodes); 
                    reporter.finish();
                    notifyRootsCreated(finalCreateException);
                  }
                }))
              reporter.finish(); 
          }
        });
  }
  
  /**
   * Collapses each item the forward iterator yields and then sends one treeChanged instead of an
   * event per item.
   */
  public void collapseAll() {
    for (TreeModelForwardIterator it = new TreeModelForwardIterator(this); it.hasNext(); ) {
      TreeModelItemImpl item = (TreeModelItemImpl)it.next();
      item.setExpanded(false);
    } 
    notifyTreeChanged();
  }
  
  /**
   * Expands every expandable root synchronously in the caller's thread, without folding children
   * and without auto-expansion, then sends a single treeChanged.
   */
  public void expandRoots() {
    for (TreeModelItem rootItem : getRootItems()) {
      TreeModelItemImpl item = (TreeModelItemImpl)rootItem;
      if (item.isExpandable())
        expandItemNoUpdates(item, false, false); 
    } 
    notifyTreeChanged();
  }
  
  /**
   * Resolves each saved node record into a provider node, creating children and sub nodes on the
   * way. Record i holds a parent record index (negative for roots) and a position. A position p >=
   * 0 picks the p-th child, or the p-th root, and p < 0 picks sub node -p-1; both count in the
   * order of the unique-column comparator. Parents must come before their children, so
   * nodes[parentIndex] is already resolved.
   */
  private Object[] createNodesForInitialState(ProgressReporter reporter) throws IOException {
    int[] uniqueColumns = getSpec().getUniqueColumns();
    // Without unique columns no record can be decoded; getNodesToWrite saves no nodes in that case
    // either.
    if (uniqueColumns.length == 0)
      return new Object[0]; 
    final Comparator<Object> comparator = getUniqueComparator(uniqueColumns);
    IntArrayList parentIndices = initialState.getParentIndices();
    IntArrayList positions = initialState.getPositions();
    // Sorted on a copy so the provider's array keeps its order. The unique order does not depend
    // on the display sort, so saved positions survive any re-sorting.
    Object[] sortedRoots = provider.getRootNodes().clone();
    Arrays.sort(sortedRoots, comparator);
    // Sorted sibling arrays are cached per parent so each one is sorted only once; arrays of a
    // single element are not cached because they need no sorting.
    HashMap<Object, Object[]> sortedSiblings = new HashMap<Object, Object[]>();
    HashMap<Object, Object[]> sortedSubSiblings = new HashMap<Object, Object[]>();
    int nrOfNodes = parentIndices.size();
    Object[] nodes = new Object[nrOfNodes];
    for (int i = 0; i < nrOfNodes; i++) {
      Object[] siblings;
      Object parent = null;
      int parentIndex = parentIndices.get(i);
      int position = positions.get(i);
      if (parentIndex >= 0) {
        if (parentIndex >= nodes.length)
          throw new IOException("parent index too large"); 
        parent = nodes[parentIndex];
        if (parent == null)
          throw new IOException("missing parent"); 
      } 
      // Example: position -3 becomes index 2 among the parent's sorted sub nodes.
      if (position < 0) {
        if (!provider.hasSubNodes(parent))
          throw new IOException("missing sub nodes"); 
        if (!provider.hasCreatedSubNodes(parent))
          provider.createSubNodes(parent, reporter); 
        position = -position - 1;
        siblings = sortedSubSiblings.get(parent);
        if (siblings == null) {
          siblings = provider.getSubNodes(parent);
          if (siblings.length > 1) {
            siblings = siblings.clone();
            Arrays.sort(siblings, comparator);
            sortedSubSiblings.put(parent, siblings);
          } 
        } 
      } else if (parent == null) {
        siblings = sortedRoots;
      } else {
        // A child record under a parent that the provider says has no children means the saved
        // state does not match the data.
        if (!provider.hasChildren(parent))
          throw new IOException("missing children"); 
        if (!provider.hasCreatedChildren(parent))
          provider.createChildren(parent, reporter); 
        siblings = sortedSiblings.get(parent);
        if (siblings == null) {
          siblings = provider.getChildren(parent);
          if (siblings.length > 1) {
            siblings = siblings.clone();
            Arrays.sort(siblings, comparator);
            sortedSiblings.put(parent, siblings);
          } 
        } 
      } 
      // A position beyond the sibling count throws here, and createRoots reports it as an
      // IOException.
      nodes[i] = siblings[position];
    } 
    return nodes;
  }
  
  /**
   * Rebuilds items from item data, a flat int list with one record per item in save order. Each
   * record holds the parent item index (-1 for roots) and the state word, then either one node
   * index for a normal item or a count and that many node indices. Example: [-1, 0x121, 0] is an
   * expanded root wrapping nodes[0]; [0, 0x220, 5] then adds a child of item 0 wrapping nodes[5].
   * Parents must come before their children.
   */
  private void setupInititalItems(Object[] nodes) {
    ArrayList<TreeModelItemImpl> items = new ArrayList<TreeModelItemImpl>();
    IntArrayList itemData = initialState.getItemData();
    int itemDataSize = itemData.size();
    int index = 0;
    // index advances by the record's length: 3 for a normal item, 3 plus the count otherwise; the
    // assertion after the loop requires the data to end exactly on a record boundary.
    while (index < itemDataSize) {
      int itemIndex;
      TreeModelItemImpl item;
      int state = itemData.get(index + 1);
      boolean hasChildren = ((state & HAS_CHILDREN) != 0);
      boolean hasSubItems = ((state & HAS_SUB_ITEMS) != 0);
      boolean isSubItem = ((state & SUB_ITEM) != 0);
      boolean isRoot = ((state & ROOT_ITEM) != 0);
      int parentIndex = itemData.get(index);
      TreeModelItemImpl parent = null;
      if (parentIndex >= 0)
        parent = items.get(parentIndex); 
      // Each item is appended to its parent's array, so its index is that array's current length.
      if (parent == null) {
        assert isRoot;
        itemIndex = roots.length;
      } else if (isSubItem) {
        itemIndex = (parent.getSubItems()).length;
      } else {
        assert (state & CHILD_ITEM) != 0;
        itemIndex = (parent.getChildren()).length;
      } 
      if ((state & NORMAL_ITEM) != 0) {
        Object node = nodes[itemData.get(index + 2)];
        item = new NormalItemImpl(parent, itemIndex, node, hasChildren, hasSubItems, isSubItem);
        index += 3;
      } else if ((state & OTHER_CHILDREN_ITEM) != 0) {
        int nrOfNodes = itemData.get(index + 2);
        Object[] itemNodes = new Object[nrOfNodes];
        for (int i = 0; i < nrOfNodes; i++)
          itemNodes[i] = nodes[itemData.get(index + 3 + i)]; 
        item = new OtherChildrenItemImpl(parent, itemIndex, itemNodes, isSubItem);
        index += 3 + nrOfNodes;
      } else {
        assert (state & SKIPPED_ITEM) != 0;
        // A skipped-children item is only ever the sole child of its parent, so it must be the
        // first one added.
        assert itemIndex == 0;
        int nrOfNodes = itemData.get(index + 2);
        Object[] itemNodes = new Object[nrOfNodes];
        for (int i = 0; i < nrOfNodes; i++)
          itemNodes[i] = nodes[itemData.get(index + 3 + i)]; 
        item = new SkippedChildrenItemImpl(parent, itemNodes, isSubItem);
        index += 3 + nrOfNodes;
      } 
      // Arrays grow by one per item; roots starts empty in createRootsImpl.
      if (parent == null) {
        NormalItemImpl[] newRoots = new NormalItemImpl[roots.length + 1];
        System.arraycopy(roots, 0, newRoots, 0, roots.length);
        newRoots[roots.length] = (NormalItemImpl)item;
        roots = newRoots;
      } else if (isSubItem) {
        TreeModelItemImpl[] oldSubItems = parent.getSubItems();
        TreeModelItemImpl[] newSubItems = new TreeModelItemImpl[oldSubItems.length + 1];
        System.arraycopy(oldSubItems, 0, newSubItems, 0, oldSubItems.length);
        newSubItems[oldSubItems.length] = item;
        parent.setSubItems(newSubItems);
      } else {
        TreeModelItemImpl[] oldChildren = parent.getChildren();
        TreeModelItemImpl[] newChildren = new TreeModelItemImpl[oldChildren.length + 1];
        System.arraycopy(oldChildren, 0, newChildren, 0, oldChildren.length);
        newChildren[oldChildren.length] = item;
        parent.setChildren(newChildren);
      } 
      // The state flags are applied only after the item is linked in.
      if ((state & EXPANDED_STATE) != 0)
        item.setExpanded(true); 
      if ((state & SELECTED_STATE) != 0)
        item.setSelected(true); 
      if ((state & SHOWS_SUB_ITEMS_STATE) != 0)
        item.setShowsSubItems(true); 
      items.add(item);
    } 
    assert index == itemDataSize;
  }
  
  /**
   * Runs in a foreground task once root creation has succeeded. With saved state, the items are
   * rebuilt exactly as saved, without re-sorting. Otherwise each provider root is wrapped and
   * sorted by the current history.
   */
  private void createRootsImpl(Object[] initialNodes) {
    if (initialState != null) {
      roots = new NormalItemImpl[0];
      setupInititalItems(initialNodes);
      setColumnVisibility(initialState.getColumnVisibility(), false);
      SortHistory tmpSortHistory = initialState.getSortHistory();
      // A saved history for a different column count is dropped and the current one is kept.
      if (tmpSortHistory.getMaxNumberOfColumns() == provider.getColumnSpec().getNrOfColumns()) {
        sortHistory = tmpSortHistory;
      } 
      if (viewer instanceof ScreenModelViewer) {
        ScreenModelViewer screenViewer = (ScreenModelViewer)viewer;
        screenViewer.setViewState(initialState.getViewState());
      } 
      // Cleared so the state is applied only once and write captures the live tree from now on.
      initialState = null;
      defaultState = false;
    } else {
      Object[] nodes = provider.getRootNodes();
      roots = new NormalItemImpl[nodes.length];
      for (int i = 0; i < roots.length; i++)
        roots[i] = new NormalItemImpl(null, i, nodes[i], provider.hasChildren(nodes[i]), provider.hasSubNodes(nodes[i]), false); 
      sortItems(roots);
    } 
  }
  
  /**
   * Undoes folding: every other-children item is replaced by fresh normal items for its nodes, and
   * all items are renumbered consecutively. Example: [A, Other{B, C}, D] becomes [A0, B1, C2, D3].
   * When nothing is folded the same array is returned, which the assertion in addOtherChildren
   * relies on.
   */
  private TreeModelItemImpl[] removeOtherChildren(TreeModelItemImpl parent, TreeModelItemImpl[] items) {
    boolean foundOtherChildren = false;
    for (TreeModelItemImpl item : items) {
      if (item.isOtherChildrenItem()) {
        foundOtherChildren = true;
        break;
      } 
    } 
    if (!foundOtherChildren)
      return items; 
    List<TreeModelItem> newItems = new ArrayList<TreeModelItem>();
    int index = 0;
    for (int i = 0; i < items.length; i++) {
      TreeModelItemImpl item = items[i];
      if (item.isOtherChildrenItem()) {
        OtherChildrenItem ocItem = (OtherChildrenItem)item;
        // All siblings share one mode, so the first item tells whether the new items are sub
        // items.
        boolean isSubItem = items[0].isSubItem();
        for (Object node : ocItem.getNodes()) {
          item = new NormalItemImpl(parent, index, node, provider.hasChildren(node), provider.hasSubNodes(node), isSubItem);
          newItems.add(item);
          index++;
        } 
        continue;
      } 
      item.setIndex(index);
      newItems.add(item);
      index++;
    } 
    return newItems.toArray(new TreeModelItemImpl[0]);
  }
  
  /**
   * Folds the items the combiner picks into other-children items. The input must be unfolded, and
   * fewer than two items are returned as they are. When the combiner regards sort order, it folds
   * only under a descending primary sort and judges that column's entries; otherwise it judges
   * column 0. Example with toCombine {3} and six items: items 0 to 2 stay, and items 3 to 5 become
   * one other-children item at index 3, four items in all.
   */
  private TreeModelItemImpl[] addOtherChildren(TreeModelItemImpl parent, TreeModelItemImpl[] items) {
    assert removeOtherChildren(parent, items) == items;
    if (items.length < 2)
      return items; 
    int column = 0;
    if (combiner.regardSortOrder()) {
      if (sortHistory.getNrOfNeededSorts() < 1)
        return items; 
      // Only a negative primary direction allows folding; unsorted and ascending lists stay
      // unfolded.
      if (sortHistory.getSortingDirection(0) >= 0)
        return items; 
      column = sortHistory.getSortingColumn(0);
    } 
    // Every item must be normal here, since the caller has already removed folded items.
    ProviderEntry[] entries = new ProviderEntry[items.length];
    for (int i = 0; i < entries.length; i++) {
      assert items[i].isNormalItem();
      entries[i] = provider.getEntry(((NormalItem)items[i]).getNode(), column);
    } 
    int[] toCombine = combiner.getChildrenToCombine(entries);
    // A null or empty result means there is nothing to fold.
    if (toCombine == null || toCombine.length == 0)
      return items; 
    TreeModelItemImpl[] newItems = new TreeModelItemImpl[entries.length];
    // Items before the first index are kept unchanged.
    System.arraycopy(items, 0, newItems, 0, toCombine[0]);
    int newItemPos = toCombine[0];
    for (int i = 0; i < toCombine.length; i++) {
      // Entries at even positions of toCombine start a folded range that ends before the next
      // entry or at the end of the list. Entries at odd positions start, one item later, a range
      // that is kept unchanged.
      int fromIndex = toCombine[i] + i % 2;
      int toIndex = (i + 1 < toCombine.length) ? toCombine[i + 1] : items.length;
      int rangeLength = toIndex - fromIndex;
      if (rangeLength > 0)
        if (i % 2 == 0) {
          Object[] nodes = new Object[rangeLength];
          for (int j = 0; j < rangeLength; j++)
            nodes[j] = ((NormalItem)items[fromIndex + j]).getNode(); 
          newItems[newItemPos] = new OtherChildrenItemImpl(parent, newItemPos, nodes, items[0].isSubItem());
          newItemPos++;
        } else {
          for (int j = 0; j < rangeLength; j++) {
            newItems[newItemPos] = items[fromIndex + j];
            newItems[newItemPos].setIndex(newItemPos);
            newItemPos++;
          } 
        }  
    } 
    if (toCombine.length % 2 == 0) {
      int fromIndex = toCombine[toCombine.length - 1];
      int toIndex = items.length;
      int rangeLength = toIndex - fromIndex;
      if (rangeLength > 0)
        for (int j = 0; j < rangeLength; j++) {
          newItems[newItemPos] = items[fromIndex + j];
          newItems[newItemPos].setIndex(newItemPos);
          newItemPos++;
        }  
    } 
    // newItems is sized for the input, and only its filled prefix is returned.
    TreeModelItemImpl[] result = new TreeModelItemImpl[newItemPos];
    System.arraycopy(newItems, 0, result, 0, newItemPos);
    return result;
  }
  
  /**
   * Re-sorts an expanded item's subtree: unfold, sort, fold again if asked, store, then recurse
   * into every resulting item. Collapsed items return at once and keep their old order; they get
   * sorted when expanded, since expandItemAlreadyCreated calls this method.
   */
  private void sortItem(TreeModelItemImpl item, boolean combineChildren) {
    if (!item.isExpanded())
      return; 
    TreeModelItemImpl[] items = item.getSubsOrChildren();
    // Unfolding first lets folded nodes be sorted with their siblings, and lets the combiner see
    // the full list.
    items = removeOtherChildren(item, items);
    sortItems(items);
    if (combineChildren)
      items = addOtherChildren(item, items); 
    item.setSubsOrChildren(items);
    for (TreeModelItemImpl curr : items)
      sortItem(curr, combineChildren); 
  }
  
  /**
   * Sorts siblings in place by the history. Columns are applied from the last needed sort back to
   * the first with Arrays.sort, which is stable for objects, so entry 0 decides and the earlier
   * passes only break its ties. Other-children items go first, pairs with a missing entry compare
   * equal, and the indices are renumbered afterwards.
   */
  private void sortItems(TreeModelItemImpl[] items) {
    if (items.length < 2)
      return; 
    final EntryContext context = provider.getEntryContext();
    for (int i = sortHistory.getNrOfNeededSorts() - 1; i >= 0; i--) {
      final int column = sortHistory.getSortingColumn(i);
      // History entries with column -1 are skipped.
      if (column != -1) {
        final int multiplier = sortHistory.getSortingDirection(i);
        Arrays.sort(items, new Comparator<TreeModelItem>() {
              public int compare(TreeModelItem i1, TreeModelItem i2) {
                assert !i1.isPlaceholderItem();
                assert !i1.isSkippedChildrenItem();
                assert !i2.isPlaceholderItem();
                assert !i2.isSkippedChildrenItem();
                if (i1.isOtherChildrenItem()) {
                  assert !i2.isOtherChildrenItem();
                  return -1;
                } 
                if (i2.isOtherChildrenItem())
                  return 1; 
                Object o1 = ((NormalItem)i1).getNode();
                Object o2 = ((NormalItem)i2).getNode();
                ProviderEntry e1 = provider.getEntry(o1, column);
                ProviderEntry e2 = provider.getEntry(o2, column);
                if (e1 == null || e2 == null)
                  return 0; 
                return multiplier * e1.compareTo(e2, context);
              }
            });
      } 
    } 
    // Renumbering keeps getIndex in line with the array position, which isValidImpl checks first.
    for (int i = 0; i < items.length; i++)
      items[i].setIndex(i); 
  }
  
  /**
   * Sorts raw nodes in place, the same way sortItems sorts items, for the auto-expansion walk that
   * runs before any items exist. A missing entry sorts before present ones for direction 1 and
   * after them for direction -1.
   */
  private void sortNodes(Object[] nodes, final SortHistory history) {
    if (nodes.length < 2)
      return; 
    final EntryContext context = provider.getEntryContext();
    for (int i = history.getNrOfNeededSorts() - 1; i >= 0; i--) {
      final int column = history.getSortingColumn(i);
      if (column != -1) {
        final int multiplier = history.getSortingDirection(i);
        Arrays.sort(nodes, new Comparator<Object>() {
              public int compare(Object n1, Object n2) {
                ProviderEntry e1 = provider.getEntry(n1, column);
                ProviderEntry e2 = provider.getEntry(n2, column);
                if (e1 == null)
                  return (e2 == null) ? 0 : -multiplier; 
                if (e2 == null)
                  return multiplier; 
                return multiplier * e1.compareTo(e2, context);
              }
            });
      } 
    } 
  }
  
  /**
   * Expands an item for display. When nodes must be created, a placeholder becomes the item's only
   * child and listeners are told. A background task then creates the nodes, and a foreground task
   * swaps in the real items. Auto-expansion runs only when asked for, when the item shows
   * children, and when the primary sort is descending. The history is copied so that a sort change
   * meanwhile does not alter the walk.
   */
  public void expandItem(TreeModelItem item, boolean combineChildren, boolean useAutoExpand) {
    assert item.isExpandable();
    if (item.isExpanded())
      return; 
    boolean reallyUseExpander = (useAutoExpand && !item.showsSubItems() && getSortDirection() < 0);
    final SortHistory currSortHistory = reallyUseExpander ? sortHistory.copy() : null;
    if (needsDataCreationInExpand(item, currSortHistory)) {
      final NormalItemImpl normalItem = (NormalItemImpl)item;
      TreeModelItem[] children = normalItem.getSubsOrChildren();
      // An item still showing a placeholder is already being filled, so no second creation starts.
      if (children.length == 1 && children[0] instanceof PlaceholderItem)
        return; 
      final PlaceholderItemImpl placeholder = getPlaceholderItem(normalItem);
      normalItem.setSubsOrChildren(new TreeModelItemImpl[] { placeholder });
      normalItem.setExpanded(true);
      notifyItemChanged(item, null);
      final ProgressReporter reporter = getNodeCreationProgressReporter();
      // Progress messages are copied into the placeholder's text while the nodes are created.
      reporter.addListener(new ItemCreationListener(placeholder));
      // If the background task is not run, the reporter is finished right away and the placeholder
      // stays in place.
      if (!runBackgroundTask(new Runnable() {
              public void run() {
                IOException expandException = null;
                try {
                  ensureNodesForExpand(placeholder, reporter, normalItem.getNode(), currSortHistory);
                } catch (IOException exception) {
                  expandException = exception;
                } catch (Throwable t) {
                  Trace.error("Could not expand the tree node", t);
                  expandException = new IOException("Could not create the nodes for expand");
                  expandException.initCause(t);
                } 
                reporter.finish();
                final IOException finalExpandException = expandException;
                runForegroundTask(new Runnable() {
                      public void run() {
                        // Read before the arrays are cleared, so a selected placeholder can hand
                        // its selection on to the first real item.
                        boolean wasSelected = placeholder.isSelected();
                        // Clearing the placeholder's array makes expandItemAlreadyCreated create
                        // real items.
                        if (placeholder.isSubItem()) {
                          normalItem.setSubItems(new NormalItemImpl[0]);
                        } else {
                          normalItem.setChildren(new NormalItemImpl[0]);
                        } 
                        // If toggleItem switched the item's mode while nodes were being created,
                        // this result belongs to the other mode and is dropped. The emptied array
                        // makes a later expansion in that mode build its items afresh.
                        if (placeholder.isSubItem() != normalItem.showsSubItems())
                          return; 
                        // On failure the item collapses and inhibitExpand is called on it.
                        if (finalExpandException != null) {
                          normalItem.setExpanded(false);
                          normalItem.inhibitExpand();
                        } else {
                          expandItemAlreadyCreated(normalItem, combineChildren, currSortHistory);
                        } 
                        notifyItemChanged(normalItem, finalExpandException);
                        if (wasSelected) {
                          TreeModelItemImpl[] items = normalItem.getSubsOrChildren();
                          if (items.length > 0) {
                            items[0].setSelected(true);
                            notifySelectionChanged();
                          } 
                        } 
                      }
                    });
              }
            }))
        reporter.finish(); 
    } else {
      // The nodes already exist, so items are built and sorted at once.
      expandItemAlreadyCreated((TreeModelItemImpl)item, combineChildren, currSortHistory);
      notifyItemChanged(item, null);
    } 
  }
  
  /**
   * Makes the same decisions as expandItem, but synchronously in the caller's thread, with no
   * placeholder and no listener events. Callers such as expandRoots notify once afterwards.
   */
  public void expandItemNoUpdates(TreeModelItem item, boolean combineChildren, boolean useAutoExpand) {
    assert item.isExpandable();
    if (item.isExpanded())
      return; 
    boolean reallyUseExpander = (useAutoExpand && !item.showsSubItems() && getSortDirection() < 0);
    SortHistory currSortHistory = reallyUseExpander ? sortHistory.copy() : null;
    if (needsDataCreationInExpand(item, currSortHistory)) {
      NormalItemImpl normalItem = (NormalItemImpl)item;
      ProgressReporter reporter = getNodeCreationProgressReporter();
      IOException expandException = null;
      try {
        // A null placeholder makes ensureNodesForExpand take its children branch.
        ensureNodesForExpand(null, reporter, normalItem.getNode(), currSortHistory);
      } catch (IOException exception) {
        expandException = exception;
      } catch (Throwable t) {
        Trace.error("Could not expand the tree node", t);
        expandException = new IOException("Could not create the nodes for expand");
        expandException.initCause(t);
      } 
      reporter.finish();
      final IOException finalExpandException = expandException;
      if (finalExpandException != null) {
        normalItem.setExpanded(false);
        normalItem.inhibitExpand();
      } else {
        expandItemAlreadyCreated(normalItem, combineChildren, currSortHistory);
      } 
    } else {
      expandItemAlreadyCreated((TreeModelItemImpl)item, combineChildren, currSortHistory);
    } 
  }
  
  /**
   * Tells whether expanding needs provider work. In sub-item mode only the sub nodes are checked.
   * Without a history it checks that the children exist. With a history it follows the walk
   * createSkippedChildrenItem will take, sorting each level and moving to the first child while
   * the expander agrees, and reports true at the first node whose children are missing. Example:
   * A's children exist, the expander accepts first child B, and B's children do not exist, so it
   * returns true.
   */
  private boolean needsDataCreationInExpand(TreeModelItem item, SortHistory history) {
    if (!item.isNormalItem())
      return false; 
    NormalItem normalItem = (NormalItem)item;
    if (item.showsSubItems())
      return !provider.hasCreatedSubNodes(normalItem.getNode()); 
    Object parent = normalItem.getNode();
    TreeAutoExpander currExpander = (history == null) ? null : autoExpander.start();
    while (provider.hasChildren(parent)) {
      if (!provider.hasCreatedChildren(parent))
        return true; 
      if (history == null)
        return false; 
      Object[] nodes = provider.getChildren(parent);
      sortNodes(nodes, history);
      ProviderEntry[] entries = new ProviderEntry[nodes.length];
      for (int i = 0; i < nodes.length; i++)
        entries[i] = provider.getEntry(nodes[i], history.getSortingColumn(0)); 
      if (!currExpander.shouldExpandFirstDescending(entries))
        return true; 
      parent = nodes[0];
    } 
    return false;
  }
  
  /**
   * Returns the cached placeholder for the item's current mode, creating it with empty text on
   * first use.
   */
  private PlaceholderItemImpl getPlaceholderItem(NormalItemImpl item) {
    if (item.showsSubItems()) {
      if (!subItemPlaceholders.containsKey(item))
        subItemPlaceholders.put(item, new PlaceholderItemImpl(item, true, "")); 
      return subItemPlaceholders.get(item);
    } 
    if (!childPlaceholder.containsKey(item))
      childPlaceholder.put(item, new PlaceholderItemImpl(item, false, "")); 
    return childPlaceholder.get(item);
  }
  
  /**
   * Background half of an expansion. It creates the start node's children, or its sub nodes when
   * the placeholder is for sub items. With a history, it keeps creating children along the sorted
   * first-child chain while the expander agrees. This covers what needsDataCreationInExpand found
   * missing, so createSkippedChildrenItem later finds every level created.
   */
  private void ensureNodesForExpand(PlaceholderItem placeholder, ProgressReporter reporter, Object startNode, SortHistory history) throws IOException {
    Object parent = startNode;
    TreeAutoExpander currExpander = (history == null) ? null : autoExpander.start();
    do {
      Object[] nodes;
      if (placeholder != null && placeholder.isSubItem()) {
        if (!provider.hasCreatedSubNodes(parent))
          provider.createSubNodes(parent, reporter); 
        nodes = provider.getSubNodes(parent);
      } else {
        if (!provider.hasCreatedChildren(parent))
          provider.createChildren(parent, reporter); 
        nodes = provider.getChildren(parent);
      } 
      // Without auto-expansion only one level is needed.
      if (history == null)
        return; 
      sortNodes(nodes, history);
      ProviderEntry[] entries = new ProviderEntry[nodes.length];
      for (int i = 0; i < nodes.length; i++)
        entries[i] = provider.getEntry(nodes[i], history.getSortingColumn(0)); 
      if (!currExpander.shouldExpandFirstDescending(entries))
        return; 
      // The history is copied only for items showing children, so the sub-node branch never gets
      // this far.
      assert placeholder == null || !placeholder.isSubItem();
      parent = nodes[0];
    } while (provider.hasChildren(parent));
  }
  
  /**
   * Builds items for nodes that already exist. With a history, the auto-expansion chain is built.
   * Otherwise items are created only if none are attached, so a collapsed item keeps its earlier
   * items, and the subtree is then sorted and optionally folded.
   */
  private void expandItemAlreadyCreated(TreeModelItemImpl item, boolean combineChildren, SortHistory history) {
    if (history != null && item instanceof NormalItemImpl) {
      createSkippedChildrenItem((NormalItemImpl)item, combineChildren, history);
    } else {
      if (item.getSubsOrChildren().length == 0)
        createSubsOrChildren(item); 
      item.setExpanded(true);
      sortItem(item, combineChildren);
    } 
  }
  
  /**
   * Follows the sorted first-child chain while the expander agrees, collecting the first child of
   * each level. Chains of fewer than four nodes are expanded level by level. A longer chain c1..ck
   * becomes one skipped item holding c1..ck-2; its only child is an expanded item for ck-1, whose
   * children, ck among them, are shown. Example: five nodes give a skipped item with c1, c2 and c3
   * above an expanded c4.
   */
  private void createSkippedChildrenItem(NormalItemImpl item, boolean combineChildren, SortHistory history) {
    Object parent = item.getNode();
    TreeAutoExpander currExpander = autoExpander.start();
    ArrayList<Object> chain = new ArrayList<Object>();
    while (provider.hasChildren(parent)) {
      assert provider.hasCreatedChildren(parent);
      Object[] nodes = provider.getChildren(parent);
      sortNodes(nodes, history);
      // The first child is collected even when the expander stops at this level, so the last chain
      // node is the first child of the level where the walk ended.
      chain.add(nodes[0]);
      ProviderEntry[] entries = new ProviderEntry[nodes.length];
      for (int i = 0; i < nodes.length; i++)
        entries[i] = provider.getEntry(nodes[i], history.getSortingColumn(0)); 
      if (!currExpander.shouldExpandFirstDescending(entries))
        break; 
      parent = nodes[0];
    } 
    // Short chains are shown as nested expansions, one level per chain node.
    if (chain.size() < 4) {
      NormalItemImpl curr = item;
      for (int i = 0; i < chain.size(); i++) {
        curr.setShowsSubItems(false);
        createSubsOrChildren(curr);
        curr.setExpanded(true);
        sortItem(curr, combineChildren);
        curr = (NormalItemImpl)curr.getChildren()[0];
      } 
      return;
    } 
    // The last chain node stays visible as a child of the last expanded item, and the node before
    // it becomes that item.
    chain.remove(chain.size() - 1);
    Object lastNode = chain.get(chain.size() - 1);
    chain.remove(chain.size() - 1);
    // The skipped item takes the item's former mode as its sub-item flag, before the item switches
    // to showing children.
    SkippedChildrenItemImpl skipped = new SkippedChildrenItemImpl(item, chain.toArray(), item.showsSubItems());
    item.setChildren(new TreeModelItemImpl[] { skipped });
    item.setExpanded(true);
    item.setShowsSubItems(false);
    // Created with hasChildren true because the next chain node is its child.
    NormalItemImpl lastItem = new NormalItemImpl(skipped, 0, lastNode, true, provider.hasSubNodes(lastNode), false);
    skipped.setChildren(new TreeModelItemImpl[] { lastItem });
    skipped.setExpanded(true);
    createSubsOrChildren(lastItem);
    lastItem.setExpanded(true);
    sortItem(lastItem, combineChildren);
  }
  
  /**
   * For a normal item, wraps the provider's children or sub nodes in provider order, with indices
   * 0..n-1 and the sub-item flag taken from the item's mode. A skipped item instead gets one child
   * wrapping the last node it holds.
   */
  private void createSubsOrChildren(TreeModelItemImpl item) {
    if (item.isNormalItem()) {
      NormalItemImpl normalItem = (NormalItemImpl)item;
      Object[] nodes;
      if (item.showsSubItems()) {
        nodes = provider.getSubNodes(normalItem.getNode());
      } else {
        nodes = provider.getChildren(normalItem.getNode());
      } 
      TreeModelItemImpl[] children = new TreeModelItemImpl[nodes.length];
      for (int i = 0; i < children.length; i++)
        children[i] = new NormalItemImpl(item, i, nodes[i], provider.hasChildren(nodes[i]), provider.hasSubNodes(nodes[i]), item.showsSubItems()); 
      item.setSubsOrChildren(children);
    } else {
      assert item.isSkippedChildrenItem();
      SkippedChildrenItem skippedItem = (SkippedChildrenItem)item;
      Object[] nodes = skippedItem.getNodes();
      Object lastNode = nodes[nodes.length - 1];
      TreeModelItemImpl[] children = new TreeModelItemImpl[1];
      children[0] = new NormalItemImpl(item, 0, lastNode, provider.hasChildren(lastNode), provider.hasSubNodes(lastNode), provider.isSubNode(lastNode));
      item.setChildren(children);
    } 
  }
  
  public boolean rootsCreated() { return (roots != null); }
  
  /**
   * Clears every item the forward iterator yields, selects the given items, then sends a single
   * selection event.
   */
  public void setSelection(TreeModelItem[] selectedItems) {
    for (TreeModelForwardIterator it = new TreeModelForwardIterator(this); it.hasNext(); ) {
      TreeModelItemImpl item = (TreeModelItemImpl)it.next();
      item.setSelected(false);
    } 
    for (TreeModelItem item : selectedItems) {
      TreeModelItemImpl itemImpl = (TreeModelItemImpl)item;
      itemImpl.setSelected(true);
    } 
    notifySelectionChanged();
  }
  
  public void selectAll() {
    for (TreeModelForwardIterator it = new TreeModelForwardIterator(this); it.hasNext(); ) {
      TreeModelItemImpl item = (TreeModelItemImpl)it.next();
      item.setSelected(true);
    } 
    notifySelectionChanged();
  }
  
  /**
   * Records the sort, then re-sorts and refolds the roots and every expanded subtree. Before roots
   * exist only the history changes, and createRootsImpl then uses it.
   */
  public void setSorting(int column, int order) {
    sortHistory.notifySortPerformed(column, order);
    if (roots == null)
      return; 
    sortItems(roots);
    for (NormalItemImpl root : roots)
      sortItem(root, true); 
    for (final TreeModelListener listener : getListenerCopy()) {
      runForegroundTask(new Runnable() {
            public void run() { listener.sortingChanged(TypedTreeModelImpl.this); }
          });
    } 
  }
  
  /**
   * Handles a toggle according to the item's kind. A normal item switches between children and sub
   * items, an other-children item unfolds all folded siblings, and a skipped item is opened into
   * the chain it hides.
   */
  public void toggleItem(TreeModelItem item, boolean combineChildren) {
    if (item instanceof NormalItem) {
      // Items with no sub items have nothing to switch to.
      if (!item.hasSubItems())
        return; 
      NormalItemImpl normalItem = (NormalItemImpl)item;
      normalItem.setShowsSubItems(!normalItem.showsSubItems());
      // Collapsed first because expandItem returns early for expanded items; expandItem then
      // builds the list for the new mode without auto-expansion.
      normalItem.setExpanded(false);
      if (normalItem.isExpandable()) {
        expandItem(normalItem, combineChildren, false);
      } else {
        notifyItemChanged(normalItem, null);
      } 
    } else if (item instanceof OtherChildrenItem) {
      OtherChildrenItemImpl otherItem = (OtherChildrenItemImpl)item;
      TreeModelItemImpl parent = otherItem.getParent();
      // The unfolded siblings are sorted but not folded again, so the unfolded nodes stay visible.
      TreeModelItemImpl[] items = otherItem.getSiblings(this);
      items = removeOtherChildren(parent, items);
      sortItems(items);
      parent.setSubsOrChildren(items);
      notifyItemChanged(parent, null);
    } else if (item instanceof SkippedChildrenItem) {
      SkippedChildrenItemImpl skippedItem = (SkippedChildrenItemImpl)item;
      TreeModelItemImpl parent = skippedItem.getParent();
      Object[] nodes = skippedItem.getNodes();
      TreeModelItemImpl currParent = parent;
      for (Object node : nodes) {
        boolean isSubNode = provider.isSubNode(node);
        // The parent's mode follows the kind of node on the path, since the chain can pass through
        // sub nodes.
        currParent.setShowsSubItems(isSubNode);
        currParent.setExpanded(true);
        createSubsOrChildren(currParent);
        TreeModelItemImpl[] children = currParent.getSubsOrChildren();
        TreeModelItemImpl[] withOther = addOtherChildren(currParent, children);
        TreeModelItemImpl nextParent = null;
        int i;
        for (i = 0; i < withOther.length; i++) {
          if (!(withOther[i] instanceof NormalItemImpl))
            continue; 
          NormalItemImpl currItem = (NormalItemImpl)withOther[i];
          if (currItem.getNode() == node) {
            nextParent = currItem;
            break;
          } 
        } 
        // When folding hid the path node, the unfolded list set by createSubsOrChildren is kept so
        // that the node stays visible.
        if (nextParent == null) {
          for (i = 0; i < children.length; i++) {
            NormalItemImpl currItem = (NormalItemImpl)children[i];
            if (currItem.getNode() == node) {
              nextParent = currItem;
              break;
            } 
          } 
          assert nextParent != null;
        } else {
          currParent.setSubsOrChildren(withOther);
        } 
        currParent = nextParent;
      } 
      // The item for the last hidden node takes over the skipped item's children, so the item
      // below the chain keeps its place.
      if (skippedItem.isExpanded()) {
        currParent.setExpanded(true);
        currParent.setSubsOrChildren(skippedItem.getSubsOrChildren());
      } 
      for (TreeModelItemImpl child : skippedItem.getSubsOrChildren())
        child.setParent(currParent); 
      // The parent's subtree is re-sorted after the rebuild, and every rebuilt level stays
      // expanded.
      sortItem(parent, combineChildren);
      notifyItemChanged(parent, null);
    } 
  }
  
  public void addListener(TreeModelListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    } 
  }
  
  public String getColumnText(int column) { return provider.getColumnSpec().getColumnText(column); }
  
  public String getColumnToolTip(int column) { return provider.getColumnSpec().getColumnToolTip(column); }
  
  public int getDefaultSortDirection(int column) { return provider.getColumnSpec().getDefaultSortDirection(column); }
  
  public int getNrOfColumns() { return provider.getColumnSpec().getNrOfColumns(); }
  
  /**
   * Renders a selection of rows as one combined value: the items are flattened to their nodes, and
   * the column's entry renderer combines their entries.
   */
  public RendererNode getRendererForCombinedItems(TreeModelItem[] items, int column) {
    Object[] nodes = getNodesForCombinedItems(items);
    ProviderEntry[] entries = new ProviderEntry[nodes.length];
    for (int i = 0; i < nodes.length; i++)
      entries[i] = provider.getEntry(nodes[i], column); 
    return entryRenderers[column].getRendererForCombinedItems(entries, provider.getEntryContext(), provider.getColumnContext(column));
  }
  
  public RendererNode getRendererForSkippedItems(TreeModelItem[] items, int column) {
    Object[] nodes = getNodesForCombinedItems(items);
    ProviderEntry[] entries = new ProviderEntry[nodes.length];
    for (int i = 0; i < nodes.length; i++)
      entries[i] = provider.getEntry(nodes[i], column); 
    return entryRenderers[column].getRendererForSkippedChildren(entries, provider.getEntryContext(), provider.getColumnContext(column));
  }
  
  /**
   * Normal items give their node and other-children items give all of theirs; any other kind fails
   * the assertion and otherwise adds nothing.
   */
  private Object[] getNodesForCombinedItems(TreeModelItem[] items) {
    ArrayList<Object> nodes = new ArrayList<Object>();
    for (TreeModelItem item : items) {
      if (item instanceof NormalItemImpl) {
        NormalItemImpl normalItem = (NormalItemImpl)item;
        nodes.add(normalItem.getNode());
        continue;
      } 
      if (item instanceof OtherChildrenItem) {
        OtherChildrenItem otherItem = (OtherChildrenItem)item;
        nodes.addAll(Arrays.asList(otherItem.getNodes()));
        continue;
      } 
      assert false;
    } 
    return nodes.toArray();
  }
  
  /**
   * Chooses the rendering by item kind. A normal item with no entry in the column renders as null.
   * A placeholder shows its text only in column 0. A skipped item shows its combined entries only
   * in column 0, with blank placeholders in the other columns.
   */
  public RendererNode getRendererForItem(TreeModelItem item, int column) {
    if (item instanceof NormalItem) {
      NormalItem normalItem = (NormalItem)item;
      ProviderEntry entry = provider.getEntry(normalItem.getNode(), column);
      if (entry != null)
        return entryRenderers[column].getRenderer(entry, provider.getEntryContext(), provider.getColumnContext(column)); 
      return null;
    } 
    if (item instanceof PlaceholderItem) {
      PlaceholderItem placholder = (PlaceholderItem)item;
      if (column == 0)
        return renderer.getRendererForPlaceholder(placholder.getText()); 
      return renderer.getRendererForPlaceholder("");
    } 
    if (item instanceof OtherChildrenItem) {
      OtherChildrenItem otherItem = (OtherChildrenItem)item;
      ProviderEntry[] entries = getEntriesForMultiItem(otherItem, column);
      return entryRenderers[column].getRendererForOtherChildren(entries, provider.getEntryContext(), provider.getColumnContext(column));
    } 
    if (item instanceof SkippedChildrenItem) {
      if (column != 0)
        return renderer.getRendererForPlaceholder(""); 
      SkippedChildrenItem skippedItem = (SkippedChildrenItem)item;
      ProviderEntry[] entries = getEntriesForMultiItem(skippedItem, column);
      return entryRenderers[column].getRendererForSkippedChildren(entries, provider.getEntryContext(), provider.getColumnContext(column));
    } 
    assert false;
    return null;
  }
  
  public ProviderEntry getEntryForNormalItem(NormalItem item, int column) { return provider.getEntry(item.getNode(), column); }
  
  /**
   * One entry per node, in the item's order; an entry may be null where the provider has none.
   */
  public ProviderEntry[] getEntriesForMultiItem(MultiItem item, int column) {
    Object[] nodes = item.getNodes();
    ProviderEntry[] entries = new ProviderEntry[nodes.length];
    for (int i = 0; i < nodes.length; i++)
      entries[i] = provider.getEntry(nodes[i], column); 
    return entries;
  }
  
  /**
   * Returns the live roots array itself, or a new empty array before roots exist.
   */
  public NormalItemImpl[] getRootItems() {
    if (roots == null)
      return new NormalItemImpl[0]; 
    return roots;
  }
  
  /**
   * Selected items, in forward-iterator order.
   */
  public TreeModelItemImpl[] getSelectedItems() {
    ArrayList<TreeModelItem> result = new ArrayList<TreeModelItem>();
    for (TreeModelForwardIterator it = new TreeModelForwardIterator(this); it.hasNext(); ) {
      TreeModelItem item = it.next();
      if (item.isSelected())
        result.add(item); 
    } 
    return result.toArray(new TreeModelItemImpl[result.size()]);
  }
  
  /**
   * Copies the model for another viewer. Each root is copied through its own copy method with a
   * null parent, the sort history is copied, and the pending saved state is passed on. Column
   * visibility and order carry over only when roots exist. Otherwise the copy starts with the spec
   * defaults and rebuilds from the saved state in createRoots.
   */
  public synchronized TypedTreeModelImpl copy(ModelViewer newViewer) {
    NormalItemImpl[] rootsCopy;
    if (roots == null)
      return new TypedTreeModelImpl(provider, renderer.getThemeSpec(), roots, sortHistory.copy(), newViewer, initialState); 
    rootsCopy = new NormalItemImpl[roots.length];
    for (int i = 0; i < rootsCopy.length; i++)
      rootsCopy[i] = roots[i].copy(null); 
    TypedTreeModelImpl result = new TypedTreeModelImpl(provider, renderer.getThemeSpec(), rootsCopy, sortHistory.copy(), newViewer, initialState);
    result.setColumnVisibility(getColumnVisibility(), false);
    result.setColumnOrderImpl(getColumnOrder());
    return result;
  }
  
  /**
   * Listeners hear of the change before the fields switch; the task manager, renderer and entry
   * renderers are then rebuilt for the new viewer and theme.
   */
  public synchronized void setViewer(ModelViewer viewer, RendererThemeSpec spec) {
    notifyViewerChanged(this.viewer, viewer);
    this.viewer = viewer;
    setTaskManager(viewer.getTaskManager());
    renderer = TypedModelRendererFactory.get(viewer, spec);
    for (int i = 0; i < provider.getColumnSpec().getNrOfColumns(); i++)
      entryRenderers[i] = renderer.getRenderer(provider.getColumnSpec().getColumnType(i)); 
  }
  
  /**
   * Detaches the model. The live tree is first captured as saved state while roots and the task
   * manager are still present. Then roots, task manager, viewer and entry renderers are dropped. A
   * later createRoots rebuilds the tree from that state.
   */
  public void removeViewer() {
    notifyViewerChanged(viewer, null);
    // Must run before roots is cleared, because getState returns null when there are no roots.
    initialState = getState();
    defaultState = false;
    roots = null;
    setTaskManager(null);
    viewer = null;
    for (int i = 0; i < entryRenderers.length; i++)
      entryRenderers[i] = null; 
  }
  
  /**
   * Without a viewer there is nothing to build renderers for, so the call does nothing.
   */
  public void changeTheme(RendererThemeSpec spec) {
    if (viewer == null)
      return; 
    renderer = TypedModelRendererFactory.get(viewer, spec);
    for (int i = 0; i < provider.getColumnSpec().getNrOfColumns(); i++)
      entryRenderers[i] = renderer.getRenderer(provider.getColumnSpec().getColumnType(i)); 
  }
  
  public RendererTheme getTheme() {
    if (renderer != null)
      return renderer.getTheme(); 
    return null;
  }
  
  /**
   * 0 means unsorted; otherwise this is the primary sort's direction, and a negative value
   * reverses comparisons.
   */
  public int getSortDirection() {
    if (sortHistory.getNrOfNeededSorts() == 0)
      return 0; 
    return sortHistory.getSortingDirection(0);
  }
  
  /**
   * Returns column 0 both when the tree is unsorted and when column 0 is the primary sort.
   */
  public int getSortedColumn() {
    if (sortHistory.getNrOfNeededSorts() == 0)
      return 0; 
    return sortHistory.getSortingColumn(0);
  }
  
  /**
   * Builds the tooltip for toggling an item; multi items that are not skipped items are treated as
   * other-children items.
   */
  public String getToogleToolTip(TreeModelItem item, int column) {
    if (item instanceof NormalItem) {
      NormalItem normalIem = (NormalItem)item;
      ProviderEntry entry = provider.getEntry(normalIem.getNode(), column);
      return provider.getToggleNormalItemToolTip((NormalItem)item, entry, entryRenderers[column], column);
    } 
    if (item instanceof MultiItem) {
      MultiItem multiItem = (MultiItem)item;
      Object[] nodes = multiItem.getNodes();
      ProviderEntry[] entries = new ProviderEntry[nodes.length];
      for (int i = 0; i < entries.length; i++)
        entries[i] = provider.getEntry(nodes[i], column); 
      if (item instanceof SkippedChildrenItem)
        return provider.getToggleSkippedChildrenToolTip((SkippedChildrenItem)item, entries, entryRenderers[column], column); 
      return provider.getToggleOtherChildrenToolTip((OtherChildrenItem)item, entries, entryRenderers[column], column);
    } 
    return null;
  }
  
  /**
   * Normal items without an entry in the column, and items of any other kind, get no tooltip.
   */
  public String getToolTip(TreeModelItem item, int column) {
    if (item instanceof NormalItem) {
      NormalItem normalIem = (NormalItem)item;
      ProviderEntry entry = provider.getEntry(normalIem.getNode(), column);
      if (entry != null)
        return provider.getNormalToolTip((NormalItem)item, entry, entryRenderers[column], column); 
    } else if (item instanceof MultiItem) {
      MultiItem multiItem = (MultiItem)item;
      Object[] nodes = multiItem.getNodes();
      ProviderEntry[] entries = new ProviderEntry[nodes.length];
      for (int i = 0; i < entries.length; i++)
        entries[i] = provider.getEntry(nodes[i], column); 
      if (item instanceof SkippedChildrenItem)
        return provider.getSkippedChildrenToolTip((SkippedChildrenItem)item, entries, entryRenderers[column], column); 
      return provider.getOtherChildrenToolTip((OtherChildrenItem)item, entries, entryRenderers[column], column);
    } 
    return null;
  }
  
  /**
   * Uses the same flattening as getRendererForCombinedItems and passes the original items along to
   * the provider.
   */
  public String getToolTipForCombinedItems(TreeModelItem[] items, int column) {
    Object[] nodes = getNodesForCombinedItems(items);
    ProviderEntry[] entries = new ProviderEntry[nodes.length];
    for (int i = 0; i < entries.length; i++)
      entries[i] = provider.getEntry(nodes[i], column); 
    return provider.getCombinedItemsToolTip(items, entries, entryRenderers[column], column);
  }
  
  public boolean isColumnVisible(int column) { return columnVisibility[column]; }
  
  public boolean isColumnMovable(int column) { return !provider.getColumnSpec().isColumnFixed(column); }
  
  public boolean isComparableWith(ColumnBasedModel other) { return false; }
  
  public boolean isValid(TreeModelItem item) { return isValidImpl(item, false); }
  
  /**
   * An item is valid while its parent's current array, or the roots when it has no parent, still
   * holds it. The stored index is tried first. Unless useIndex is set, the whole array is then
   * searched, which finds items whose index is stale. The only caller here passes false.
   */
  private boolean isValidImpl(TreeModelItem item, boolean useIndex) {
    int index = item.getIndex();
    TreeModelItem parent = item.getParent();
    // The array is chosen by the item's own sub-item flag.
    TreeModelItem[] items = (parent == null) ? roots : (item.isSubItem() ? parent.getSubItems() : parent.getChildren());
    if (index < items.length && items[index] == item)
      return true; 
    if (!useIndex)
      for (TreeModelItem curr : items) {
        if (curr == item)
          return true; 
      }  
    return false;
  }
  
  public boolean removeListener(TreeModelListener listener) {
    synchronized (listeners) {
      return listeners.remove(listener);
    } 
  }
  
  /**
   * Returns a new resizer on each call, built from the current entry renderers and contexts.
   */
  public TreeColumnResizer getColumnResizer() { return new TypedColumnResizerImpl(entryRenderers, provider.getEntryContext(), provider.getColumnContexts()); }
  
  /**
   * Flattens the selection into nodes: a normal item gives one node, a multi item gives all of its
   * nodes, and placeholders give none.
   */
  public Object[] getSelectedNodes() {
    ArrayList<Object> result = new ArrayList<Object>();
    for (TreeModelForwardIterator it = new TreeModelForwardIterator(this); it.hasNext(); ) {
      TreeModelItem item = it.next();
      if (item.isSelected())
        if (item instanceof NormalItem) {
          NormalItem normalItem = (NormalItem)item;
          result.add(normalItem.getNode());
        } else if (item instanceof MultiItem) {
          MultiItem multiItem = (MultiItem)item;
          for (Object node : multiItem.getNodes())
            result.add(node); 
        }  
    } 
    return result.toArray();
  }
  
  public ProviderEntry[] getSelectedEntries(int column) {
    Object[] nodes = getSelectedNodes();
    ProviderEntry[] entries = new ProviderEntry[nodes.length];
    for (int i = 0; i < nodes.length; i++)
      entries[i] = provider.getEntry(nodes[i], column); 
    return entries;
  }
  
  /**
   * Counts nodes, not items: one selected other-children item holding three nodes is not a single
   * selection.
   */
  public boolean isAnySelected() { return (getSelectedNodes().length > 0); }
  
  public boolean isSingleSelected() { return (getSelectedNodes().length == 1); }
  
  public boolean isInDefaultState() { return defaultState; }
  
  public TypedColumnSpec getSpec() { return provider.getColumnSpec(); }
  
  public void setColumnVisibility(String spec) { setColumnVisibility(spec, true); }
  
  /**
   * Keeps the raw spec for getColumnVisibility and for saving, and the spec's per-column decoding
   * for isColumnVisible.
   */
  private void setColumnVisibility(String spec, boolean informListeners) {
    visibleSets = spec;
    columnVisibility = provider.getColumnSpec().getColumnVisibility(spec);
    if (informListeners)
      for (final TreeModelListener listener : getListenerCopy())
        runForegroundTask(new Runnable() {
              public void run() { listener.columnsChanged(TypedTreeModelImpl.this); }
            });  
  }
  
  public String getColumnVisibility() { return visibleSets; }
  
  public void setColumnOrder(int[] order) {
    setColumnOrderImpl(order);
    for (final TreeModelListener listener : getListenerCopy()) {
      runForegroundTask(new Runnable() {
            public void run() { listener.columnsOrderChanged(TypedTreeModelImpl.this); }
          });
    } 
  }
  
  /**
   * Fills columnsOrder from a leading part of an order, then appends each missing column in
   * ascending order. Example with four columns: {2, 0} gives {2, 0, 1, 3}, and null gives the
   * identity.
   */
  private void setColumnOrderImpl(int[] order) {
    int nrCols = provider.getColumnSpec().getNrOfColumns();
    // Allocated once; later calls overwrite it in place, which is why getColumnOrder returns a
    // clone.
    if (columnsOrder == null)
      columnsOrder = new int[nrCols]; 
    assert columnsOrder.length == nrCols;
    if (order == null) {
      for (int i = 0; i < nrCols; i++)
        columnsOrder[i] = i; 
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
  
  public int[] getColumnOrder() { return columnsOrder.clone(); }
  
  /**
   * Folding into an other-children item is tried before folding into a skipped item, the same
   * order combineSelectedItems uses.
   */
  public boolean canCombineSelectedItems() {
    TreeModelItem[] selected = getSelectedItems();
    Object[] nodes = getNodesForItems(selected);
    if (canCombineToOtherChildren(selected, nodes, false))
      return true; 
    return canCombineToSkippedChildren(selected, nodes);
  }
  
  /**
   * Uses the same sibling test but also accepts root nodes.
   */
  public boolean canSumSelectedItems() {
    TreeModelItem[] selected = getSelectedItems();
    Object[] nodes = getNodesForItems(selected);
    return canCombineToOtherChildren(selected, nodes, true);
  }
  
  public void combineSelectedItems() {
    TreeModelItemImpl[] selected = getSelectedItems();
    Object[] nodes = getNodesForItems(selected);
    if (canCombineToOtherChildren(selected, nodes, false)) {
      combineToOtherChildren(selected, nodes);
    } else if (canCombineToSkippedChildren(selected, nodes)) {
      combineToSkippedChildren(selected, nodes);
    } 
  }
  
  /**
   * Nodes of the selected items, in order; items of any other kind add nothing.
   */
  private Object[] getNodesForItems(TreeModelItem[] items) {
    ArrayList<Object> nodes = new ArrayList<Object>();
    for (TreeModelItem item : items) {
      if (item instanceof NormalItem) {
        nodes.add(((NormalItem)item).getNode());
        continue;
      } 
      if (item instanceof MultiItem)
        nodes.addAll(Arrays.asList(((MultiItem)item).getNodes())); 
    } 
    return nodes.toArray();
  }
  
  /**
   * Needs two or more items and two or more nodes, all sharing the first node's provider parent,
   * compared by identity. A null parent means the nodes are roots, which is accepted only with
   * allowRoots.
   */
  private boolean canCombineToOtherChildren(TreeModelItem[] items, Object[] nodes, boolean allowRoots) {
    if (items.length < 2 || nodes.length < 2)
      return false; 
    Object parent = provider.getParent(nodes[0]);
    if (!allowRoots && parent == null)
      return false; 
    for (Object node : nodes) {
      if (parent != provider.getParent(node))
        return false; 
    } 
    return true;
  }
  
  /**
   * Folds the selected nodes into one other-children item under their parent item. The parent item
   * comes from the last selected item whose parent is a normal item. Nothing happens unless that
   * item wraps the nodes' provider parent. Nodes of any other-children item already under it join
   * the new item. Example: children A, B, C, D with B and D selected become A0, C1, Other{B, D}2.
   */
  private OtherChildrenItemImpl combineToOtherChildren(TreeModelItemImpl[] items, Object[] nodes) {
    Object parent = provider.getParent(nodes[0]);
    NormalItemImpl parentItem = null;
    for (TreeModelItem item : items) {
      if (item.getParent() instanceof NormalItem)
        parentItem = (NormalItemImpl)item.getParent(); 
    } 
    if (parentItem == null || parentItem.getNode() != parent)
      return null; 
    // The set merges duplicates, and node order inside the new item follows the HashSet's
    // iteration order, not the display order.
    HashSet<Object> nodeSet = new HashSet<Object>(Arrays.asList(nodes));
    for (TreeModelItem item : parentItem.getSubsOrChildren()) {
      if (item instanceof OtherChildrenItem) {
        Object[] toAdd = ((OtherChildrenItem)item).getNodes();
        nodeSet.addAll(Arrays.asList(toAdd));
      } 
    } 
    ArrayList<TreeModelItem> children = new ArrayList<TreeModelItem>();
    int index = 0;
    // Only normal items that are not being folded stay. Items of other kinds, such as earlier
    // other-children items, are dropped, and the new item is appended last.
    for (TreeModelItemImpl item : parentItem.getSubsOrChildren()) {
      if (item instanceof NormalItemImpl) {
        NormalItemImpl normalItem = (NormalItemImpl)item;
        if (!nodeSet.contains(normalItem.getNode())) {
          item.setIndex(index);
          index++;
          children.add(item);
        } 
      } 
    } 
    OtherChildrenItemImpl result = new OtherChildrenItemImpl(parentItem, index, nodeSet.toArray(), parentItem.showsSubItems());
    children.add(result);
    parentItem.setSubsOrChildren(children.toArray(new TreeModelItemImpl[children.size()]));
    notifyItemChanged(parentItem, null);
    return result;
  }
  
  /**
   * A skipped item needs at least three selected items and four nodes forming one parent-to-child
   * chain, with no placeholder or other-children item in the selection. The chain's two ends stay
   * visible, so four nodes hide two.
   */
  private boolean canCombineToSkippedChildren(TreeModelItem[] items, Object[] nodes) {
    if (items.length < 3 || nodes.length < 4)
      return false; 
    // Sorted shallowest first, so each node must be the parent of the next one.
    sortNodesByDepth(nodes);
    for (int i = 1; i < nodes.length; i++) {
      if (nodes[i - 1] != provider.getParent(nodes[i]))
        return false; 
    } 
    for (int i = 0; i < items.length; i++) {
      if (items[i] instanceof PlaceholderItemImpl)
        return false; 
      if (items[i] instanceof OtherChildrenItemImpl)
        return false; 
    } 
    return true;
  }
  
  /**
   * Hides the chain between the shallowest and the deepest selected node. The items holding those
   * two nodes become the visible ends; an end that is itself a skipped item is first replaced by a
   * normal item for its node. The middle nodes go into a new expanded skipped item, which becomes
   * the only child of the first end and holds the last end as its only child. Example: nodes
   * n1..n5 give n1, then skipped {n2, n3, n4}, then n5.
   */
  private SkippedChildrenItemImpl combineToSkippedChildren(TreeModelItemImpl[] items, Object[] nodes) {
    sortNodesByDepth(nodes);
    TreeModelItemImpl firstItem = null;
    TreeModelItemImpl lastItem = null;
    Object firstNode = nodes[0];
    Object lastNode = nodes[nodes.length - 1];
    for (TreeModelItemImpl item : items) {
      if (item.containsNode(firstNode)) {
        assert firstItem == null;
        firstItem = item;
      } 
      if (item.containsNode(lastNode)) {
        assert lastItem == null;
        lastItem = item;
      } 
    } 
    assert firstItem != null;
    assert lastItem != null;
    assert firstItem != lastItem;
    // The new item takes the skipped item's slot in the parent's array.
    if (firstItem instanceof SkippedChildrenItemImpl) {
      TreeModelItemImpl parent = firstItem.getParent();
      NormalItemImpl newFirstItem = new NormalItemImpl(parent, firstItem.getIndex(), firstNode, provider.hasChildren(firstNode), provider.hasSubNodes(firstNode), provider.isSubNode(nodes[1]));
      TreeModelItemImpl[] siblings = firstItem.getSiblings(this);
      assert siblings[firstItem.getIndex()] == firstItem;
      assert parent.showsSubItems() == newFirstItem.isSubItem();
      siblings[firstItem.getIndex()] = newFirstItem;
      parent.setSubsOrChildren(siblings);
      firstItem = newFirstItem;
    } 
    // The skipped item's existing children are moved under the new item for the last node.
    if (lastItem instanceof SkippedChildrenItemImpl) {
      NormalItemImpl newLastItem = new NormalItemImpl(lastItem.getParent(), 0, lastNode, provider.hasChildren(lastNode), provider.hasSubNodes(lastNode), lastItem.showsSubItems());
      TreeModelItemImpl[] subsOrChildren = lastItem.getSubsOrChildren();
      for (int i = 0; i < subsOrChildren.length; i++)
        subsOrChildren[i].setParent(newLastItem); 
      lastItem = newLastItem;
    } 
    Object[] skippedNodes = new Object[nodes.length - 2];
    for (int i = 1; i < nodes.length - 1; i++)
      skippedNodes[i - 1] = nodes[i]; 
    SkippedChildrenItemImpl result = new SkippedChildrenItemImpl(firstItem, skippedNodes, firstItem.showsSubItems());
    result.setSubsOrChildren(new TreeModelItemImpl[] { lastItem });
    result.setExpanded(true);
    lastItem.setParent(result);
    // This replaces all other children of the first end, which are no longer shown.
    firstItem.setSubsOrChildren(new TreeModelItemImpl[] { result });
    notifyItemChanged(firstItem, null);
    return result;
  }
  
  /**
   * Sorts shallowest first by walking both parent chains in step until one of them ends. Example:
   * a node one level below a root sorts before a node two levels below; equal depths compare as 0.
   * Each comparison takes time in proportion to the depth.
   */
  private void sortNodesByDepth(Object[] nodes) {
    Arrays.sort(nodes, new Comparator<Object>() {
          public int compare(Object o1, Object o2) {
            Object parent1 = provider.getParent(o1);
            Object parent2 = provider.getParent(o2);
            while (parent1 != null) {
              if (parent2 == null)
                return 1; 
              parent1 = provider.getParent(parent1);
              parent2 = provider.getParent(parent2);
            } 
            return (parent2 == null) ? 0 : -1;
          }
        });
  }
  
  /**
   * Reads what write wrote: version, saved-state flag and state, the column order for version 1 or
   * later, and then an optional title. A column order for a different column count is ignored. The
   * title is read only when data remains, so streams without it still load. Must run before roots
   * are created.
   */
  public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
    int version = reader.readVersion(0, VERSION);
    boolean initStateAvailable = reader.readBoolean();
    defaultState = !initStateAvailable;
    if (initStateAvailable) {
      InitialState readState = new InitialState(reader, reporter);
      // Set under the model's lock, which copy also holds while it reads this field.
      synchronized (this) {
        initialState = readState;
      } 
    } 
    if (version >= 1) {
      int nrCols = reader.readInt32();
      int[] tmpColumnsOrder = new int[nrCols];
      for (int i = 0; i < nrCols; i++)
        tmpColumnsOrder[i] = reader.readInt32(); 
      if (provider.getColumnSpec().getNrOfColumns() == nrCols)
        columnsOrder = tmpColumnsOrder; 
    } 
    if (reader.hasNext()) {
      boolean hasTitle = reader.readBoolean();
      title = hasTitle ? reader.readString() : null;
    } 
    assert roots == null;
  }
  
  public String getIconKey() { return provider.getIconKey(); }
  
  public String getTitle() {
    if (title != null)
      return title; 
    return provider.getTitle();
  }
  
  public void setTitle(String title) { this.title = title; }
  
  /**
   * Captures the live tree as saved state in a foreground task. Returns null when there are no
   * roots, when the spec has no unique columns, or when the task does not run.
   */
  private InitialState getState() {
    synchronized (this) {
      if (roots == null)
        return null; 
    } 
    final InitialState[] state = new InitialState[1];
    if (!runForegroundTask(new Runnable() {
          public void run() {
            IntArrayList nodeParentIndices = new IntArrayList();
            IntArrayList nodePositions = new IntArrayList();
            ScreenViewState viewState = null;
            ObjectIdToIntHashSet nodeIndices = getNodesToWrite(nodeParentIndices, nodePositions);
            // Without unique columns nodes cannot be named, so state[0] stays null.
            if (nodeIndices == null)
              return; 
            IntArrayList itemData = new IntArrayList();
            getItemData(itemData, nodeIndices);
            if (viewer instanceof ScreenModelViewer) {
              ScreenModelViewer screenViewer = (ScreenModelViewer)viewer;
              viewState = screenViewer.getViewState();
            } 
            state[0] = new InitialState(nodeParentIndices, nodePositions, itemData, viewState, getColumnVisibility(), sortHistory);
          }
        }))
      return null; 
    return state[0];
  }
  
  /**
   * Writes the version, a flag followed by the saved state, the column count and order, then a
   * flag followed by the title. A pending saved state is written as it is; otherwise the live tree
   * is captured first.
   */
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    writer.writeVersion(VERSION);
    InitialState state = (initialState == null) ? getState() : initialState;
    if (state != null) {
      writer.writeBoolean(true);
      state.write(writer, reporter);
    } else {
      writer.writeBoolean(false);
    } 
    writer.writeInt32(columnsOrder.length);
    for (int i = 0; i < columnsOrder.length; i++) {
      reporter.reportNextOrThrow();
      writer.writeInt32(columnsOrder[i]);
    } 
    writer.writeBoolean((title != null));
    if (title != null)
      writer.writeString(title); 
  }
  
  /**
   * Work units for write: one per node record and per item-data int of the state, or one per
   * column when there is no state.
   */
  public long calculateWriteWork() {
    InitialState state = (initialState == null) ? getState() : initialState;
    if (state == null)
      return columnsOrder.length; 
    return state.calculateWriteWork();
  }
  
  /**
   * Orders nodes by the unique columns in turn, with the first non-zero result deciding. A pair in
   * which either entry is missing counts as equal for that column. Saving and loading use the same
   * comparator, so saved positions stay stable whatever the display sort.
   */
  private Comparator<Object> getUniqueComparator(final int[] uniqueColumns) {
    return new Comparator<Object>() {
        public int compare(Object o1, Object o2) {
          int compareResult = 0;
          for (int i = 0; i < uniqueColumns.length; i++) {
            UniqueEntry e1 = (UniqueEntry)provider.getEntry(o1, uniqueColumns[i]);
            UniqueEntry e2 = (UniqueEntry)provider.getEntry(o2, uniqueColumns[i]);
            if (e1 != null && e2 != null)
              compareResult = e1.compareToUnique(e2); 
            if (compareResult != 0)
              return compareResult; 
          } 
          return compareResult;
        }
      };
  }
  
  /**
   * Numbers every node met by the full iterator, in visit order, recording for each node its
   * parent's number and its position among its siblings. Returns null when there are no roots or
   * no unique columns. A node's provider parent must already be numbered when the node is reached,
   * as addNode asserts.
   */
  private ObjectIdToIntHashSet getNodesToWrite(IntArrayList parentIndices, IntArrayList positions) {
    if (roots == null)
      return null; 
    int[] uniqueColums = getSpec().getUniqueColumns();
    if (uniqueColums.length == 0)
      return null; 
    Comparator<Object> comparator = getUniqueComparator(uniqueColums);
    // Same sorted-sibling scheme as createNodesForInitialState, so a saved position picks the same
    // node when it is read back.
    Object[] sortedRoots = provider.getRootNodes().clone();
    Arrays.sort(sortedRoots, comparator);
    HashMap<Object, Object[]> sortedSiblings = new HashMap<Object, Object[]>();
    HashMap<Object, Object[]> sortedSubSiblings = new HashMap<Object, Object[]>();
    ObjectIdToIntHashSet nodeInidices = new ObjectIdToIntHashSet(0.25D);
    for (TreeModelFullForwardIterator it = new TreeModelFullForwardIterator(this); it.hasNext(); ) {
      TreeModelItem item = it.next();
      if (item instanceof NormalItemImpl) {
        NormalItemImpl normalItem = (NormalItemImpl)item;
        Object node = normalItem.getNode();
        addNode(node, nodeInidices, parentIndices, positions, comparator, sortedRoots, sortedSiblings, sortedSubSiblings);
        continue;
      } 
      if (item instanceof MultiItemImpl) {
        MultiItemImpl multiItem = (MultiItemImpl)item;
        for (Object node : multiItem.getNodes())
          addNode(node, nodeInidices, parentIndices, positions, comparator, sortedRoots, sortedSiblings, sortedSubSiblings); 
      } 
    } 
    return nodeInidices;
  }
  
  /**
   * Records one node: its parent's number (-1 for roots) and its position among its siblings in
   * unique order. The position is stored as i for a root or child and as -i-1 for a sub node.
   * Example: a sub node third in its sorted list is stored as -3. The node then gets the next
   * number.
   */
  private void addNode(Object node, ObjectIdToIntHashSet nodeIndices, IntArrayList parentIndices, IntArrayList positions, Comparator<Object> comparator, Object[] sortedRoots, HashMap<Object, Object[]> sortedSiblings, HashMap<Object, Object[]> sortedSubSiblings) {
    Object[] siblings;
    Object parent = provider.getParent(node);
    boolean isSubNode = false;
    if (parent == null) {
      siblings = sortedRoots;
    } else if (provider.isSubNode(node)) {
      siblings = sortedSubSiblings.get(parent);
      if (siblings == null) {
        siblings = provider.getSubNodes(parent);
        if (siblings.length > 1) {
          siblings = siblings.clone();
          Arrays.sort(siblings, comparator);
          sortedSubSiblings.put(parent, siblings);
        } 
      } 
      isSubNode = true;
    } else {
      siblings = sortedSiblings.get(parent);
      if (siblings == null) {
        siblings = provider.getChildren(parent);
        if (siblings.length > 1) {
          siblings = siblings.clone();
          Arrays.sort(siblings, comparator);
          sortedSiblings.put(parent, siblings);
        } 
      } 
    } 
    if (parent == null) {
      parentIndices.push(-1);
    } else {
      assert nodeIndices.contains(parent);
      parentIndices.push(nodeIndices.get(parent));
    } 
    // A node that is missing from its siblings pushes no position.
    int i = 0;
    while (i < siblings.length) {
      if (siblings[i] == node) {
        if (isSubNode) {
          positions.push(-i - 1);
          break;
        } 
        positions.push(i);
        break;
      } 
      i++;
    } 
    // Parent indices and positions must stay the same length; a mismatch logs a warning through
    // Trace and fails the assertion.
    if (parentIndices.size() != positions.size())
      Trace.warn("HALLO FEHLER"); 
    assert parentIndices.size() == positions.size();
    // Numbers follow insertion order, which matches the record index createNodesForInitialState
    // uses.
    nodeIndices.add(node, nodeIndices.size());
  }
  
  /**
   * Writes one record per item, in full-iterator order, in the layout setupInititalItems reads.
   * Items are numbered as they are written, so children can name their parent. Example with no
   * other bits set: an other-children child of item 0 holding nodes 4 and 7 gives [0, 0x240, 2, 4,
   * 7].
   */
  private void getItemData(IntArrayList itemData, ObjectIdToIntHashSet nodeIndices) {
    TreeModelFullForwardIterator it = new TreeModelFullForwardIterator(this);
    ObjectIdToIntHashSet itemIndices = new ObjectIdToIntHashSet();
    int itemIndex = 0;
    while (it.hasNext()) {
      TreeModelItemImpl item = (TreeModelItemImpl)it.next();
      int state = 0;
      if (item.isExpanded()) {
        TreeModelItem[] children = item.getSubsOrChildren();
        // An item whose only child is a placeholder is saved as collapsed, so a restore does not
        // reopen an item whose nodes were never built.
        if (children.length > 1 || !(children[0] instanceof PlaceholderItemImpl))
          state |= EXPANDED_STATE; 
      } 
      if (item.isSelected())
        state |= SELECTED_STATE; 
      if (item.showsSubItems())
        state |= SHOWS_SUB_ITEMS_STATE; 
      if (item.hasChildren())
        state |= HAS_CHILDREN; 
      if (item.hasSubItems())
        state |= HAS_SUB_ITEMS; 
      if (item.getParent() == null) {
        state |= ROOT_ITEM;
      } else if (item.isSubItem()) {
        state |= SUB_ITEM;
      } else {
        state |= CHILD_ITEM;
      } 
      TreeModelItemImpl parent = item.getParent();
      int parentItemIndex = -1;
      if (parent != null) {
        assert itemIndices.contains(parent);
        parentItemIndex = itemIndices.get(parent);
      } 
      itemData.push(parentItemIndex);
      if (item instanceof NormalItemImpl) {
        NormalItemImpl normalItem = (NormalItemImpl)item;
        Object node = normalItem.getNode();
        assert nodeIndices.contains(node);
        itemData.push(state | NORMAL_ITEM);
        itemData.push(nodeIndices.get(node));
      } else if (item instanceof OtherChildrenItemImpl) {
        OtherChildrenItemImpl otherItem = (OtherChildrenItemImpl)item;
        Object[] nodes = otherItem.getNodes();
        itemData.push(state | OTHER_CHILDREN_ITEM);
        itemData.push(nodes.length);
        for (int i = 0; i < nodes.length; i++) {
          assert nodeIndices.contains(nodes[i]);
          itemData.push(nodeIndices.get(nodes[i]));
        } 
      } else {
        SkippedChildrenItemImpl skippedItem = (SkippedChildrenItemImpl)item;
        Object[] nodes = skippedItem.getNodes();
        itemData.push(state | SKIPPED_ITEM);
        itemData.push(nodes.length);
        for (int i = 0; i < nodes.length; i++) {
          assert nodeIndices.contains(nodes[i]);
          itemData.push(nodeIndices.get(nodes[i]));
        } 
      } 
      // Item numbers match positions in the items list that setupInititalItems builds.
      itemIndices.add(item, itemIndex);
      itemIndex++;
    } 
  }
  
  public boolean isModifiable() { return true; }
  
  /**
   * Exports a copy bound to a new XmlModelViewer, leaving this model's viewer and renderers as
   * they are.
   */
  public XmlTreeExporter getXmlExporter(boolean selectedOnly) {
    XmlModelViewer xmlViewer = new XmlModelViewer();
    TypedTreeModelImpl xmlModel = copy(xmlViewer);
    return new XmlTreeExporter(xmlModel, selectedOnly);
  }
  
  /**
   * Mirrors the node-creation progress message into the placeholder's text, notifying listeners
   * only when the text changes; it never asks to cancel.
   */
  private final class ItemCreationListener implements ProgressReporterListener {
    private final PlaceholderItemImpl placeholderItem;
    
    public ItemCreationListener(PlaceholderItemImpl item) { placeholderItem = item; }
    
    public boolean report(ProgressReporter reporter) {
      String newText = reporter.getActualMessage();
      if (newText != null && !placeholderItem.getText().equals(newText)) {
        placeholderItem.setText(newText);
        notifyItemChanged(placeholderItem, null);
      } 
      return true;
    }
    
    public void notifyFinished(ProgressReporter reporter) {}
    
    public boolean shouldCancel() { return false; }
  }
  
  /**
   * Saved tree: parallel node records (parent index and position), item data, an optional view
   * state, the visibility spec and the sort history. The reading constructor and write share one
   * layout: version, node count, record pairs, item-data size and ints, view-state flag and body,
   * visibility string, sort history.
   */
  private static class InitialState {
    private static final int STATE_VERSION = 0;
    
    private IntArrayList parentIndices;
    
    private IntArrayList positions;
    
    private IntArrayList itemData;
    
    private ScreenViewState viewState;
    
    private String columnVisibility;
    
    private SortHistory sortHistory;
    
    public InitialState(IntArrayList parentIndices, IntArrayList positions, IntArrayList itemData, ScreenViewState viewState, String columnVisibility, SortHistory sortHistory) {
      this.parentIndices = parentIndices;
      this.positions = positions;
      this.itemData = itemData;
      this.viewState = viewState;
      this.columnVisibility = columnVisibility;
      this.sortHistory = sortHistory;
    }
    
    public InitialState(ResourceReader reader, ProgressReporter reporter) throws IOException {
      reader.readVersion(0, STATE_VERSION);
      parentIndices = new IntArrayList();
      positions = new IntArrayList();
      itemData = new IntArrayList();
      int nrOfNodes = reader.readInt32();
      reporter.setMessage(I18n.___2("Reading the tree model ... (<%> %)"));
      reporter.addToMaximumWork(nrOfNodes);
      // Each node record counts as one work unit, and reading stops with
      // OperationCanceledException once reportNext returns false. Item-data ints are not reported.
      for (int i = 0; i < nrOfNodes; i++) {
        if (!reporter.reportNext())
          throw new OperationCanceledException(); 
        parentIndices.push(reader.readInt32());
        positions.push(reader.readInt32());
      } 
      int itemDataSize = reader.readInt32();
      for (int i = 0; i < itemDataSize; i++)
        itemData.push(reader.readInt32()); 
      if (reader.readBoolean())
        viewState = new ColumnViewState(reader); 
      columnVisibility = reader.readString();
      sortHistory = new SortHistory(reader, reporter);
    }
    
    public IntArrayList getParentIndices() { return parentIndices; }
    
    public IntArrayList getPositions() { return positions; }
    
    public IntArrayList getItemData() { return itemData; }
    
    public ScreenViewState getViewState() { return viewState; }
    
    public String getColumnVisibility() { return columnVisibility; }
    
    public SortHistory getSortHistory() { return sortHistory; }
    
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
      writer.writeVersion(STATE_VERSION);
      int nrOfNodes = positions.size();
      int itemDataSize = itemData.size();
      writer.writeInt32(nrOfNodes);
      reporter.setMessage(I18n.___2("Writing the tree model ... (<% %>)"));
      // The work covers every record and every item-data int, matching calculateWriteWork.
      reporter.addToMaximumWork((nrOfNodes + itemDataSize));
      for (int i = 0; i < nrOfNodes; i++) {
        reporter.reportNextOrThrow();
        writer.writeInt32(parentIndices.get(i));
        writer.writeInt32(positions.get(i));
      } 
      writer.writeInt32(itemDataSize);
      for (int i = 0; i < itemDataSize; i++) {
        reporter.reportNextOrThrow();
        writer.writeInt32(itemData.get(i));
      } 
      // A true flag makes the reading constructor read a ColumnViewState body.
      writer.writeBoolean((viewState != null));
      if (viewState instanceof ColumnViewState)
        viewState.write(writer, reporter); 
      writer.writeString(columnVisibility);
      sortHistory.write(writer, reporter);
    }
    
    public long calculateWriteWork() { return (positions.size() + itemData.size()); }
  }
  
  /**
   * For each selected node that is a ValueTreeNodeBase, returns its path from the roots in an
   * array as long as its depth; other nodes are skipped. The arrays are built by reflection from
   * the component types of type's class, so a String[][] argument yields String[n][] with String
   * rows.
   */
  @Override
  protected <R> R[][] getSelectedPaths(R[][] type) {
    Object[] selected = getSelectedNodes();
    ArrayList<ValueTreeNodeBase<R, ?>> nodes = new ArrayList<ValueTreeNodeBase<R, ?>>();
    for (int i = 0; i < selected.length; i++) {
      Object node = selected[i];
      if (node instanceof ValueTreeNodeBase)
        nodes.add((ValueTreeNodeBase)selected[i]); 
    } 
    R[][] result = (R[][])(Object[][])Array.newInstance(type.getClass().getComponentType(), nodes.size());
    for (int i = 0; i < result.length; i++) {
      result[i] = (R[])(Object[])Array.newInstance(type.getClass().getComponentType().getComponentType(), nodes.get(i).getDepth());
      nodes.get(i).fillInPathFromRoots(result[i]);
    } 
    return result;
  }
  
  /**
   * Always returns an empty array with the runtime component type of the given array.
   */
  @Override
  protected <R> R[] getSelectedRowTypes(R[] rowTypeArray) { return (R[])(Object[])Array.newInstance(rowTypeArray.getClass().getComponentType(), 0); }
}
