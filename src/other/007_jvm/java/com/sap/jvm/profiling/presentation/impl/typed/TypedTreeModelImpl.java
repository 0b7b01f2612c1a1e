/*
 * Presents the nodes of a TypedTreeProvider as a tree of display items for a ModelViewer. The
 * display items are normal items, placeholders, other-children items and skipped-children items.
 * createRoots builds the provider data on a background task, then installs the root items and
 * tells listeners on a foreground task. Expands that need new provider data show a placeholder
 * until a background task has created the nodes. Sorting replays a SortHistory over every expanded
 * level; under a descending primary sort, small trailing children can fold into one other-children
 * item, and chains of first children can collapse into a skipped-children item. For persistence,
 * the tree is captured as an InitialState that read stores, removeViewer captures, write emits and
 * the next createRoots rebuilds.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.xml.XmlTypedTreeViewerImpl;
import com.sap.jvm.profiling.presentation.typed.ColumnBasedModel;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.EntryRenderer;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TreeAutoExpander;
import com.sap.jvm.profiling.presentation.typed.TreeChildCombiner;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.TypedModelRenderer;
import com.sap.jvm.profiling.presentation.typed.TypedModelRendererFactory;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeProvider;
import com.sap.jvm.profiling.presentation.typed.XmlTypedModelViewer;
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

/**
 * Most item-tree mutations here are not synchronized and are expected to run in the caller's
 * (foreground) context. Every listener callback is posted through runForegroundTask, one task per
 * listener.
 */
public final class TypedTreeModelImpl extends AbstractSelectableColumnBasedModel implements TypedTreeModel, TypedModelListener{

    // bit flags of the persisted item state
    private static final int EXPANDED_STATE = 1;
    private static final int SELECTED_STATE = 2;
    private static final int SHOWS_SUB_ITEMS_STATE = 4;
    /**
     * Structure bits: HAS_CHILDREN and HAS_SUB_ITEMS are handed to the restored item's constructor
     * and are not recomputed from the provider.
     */
    private static final int HAS_CHILDREN = 8;
    private static final int HAS_SUB_ITEMS = 16;
    /**
     * Exactly one of NORMAL_ITEM, OTHER_CHILDREN_ITEM or SKIPPED_ITEM is set per record, and it
     * selects the record layout in setupInititalItems.
     */
    private static final int NORMAL_ITEM = 32;
    private static final int OTHER_CHILDREN_ITEM = 64;
    private static final int SKIPPED_ITEM = 128;
    /**
     * Position bits: ROOT_ITEM, CHILD_ITEM or SUB_ITEM tells which array of the parent the
     * restored item is appended to. For example, an expanded, selected root normal item with
     * children is stored as 1|2|8|256|32 = 299.
     */
    private static final int ROOT_ITEM = 256;
    private static final int CHILD_ITEM = 512;
    private static final int SUB_ITEM = 1024;

    /**
     * Null until createRootsImpl installs items and again after removeViewer. getRootItems hides
     * this null behind an empty array.
     */
    private NormalItemImpl[] roots;
    private final TypedTreeProvider<?> provider;
    /**
     * renderer stays null until a viewer is attached. entryRenderers holds one renderer per
     * column, chosen by column type; it is refilled by the copy constructor, setViewer and
     * changeTheme, and cleared by removeViewer.
     */
    private TypedModelRenderer renderer;    private final EntryRenderer[] entryRenderers;
    /**
     * Guarded by synchronizing on the list itself. Notifications iterate over a snapshot from
     * getListenerCopy.
     */
    private final ArrayList<TreeModelListener> listeners;
    /**
     * Consulted only by addOtherChildren, and only when the primary sort is descending.
     */
    private final TreeChildCombiner combiner;
    /**
     * Replaced by the restored history in createRootsImpl, and by a fresh one if the column count
     * no longer matches.
     */
    private SortHistory sortHistory;
    
    /**
     * start() is called once per downward walk, so each expand gets its own expander state.
     */
    private final TreeAutoExpander autoExpander;
    /**
     * The spec string last applied. columnVisibility is the per-column flag array that the column
     * spec derives from it.
     */
    private String visibleSets;
    private boolean[] columnVisibility;
    
    /**
     * Placeholders are cached per item so that repeated expands of the same item reuse one
     * placeholder object. Children and sub items use separate maps because an item can switch
     * sides through toggleItem.
     */
    private final HashMap<NormalItemImpl, PlaceholderItemImpl> childPlaceholder;
    private final HashMap<NormalItemImpl, PlaceholderItemImpl> subItemPlaceholders;
    /**
     * Pending state to rebuild on the next createRoots. It is set by read and by removeViewer, and
     * cleared once createRootsImpl has applied it.
     */
    private InitialState initialState;
    private ModelViewer viewer;
    private String title;

    
    /**
     * Builds a model with no task manager, viewer or renderer; a viewer must be attached through
     * setViewer before anything is rendered. The default visible column sets and default sorts of
     * the column spec are applied at construction.
     */
    TypedTreeModelImpl(TypedTreeProvider<?> provider, ResourceName name){
        super(null, name, provider.getColumnSpec());
        TypedColumnSpec spec = provider.getColumnSpec();
        this.provider = provider;
        this.renderer = null;
        this.entryRenderers = new EntryRenderer[provider.getColumnSpec().getNrOfColumns()];
        this.roots = null;
        this.viewer = null;
        this.listeners = new ArrayList<TreeModelListener>();
        // The two constructors pass different values to the child combiner, so a copy combines
        // children differently from the model it was copied from.
        this.combiner = new TypedTreeChildCombiner(0.9);
        this.sortHistory = new SortHistory(spec.getNrOfColumns());
        this.autoExpander = new TypedTreeAutoExpander(0.95);
        this.childPlaceholder = new HashMap<NormalItemImpl, PlaceholderItemImpl>();
        this.subItemPlaceholders = new HashMap<NormalItemImpl, PlaceholderItemImpl>();
        this.columnVisibility = new boolean[spec.getNrOfColumns()];
        setColumnVisibility(provider.getColumnSpec().getDefaultVisibleSets(), false);
        // Each default sort is recorded in spec order, one notifySortPerformed call per default
        // sort.
        for(int i = 0; i < spec.getNrOfDefaultSorts(); i++){
            int column = spec.getDefaultSortColumn(i);
            sortHistory.notifySortPerformed(column, spec.getDefaultSortDirection(column));
        }
    }
    
    /**
     * Used only by copy. viewer must be non-null because its task manager is read at once. The
     * given roots, history and pending state are taken over as passed.
     */
    private TypedTreeModelImpl(TypedTreeProvider<?> provider, RendererThemeSpec themeSpec, NormalItemImpl[] roots,
                               SortHistory sortHistory, ModelViewer viewer, InitialState initialState){
        super(viewer.getTaskManager(), null, provider.getColumnSpec());
        this.provider = provider;
        this.renderer = TypedModelRendererFactory.get(viewer, themeSpec, this);
        this.entryRenderers = new EntryRenderer[provider.getColumnSpec().getNrOfColumns()];
        this.roots = roots;
        this.viewer = viewer;
        this.initialState = initialState;
        this.listeners = new ArrayList<TreeModelListener>();
        this.combiner = new TypedTreeChildCombiner(0.2);
        this.sortHistory = sortHistory;
        this.autoExpander = new TypedTreeAutoExpander(0.95);
        this.childPlaceholder = new HashMap<NormalItemImpl, PlaceholderItemImpl>();
        this.subItemPlaceholders = new HashMap<NormalItemImpl, PlaceholderItemImpl>();
        this.columnVisibility = new boolean[provider.getColumnSpec().getNrOfColumns()];
        setColumnVisibility(provider.getColumnSpec().getDefaultVisibleSets(), false);
        // Resolves one entry renderer per column from the column type, using the renderer made for
        // this viewer and theme.
        for(int i = 0; i < provider.getColumnSpec().getNrOfColumns(); i++){
            entryRenderers[i] = renderer.getRenderer(provider.getColumnSpec().getColumnType(i));
        }
    }

//MODEL IMPLEMENTATION

    
    public synchronized ModelViewer getViewer(){
        return this.viewer;
    }
    
    /**
     * Snapshotting under the lock lets listeners be added or removed while notification tasks are
     * still queued.
     */
    private ArrayList<TreeModelListener> getListenerCopy(){
        ArrayList<TreeModelListener> result;
        synchronized(listeners){
            result = new ArrayList<TreeModelListener>(listeners);
        }
        return result;
    }
    
    /**
     * The same exception, or null on success, goes to every listener.
     */
    private void notifyRootsCreated(final IOException exception){
        for(final TreeModelListener listener : getListenerCopy()){
            runForegroundTask(new Runnable(){
                public void run(){
                    listener.rootsCreated(TypedTreeModelImpl.this, exception);
                }
            });
        }
    }

    private void notifyItemChanged(final TreeModelItem item, final IOException exception){
        for(final TreeModelListener listener : getListenerCopy()){
            runForegroundTask(new Runnable(){
                public void run(){
                    listener.itemChanged(TypedTreeModelImpl.this, item, exception);
                }
            });
        }
    }

    private void notifyTreeChanged(){
        for(final TreeModelListener listener : getListenerCopy()){
            runForegroundTask(new Runnable(){
                public void run(){
                    listener.treeChanged(TypedTreeModelImpl.this);
                }
            });
        }
    }

    /**
     * Skipped when there are no roots. The selected items are collected when each foreground task
     * runs, not when it is posted.
     */
    private void notifySelectionChanged(){
        if (roots == null){
            return;
        }
        for(final TreeModelListener listener : getListenerCopy()){
            runForegroundTask(new Runnable(){
                public void run(){
                    listener.selectionChanged(TypedTreeModelImpl.this, getSelectedItems());
                }
            });
        }
    }

    private void notifyViewerChanged(final ModelViewer oldViewer, final ModelViewer newViewer){
        for(final TreeModelListener listener : getListenerCopy()){
            runForegroundTask(new Runnable(){
                public void run(){
                    listener.viewerChanged(TypedTreeModelImpl.this, oldViewer, newViewer);
                }
            });
        }
    }

    /**
     * Only clears the expanded flag; the children stay attached, so a later expand reuses them
     * because expandItemAlreadyCreated creates items only when the array is empty.
     */
    public void collapseItem(TreeModelItem item){
        if (item.isExpanded()){
            TreeModelItemImpl itemImpl = (TreeModelItemImpl) item;
            itemImpl.setExpanded(false);
            notifyItemChanged(item, null);
        }
    }

    public ResourceName[] getDependents(){
        return null;
    }

