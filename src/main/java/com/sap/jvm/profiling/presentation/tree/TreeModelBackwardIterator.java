package com.sap.jvm.profiling.presentation.tree;

/**
 * An iterator to iterate all items of a tree model backward.
 * Does not allow modification of the tree model.
 * To iterate complete branches of the tree you can use {@link TreeModelItem#getSiblings(TreeModel)} directly
 */
public final class TreeModelBackwardIterator {
    
    private TreeModelItem item;
    private final TreeModel model;

    /**
     * Starts at the deepest last visible item under the last root. With no roots hasPrev is false
     * at once.
     */
    public TreeModelBackwardIterator(TreeModel model) {
        TreeModelItem[] roots = model.getRootItems();
        this.model = model;
        this.item = roots.length == 0 ? null : getLastItem(roots[roots.length - 1]);
     }
    
    /**
     * Start iteration at an item
     * @param model the tree model
     * @param item the start item
     */
    public TreeModelBackwardIterator(TreeModel model, TreeModelItem item) {
        this.model = model;
        this.item = item;
     }
    
    public boolean hasPrev() {
        return item != null;
    }
    
    /**
     * Returns the current item and moves back one visible item, skipping placeholders. The start
     * item itself is returned even if it is a placeholder.
     */
    public TreeModelItem prev() {
        assert model.isValid(item);
        TreeModelItem result = item;
        do {
            advance();
        } while (item != null && item instanceof PlaceholderItem);
        return result;
    }

    /**
     * Reverse pre-order: the previous sibling's deepest last visible item, or the parent if this
     * is the first sibling.
     */
    private void advance() {
        TreeModelItem[] siblings = item.getSiblings(model);
        if (item.getIndex() > 0) item = getLastItem(siblings[item.getIndex() - 1]);
        else item = item.getParent();
    }

    /**
     * Follows the last child while expanded, so an expanded item must have at least one item in
     * getSubsOrChildren.
     */
    private final TreeModelItem getLastItem(TreeModelItem start) {
        TreeModelItem curr = start;
        while (curr.isExpanded()) {
            TreeModelItem[] items = curr.getSubsOrChildren();
            curr = items[items.length - 1];
        }
        return curr;
    }

}
