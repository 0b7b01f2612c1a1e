/*
 * Builds a tree model from items the caller creates and fills in directly, and shows it in an
 * SWTTreeModelViewer that the model creates and owns. Callers create leaves and parents with
 * createItem, set texts, renderers, tooltips and data per column, and then hand the top items to
 * setRoots. The first setRoots call initializes the viewer; later calls swap the tree and fire
 * treeChanged. Only items under the current roots are enabled, and only enabled items trigger
 * redraws, listener notifications and column resizing. Expansion and selection are plain flags on
 * each item. Sorting, column reordering and combined items are not offered.
 */
package com.sap.jvm.profiling.ui.viewer.models;

import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.tree.NormalItem;
import com.sap.jvm.profiling.viewer.tree.TreeModel;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;
import com.sap.jvm.profiling.viewer.tree.TreeModelListener;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ItemBasedTreeModel implements TreeModel {

    /**
     * Shared empty array, also used as a sentinel: setRoots stores a clone, so roots is identical
     * to this array only before the first setRoots call, even if an empty array is passed later.
     */
    private static Item[] NO_ITEMS = new Item[0];
    
    /**
     * Created by the constructor and initialized with this model only on the first setRoots call.
     */
    private final SWTTreeModelViewer viewer;
    /**
     * Taken from the header array length; every Item allocates its per-column arrays with this
     * size.
     */
    private final int nrOfColumns;
    private final String[] columnHeaders;
    /**
     * Indexed by the same column numbers as the headers, so it needs at least nrOfColumns entries
     * or getColumnToolTip throws.
     */
    private final String[] columnToolTips;
    /**
     * Additions and removals synchronize on this list.
     */
    private final ArrayList<TreeModelListener> listeners;
    private Item[] roots;
    /**
     * Holds the items from the last setSelection call, in the caller's order; starts empty.
     */
    private Item[] selection;
    /**
     * When true, every notified item change re-adapts all column sizes, not just setRoots.
     */
    private boolean autoColumnSizes;
    
    /**
     * columnHeaders must not be null, because its length fixes the column count. The viewer is
     * constructed here but not bound to the model until setRoots.
     */
    public ItemBasedTreeModel(Composite parent, int style,
                              String[] columnHeaders, 
                              String[] columnToolTips,
                              boolean autoColumnSizes) {
        this.viewer = new SWTTreeModelViewer(parent, style);
        this.nrOfColumns = columnHeaders.length;
        this.columnHeaders = columnHeaders;
        this.columnToolTips = columnToolTips;
        this.listeners = new ArrayList<TreeModelListener>();
        this.selection = new Item[0];        
        this.autoColumnSizes = autoColumnSizes;
        this.roots = NO_ITEMS;
    }

    /**
     * Uses empty headers and tooltips with automatic column sizing, e.g. 3 columns gives {"", "",
     * ""} for both.
     */
    public ItemBasedTreeModel(Composite parent, int style, int nrOfColumns) {
        this(parent, style, createEmptyStrings(nrOfColumns), createEmptyStrings(nrOfColumns), true);
    }
   
    private static String[] createEmptyStrings(int size) {
        String[] result = new String[size];
        for (int i = 0; i < size; i++) {
            result[i] = "";
        }
        return result;
    }

    /**
     * Each child's parent is set to the new item. A child passed to two createItem calls stays
     * listed in both but keeps only the later parent. Children must therefore exist before their
     * parent.
     */
    public Item createItem(Item[] children) {
        Item result = new Item(this, children, nrOfColumns);
        for (Item child : children) { child.parent = result; }
        return result;
    }
        
    /**
     * Creates a leaf; its parent stays null until it is passed to createItem(children).
     */
    public Item createItem() {
        return new Item(this, NO_ITEMS, nrOfColumns);
    }
    
    /**
     * The old tree is disabled before the new one is enabled, so an item in both trees ends up
     * enabled. The first call makes the viewer modifiable, initializes it, fires rootsCreated and
     * gives every column a starting width of 10. Later calls fire treeChanged instead. Both paths
     * adapt the column sizes, whatever autoColumnSizes says.
     */
    public void setRoots(Item[] roots) {
        boolean isFirstTime = this.roots == NO_ITEMS;
        for (Item root : this.roots) { root.disable(); }
        this.roots = roots.clone();
        for (Item root : this.roots) { root.enable(); }
        if (isFirstTime) {
            viewer.setTreeModifiable(true);
            viewer.init(this);
            for (TreeModelListener listener : this.listeners) { listener.rootsCreated(this, null); }
            for (int i = 0; i < this.nrOfColumns; i++) { 
                viewer.getTree().getColumn(i).setWidth(10);
            }
        } else {
            for (TreeModelListener listener : this.listeners) { listener.treeChanged(this); }
        }
        this.viewer.adaptAllColumnSizes(this);
    }
    
    public SWTTreeModelViewer getViewer() {
        return this.viewer;
    }

    /**
     * Copying is not offered; any call throws.
     */
    public TreeModel copy(ModelViewer viewer) {
        throw new RuntimeException("Not supported");
    }

    public int getNrOfColumns() {
        return this.nrOfColumns;
    }
    
    public boolean isColumnVisible(int column) {
        return true;
    }

    public boolean isColumnMovable(int column) {
        return false;
    }
    
    /**
     * Always the identity order, e.g. 3 columns gives {0, 1, 2}; setColumnOrder ignores requests
     * to change it.
     */
    public int[] getColumnOrder() {
        int[] result = new int[this.nrOfColumns];
        for (int i = 0; i < this.nrOfColumns; i++) { result[i] = i; }
        return result;
    }

    public void setColumnOrder(int[] order) { /* Not supported */ }

    public String getColumnText(int column) {
        return this.columnHeaders[column];
    }
    
    public String getColumnToolTip(int column) {
        return this.columnToolTips[column];
    }

    /**
     * Reports column 0 with direction SWT.NONE, meaning no sorting; setSorting does nothing.
     */
    public int getSortedColumn() {
        return 0;
    }
    
    public int getDefaultSortDirection(int column) {
        return SWT.NONE;
    }

    public int getSortDirection() {
        return SWT.NONE;
    }

    public void addListener(TreeModelListener listener) {
        synchronized (this.listeners) { this.listeners.add(listener); }
    }

    public boolean removeListener(TreeModelListener listener) {
        synchronized (this.listeners) { return this.listeners.remove(listener); }
    }

    /**
     * Cells with no renderer set render as a zero-width space node instead of null.
     */
    public RendererNode getRendererForItem(TreeModelItem item, int column) {
        RendererNode result = ((Item)item).getRendererNode(column);
        return result == null ? this.viewer.newSpaceNode(0) : result;
    }

    /**
     * Combined and skipped items are not offered here, and these calls throw.
     */
    public RendererNode getRendererForCombinedItems(TreeModelItem[] items, int column) {
        throw new RuntimeException("Not implemented");
    }

    public RendererNode getRendererForSkippedItems(TreeModelItem[] items, int column) {
        throw new RuntimeException("Not implemented");
    }

    public String getToolTip(TreeModelItem item, int column) {
        return ((Item)item).getToolTip(column);
    }

    public String getToolTipForCombinedItems(TreeModelItem[] items, int column) {
        throw new RuntimeException("Not implemented");
    }

    public String getToogleToolTip(TreeModelItem item, int column) {
        throw new RuntimeException("Not implemented");
    }

    public Item[] getRootItems() {
        return this.roots;
    }

    public Item[] getSelectedItems() {
        return this.selection;
    }

    /**
     * Every item counts as valid, including items no longer under the roots.
     */
    public boolean isValid(TreeModelItem item) {
        return true;
    }

    public void setSorting(int column, int order) {
        /* Not supported */
    }

    /**
     * Nothing to build on demand, which is also why rootsCreated always answers true.
     */
    public void createRoots() {
        /* Roots are created by #setRoots. */
    }

    public boolean rootsCreated() {
        return true;
    }
    
    /**
     * Disabled items, meaning items not under the current roots, fire nothing. Listeners get null
     * as the third argument.
     */
    private void notifyItemChanged(Item item) {
        if (item.enabled) {
            for (TreeModelListener listener : this.listeners) { listener.itemChanged(this, item, null); }
            if (this.autoColumnSizes) {
                this.viewer.adaptAllColumnSizes(this);
            }
        }
    }

    /**
     * combineChildren and useAutoExpand are ignored; only the flag changes, and leaves can be
     * flagged expanded too.
     */
    public void expandItem(TreeModelItem rawItem, boolean combineChildren, boolean useAutoExpand) {
        Item item = (Item) rawItem;
        item.expanded = true;
        notifyItemChanged(item);
    }
   
    public void collapseItem(TreeModelItem rawItem) {
        Item item = (Item) rawItem;
        item.expanded = false;
        notifyItemChanged(item);
    }

    public void toggleItem(TreeModelItem item, boolean combineChildren) {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Clears the selected flag over the whole current root tree, then marks and records each given
     * item. Items outside the current roots keep any earlier flag. Every element must be an Item
     * or the cast throws. An empty array clears the selection. Listeners receive the caller's own
     * array.
     */
    public void setSelection(TreeModelItem[] selectedItems) {
        for (Item item : this.roots) { clearSelectionImpl(item); }
        this.selection = new Item[selectedItems.length];
        for (int i = 0; i < selectedItems.length; i++) {
            this.selection[i] = (Item) selectedItems[i];
            this.selection[i].selected = true;
        }
        for (TreeModelItem item : selectedItems) { ((Item)item).selected = true; }
        for (TreeModelListener listener : this.listeners) { listener.selectionChanged(this, selectedItems); }
    }
    
    /**
     * Depth-first recursion that clears the children before the item itself.
     */
    private void clearSelectionImpl(Item item) {
        for (Item child : item.children) { clearSelectionImpl(child); }
        item.selected = false;
    }
    
    /**
     * A tree node with a fixed child array plus, per column, a renderer node, a tooltip and an
     * arbitrary data object. It has no sub-items.
     */
    public static class Item implements NormalItem {
        
        private final ItemBasedTreeModel model;
        /**
         * Set only by createItem(children); null for roots and for items not yet given to a
         * parent.
         */
        private Item parent;
        private final Item[] children;
        private final RendererNode[] rendererNodes;
        private final String[] toolTips;
        private final Object[] datas;
        private boolean expanded;
        private boolean selected;
        /**
         * True only while the item sits under the roots installed by setRoots; it gates redraws
         * and change notifications.
         */
        private boolean enabled;
        
        /**
         * Private, so items come only from createItem. Column indexes at or beyond nrOfColumns
         * throw on every per-column accessor.
         */
        private Item(ItemBasedTreeModel model, Item[] children, int nrOfColumns) {
            this.model = model;
            this.children = children.clone();
            this.rendererNodes = new RendererNode[nrOfColumns];
            this.toolTips = new String[nrOfColumns];
            this.datas = new Object[nrOfColumns];
        }

        /**
         * Recursive, so enabling a root enables its whole subtree; disable mirrors it.
         */
        private void enable() {
            this.enabled = true;
            for (Item child : this.children) { child.enable(); }
        }

        private void disable() {
            this.enabled = false;
            for (Item child : this.children) { child.disable(); }
        }
        
        /**
         * Redraws the whole tree only for enabled items. Before setRoots nothing is drawn, and the
         * viewer is not yet initialized.
         */
        public void setRendererNode(int column, RendererNode node) {
            this.rendererNodes[column] = node;
            if (this.enabled) {
                this.model.viewer.getTree().redraw();
            }
        }
        
        public RendererNode getRendererNode(int column) {
            return this.rendererNodes[column];
        }
        
        /**
         * Wraps the text in a text node from the model's viewer, so it redraws like
         * setRendererNode.
         */
        public void setText(int column, String text) {
            setRendererNode(column, this.model.viewer.newTextNode(text));
        }
        
        /**
         * Only stores the tooltip and triggers no redraw.
         */
        public void setToolTip(int column, String text) {
           this.toolTips[column] = text;
        }
        
        public String getToolTip(int column) {
           return this.toolTips[column];
        }

        /**
         * Stored per column for the caller; the model never reads it.
         */
        public void setData(int column, Object data) {
            this.datas[column] = data;
        }
        
        public Object getData(int column) {
            return this.datas[column];
        }
        
        public Item getParent() {
            return this.parent;
        }
        
        /**
         * Searches by identity in the root array for parentless items, otherwise in the parent's
         * children. For example, b in roots {a, b} gives 1. It returns -1 if the item is not
         * found, such as a parentless item created but not yet passed to setRoots.
         */
        public int getIndex() {
            if (this.parent == null) {
                for (int i = 0; i < this.model.roots.length; i++) {
                    if (this.model.roots[i] == this) { return i; }
                }
                return -1;
            } else {
                for (int i = 0; i < this.parent.children.length; i++) {
                    if (this.parent.children[i] == this) { return i; }
                }
                return -1;
            }
        }
        
        public boolean hasChildren() {
            return this.children.length > 0;
        }

        public Item[] getChildren() {
            return this.children;
        }

        /**
         * Sub-items are not used: the sub-item queries answer false or the shared empty array, and
         * getSiblings returns it whatever model is passed.
         */
        public boolean hasSubItems() {
            return false;
        }

        public TreeModelItem[] getSubItems() {
            return ItemBasedTreeModel.NO_ITEMS;
        }

        public boolean isSubItem() {
            return false;
        }

        public boolean showsSubItems() {
            return false;
        }

        public Item[] getSubsOrChildren() {
            return getChildren();
        }

        public Item[] getSiblings(TreeModel dummy) {
            return ItemBasedTreeModel.NO_ITEMS;
        }

        public boolean isExpanded() {
            return this.expanded;
        }

        /**
         * Expandable exactly when the item has children.
         */
        public boolean isExpandable() {
            return hasChildren();
        }

        public boolean isSelected() {
            return this.selected;
        }

        public boolean isNormalItem() {
            return true;
        }

        public boolean isMultiItem() {
            return false;
        }

        public boolean isPlaceholderItem() {
            return false;
        }

        public boolean isOtherChildrenItem() {
            return false;
        }

        public boolean isSkippedChildrenItem() {
            return false;
        }

        /**
         * The item serves as its own node.
         */
        public Object getNode() {
            return this;
        }
    }
    
    /**
     * Demo: a two-column tree with one root and one child, run in the standard SWT event loop
     * until the shell is disposed.
     */
    public static void main(String[] args) {
        final Display display = new Display();
        final Shell shell = new Shell(display);
        shell.setLayout(new GridLayout());
        shell.setLayout(new FillLayout());
        Composite cmp = new Composite(shell, SWT.NONE);
        cmp.setLayout(new GridLayout());

        final ItemBasedTreeModel model = new ItemBasedTreeModel(cmp, SWT.MULTI,
                                                                new String[] { "Key", "Value" },
                                                                new String[] { "Key Tool Tip", "Value Tool Tip" }, 
                                                                true);
        SWTTreeModelViewer viewer = model.getViewer();
        viewer.setAutoMinHeaderColumnResize(true);
        viewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The child is built first because the parent's createItem takes its children.
        Item i1a = model.createItem();
        i1a.setText(0, "A Child Key");
        i1a.setText(1, "A Child Value");
        Item i1 = model.createItem(new Item[] { i1a });
        i1.setText(0, "A Root Key");
        i1.setText(1, "A Root Value");

        // Texts set before this point cause no redraw, since the items are still disabled.
        model.setRoots(new Item[] { i1 });

        shell.setSize(400, 400);
        shell.open();

        // Dispatches events and sleeps when none are pending; exits once the shell is closed.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

        display.dispose();
    }
}
