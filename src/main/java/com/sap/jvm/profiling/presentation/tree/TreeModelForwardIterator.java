package com.sap.jvm.profiling.presentation.tree;

/**
 * An iterator to iterate all items of a tree model forward.
 * Does not allow modification of the tree model.
 * To iterate complete branches of the tree you can use {@link TreeModelItem#getSiblings(TreeModel)} directly
 */
public final class TreeModelForwardIterator {
    
    private TreeModelItem item;
    private final TreeModel model;

    /**
     * Starts at the first root. With no roots hasNext is false at once.
     */
    public TreeModelForwardIterator(TreeModel model) {
        TreeModelItem[] roots = model.getRootItems();
        this.model = model;
        item = roots.length == 0 ? null : roots[0];
     }
    
    /**
     * Start iteration at an item
     * @param model the tree model
     * @param item the start item
     */
    public TreeModelForwardIterator(TreeModel model, TreeModelItem item) {
        this.model = model;
        this.item = item;
     }
    
    public boolean hasNext() {
        return item != null;
    }
    
    /**
     * Returns the current item and moves on, skipping placeholders. The start item itself is
     * returned even if it is a placeholder.
     */
    public TreeModelItem next() {
        assert model.isValid(item);
        TreeModelItem result = item;
        do {
            advance();
        } while (item != null && item instanceof PlaceholderItem);
        return result;
    }
    
    public TreeModelItem peek() {
        assert model.isValid(item);
        return item;
    }
    
    /**
     * Pre-order: an expanded item moves to its first child, otherwise to the next sibling of
     * itself or of the nearest ancestor that has one. Past the last root the item becomes null.
     */
    private void advance() {
        if (item.isExpanded()) item = item.getSubsOrChildren()[0];
        else {
            while (item != null) {
                TreeModelItem[] items = item.getSiblings(model);
                if (item.getIndex() + 1 < items.length) {
                    item = items[item.getIndex() + 1];
                    return;
                }
                item = item.getParent();
            }
        }
    }

}