    /**
     * Precondition: no roots exist. The provider creates its roots and, if a pending state exists,
     * the recorded nodes are resolved, both on a background task. Items are installed on a
     * foreground task, and listeners are told about success or failure afterwards.
     */
    public void createRoots(){
        assert roots == null;
        runBackgroundTask(new Runnable(){
            public void run(){
                final ProgressReporter reporter = getRootCreationProgressReporter();
                IOException createException = null;
                try{
                    // The provider's rootsCreated callback below is invoked only when neither this
                    // step nor the restore step failed.
                    provider.createRoots(reporter);
                }
                catch(IOException e){
                    createException = e;
                }
                catch(Throwable t){
                    createException = new IOException("Could not create the tree roots");
                    createException.initCause(t);
                }
                Object[] initalNodes = null;
                // A failure in resolving the saved nodes is reported the same way as a provider
                // failure, and no items are installed.
                if (createException == null && TypedTreeModelImpl.this.initialState != null){
                    try{
                        initalNodes = createNodesForInitialState(reporter);
                    }
                    catch(IOException e){
                        createException = e;
                    }
                    catch(Throwable t){
                        createException = new IOException("Could not create the nodes");
                        createException.initCause(t);
                    }
                }
                if (createException == null){
                    provider.rootsCreated();
                }
                final IOException finalCreateException = createException;
                final Object[] finalInitialNodes = initalNodes;
                // If the foreground task is not accepted, the reporter is still finished so the
                // progress does not stay open.
                if(!runForegroundTask(new Runnable(){
                    public void run(){
                        if (finalCreateException == null){
                            createRootsImpl(finalInitialNodes);
                        }
                        reporter.finish();
                        notifyRootsCreated(finalCreateException);
                    }
                })){
                    reporter.finish();
                }
            }
        });
    }
    
    /**
     * Clears the expanded flag on every item the forward iterator yields, then sends a single
     * treeChanged instead of one event per item.
     */
    public void collapseAll() {
        TreeModelForwardIterator it = new TreeModelForwardIterator(this);
        while(it.hasNext()){
            TreeModelItemImpl item = (TreeModelItemImpl) it.next();
            item.setExpanded(false);
        }
        
        notifyTreeChanged();
    }

    /**
     * Turns the saved (parent index, position) pairs back into provider nodes. Positions count
     * into siblings ordered by the unique-column comparator, so they do not depend on the display
     * sort. Nodes are resolved in order, and a parent must precede its children. Children or sub
     * nodes that are not yet created are created here on the calling thread.
     */
    private Object[] createNodesForInitialState(ProgressReporter reporter) throws IOException{
        int[] uniqueColumns = getSpec().getUniqueColumns();
        // Without unique columns no stable position exists, so nothing is resolved.
        // getNodesToWrite refuses to save in this case too.
        if(uniqueColumns.length == 0){
            return new Object[0];
        }
        Comparator<Object> comparator = getUniqueComparator(uniqueColumns);
        IntArrayList parentIndices = initialState.getParentIndices();
        IntArrayList positions = initialState.getPositions();
        // The clone keeps the provider's root array in its own order.
        Object[] sortedRoots = provider.getRootNodes().clone();
        Arrays.sort(sortedRoots, comparator);
        HashMap<Object, Object[]> sortedSiblings = new HashMap<Object, Object[]>();
        HashMap<Object, Object[]> sortedSubSiblings = new HashMap<Object, Object[]>();
        int nrOfNodes = parentIndices.size();
        Object[] nodes = new Object[nrOfNodes];
        for(int i = 0; i < nrOfNodes; i++){
            Object parent = null;
            int parentIndex = parentIndices.get(i);
            int position = positions.get(i);
            // A negative parent index marks a root node. A parent index that points past the
            // array, or at a node not yet resolved, makes the saved data unusable.
            if (parentIndex >= 0){
                if (parentIndex >= nodes.length){
                    throw new IOException("parent index too large");
                }
                parent = nodes[parentIndex];
                if (parent == null){
                    throw new IOException("missing parent");
                }
            }
            Object[] siblings;
            if(position < 0){
                if (!provider.hasSubNodes(parent)){
                    throw new IOException("missing sub nodes");
                }
                if (!provider.hasCreatedSubNodes(parent)){
                    provider.createSubNodes(parent, reporter);
                }
                // Decodes sub-node positions saved as -i-1. For example, -1 gives index 0 and -3
                // gives index 2.
                position = -position - 1;
                siblings = sortedSubSiblings.get(parent);
                if (siblings == null){
                    siblings = provider.getSubNodes(parent);
                    // Sorted sibling arrays are cached per parent. A single-element array needs no
                    // sorting and is used directly without caching.
                    if (siblings.length > 1){
                        siblings = siblings.clone();
                        Arrays.sort(siblings, comparator);
                        sortedSubSiblings.put(parent, siblings);
                    }
                }
            }
            else if(parent == null){
                siblings = sortedRoots;
            }
            else{
                if (!provider.hasChildren(parent)){
                    throw new IOException("missing children");
                }
                if (!provider.hasCreatedChildren(parent)){
                    provider.createChildren(parent, reporter);
                }
                siblings = sortedSiblings.get(parent);
                if (siblings == null){
                    siblings = provider.getChildren(parent);
                    if (siblings.length > 1){
                        siblings = siblings.clone();
                        Arrays.sort(siblings, comparator);
                        sortedSiblings.put(parent, siblings);
                    }
                }
            }
            // A position beyond the sibling count raises an index exception here, which
            // createRoots wraps into an IOException.
            nodes[i] = siblings[position];
        }
        return nodes;
    }

    /**
     * Rebuilds items from flat records in itemData. A normal record is [parentItemIndex, state,
     * nodeIndex]. An other-children or skipped record is [parentItemIndex, state, count, nodeIndex
     * × count]. For example, [4, 64|512, 2, 7, 8] is an other-children child of item 4 holding
     * nodes 7 and 8. Parents must be recorded before their children because parent indices refer
     * to items already rebuilt.
     */
    private void setupInititalItems(Object[] nodes){
        ArrayList<TreeModelItemImpl> items = new ArrayList<TreeModelItemImpl>();
        IntArrayList itemData = initialState.getItemData();
        int itemDataSize = itemData.size();
        int index = 0;
        while(index < itemDataSize){
            int state = itemData.get(index + 1);
            boolean hasChildren = (state & HAS_CHILDREN) != 0;
            boolean hasSubItems = (state & HAS_SUB_ITEMS) != 0;
            boolean isSubItem = (state & SUB_ITEM) != 0;
            boolean isRoot = (state & ROOT_ITEM) != 0;
            int parentIndex = itemData.get(index);
            TreeModelItemImpl parent = null;
            if (parentIndex >= 0){
                parent = items.get(parentIndex);
            }
            // Records are appended in order, so an item's index is the current length of the array
            // it joins.
            int itemIndex = -1;
            if (parent == null){
                assert isRoot;
                itemIndex = roots.length;
            }
            else if (isSubItem){
                itemIndex = parent.getSubItems().length;
            }
            else{
                assert (state & CHILD_ITEM) != 0;
                itemIndex = parent.getChildren().length;
            }
            TreeModelItemImpl item;
            if ((state & NORMAL_ITEM) != 0){
                Object node = nodes[itemData.get(index + 2)];
                item = new NormalItemImpl(parent, itemIndex, node, hasChildren, hasSubItems, isSubItem);
                index += 3;
            }
            else if((state & OTHER_CHILDREN_ITEM) != 0){
                int nrOfNodes = itemData.get(index + 2);
                Object[] itemNodes = new Object[nrOfNodes];
                for(int i = 0; i < nrOfNodes; i++){
                    itemNodes[i] = nodes[itemData.get(index + 3 + i)];
                }
                item = new OtherChildrenItemImpl(parent, itemIndex, itemNodes, isSubItem);
                index += 3 + nrOfNodes;
            }
            else{
                // A skipped-children item is always the only child of its parent, so its index
                // must be 0.
                assert (state & SKIPPED_ITEM) != 0;
                assert itemIndex == 0;
                int nrOfNodes = itemData.get(index + 2);
                Object[] itemNodes = new Object[nrOfNodes];
                for(int i = 0; i < nrOfNodes; i++){
                    itemNodes[i] = nodes[itemData.get(index + 3 + i)];
                }
                item = new SkippedChildrenItemImpl(parent, itemNodes, isSubItem);
                index += 3 + nrOfNodes;
            }
            // Each target array is grown by one element per record.
            if (parent == null){
                NormalItemImpl[] newRoots = new NormalItemImpl[roots.length + 1];
                System.arraycopy(roots, 0, newRoots, 0, roots.length);
                newRoots[roots.length] = (NormalItemImpl) item;
                roots = newRoots;
            }
            else if (isSubItem){
                TreeModelItemImpl[] oldSubItems = parent.getSubItems();
                TreeModelItemImpl[] newSubItems = new TreeModelItemImpl[oldSubItems.length + 1];
                System.arraycopy(oldSubItems, 0, newSubItems, 0, oldSubItems.length);
                newSubItems[oldSubItems.length] = item;
                parent.setSubItems(newSubItems);
            }
            else{
                TreeModelItemImpl[] oldChildren = parent.getChildren();
                TreeModelItemImpl[] newChildren = new TreeModelItemImpl[oldChildren.length + 1];
                System.arraycopy(oldChildren, 0, newChildren, 0, oldChildren.length);
                newChildren[oldChildren.length] = item;
                parent.setChildren(newChildren);
            }
            // The state flags are applied after the item is attached to its parent.
            if ((state & EXPANDED_STATE) != 0){
                item.setExpanded(true);
            }
            if ((state & SELECTED_STATE) != 0){
                item.setSelected(true);
            }
            if ((state & SHOWS_SUB_ITEMS_STATE) != 0){
                item.setShowsSubItems(true);
            }
            items.add(item);
        }
        assert index == itemDataSize;
    }
    
    /**
     * Runs on the foreground task from createRoots. The pending-state path rebuilds the saved
     * items, column visibility, sort history and, for screen viewers, the view state, then drops
     * the pending state. Otherwise one unexpanded root item is made per provider root and sorted
     * by the current history.
     */
    private void createRootsImpl(Object[] initialNodes){
        if (initialState != null){
            roots = new NormalItemImpl[0];
            setupInititalItems(initialNodes);
            setColumnVisibility(initialState.getColumnVisibility(), false);
            sortHistory = initialState.getSortHistory();
            // A history recorded for a different column count is replaced by an empty one rather
            // than applied.
            if (sortHistory.getMaxNumberOfColumns() != provider.getColumnSpec().getNrOfColumns()){
                sortHistory = new SortHistory(provider.getColumnSpec().getNrOfColumns());
            }
            if (viewer instanceof ScreenModelViewer){
                ScreenModelViewer screenViewer = (ScreenModelViewer) viewer;
                screenViewer.setViewState(initialState.getViewState());
            }
            initialState = null;
        }
        else{
            Object[] nodes = provider.getRootNodes();
            roots = new NormalItemImpl[nodes.length];
            for (int i = 0; i < roots.length; i++){
                roots[i] = new NormalItemImpl(null, i, nodes[i], provider.hasChildren(nodes[i]), provider.hasSubNodes(nodes[i]), false);
            }
            sortItems(roots);
        }
    }
    
