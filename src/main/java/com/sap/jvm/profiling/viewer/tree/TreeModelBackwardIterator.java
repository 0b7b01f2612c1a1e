package com.sap.jvm.profiling.viewer.tree;

/**
 * Iterator that can be used in a tree structure to iterate backwards through a tree. Placeholder
 * items following the returned item are skipped.
 * <br><br>
 * The iterator is not thread safe and only guaranteed to work if the passed model already exists
 * and is not changed for the time while iterating is performed:
 * A request using the iterator might fail with an asserting exception when using the iterator when the model
 * is still removing items as a reaction to a call to {@link TreeModel#collapseItem(TreeModelItem)} 
 * and {@link TreeModel#toggleItem(TreeModelItem, boolean)}.  
 * <br><br>
 * Loop maintenance is 'pull' driven: hasPrev() is asked before prev(), and in contrast to
 * Java collection iterator, this can be called twice.
 * <pre>
 * 	it = new TreeModelBackwardIterator(model);
 *  while (it.hasPrev())
 *  {
 *     item = it.prev();
 *     ...
 *  } 
 * </pre>
 * 
 * */
public final class TreeModelBackwardIterator 
{
    /** the item that could be returned next */
	private TreeModelItem item;
	
	private final TreeModel model;
	
    
	/**
	 * Creates an iterator accessing all items of the model from the last to the first.
	 */
	public TreeModelBackwardIterator(final TreeModel model) 
	{
        TreeModelItem[] roots = model.getRootItems();
        this.model = model;
        // Backward order starts at the deepest visible descendant of the last root; with no roots,
        // hasPrev is false at once.
        this.item = (roots.length == 0) ? null : getLastItem(roots[roots.length - 1]);
	}
	
	/**
	 * Creates an iterator accessing all items of the model from the last to the first, starting with the given node.
	 */
	public TreeModelBackwardIterator(final TreeModel model, final TreeModelItem item) 
	{
		this.model = model;
		this.item = item;
	}

	/** returns whether there exists an item that can be returned at the current position */
    public boolean hasPrev() 
    {
        return item != null;
    }
    
    /**
     * Returns the current item and moves to the previous item that is not a placeholder item.
     * <br><br>
     * The returned item might be also the given start item.
     */
    public TreeModelItem prev()
    {
    	// Call only after hasPrev returned true.
    	assert model.isValid(item);
        TreeModelItem result = item;
        // Advance at least once, then keep going past placeholder items, so a placeholder is never
        // returned next; a placeholder given as start item is still returned first.
        do
        {
        	advance();
        }
        while ((item != null) && (item instanceof PlaceholderItem));
        return result;
    }
    
     
    /** moves to the previous item */
    private void advance()
    {
        // get the siblings of the current item
        TreeModelItem[] siblings = item.getSiblings(model);
            
        // go to the last item below the previous sibling or to the parent
        if (item.getIndex() > 0)
        	item = getLastItem(siblings[item.getIndex() - 1]);
        else item = item.getParent();	
    }
    
    /**
     * Visits the last item of that sub tree of a node, i.e. iterates backwardly
     * through its hierarchy until it does not have expanded items/children
     * any more.
     */
    private final TreeModelItem getLastItem(final TreeModelItem start)
    {
    	// A first sibling is preceded by its parent, so after a first root the parent is null and
    	// the iteration ends.
    	TreeModelItem curr = start;
    	while (curr.isExpanded())
    	{
    		TreeModelItem[] items = curr.getSubsOrChildren();
    		// An expanded item must have at least one sub item or child, else this index is -1 and
    		// throws.
    		curr = items[items.length - 1];
    	}
    	return curr;
    }
}
