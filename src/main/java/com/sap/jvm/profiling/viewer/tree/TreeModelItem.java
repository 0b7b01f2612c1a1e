package com.sap.jvm.profiling.viewer.tree;

/**
 * Interface to access a tree model item.
 * <br><br>
 * A model item must not implement 
 * {@link Object#equals(Object)}, i.e. two model items
 * cannot be equal.
 */
public interface TreeModelItem
{
	/**
	 * 
	 * @return The parent node of the tree model item, or null for a root node.
	 */
	TreeModelItem getParent();
	
	/**
	 * The index of the item entry among the children of its parent.
	 * @return The index of the item in the context of its parent.
	 */
	int getIndex();
	
	/**
	 * Whether the children of this node are known.
	 * 
	 * @return true, if the children of this node are known and access 
	 * 		may be called on the children.
	 */
	boolean hasChildren();
	
	/**
	 * The children of this tree model node.
	 * 
	 * @return The children.
	 */
	TreeModelItem[] getChildren();
	
	/**
	 * Whether this node has associated sub items.
	 * 
	 * @return true, if it has associated sub items.
	 */
	boolean hasSubItems();
	
	/**
	 * Sub items associated to this item.
	 * 
	 * @return An array of tree model items. If the node does not have sub items, the array
	 * 		will be of size 0.
	 */
	TreeModelItem[] getSubItems();

	/** is the item a sub item within its parent */
	boolean isSubItem();

	/** does the item show its sub items (returns if hasSubItems() or parent().hasSubItems()) */
	boolean showsSubItems();
	
	/** all sub items if the item shows them or its children if not */
	TreeModelItem[] getSubsOrChildren();	
	
	/**
	 * All siblings of this item.
	 * <br><br>
	 * If the parent already has visible sub items or children, this method is a shortcut
	 * fo {@link #getSubsOrChildren()} on the parent. If not, it either returns
	 * the sub item(s) of the parent (if available) or (as a fallback)
	 * the parents children or (if none) an empty array.
	 */
	TreeModelItem[] getSiblings(final TreeModel model);
	
	/** returns whether the item is currently expanded */
	boolean isExpanded();
	
	/** returns whether the node can be expanded according to its underlying model */
    boolean isExpandable();
    
	/** returns whether the node is currently selected by the corresponding model */
	boolean isSelected();

	/** returns whether the item is a {@link NormalItem} */
	boolean isNormalItem();

	/** returns whether the item is a multi-item, i.e. is a combination of several other items */
	boolean isMultiItem();

	/** returns whether the item is a {@link PlaceholderItem} */
	boolean isPlaceholderItem();

	/** returns whether the item is an {@link OtherChildrenItem} */
	boolean isOtherChildrenItem();

	/** returns whether the item is an {@link SkippedChildrenItem} */
	boolean isSkippedChildrenItem();
}