    /**
     * Dissolves the first other-children item into normal items for its nodes and returns a new
     * array. When there is none, it returns the very same array instance, which the identity
     * assertions in this method and in addOtherChildren rely on. For example, [A, B, O(x, y, z)]
     * becomes [A, B, x, y, z] with indices 0 to 4. The sub flag of the new items is taken from the
     * first sibling.
     */
    private TreeModelItemImpl[] removeOtherChildren(TreeModelItemImpl parent, TreeModelItemImpl[] items){
        for(int i = 0; i < items.length; i++){
            TreeModelItem item = items[i];
            if (item.isOtherChildrenItem()){
                OtherChildrenItem ocItem = (OtherChildrenItem) item;
                Object[] nodes = ocItem.getNodes();
                int nrOfNodes = nodes.length;
                TreeModelItemImpl[] newItems = new TreeModelItemImpl[nodes.length + items.length - 1];
                System.arraycopy(items, 0, newItems, 0, i);
                System.arraycopy(items, i + 1, newItems, i + nrOfNodes, items.length - i - 1);
                for(int j = i + 1; j < items.length; j++){
                    newItems[j].setIndex(j);
                }
                boolean isSubItem = items[0].isSubItem();
                for(int j = 0; j < nrOfNodes; j++){
                    newItems[i + j] = new NormalItemImpl(parent, i + j, nodes[j], provider.hasChildren(nodes[j]),
                            provider.hasSubNodes(nodes[j]), isSubItem);
                }
                assert removeOtherChildren(parent, newItems) == newItems;
                return newItems;
            }
        }
        return items;
    }
    
    /**
     * Folds the trailing items into one other-children item. This happens only when there are at
     * least two items, a primary sort exists and that sort is descending. The combiner looks at
     * the primary-column entries and says how many trailing items to fold; fewer than 2 leaves the
     * array unchanged. For example, with 10 items and toCombine = 4, items 0 to 5 are kept and
     * slot 6 becomes an other-children item holding the nodes of items 6 to 9. Every input item
     * must be a normal item.
     */
    private TreeModelItemImpl[] addOtherChildren(TreeModelItemImpl parent, TreeModelItemImpl[] items){
        assert removeOtherChildren(parent, items) == items;
        if (items.length < 2){
            return items;
        }
        if (sortHistory.getNrOfNeededSorts() < 1){
            return items;
        }
        if (sortHistory.getSortingDirection(0) >= 0){
            return items;
        }
        int column = sortHistory.getSortingColumn(0);
        ProviderEntry[] entries = new ProviderEntry[items.length];
        for(int i = 0; i < entries.length; i++){
            assert items[i].isNormalItem();
            entries[i] = provider.getEntry(((NormalItem)items[i]).getNode(), column);
        }
        int toCombine = combiner.getChildrenToCombineDescending(entries);
        if (toCombine < 2){
            return items;
        }
        int uncombined = items.length - toCombine;
        TreeModelItemImpl[] newItems = new TreeModelItemImpl[uncombined + 1];
        System.arraycopy(items, 0, newItems, 0, uncombined);
        Object[] nodes = new Object[toCombine];
        for(int i = 0; i < toCombine; i++){
            nodes[i] = ((NormalItem) items[i + uncombined]).getNode();
        }
        newItems[uncombined] = new OtherChildrenItemImpl(parent, uncombined, nodes, items[0].isSubItem());
        return newItems;
    }
    
    /**
     * Re-sorts an expanded item's shown level, then recurses; collapsed subtrees are skipped and
     * get sorted when they are next expanded. Existing other-children items are dissolved first so
     * that all nodes are ordered together, and are rebuilt only if combineChildren is set.
     */
    private void sortItem(TreeModelItemImpl item, boolean combineChildren){
        if(!item.isExpanded()){
            return;
        }
        TreeModelItemImpl[] items = item.getSubsOrChildren();
        items = removeOtherChildren(item, items);
        sortItems(items);
        if (combineChildren){
            items = addOtherChildren(item, items);
        }
        item.setSubsOrChildren(items);
        for(TreeModelItemImpl curr : items){
            sortItem(curr, combineChildren);
        }
    }
    
    /**
     * Applies the sort history from its last entry back to entry 0, so entry 0 becomes the primary
     * key. Arrays.sort on objects is stable, so keys sorted earlier survive as tie breakers.
     * Entries with column -1 are skipped, and the direction value is used as a multiplier. An
     * other-children item compares before every normal item whatever the direction. After sorting,
     * every item's index is reset to its array position.
     */
    private void sortItems(TreeModelItemImpl[] items){
        if(items.length < 2){
            return;
        }
        final EntryContext context = provider.getEntryContext();
        for(int i = sortHistory.getNrOfNeededSorts() - 1; i >= 0; i--){
            final int column = sortHistory.getSortingColumn(i);
            if (column == -1){
                continue;
            }
            final int multiplier = sortHistory.getSortingDirection(i);
            Arrays.sort(items, new Comparator<TreeModelItem>(){
                public int compare(TreeModelItem i1, TreeModelItem i2){
                    //only normal and other children items are sorted here
                    assert !i1.isPlaceholderItem();
                    assert !i1.isSkippedChildrenItem();
                    assert !i2.isPlaceholderItem();
                    assert !i2.isSkippedChildrenItem();
                    
                    if (i1.isOtherChildrenItem()){
                        assert !i2.isOtherChildrenItem();
                        return -1;
                    }
                    if (i2.isOtherChildrenItem()){
                        return 1;
                    }
                    Object o1 = ((NormalItem)i1).getNode();
                    Object o2 = ((NormalItem)i2).getNode();
                    ProviderEntry e1 = provider.getEntry(o1, column);
                    ProviderEntry e2 = provider.getEntry(o2, column);
                    return multiplier * e1.compareTo(e2, context);
                }
            });
        }
        for(int i = 0; i < items.length; i++){
            items[i].setIndex(i);
        }
    }

    /**
     * Same multi-key stable sort as sortItems, but on provider nodes in the passed array, in
     * place, with the given history.
     */
    private void sortNodes(Object[] nodes, SortHistory history){
        if(nodes.length < 2){
            return;
        }
        final EntryContext context = provider.getEntryContext();
        for(int i = history.getNrOfNeededSorts() - 1; i >= 0; i--){
            final int column = history.getSortingColumn(i);
            if (column == -1){
                continue;
            }
            final int multiplier = history.getSortingDirection(i);
            Arrays.sort(nodes, new Comparator<Object>(){
                public int compare(Object n1, Object n2){
                    ProviderEntry e1 = provider.getEntry(n1, column);
                    ProviderEntry e2 = provider.getEntry(n2, column);
                    return multiplier * e1.compareTo(e2, context);
                }
            });
        }
    }
    
    /**
     * Does nothing if the item is already expanded. Auto-expand is used only when it is requested,
     * the item shows children rather than sub items, and the primary sort is descending; the
     * history is then copied so the background walk works on a fixed order. If provider data is
     * missing, a placeholder is shown and the nodes are created in the background; otherwise the
     * expand happens at once.
     */
    public void expandItem(TreeModelItem item, final boolean combineChildren, final boolean useAutoExpand){
        assert item.isExpandable();
        if (item.isExpanded()){
            return;
        }
        boolean reallyUseExpander = useAutoExpand && !item.showsSubItems() && getSortDirection() < 0;
        final SortHistory currSortHistory = reallyUseExpander ? sortHistory.copy() : null;
        if (needsDataCreationInExpand(item, currSortHistory)){
            // The cast holds because needsDataCreationInExpand answers true only for normal items.
            final NormalItemImpl normalItem = (NormalItemImpl) item;
            {
                //an expand of this item is already running
                TreeModelItem[] children = normalItem.getSubsOrChildren();
                if (children.length == 1 && children[0] instanceof PlaceholderItem){
                    return;
                }
            }
            // The placeholder replaces the current items and the item is marked expanded before
            // any provider work starts, so the viewer shows progress immediately.
            final PlaceholderItemImpl placeholder = getPlaceholderItem(normalItem);
            normalItem.setSubsOrChildren(new TreeModelItemImpl[]{placeholder});
            normalItem.setExpanded(true);
            notifyItemChanged(item, null);
            final ProgressReporter reporter = getNodeCreationProgressReporter();
            // Lets progress messages from node creation show up as the placeholder's text.
            reporter.addListener(new ItemCreationListener(placeholder));
            // If the background task is not accepted, only the reporter is finished; the item
            // stays expanded with its placeholder.
            if(!runBackgroundTask(new Runnable(){
                public void run(){
                    IOException expandException = null;
                    try{
                        ensureNodesForExpand(placeholder, reporter, normalItem.getNode(), currSortHistory);
                    }
                    catch(IOException e){
                        expandException = e;
                    }
                    catch(Throwable t){
                        Trace.error("Could not expand the tree node", t);
                        expandException = new IOException("Could not create the nodes for expand");
                        expandException.initCause(t);
                    }
                    reporter.finish();
                    final IOException finalExpandException = expandException;
                    runForegroundTask(new Runnable(){
                        @SuppressWarnings("synthetic-access")
                        public void run(){
                            // Selection carries over: if the user selected the placeholder, the
                            // first real item is selected once it exists.
                            boolean wasSelected = placeholder.isSelected();
                            if (placeholder.isSubItem()){
                                // The side the placeholder was on is emptied, so
                                // expandItemAlreadyCreated sees no items and builds them from the
                                // provider.
                                normalItem.setSubItems(new NormalItemImpl[0]);
                            }
                            else{
                                normalItem.setChildren(new NormalItemImpl[0]);
                            }
                            if (placeholder.isSubItem() != normalItem.showsSubItems()){
                                //the user toggled the items while the node was created - so we're already expanded
                                return;
                            }
                            // On failure the item is collapsed and inhibitExpand is called, and
                            // the exception is handed to listeners with the change event.
                            if (finalExpandException != null){
                                normalItem.setExpanded(false);
                                normalItem.inhibitExpand();
                            }
                            else{
                                expandItemAlreadyCreated(normalItem, combineChildren, currSortHistory);
                            }
                            notifyItemChanged(normalItem, finalExpandException);
                            if (wasSelected){
                                TreeModelItemImpl[] items = normalItem.getSubsOrChildren();
                                if (items.length > 0){
                                    items[0].setSelected(true);
                                    notifySelectionChanged();
                                }
                            }
                        }
                    });
                }
            })){
                reporter.finish();
            }
        }
        else{
            expandItemAlreadyCreated((TreeModelItemImpl)item, combineChildren, currSortHistory);
            notifyItemChanged(item, null);
        }
    }

    
    /**
     * Tells whether an expand must first create provider nodes. Non-normal items never need it.
     * Sub items need it when their sub nodes are missing. For children, without a history only the
     * first level is checked. With a history, the same first-child chain that ensureNodesForExpand
     * and createSkippedChildrenItem walk is followed, and a missing level anywhere on it makes the
     * answer true.
     */
    private boolean needsDataCreationInExpand(TreeModelItem item, SortHistory history){
        if (!item.isNormalItem()){
            return false;
        }
        NormalItem normalItem = (NormalItem) item;
        if (item.showsSubItems()){
            return !provider.hasCreatedSubNodes(normalItem.getNode());
        }
        else{
            Object parent = normalItem.getNode();
            TreeAutoExpander currExpander = history == null ? null : autoExpander.start();
            while(provider.hasChildren(parent)){
                if (!provider.hasCreatedChildren(parent)){
                    return true;
                }
                if (history == null){
                    return false;
                }
                else{
                    Object[] nodes = provider.getChildren(parent);
                    sortNodes(nodes, history);
                    ProviderEntry[] entries = new ProviderEntry[nodes.length];
                    for(int i = 0; i < nodes.length; i++){
                        entries[i] = provider.getEntry(nodes[i], history.getSortingColumn(0));
                    }
                    // Where the expander stops, the walk ends short of the leaf; it reports true
                    // here, so an expand then takes the background path even though every level it
                    // visited was already created.
                    if(!currExpander.shouldExpandFirstDescending(entries)){
                        return true;
                    }
                    parent = nodes[0];
                }
            }
        }
        return false;
    }
    
