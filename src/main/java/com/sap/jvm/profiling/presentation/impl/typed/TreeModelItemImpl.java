package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.viewer.tree.PlaceholderItem;
import com.sap.jvm.profiling.viewer.tree.TreeModel;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

/**
 * This class defines the common properties and field of tree model items.
 */
public abstract class TreeModelItemImpl implements TreeModelItem {


	/**
	 * Bit flags kept in state, each a distinct power of two so they can be combined.
	 */
	private static final int IS_EXPANDED = 1;
	private static final int SHOWS_SUB_ITEMS = 2;
	private static final int IS_SELECTED = 4;
	static final int HAS_CHILDREN = 8;
	static final int HAS_SUB_ITEMS = 16;
	
	/**
	 * Flags for the kind of item.
	 */
	static final int IS_NORMAL_ITEM = 32;
	static final int IS_PLACEHOLDER_ITEM = 64;
	static final int IS_OTHER_CHILDREN_ITEM = 128;
	static final int IS_SKIPPED_CHILDREN_ITEM = 256;
	static final int IS_SUB_ITEM = 512;
	
	/**
	 * Shared zero-length array, so children and subItems are never null after construction.
	 */
	private static final TreeModelItemImpl[] NO_ITEMS = new TreeModelItemImpl[0];
	
	private TreeModelItemImpl parent;
	private int index;

	private int state;
	private TreeModelItemImpl[] children;
	private TreeModelItemImpl[] subItems;

	/**
	 * Creates a new tree model item.
	 * 
	 * @param parent The parent item.
	 * @param index The index within the item list of the parent.
	 * @param flags The initial state of the item.
	 */
	TreeModelItemImpl(TreeModelItemImpl parent, int index, int flags) {
		this.parent = parent;
		this.index = index;
		// flags replaces the whole state, including the kind and HAS_ flags.
		this.state = flags;
		this.children = NO_ITEMS;
		this.subItems = NO_ITEMS;
	}

	/**
	 * {@inheritDoc}
	 */
	public final TreeModelItemImpl getParent() {
		return this.parent;
	}
	
