/*
 * Walks a tree model depth-first from its first root: an item's children come first, then its sub
 * items, then its next sibling, climbing to ancestors when a branch runs out. next returns the
 * current item, then advances past any PlaceholderItemImpl items, so placeholders are not returned
 * after the first item.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.viewer.tree.TreeModel;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

public final class TreeModelFullForwardIterator
{
    private TreeModelItem       item;
    private final TreeModel        model;

    public TreeModelFullForwardIterator(final TreeModel model)
    {
        TreeModelItem[] roots = model.getRootItems();
        this.model = model;
        // With no roots the walk starts finished and hasNext is false.
        this.item = roots.length == 0 ? null : roots[0];
    }

    public boolean hasNext()
    {
        return this.item != null;
    }

    public TreeModelItem next()
    {
        // Callers must check hasNext first, since advance dereferences the current item.
        assert this.model.isValid(this.item);
        final TreeModelItem result = this.item;
        do
        {
            advance();
        }
        while (this.item != null && this.item instanceof PlaceholderItemImpl);
        return result;
    }

    private void advance()
    {
        TreeModelItem[] children = this.item.getChildren();
        if (children.length > 0)
        {
            this.item = children[0];
        }
        else
        {
            // item has no children -- look at sub items
            TreeModelItem[] subItems = this.item.getSubItems();
            if (subItems.length > 0)
            {
                this.item = subItems[0];
            }
            else
            {
                // item has no sub items -- look at next sibling
                while (this.item != null)
                {
                    final TreeModelItem[] items = this.item.getSiblings(this.model);
                    if (this.item.getIndex() + 1 < items.length)
                    {
                        this.item = items[this.item.getIndex() + 1];
                        break;
                    }
                    // Once a non-sub item has no later sibling, its parent's children are done, so
                    // the parent's sub items come next.
                    if (!this.item.isSubItem() && this.item.getParent() != null)
                    {
                        final TreeModelItem parent = this.item.getParent();
                        subItems = parent.getSubItems();
                        if (subItems.length > 0)
                        {
                            this.item = subItems[0];
                            break;
                        }
                    }
                    // A sub item climbs straight to its parent; climbing above a root leaves null
                    // and ends the walk.
                    this.item = this.item.getParent();
                }
            }
        }
    }
}