    /**
     * Returns the cached placeholder for the side the item currently shows, creating it with empty
     * text on first use.
     */
    private PlaceholderItemImpl getPlaceholderItem(NormalItemImpl item){
        if (item.showsSubItems()){
            if(!subItemPlaceholders.containsKey(item)){
                subItemPlaceholders.put(item, new PlaceholderItemImpl(item, true, ""));
            }
            return subItemPlaceholders.get(item);
        }
        else{
            if(!childPlaceholder.containsKey(item)){
                childPlaceholder.put(item, new PlaceholderItemImpl(item, false, ""));
            }
            return childPlaceholder.get(item);
        }
    }
    
    /**
     * Runs on the background task. It creates the nodes of the first level, children or sub nodes.
     * With a history it keeps creating the children of the first node in sort order for as long as
     * the expander approves and the node has children.
     */
    private void ensureNodesForExpand(PlaceholderItem placeholder, ProgressReporter reporter, Object startNode, SortHistory history) throws IOException{
        Object parent = startNode;
        TreeAutoExpander currExpander = history == null ? null : autoExpander.start();
        do{
            Object[] nodes;
            if(placeholder.isSubItem()){
                if (!provider.hasCreatedSubNodes(parent)){
                    provider.createSubNodes(parent, reporter);
                }
                nodes = provider.getSubNodes(parent);
            }
            else{
                if (!provider.hasCreatedChildren(parent)){
                    provider.createChildren(parent, reporter);
                }
                nodes = provider.getChildren(parent);
            }
            if (history == null){
                return;
            }
            sortNodes(nodes, history);
            ProviderEntry[] entries = new ProviderEntry[nodes.length];
            for(int i = 0; i < nodes.length; i++){
                entries[i] = provider.getEntry(nodes[i], history.getSortingColumn(0));
            }
            if(!currExpander.shouldExpandFirstDescending(entries)){
                return;
            }
            // Auto-expand is ruled out for items showing sub items, so only the first step can be
            // on the sub-item side.
            assert !placeholder.isSubItem();//first step always expands the children
            parent = nodes[0];
        }
        while(provider.hasChildren(parent));
    }
    
    /**
     * With a history, a normal item gets the auto-expanded chain. Otherwise items are created only
     * when none are attached, so a collapsed item keeps its old children, and the level is then
     * re-sorted.
     */
    private void expandItemAlreadyCreated(TreeModelItemImpl item, boolean combineChildren, SortHistory history){
        if (history != null && item instanceof NormalItemImpl){
            createSkippedChildrenItem((NormalItemImpl)item, combineChildren, history);
            return;
        }
        if (item.getSubsOrChildren().length == 0){
            createSubsOrChildren(item);
        }
        item.setExpanded(true);
        sortItem(item, combineChildren);
    }
    
    /**
     * Walks down the first child in sort order while the expander approves, collecting the chain.
     * A chain of fewer than 4 nodes is expanded level by level: for chain [c1, c2, c3] the item,
     * c1 and c2 are expanded and c3 shows collapsed. A longer chain hides its middle in a
     * skipped-children item. Every node on the chain must already have its children created.
     */
    private void createSkippedChildrenItem(NormalItemImpl item, boolean combineChildren, SortHistory history){
        Object parent = item.getNode();
        TreeAutoExpander currExpander = autoExpander.start();
        ArrayList<Object> chain = new ArrayList<Object>();
        while(provider.hasChildren(parent)){
            assert provider.hasCreatedChildren(parent);//there should be at least one child because we have already checked this
            Object[] nodes = provider.getChildren(parent);
            sortNodes(nodes, history);
            chain.add(nodes[0]);
            ProviderEntry[] entries = new ProviderEntry[nodes.length];
            for(int i = 0; i < nodes.length; i++){
                entries[i] = provider.getEntry(nodes[i], history.getSortingColumn(0));
            }
            if(!currExpander.shouldExpandFirstDescending(entries)){
                break;
            }
            parent = nodes[0];
        }
        if (chain.size() < 4){
            NormalItemImpl curr = item;
            for(int i = 0; i < chain.size(); i++){
                curr.setShowsSubItems(false);
                createSubsOrChildren(curr);
                curr.setExpanded(true);
                sortItem(curr, combineChildren);
                // After sorting and combining, the first child is taken as the next level to
                // expand.
                curr = (NormalItemImpl)curr.getChildren()[0];
            }
            return;
        }
        // For chain [c1, c2, c3, c4, c5], c5 is dropped here because it reappears as a child of
        // c4, c4 becomes the visible last item, and [c1, c2, c3] goes into the skipped item.
        chain.remove(chain.size() - 1);//last node of the chain will be recreated
        Object lastNode = chain.get(chain.size() - 1);
        chain.remove(chain.size()-1);//skipped children item is its parent
        // The skipped item records the item's sub-item state from before it is switched to show
        // children below.
        SkippedChildrenItemImpl skipped = new SkippedChildrenItemImpl(item, chain.toArray(), item.showsSubItems());
        item.setChildren(new TreeModelItemImpl[]{skipped});
        item.setExpanded(true);
        item.setShowsSubItems(false);
        NormalItemImpl lastItem = new NormalItemImpl(skipped, 0, lastNode, true, provider.hasSubNodes(lastNode), false);
        skipped.setChildren(new TreeModelItemImpl[]{lastItem});
        skipped.setExpanded(true);
        createSubsOrChildren(lastItem);
        lastItem.setExpanded(true);
        sortItem(lastItem, combineChildren);
        return;
    }
    
    /**
     * A normal item gets one new unexpanded item per provider node on the side it shows, with
     * indices matching the node order. A skipped-children item instead gets a single child for the
     * last of its nodes, whose sub flag comes from the provider.
     */
    private void createSubsOrChildren(TreeModelItemImpl item){
        if (item.isNormalItem()){
            NormalItemImpl normalItem = (NormalItemImpl)item;
            Object[] nodes;
            if(item.showsSubItems()){
                nodes = provider.getSubNodes(normalItem.getNode());
            }
            else{
                nodes = provider.getChildren(normalItem.getNode());
            }
            TreeModelItemImpl[] children = new TreeModelItemImpl[nodes.length];
            for(int i = 0; i < children.length; i++){
                children[i] = new NormalItemImpl(item, i, nodes[i], provider.hasChildren(nodes[i]), provider.hasSubNodes(nodes[i]), item.showsSubItems());
            }
            item.setSubsOrChildren(children);
        }
        else{
            assert item.isSkippedChildrenItem();
            SkippedChildrenItem skippedItem = (SkippedChildrenItem) item;
            Object[] nodes = skippedItem.getNodes();
            Object lastNode = nodes[nodes.length - 1];
            TreeModelItemImpl[] children = new TreeModelItemImpl[1];
            children[0] = new NormalItemImpl(item, 0, lastNode, provider.hasChildren(lastNode), provider.hasSubNodes(lastNode), provider.isSubNode(lastNode));
            item.setChildren(children);
        }
    }
    
    public boolean rootsCreated(){
        return roots != null;
    }

    /**
     * Clears the selection on every item the iterator yields, then selects exactly the given
     * items, and sends one notification.
     */
    public void setSelection(TreeModelItem[] selectedItems){
        TreeModelForwardIterator it = new TreeModelForwardIterator(this);
        while(it.hasNext()){
            TreeModelItemImpl item = (TreeModelItemImpl) it.next();
            item.setSelected(false);
        }
        for(TreeModelItem item : selectedItems){
            TreeModelItemImpl itemImpl = (TreeModelItemImpl) item;
            itemImpl.setSelected(true);
        }
        notifySelectionChanged();
    }
    
    public void selectAll(){
        TreeModelForwardIterator it = new TreeModelForwardIterator(this);
        while (it.hasNext()){
            TreeModelItemImpl item = (TreeModelItemImpl) it.next();
            item.setSelected(true);
        }
        notifySelectionChanged();
    }
    
    /**
     * The sort is recorded even when no roots exist yet, so a later createRootsImpl sorts the new
     * roots with it. Roots are only reordered, never combined; every expanded subtree below them
     * is re-sorted with combining.
     */
    public void setSorting(int column, int order){
        sortHistory.notifySortPerformed(column, order);
        if (roots == null){
            return;
        }
        sortItems(roots);
        for(NormalItemImpl root : roots){
            sortItem(root, true);
        }
        for(final TreeModelListener listener : getListenerCopy()){
            runForegroundTask(new Runnable(){
                public void run(){
                    listener.sortingChanged(TypedTreeModelImpl.this);
                }
            });
        }
    }
    