	/**
	 * Assigns a new parent to this item.
	 * 
	 * @param parent The new parent.
	 */
	public final void setParent(TreeModelItemImpl parent) {
		this.parent = parent;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final int getIndex() {
		return this.index;
	}
	
	/**
	 * Sets the index within the list of child items of the parent item.
	 * 
	 * @param index The index.
	 */
	final void setIndex(int index) {
		this.index = index;
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean hasChildren() {
		return ((this.state & HAS_CHILDREN) != 0);
	}

	/**
	 * {@inheritDoc}
	 */
	public final TreeModelItemImpl[] getChildren() {
		return this.children;
	}
	
	/**
	 * Sets the children of this item.
	 * 
	 * @param children The children.
	 */
	final void setChildren(TreeModelItemImpl[] children) {
		this.children = children;
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean hasSubItems() {
		return ((this.state & HAS_SUB_ITEMS) != 0);
	}

	/**
	 * {@inheritDoc}
	 */
	public final TreeModelItemImpl[] getSubItems() {
		return this.subItems;
	}

	/**
	 * Sets the sub-items of this item.
	 * 
	 * @param subItems The sub-items.
	 */
	final void setSubItems(TreeModelItemImpl[] subItems) {
		this.subItems = subItems;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final TreeModelItemImpl[] getSubsOrChildren() {
		// SHOWS_SUB_ITEMS decides which list is visible. The other list is kept unchanged.
		if (showsSubItems()) {
			return subItems;
		} else {
			return children;
		}
	}
	
	/**
	 * Sets the sub-items or children, depending on which are shown.
	 * 
	 * @param items The items. 
	 */
	final void setSubsOrChildren(TreeModelItemImpl[] items) {
		if (showsSubItems()) {
			setSubItems(items);
		} else {
			setChildren(items);
		}
	}
	
	/**
	 * Returns true if the sub-items or children, depending on which are shown, are present.
	 * 
	 * @return <code>true</code> if set.
	 */
	final boolean hasSubsOrChildren() {
		// Goes by the HAS_ flags, not by array length. setChildren and setSubItems do not update
		// these flags.
		if (showsSubItems()) {
			return hasSubItems();
		} else {
			return hasChildren();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final TreeModelItemImpl[] getSiblings(TreeModel model) {
		if (parent == null) {
			// The model's root array must have TreeModelItemImpl[] as its runtime type, or the
			// cast fails.
			return (TreeModelItemImpl[])model.getRootItems();
		} else if (isSubItem()) {
			return parent.subItems;
		} else {
			return parent.getChildren();
		}
	}
	

	/**
	 * {@inheritDoc}
	 */
	public final boolean isSubItem() {
		return ((this.state & IS_SUB_ITEM) != 0);
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean showsSubItems() {
		return ((this.state & SHOWS_SUB_ITEMS) != 0);
	}
	

	/**
	 * Sets the value indicating if this item shows sub items.
	 * 
	 * @param showsSubItems <code>true</code> if sub items are shown, <code>false</code> otherwise.
	 */
	final void setShowsSubItems(boolean showsSubItems) {
		if (showsSubItems) {
			this.state |= SHOWS_SUB_ITEMS;
		} else {
			this.state &= ~SHOWS_SUB_ITEMS;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean isExpanded() {
		return ((this.state & IS_EXPANDED) != 0);
	}
	

	/**
	 * Sets the flag indicating if the item is expanded.
	 * 
	 * @param expanded <code>true</code> if it should be expanded, <code>false</code> otherwise.
	 */
	public final void setExpanded(boolean expanded) {
		if (expanded) {
			this.state |= IS_EXPANDED;
		} else {
			this.state &= ~IS_EXPANDED;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean isExpandable() {
		return hasSubsOrChildren();
	}
	

	/**
	 * Sets the item into a non-expandable state by clearing the sub items or children.
	 */
	final void inhibitExpand() {
		// Clears only the list that is currently shown.
		if (showsSubItems()) {
			this.state &= ~ HAS_SUB_ITEMS;
			this.subItems = NO_ITEMS;
		} else {
			this.state &= ~ HAS_CHILDREN;
			this.children = NO_ITEMS;
		}
	}
	

	/**
	 * {@inheritDoc}
	 */
	public final boolean isSelected() {
		return ((this.state & IS_SELECTED) != 0);
	}
	
	/**
	 * Sets the flag indicating if this item is selected.
	 * 
	 * @param selected <code>true</code> if selected, <code>false</code> otherwise.
	 */
	public final void setSelected(boolean selected) {
		if (selected) {
			this.state |= IS_SELECTED;
		} else {
			this.state &= ~IS_SELECTED;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean isNormalItem() {
		return ((this.state & IS_NORMAL_ITEM) != 0);
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean isMultiItem() {
		return ((this.state & (IS_SKIPPED_CHILDREN_ITEM | IS_OTHER_CHILDREN_ITEM)) != 0);
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean isPlaceholderItem() {
		return ((this.state & IS_PLACEHOLDER_ITEM) != 0);
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean isOtherChildrenItem() {
		return ((this.state & IS_OTHER_CHILDREN_ITEM) != 0);
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean isSkippedChildrenItem() {
		return ((this.state & IS_SKIPPED_CHILDREN_ITEM) != 0);
	}
	
	
	/**
	 * Checks if this item stands for the given node. 
	 */
	public abstract boolean containsNode(Object sourceElement);
	
	/**
	 * Creates a copy of the tree model item.
	 * 
	 * @param newParent The parent of the to be created copy.
	 * 
	 * @return The new copy. 
	 */
	public abstract TreeModelItemImpl copy(TreeModelItemImpl newParent);

	/**
	 * Copies the shared state for a copy of this item (excluding parent, index, node and data object).
	 *  
	 * @param copy The new copy.
	 */
	protected void copyState(TreeModelItemImpl copy) {
		// The kind and HAS_ flags are not copied. The copy keeps those from its own constructor.
		copy.setExpanded(this.isExpanded());
		copy.setSelected(this.isSelected());
		copy.setShowsSubItems(this.showsSubItems());
	
		TreeModelItemImpl[] oldChildren = this.getChildren();
		// A placeholder as the first child means the children are not loaded yet. The copy then
		// keeps its own children.
		if (this.hasChildren() && (oldChildren.length > 0) && !(oldChildren[0] instanceof PlaceholderItem)) {
			TreeModelItemImpl[] newChildren = new TreeModelItemImpl[oldChildren.length];
			for (int i = 0; i < newChildren.length; i++) {
				// Deep copy, with each copied child parented to the new copy.
				newChildren[i] = oldChildren[i].copy(copy);
			}
			copy.setChildren(newChildren);
		}
	
		TreeModelItemImpl[] oldSubItems = this.getSubItems();
		// Unlike children, sub-items are copied whenever the list is non-empty, regardless of
		// HAS_SUB_ITEMS.
		if ((oldSubItems != null) && (oldSubItems.length > 0) && !(oldSubItems[0] instanceof PlaceholderItem)) {
			TreeModelItemImpl[] newSubItems = new TreeModelItemImpl[oldSubItems.length];
			for (int i = 0; i < newSubItems.length; i++) {
				newSubItems[i] = oldSubItems[i].copy(copy);
			}
			copy.setSubItems(newSubItems);
		}
	}

}
