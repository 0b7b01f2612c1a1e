package com.sap.jvm.profiling.presentation.tree;

/**
 * Interface for tree items.
 * When deciding how to implement a tree the following facts must be taken into account:
 * - The tree gets invalidated when expanding/collapsing/filtering items, so identifying items has to work across invalidations.
 * - When converting between tree view and table view nodes might be hidden/unhidden, so identifying items also has to work across
 *   hiding/unhiding nodes. Nodes shown in tree might be e.g. text blocks or lists not shown in tables.
 * - Child nodes can be hidden due to size limitations or because they are irrelevant when filtering.
 */
public interface TreeModelItem {
    
    /**
     * @return the parent item or <code>null</code> if this is a root item
     */
    public TreeModelItem getParent();
    
    /**
     * @return the index of the item within its parent's array of children or the array of root items
     */
    public int getIndex();
    
    /**
     * Checks whether the item has children
     * @return <code>true</code> if the item has children
     */
    public boolean hasChildren();
    
    /**
     * @return the item's children or an empty array
     */
    public TreeModelItem[] getChildren();
    
    /**
     * @return <code>true</code> if subitems are allowed for this item
     */
    public boolean hasSubItems();
    
    /**
     * @return the item's subitems or an empty array
     */
    public TreeModelItem[] getSubItems();
    
    /**
     * @return <code>true</code> if the item is a subitem of another item
     */
    public boolean isSubItem();
    
    /**
     * @return <code>true</code> if the item's subitems should be shown
     */
    public boolean showsSubItems();
    
    /**
     * @return the item's subitems or <code>null</code>, if subitems are not active, or children
     */
    public TreeModelItem[] getSubsOrChildren();
    
    /**
     * @return the item's siblings
     */
    public TreeModelItem[] getSiblings(TreeModel model);
    
    /**
     * @return <code>true</code> if the item is expanded
     */
    public boolean isExpanded();
    
    /**
     * @return <code>true</code> if the item can be expanded
     */
    public boolean isExpandable();
    
    /**
     * @return <code>true</code> if the item is selected
     */
    public boolean isSelected();
    
    /**
     * Checks whether item is a normal item
     */
    public boolean isNormalItem();

    /**
     * Checks whether item is a mulit item
     */
    public boolean isMultiItem();

    /**
     * Checks whether item is a placeholder item
     */
    public boolean isPlaceholderItem();

    /**
     * Checks whether item is a other children item
     */
    public boolean isOtherChildrenItem();

    /**
     * Checks whether item is a skipped children item
     */
    public boolean isSkippedChildrenItem();

}