    /**
     * Behaviour depends on the item kind. A normal item with sub items switches between children
     * and sub items and is re-expanded without auto-expand. An other-children item is dissolved
     * back into sorted normal siblings. A skipped-children item is replaced by the real path of
     * items it was hiding.
     */
    public void toggleItem(TreeModelItem item, boolean combineChildren){
        if (item instanceof NormalItem){
            if(!item.hasSubItems()){
                return;
            }
            NormalItemImpl normalItem = (NormalItemImpl)item;
            normalItem.setShowsSubItems(!normalItem.showsSubItems());
            normalItem.setExpanded(false);
            // When the new side has nothing to expand, only a change event is sent.
            if (normalItem.isExpandable()){
                expandItem(normalItem, combineChildren, false);
                //notifyItemChanged called by expandItem
            }
            else{
                notifyItemChanged(normalItem, null);
            }
        }
        else if (item instanceof OtherChildrenItem){
            OtherChildrenItemImpl otherItem = (OtherChildrenItemImpl) item;
            TreeModelItemImpl parent = otherItem.getParent();
            // The siblings are re-sorted without calling addOtherChildren, so the dissolved nodes
            // stay visible as separate items.
            TreeModelItemImpl[] items = otherItem.getSiblings(this);
            items = removeOtherChildren(parent, items);
            sortItems(items);
            parent.setSubsOrChildren(items);
            notifyItemChanged(parent, null);
        }
        else if (item instanceof SkippedChildrenItem){
            SkippedChildrenItemImpl skippedItem = (SkippedChildrenItemImpl) item;
            TreeModelItemImpl parent = skippedItem.getParent();
            Object[] nodes = skippedItem.getNodes();
            TreeModelItemImpl currParent = parent;
            // For each hidden node, the current parent shows the side that node lives on and
            // creates its items; the item for the node then becomes the next parent. Combining is
            // applied on the way, and if the node lands inside an other-children item, the
            // uncombined children are kept so the path stays visible.
            for(Object node : nodes){
                boolean isSubNode = provider.isSubNode(node);
                currParent.setShowsSubItems(isSubNode);
                currParent.setExpanded(true);
                createSubsOrChildren(currParent);
                TreeModelItemImpl[] children = currParent.getSubsOrChildren();
                TreeModelItemImpl[] withOther = addOtherChildren(currParent, children);
                TreeModelItemImpl nextParent = null;
                for(int i = 0; i < withOther.length; i++){
                    if (!(withOther[i] instanceof NormalItemImpl)){
                        continue;
                    }
                    NormalItemImpl currItem = (NormalItemImpl) withOther[i];
                    if (currItem.getNode() == node){
                        nextParent = currItem;
                        break;
                    }
                }
                if (nextParent == null){
                    for(int i = 0; i < children.length; i++){
                        NormalItemImpl currItem = (NormalItemImpl) children[i];
                        if (currItem.getNode() == node){
                            nextParent = currItem;
                            break;
                        }
                    }
                    assert nextParent != null;
                }
                else{
                    currParent.setSubsOrChildren(withOther);
                }
                currParent = nextParent;
            }
            // The expansion state of the skipped item carries over to the last real item on the
            // path. In every case the skipped item's children are re-parented to that item.
            if (skippedItem.isExpanded()){
                currParent.setExpanded(true);
                currParent.setSubsOrChildren(skippedItem.getSubsOrChildren());
            }
            for(TreeModelItemImpl child : skippedItem.getSubsOrChildren()){
                child.setParent(currParent);
            }
            // The whole parent subtree is re-sorted because new levels were attached without
            // sorting.
            sortItem(parent, combineChildren);
            notifyItemChanged(parent, null);
        }
    }
    
//SELECTABLE COLUMN BASED MODEL IMPLEMENTATION
    
    public void addListener(TreeModelListener listener) {
        synchronized(listeners){
            this.listeners.add(listener);
        }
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
    
    public int getNrOfColumns() {
        return provider.getColumnSpec().getNrOfColumns();
    }
    
    /**
     * Flattens the items into nodes, reads one entry per node for the column, and lets that
     * column's entry renderer build the combined cell. entryRenderers must be filled, which needs
     * an attached viewer.
     */
    public RendererNode getRendererForCombinedItems(TreeModelItem[] items, int column) {
        Object[] nodes = getNodesForCombinedItems(items);
        ProviderEntry[] entries = new ProviderEntry[nodes.length];
        for(int i = 0; i < nodes.length; i++){
            entries[i] = provider.getEntry(nodes[i], column);
        }
        return entryRenderers[column].getRendererForCombinedItems(entries, provider.getEntryContext());
    }
    
    public RendererNode getRendererForSkippedItems(TreeModelItem[] items, int column) {
        Object[] nodes = getNodesForCombinedItems(items);
        ProviderEntry[] entries = new ProviderEntry[nodes.length];
        for(int i = 0; i < nodes.length; i++){
            entries[i] = provider.getEntry(nodes[i], column);
        }
        return entryRenderers[column].getRendererForSkippedChildren(entries, provider.getEntryContext());
    }

    /**
     * A normal item contributes its node and an other-children item contributes all of its nodes;
     * the assertion rejects any other item type.
     */
    private Object[] getNodesForCombinedItems(TreeModelItem[] items){
        ArrayList<Object> nodes = new ArrayList<Object>();
        for (TreeModelItem item : items){
            if (item instanceof NormalItemImpl){
                NormalItemImpl normalItem = (NormalItemImpl)item;
                nodes.add(normalItem.getNode());
            }
            else if(item instanceof OtherChildrenItem){
                OtherChildrenItem otherItem = (OtherChildrenItem) item;
                nodes.addAll(Arrays.asList(otherItem.getNodes()));
            }
            else{
                assert false;
            }
        }
        return nodes.toArray();

    }

    /**
     * Placeholders show their text only in column 0. Skipped-children items render their entries
     * only in column 0 and an empty placeholder cell in every other column.
     */
    public RendererNode getRendererForItem(TreeModelItem item, int column) {
        if (item instanceof NormalItem){
            NormalItem normalItem = (NormalItem) item;
            ProviderEntry entry = provider.getEntry(normalItem.getNode(), column);
            return entryRenderers[column].getRenderer(entry, provider.getEntryContext());
        }
        if(item instanceof PlaceholderItem){
            PlaceholderItem placholder = (PlaceholderItem) item;
            if (column == 0){
                return renderer.getRendererForPlaceholder(placholder.getText());
            }
            return renderer.getRendererForPlaceholder("");
        }
        if(item instanceof OtherChildrenItem){
            OtherChildrenItem otherItem = (OtherChildrenItem) item;
            ProviderEntry[] entries = getEntriesForMultiItem(otherItem, column);
            return entryRenderers[column].getRendererForOtherChildren(entries, provider.getEntryContext());
        }
        if(item instanceof SkippedChildrenItem){
            if (column != 0){
                return renderer.getRendererForPlaceholder("");
            }
            SkippedChildrenItem skippedItem = (SkippedChildrenItem) item;
            ProviderEntry[] entries = getEntriesForMultiItem(skippedItem, column);
            return entryRenderers[column].getRendererForSkippedChildren(entries, provider.getEntryContext());
        }
        assert false;
        return null;
    }
    
    public ProviderEntry getEntryForNormalItem(NormalItem item, int column) {
        return provider.getEntry(item.getNode(), column);
    }
    
    public ProviderEntry[] getEntriesForMultiItem(MultiItem item, int column) {
        Object[] nodes = item.getNodes();
        ProviderEntry[] entries = new ProviderEntry[nodes.length];
        for(int i = 0; i < nodes.length; i++){
            entries[i] = provider.getEntry(nodes[i], column);
        }
        return entries;
    }
    
    /**
     * Never returns null. Once roots exist, the live array is returned.
     */
    public NormalItemImpl[] getRootItems() {
        if (roots == null){
            return new NormalItemImpl[0];
        }
        return roots;
    }
    
    public TreeModelItemImpl[] getSelectedItems() {
        ArrayList<TreeModelItem> result = new ArrayList<TreeModelItem>();
        TreeModelForwardIterator it = new TreeModelForwardIterator(this);
        while(it.hasNext()){
            TreeModelItem item = it.next();
            if (item.isSelected()){
                result.add(item);
            }
        }
        return result.toArray(new TreeModelItemImpl[result.size()]);
    }
    
    /**
     * Copies each root through its copy method with a null parent, together with a copy of the
     * sort history. The pending state is passed on as is. The column visibility is carried over
     * only when roots exist. The renderer must exist, since its theme spec is reused, so this
     * model needs a viewer.
     */
    public synchronized TypedTreeModelImpl copy(ModelViewer newViewer){
        if (roots == null){
            return new TypedTreeModelImpl(provider, renderer.getThemeSpec(), roots, sortHistory.copy(), newViewer, initialState);
        }
        NormalItemImpl[] rootsCopy = new NormalItemImpl[roots.length];
        for(int i = 0; i < rootsCopy.length; i++){
            rootsCopy[i] = roots[i].copy(null);
        }
        TypedTreeModelImpl result = new TypedTreeModelImpl(provider, renderer.getThemeSpec(), rootsCopy, sortHistory.copy(), newViewer, initialState);
        result.setColumnVisibility(this.getColumnVisibility(), false);
        return result;
    }

    /**
     * Listeners are told before the fields change so they receive both the old and the new viewer.
     * The task manager, renderer and entry renderers are then taken from the new viewer and theme
     * spec.
     */
    public synchronized void setViewer(ModelViewer viewer, RendererThemeSpec spec){
        notifyViewerChanged(this.viewer, viewer);
        this.viewer = viewer;
        this.setTaskManager(viewer.getTaskManager());
        this.renderer = TypedModelRendererFactory.get(viewer, spec, this);
        for(int i = 0; i < provider.getColumnSpec().getNrOfColumns(); i++){
            entryRenderers[i] = renderer.getRenderer(provider.getColumnSpec().getColumnType(i));
        }
    }
    
    /**
     * The tree is captured while roots and the task manager still exist, because getState needs
     * both. Then everything is dropped, so a later createRoots rebuilds the same tree from the
     * captured state.
     */
    public void removeViewer() {
        notifyViewerChanged(this.viewer, null);
        this.initialState = getState();
        this.roots = null;
        this.setTaskManager(null);
        this.viewer = null;
        for(int i = 0; i < entryRenderers.length; i++){
            entryRenderers[i] = null;
        }
    }
    
    /**
     * Ignored when no viewer is attached, since the renderer factory needs one.
     */
    public void changeTheme(RendererThemeSpec spec) {
        if(this.viewer == null){
            return; //model is not viewed
        }
        this.renderer = TypedModelRendererFactory.get(viewer, spec, this);
        for(int i = 0; i < provider.getColumnSpec().getNrOfColumns(); i++){
            entryRenderers[i] = renderer.getRenderer(provider.getColumnSpec().getColumnType(i));
        }
    }

    public RendererTheme getTheme() {
        if (renderer != null){
            return renderer.getTheme();
        }
        return null;
    }

    public void linkFollowed(ProviderEntry entry, Object rawType){
        notifyEntryLinkFollowed(entry, rawType);
    }
    
    /**
     * 0 means no sort. Otherwise the sign of the primary direction is what expandItem and
     * addOtherChildren test for a descending sort.
     */
    public int getSortDirection(){
        if (sortHistory.getNrOfNeededSorts() == 0){
            return 0;
        }
        return sortHistory.getSortingDirection(0);
    }
    
    /**
     * Returns 0 both when there is no sort and when column 0 is the primary column; only
     * getSortDirection tells these apart.
     */
    public int getSortedColumn() {
        if (sortHistory.getNrOfNeededSorts() == 0){
            return 0;
        }
        return sortHistory.getSortingColumn(0);
    }

    /**
     * Picks the provider's toggle tool tip by item kind, with one entry per node for multi items.
     * Placeholders and any other item kind get null.
     */
    public String getToogleToolTip(TreeModelItem item, int column) {
        if (item instanceof NormalItem){
            NormalItem normalIem = (NormalItem)item;
            ProviderEntry entry = provider.getEntry(normalIem.getNode(), column);
            return provider.getToggleNormalItemToolTip((NormalItem)item, entry, entryRenderers[column], column);
        }
        if (item instanceof MultiItem){
            MultiItem multiItem = (MultiItem)item;
            Object[] nodes = multiItem.getNodes();
            ProviderEntry[] entries = new ProviderEntry[nodes.length];
            for(int i = 0; i < entries.length; i++){
                entries[i] = provider.getEntry(nodes[i], column);
            }
            if (item instanceof SkippedChildrenItem){
                return provider.getToggleSkippedChildrenToolTip((SkippedChildrenItem) item, entries, entryRenderers[column], column);
            }
            else{
                return provider.getToggleOtherChildrenToolTip((OtherChildrenItem) item, entries, entryRenderers[column], column);
            }
        }
        return null;
    }

    /**
     * Same dispatch as getToogleToolTip, but for the plain tool tip.
     */
    public String getToolTip(TreeModelItem item, int column) {
        if (item instanceof NormalItem){
            NormalItem normalIem = (NormalItem)item;
            ProviderEntry entry = provider.getEntry(normalIem.getNode(), column);
            return provider.getNormalToolTip((NormalItem)item, entry, entryRenderers[column], column);
        }
        if (item instanceof MultiItem){
            MultiItem multiItem = (MultiItem)item;
            Object[] nodes = multiItem.getNodes();
            ProviderEntry[] entries = new ProviderEntry[nodes.length];
            for(int i = 0; i < entries.length; i++){
                entries[i] = provider.getEntry(nodes[i], column);
            }
            if (item instanceof SkippedChildrenItem){
                return provider.getSkippedChildrenToolTip((SkippedChildrenItem) item, entries, entryRenderers[column], column);
            }
            else{
                return provider.getOtherChildrenToolTip((OtherChildrenItem) item, entries, entryRenderers[column], column);
            }
        }
        return null;
    }

    public String getToolTipForCombinedItems(TreeModelItem[] items, int column) {
        Object[] nodes = getNodesForCombinedItems(items);
        ProviderEntry[] entries = new ProviderEntry[nodes.length];
        for(int i = 0; i < entries.length; i++){
            entries[i] = provider.getEntry(nodes[i], column);
        }
        return provider.getCombinedItemsToolTip(items, entries, entryRenderers[column], column);
    }
    
    public boolean isColumnVisible(int column) {
        return columnVisibility[column];
    }

    public boolean isComparableWith(ColumnBasedModel other) {
        return false; //not compatible to anything
    }
    
    public boolean isValid(TreeModelItem item) {
        return isValidImpl(item, false);
    }

    /**
     * The fast path checks the stored index. When useIndex is false, a linear scan also accepts an
     * item whose index is stale. The array searched is the roots, or the parent's sub items or
     * children according to the item's own sub flag.
     */
    private boolean isValidImpl(TreeModelItem item, boolean useIndex){
        int index = item.getIndex();
        TreeModelItem parent = item.getParent();
        TreeModelItem[] items = parent == null ? roots :  item.isSubItem() ? parent.getSubItems() : parent.getChildren();
        if (index < items.length && items[index] == item){
            return true;
        }
        if(!useIndex){
            for(TreeModelItem curr : items){
                if (curr == item){
                    return true;
                }
            }
        }
        return false;
    }

    public boolean removeListener(TreeModelListener listener) {
        synchronized(listeners){
            return this.listeners.remove(listener);
        }
    }

    public TreeColumnResizer getColumnResizer(){
        return new TypedColumnResizerImpl(entryRenderers, provider.getEntryContext());
    }

    /**
     * Counts nodes, not items: a selected multi item contributes every node it holds, and a
     * placeholder contributes none. So isSingleSelected is false for one selected other-children
     * item holding 3 nodes.
     */
    public Object[] getSelectedNodes(){
        ArrayList<Object> result = new ArrayList<Object>();
        TreeModelForwardIterator it = new TreeModelForwardIterator(this);
        while(it.hasNext()){
            TreeModelItem item = it.next();
            if (item.isSelected()){
                if(item instanceof NormalItem){
                    NormalItem normalItem = (NormalItem) item;
                    result.add(normalItem.getNode());
                }
                else if(item instanceof MultiItem){
                    MultiItem multiItem = (MultiItem) item;
                    for(Object node : multiItem.getNodes()){
                        result.add(node);
                    }
                }
            }
        }
        return result.toArray();
    }
    
    public ProviderEntry[] getSelectedEntries(int column){
        Object[] nodes = getSelectedNodes();
        ProviderEntry[] entries = new ProviderEntry[nodes.length];
        for(int i = 0; i < nodes.length; i++){
            entries[i] = provider.getEntry(nodes[i], column);
        }
        return entries;
    }

    public boolean isAnySelected() {
        return getSelectedNodes().length > 0;
    }

    public boolean isSingleSelected() {
        return getSelectedNodes().length == 1;
    }
    
    public TypedColumnSpec getSpec(){
        return provider.getColumnSpec();
    }
    
    public void setColumnVisibility(String spec){
        setColumnVisibility(spec, true);
    }
    
    /**
     * Listeners get columnsChanged only through the public overload; the constructors and restore
     * path apply visibility silently.
     */
    private void setColumnVisibility(String spec, final boolean informListeners){
        visibleSets = spec;
        columnVisibility = provider.getColumnSpec().getColumnVisibility(spec);
        if (informListeners){
            for(final TreeModelListener listener : getListenerCopy()){
                runForegroundTask(new Runnable(){
                    public void run(){
                        listener.columnsChanged(TypedTreeModelImpl.this);
                    }
                });
            }
        }
    }

    public String getColumnVisibility(){
        return visibleSets;
    }
    
    /**
     * Other-children combining is tried before skipped-children combining, the same order
     * combineSelectedItems uses.
     */
    public boolean canCombineSelectedItems(){
        TreeModelItem[] selected = getSelectedItems();
        Object[] nodes = getNodesForItems(selected);
        if (canCombineToOtherChildren(selected, nodes, false)){
            return true;
        }
        if (canCombineToSkippedChildren(selected, nodes)){
            return true;
        }
        return false;
    }
    
    /**
     * Summing uses the same-parent test, but root nodes are also allowed.
     */
    public boolean canSumSelectedItems(){
        TreeModelItem[] selected = getSelectedItems();
        Object[] nodes = getNodesForItems(selected);
        return canCombineToOtherChildren(selected, nodes, true);
    }
    
    public void combineSelectedItems(){
        TreeModelItemImpl[] selected = getSelectedItems();
        Object[] nodes = getNodesForItems(selected);
        if (canCombineToOtherChildren(selected, nodes, false)){
            combineToOtherChildren(selected, nodes);
        }
        else if(canCombineToSkippedChildren(selected, nodes)){
            combineToSkippedChildren(selected, nodes);
        }
    }
    
    /**
     * Multi items are flattened into their nodes, and placeholders contribute nothing.
     */
    private Object[] getNodesForItems(TreeModelItem[] items){
        ArrayList<Object> nodes = new ArrayList<Object>();
        for(TreeModelItem item : items){
            if (item instanceof NormalItem){
                nodes.add(((NormalItem)item).getNode());
            }
            else if(item instanceof MultiItem){
                nodes.addAll(Arrays.asList(((MultiItem)item).getNodes()));
            }
        }
        return nodes.toArray();
    }
    
    /**
     * Needs at least two items and two nodes, and every node must have the same provider parent,
     * compared by identity. Root nodes, whose parent is null, are excluded unless allowRoots is
     * set.
     */
    private boolean canCombineToOtherChildren(TreeModelItem[] items, Object[] nodes, boolean allowRoots){
        if (items.length < 2 || nodes.length < 2){
            return false;
        }
        Object parent = provider.getParent(nodes[0]);
        if (!allowRoots && parent == null){
            return false;
        }
        for(Object node : nodes){
            if (parent != provider.getParent(node)){
                return false;
            }
        }
        return true;
    }
    
    /**
     * The parent item is taken from the last selected item whose parent is a normal item. The node
     * set merges the selected nodes with those of any existing other-children item under that
     * parent, so one other-children item ends up last. The remaining normal children are
     * renumbered from 0. The nodes come from a HashSet, so their order inside the new item is
     * unspecified.
     */
    private OtherChildrenItemImpl combineToOtherChildren(TreeModelItemImpl[] items, Object[] nodes){
        Object parent = provider.getParent(nodes[0]);
        NormalItemImpl parentItem = null;
        for(TreeModelItem item : items){
            if (item.getParent() instanceof NormalItem){
                parentItem = (NormalItemImpl) item.getParent();
            }
        }
        if (parentItem == null || parentItem.getNode() != parent){
            //TODO - this doesn't work yet, because we might combine a normal item with another one that is not shown at the moment (because
            //it's combined into an other children item) or that is hidden
            return null;
        }
        HashSet<Object> nodeSet = new HashSet<Object>(Arrays.asList(nodes));
        for(TreeModelItem item : parentItem.getSubsOrChildren()){
            if(item instanceof OtherChildrenItem){
                Object[] toAdd = ((OtherChildrenItem)item).getNodes();
                nodeSet.addAll(Arrays.asList(toAdd));
            }
        }
        ArrayList<TreeModelItem> children = new ArrayList<TreeModelItem>();
        int index = 0;
        for(TreeModelItemImpl item:  parentItem.getSubsOrChildren()){
            if (item instanceof NormalItemImpl){
                NormalItemImpl normalItem = (NormalItemImpl)item;
                if(!nodeSet.contains(normalItem.getNode())){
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
     * Needs at least 3 items and 4 nodes that form one straight path: after ordering by depth,
     * each node's parent is the node before it. For example, a, b, c, d with b under a, c under b
     * and d under c qualify. This also sorts the caller's array in place.
     */
    private boolean canCombineToSkippedChildren(TreeModelItem[] items, Object[] nodes){
        if (items.length < 3 || nodes.length < 4){
            return false;
        }
        sortNodesByDepth(nodes);
        for(int i = 1; i < nodes.length; i++){
            if(nodes[i - 1] != provider.getParent(nodes[i])){
                return false;
            }
        }
        //TODO once we work with other children items, we have to test whether these items are valid
        for(int i = 0; i < items.length; i++){
            if(items[i] instanceof PlaceholderItemImpl){
                return false;
            }
            if (items[i] instanceof OtherChildrenItemImpl){
                return false;
            }
        }
        return true;
    }
    
    /**
     * The shallowest node stays visible, the deepest node's item moves under a new expanded
     * skipped item, and every node in between is hidden in it. For nodes [a, b, c, d] the skipped
     * item holds [b, c]. If the first or last node sits inside an existing skipped item, that end
     * is first replaced by a fresh normal item. For the last end, the old item's children are
     * moved to the new one.
     */
    private SkippedChildrenItemImpl combineToSkippedChildren(TreeModelItemImpl[] items, Object[] nodes){
        sortNodesByDepth(nodes);
        TreeModelItemImpl firstItem = null;
        TreeModelItemImpl lastItem = null;
        Object firstNode = nodes[0];
        Object lastNode = nodes[nodes.length - 1];
        for(TreeModelItemImpl item : items){
            if(item.containsNode(firstNode)){
                assert firstItem == null;
                firstItem = item;
            }
            if(item.containsNode(lastNode)){
                assert lastItem == null;
                lastItem = item;
            }
        }
        assert firstItem != null;
        assert lastItem != null;
        assert firstItem != lastItem; //TODO - extend to work also in this situation
        if (firstItem instanceof SkippedChildrenItemImpl){
            TreeModelItemImpl parent = firstItem.getParent();
            NormalItemImpl newFirstItem = new NormalItemImpl(parent, firstItem.getIndex(), firstNode, provider.hasChildren(firstNode), provider.hasSubNodes(firstNode), provider.isSubNode(nodes[1]));
            TreeModelItemImpl[] siblings = firstItem.getSiblings(this);
            assert siblings[firstItem.getIndex()] == firstItem;
            assert parent.showsSubItems() == newFirstItem.isSubItem();
            siblings[firstItem.getIndex()] = newFirstItem;
            parent.setSubsOrChildren(siblings);
            firstItem = newFirstItem;
        }
        if (lastItem instanceof SkippedChildrenItemImpl){
            NormalItemImpl newLastItem = new NormalItemImpl(lastItem.getParent(), 0, lastNode, provider.hasChildren(lastNode), provider.hasSubNodes(lastNode), lastItem.showsSubItems());
            TreeModelItemImpl[] subsOrChildren = lastItem.getSubsOrChildren();
            for(int i = 0; i < subsOrChildren.length; i++){
                subsOrChildren[i].setParent(newLastItem);
            }
            lastItem = newLastItem;
        }
        Object[] skippedNodes = new Object[nodes.length - 2];
        for(int i = 1; i < nodes.length - 1; i++){
            skippedNodes[i - 1] = nodes[i];
        }
        //TODO whether we should set the next entry to show sub nodes or children depends on the item type (normal / skipped)
        SkippedChildrenItemImpl result = new SkippedChildrenItemImpl(firstItem, skippedNodes, firstItem.showsSubItems());
        result.setSubsOrChildren(new TreeModelItemImpl[]{lastItem});
        result.setExpanded(true);
        lastItem.setParent(result);
        firstItem.setSubsOrChildren(new TreeModelItemImpl[]{result});
        notifyItemChanged(firstItem, null);
        return result;
    }
    
    /**
     * Orders nodes by depth, shallowest first, by walking both parent chains in lockstep. For
     * example, a root compared with its grandchild gives -1 because the root's parent is null at
     * once while the grandchild's is not.
     */
    private void sortNodesByDepth(Object[] nodes){
        Arrays.sort(nodes, new Comparator<Object>(){
            public int compare(Object o1, Object o2){
                Object parent1 = provider.getParent(o1);
                Object parent2 = provider.getParent(o2);
                while(parent1 != null){
                    if (parent2 == null){
                        return 1;
                    }
                    parent1 = provider.getParent(parent1);
                    parent2 = provider.getParent(parent2);
                }
                return parent2 == null ? 0 : -1;
            }
        });
    }
    
//PERSISTENCE MODEL IMPLEMENTATION
    
    private static final int VERSION = 0;
    
    
    /**
     * Only VERSION is accepted. A leading boolean says whether a tree state follows. The title is
     * read only when the reader has more data. The state is only stored here; it is rebuilt on the
     * next createRoots, so no roots may exist yet.
     */
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException{
        reader.readVersion(VERSION, VERSION);
        if (reader.readBoolean()){
            InitialState readState = new InitialState(reader, reporter);
            synchronized(this){
                this.initialState = readState;
            }
        }
        if (reader.hasNext()){
            boolean hasTitle = reader.readBoolean();
            this.title = hasTitle ? reader.readString() : null;
        }
        assert this.roots == null;
    }

    
    public String getIconKey() {
        return provider.getIconKey();
    }

    
    /**
     * A title set on this model overrides the provider's title.
     */
    public String getTitle() {
        if (this.title != null){
            return this.title;
        }
        return provider.getTitle();
    }

    
    public void setTitle(String title) {
        this.title = title;
    }

    
    /**
     * Returns null when there are no roots, when the foreground task is not accepted, or when
     * getNodesToWrite declines because the spec has no unique columns. The one-element array lets
     * the runnable hand its result back.
     */
    private InitialState getState(){
        synchronized(this){
            if (roots == null){
                return null;
            }
        }
        final InitialState[] state = new InitialState[1];
        if(!runForegroundTask(new Runnable(){
            public void run(){
                IntArrayList nodeParentIndices = new IntArrayList();
                IntArrayList nodePositions = new IntArrayList();
                ScreenViewState viewState = null;
                ObjectIdToIntHashSet nodeIndices = getNodesToWrite(nodeParentIndices, nodePositions);
                if (nodeIndices == null){
                    return;
                }
                IntArrayList itemData = new IntArrayList();
                getItemData(itemData, nodeIndices);
                if (TypedTreeModelImpl.this.viewer instanceof ScreenModelViewer){
                    ScreenModelViewer screenViewer = (ScreenModelViewer) TypedTreeModelImpl.this.viewer;
                    viewState = screenViewer.getViewState();
                }
                state[0] = new InitialState(nodeParentIndices, nodePositions, itemData, viewState,
                                            getColumnVisibility(), sortHistory);
            }
        })){
            return null;
        }
        return state[0];
    }

    /**
     * A pending state, present when the model is not being viewed, is written as is; otherwise the
     * live tree is captured. The layout is: version, boolean plus state, boolean plus title.
     */
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException{
        writer.writeVersion(VERSION);
        InitialState state = initialState == null ? getState() : initialState;
        if (state != null){
            writer.writeBoolean(true);
            state.write(writer, reporter);
        }
        else{
            writer.writeBoolean(false);
        }
        writer.writeBoolean(title != null);
        if (title != null){
            writer.writeString(title);
        }
    }
    
    /**
     * Builds the state the same way write does, so the work estimate matches what write will
     * report.
     */
    public long calculateWriteWork(){
        InitialState state = initialState == null ? getState() : initialState;
        if (state == null){
            return 0;
        }
        return state.calculateWriteWork();
    }
    
//UTIL FUNCTIONS
    
    private Comparator<Object> getUniqueComparator(final int[] uniqueColumns){
        // Compares lexicographically over the unique columns and stops at the first one that
        // differs. Entries in these columns must be UniqueEntry. The result does not depend on the
        // display sort, so saved positions stay valid across sorts.
        return new Comparator<Object>(){
            public int compare(Object o1, Object o2){
                int compareResult = 0;
                for(int i = 0; i < uniqueColumns.length; i++){
                    UniqueEntry e1 = (UniqueEntry) provider.getEntry(o1, uniqueColumns[i]);
                    UniqueEntry e2 = (UniqueEntry) provider.getEntry(o2, uniqueColumns[i]);
                    compareResult = e1.compareToUnique(e2);
                    if (compareResult != 0){
                        break;
                    }
                }
                return compareResult;
            }
        };
    }
    
    /**
     * Assigns each node an index in the order the full iterator yields the items. It records that
     * node's parent index and its position among its siblings. Returns null when there are no
     * roots or no unique columns. A parent's node must be registered before its child's, which
     * addNode asserts.
     */
    private ObjectIdToIntHashSet getNodesToWrite(IntArrayList parentIndices, IntArrayList positions){
        if (roots == null){
            return null;
        }
        int[] uniqueColums = getSpec().getUniqueColumns();
        if (uniqueColums.length == 0){
            return null;
        }
        Comparator<Object> comparator = getUniqueComparator(uniqueColums);
        Object[] sortedRoots = provider.getRootNodes().clone();
        Arrays.sort(sortedRoots, comparator);
        HashMap<Object, Object[]> sortedSiblings = new HashMap<Object, Object[]>();
        HashMap<Object, Object[]> sortedSubSiblings = new HashMap<Object, Object[]>();
        ObjectIdToIntHashSet nodeInidices = new ObjectIdToIntHashSet(0.25);
        TreeModelFullForwardIterator it = new TreeModelFullForwardIterator(this);
        while(it.hasNext()){
            TreeModelItem item = it.next();
            if (item instanceof NormalItemImpl){
                NormalItemImpl normalItem = (NormalItemImpl) item;
                Object node = normalItem.getNode();
                addNode(node, nodeInidices, parentIndices, positions, comparator,
                        sortedRoots, sortedSiblings, sortedSubSiblings);
            }
            else if (item instanceof MultiItemImpl){
                MultiItemImpl multiItem = (MultiItemImpl)item;
                for(Object node : multiItem.getNodes()){
                    addNode(node, nodeInidices, parentIndices, positions, comparator,
                            sortedRoots, sortedSiblings, sortedSubSiblings);
                }
            }
        }
        return nodeInidices;
    }
    
    /**
     * Appends one (parentIndex, position) pair, the inverse of createNodesForInitialState. Roots
     * get parent index -1. Sub nodes store -i-1, so the third sub node is saved as -3. The node
     * then receives the next index, equal to the count of nodes added so far.
     */
    private void addNode(Object node, ObjectIdToIntHashSet nodeIndices, IntArrayList parentIndices,
                         IntArrayList positions, Comparator<Object> comparator, Object[] sortedRoots,
                         HashMap<Object, Object[]> sortedSiblings, HashMap<Object, Object[]> sortedSubSiblings){
        Object parent = provider.getParent(node);
        boolean isSubNode = false;
        Object[] siblings;
        if(parent == null){
            siblings = sortedRoots;
        }
        else if(provider.isSubNode(node)){
            siblings = sortedSubSiblings.get(parent);
            if (siblings == null){
                siblings = provider.getSubNodes(parent);
                if (siblings.length > 1){
                    siblings = siblings.clone();
                    Arrays.sort(siblings, comparator);
                    sortedSubSiblings.put(parent, siblings);
                }
            }
            isSubNode = true;
        }
        else{
            siblings = sortedSiblings.get(parent);
            if (siblings == null){
                siblings = provider.getChildren(parent);
                if (siblings.length > 1){
                    siblings = siblings.clone();
                    Arrays.sort(siblings, comparator);
                    sortedSiblings.put(parent, siblings);
                }
            }
        }
        if (parent == null){
            parentIndices.push(-1);
        }
        else{
            assert nodeIndices.contains(parent);
            parentIndices.push(nodeIndices.get(parent));
        }
        for(int i = 0; i < siblings.length; i++){
            if (siblings[i] == node){
                if (isSubNode){
                    positions.push(-i - 1);
                }
                else{
                    positions.push(i);
                }
                break;
            }
        }
        // Both lists grow together only if the node was found among its siblings; the assertion
        // checks that.
        assert parentIndices.size() == positions.size();
        nodeIndices.add(node, nodeIndices.size());
    }
    
    /**
     * Emits the records that setupInititalItems reads back. Each item's index is its visit
     * position, and parents must be visited first. For example, a selected child normal item of
     * item 0 with node 5 is written as [0, 2|512|32 = 546, 5].
     */
    private void getItemData(IntArrayList itemData, ObjectIdToIntHashSet nodeIndices){
        TreeModelFullForwardIterator it = new TreeModelFullForwardIterator(this);
        ObjectIdToIntHashSet itemIndices = new ObjectIdToIntHashSet();
        int itemIndex = 0;
        while(it.hasNext()){
            TreeModelItemImpl item = (TreeModelItemImpl) it.next();
            int state = 0;
            // An item whose only child is a placeholder, meaning its expand is still running, is
            // saved as not expanded.
            if(item.isExpanded()){
                TreeModelItem[] children = item.getSubsOrChildren();
                if (children.length > 1 || !(children[0] instanceof PlaceholderItemImpl)){
                    state |= EXPANDED_STATE;
                }
            }
            if (item.isSelected()){
                state |= SELECTED_STATE;
            }
            if (item.showsSubItems()){
                state |= SHOWS_SUB_ITEMS_STATE;
            }
            if (item.hasChildren()){
                state |= HAS_CHILDREN;
            }
            if (item.hasSubItems()){
                state |= HAS_SUB_ITEMS;
            }
            if (item.getParent() == null){
                state |= ROOT_ITEM;
            }
            else if(item.isSubItem()){
                state |= SUB_ITEM;
            }
            else{
                state |= CHILD_ITEM;
            }
            TreeModelItemImpl parent = item.getParent();
            int parentItemIndex = -1;
            if (parent != null){
                assert itemIndices.contains(parent);
                parentItemIndex = itemIndices.get(parent);
            }
            itemData.push(parentItemIndex);
            if (item instanceof NormalItemImpl){
                NormalItemImpl normalItem = (NormalItemImpl) item;
                Object node = normalItem.getNode();
                assert nodeIndices.contains(node);
                itemData.push(state | NORMAL_ITEM);
                itemData.push(nodeIndices.get(node));
            }
            else if(item instanceof OtherChildrenItemImpl){
                OtherChildrenItemImpl otherItem = (OtherChildrenItemImpl) item;
                Object[] nodes = otherItem.getNodes();
                itemData.push(state | OTHER_CHILDREN_ITEM);
                itemData.push(nodes.length);
                for(int i = 0; i < nodes.length; i++){
                    assert nodeIndices.contains(nodes[i]);
                    itemData.push(nodeIndices.get(nodes[i]));
                }
            }
            else{
                SkippedChildrenItemImpl skippedItem = (SkippedChildrenItemImpl) item;
                Object[] nodes = skippedItem.getNodes();
                itemData.push(state | SKIPPED_ITEM);
                itemData.push(nodes.length);
                for(int i = 0; i < nodes.length; i++){
                    assert nodeIndices.contains(nodes[i]);
                    itemData.push(nodeIndices.get(nodes[i]));
                }
            }
            itemIndices.add(item, itemIndex);
            itemIndex++;
        }
    }

    public boolean isModifiable(){
        return true;
    }
    
    /**
     * The XML viewer gets its own copy of this model, so this model must have a renderer for copy
     * to work.
     */
    public XmlTypedModelViewer getXmlViewer(boolean selectedOnly){
        XmlTypedTreeViewerImpl xmlViewer = new XmlTypedTreeViewerImpl(selectedOnly);
        TypedTreeModelImpl xmlModel = copy(xmlViewer);
        xmlViewer.setModel(xmlModel);
        return xmlViewer;
    }
    
//UTIL TYPES 
    
    private final class ItemCreationListener implements ProgressReporterListener{

        /**
         * The placeholder that mirrors the progress text while its item's nodes are being created.
         */
        private final PlaceholderItemImpl placeholderItem;
        
        public ItemCreationListener(PlaceholderItemImpl item){
            this.placeholderItem = item;
        }
        
        /**
         * Sends a change event only when the message actually changed, and always lets the work go
         * on.
         */
        public boolean report(ProgressReporter reporter){
            String newText = reporter.getActualMessage();
            if (newText != null && !placeholderItem.getText().equals(newText)){
                placeholderItem.setText(newText);
                notifyItemChanged(placeholderItem, null);
            }
            return true;
        }

        public void notifyFinished(ProgressReporter reporter){
        }

        /**
         * Never asks for the node creation to be cancelled.
         */
        public boolean shouldCancel(){
            return false;
        }
    }
    
    /**
     * Snapshot of a tree: the node paths, the flat item records, view state, column visibility and
     * sort history. It is built either from the live tree or from a reader.
     */
    private static class InitialState{
        
        private static final int STATE_VERSION = 0;
        
        private IntArrayList parentIndices;
        private IntArrayList positions;
        private IntArrayList itemData;
        private ScreenViewState viewState;
        private String columnVisibility;
        private SortHistory sortHistory;
        
        public InitialState(IntArrayList parentIndices, IntArrayList positions, IntArrayList itemData, 
                            ScreenViewState viewState, String columnVisibility, SortHistory sortHistory){
            this.parentIndices = parentIndices;
            this.positions = positions;
            this.itemData = itemData;
            this.viewState = viewState;
            this.columnVisibility = columnVisibility;
            this.sortHistory = sortHistory;
        }
        
        /**
         * Reads the layout that write emits, in the same order. Progress counts one unit per node
         * pair, and a cancel request raises OperationCanceledException. Any saved view state is
         * read back as a ColumnViewState.
         */
        public InitialState(ResourceReader reader, ProgressReporter reporter) throws IOException{
            reader.readVersion(STATE_VERSION, STATE_VERSION);
            parentIndices = new IntArrayList();
            positions = new IntArrayList();
            itemData = new IntArrayList();
            int nrOfNodes = reader.readInt32();
            reporter.setMessage(I18n.___2("Reading the tree model ... (<%> %)"));
            reporter.addToMaximumWork(nrOfNodes);
            for(int i = 0; i < nrOfNodes; i++){
                if (!reporter.reportNext()){
                    throw new OperationCanceledException();
                }
                parentIndices.push(reader.readInt32());
                positions.push(reader.readInt32());
            }
            int itemDataSize = reader.readInt32();
            for(int i = 0; i < itemDataSize; i++){
                itemData.push(reader.readInt32());
            }
            if (reader.readBoolean()){
                viewState = new ColumnViewState(reader);
            }
            columnVisibility = reader.readString();
            sortHistory = new SortHistory(reader, reporter);
        }
        
        public IntArrayList getParentIndices(){
            return parentIndices;
        }
        
        public IntArrayList getPositions(){
            return positions;
        }

        public IntArrayList getItemData(){
            return itemData;
        }

        public ScreenViewState getViewState(){
            return viewState;
        }
        
        public String getColumnVisibility(){
            return columnVisibility;
        }
        
        public SortHistory getSortHistory(){
            return sortHistory;
        }

        /**
         * Progress counts one unit per node pair and per item-data int; calculateWriteWork returns
         * the same total.
         */
        public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException{
            writer.writeVersion(STATE_VERSION);
            int nrOfNodes = positions.size();
            int itemDataSize = itemData.size();
            writer.writeInt32(nrOfNodes);
            reporter.setMessage(I18n.___2("Writing the tree model ... (<% %>)"));
            reporter.addToMaximumWork(nrOfNodes + itemDataSize);
            for(int i = 0; i < nrOfNodes; i++){
                reporter.reportNextOrThrow();
                writer.writeInt32(parentIndices.get(i));
                writer.writeInt32(positions.get(i));
            }
            writer.writeInt32(itemDataSize);
            for(int i = 0; i < itemDataSize; i++){
                reporter.reportNextOrThrow();
                writer.writeInt32(itemData.get(i));
            }
            writer.writeBoolean(viewState != null);
            if (viewState instanceof ColumnViewState){
                viewState.write(writer, reporter);
            }
            writer.writeString(columnVisibility);
            sortHistory.write(writer, reporter);
        }
        
        public long calculateWriteWork(){
            return positions.size() + itemData.size();
        }
    }

    
    // selection model implementation
    
    @Override
    protected <R> R[][] getSelectedPaths(R[][] type){
        // Only selected nodes that are ValueTreeNodeBase instances yield a path. The outer and
        // inner arrays get their component types from the given array. Each path is as long as the
        // node's depth and is filled from the root down.
        Object[] selected = getSelectedNodes();
        ArrayList<ValueTreeNodeBase<R, ?>> nodes = new ArrayList<ValueTreeNodeBase<R,?>>();
        for(int i = 0; i < selected.length;i++){
            Object node = selected[i];
            if (node instanceof ValueTreeNodeBase){
                nodes.add((ValueTreeNodeBase)selected[i]);
            }
        }
        
        @SuppressWarnings("unchecked") // nasty, but useful. arrays created here have the same type as type
        final R[][] result = (R[][]) Array.newInstance(type.getClass().getComponentType(), nodes.size());
        for(int i = 0; i < result.length; i++){
            @SuppressWarnings("unchecked")
            final R[] currPath = (R[]) Array.newInstance(type.getClass().getComponentType().getComponentType(), nodes.get(i).getDepth());
            result[i] = currPath;
            nodes.get(i).fillInPathFromRoots(result[i]);
        }
        return result;
    }
    
    @Override
    protected <R> R[] getSelectedRowTypes(R[] rowTypeArray){
        @SuppressWarnings("unchecked")
        R[] emptyArray = (R[]) Array.newInstance(rowTypeArray.getClass().getComponentType(), 0);
        return emptyArray;
    }
}
